/*
 * Checks how MessageTypes classifies messages by type code, stored through setPriority, and by
 * kind. It also checks MessageTypes' analytics counts of sent and delivered messages, and the
 * equality of MediaMessage and its packet. message builds a bare wrapper with a given code and
 * kind. The analytics test reads each counter before and after, since the counters live in a
 * shared singleton that earlier tests may already have raised.
 */
package mobi.normerio.lib.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talkray.arcvoice.utils.Analytics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatroomMessage;

import org.junit.Test;

public class MessageTypesTest {

    private static ChatMessageWrapper message(int type, int kind) {
        ChatMessageWrapper m = new ChatMessageWrapper(new ChatMessage());
        m.setPriority(type);
        m.setKind(kind);
        return m;
    }

    @Test
    public void classifiesEachTypeCode() {
        // A parallel array of names per code, where 50 is not a known code and maps to the empty
        // string.
        String[] expected = {"Legacy", "Text", "Voice", "Voice", "Image", "Video", "Location", ""};
        int[] codes = {-1, 0, 10, 11, 20, 30, 40, 50};
        for (int i = 0; i < codes.length; i++) {
            int c = codes[i];
            assertEquals(expected[i], MessageTypes.getTypeName(c));
            // Each predicate is checked for every code against a formula. For example, code 40 is
            // known and rich, not media, and both text-or-location and location-or-voice.
            assertEquals(c != 50, MessageTypes.isKnownMessage(message(c, 0)));
            assertEquals(c >= 10 && c != 50, MessageTypes.isRichMessage(message(c, 0)));
            assertEquals(c == 20 || c == 30, MessageTypes.isMediaMessage(message(c, 0)));
            assertEquals(c < 1 || c == 40, MessageTypes.isTextOrLocationMessage(message(c, 0)));
            assertEquals(c == 10 || c == 11 || c == 40, MessageTypes.isLocationOrVoiceMessage(message(c, 0)));
        }
        // With code 0, kind 0 counts as text and kind 1 as unknown type. Kind 2 marks a special
        // status message, and code 20 with kind 1 is a page.
        assertTrue(MessageTypes.isUnknownOrTextMessage(message(0, 0)));
        assertFalse(MessageTypes.isUnknownOrTextMessage(message(0, 1)));
        assertTrue(MessageTypes.isUnknownTypeMessage(message(0, 1)));
        assertTrue(MessageTypes.isPageMessage(message(20, 1)));
        assertTrue(MessageTypes.isSpecialStatusMessage(message(0, 2)));
    }

    @Test
    public void logsSentAndDeliveredByKindWithPagesFirst() {
        Map<String, Integer> sent = Analytics.INSTANCE.sent;
        Map<String, Integer> delivered = Analytics.INSTANCE.delivered;
        int pages = sent.getOrDefault("Page", 0);
        int audio = sent.getOrDefault("Audio", 0);
        int audioDelivered = delivered.getOrDefault("Audio", 0);
        int images = delivered.getOrDefault("Image", 0);

        // Code 20 with kind 1 adds one to Page, while codes 11 and 10 each add one to Audio.
        MessageTypes.logMessage(message(20, 1), 2, null);
        MessageTypes.logMessage(message(11, 0), 1, null);
        MessageTypes.logMessage(message(10, 0), 1, null);
        MessageTypes.logDelivery(message(10, 0));
        // A chatroom message with code 20 counts as a delivered Image.
        ChatMessageWrapper group = new ChatMessageWrapper(new ChatroomMessage());
        group.setPriority(20);
        group.setKind(0);
        MessageTypes.logDelivery(group);

        assertEquals(pages + 1, (int) sent.get("Page"));
        assertEquals(audio + 2, (int) sent.get("Audio"));
        assertEquals(audioDelivered + 1, (int) delivered.get("Audio"));
        assertEquals(images + 1, (int) delivered.get("Image"));
    }

    @Test
    public void equalMessagesMatchInSetsAndLists() {
        MediaMessage a = new MediaMessage(false), b = new MediaMessage(false);
        for (MediaMessage m : new MediaMessage[] {a, b}) {
            // Giving both packets the same timestamp and msg id makes the messages equal and makes
            // them hash alike.
            m.packet.setTimeStamp(5);
            m.packet.setMsgId(7);
        }
        assertEquals(a, a);
        assertEquals(a, b);
        // A message built with the other constructor flag is not equal.
        assertFalse(a.equals(new MediaMessage(true)));
        assertEquals(1, new HashSet<>(Arrays.asList(a.packet, b.packet)).size());
        assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
    }
}
