package SelbeVex;

/**
 * A setting or configuration that is missing or holds a value outside its allowed list.
 */
public class ValidationException extends Exception {
  public ValidationException(String message) {
    super(message);
  }
}
