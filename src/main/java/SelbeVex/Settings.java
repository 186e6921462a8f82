package SelbeVex;

/**
 * The settings of an OAuth action.
 */
public class Settings extends RequestParams {
  public String get(String name) {
    return getValue(name);
  }
}
