/*
 * Turns phone number arrays into a single-line Base64 string of a serialized PhoneList protobuf
 * and back, using MessageCodec's conversions; decodePhones reverses encodePhones.
 */
package mobi.normerio.lib.pb;

import com.google.protobuf.InvalidProtocolBufferException;

import mobi.normerio.lib.net.transport.MessageCodec;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.util.Base64Codec;
import mobi.raltetec.wire.control.ControlMessages.PhoneList;

public final class PhoneListCodec {
    public static String encodePhones(GlobalizedNumber [] phones) {
        return Base64Codec.encodeToString(MessageCodec.toPhoneList(phones).toByteArray(), Base64Codec.NO_WRAP);
    }

    public static GlobalizedNumber [] decodePhones(String phones) throws InvalidProtocolBufferException {
        // Malformed bytes make parseFrom throw InvalidProtocolBufferException.
        PhoneList pl = PhoneList.parseFrom(Base64Codec.decode(phones, Base64Codec.NO_WRAP));
        return MessageCodec.fromPhoneList(pl);
    }

}
