package SelbeVex;

/**
 * A template that renders into a context's output.
 */
interface Template
{
    String getName();

    void render(RenderContext context) throws RenderException;
}
