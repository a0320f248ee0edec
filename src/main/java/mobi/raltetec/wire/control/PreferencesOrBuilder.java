/*
 * Read access to a preferences message whose settings field holds a Config, with a presence check,
 * plus the settings Options.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.MessageOrBuilder;

public interface PreferencesOrBuilder
    extends MessageOrBuilder {

  boolean hasSettings();
  mobi.raltetec.wire.control.ControlMessages.Config getSettings();

  mobi.raltetec.wire.control.ControlMessages.Options getSettingsOptions();
}
