/*
 * Hashes strings into hex MD5 tokens and per-type keys through PacketBuilder.md5Hex, and checks
 * whether a client version string starts with a country code from a fixed set.
 */
package mobi.normerio.lib.auth;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mobi.normerio.lib.hash.PacketBuilder;

public final class AuthUtils {
   /**
    * Two letter country codes whose clients get a free pass.
    */
   private static final Set<String> clientFreePassCountries = new HashSet<String>(
         Arrays.asList("om", "ae", "qa", "sa", "kw", "bh", "eg", "iq", "jo",
               "lb", "ye"));

   /**
    * Splits on '#' and needs exactly two parts, the first a lowercase code in the set, so "ae#5.1"
    * gives true but "AE#5.1", "ae" or "ae#1#2" give false; String.split drops trailing empty
    * parts, so "ae#" gives false.
    */
   public static boolean isClientFreePass(final String versionString) {
      final String[] parts = versionString.split("#");
      return (parts != null && parts.length == 2) ? clientFreePassCountries
            .contains(parts[0]) : false;
   }

   public static String createAuthToken(final String verb) {
      final String hashString = "auth" + verb + "token";
      return PacketBuilder.md5Hex(hashString);
   }

   /**
    * Each of the four known types wraps Id in its own fixed prefix and suffix before hashing, so
    * one Id gives a different upper-case hex key per type; an unknown or null keyType returns
    * null, and a null Id is formatted as the text "null".
    */
   public static String generateKey(String keyType, String Id) {
      String thisKey = null;

      if ("TMC".equals(keyType)) {
         final String builder = String.format("<TMC_KEY_PREFIX>%s<TMC_KEY_SUFFIX>", Id);
         final String key = PacketBuilder.md5Hex(builder);
         thisKey = key.toUpperCase();
      } else if ("UC".equals(keyType)) {
         final String builder = String.format("<UC_KEY_PREFIX>%s<UC_KEY_SUFFIX>", Id);
         final String key = PacketBuilder.md5Hex(builder);
         thisKey = key.toUpperCase();
      } else if ("UM".equals(keyType)) {
         final String builder = String.format("<UM_KEY_PREFIX>%s<UM_KEY_SUFFIX>", Id);
         final String key = PacketBuilder.md5Hex(builder);
         thisKey = key.toUpperCase();
      } else if ("P2P".equals(keyType)) {
         final String builder = String.format("<P2P_KEY_PREFIX>%s<P2P_KEY_SUFFIX>",
               Id);
         final String key = PacketBuilder.md5Hex(builder);
         thisKey = key.toUpperCase();
      }
      return thisKey;
   }

}
