/*
 * Builds and sends token requests for OAuth 1.0 and 2.0. requestToken chooses the access or
 * request token URL and adds the URL params to its query. For OAuth 1.0 it signs the request with
 * signRequest and reads a form-encoded answer. For OAuth 2.0 it builds a grant body and reads a
 * JSON answer. In both cases it copies the answer's fields into the OAuthContext. In APP mode, a
 * code grant without a verifier first runs authorize, which serves the callback URL locally,
 * starts the launch command and waits for the verifier. addParam, encode and parseForm share one
 * percent-encoding, so bodies, queries and signature base strings agree.
 */
package SelbeVex;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks an authorization server for tokens: OAuth 1.0 signed requests, the OAuth 2.0 grants, and
 * the browser authorization that APP mode runs when a code grant has no verifier yet.
 */
class OAuthFlow
{
    /**
     * Shared source of the nonce bytes that randomText turns into text.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    
    /**
     * timeout must be a whole number of seconds, 0 or more.
     */
    static void checkSettings(Settings settings) throws SettingsException
    {
        String timeout = settings.get("timeout");
        // The value must pass isNumeric and also convert to 0 or more; -1 as the fallback of toInt
        // makes a value that cannot convert fail the second test as well.
        if (!StringUtils.isNumeric(timeout) || StringUtils.toInt(timeout, -1) < 0)
        {
            throw new SettingsException("timeout should be a whole number of seconds, 0 or more: " + timeout);
        }
    }
    
    /**
     * True when the OtherOptions list holds clientTokenAsTokenId.
     */
    static boolean isClientTokenMode(Settings settings)
    {
        // An unset OtherOptions is tested as empty text, so it never holds the option.
        return StringUtil.matches(StringUtils.valueOrDefault(settings.get("OtherOptions"), ""), "clientTokenAsTokenId");
    }
    
    /**
     * The client's id and secret stand as the token and its secret.
     */
    static void requestTokenDirect(OAuthContext token, AuthContext ctx, boolean accessToken) throws RenderException
    {
        // With the id and secret copied in, an OAuth 1.0 signing key holds the client secret
        // twice, once on each side of the &.
        token.setToken(token.getClientId());
        token.setTokenSecret(token.getClientSecret());
        // Mode 0 keeps the browser step from running on this path.
        requestToken(token, ctx, accessToken, 0);
    }
    
    /**
     * Posts to the access token URL, or to the request token URL when accessToken is false, and
     * stores the answer in the token. Mode 1 (APP) first runs the browser authorization when a
     * code grant has no verifier and the web server is on.
     */
    static void requestToken(OAuthContext token, AuthContext ctx, boolean accessToken, int mode) throws RenderException
    {
        // Only the exact text 1.0 selects OAuth 1.0; any other version takes the OAuth 2.0 path
        // below.
        boolean version1 = token.getVersion().equals("1.0");
        // The browser step needs all five conditions: APP mode, an access token request, a CODE
        // grant in any letter case, no verifier yet, and the web server flag on.
        if (mode == 1 && accessToken && StringUtils.equalsIgnoreCase(token.getGrantType(), "CODE")
            && StringUtils.isEmpty(token.getVerifier()) && token.isUseWebServer())
        {
            if (version1)
            {
                // OAuth 1.0 needs a request token before authorizing. This mode 0 call fetches it
                // into the context, and authorize then puts it in the authorize URL.
                requestToken(token, ctx, false, 0);
            }
            // The stored verifier is sent as the code by the OAuth 2.0 code grant below, or signed
            // as oauth_verifier for OAuth 1.0.
            token.setVerifier(authorize(token));
        }
        
        // The context's timeout is in seconds, with 60 as the fallback of toInt; HttpClient turns
        // it into milliseconds for both connect and read.
        HttpClient http = new HttpClient(StringUtils.toInt(ctx.getValue("timeout"), 60));
        String url = accessToken ? token.getAccessTokenUrl() : token.getRequestTokenUrl();
        StringBuilder urlQuery = new StringBuilder();
        // addParams writes an & before each pair, so the substring(1) below drops only the first
        // one.
        addParams(urlQuery, token.getUrlParams());
        if (urlQuery.length() > 0)
        {
            url += (url.contains("?") ? "&" : "?") + urlQuery.substring(1);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        if (version1)
        {
            // The signature covers this final URL, including the query just added, so the URL must
            // be complete before signing.
            headers.put("Authorization", signRequest(token, url, accessToken));
            // OAuth 1.0 posts an empty body and reads a form-encoded answer. oauth_token and
            // oauth_token_secret update the context; every other field goes to the additional
            // params.
            Map<String, String> answer = parseForm(http.post(url, headers, ""));
            for (Map.Entry<String, String> field : answer.entrySet())
            {
                if (field.getKey().equals("oauth_token"))
                {
                    token.setToken(field.getValue());
                }
                else if (field.getKey().equals("oauth_token_secret"))
                {
                    token.setTokenSecret(field.getValue());
                }
                else
                {
                    token.getAdditionalParams().put(field.getKey(), field.getValue());
                }
            }
            // The OAuth 1.0 exchange ends here; none of the OAuth 2.0 body below applies to it.
            return;
        }
        
        if (token.isUseJwt())
        {
            // A JWT bearer request is refused before any body is built or sent.
            throw new RenderException("OAuthException", "OAuthUseJWT is not supported: a JWT bearer request needs a certificate store that no setting here supplies.");
        }
        StringBuilder body = new StringBuilder();
        // Upper-casing lets the grant names below match in any letter case.
        String grantType = token.getGrantType().toUpperCase();
        if (grantType.equals("CODE"))
        {
            // The verifier, from authorize or from the settings, is sent as the authorization
            // code.
            addParam(body, "grant_type", "authorization_code");
            addParam(body, "code", token.getVerifier());
            // redirect_uri is sent only when IncludeCallbackUrl is set and a callback URL exists.
            if (token.isIncludeCallbackUrl() && !StringUtils.isEmpty(token.getCallbackUrl()))
            {
                addParam(body, "redirect_uri", token.getCallbackUrl());
            }
            // A code verifier turns on PKCE: authorize sent its S256 challenge, and this value
            // lets the server check it.
            if (!StringUtils.isEmpty(token.getCodeVerifier()))
            {
                addParam(body, "code_verifier", token.getCodeVerifier());
            }
        }
        else if (grantType.equals("PASSWORD"))
        {
            addParam(body, "grant_type", "password");
            addParam(body, "username", token.getUser());
            addParam(body, "password", token.getPassword());
        }
        else if (grantType.equals("CLIENT"))
        {
            addParam(body, "grant_type", "client_credentials");
        }
        else if (grantType.equals("REFRESH"))
        {
            addParam(body, "grant_type", "refresh_token");
            // A missing refresh token is sent as an empty value, not left out.
            addParam(body, "refresh_token", StringUtils.valueOrDefault(token.getRefreshToken(), ""));
        }
        else
        {
            // Any other grant type fails before a request is made.
            throw new RenderException("OAuthException", "GrantType " + token.getGrantType() + " is not supported: it needs an identity provider that no setting here supplies.");
        }
        if (!StringUtils.isEmpty(token.getScope()))
        {
            addParam(body, "scope", token.getScope());
        }
        // Additional params come first, then PostDataParams, each after the grant and scope
        // fields.
        addParams(body, token.getAdditionalParams());
        addParams(body, token.getPostDataParams());
        // With useBasicAuthToGetToken, the id and secret go in a Basic header; e.g. id abc and
        // secret xyz encode abc:xyz in base64. Otherwise they go in the body, and the secret only
        // when it is not empty.
        if (StringUtil.matches(StringUtils.valueOrDefault(token.getOtherOptions(), ""), "useBasicAuthToGetToken"))
        {
            String pair = token.getClientId() + ":" + token.getClientSecret();
            headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        else
        {
            addParam(body, "client_id", token.getClientId());
            if (!StringUtils.isEmpty(token.getClientSecret()))
            {
                addParam(body, "client_secret", token.getClientSecret());
            }
        }
        if (!StringUtils.isEmpty(token.getPostData()))
        {
            // PostData is appended as it stands, with no encoding, so it must already be
            // form-encoded.
            body.append('&').append(token.getPostData());
        }
        headers.put("Accept", "application/json");
        // Every grant branch adds grant_type, so the body is never empty here, and substring(1)
        // only drops its leading &.
        String text = http.post(url, headers, body.substring(1));
        try
        {
            // Each top-level JSON field is copied as text: access_token becomes the token, and the
            // rest, such as refresh_token or expires_in, go to the additional params.
            JSONObject answer = new JSONObject(text);
            for (String key : answer.keySet())
            {
                if (key.equals("access_token"))
                {
                    token.setToken(answer.get(key).toString());
                }
                else
                {
                    token.getAdditionalParams().put(key, answer.get(key).toString());
                }
            }
        }
        catch (JSONException e)
        {
            // A JSONException fails the request with the raw answer text in the message.
            throw new RenderException("OAuthException", "The answer of " + url + " is not JSON: " + text);
        }
    }
    
    /**
     * The OAuth 1.0 Authorization header, signed with the client secret and the token secret.
     */
    private static String signRequest(OAuthContext token, String url, boolean accessToken) throws RenderException
    {
        int signMethod = token.getSignMethod();
        // RSA-SHA1 is refused before any parameter is built.
        if (signMethod == OAuthContext.SIGN_RSA_SHA1)
        {
            throw new RenderException("OAuthException", "SignMethod RSA-SHA1 is not supported: it needs a certificate store that no setting here supplies.");
        }
        // A TreeMap sorts the oauth_* parameters by name, which gives the order both the base
        // string and the header use.
        Map<String, String> params = new TreeMap<>();
        params.put("oauth_consumer_key", token.getClientId());
        params.put("oauth_nonce", randomText());
        // Any sign method other than PLAINTEXT and HMAC-SHA256 is signed as HMAC-SHA1.
        params.put("oauth_signature_method", signMethod == OAuthContext.SIGN_PLAINTEXT ? "PLAINTEXT"
            : signMethod == OAuthContext.SIGN_HMAC_SHA256 ? "HMAC-SHA256" : "HMAC-SHA1");
        // The timestamp is in whole seconds since the epoch.
        params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("oauth_version", "1.0");
        // The token is left out while none exists yet, as on a first request token call.
        if (!StringUtils.isEmpty(token.getToken()))
        {
            params.put("oauth_token", token.getToken());
        }
        if (accessToken && !StringUtils.isEmpty(token.getVerifier()))
        {
            params.put("oauth_verifier", token.getVerifier());
        }
        // Only the request token call sends a callback, and it uses oob when no callback URL is
        // set.
        if (!accessToken)
        {
            params.put("oauth_callback", StringUtils.defaultIfEmpty(token.getCallbackUrl(), "oob"));
        }
        
        // The signing key is the encoded client secret, &, then the encoded token secret; e.g.
        // client secret c s and token secret t give c%20s&t.
        String key = encode(token.getClientSecret()) + "&" + encode(token.getTokenSecret());
        // For PLAINTEXT the key itself is the signature, and no hash is taken.
        String signature = key;
        if (signMethod != OAuthContext.SIGN_PLAINTEXT)
        {
            // The query's parameters are signed with the oauth_* ones; the base URI leaves it out.
            int question = url.indexOf('?');
            // The query is merged into a copy, so its params are signed but kept out of the
            // header; a query name equal to an oauth_* name replaces that name only in the copy.
            Map<String, String> signed = new TreeMap<>(params);
            if (question >= 0)
            {
                signed.putAll(parseForm(url.substring(question + 1)));
            }
            StringBuilder normalized = new StringBuilder();
            for (Map.Entry<String, String> param : signed.entrySet())
            {
                addParam(normalized, param.getKey(), param.getValue());
            }
            // The base string is POST, the encoded URI without its query, and the normalized
            // pairs, joined by &. The pairs are encoded once by addParam and again as a whole, so
            // = becomes %3D and & becomes %26.
            String base = "POST&" + encode(question < 0 ? url : url.substring(0, question)) + "&" + encode(normalized.substring(1));
            String algorithm = signMethod == OAuthContext.SIGN_HMAC_SHA256 ? "HmacSHA256" : "HmacSHA1";
            try
            {
                Mac mac = Mac.getInstance(algorithm);
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
                // The HMAC result is base64-encoded with padding.
                signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            }
            catch (GeneralSecurityException e)
            {
                throw new RenderException("OAuthException", "Cannot sign the request: " + ErrorUtil.describe(e));
            }
        }
        // The signature is added only after signing, so it never takes part in its own base
        // string.
        params.put("oauth_signature", signature);
        
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            // Each value is encoded and quoted, and the pairs are joined by a comma and a space;
            // substring(2) drops the leading separator, giving e.g. OAuth oauth_consumer_key="k",
            // oauth_nonce="n".
            header.append(", ").append(param.getKey()).append("=\"").append(encode(param.getValue())).append('"');
        }
        return "OAuth " + header.substring(2);
    }
    
    /**
     * Listens on the callback URL, opens the authorize URL with the launch command and waits up to
     * the context's timeout for the request that carries the verifier.
     */
    private static String authorize(OAuthContext token) throws RenderException
    {
        StringBuilder query = new StringBuilder();
        // The OAuth 1.0 authorize URL carries only the request token; OAuth 2.0 sends the code
        // flow params.
        if (token.getVersion().equals("1.0"))
        {
            addParam(query, "oauth_token", token.getToken());
        }
        else
        {
            addParam(query, "client_id", token.getClientId());
            addParam(query, "redirect_uri", token.getCallbackUrl());
            addParam(query, "response_type", "code");
            if (!StringUtils.isEmpty(token.getScope()))
            {
                addParam(query, "scope", token.getScope());
            }
            // A state found in the additional params is passed through to the authorize URL.
            if (token.getAdditionalParams().get("state") != null)
            {
                addParam(query, "state", token.getAdditionalParams().get("state").toString());
            }
            if (!StringUtils.isEmpty(token.getCodeVerifier()))
            {
                // The S256 challenge is sent here, and requestToken later sends the matching
                // code_verifier.
                addParam(query, "code_challenge", challengeOf(token.getCodeVerifier()));
                addParam(query, "code_challenge_method", "S256");
            }
        }
        // The query joins the authorize URL with & when it already has a ?, and with ? otherwise.
        String url = token.getAuthorizeUrl() + (token.getAuthorizeUrl().contains("?") ? "&" : "?") + query.substring(1);
        
        // The listener thread completes this future and the waiting thread reads it; only the
        // first completion counts.
        CompletableFuture<String> verifier = new CompletableFuture<>();
        HttpServer listener = null;
        Process browser = null;
        try
        {
            URI callback = new URI(token.getCallbackUrl());
            // The server binds the callback's host and port. A callback without an explicit port
            // gives -1, which InetSocketAddress rejects with an IllegalArgumentException that is
            // caught below.
            listener = HttpServer.create(new InetSocketAddress(callback.getHost(), callback.getPort()), 0);
            // Every path is handled. A request without the verifier param gets 400 and the failure
            // message but leaves the wait running, so a stray request does not end it.
            listener.createContext("/", exchange -> {
                String value = parseForm(exchange.getRequestURI().getRawQuery()).get(token.getVerifierParamName());
                byte[] answer = (value == null ? token.getFailureMessage() : token.getSuccessMessage()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(value == null ? 400 : 200, answer.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(answer);
                }
                if (value != null)
                {
                    verifier.complete(value);
                }
            });
            listener.start();
            // The launch command is split on whitespace, and the authorize URL becomes its last
            // argument. No shell runs it, so quotes inside the command are passed on as they
            // stand.
            List<String> command = new ArrayList<>(Arrays.asList(token.getLaunchBrowserCmd().trim().split("\\s+")));
            command.add(url);
            browser = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Waits until the listener delivers a verifier or the context's timeout in seconds
            // runs out.
            return verifier.get(token.getTimeout(), TimeUnit.SECONDS);
        }
        catch (TimeoutException e)
        {
            throw new RenderException("OAuthException", token.getFailureMessage() + " No " + token.getVerifierParamName()
                + " reached " + token.getCallbackUrl() + " within " + token.getTimeout() + " seconds.");
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new RenderException("OAuthException", token.getFailureMessage());
        }
        catch (IOException | URISyntaxException | IllegalArgumentException | ExecutionException e)
        {
            throw new RenderException("OAuthException", token.getFailureMessage() + " " + ErrorUtil.describe(e));
        }
        finally
        {
            // On every exit, success or failure, the listener is stopped and the launched process
            // is destroyed; stop(0) does not wait for exchanges in progress.
            if (listener != null)
            {
                listener.stop(0);
            }
            if (browser != null)
            {
                browser.destroy();
            }
        }
    }
    
    /**
     * The PKCE S256 challenge of a code verifier.
     */
    private static String challengeOf(String codeVerifier) throws RenderException
    {
        try
        {
            // S256 hashes the ASCII verifier with SHA-256 and encodes it as unpadded base64url, so
            // every challenge is 43 characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        }
        catch (GeneralSecurityException e)
        {
            throw new RenderException("OAuthException", ErrorUtil.describe(e));
        }
    }
    
    private static String randomText()
    {
        // 16 random bytes give a 22-character nonce.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
    
    /**
     * A Hashtable holds no null values, so String.valueOf always gets an object; the pairs come in
     * the Hashtable's own order.
     */
    private static void addParams(StringBuilder body, Hashtable params)
    {
        for (Object name : params.keySet())
        {
            addParam(body, name.toString(), String.valueOf(params.get(name)));
        }
    }
    
    /**
     * Appends "&name=value", both percent-encoded.
     */
    private static void addParam(StringBuilder text, String name, String value)
    {
        // The leading & is why callers drop the first character of what they build.
        text.append('&').append(encode(name)).append('=').append(encode(value));
    }
    
    /**
     * Percent-encoding as OAuth 1.0 signs it; form bodies accept it too.
     */
    private static String encode(String text)
    {
        // Turns URLEncoder's form encoding into RFC 3986 style: a space becomes %20 instead of +,
        // * becomes %2A, and ~ stays bare; e.g. a b*~ becomes a%20b%2A~.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
    
    private static Map<String, String> parseForm(String text)
    {
        // A LinkedHashMap keeps the order of the fields; a repeated name keeps its first position
        // but takes the last value.
        Map<String, String> fields = new LinkedHashMap<>();
        // Null text gives an empty map, and the empty pieces left by && or a trailing & are
        // skipped.
        for (String pair : StringUtils.valueOrDefault(text, "").split("&"))
        {
            if (!pair.isEmpty())
            {
                // The limit of 2 keeps any = inside the value, and a name without = maps to an
                // empty value.
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
