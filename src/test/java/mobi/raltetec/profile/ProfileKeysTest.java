/*
 * Checks that profile keys join a hex digest of the user's number to a suffix with a dash, and
 * that BaseProfile and HomesickProfile each report their own prefix.
 */
package mobi.raltetec.profile;

import static org.junit.Assert.assertEquals;

import mobi.normerio.lib.phone.GlobalizedNumber;

import org.junit.Test;

public class ProfileKeysTest {

    @Test
    public void keysAreTheNumbersMd5WithASuffix() {
        GlobalizedNumber user = GlobalizedNumber.parse("us#4155550627");
        // the digest starts with zero bytes, which the hex form keeps
        assertEquals("00a8026ce995c09a8044a357db00a6ba-Avatar",
                BaseProfile.attributeKey(user, BaseProfile.Attribute.fromName("Avatar")));
        // An index takes the attribute name's place after the same digest.
        assertEquals("00a8026ce995c09a8044a357db00a6ba-3", BaseProfile.indexedKey(user, 3));
        assertEquals("talkrayprofile", BaseProfile.getPrefix());
        assertEquals("homesickprofile", HomesickProfile.getPrefix());
    }
}
