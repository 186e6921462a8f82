package SelbeVex;

/**
 * Prepares the settings of an OAuth action before they are checked.
 */
class OAuthSupport
{
    /**
     * Lets the input item carry settings: each input value becomes a setting unless the settings
     * already hold one.
     */
    static void initialize(AuthContext ctx, Settings settings)
    {
        for (String name : ctx.input.getNames())
        {
            if (StringUtils.isEmpty(settings.get(name)))
            {
                settings.set(name, ctx.getInput(name));
            }
        }
    }
}
