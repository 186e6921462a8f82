package SelbeVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Where a template renders: its output, its items by name, and the state shared by every context
 * of one render tree.
 */
public class RenderContext
{
    /**
     * One per render tree: the names of the templates being rendered, the names of the items
     * copied into every child context, and the first error reported with its tag and line.
     */
    static class Shared
    {
        Stack<String> templateStack=new Stack<String>();
        Vector<String> globalItemNames=new Vector<String>();
        String errorTag;
        int errorLine;
        RenderException error;
    }

    public Map<String, Item> items=new HashMap<String, Item>();
    Shared shared=new Shared();
    Settings settings;
    private OutputStream output;
    private int line;
    private Stack<Integer> lines=new Stack<Integer>();

    public RenderContext(OutputStream output)
    {
        this.output=output;
    }

    public OutputStream getOutput()
    {
        return this.output;
    }

    public Item findItem(String name)
    {
        return this.items.get(name);
    }

    public Item getItem(String name)
    {
        return getOrCreateItem(name);
    }

    public Item getOrCreateItem(String name)
    {
        Item item=this.items.get(name);
        if (item==null)
        {
            item=new Item(name);
            this.items.put(name, item);
        }
        return item;
    }

    public Item getInputItem()
    {
        return findItem("_input");
    }

    public Item getOutputItem()
    {
        return getOrCreateItem("_output");
    }

    /**
     * A context writing to output, with input (when given) as its input item. The caller sets the
     * shared state and settings.
     */
    RenderContext createChild(Tag tag, Item input, OutputStream output)
    {
        RenderContext child=new RenderContext(output);
        if (input!=null)
        {
            child.items.put("_input", input);
        }
        return child;
    }

    /**
     * The named resource on the class path, or null.
     */
    InputStream openStream(String name)
    {
        return RenderContext.class.getClassLoader().getResourceAsStream(name);
    }

    void setLine(int line)
    {
        this.line=line;
    }

    // enter keeps the line of each tag being run, so that when an inner tag leaves, the line is
    // the enclosing tag's again.
    void enter(Tag tag)
    {
        this.lines.push(this.line);
    }

    void leave(Tag tag)
    {
        this.lines.pop();
        if (!this.lines.isEmpty())
        {
            this.line=this.lines.peek();
        }
    }

    /**
     * Records the tag, line and error for the caller. An error is reported again by every tag it
     * passes on its way out; only the first report, from the innermost tag, is kept.
     */
    void reportError(Tag tag, RenderException error)
    {
        if (this.shared.error!=error)
        {
            this.shared.error=error;
            this.shared.errorTag=tag.getTagName();
            this.shared.errorLine=this.line;
        }
    }
}
