package SelbeVex;

/**
 * A connection property that is missing or holds a value outside its allowed list.
 */
public class InvalidConfigException extends ValidationException {
  public InvalidConfigException(String message) {
    super(message);
  }
}
