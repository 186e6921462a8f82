package SelbeVex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named values, where a name may hold several values in order. Names match ignoring case, '_'
 * and a leading "OAuth", so OAuthAccessTokenUrl, access_token_url and AccessTokenURL are one name.
 */
public class RequestParams {
  private final Map<String, String> names = new LinkedHashMap<>();
  private final Map<String, List<String>> values = new LinkedHashMap<>();

  static String keyOf(String name) {
    String key = name.replace("_", "").toLowerCase();
    return key.startsWith("oauth") ? key.substring(5) : key;
  }

  public void add(String name, String value) {
    String key = keyOf(name);
    names.putIfAbsent(key, name);
    values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  /**
   * Replaces every value the name holds.
   */
  public void set(String name, String value) {
    values.remove(keyOf(name));
    add(name, value);
  }

  /**
   * The first value of the name, or null when it has none.
   */
  public String getValue(String name) {
    return getValueAt(name, 0);
  }

  public int getCount(String name) {
    List<String> list = values.get(keyOf(name));
    return list == null ? 0 : list.size();
  }

  public String getValueAt(String name, int index) {
    List<String> list = values.get(keyOf(name));
    return list == null || index >= list.size() ? null : list.get(index);
  }

  /**
   * The names as they were first written, in the order they were added.
   */
  List<String> getNames() {
    return new ArrayList<>(names.values());
  }
}
