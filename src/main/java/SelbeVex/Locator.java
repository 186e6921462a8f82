package SelbeVex;

/**
 * Finds text in text for LOCATE.
 */
class Locator {
  /**
   * The zero-based index, as text, of args[0] in text from the offset args[1] (0 when absent);
   * "-1" when it is not found.
   */
  public String locate(String text, String[] args) {
    int offset = args.length > 1 ? Integer.parseInt(args[1]) : 0;
    return String.valueOf(text.indexOf(args[0], offset));
  }
}
