package SelbeVex;

/**
 * A setting of an OAuth action that is missing or out of range.
 */
public class SettingsException extends RenderException {
  public SettingsException(String message) {
    super("SettingsException", message);
  }
}
