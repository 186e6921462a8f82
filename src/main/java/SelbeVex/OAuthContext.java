/*
 * Holds the settings for one OAuth exchange: endpoints, client and user credentials, tokens,
 * signing and JWT options, extra parameter tables, and proxy, firewall and TLS settings. Instances
 * come from two static factories, which read largely the same keys from a ConfigSource or from
 * RequestParams and pass each through its setter, so setter rules apply on construction. Most
 * string setters turn null into an empty string. Setters that take a name map the text to an
 * integer code and keep the old code for unknown text. handleCallback takes the callback URL and a
 * state entry for the additional parameters from the request.
 */
package SelbeVex;

import java.util.Hashtable;

public class OAuthContext {
  // OAuth Signing Method Constants
  public static final int SIGN_HMAC_SHA1 = 0;
  /**
   * These are the codes setSignMethodName stores in signMethod. HMAC-SHA1 is 0, so a new context
   * holds it until told otherwise.
   */
  public static final int SIGN_RSA_SHA1 = 1;
  public static final int SIGN_PLAINTEXT = 2;
  public static final int SIGN_HMAC_SHA256 = 3;
  /**
   * These are the codes stored in jwtHashType. A new context holds HASH_SHA256.
   */
  public static final int HASH_PLAIN = 0;
  public static final int HASH_SHA256 = 1;
  /**
   * This is the starting value of most string fields, so their getters return empty rather than
   * null unless a setter without a null check is handed null.
   */
  public static final String EMPTY_STRING = "";
  /**
   * setJwtSignatureAlgorithm stores JWT_ALG_RS256 when it is given SIGNATURE_RSA_SHA256 in any
   * letter case.
   */
  public static final String JWT_ALG_RS256 = "RS256";
  public static final String SIGNATURE_RSA_SHA256 = "RSA-SHA256";
  /**
   * This is the starting value of timeout and also the fallback fromConfig passes when it reads
   * webservertimeout.
   */
  public static final int DEFAULT_WEB_TIMEOUT = 120;

  private String accessTokenUrl = EMPTY_STRING;
  private String requestTokenUrl = EMPTY_STRING;
  private String authorizeUrl = EMPTY_STRING;
  private String verifier = EMPTY_STRING;
  /**
   * When this is empty, getVerifierParamName derives a name from version. Its setter stores any
   * value unchanged.
   */
  private String verifierParamName = EMPTY_STRING;
  /**
   * setVersion also stores 1.0 for null, where the other string setters fall back to empty.
   */
  private String version = "1.0";
  private String user = EMPTY_STRING;
  private String password = EMPTY_STRING;
  private String scope = EMPTY_STRING;
  private String clientId = EMPTY_STRING;
  private String clientSecret = EMPTY_STRING;
  private String callbackUrl = EMPTY_STRING;
  private String token = EMPTY_STRING;
  private String tokenSecret = EMPTY_STRING;
  private boolean useJwt = false;
  private boolean useJwtCertStore = false;
  /**
   * useWebServer and includeCallbackUrl start true. Both factories pass true as the toBoolean
   * fallback for include_callback_url.
   */
  private boolean useWebServer = true;
  private boolean builtInApp = false;
  private String jwtIssuer = EMPTY_STRING;
  private String jwtSubject = EMPTY_STRING;
  private String jwtAudience = EMPTY_STRING;
  private String jwtScope = EMPTY_STRING;
  /**
   * This is 0 until setJwtCertType or setJwtCertTypeName changes it. fromRequestParams also stores
   * 0 when its type key is missing.
   */
  private int jwtCertType = 0;
  private String jwtCertStore = EMPTY_STRING;
  private String jwtCertStorePassword = EMPTY_STRING;
  private String jwtCertSubject = EMPTY_STRING;
  private String jwtSignatureAlgorithm = EMPTY_STRING;
  /**
   * The factories pass the same 3600 as the toInt fallback for jwt_validity_time.
   */
  private int jwtValidityTime = 3600;
  /**
   * This stays 0 until setTokenTimestamp is called, and neither factory calls it.
   */
  private long tokenTimestamp = 0;
  /**
   * This holds one of the SIGN_ codes. setSignMethod accepts any int without checking it.
   */
  private int signMethod = SIGN_HMAC_SHA1;
  private String authHeaderPrefix = EMPTY_STRING;
  /**
   * This holds one of the HASH_ codes. setJwtHashType accepts any int.
   */
  private int jwtHashType = HASH_SHA256;
  private boolean refreshRequired = false;
  private String grantType = EMPTY_STRING;
  private String postData = EMPTY_STRING;
  /**
   * The six tables here are never null, because each starts empty and each setter replaces null
   * with a new empty table. Getters return the live table and setters keep the caller's table, so
   * changes on either side are shared.
   */
  private Hashtable additionalParams = new Hashtable();
  private Hashtable authParams = new Hashtable();
  private Hashtable postDataParams = new Hashtable();
  private Hashtable urlParams = new Hashtable();
  private Hashtable extraClaimParams = new Hashtable();
  private Hashtable extraHeaderParams = new Hashtable();
  private String responseType = EMPTY_STRING;
  /**
   * The messages start with these texts, and their setters store null unchanged.
   */
  private String successMessage = "OAuth Authorization Successful!";
  private String failureMessage = "OAuth Authorization Failed!";
  private String otherOptions = EMPTY_STRING;
  private String refreshToken = EMPTY_STRING;
  private String logFile = EMPTY_STRING;
  private String verbosity = EMPTY_STRING;
  /**
   * This is -1 until setCertStoreIndex is called, and no factory calls it.
   */
  private int certStoreIndex = -1;
  private ConfigSource config;
  /**
   * These fields have no initializer and start null, unlike the string fields above.
   */
  private byte[] clientCertBytes;
  private String sslKeyStore;
  private String sslKeyPassword;
  private String sslTrustStore;
  private String sslTrustPassword;
  private String launchBrowserCmd = EMPTY_STRING;
  private boolean hideRequestFromLogFile = false;
  private String redirectUri = EMPTY_STRING;
  private String codeVerifier = EMPTY_STRING;
  private String stateValue = EMPTY_STRING;
  private int timeout = DEFAULT_WEB_TIMEOUT;
  /**
   * The setters for sslCert and the firewall, proxy and recordToFile fields store null as given,
   * so a missing key leaves null rather than the empty default.
   */
  private String sslCert = EMPTY_STRING;
  private String firewallServer = EMPTY_STRING;
  private String firewallType = EMPTY_STRING;
  private String firewallUser = EMPTY_STRING;
  private String firewallPassword = EMPTY_STRING;
  private String firewallPort = EMPTY_STRING;
  private String proxyAuto = EMPTY_STRING;
  private String proxyAuthScheme = EMPTY_STRING;
  private String proxySslType = EMPTY_STRING;
  private String proxyServer = EMPTY_STRING;
  private String proxyUser = EMPTY_STRING;
  private String proxyPassword = EMPTY_STRING;
  private String proxyPort = EMPTY_STRING;
  private String recordToFile = EMPTY_STRING;
  private boolean forceRefresh = false;
  private boolean includeCallbackUrl = true;
  /**
   * This is the name used for the JWT assertion. fromRequestParams replaces it only with a
   * non-empty value.
   */
  private String jwtAssertionName = "assertion";
  /**
   * httpClient and logger are set only through their setters. Neither factory calls those setters,
   * so both are null on a fresh context.
   */
  private HttpClient httpClient;
  private Logger logger;

  /**
   * These three fields default to empty and their setters turn null into empty. Neither factory
   * sets them.
   */
  private String tokenEndpoint = EMPTY_STRING;
  private String tokenSecretName = EMPTY_STRING;
  private String refreshTokenName = EMPTY_STRING;

  public String getRedirectUri(){
    return redirectUri;
  }

  public void setRedirectUri(String redirectUri){
    this.redirectUri = redirectUri;
  }

  public String getAccessTokenUrl() {
    return accessTokenUrl;
  }

  public void setAccessTokenUrl(String accessTokenUrl) {
    // Null becomes empty here, so getAccessTokenUrl never returns null.
    if (accessTokenUrl == null) {
      accessTokenUrl = EMPTY_STRING;
    }
    this.accessTokenUrl = accessTokenUrl;
  }

  public String getRequestTokenUrl() {
    return requestTokenUrl;
  }

  public void setRequestTokenUrl(String requestTokenUrl) {
    if (requestTokenUrl == null) {
      requestTokenUrl = EMPTY_STRING;
    }
    this.requestTokenUrl = requestTokenUrl;
  }

  public String getAuthorizeUrl() {
    return authorizeUrl;
  }

  public void setAuthorizeUrl(String authorizeUrl) {
    if (authorizeUrl == null) {
      authorizeUrl = EMPTY_STRING;
    }
    this.authorizeUrl = authorizeUrl;
  }

  public String getVerifier() {
    return verifier;
  }

  public void setVerifier(String verifier) {
    if (verifier == null) {
      verifier = EMPTY_STRING;
    }
    this.verifier = verifier;
  }

  public String getVerifierParamName() {
    // An explicitly set name wins. Otherwise version decides: exactly "1.0" gives oauth_verifier,
    // and any other text, such as "2.0" or "1.0a", gives code.
    if (!verifierParamName.equals(EMPTY_STRING)) {
      return verifierParamName;
    }
    if (version.equals("1.0")) {
      return "oauth_verifier";
    } else {
      return "code";
    }
  }

  public void setVerifierParamName(String verifierParamName) {
    // The value is stored unchanged, and setting it back to empty restores the name taken from
    // version.
    this.verifierParamName = verifierParamName;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    if (version == null) {
      // Null restores "1.0" rather than empty, so getVerifierParamName then falls back to
      // oauth_verifier.
      version = "1.0";
    }
    this.version = version;
  }

  public void setUser(String user) {
    if (user == null) {
      user = EMPTY_STRING;
    }
    this.user = user;
  }

  public String getUser() {
    return user;
  }

  public void setPassword(String password) {
    if (password == null) {
      password = EMPTY_STRING;
    }
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setScope(String scope) {
    if (scope == null) {
      scope = EMPTY_STRING;
    }
    this.scope = scope;
  }

  public String getScope() {
    return scope;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    if (clientId == null) {
      clientId = EMPTY_STRING;
    }
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    if (clientSecret == null) {
      clientSecret = EMPTY_STRING;
    }
    this.clientSecret = clientSecret;
  }

  public String getLaunchBrowserCmd() {
    return launchBrowserCmd;
  }

  public void setLaunchBrowserCmd(String launchBrowserCmd) {
    if (launchBrowserCmd == null) {
      launchBrowserCmd = EMPTY_STRING;
    }
    this.launchBrowserCmd = launchBrowserCmd;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl) {
    if (callbackUrl == null) {
      callbackUrl = EMPTY_STRING;
    }
    this.callbackUrl = callbackUrl;
  }

  public void handleCallback(RequestParams requestParams) throws RenderException{
    // A missing callback_url or state becomes an empty string before any comparison.
    String url = StringUtils.valueOrDefault(requestParams.getValue("callback_url"), EMPTY_STRING);
    String state = StringUtils.valueOrDefault(requestParams.getValue("state"), EMPTY_STRING);
    
    //for CloudHub OAuth, keep the original callback url in the state parameter
    //and use the fixed CloudHub callback url instead
    if(StringUtils.equalsText(requestParams.getValue("CDataApp"), "CloudHub")  
        && !StringUtils.equalsText(url, "https://oauth.provider.example/oauth/")){
      // This branch runs only when the app parameter matches the checked name and the incoming URL
      // differs from the fixed one. The incoming URL replaces any state entry, the field is set
      // directly to the fixed URL, and the request's own state value is dropped. For example, URL
      // "u" gives state "u". A URL already equal to the fixed one takes the else branch.
      additionalParams.put("state", url); 
      callbackUrl = "https://oauth.provider.example/oauth/";
    } else{
      //check for and use state value if we don't use it for our own purposes
      setCallbackUrl(url);
      // For example, callback_url "a" with state "s" gives callbackUrl "a" and state "s" in
      // additionalParams. An empty state leaves any existing state entry in the table untouched.
      if(!StringUtils.isEmpty(state)){
        additionalParams.put("state", state); 
      }
    }
  }

  // Token Section
  public String getToken() {
    return token;
  }

  /**
   * Null becomes empty here as well, so token and tokenSecret can be read without a null check.
   */
  public void setToken(String token) {
    if (token == null) {
      token = EMPTY_STRING;
    }
    this.token = token;
  }

  public String getTokenSecret() {
    return tokenSecret;
  }

  public void setTokenSecret(String tokenSecret) {
    if (tokenSecret == null) {
      tokenSecret = EMPTY_STRING;
    }
    this.tokenSecret = tokenSecret;
  }

  // Signing Section
  public int getSignMethod() {
    return signMethod;
  }

  public void setSignMethod(int signMethod) {
    this.signMethod = signMethod;
  }

  public void setSignMethodName(String signMethod) {
    if (signMethod == null) {
      signMethod = EMPTY_STRING;
    }
    if (!StringUtils.isEmpty(signMethod)) {
      // should contain one of the following: HMAC-SHA1, HMAC-SHA256, RSA-SHA1 or PLAINTEXT
      String newValue = signMethod.toUpperCase();
      // Matching is exact after upper-casing, so "hmac-sha256" selects SIGN_HMAC_SHA256. An empty
      // or unknown name such as "HMAC-SHA512" keeps the previous code.
      if (newValue.equals("HMAC-SHA1")) {
        this.signMethod = SIGN_HMAC_SHA1;
      } else if (newValue.equals("HMAC-SHA256")) {
        this.signMethod = SIGN_HMAC_SHA256;
      } else if (newValue.equals("RSA-SHA1")) {
        this.signMethod = SIGN_RSA_SHA1;
      } else if (newValue.equals("PLAINTEXT")) {
        this.signMethod = SIGN_PLAINTEXT;
      }
    }
  }

  public boolean isRefreshRequired() {
    return refreshRequired;
  }

  public void setRefreshRequired(boolean refreshRequired) {
    this.refreshRequired = refreshRequired;
  }

  public String getAuthHeaderPrefix() {
    return authHeaderPrefix;
  }

  public void setAuthHeaderPrefix(String authHeaderPrefix) {
    // Stored as given, including null.
    this.authHeaderPrefix = authHeaderPrefix;
  }

  public int getJwtHashType() {
    return jwtHashType;
  }

  public void setJwtHashType(int jwtHashType) {
    this.jwtHashType = jwtHashType;
  }

  public void setJwtHashTypeName(String jwtHashType) {
    if (jwtHashType == null) {
      jwtHashType = EMPTY_STRING;
    }
    if (!StringUtils.isEmpty(jwtHashType)) {
      String newValue = jwtHashType.toUpperCase();
      // This follows the same scheme as setSignMethodName: "plain" gives HASH_PLAIN, and anything
      // unrecognized keeps the current code.
      if (newValue.equals("SHA256")) {
        this.jwtHashType = HASH_SHA256;
      } else if (newValue.equals("PLAIN")) {
        this.jwtHashType = HASH_PLAIN;
      }
    }
  }

  // Grant Type
  public String getGrantType() {
    return grantType;
  }

  public void setGrantType(String grantType) {
    if (grantType == null) {
      grantType = EMPTY_STRING;
    }
    this.grantType = grantType;
  }

  // Post Data
  public String getPostData() {
    return postData;
  }

  public void setPostData(String postData) {
    if (postData == null) {
      postData = EMPTY_STRING;
    }
    this.postData = postData;
  }

  public String getCodeVerifier(){
    return codeVerifier;
  }

  public void setCodeVerifier(String codeVerifier){
    if (codeVerifier == null){
      codeVerifier = EMPTY_STRING;
    } 
    this.codeVerifier = codeVerifier;
  }

  public String getStateValue(){
    return stateValue;
  }

  public void setStateValue(String stateValue){
    if (stateValue == null){
      stateValue = EMPTY_STRING;
    } 
    this.stateValue = stateValue;
  }

  // Additional Params
  public Hashtable getAdditionalParams() {
    // This returns the live table that handleCallback writes its state entry into.
    return additionalParams;
  }

  public void setAdditionalParams(Hashtable additionalParams) {
    if (additionalParams == null) {
      additionalParams = new Hashtable();
    }
    this.additionalParams = additionalParams;
  }

  public void setAuthParams(Hashtable authParams) {
    if (authParams == null) {
      authParams = new Hashtable();
    }
    this.authParams = authParams;
  }

  public Hashtable getAuthParams() {
    return authParams;
  }

  // Post Data Params
  public Hashtable getPostDataParams() {
    return postDataParams;
  }
  
  public void setPostDataParams(Hashtable postDataParams) {
    if (postDataParams == null) {
      postDataParams = new Hashtable();
    }
    this.postDataParams = postDataParams;
  }

  // JWT AssertionName
  public void setJwtAssertionName(String value) {
    // Stored as given, so a direct call can set null or empty, which fromRequestParams never does.
    this.jwtAssertionName = value;
  }

  public String getJwtAssertionName() {
    return this.jwtAssertionName;
  }

  // ForceRefresh
  public void setForceRefresh(boolean value) {
    this.forceRefresh = value;
  }

  public boolean isForceRefresh() {
    return this.forceRefresh;
  }

  // IncludeCallbackUrl
  public void setIncludeCallbackUrl(boolean value) {
    this.includeCallbackUrl = value;
  }

  public boolean isIncludeCallbackUrl() {
    return this.includeCallbackUrl;
  }

  // URL Params
  public Hashtable getUrlParams(){
    return urlParams;
  }
  
  public void setUrlParams(Hashtable urlParams){
    if (urlParams == null) {
      urlParams = new Hashtable();
    }
    this.urlParams = urlParams;
  }
  
  // Response Type
  
  public String getResponseType(){
    return responseType;
  }
  
  public void setResponseType(String responseType){
    if (responseType == null){
      responseType = EMPTY_STRING;
    }
    this.responseType = responseType;
  }
  
  // JWT

  public boolean isUseJwt() {
    return useJwt;
  }

  public void setUseJwt(boolean useJwt) {
    this.useJwt = useJwt;
  }

  public String getJwtIssuer() {
    return jwtIssuer;
  }

  public void setJwtIssuer(String jwtIssuer) {
    if (jwtIssuer == null) {
      jwtIssuer = EMPTY_STRING;
    }
    this.jwtIssuer = jwtIssuer;
  }

  public String getJwtSubject() {
    return jwtSubject;
  }

  public void setJwtSubject(String jwtSubject) {
    if (jwtSubject == null) {
      jwtSubject = EMPTY_STRING;
    }
    this.jwtSubject = jwtSubject;
  }

  public Hashtable getExtraClaimParams() {
    return extraClaimParams;
  }

  public void setExtraClaimParams(Hashtable extraClaimParams) {
    if (extraClaimParams == null) {
      extraClaimParams = new Hashtable();
    }
    this.extraClaimParams = extraClaimParams;
  }

  public Hashtable getExtraHeaderParams() {
    return extraHeaderParams;
  }

  public void setExtraHeaderParams(Hashtable extraHeaderParams) {
    if (extraHeaderParams == null) {
      extraHeaderParams = new Hashtable();
    }
    this.extraHeaderParams = extraHeaderParams;
  }

  public boolean isUseJwtCertStore() {
    return useJwtCertStore;
  }

  public void setUseJwtCertStore(boolean useJwtCertStore) {
    this.useJwtCertStore = useJwtCertStore;
  }

  public String getJwtAudience() {
    return jwtAudience;
  }

  public void setJwtAudience(String jwtAudience) {
    if (jwtAudience == null) {
      jwtAudience = EMPTY_STRING;
    }
    this.jwtAudience = jwtAudience;
  }



  public void setLogFile(String logFile) {
    // logFile and verbosity store null unchanged.
    this.logFile = logFile;
  }

  public String getJwtScope() {
    return jwtScope;
  }

  public void setJwtScope(String jwtScope) {
    if (jwtScope == null) {
      jwtScope = EMPTY_STRING;
    }
    this.jwtScope = jwtScope;
  }

  public void setVerbosity(String verbosity) {
    this.verbosity = verbosity;
  }

  public String getJwtSignatureAlgorithm() {
    return jwtSignatureAlgorithm;
  }

  public void setJwtSignatureAlgorithm(String jwtSignatureAlgorithm) {
    if (jwtSignatureAlgorithm == null) {
      jwtSignatureAlgorithm = EMPTY_STRING;
    }
    // RSA-SHA256 is stored under its JWT name RS256
    String newValue = jwtSignatureAlgorithm.toUpperCase();
    // The check runs after upper-casing, so "rsa-sha256" is also mapped. Any other value is kept
    // upper-cased, so "hs256" is stored as "HS256", and null is stored as empty.
    if (newValue.equals(SIGNATURE_RSA_SHA256)) {
      this.jwtSignatureAlgorithm = JWT_ALG_RS256;
    } else {
      this.jwtSignatureAlgorithm = newValue;
    }
  }

  public void setSslCert(String sslCert) {
    this.sslCert = sslCert;
  }

  public int getJwtValidityTime() {
    return jwtValidityTime;
  }

  public void setJwtValidityTime(int jwtValidityTime) {
    this.jwtValidityTime = jwtValidityTime;
  }
  
  public void setFirewallServer(String firewallServer) {
    this.firewallServer = firewallServer;
  }
  
  public long getTokenTimestamp() {
    return tokenTimestamp;
  }

  public void setFirewallType(String firewallType) {
    this.firewallType = firewallType;
  }

  public String getJwtCertStore() {
    return jwtCertStore;
  }

  public void setJwtCertStore(String jwtCertStore) {
    if (jwtCertStore == null) {
      jwtCertStore = EMPTY_STRING;
    }
    this.jwtCertStore = jwtCertStore;
  }

  public int getJwtCertType() {
    return jwtCertType;
  }

  public void setJwtCertType(int jwtCertType) {
    this.jwtCertType = jwtCertType;
  }

  public void setJwtCertTypeName(String certTypeName) throws RenderException {
    // The parse runs before the null check, and its result is discarded for null, which leaves the
    // current type alone.
    int certType = StringUtils.parseCertStoreType(certTypeName);

    if(certTypeName == null){
      return;
    }

    // -1 from the parser aborts with the exception ExceptionFactory builds under the given name,
    // quoting the rejected text. The type then stays unchanged.
    if (certType == -1) {
      throw ExceptionFactory.create("OAuthContextException","The OAuthJWTCertType value '" + certTypeName + "' is invalid.");
    } else {
      this.setJwtCertType(certType);
    }
  }

  public String getJwtCertStorePassword() {
    return jwtCertStorePassword;
  }

  public void setJwtCertStorePassword(String jwtCertStorePassword) {
    if (jwtCertStorePassword == null) {
      jwtCertStorePassword = EMPTY_STRING;
    }
    this.jwtCertStorePassword = jwtCertStorePassword;
  }

  public String getJwtCertSubject() {
    return jwtCertSubject;
  }

  public void setJwtCertSubject(String jwtCertSubject) {
    if (jwtCertSubject == null) {
      jwtCertSubject = EMPTY_STRING;
    }
    this.jwtCertSubject = jwtCertSubject;
  }

  public String getSuccessMessage() {
    return successMessage;
  }

  public void setSuccessMessage(String successMessage) {
    this.successMessage = successMessage;
  }

  public String getFailureMessage() {
    return failureMessage;
  }

  public void setFailureMessage(String failureMessage) {
    this.failureMessage = failureMessage;
  }

  public String getOtherOptions() {
    return otherOptions;
  }

  public void setOtherOptions(String otherOptions) {
    this.otherOptions = otherOptions;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    // Stored as given, including null.
    this.refreshToken = refreshToken;
  }

  public int getCertStoreIndex() {
    return certStoreIndex;
  }

  public void setCertStoreIndex(int certStoreIndex) {
    this.certStoreIndex = certStoreIndex;
  }
  
  /////////////////////////////////////////////////////////////////////////
  ///////////  Connection Properties
  /////////////////////////////////////////////////////////////////////////

  public String getLogFile() {
    return logFile;
  }

  public void setProxyPort(String proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getVerbosity() {
    return verbosity;
  }

  public void setRecordToFile(String recordToFile) {
    this.recordToFile = recordToFile;
  }

  public Boolean getHideRequestFromLogFile() {
    // This autoboxes the primitive field, so the result is never null.
    return hideRequestFromLogFile;
  }

  public void setHideRequestFromLogFile(Boolean hideRequestFromLogFile) {
    // Unboxing here means a null argument throws NullPointerException.
    this.hideRequestFromLogFile = hideRequestFromLogFile;
  }

  public void setSslKeyStore(String sslKeyStore) {
    this.sslKeyStore = sslKeyStore;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setSslKeyPassword(String sslKeyPassword) {
    this.sslKeyPassword = sslKeyPassword;
  }

  public String getSslCert() {
    return sslCert;
  }

  public void setSslTrustStore(String sslTrustStore) {
    this.sslTrustStore = sslTrustStore;
  }

  public String getFirewallServer() {
    return firewallServer;
  }

  public void setSslTrustPassword(String sslTrustPassword) {
    this.sslTrustPassword = sslTrustPassword;
  }

  public String getFirewallType() {
    return firewallType;
  }

  public void setTokenEndpoint(String tokenEndpoint) {
    if (tokenEndpoint == null) {
      tokenEndpoint = EMPTY_STRING;
    }
    this.tokenEndpoint = tokenEndpoint;
  }

  public String getFirewallUser() {
    return firewallUser;
  }

  public void setTokenSecretName(String value) {
    if (value == null) {
      value = EMPTY_STRING;
    }
    this.tokenSecretName = value;
  }

  public String getFirewallPassword() {
    return firewallPassword;
  }

  public void setRefreshTokenName(String value) {
    if (value == null) {
      value = EMPTY_STRING;
    }
    this.refreshTokenName = value;
  }

  public String getFirewallPort() {
    return firewallPort;
  }

  public String getProxyAuto() {
    return proxyAuto;
  }

  public String getProxyAuthScheme() {
    return proxyAuthScheme;
  }

  public String getProxySslType() {
    return proxySslType;
  }

  public String getProxyServer() {
    return proxyServer;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public String getProxyPort() {
    return proxyPort;
  }

  public String getRecordToFile() {
    return recordToFile;
  }

  public void setFirewallUser(String value) {
    this.firewallUser = value;
  }

  public void setFirewallPassword(String value) {
    this.firewallPassword = value;
  }

  public void setFirewallPort(String value) {
    this.firewallPort = value;
  }

  public void setProxyAuto(String value) {
    this.proxyAuto = value;
  }

  public void setProxyAuthScheme(String value) {
    this.proxyAuthScheme = value;
  }

  public void setProxySslType(String value) {
    this.proxySslType = value;
  }

  public void setProxyServer(String value) {
    this.proxyServer = value;
  }

  public void setProxyUser(String value) {
    this.proxyUser = value;
  }

  public void setProxyPassword(String value) {
    this.proxyPassword = value;
  }

  public void setTimeout(int value) {
    this.timeout = value;
  }

  public byte[] getClientCertBytes() {
    return clientCertBytes;
  }

  public void setClientCertBytes(byte[] value) {
    this.clientCertBytes = value;
  }

  public String getSslKeyStore() {
    return sslKeyStore;
  }

  public String getSslKeyPassword() {
    return sslKeyPassword;
  }

  public String getSslTrustStore() {
    return sslTrustStore;
  }

  public String getSslTrustPassword() {
    return sslTrustPassword;
  }

  public ConfigSource getConfig() {
    return config;
  }

  public void setConfig(ConfigSource value) {
    this.config = value;
  }

  public void setUseWebServer(boolean value) {
    this.useWebServer = value;
  }

  public boolean isUseWebServer() {
    return this.useWebServer;
  }

  public Logger getLogger() {
    return this.logger;
  }

  public void setLogger(Logger value) {
    logger = value;
  }

  public boolean isBuiltInApp() {
    return this.builtInApp;
  }
  
  public void setBuiltInApp(boolean value) {
    builtInApp = value;
  }

  public String getTokenEndpoint() {
    return tokenEndpoint;
  }

  public String getTokenSecretName() {
    return tokenSecretName;
  }

  public String getRefreshTokenName() {
    return refreshTokenName;
  }

  public void setHttpClient(HttpClient httpClient) {
    this.httpClient = httpClient;
  }

  public HttpClient getHttpClient() {
    return httpClient;
  }

  public void setTokenTimestamp(long value) {
    // This is the only writer of tokenTimestamp.
    this.tokenTimestamp = value;
  }
  /////////////////////////////////////////////////////////////////////////
  ///////////  
  ///////////  Factory Functions
  /////////////////////////////////////////////////////////////////////////

  public static OAuthContext fromConfig(ConfigSource config) throws RenderException {
    // The additional params table must be set before handleCallback writes "state"
    // into it. Reordering these calls loses that entry. This factory keeps the ConfigSource, and
    // fromRequestParams does not. This factory reads no jwt_assertion_name and no extra header or
    // claim params.
    OAuthContext oauthContext = new OAuthContext();

    // Each value goes through its setter, so missing keys give empty strings, "1.0" for version,
    // or the setter's starting value, except where a setter stores null as given.
    oauthContext.setAccessTokenUrl(config.getValue("access_token_url"));
    oauthContext.setVerifier(config.getValue("verifier"));
    oauthContext.setVersion(config.getValue("version"));
    oauthContext.setUser(config.getValue("user"));
    oauthContext.setPassword(config.getValue("password"));
    oauthContext.setScope(config.getValue("scope"));
    oauthContext.setClientId(config.getValue("client_id"));
    oauthContext.setClientSecret(config.getValue("client_secret"));
    oauthContext.setLaunchBrowserCmd(config.getValue("launch_browser_cmd"));
    oauthContext.setIncludeCallbackUrl(StringUtils.toBoolean(config.getValue("include_callback_url"), true));
    oauthContext.setToken(config.getValue("token"));
    oauthContext.setTokenSecret(config.getValue("token_secret"));
    // A missing or unknown sign_method keeps HMAC-SHA1.
    oauthContext.setSignMethodName(config.getValue("sign_method"));
    oauthContext.setGrantType(config.getValue("grant_type"));
    oauthContext.setPostData(config.getValue("post_data"));
    oauthContext.setAdditionalParams(StringUtils.collectParams(config.getRequestParams(), "param:*"));
    oauthContext.setPostDataParams(StringUtils.collectParams(config.getRequestParams(), "postdataparam:*"));
    oauthContext.setUrlParams(StringUtils.collectParams(config.getRequestParams(), "urlparam:*"));
    // handleCallback reads callback_url, state and the app parameter from the request parameters,
    // not from config values.
    oauthContext.handleCallback(config.getRequestParams());
    oauthContext.setAuthorizeUrl(config.getValue("authorize_url"));
    oauthContext.setRequestTokenUrl(config.getValue("request_token_url"));            
    oauthContext.setOtherOptions(config.getValue("other_options"));
    oauthContext.setRefreshToken(config.getValue("refresh_token"));
    oauthContext.setLogFile(config.getValue("logfile"));
    oauthContext.setVerbosity(config.getValue("verbosity"));
    oauthContext.setHideRequestFromLogFile(StringUtils.toBoolean(config.getValue("hiderequestfromlogfile"), false));
    oauthContext.setUseJwt(StringUtils.toBoolean(config.getValue("oauth_use_jwt"), false));
    oauthContext.setJwtIssuer(config.getValue("jwt_issuer"));
    oauthContext.setJwtSubject(config.getValue("jwt_subject"));
    oauthContext.setJwtAudience(config.getValue("jwt_audience"));
    oauthContext.setJwtScope(config.getValue("jwt_scope"));
    oauthContext.setJwtSignatureAlgorithm(config.getValue("jwt_signature_algorithm"));
    // Unlike fromRequestParams, this always treats the type as a name, so numeric text also goes
    // to the parser. A missing key leaves type 0.
    oauthContext.setJwtCertTypeName(config.getValue("jwt_cert_store_type"));
    oauthContext.setJwtCertStore(config.getValue("jwt_cert_store"));
    oauthContext.setUseJwtCertStore(StringUtils.toBoolean(config.getValue("oauth_use_jwt_cert_store"), false));
    oauthContext.setJwtCertStorePassword(config.getValue("jwt_cert_store_password"));
    oauthContext.setJwtCertSubject(config.getValue("jwt_cert_subject"));
    // 3600 is also the field's starting value.
    oauthContext.setJwtValidityTime(StringUtils.toInt(config.getValue("jwt_validity_time"), 3600));
    
    //connection properties
    oauthContext.setTimeout((StringUtils.toInt(config.getValue("webservertimeout"), DEFAULT_WEB_TIMEOUT)));
    // The connection setters keep null for missing keys, so these fields can be null even though
    // most start empty.
    oauthContext.setSslCert((config.getValue("SSLCert")));
    oauthContext.setFirewallServer(config.getValue("firewall_server"));
    oauthContext.setFirewallType(config.getValue("firewall_type"));
    oauthContext.setFirewallUser(config.getValue("firewall_user"));
    oauthContext.setFirewallPassword(config.getValue("firewall_password"));
    oauthContext.setFirewallPort(config.getValue("firewall_port"));
    oauthContext.setProxyAuto(config.getValue("proxy_auto"));
    oauthContext.setProxyAuthScheme(config.getValue("proxy_authscheme"));
    oauthContext.setProxySslType(config.getValue("proxy_ssltype"));
    oauthContext.setProxyServer(config.getValue("proxy_server"));
    oauthContext.setProxyUser(config.getValue("proxy_user"));
    oauthContext.setProxyPassword(config.getValue("proxy_password"));
    oauthContext.setProxyPort(config.getValue("proxy_port"));
    oauthContext.setRecordToFile(config.getValue("recordtofile"));    
    oauthContext.setBuiltInApp(StringUtils.toBoolean(config.getValue("iscdataapp"), false));
        
    oauthContext.setConfig(config);

    return oauthContext;
  }

  public static OAuthContext fromRequestParams(RequestParams requestParams) throws RenderException {
    // This reads from the request the same keys as fromConfig, plus jwt_assertion_name, the JWT
    // extra header and claim lists, and numeric cert types. It never reads webservertimeout, so
    // timeout stays at DEFAULT_WEB_TIMEOUT.
    OAuthContext oauthContext = new OAuthContext();
    oauthContext.setAccessTokenUrl(requestParams.getValue("access_token_url"));
    oauthContext.setVerifier(requestParams.getValue("verifier"));
    oauthContext.setVersion(requestParams.getValue("version"));
    oauthContext.setUser(requestParams.getValue("user"));
    oauthContext.setPassword(requestParams.getValue("password"));
    oauthContext.setScope(requestParams.getValue("scope"));
    oauthContext.setClientId(requestParams.getValue("client_id"));
    oauthContext.setClientSecret(requestParams.getValue("client_secret"));
    oauthContext.setLaunchBrowserCmd(requestParams.getValue("launch_browser_cmd"));
    oauthContext.setIncludeCallbackUrl(StringUtils.toBoolean(requestParams.getValue("include_callback_url"), true));
    oauthContext.setToken(requestParams.getValue("token"));
    oauthContext.setTokenSecret(requestParams.getValue("token_secret"));
    oauthContext.setSignMethodName(requestParams.getValue("sign_method"));
    oauthContext.setGrantType(requestParams.getValue("grant_type"));
    oauthContext.setPostData(requestParams.getValue("post_data"));
    oauthContext.setAdditionalParams(StringUtils.collectParams(requestParams, "param:*"));
    oauthContext.setPostDataParams(StringUtils.collectParams(requestParams, "postdataparam:*"));
    oauthContext.setUrlParams(StringUtils.collectParams(requestParams, "urlparam:*"));
    // This must follow setAdditionalParams, or its state entry would go into the table that is
    // then replaced.
    oauthContext.handleCallback(requestParams);
    oauthContext.setAuthorizeUrl(requestParams.getValue("authorize_url"));
    oauthContext.setRequestTokenUrl(requestParams.getValue("request_token_url"));    
    oauthContext.setOtherOptions(requestParams.getValue("other_options"));
    oauthContext.setRefreshToken(requestParams.getValue("refresh_token"));
    oauthContext.setLogFile(requestParams.getValue("logfile"));
    oauthContext.setVerbosity(requestParams.getValue("verbosity"));
    oauthContext.setHideRequestFromLogFile(StringUtils.toBoolean(requestParams.getValue("hiderequestfromlogfile"), false));
    oauthContext.setUseJwt(StringUtils.toBoolean(requestParams.getValue("oauth_use_jwt"), false));
    oauthContext.setJwtIssuer(requestParams.getValue("jwt_issuer"));
    oauthContext.setJwtSubject(requestParams.getValue("jwt_subject"));
    oauthContext.setJwtAudience(requestParams.getValue("jwt_audience"));
    oauthContext.setJwtScope(requestParams.getValue("jwt_scope"));
    oauthContext.setJwtSignatureAlgorithm(requestParams.getValue("jwt_signature_algorithm"));
    // An empty or missing name keeps the default "assertion".
    if (!StringUtils.isEmpty(requestParams.getValue("jwt_assertion_name"))) {
      oauthContext.setJwtAssertionName(requestParams.getValue("jwt_assertion_name"));
    }

    // Extra Header and Claim Params
    Hashtable extraHeaders = new Hashtable();
    // Names and values are paired by index, so the i-th jwt_extraHeaderParams entry maps to the
    // i-th jwt_extraHeaderParamsValue entry. A repeated name keeps the last value, and
    // Hashtable.put throws NullPointerException if either side is null.
    for (int i = 0; i < requestParams.getCount("jwt_extraHeaderParams"); i++) {
      extraHeaders.put(requestParams.getValueAt("jwt_extraHeaderParams", i),
          requestParams.getValueAt("jwt_extraHeaderParamsValue", i));
    }
    oauthContext.setExtraHeaderParams(extraHeaders);

    Hashtable extraClaims = new Hashtable();
    // Claims are paired the same way, so names [a, b] with values [1, 2] give {a=1, b=2}.
    for (int i = 0; i < requestParams.getCount("jwt_extraClaimParams"); i++) {
      extraClaims.put(requestParams.getValueAt("jwt_extraClaimParams", i),
          requestParams.getValueAt("jwt_extraClaimParamsValue", i));
    }
    oauthContext.setExtraClaimParams(extraClaims);

    // A missing type becomes "0". Numeric text such as "2" is stored directly as the code. Other
    // text goes through setJwtCertTypeName, which throws on names the parser rejects.
    String jwtCertStoreType = StringUtils.valueOrDefault(requestParams.getValue("jwt_cert_store_type"), "0");
    if (StringUtils.isNumeric(jwtCertStoreType))
      oauthContext.setJwtCertType(StringUtils.toInt(jwtCertStoreType, 0));
    else
      oauthContext.setJwtCertTypeName(jwtCertStoreType);
    oauthContext.setJwtCertStore(requestParams.getValue("jwt_cert_store"));
    oauthContext.setUseJwtCertStore(StringUtils.toBoolean(requestParams.getValue("oauth_use_jwt_cert_store"), false));
    oauthContext.setJwtCertStorePassword(requestParams.getValue("jwt_cert_store_password"));
    oauthContext.setJwtCertSubject(requestParams.getValue("jwt_cert_subject"));
    oauthContext.setJwtValidityTime(StringUtils.toInt(requestParams.getValue("jwt_validity_time"), 3600));

    //connection properties
    oauthContext.setSslCert(requestParams.getValue("SSLCert"));
    // As in fromConfig, these setters keep null for missing keys.
    oauthContext.setFirewallServer(requestParams.getValue("firewall_server"));
    oauthContext.setFirewallType(requestParams.getValue("firewall_type"));
    oauthContext.setFirewallUser(requestParams.getValue("firewall_user"));
    oauthContext.setFirewallPassword(requestParams.getValue("firewall_password"));
    oauthContext.setFirewallPort(requestParams.getValue("firewall_port"));
    oauthContext.setProxyAuto(requestParams.getValue("proxy_auto"));
    oauthContext.setProxyAuthScheme(requestParams.getValue("proxy_authscheme"));
    oauthContext.setProxySslType(requestParams.getValue("proxy_ssltype"));
    oauthContext.setProxyServer(requestParams.getValue("proxy_server"));
    oauthContext.setProxyUser(requestParams.getValue("proxy_user"));
    oauthContext.setProxyPassword(requestParams.getValue("proxy_password"));
    oauthContext.setProxyPort(requestParams.getValue("proxy_port"));
    oauthContext.setRecordToFile(requestParams.getValue("recordtofile"));
    oauthContext.setBuiltInApp(StringUtils.toBoolean(requestParams.getValue("iscdataapp"), false));

    return oauthContext;
  }
}
