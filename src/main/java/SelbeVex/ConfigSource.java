package SelbeVex;

/**
 * A source of named OAuth settings, such as a connection config or an action's context.
 */
public interface ConfigSource {
  String getValue(String name);

  RequestParams getRequestParams();
}
