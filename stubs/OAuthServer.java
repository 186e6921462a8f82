// A stand-in for an outside OAuth authorization server, for the tests and the example. It knows
// one client (id, secret) and one user (name, password), approves every authorization at once as
// that user, checks OAuth 1.0 signatures, OAuth 2.0 grants and PKCE for real, and issues random
// tokens. It keeps everything in memory.
package SelbeVex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

/**
 * A small OAuth 1.0 and 2.0 authorization server on the loopback address. Paths: /request_token,
 * /authorize, /access_token (1.0) and /token (2.0).
 */
public class OAuthServer {
  private final String clientId;
  private final String clientSecret;
  private final String user;
  private final String password;
  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  /** 1.0 request token to {secret, callback, verifier}. */
  private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
  /** 2.0 code to {redirect_uri, code_challenge, code_challenge_method}. */
  private final Map<String, String[]> codes = new ConcurrentHashMap<>();
  private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();

  /** Starts the server on the port, 0 for any free one. */
  public OAuthServer(int port, String clientId, String clientSecret, String user, String password) throws IOException {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.user = user;
    this.password = password;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** Arguments: port (0 = any), client id, client secret, user name, password. */
  public static void main(String[] args) throws IOException {
    OAuthServer s = new OAuthServer(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
    System.out.println("OAuthServer listening on http://127.0.0.1:" + s.getPort() + "/");
  }

  private static class Failure extends Exception {
    final int status;
    final String error;

    Failure(int status, String error, String description) {
      super(description);
      this.status = status;
      this.error = error;
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
      Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      switch (ex.getRequestURI().getPath()) {
        case "/authorize":
          ex.getResponseHeaders().set("Location", authorize(query));
          send(ex, 302, "text/plain", "");
          break;
        case "/request_token":
        case "/access_token":
          send(ex, 200, "application/x-www-form-urlencoded", token1(ex, query, form));
          break;
        case "/token":
          send(ex, 200, "application/json", token2(ex, form).toString());
          break;
        default:
          throw new Failure(404, "not_found", ex.getRequestURI().getPath());
      }
    } catch (Failure f) {
      send(ex, f.status, "application/json",
          new JSONObject().put("error", f.error).put("error_description", f.getMessage()).toString());
    }
  }

  private String authorize(Map<String, String> q) throws Failure {
    String verifier = randomText();
    if (q.containsKey("oauth_token")) {
      String[] request = requestTokens.get(q.get("oauth_token"));
      if (request == null) {
        throw new Failure(400, "invalid_request", "unknown oauth_token");
      }
      request[2] = verifier;
      return join(request[1], "oauth_token=" + enc(q.get("oauth_token")) + "&oauth_verifier=" + enc(verifier));
    }
    if (!clientId.equals(q.get("client_id")) || !"code".equals(q.get("response_type")) || q.get("redirect_uri") == null) {
      throw new Failure(400, "invalid_request", "client_id, response_type=code and redirect_uri are required");
    }
    String challenge = q.get("code_challenge");
    codes.put(verifier, new String[] {q.get("redirect_uri"), challenge,
        challenge == null ? null : q.getOrDefault("code_challenge_method", "plain")});
    String state = q.containsKey("state") ? "&state=" + enc(q.get("state")) : "";
    return join(q.get("redirect_uri"), "code=" + enc(verifier) + state);
  }

  /** OAuth 1.0: checks the signature, then issues a request token or trades one for an access token. */
  private String token1(HttpExchange ex, Map<String, String> query, Map<String, String> form) throws Failure {
    // Parameters sit in a TreeMap keyed by decoded name, so a repeated name keeps one value. OAuth
    // 1.0 signs every occurrence, sorted by encoded name and then value.
    Map<String, String> params = new TreeMap<>(form);
    params.putAll(query);
    String header = ex.getRequestHeaders().getFirst("Authorization");
    Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
    while (m.find()) {
      if (!m.group(1).equals("realm")) {
        params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
      }
    }
    String signature = params.remove("oauth_signature");
    boolean request = ex.getRequestURI().getPath().equals("/request_token");
    String[] token = request ? null : requestTokens.get(params.getOrDefault("oauth_token", ""));
    if (!clientId.equals(params.get("oauth_consumer_key")) || (!request && token == null)) {
      throw new Failure(401, "invalid_client", "unknown consumer key or token");
    }
    String key = enc(clientSecret) + "&" + (token == null ? "" : enc(token[0]));
    StringBuilder normal = new StringBuilder();
    for (Map.Entry<String, String> p : params.entrySet()) {
      normal.append(normal.length() == 0 ? "" : "&").append(enc(p.getKey())).append('=').append(enc(p.getValue()));
    }
    String base = "POST&" + enc("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath())
        + "&" + enc(normal.toString());
    String method = String.valueOf(params.get("oauth_signature_method"));
    String expected = method.equals("PLAINTEXT") ? key
        : method.equals("HMAC-SHA1") ? hmac("HmacSHA1", key, base)
        : method.equals("HMAC-SHA256") ? hmac("HmacSHA256", key, base) : null;
    if (expected == null || signature == null
        || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
      throw new Failure(401, "invalid_signature", "the " + method + " signature does not match");
    }
    String newToken = randomText();
    String newSecret = randomText();
    if (request) {
      if (params.get("oauth_callback") == null) {
        throw new Failure(400, "invalid_request", "oauth_callback is required");
      }
      requestTokens.put(newToken, new String[] {newSecret, params.get("oauth_callback"), null});
      return "oauth_token=" + enc(newToken) + "&oauth_token_secret=" + enc(newSecret) + "&oauth_callback_confirmed=true";
    }
    if (token[2] == null || !token[2].equals(params.get("oauth_verifier"))) {
      throw new Failure(401, "invalid_verifier", "oauth_verifier does not match");
    }
    requestTokens.remove(params.get("oauth_token"));
    // The access token and secret are returned but not kept, so no request here can later be
    // checked against them.
    return "oauth_token=" + enc(newToken) + "&oauth_token_secret=" + enc(newSecret);
  }

  /** OAuth 2.0: checks the client and the grant, then issues an access and a refresh token. */
  private JSONObject token2(HttpExchange ex, Map<String, String> form) throws Failure {
    String id = form.get("client_id");
    String secret = form.get("client_secret");
    String basic = ex.getRequestHeaders().getFirst("Authorization");
    if (basic != null && basic.startsWith("Basic ")) {
      String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      id = pair[0];
      secret = pair.length > 1 ? pair[1] : null;
    }
    String grant = String.valueOf(form.get("grant_type"));
    if (!clientId.equals(id) || !clientSecret.equals(secret)) {
      throw new Failure(401, "invalid_client", "client authentication failed");
    }
    switch (grant) {
      case "authorization_code":
        String[] code = codes.remove(form.getOrDefault("code", ""));
        if (code == null || !code[0].equals(form.get("redirect_uri"))) {
          throw new Failure(400, "invalid_grant", "unknown code or redirect_uri mismatch");
        }
        String verifier = form.get("code_verifier");
        if (code[1] != null && (verifier == null
            || !code[1].equals(code[2].equals("S256") ? s256(verifier) : verifier))) {
          throw new Failure(400, "invalid_grant", "code_verifier does not match the code_challenge");
        }
        break;
      case "password":
        if (!user.equals(form.get("username")) || !password.equals(form.get("password"))) {
          throw new Failure(400, "invalid_grant", "wrong user name or password");
        }
        break;
      case "refresh_token":
        if (refreshTokens.remove(form.getOrDefault("refresh_token", "")) == null) {
          throw new Failure(400, "invalid_grant", "unknown refresh_token");
        }
        break;
      case "client_credentials":
        break;
      default:
        throw new Failure(400, "unsupported_grant_type", grant);
    }
    String refresh = randomText();
    refreshTokens.put(refresh, true);
    // expires_in is always 3600, but nothing here ever expires a token.
    JSONObject answer = new JSONObject().put("access_token", randomText()).put("token_type", "Bearer")
        .put("expires_in", 3600).put("refresh_token", refresh);
    if (form.containsKey("scope")) {
      answer.put("scope", form.get("scope"));
    }
    return answer;
  }

  private static String hmac(String algorithm, String key, String text) {
    try {
      Mac mac = Mac.getInstance(algorithm);
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
      return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String s256(String verifier) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private String randomText() {
    byte[] bytes = new byte[18];
    random.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  private static String join(String url, String query) {
    return url + (url.contains("?") ? "&" : "?") + query;
  }

  private static String enc(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  private static Map<String, String> parse(String text) {
    Map<String, String> fields = new TreeMap<>();
    for (String pair : (text == null ? "" : text).split("&")) {
      if (!pair.isEmpty()) {
        String[] kv = pair.split("=", 2);
        fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return fields;
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.getResponseHeaders().set("Cache-Control", "no-store");
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
