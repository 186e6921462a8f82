package SelbeVex;

/**
 * A tag that takes the tags written inside it.
 */
public interface Scriptable
{
    void addChild(TagNode element) throws TagException;
}
