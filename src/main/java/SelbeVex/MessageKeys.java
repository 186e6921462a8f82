package SelbeVex;

/**
 * The names under which a tag is recognized, matched ignoring case.
 */
class MessageKeys
{
    private String[] names;

    MessageKeys(String... names)
    {
        this.names=names;
    }

    boolean contains(String name)
    {
        for (String known : this.names)
        {
            if (known.equalsIgnoreCase(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The node's name as written, when it is one of these names.
     */
    String resolveName(TagNode node) throws TagException
    {
        if (!contains(node.name))
        {
            throw new TagException(node.name, "Unknown keyword " + node.name + ".", node);
        }
        return node.name;
    }

    /**
     * keyword with the prefix of tagName: "arc:render" and "catch" give "arc:catch"; with no
     * prefix, keyword alone.
     */
    static String prefixed(String tagName, String keyword)
    {
        int pos=tagName.indexOf(':');
        return pos<0 ? keyword : tagName.substring(0, pos+1) + keyword;
    }
}
