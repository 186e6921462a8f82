package SelbeVex;

/**
 * An error raised while a template or an OAuth action runs. The code names the tag or part that
 * failed.
 */
public class RenderException extends ValidationException {
  private final String code;

  public RenderException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
