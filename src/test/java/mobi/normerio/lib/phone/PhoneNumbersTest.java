/*
 * Checks phone-number handling in PhoneNumbers and GlobalizedNumber: canonical "region#number"
 * strings, display formatting, numeric IDs, region detection and validation for numbers from
 * several countries. Other tests cover "xy", "fb" and "oa" IDs that skip phone rules, per-region
 * normalization, parsing relative to a home number, cached lookups, and rejection of malformed
 * strings.
 */
package mobi.normerio.lib.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class PhoneNumbersTest {

    @Test
    public void canonicalizesFormatsAndIdentifiesNumbersOfSeveralCountries() throws Exception {
        // Country codes are case-insensitive ("US" gives "us#"), and a number with an
        // international prefix takes its region from that prefix: "+1 416" under "us" gives "ca#".
        String[][] cases = {
            // country, input, canonical, display, numeric id
            {"US", "(415) 555-2671", "us#4155552671", "+1 415-555-2671", "14155552671"},
            {"gb", "020 7946 0018", "gb#2079460018", "+44 20 7946 0018", "442079460018"},
            {"de", "030 123456", "de#30123456", "+49 30 123456", "4930123456"},
            {"jp", "090-1234-5678", "jp#9012345678", "+81 90-1234-5678", "819012345678"},
            {"us", "+1 416 555 0199", "ca#4165550199", "+1 416-555-0199", "14165550199"},
        };
        for (String[] c : cases) {
            assertEquals(c[2], PhoneNumbers.canonicalize(c[0], c[1]).toString());
            // The display string is wrapped in U+202A and U+202C, the Unicode left-to-right
            // embedding and pop marks, so it stays left-to-right inside right-to-left text.
            assertEquals("\u202A" + c[3] + "\u202C", PhoneNumbers.formatForDisplay(c[0], c[1]));
            // The numeric ID is the calling code followed by the national number, for example 44
            // and 2079460018 giving 442079460018.
            assertEquals(Long.parseLong(c[4]), PhoneNumbers.toNumericId(c[0], c[1]));
            // The region code is the two letters before "#" in the canonical form.
            assertEquals(c[2].substring(0, 2), PhoneNumbers.getRegionCode(c[0], c[1]));
            assertTrue(PhoneNumbers.isValidNumber(c[0], c[1]));
        }
        // A number too short for its region is invalid, and canonicalize throws
        // InvalidPhoneException for it instead of returning a result.
        assertFalse(PhoneNumbers.isValidNumber("us", "555-01"));
        try {
            PhoneNumbers.canonicalize("us", "555-01");
            fail();
        } catch (PhoneNumbers.InvalidPhoneException expected) {
        }
    }

    @Test
    public void sdkAndAccountIdsBypassTheLibrary() throws Exception {
        // createSdk joins app ID and user with "/" under region "xy", the same value that parsing
        // "xy#app7/alice" gives.
        GlobalizedNumber sdk = GlobalizedNumber.createSdk("app7", "alice");
        assertEquals(sdk, PhoneNumbers.parseGlobalized("xy#app7/alice"));
        assertEquals("app7", sdk.getSdkAppId());
        assertEquals("alice", sdk.getUserId());
        // "xy" IDs have no international format or region code, so both calls return null.
        assertNull(PhoneNumbers.formatInternational("xy", "app7/alice"));
        assertNull(PhoneNumbers.getRegionCode("xy", "app7/alice"));
        assertEquals("xy#app7/alice", GlobalizedNumber.create("XY", "app7/alice").toString());
        // An empty user ID reads back as null.
        assertNull(GlobalizedNumber.createSdk("app7", "").getUserId());

        // After ":" comes the sub ID; withoutSubId drops it, leaving "fb#1234".
        GlobalizedNumber fb = GlobalizedNumber.create("fb", "1234:5");
        assertTrue(fb.isValid() && fb.hasSubId());
        assertEquals("5", fb.getSubId());
        assertEquals("fb#1234", fb.withoutSubId().toString());
        assertTrue(new GlobalizedNumber("oa", "news").isValid());
        // An "oa" ID is valid for any non-empty name and invalid when empty.
        assertFalse(new GlobalizedNumber("oa", "").isValid());
    }

    @Test
    public void globalizedNumberAsksTheLibrary() {
        // create strips the "+1" prefix and punctuation, and formatted() gives the national form.
        GlobalizedNumber us = GlobalizedNumber.create("us", "+1 (415) 555-2671");
        assertEquals("us#4155552671", us.toString());
        assertTrue(us.isValid());
        assertEquals("(415) 555-2671", us.formatted());
        assertEquals("FIXED_LINE", GlobalizedNumber.parse("gb#2079460018").getNumberTypeName());
        // A number that cannot be parsed reports type "NULL", and formatted() falls back to the
        // raw digits.
        assertEquals("NULL", GlobalizedNumber.parse("us#abc").getNumberTypeName());
        assertEquals("abc", GlobalizedNumber.parse("us#abc").formatted());
        assertFalse(GlobalizedNumber.parse("de#1").isValid());
        assertEquals(Arrays.asList("gb"), GlobalizedNumber.getRegionCodes("+442079460018"));
        assertEquals("jp", GlobalizedNumber.getRegionCode(81));
        // 81 maps to "jp", while 999 maps to no region and gives null.
        assertNull(GlobalizedNumber.getRegionCode(999));
    }

    @Test
    public void normalizeAppliesTheRegionLengthRules() {
        // Unlike canonicalize, create with "CA" and a 416 number gives "us#".
        assertEquals("us#4165550199", GlobalizedNumber.create("CA", "1-416-555-0199").toString());
        assertEquals("gb#7400123456", GlobalizedNumber.create("gb", "+44 7400 123456").toString());
        // Each region keeps its own rule: Korea keeps the leading 0, Brazil adds the area code 11
        // to an 8-digit local number, and Saudi Arabia drops the leading 0.
        assertEquals("kr#01012345678", GlobalizedNumber.create("kr", "+82 10 1234 5678").toString());
        assertEquals("br#1123456789", GlobalizedNumber.create("br", "2345-6789").toString());
        assertEquals("sa#512345678", GlobalizedNumber.create("sa", "0512345678").toString());
        // normalizedString gives an empty string both for a too-short number and for a
        // three-letter region code.
        assertEquals("", GlobalizedNumber.normalizedString("us", "555-01"));
        assertEquals("", GlobalizedNumber.normalizedString("usa", "4155552671"));
        assertTrue(GlobalizedNumber.isValidForRegion("us", "14155552671"));
        assertFalse(GlobalizedNumber.isValidForRegion("it", "0612345678"));

        GlobalizedNumber home = GlobalizedNumber.parse("us#4155550123");
        // parseLike takes both region and area code from the home number, so "555-0199" becomes
        // us#4155550199.
        assertEquals("us#4155550199", GlobalizedNumber.parseLike("555-0199", home).toString());
        assertEquals("us#6502530000", PhoneNumbers.withRegion("650 253 0000", home).toString());
        try {
            // The home number us#5550123 is only seven digits, so parseLike throws
            // IllegalArgumentException.
            GlobalizedNumber.parseLike("4155550123", GlobalizedNumber.parse("us#5550123"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lookupFormatsNationallyAtHomeAndCachesInvalidNumbersRaw() {
        // With home region "us", US numbers are formatted nationally and others internationally.
        PhoneNumbers numbers = new PhoneNumbers("us");
        assertEquals("(415) 555-2671", numbers.lookup("us", "4155552671"));
        assertEquals("+44 20 7946 0018", numbers.lookup("gb", "2079460018"));
        // An invalid number comes back as typed and is cached raw under its "region#number" key.
        assertEquals("555-01", numbers.lookup("us", "555-01"));
        assertEquals("555-01", numbers.cache.get("us#555-01"));
        // The no-argument constructor returns "xy" IDs unformatted.
        assertEquals("app7/alice", new PhoneNumbers().lookup("xy", "app7/alice"));
    }

    @Test
    public void malformedGlobalizedStringsAreRejected() {
        // A missing "#" and a three-letter region must both raise InvalidPhoneException.
        for (String bad : new String[] {"us4155552671", "usa#4155552671"}) {
            try {
                PhoneNumbers.parseGlobalized(bad);
                fail(bad);
            } catch (PhoneNumbers.InvalidPhoneException expected) {
            }
        }
        // parseAll drops "x#1" and "u", which have a one-letter region or no "#", leaving only
        // us#1.
        assertEquals(1, GlobalizedNumber.parseAll(Arrays.asList("us#1", "x#1", "u")).size());
        // toSortedString orders the list with gb#1 before us#2, and parseCommaList keeps that
        // order.
        assertEquals(Arrays.asList(GlobalizedNumber.parse("gb#1"), GlobalizedNumber.parse("us#2")),
                GlobalizedNumber.parseCommaList(GlobalizedNumber.toSortedString(
                        Arrays.asList(GlobalizedNumber.parse("us#2"), GlobalizedNumber.parse("gb#1")))));
    }
}
