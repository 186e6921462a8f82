/*
 * Covers the two ways to build an OAuthContext, from a ConnectionConfig and from RequestParams,
 * and the OAuthConfigValidator, which fills defaults into a config and attaches a context to it.
 * The tests check which keys feed which getters, which default values are filled in, how prefixed
 * keys land in separate parameter maps, and the error codes and messages for values outside the
 * allowed lists.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OAuthContextTest {
  /**
   * Takes alternating keys and values, so callers pass an even number of arguments.
   */
  private static ConnectionConfig config(String... pairs) {
    ConnectionConfig config = new ConnectionConfig();
    for (int i = 0; i < pairs.length; i += 2) {
      config.add(pairs[i], pairs[i + 1]);
    }
    return config;
  }

  @Test
  void fromConfigFillsValuesDefaultsAndTables() throws Exception {
    // Keys with the param:, OAuthPostDataParam: and urlparam: prefixes go to three separate maps
    // with the prefix removed, and state joins the additional parameters; values left unset get
    // the defaults asserted below.
    ConnectionConfig config = config("OAuthAccessTokenUrl", "http://127.0.0.1:1/token", "ClientId", "cid",
        "param:a", "1", "OAuthPostDataParam:b", "2", "urlparam:c", "3", "callback_url", "http://127.0.0.1:2/cb",
        "state", "s1", "jwt_cert_store_type", "pfxfile", "webservertimeout", "7", "sign_method", "plaintext");
    OAuthContext c = OAuthContext.fromConfig(config);
    assertEquals("http://127.0.0.1:1/token", c.getAccessTokenUrl());
    assertEquals("cid", c.getClientId());
    // The version, the verifier name and the JWT validity of 3600 are defaults, since the config
    // sets none of them.
    assertEquals("1.0", c.getVersion());
    assertEquals("oauth_verifier", c.getVerifierParamName());
    assertEquals(3600, c.getJwtValidityTime());
    assertEquals(7, c.getTimeout());
    assertEquals(OAuthContext.SIGN_PLAINTEXT, c.getSignMethod());
    // The store type name pfxfile becomes code 2.
    assertEquals(2, c.getJwtCertType());
    assertEquals("1", c.getAdditionalParams().get("a"));
    assertEquals("s1", c.getAdditionalParams().get("state"));
    assertEquals("2", c.getPostDataParams().get("b"));
    assertEquals("3", c.getUrlParams().get("c"));
    assertEquals("http://127.0.0.1:2/cb", c.getCallbackUrl());
    assertSame(config, c.getConfig());
    // Without webservertimeout, the timeout falls back to 120.
    assertEquals(120, OAuthContext.fromConfig(config("a", "b")).getTimeout());
  }

  @Test
  void fromRequestParamsReadsJwtPairsCertCodesAndTheOtherCallbackBranch() throws Exception {
    RequestParams p = new RequestParams();
    p.add("version", "2.0");
    p.add("webservertimeout", "7");
    // A numeric store type is taken as the code itself.
    p.add("jwt_cert_store_type", "4");
    p.add("jwt_assertion_name", "jwt");
    p.add("jwt_extraHeaderParams", "kid");
    p.add("jwt_extraHeaderParamsValue", "k1");
    // Repeated adds of one key pair up by position: the n-th extraClaimParams name takes the n-th
    // value, so aud gets x and sub gets y.
    p.add("jwt_extraClaimParams", "aud");
    p.add("jwt_extraClaimParams", "sub");
    p.add("jwt_extraClaimParamsValue", "x");
    p.add("jwt_extraClaimParamsValue", "y");
    // With a callback_url and this CDataApp value, the callback URL is written into state,
    // overriding both the OAuthParam:state and the plain state, and getCallbackUrl returns a fixed
    // provider address instead.
    p.add("OAuthParam:state", "old");
    p.add("state", "dropped");
    p.add("callback_url", "http://127.0.0.1:2/cb");
    p.add("CDataApp", "CloudHub");
    OAuthContext c = OAuthContext.fromRequestParams(p);
    assertEquals("code", c.getVerifierParamName());
    // Unlike fromConfig, this builder does not apply the 7 given here, and the timeout stays at
    // 120.
    assertEquals(120, c.getTimeout());
    assertEquals(4, c.getJwtCertType());
    assertEquals("jwt", c.getJwtAssertionName());
    assertEquals("k1", c.getExtraHeaderParams().get("kid"));
    assertEquals("y", c.getExtraClaimParams().get("sub"));
    assertEquals(2, c.getExtraClaimParams().size());
    assertEquals("http://127.0.0.1:2/cb", c.getAdditionalParams().get("state"));
    assertEquals("https://oauth.provider.example/oauth/", c.getCallbackUrl());
    assertNull(c.getConfig());

    // An unknown store type name fails with code OAuthContextException and the value quoted in the
    // message; fromConfig rejects the unknown numeric code 7 the same way.
    p.set("jwt_cert_store_type", "nosuchstore");
    RenderException e = assertThrows(RenderException.class, () -> OAuthContext.fromRequestParams(p));
    assertEquals("OAuthContextException", e.getCode());
    assertTrue(e.getMessage().contains("'nosuchstore'"));
    assertThrows(RenderException.class, () -> OAuthContext.fromConfig(config("jwt_cert_store_type", "7")));
  }

  @Test
  void validatorFillsDefaultsAndAttachesTheContext() throws Exception {
    // An empty version is treated as missing and gets 1.0, and authmode app keeps the web server
    // on.
    ConnectionConfig config = config("access_token_url", "http://127.0.0.1:1/token", "version", "", "authmode", "app");
    new OAuthConfigValidator().validate(config);
    OAuthContext c = config.getOAuth();
    assertEquals("http://127.0.0.1:1/token", c.getAccessTokenUrl());
    assertEquals("1.0", c.getVersion());
    assertEquals("CODE", c.getGrantType());
    assertEquals("FALSE", c.getProxyAuto());
    assertEquals("BASIC", c.getProxyAuthScheme());
    assertEquals("AUTO", c.getProxySslType());
    assertEquals("NONE", c.getFirewallType());
    assertFalse(c.isForceRefresh());
    assertTrue(c.isUseWebServer());

    // Only WEB mode turns the web server off, while a missing authmode leaves it on; the grant
    // type is kept as given, lower case included.
    ConnectionConfig web = config("access_token_url", "x", "authmode", "WEB", "grant_type", "client");
    new OAuthConfigValidator().validate(web);
    assertFalse(web.getOAuth().isUseWebServer());
    assertEquals("client", web.getOAuth().getGrantType());
    ConnectionConfig missing = config("access_token_url", "x");
    new OAuthConfigValidator().validate(missing);
    assertTrue(missing.getOAuth().isUseWebServer());
  }

  @Test
  void validatorRejectsMissingUrlAndValuesOutsideTheLists() {
    // An empty access token URL counts as missing.
    assertEquals("access_token_url is required", assertThrows(InvalidConfigException.class,
        () -> new OAuthConfigValidator().validate(config("access_token_url", ""))).getMessage());
    // Each pair holds a value outside its allowed list, and the message starts with the key's
    // name.
    String[][] bad = {{"version", "3.0"}, {"sign_method", "RSA-SHA1"}, {"grant_type", "SAML_1"},
        {"firewall_type", "x"}};
    for (String[] pair : bad) {
      Exception e = assertThrows(InvalidConfigException.class,
          () -> new OAuthConfigValidator().validate(config("access_token_url", "x", pair[0], pair[1])));
      assertTrue(e.getMessage().startsWith(pair[0] + " should be set to one of these values"), e.getMessage());
    }
  }
}
