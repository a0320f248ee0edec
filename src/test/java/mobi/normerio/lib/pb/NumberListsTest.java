/*
 * Checks that a list of GlobalizedNumbers, including an "xy" entry whose number holds a slash,
 * survives each list encoding: the PhoneListCodec string, WireCodec records, and a protobuf
 * PhoneList printed as text and parsed back by TextProtoParser. It also checks that a
 * PhoneListCodec string with an extra trailing character is rejected.
 */
package mobi.normerio.lib.pb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import mobi.normerio.lib.net.transport.MessageCodec;
import mobi.normerio.lib.net.transport.WireCodec;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.raltetec.wire.control.ControlMessages.PhoneList;
import org.junit.Test;

public class NumberListsTest {

    /**
     * The third entry is not a phone number, so every codec must carry a free-form number string
     * unchanged.
     */
    private static final GlobalizedNumber[] NUMBERS = {
            new GlobalizedNumber("us", "6505550123"), new GlobalizedNumber("de", "301234567"),
            new GlobalizedNumber("xy", "app/user7") };

    @Test
    public void numberListsRoundTrip() throws Exception {
        String phones = PhoneListCodec.encodePhones(NUMBERS);
        assertArrayEquals(NUMBERS, PhoneListCodec.decodePhones(phones));
        assertArrayEquals(NUMBERS, WireCodec.decodeRecords(WireCodec.encodeRecords(NUMBERS)));

        // toString on a protobuf message gives its text format, which TextProtoParser reads back.
        PhoneList parsed = TextProtoParser.parseTextPhoneList(MessageCodec.toPhoneList(NUMBERS).toString());
        assertArrayEquals(NUMBERS, MessageCodec.fromPhoneList(parsed));
        // Encoding the decoded list must give the same string, so the encoding is stable for equal
        // input.
        assertEquals(phones, PhoneListCodec.encodePhones(MessageCodec.fromPhoneList(parsed)));
        assertEquals("de", TextProtoParser.parseTextMessage(
                "address { msg_id: 4 address { country: \"de\" number: \"301234567\" } }")
                .getAddress().getAddress().getCountry());
    }

    @Test(expected = IllegalArgumentException.class)
    public void damagedPhoneListIsRejected() throws Exception {
        // A single "*" after a valid encoding must make decodePhones throw
        // IllegalArgumentException.
        PhoneListCodec.decodePhones(PhoneListCodec.encodePhones(NUMBERS) + "*");
    }
}
