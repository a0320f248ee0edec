/*
 * Read access to a settings message: whether a Config is present, the Config itself, and the
 * Options.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.MessageOrBuilder;

public interface SettingsOrBuilder
    extends MessageOrBuilder {

  boolean hasConfig();
  mobi.raltetec.wire.control.ControlMessages.Config getConfig();

  mobi.raltetec.wire.control.ControlMessages.Options getOptions();
}
