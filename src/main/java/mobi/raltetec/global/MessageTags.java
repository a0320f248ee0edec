package mobi.raltetec.global;

/**
 * Short tags used on the wire.
 */
public final class MessageTags {
    /**
     * Peers match on this exact tag, so changing it breaks compatibility.
     */
    public static final String MSG = "m";
}
