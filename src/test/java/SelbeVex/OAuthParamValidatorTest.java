/*
 * Runs OAuthParamValidator.prepareOAuthRequest end to end against a local OAuthServer that is
 * started once for the class. The tests cover the OAuth 2.0 client, password, refresh and code
 * grants with PKCE, OAuth 1.0 signing through a browser command, extra URL and POST parameters,
 * and errors from both the server and the settings. Each request goes through an AuthContext built
 * from Settings, a semicolon-separated property string and an input Item, and success is read from
 * the context's output item.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class OAuthParamValidatorTest {
  static OAuthServer server;
  static String url;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system choose a free port, which is read back to build the base URL; the
    // server accepts client cid with secret csecret and user ann with password pw.
    server = new OAuthServer(0, "cid", "csecret", "ann", "pw");
    url = "http://127.0.0.1:" + server.getPort() + "/";
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /**
   * Each call puts a timeout of 10 and client id cid ahead of the given properties. It then
   * requires a completed context with a non-empty access token before it returns the output item.
   */
  private static Item run(String properties, Item input) throws RenderException {
    AuthContext ctx = new AuthContext(new Settings(), "timeout=10;OAuthClientId=cid;" + properties, input);
    new OAuthParamValidator().prepareOAuthRequest(ctx);
    assertTrue(ctx.isComplete());
    assertFalse(ctx.getOutput().getValue("OAuthAccessToken").isEmpty());
    return ctx.getOutput();
  }

  /**
   * Binds port 0 to find a free port and releases it at once, so the code under test can listen on
   * that callback address.
   */
  private static String callback() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return "http://127.0.0.1:" + s.getLocalPort() + "/cb";
    }
  }

  private static String v2() {
    return "OAuthVersion=2.0;OAuthClientSecret=csecret;OAuthAccessTokenUrl=" + url + "token;";
  }

  @Test
  void clientPasswordAndRefreshGrantsGiveTokens() throws Exception {
    // OAuthParam: entries from the settings come back in the output under the same prefixed key,
    // next to fields from the server such as token_type.
    Item out = run(v2() + "GrantType=CLIENT;OAuthParam:team=blue", new Item("in"));
    assertEquals("3600", out.getValue("ExpiresIn"));
    assertEquals("Bearer", out.getValue("OAuthParam:token_type"));
    assertEquals("blue", out.getValue("OAuthParam:team"));
    out = run(v2() + "GrantType=PASSWORD;User=ann;Password=pw", new Item("in"));
    Item in = new Item("in");
    // The refresh grant reads the refresh token from the input item and must return a different
    // access token.
    in.set("OAuthRefreshToken", out.getValue("OAuthRefreshToken"));
    Item refreshed = run(v2() + "GrantType=REFRESH", in);
    assertNotEquals(out.getValue("OAuthAccessToken"), refreshed.getValue("OAuthAccessToken"));
    assertNotNull(refreshed.getValue("OAuthRefreshToken"));
  }

  @Test
  void codeGrantWithVerifierAndPkce() throws Exception {
    String cb = callback();
    String pkce = "a-code-verifier-that-is-long-enough-for-pkce-0123";
    // The challenge is the SHA-256 of the verifier in unpadded base64url, which is the S256
    // method. The validator must derive the same value from PKCEVerifier, or the server will not
    // accept the code.
    String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
        MessageDigest.getInstance("SHA-256").digest(pkce.getBytes(StandardCharsets.US_ASCII)));
    HttpURLConnection c = (HttpURLConnection) new URL(url + "authorize?response_type=code&client_id=cid&redirect_uri="
        + URLEncoder.encode(cb, StandardCharsets.UTF_8) + "&code_challenge=" + challenge + "&code_challenge_method=S256").openConnection();
    // Redirects are not followed, so the code can be cut out of the Location header without
    // anything contacting the callback address.
    c.setInstanceFollowRedirects(false);
    String code = c.getHeaderField("Location").replaceAll(".*code=", "");
    Item in = new Item("in");
    // In WEB mode the code comes from oauthverifier in the input item, so no browser command is
    // run.
    in.set("oauthverifier", code);
    in.set("AuthMode", "WEB");
    Item out = run(v2() + "UsePKCE=true;PKCEVerifier=" + pkce + ";OAuthCallbackURL=" + cb, in);
    assertNotNull(out.getValue("OAuthRefreshToken"));
    // The code is spent.
    RenderException e = assertThrows(RenderException.class, () -> run(v2()
        + "UsePKCE=true;PKCEVerifier=" + pkce + ";OAuthCallbackURL=" + cb, in));
    // The server refuses to exchange the same code twice, and its invalid_grant error reaches the
    // exception message.
    assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
  }

  @Test
  @Timeout(60)
  void appModeRunsTheBrowserForVersionTwoAndOne() throws Exception {
    // The launch command fetches the authorize URL and follows its redirects to the callback
    // address; the time limit on the test stops a flow that never reaches it.
    String app = "LaunchBrowserCmd=curl -s -L;OAuthAuthorizeURL=" + url + "authorize;OAuthCallbackURL=";
    Item out = run(v2() + "UsePKCE=true;PKCEVerifier=verifier-of-the-app-run-0123456789-abcdefgh;"
        + app + callback(), new Item("in"));
    assertEquals("3600", out.getValue("ExpiresIn"));
    // Without OAuthVersion, the OAuth 1.0 flow runs through the request token and access token
    // URLs, and each sign method must yield a token secret.
    for (String sign : new String[] {"HMAC-SHA1", "PLAINTEXT", "HMAC-SHA256"}) {
      out = run("OAuthClientSecret=csecret;SignMethod=" + sign + ";OAuthRequestTokenURL=" + url + "request_token;"
          + "OAuthAccessTokenUrl=" + url + "access_token;" + app + callback(), new Item("in"));
      assertFalse(out.getValue("OAuthAccessTokenSecret").isEmpty());
    }
  }

  @Test
  @Timeout(60)
  void urlParamsAndPostDataAreSentAndTokenUrlQueriesSigned() throws Exception {
    // Records the raw query and body of the single token request. The handler answers with a bare
    // access token so that run still succeeds.
    String[] seen = new String[2];
    HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    recorder.createContext("/", ex -> {
      seen[0] = ex.getRequestURI().getRawQuery();
      seen[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] answer = "{\"access_token\":\"t\"}".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    recorder.start();
    String params = "GrantType=CLIENT;URLParam:tenant=t-1;PostDataParam:resource=r-2;post_data=extra=x-3";
    try {
      // Only the port in the base URL is swapped, so the token path stays the same.
      run(v2().replace(url, "http://127.0.0.1:" + recorder.getAddress().getPort() + "/") + params, new Item("in"));
    } finally {
      recorder.stop(0);
    }
    // URLParam: entries go into the query string and PostDataParam: entries into the form body,
    // with the post_data text appended at the end.
    assertEquals("tenant=t-1", seen[0]);
    assertTrue(seen[1].contains("&resource=r-2&") && seen[1].endsWith("&extra=x-3"), seen[1]);
    // The real server must accept the same parameters as well.
    run(v2() + params, new Item("in"));
    // Token URLs that carry a query of their own must still be signed correctly under HMAC-SHA1,
    // which the server shows by issuing a secret.
    Item out = run("OAuthClientSecret=csecret;SignMethod=HMAC-SHA1;OAuthRequestTokenURL=" + url + "request_token?realm=shop;"
        + "OAuthAccessTokenUrl=" + url + "access_token?realm=shop;LaunchBrowserCmd=curl -s -L;OAuthAuthorizeURL=" + url
        + "authorize;OAuthCallbackURL=" + callback(), new Item("in"));
    assertFalse(out.getValue("OAuthAccessTokenSecret").isEmpty());
  }

  @Test
  void errorsFromTheServerAndTheSettings() throws Exception {
    // A wrong secret fails at the server for the 2.0 client grant, and fails with
    // invalid_signature for the 1.0 flow.
    RenderException e = assertThrows(RenderException.class,
        () -> run(v2().replace("csecret", "wrong") + "GrantType=CLIENT", new Item("in")));
    assertTrue(e.getMessage().contains("client authentication failed"), e.getMessage());
    e = assertThrows(RenderException.class, () -> run("OAuthClientSecret=wrong;OAuthRequestTokenURL=" + url
        + "request_token;OAuthAccessTokenUrl=" + url + "access_token", new Item("in")));
    assertTrue(e.getMessage().contains("invalid_signature"), e.getMessage());
    // Each row pairs settings with part of the expected message. These must fail with
    // SettingsException and leave the context incomplete.
    String[][] bad = {{"OAuthVersion=2.0", "OAuthAccessTokenUrl is required"},
        {"OAuthAccessTokenUrl=x;GrantType=JWT", "GrantType should be"},
        {"OAuthAccessTokenUrl=x;SignMethod=MD5", "SignMethod should be"},
        {"OAuthAccessTokenUrl=x;proxy_ssltype=x", "proxy_ssltype should be"},
        {"OAuthAccessTokenUrl=x;timeout=-1", "timeout should be"},
        {"OAuthAccessTokenUrl=x;AuthMode=WEB;UsePKCE=true", "PKCEVerifier is required"}};
    Item web = new Item("in");
    web.set("AuthMode", "WEB");
    for (String[] b : bad) {
      AuthContext ctx = new AuthContext(new Settings(), b[0], web);
      e = assertThrows(SettingsException.class, () -> new OAuthParamValidator().prepareOAuthRequest(ctx));
      assertTrue(e.getMessage().contains(b[1]), e.getMessage());
      assertFalse(ctx.isComplete());
    }
  }
}
