/*
 * Declares an empty package-private final class that has no members or behavior.
 */
package mobi.normerio.lib.audio;

final class AudioUtils {
}
