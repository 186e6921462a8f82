package SelbeVex;

/**
 * Optional behaviours, switched on by number in the system property SelbeVex.features (a comma
 * list such as "1,3").
 */
class Features
{
    static boolean isEnabled(int n)
    {
        String list = System.getProperty("SelbeVex.features");
        return list != null && StringUtil.matches(list, Integer.toString(n));
    }
}
