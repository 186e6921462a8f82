package SelbeVex;

import java.util.Arrays;
import java.util.List;

/**
 * A select over a table: the table's name, the alias the select goes by and its select list.
 */
class SelectStatement extends SelectItem
{
    private final NodeList<SelectItem> items;
    private final Object options;
    
    public SelectStatement(String name, String alias, NodeList<SelectItem> items)
    {
        this(name, alias, items, false, null);
    }
    
    /**
     * @param generatedAlias whether the alias was made up by a rewriter rather than written;
     *                       nothing reads it back
     * @param options        the statement's options, kept for copies of the statement
     */
    public SelectStatement(String name, String alias, NodeList<SelectItem> items, boolean generatedAlias, Object options)
    {
        super(null, name, alias, null);
        this.items = items;
        this.options = options;
    }
    
    public NodeList<SelectItem> getItems()
    {
        return items;
    }
    
    public Object getOptions()
    {
        return options;
    }
    
    @Override
    protected List<Object> parts()
    {
        return Arrays.asList(super.parts(), items);
    }
}
