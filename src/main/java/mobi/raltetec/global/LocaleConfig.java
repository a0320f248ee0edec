/*
 * Deprecated holder of a single private locale string constant.
 */
package mobi.raltetec.global;

@Deprecated
public final class LocaleConfig {
    private static final String US = "us";
}
