/*
 * Declares a package-private final class with no members.
 */
package mobi.normerio.lib.im;

final class EmptyHolder {
}
