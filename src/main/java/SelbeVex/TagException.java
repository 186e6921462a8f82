package SelbeVex;

/**
 * An error raised by a tag, with the node it was written at (null for a tag built without one).
 */
public class TagException extends RenderException
{
    final TagNode node;

    public TagException(String code, String message, TagNode node)
    {
        super(code, message);
        this.node=node;
    }
}
