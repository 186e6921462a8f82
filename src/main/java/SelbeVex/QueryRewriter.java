package SelbeVex;

import java.util.Random;

/**
 * The base of the rewriters that turn a parsed query into a plan.
 */
abstract class QueryRewriter
{
    private static final Random RANDOM = new Random();
    
    public QueryRewriter(ParseContext ctx)
    {
    }
    
    protected abstract QueryPlan buildQuery(ParseContext argCtx) throws Exception;
    
    /**
     * An alias of eight characters, each drawn at random from chars.
     */
    protected static String randomAlias(String chars)
    {
        StringBuilder alias = new StringBuilder();
        for (int i = 0; i < 8; i++)
        {
            alias.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return alias.toString();
    }
}
