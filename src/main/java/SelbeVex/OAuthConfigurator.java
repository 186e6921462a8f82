package SelbeVex;

/**
 * Sets how a validated OAuth context runs and attaches it to its connection config.
 */
class OAuthConfigurator {
	
	/**
	 * Mode 1 is APP: the context may open the browser authorization flow.
	 */
	static void configure(OAuthContext oauth, ConnectionConfig config, boolean forceRefresh, int mode) {
		oauth.setForceRefresh(forceRefresh);
		oauth.setUseWebServer(mode == 1);
		config.setOAuth(oauth);
	}
}
