/*
 * Declares an empty package-private final class with no members.
 */
package mobi.normerio.lib.util;

final class EmptyMarkerA {
}
