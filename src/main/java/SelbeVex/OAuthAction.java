package SelbeVex;

/**
 * An OAuth operation that runs against an AuthContext.
 */
public interface OAuthAction
{
    String getName();
    
    void prepareOAuthRequest(AuthContext ctx) throws RenderException;
}
