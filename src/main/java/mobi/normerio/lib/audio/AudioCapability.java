/*
 * Declares one yes/no check for whether an audio feature is supported.
 */
package mobi.normerio.lib.audio;

public interface AudioCapability {
    boolean isSupported();
}
