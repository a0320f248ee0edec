/*
 * Parses protobuf text format into a Packet or a PhoneList by merging the text into a fresh
 * builder.
 */
package mobi.normerio.lib.pb;

import com.google.protobuf.TextFormat;

import mobi.raltetec.wire.control.ControlMessages.Packet;
import mobi.raltetec.wire.control.ControlMessages.PhoneList;

public final class TextProtoParser {
    public static Packet parseTextMessage(String txt) throws TextFormat.ParseException {
        Packet.Builder pb = Packet.newBuilder();
        TextFormat.merge(txt, pb);
        return pb.build();
    }
    public static PhoneList parseTextPhoneList(String txt) throws TextFormat.ParseException {
        PhoneList.Builder pb = PhoneList.newBuilder();
        TextFormat.merge(txt, pb);
        // buildPartial skips the required-field check that build applies to Packet above, so an
        // incomplete list is returned rather than rejected.
        return pb.buildPartial();
    }
}
