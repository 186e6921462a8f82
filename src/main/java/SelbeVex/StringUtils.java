package SelbeVex;

import java.util.Hashtable;

/**
 * Null-safe text helpers and the readers of setting tables shared by the OAuth classes.
 */
public class StringUtils {
  protected StringUtils() {
  }

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean equalsText(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String valueOrDefault(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return isEmpty(value) ? defaultValue : value;
  }

  /**
   * "true" or "1" in any case give true, an empty value the default, anything else false.
   */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if (isEmpty(value)) {
      return defaultValue;
    }
    return value.equalsIgnoreCase("true") || value.equals("1");
  }

  public static int toInt(String value, int defaultValue) {
    try {
      return isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean isNumeric(String value) {
    return !isEmpty(value) && value.chars().allMatch(Character::isDigit);
  }

  private static final String[] CERT_STORE_TYPES = {"USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB",
      "PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_FILE", "SSHPUBLIC_KEY_BLOB",
      "P7BFILE", "P7BBLOB", "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB"};

  /**
   * The code of a certificate store type name, in any case, or -1 for null or an unknown name.
   */
  public static int parseCertStoreType(String name) {
    for (int i = 0; name != null && i < CERT_STORE_TYPES.length; i++) {
      if (CERT_STORE_TYPES[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Every value whose name starts with the prefix of a pattern such as "param:*", keyed by the
   * rest of its name.
   */
  public static Hashtable collectParams(RequestParams params, String pattern) {
    Hashtable result = new Hashtable();
    String prefix = RequestParams.keyOf(pattern.substring(0, pattern.length() - 1));
    for (String name : params.getNames()) {
      int colon = name.indexOf(':');
      String value = params.getValue(name);
      if (colon >= 0 && value != null && RequestParams.keyOf(name.substring(0, colon + 1)).equals(prefix)) {
        result.put(name.substring(colon + 1), value);
      }
    }
    return result;
  }

  /**
   * As collectParams, but null when no setting matched.
   */
  public static Hashtable getMatching(Settings settings, String pattern) {
    Hashtable result = collectParams(settings, pattern);
    return result.isEmpty() ? null : result;
  }

  /**
   * Merges "Name=Value;Name=Value" into the settings. Without overwrite, a setting that holds a
   * value keeps it.
   */
  public static void applySettings(String properties, Settings settings, boolean overwrite) {
    if (isEmpty(properties)) {
      return;
    }
    for (String pair : properties.split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        String name = pair.substring(0, eq).trim();
        if (overwrite || isEmpty(settings.get(name))) {
          settings.set(name, pair.substring(eq + 1).trim());
        }
      }
    }
  }
}
