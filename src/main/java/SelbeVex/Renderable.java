package SelbeVex;

/**
 * A tag that can be given an input item before it renders.
 */
public interface Renderable
{
    void bindInput(RenderContext context, Item inputTable) throws RenderException;
}
