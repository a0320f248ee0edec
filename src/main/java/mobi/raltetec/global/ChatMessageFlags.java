/*
 * Integer codes 1 and 2 marking special chat messages: page and avatar change.
 */
package mobi.raltetec.global;

public final class ChatMessageFlags {
	public static final int CHAT_MSG_SPECIAL_FLAG_PAGE = 1;
	public static final int CHAT_MSG_SPECIAL_FLAG_AVATAR_CHANGE = 2;
}
