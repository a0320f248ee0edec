/*
 * Sorts chat messages into groups by their type code, read with getPriority, or by their kind,
 * read with getKind, and maps type codes to analytics labels and display names. Each group has an
 * int predicate and a wrapper that reads the matching field from a ChatMessageWrapper and forwards
 * it. Kinds 1 (page) and 2 (special status) are checked apart from the type code, and page takes
 * precedence in the logging methods. The class holds no state and can't be instantiated.
 */
package mobi.normerio.lib.im;

import static mobi.normerio.lib.wire.control.MessageTypes.IMAGE;
import static mobi.normerio.lib.wire.control.MessageTypes.LEGACY;
import static mobi.normerio.lib.wire.control.MessageTypes.LOCATION;
import static mobi.normerio.lib.wire.control.MessageTypes.TEXT;
import static mobi.normerio.lib.wire.control.MessageTypes.VIDEO;
import static mobi.normerio.lib.wire.control.MessageTypes.VOICE_AMR;
import static mobi.normerio.lib.wire.control.MessageTypes.VOICE_SPEEX;

import com.talkray.arcvoice.utils.Analytics;

import mobi.normerio.lib.net.ChatMessageWrapper;

/**
 * Checks and names for the chat message types.
 */
public final class MessageTypes {
    public static final int INSTANCE=1;

    private MessageTypes() {
    }

    // =======================
    // Legacy and unknown types
    // =======================

    public static boolean isUnknownOrTextMessage(ChatMessageWrapper message){
        // This is the only wrapper that checks the kind before the type code, so a page message is
        // never unknown or text, whatever its priority.
        if (message.getKind() == 1){
            return false;
        } else {
            return isUnknownOrText(message.getPriority());
        }
    }
    public static boolean isUnknownOrText(int messageType){
        // Same condition as isLegacyText; LEGACY and TEXT are always grouped together.
        return LEGACY==messageType||TEXT==messageType;
    }

    // =======================
    // Location and voice types
    // =======================

    public static boolean isLocationOrVoiceMessage(ChatMessageWrapper message){
        return isLocationOrVoice(message.getPriority());
    }
    public static boolean isLocationOrVoice(int messageType){
        // Both voice codes count as voice here, along with LOCATION.
        return LOCATION== messageType ||VOICE_AMR == messageType|| VOICE_SPEEX == messageType;
    }

    // =======================
    // Legacy, text and location types
    // =======================

    public static boolean isTextOrLocationMessage(ChatMessageWrapper message){
        return isTextOrLocation(message.getPriority());
    }
    public static boolean isTextOrLocation(int messageType){
        // Voice codes are excluded, unlike isLocationOrVoice.
        return LEGACY== messageType ||TEXT== messageType ||LOCATION== messageType;
    }

    // =======================
    // Legacy text messages
    // =======================

    public static boolean isLegacyTextMessage(ChatMessageWrapper message){
        return isLegacyText(message.getPriority());
    }
    public static boolean isLegacyText(int messageType){
        return LEGACY==messageType||TEXT==messageType;
    }

    /**
     * The page kind is not excluded here, so a page message with TEXT priority gives true here but
     * false from isUnknownOrTextMessage.
     */
    public static boolean isUnknownTypeMessage(ChatMessageWrapper message){
        return isUnknownOrText(message.getPriority());
    }

    // =======================
    // Text messages
    // =======================

    public static boolean isText(int messageType){
        return TEXT==messageType;
    }


    // =======================
    // Page messages
    // =======================

    public static boolean isPageMessage(ChatMessageWrapper message){
        // Reads the kind, not the type code.
        return isPageStatus(message.getKind());
    }
    public static boolean isPageStatus(int kind){
        return 1==kind;
    }

    // =======================
    // Voice
    // =======================

    public static boolean isVoiceMessage(ChatMessageWrapper message){
        return isVoice(message.getPriority());
    }
    public static boolean isVoice(int messageType){
        // Both voice codes count, so checks for a single codec must compare the code directly.
        return VOICE_AMR==messageType|| VOICE_SPEEX ==messageType;
    }

    // =======================
    // Images
    // =======================

    public static boolean isImageMessage(ChatMessageWrapper message){
        return isImage(message.getPriority());
    }
    public static boolean isImage(int messageType){
        return IMAGE==messageType;
    }


    // =======================
    // Video
    // =======================

    public static boolean isVideoMessage(ChatMessageWrapper message){
        return isVideo(message.getPriority());
    }
    public static boolean isVideo(int messageType){
        return VIDEO==messageType;
    }


    // =======================
    // Images and Video
    // =======================

    public static boolean isImageOrVideoMessage(ChatMessageWrapper message){
        return isImageOrVideo(message.getPriority());
    }
    public static boolean isImageOrVideo(int messageType){
        // Combines IMAGE and VIDEO and is the base for isMedia and isRich.
        return isImage(messageType)||isVideo(messageType);
    }

    // =======================
    // Location
    // =======================

    public static boolean isLocationMessage(ChatMessageWrapper message){
        return isLocation(message.getPriority());
    }
    public static boolean isLocation(int messageType){
        return LOCATION==messageType;
    }

    // =======================
    // Special Status
    // =======================

    public static boolean isSpecialStatusMessage(ChatMessageWrapper message){
        // Reads the kind, not the type code, like isPageMessage.
        return isSpecialStatus(message.getKind());
    }
    /**
     * Takes the kind; kind 2 is a special status.
     */
    public static boolean isSpecialStatus(int kind){
        return 2==kind;
    }

    // =======================
    // Media Messages
    // =======================

    public static boolean isMediaMessage(ChatMessageWrapper message){
        return isMedia(message.getPriority());
    }
    public static boolean isMedia(int messageType){
        // Media means image or video only; voice and location are rich but not media.
        return isImageOrVideo(messageType);
    }

    // =======================
    // Rich Messages
    // =======================

    public static boolean isRichMessage(ChatMessageWrapper message){
        return isRich(message.getPriority());
    }
    public static boolean isRich(int messageType){
        // Rich covers voice, image, video and location, so it and isUnknownOrText split the known
        // types between them.
        return VOICE_AMR==messageType|| VOICE_SPEEX ==messageType||isImageOrVideo(messageType)|| LOCATION == messageType;
    }

    // ==============================
    // Known types
    // ==============================

    /**
     * Determines whether the message has one of the known types
     */
    public static boolean isKnownMessage(ChatMessageWrapper message){
        return isKnownType(message.getPriority());
    }
    public static boolean isKnownType(int messageType){
        // Known means LEGACY, TEXT, either voice code, IMAGE, VIDEO or LOCATION; anything else is
        // rejected.
        return MessageTypes.isUnknownOrText(messageType)||MessageTypes.isVoice(messageType)|| MessageTypes.isImageOrVideo(messageType)|| MessageTypes.isLocation(messageType);
    }

    // ==============================
    // Logging
    // ==============================
    /**
     * Logs the message that was sent
     */
    public static void logMessage(ChatMessageWrapper message, int recipientCount, String montage) {
        // The super-chat flag and the other arguments are passed unchanged with every label.
        boolean isSuperChat = message.hasSuperChatMessage();
        // The page kind takes precedence over the priority. In the switch 10 and 11 both log as
        // audio; -1 and unlisted codes log nothing.
        if(isPageMessage(message)){
            Analytics.INSTANCE.logMessageSent("Page", isSuperChat, recipientCount, montage);
        } else {
            // LEGACY has no case here, so legacy messages send no analytics event.
            switch(message.getPriority()){
                case VOICE_AMR:
                case VOICE_SPEEX:
                    Analytics.INSTANCE.logMessageSent("Audio", isSuperChat, recipientCount, montage);
                    break;
                case TEXT:
                    Analytics.INSTANCE.logMessageSent("Text", isSuperChat, recipientCount, montage);
                    break;
                case IMAGE:
                    Analytics.INSTANCE.logMessageSent("Image", isSuperChat, recipientCount, montage);
                    break;
                case VIDEO:
                    Analytics.INSTANCE.logMessageSent("Video", isSuperChat, recipientCount, montage);
                    break;
                case LOCATION:
                    Analytics.INSTANCE.logMessageSent("Location", isSuperChat, recipientCount, montage);
                    break;
            }
        }
    }

    /**
     * Registers that a message just succeeded send delivery
     */
    public static void logDelivery(ChatMessageWrapper message) {
        boolean isSuperChat = message.hasSuperChatMessage();
        // As in logMessage, the page kind is checked before the type code.
        if(isPageMessage(message)){
            Analytics.INSTANCE.logMessageDelivered("Page", isSuperChat);
        } else {
            // Uses the same labels as logMessage, with LEGACY again unlisted.
            switch(message.getPriority()){
                case VOICE_AMR:
                case VOICE_SPEEX:
                    Analytics.INSTANCE.logMessageDelivered("Audio", isSuperChat);
                    break;
                case TEXT:
                    Analytics.INSTANCE.logMessageDelivered("Text", isSuperChat);
                    break;
                case IMAGE:
                    Analytics.INSTANCE.logMessageDelivered("Image", isSuperChat);
                    break;
                case VIDEO:
                    Analytics.INSTANCE.logMessageDelivered("Video", isSuperChat);
                    break;
                case LOCATION:
                    Analytics.INSTANCE.logMessageDelivered("Location", isSuperChat);
                    break;
            }
        }
    }


    /**
     * Uses "Voice" where the analytics methods use "Audio", includes "Legacy", has no page name
     * because it takes only a type code, and returns an empty string for any other code.
     */
    public static String getTypeName(int messageType){
        String typeName = "";
        switch(messageType){
            case VOICE_AMR:
            case VOICE_SPEEX:
                typeName="Voice";
                break;
            case TEXT:
                typeName="Text";
                break;
            case IMAGE:
                typeName="Image";
                break;
            case LEGACY:
                typeName = "Legacy";
                break;
            case LOCATION:
                typeName = "Location";
                break;
            case VIDEO:
                typeName = "Video";
                break;
        }
        return typeName;
    }
}
