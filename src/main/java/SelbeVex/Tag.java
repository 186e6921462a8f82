package SelbeVex;

/**
 * A tag of a template, built from its node: it renders into a context and can be visited.
 */
public interface Tag
{
    void renderTo(RenderContext context) throws RenderException;

    String getTagName();

    void accept(Visitor visitor) throws RenderException;
}
