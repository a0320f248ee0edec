/*
 * Checks AuthUtils. Tokens come out as 32 lower-case hex characters and keys as 32 upper-case
 * ones. Key types are matched case sensitively, and an unmatched type gives null. The free-pass
 * check needs a listed country code followed by exactly one '#'.
 */
package mobi.normerio.lib.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AuthUtilsTest {

    @Test
    public void tokensAndKeysAreMd5OfTheirTemplates() {
        assertEquals("b31c623d833f5ac6df315d8dd506cc08", AuthUtils.createAuthToken("call"));
        assertEquals("9E89B4A2F3775FDECE7373A71C255993", AuthUtils.generateKey("UC", "42"));
        assertEquals(32, AuthUtils.generateKey("P2P", "42").length());
        // Two different types give different keys for the same second argument.
        assertFalse(AuthUtils.generateKey("TMC", "42").equals(AuthUtils.generateKey("UM", "42")));
        assertNull(AuthUtils.generateKey("uc", "42"));
    }

    @Test
    public void freePassNeedsAListedCountryAndOneSeparator() {
        assertTrue(AuthUtils.isClientFreePass("ae#2.1"));
        assertFalse(AuthUtils.isClientFreePass("us#2.1"));
        assertFalse(AuthUtils.isClientFreePass("ae"));
        assertFalse(AuthUtils.isClientFreePass("ae#2#1"));
    }
}
