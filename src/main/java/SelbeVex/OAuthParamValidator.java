/*
 * Prepares and runs an OAuth access-token request from a context's settings and inputs, then
 * publishes the results as outputs. It first prepares the settings and checks them: enumerated
 * options must hold allowed values, and empty ones get defaults. It then builds an OAuthContext
 * from those settings and fills its blanks from the context's inputs. Parameters from the settings
 * and the token are merged, and the grant type, PKCE and AuthMode choose how OAuthFlow requests
 * the token. The token, its secret and every additional parameter are written back as outputs
 * before complete() is called.
 */
package SelbeVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class OAuthParamValidator implements OAuthAction
{
    
    public OAuthParamValidator() 
    {
    }

    @Override
    public String getName() {
        return "";
    }
    
    
    /**
     * The steps run in a fixed order: prepare and check the settings, build the token, choose and
     * run the request, write the outputs, and complete.
     */
    @Override
    public void prepareOAuthRequest(AuthContext context) throws RenderException
    {
        Settings config = context.getSettings();
        
        // These two calls run before any check below, so the checks and defaults act on the
        // settings as they stand after them.
        StringUtils.applySettings(context.getProperties(), config, false);
        
        OAuthSupport.initialize(context, config);
        
        // check config attributes
        if (!(StringUtils.isEmpty(config.get("OAuthVersion")) || StringUtils.equalsIgnoreCase(config.get("OAuthVersion"), "1.0") || StringUtils.equalsIgnoreCase(config.get("OAuthVersion"), "2.0")))
        {
            throw new SettingsException("OAuthVersion should be set to one of these values: 1.0,2.0");
        }
        else if (StringUtils.isEmpty(config.get("SignMethod")))
        {
            // This step is reached only when OAuthVersion is empty, 1.0 or 2.0. An empty
            // SignMethod becomes HMAC-SHA1 and skips the value check.
            config.set("SignMethod", "HMAC-SHA1");
        }
        else if (!(StringUtils.isEmpty(config.get("SignMethod")) || StringUtils.equalsIgnoreCase(config.get("SignMethod"), "HMAC-SHA1") || StringUtils.equalsIgnoreCase(config.get("SignMethod"), "HMAC-SHA256") || StringUtils.equalsIgnoreCase(config.get("SignMethod"), "RSA-SHA1") || StringUtils.equalsIgnoreCase(config.get("SignMethod"), "PLAINTEXT")))
        {
            throw new SettingsException("SignMethod should be set to one of these values: HMAC-SHA1,PLAINTEXT");
        }
        
        // An empty GrantType is allowed and is not defaulted here. Comparisons ignore case, so
        // "refresh" passes as REFRESH.
        if (!(StringUtils.isEmpty(config.get("GrantType")) || StringUtils.equalsIgnoreCase(config.get("GrantType"), "CODE") || StringUtils.equalsIgnoreCase(config.get("GrantType"), "PASSWORD") || StringUtils.equalsIgnoreCase(config.get("GrantType"), "CLIENT") || StringUtils.equalsIgnoreCase(config.get("GrantType"), "REFRESH") || StringUtils.equalsIgnoreCase(config.get("GrantType"), "SAML_1")))
        {
            throw new SettingsException("GrantType should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH, SAML_1");
        }
        
        if (StringUtils.isEmpty(config.get("timeout")))
        {
            config.set("timeout", "60");
        }
        
        // Each proxy and firewall option follows the same pattern: an empty value gets a default,
        // and any other value must match the list ignoring case. The isEmpty test inside each
        // else-if is always false there.
        if (StringUtils.isEmpty(config.get("proxy_auto")))
        {
            config.set("proxy_auto", "FALSE");
        }
        else if (!(StringUtils.isEmpty(config.get("proxy_auto")) || StringUtils.equalsIgnoreCase(config.get("proxy_auto"), "TRUE") || StringUtils.equalsIgnoreCase(config.get("proxy_auto"), "FALSE")))
        {
            throw new SettingsException("proxy_auto should be set to one of these values: TRUE,FALSE");
        }
        
        if (StringUtils.isEmpty(config.get("proxy_authscheme")))
        {
            config.set("proxy_authscheme", "BASIC");
        }
        else if (!(StringUtils.isEmpty(config.get("proxy_authscheme")) || StringUtils.equalsIgnoreCase(config.get("proxy_authscheme"), "BASIC") || StringUtils.equalsIgnoreCase(config.get("proxy_authscheme"), "DIGEST") || StringUtils.equalsIgnoreCase(config.get("proxy_authscheme"), "PROPRIETARY") || StringUtils.equalsIgnoreCase(config.get("proxy_authscheme"), "NONE") || StringUtils.equalsIgnoreCase(config.get("proxy_authscheme"), "NTLM") || StringUtils.equalsIgnoreCase(config.get("proxy_authscheme"), "NEGOTIATE")))
        {
            throw new SettingsException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE");
        }
        
        if (StringUtils.isEmpty(config.get("proxy_ssltype")))
        {
            config.set("proxy_ssltype", "AUTO");
        }
        else if (!(StringUtils.isEmpty(config.get("proxy_ssltype")) || StringUtils.equalsIgnoreCase(config.get("proxy_ssltype"), "AUTO") || StringUtils.equalsIgnoreCase(config.get("proxy_ssltype"), "ALWAYS") || StringUtils.equalsIgnoreCase(config.get("proxy_ssltype"), "NEVER") || StringUtils.equalsIgnoreCase(config.get("proxy_ssltype"), "TUNNEL")))
        {
            throw new SettingsException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
        }
        
        if (StringUtils.isEmpty(config.get("firewall_type")))
        {
            config.set("firewall_type", "NONE");
        }
        else if (!(StringUtils.isEmpty(config.get("firewall_type")) || StringUtils.equalsIgnoreCase(config.get("firewall_type"), "NONE") || StringUtils.equalsIgnoreCase(config.get("firewall_type"), "TUNNEL") || StringUtils.equalsIgnoreCase(config.get("firewall_type"), "SOCKS4") || StringUtils.equalsIgnoreCase(config.get("firewall_type"), "SOCKS5")))
        {
            throw new SettingsException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
        }
        
        if (StringUtils.isEmpty(config.get("granttype")))
        {
            config.set("granttype", "CODE");
        }
        
        // This runs after every default is filled in, so checkSettings sees the completed
        // settings.
        OAuthFlow.checkSettings(config);
        
        boolean clientTokenAsTokenId = OAuthFlow.isClientTokenMode(config);
        
        // The access token URL is required for every grant type, even refresh, which may replace
        // it below.
        if (StringUtils.isEmpty(config.get("OAuthAccessTokenUrl")))
        {
            throw new SettingsException("The attribute OAuthAccessTokenUrl is required by GetAccessToken.");
        }
        
        OAuthContext token = OAuthContext.fromRequestParams(config);
        
        // Inputs only fill fields that the settings left empty. For example, with no token in the
        // settings and authtoken "abc", the token becomes "abc"; if the settings already hold a
        // token, authtoken is ignored.
        if (StringUtils.isEmpty(token.getToken()) && !StringUtils.isEmpty(context.getInput("authtoken")))
        {
            token.setToken(context.getInput("authtoken"));
        }
        if (StringUtils.isEmpty(token.getTokenSecret()) && !StringUtils.isEmpty(context.getInput("authkey")))
        {
            token.setTokenSecret(context.getInput("authkey"));
        }
        if (StringUtils.isEmpty(token.getVerifier()) && !StringUtils.isEmpty(context.getInput("oauthverifier")))
        {
            token.setVerifier(context.getInput("oauthverifier"));
        }
        
        token.setConfig(context);
        
        // For a key present in both tables, the value from the matched OAuthParam settings wins.
        // Token-only keys are added with their token values.
        Hashtable tokenParams = token.getAdditionalParams();
        Hashtable configuredParams = StringUtils.getMatching(config, "OAuthParam:*");
        
        // configured parameters take precedence over the token's own ones
        Enumeration e = tokenParams.keys();
        while (e.hasMoreElements()) {
            // A table is created here only when getMatching returned null and the token has at
            // least one parameter.
            if (configuredParams == null) {
                configuredParams = new Hashtable();
            }
            Object key = e.nextElement();
            if (!configuredParams.containsKey(key)) {
                configuredParams.put(key, tokenParams.get(key));
            }
        }
        token.setAdditionalParams(configuredParams);
        
        String grantType =token.getGrantType();
        // A client grant with neither a user nor other options is given the useBasicAuthToGetToken
        // option.
        if(grantType.equalsIgnoreCase("client") && StringUtils.isEmpty(token.getUser()) && StringUtils.isEmpty(token.getOtherOptions()))
        {
            token.setOtherOptions("useBasicAuthToGetToken");
        }
        if (StringUtils.equalsIgnoreCase(grantType, "refresh"))
        {
            // A refresh grant uses OAuthRefreshTokenURL when it is set, and otherwise keeps the
            // access token URL.
            token.setAccessTokenUrl(StringUtils.defaultIfEmpty(config.get("OAuthRefreshTokenURL"),token.getAccessTokenUrl()));
        }
        
        // AuthMode defaults to APP and is upper-cased, so "web" matches WEB below.
        String authMode = StringUtils.defaultIfEmpty(context.getInput("AuthMode"), "APP").toUpperCase();
        // PKCE is turned off for the refresh grant even when UsePKCE is true, and an absent
        // UsePKCE counts as false.
        boolean usePKCE = StringUtils.toBoolean(config.get("UsePKCE"), false) && !StringUtils.equalsIgnoreCase(grantType, "refresh");
        if (usePKCE)
        {
            token.setRefreshRequired(true);
            String codeVerifier = config.get("PKCEVerifier");
            // WEB mode requires a verifier and throws without one; other modes set it only when
            // one is configured.
            if (authMode.equals("WEB"))
            {
                if (StringUtils.isEmpty(codeVerifier))
                {
                    throw new SettingsException("PKCEVerifier is required when getting access tokens with UsePKCE=true");
                }
                
                token.setCodeVerifier(codeVerifier);
            }
            else if(!StringUtils.isEmpty(codeVerifier))
            {
                token.setCodeVerifier(codeVerifier);
            }
        }
        
        if (clientTokenAsTokenId)
        {
            OAuthFlow.requestTokenDirect(token, context, true);
        }
        else
        {
            // The last argument is 1 only for APP mode with a non-client grant. For example, APP
            // with CODE gives 1, while APP with CLIENT or WEB with CODE gives 0.
            if (authMode.equals("APP") && !grantType.equalsIgnoreCase("client"))
            {
                OAuthFlow.requestToken(token, context, true, 1);
            }
            else
            {
                OAuthFlow.requestToken(token, context, true, 0);
            }
        }
        
        // Token outputs are set only when they are non-empty, so an empty result leaves them
        // unset.
        if (!StringUtils.isEmpty(token.getToken()))
        {
            context.setOutput("OAuthAccessToken", token.getToken());
        }
        
        if (!StringUtils.isEmpty(token.getTokenSecret()))
        {
            context.setOutput("OAuthAccessTokenSecret", token.getTokenSecret());
        }
        
        Enumeration additionalParamsEnum = token.getAdditionalParams().keys();
        while (additionalParamsEnum.hasMoreElements())
        {
            // Keys and values are cast to String, so a parameter of any other type throws
            // ClassCastException here.
            String key = (String) additionalParamsEnum.nextElement();
            // Key matching ignores case: expires_in and refresh_token get their own outputs, and
            // every other key is published under an "OAuthParam:" prefix.
            if (key.equalsIgnoreCase("expires_in")) {
                context.setOutput("ExpiresIn", (String)token.getAdditionalParams().get(key));
            } else if (key.equalsIgnoreCase("refresh_token")) {
                context.setOutput("OAuthRefreshToken", (String)token.getAdditionalParams().get(key));
            } else {
                context.setOutput("OAuthParam:" + key, (String)token.getAdditionalParams().get(key));
            }
        }
        
        // complete() runs last, after every output is written.
        context.complete();
    }
}
