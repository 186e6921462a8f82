package SelbeVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a request to an OAuth server and returns the body of its answer.
 */
public class HttpClient {
  private final int timeout;

  /**
   * The time-out is in seconds; 0 waits without limit.
   */
  public HttpClient(int timeout) {
    this.timeout = timeout;
  }

  /**
   * An answer with an error status gives a RenderException that carries the server's text.
   */
  public String post(String url, Map<String, String> headers, String body) throws RenderException {
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(timeout * 1000);
      conn.setReadTimeout(timeout * 1000);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      int status = conn.getResponseCode();
      InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      if (in != null) {
        try (in) {
          in.transferTo(answer);
        }
      }
      String text = answer.toString(StandardCharsets.UTF_8);
      if (status >= 400) {
        throw new RenderException("OAuthException", "The server at " + url + " answered " + status + ": " + text);
      }
      return text;
    } catch (IOException e) {
      throw new RenderException("OAuthException", "The request to " + url + " failed: " + ErrorUtil.describe(e));
    }
  }
}
