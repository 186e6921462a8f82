package SelbeVex;

/**
 * Builds the RenderException that carries a given error code.
 */
class ExceptionFactory {
  static RenderException create(String code, String message) {
    return new RenderException(code, message);
  }
}
