package SelbeVex;

/**
 * The properties of a connection, and the OAuth context that OAuthConfigurator attaches to it.
 */
public class ConnectionConfig extends RequestParams implements ConfigSource {
	
	private OAuthContext oAuth;

	public String getProperty(String name) {
		return getValue(name);
	}

	@Override
	public RequestParams getRequestParams() {
		return this;
	}

	public void setOAuth(OAuthContext oAuth) {
		this.oAuth = oAuth;
	}

	public OAuthContext getOAuth() {
		return oAuth;
	}
}
