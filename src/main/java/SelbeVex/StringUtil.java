package SelbeVex;

/**
 * The text helpers of StringUtils under the names that the validators and tags use.
 */
public class StringUtil extends StringUtils {
  public static boolean equalsValue(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static String defaultString(String value, String defaultValue) {
    return valueOrDefault(value, defaultValue);
  }

  /**
   * True when the comma list holds the word, ignoring case and spaces around entries.
   */
  public static boolean matches(String value, String word) {
    for (String entry : value.split(",")) {
      if (entry.trim().equalsIgnoreCase(word)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Turns ';' and white space between entries into single commas.
   */
  public static String normalizeList(String list) {
    return list.trim().replaceAll("[\\s;,]*[;,][\\s;,]*|\\s+", ",");
  }
}
