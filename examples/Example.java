package SelbeVex;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs a few of the library's jobs on made-up input and prints their results.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    // A template that renders another one by name, with an input item.
    Path dir = Files.createTempDirectory("example");
    Files.writeString(dir.resolve("greeting.rsb"), "Hello [name], welcome to [city]!");
    Files.writeString(dir.resolve("page.rsb"), "<p><arc:render template=\"greeting.rsb\" in=\"guest\"/></p>");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RenderContext context = new RenderContext(out);
    context.getItem("guest").set("name", "Ada");
    context.getItem("guest").set("city", "Lyon");
    ParsedTemplate page = new ParsedTemplate(dir.resolve("page.rsb").toString(), dir.toString());
    page.load();
    page.render(context);
    System.out.println("template: " + out.toString("UTF-8"));

    // SQL functions.
    System.out.println("LOCATE('end', 'back end, front end', 8): "
        + new LocateFunction().evaluate(new EvalContext(), new Object[] {"end", "back end, front end", 8}));
    System.out.println("SECOND('2026-12-18 10:20:37'): "
        + new SecondFunction().evaluate(new EvalContext(), new Object[] {"2026-12-18 10:20:37"}));

    // A CBC-MAC over AES with a 16-byte key.
    EncryptingStream mac = new EncryptingStream(new BlockCipher("AES"), "0123456789abcdef".getBytes("UTF-8"));
    mac.write("a message of some length".getBytes("UTF-8"));
    StringBuilder hex = new StringBuilder();
    for (byte b : mac.finish()) {
      hex.append(String.format("%02x", b));
    }
    System.out.println("stream MAC: " + hex);

    // An OAuth 2.0 token with the password grant from the stand-in server on a free port.
    OAuthServer server = new OAuthServer(0, "app", "app-secret", "ada", "ada-pw");
    try {
      String tokenUrl = "http://127.0.0.1:" + server.getPort() + "/token";
      AuthContext auth = new AuthContext(new Settings(), "OAuthVersion=2.0;GrantType=PASSWORD;OAuthClientId=app;"
          + "OAuthClientSecret=app-secret;User=ada;Password=ada-pw;OAuthAccessTokenUrl=" + tokenUrl, new Item("input"));
      new OAuthParamValidator().prepareOAuthRequest(auth);
      System.out.println("access token: " + auth.getOutput().getValue("OAuthAccessToken")
          + ", expires in " + auth.getOutput().getValue("ExpiresIn") + " s");
    } finally {
      server.stop();
    }
  }
}
