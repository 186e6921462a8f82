/*
 * Checks the OAuth and proxy settings of a connection configuration, then hands a filled-in OAuth
 * context to OAuthConfigurator. validate first requires access_token_url. It then rejects any of
 * seven enumerated settings whose value is non-empty and outside its allowed list, throwing on the
 * first failure so later checks never run. Only after every check passes does it build an
 * OAuthContext from the config, fill empty fields with defaults, and call configure with a final
 * argument chosen by authmode.
 */
package SelbeVex;

public class OAuthConfigValidator implements ConfigValidator  {
	
	@Override
	public String getPrefix() {
		return "";
	}

	@Override
	public void validate(ConnectionConfig config) throws ValidationException {
		
		// This is the only mandatory setting, and an empty access_token_url stops validation
		// before any other check runs.
		if (StringUtil.isEmpty(config.getProperty("access_token_url"))) {
			throw new InvalidConfigException("access_token_url is required");
		}
		// Each enumerated check below follows one pattern: an empty value passes, otherwise the
		// value must match one listed value. For example, version 3.0 fails, while an unset
		// version passes and later defaults to 1.0.
		if (!(StringUtil.isEmpty(config.getProperty("version")) || StringUtil.equalsValue(config.getProperty("version"), "1.0") || StringUtil.equalsValue(config.getProperty("version"), "2.0"))) {
			throw new InvalidConfigException("version should be set to one of these values: 1.0,2.0");
		}
		// sign_method is checked here but, unlike the other enumerated settings, gets no default
		// further down.
		if (!(StringUtil.isEmpty(config.getProperty("sign_method")) || StringUtil.equalsValue(config.getProperty("sign_method"), "HMAC-SHA1") || StringUtil.equalsValue(config.getProperty("sign_method"), "PLAINTEXT"))) {
			throw new InvalidConfigException("sign_method should be set to one of these values: HMAC-SHA1,PLAINTEXT");
		}
		if (!(StringUtil.isEmpty(config.getProperty("grant_type")) || StringUtil.equalsValue(config.getProperty("grant_type"), "CODE") || StringUtil.equalsValue(config.getProperty("grant_type"), "PASSWORD") || StringUtil.equalsValue(config.getProperty("grant_type"), "CLIENT") || StringUtil.equalsValue(config.getProperty("grant_type"), "REFRESH"))) {
			throw new InvalidConfigException("grant_type should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH");
		}
		if (!(StringUtil.isEmpty(config.getProperty("proxy_auto")) || StringUtil.equalsValue(config.getProperty("proxy_auto"), "TRUE") || StringUtil.equalsValue(config.getProperty("proxy_auto"), "FALSE"))) {
			throw new InvalidConfigException("proxy_auto should be set to one of these values: TRUE,FALSE");
		}
		if (!(StringUtil.isEmpty(config.getProperty("proxy_authscheme")) || StringUtil.equalsValue(config.getProperty("proxy_authscheme"), "BASIC") || StringUtil.equalsValue(config.getProperty("proxy_authscheme"), "DIGEST") || StringUtil.equalsValue(config.getProperty("proxy_authscheme"), "PROPRIETARY") || StringUtil.equalsValue(config.getProperty("proxy_authscheme"), "NONE") || StringUtil.equalsValue(config.getProperty("proxy_authscheme"), "NTLM") || StringUtil.equalsValue(config.getProperty("proxy_authscheme"), "NEGOTIATE"))) {
			throw new InvalidConfigException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE");
		}
		if (!(StringUtil.isEmpty(config.getProperty("proxy_ssltype")) || StringUtil.equalsValue(config.getProperty("proxy_ssltype"), "AUTO") || StringUtil.equalsValue(config.getProperty("proxy_ssltype"), "ALWAYS") || StringUtil.equalsValue(config.getProperty("proxy_ssltype"), "NEVER") || StringUtil.equalsValue(config.getProperty("proxy_ssltype"), "TUNNEL"))) {
			throw new InvalidConfigException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
		}
		if (!(StringUtil.isEmpty(config.getProperty("firewall_type")) || StringUtil.equalsValue(config.getProperty("firewall_type"), "NONE") || StringUtil.equalsValue(config.getProperty("firewall_type"), "TUNNEL") || StringUtil.equalsValue(config.getProperty("firewall_type"), "SOCKS4") || StringUtil.equalsValue(config.getProperty("firewall_type"), "SOCKS5"))) {
			throw new InvalidConfigException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
		}
		// Defaults are applied to the context built here, and only to fields it reports as empty,
		// so values that are set explicitly are kept.
		OAuthContext oAuth = OAuthContext.fromConfig(config);
		if (StringUtil.isEmpty(oAuth.getVersion())) {
			oAuth.setVersion("1.0");
		}
		if (StringUtil.isEmpty(oAuth.getGrantType())) {
			oAuth.setGrantType("CODE");
		}
		if (StringUtil.isEmpty(oAuth.getProxyAuto())) {
			oAuth.setProxyAuto("FALSE");
		}
		if (StringUtil.isEmpty(oAuth.getProxyAuthScheme())) {
			oAuth.setProxyAuthScheme("BASIC");
		}
		if (StringUtil.isEmpty(oAuth.getProxySslType())) {
			oAuth.setProxySslType("AUTO");
		}
		if (StringUtil.isEmpty(oAuth.getFirewallType())) {
			oAuth.setFirewallType("NONE");
		}
		// authmode falls back to APP and is upper-cased first, so app or App also take the branch
		// passing 1, and any other value passes 0.
		if (StringUtil.defaultString(config.getProperty("authmode"), "APP").toUpperCase().equals("APP")) {
			OAuthConfigurator.configure(oAuth, config, false, 1);
		}
		else {
			OAuthConfigurator.configure(oAuth, config, false, 0);
		}
	}
}
