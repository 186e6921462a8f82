package SelbeVex;

import java.util.Arrays;
import java.util.List;

/**
 * An item of a select list. Items of the same kind with equal parts are equal, so they can be
 * looked up as keys.
 */
abstract class SelectItem extends LeafExpression
{
    private final TableRef table;
    private final String name;
    private final String alias;
    private final String qualifier;
    
    protected SelectItem(TableRef table, String name, String alias, String qualifier)
    {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.qualifier = qualifier;
    }
    
    public TableRef getTable()
    {
        return table;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public String getQualifier()
    {
        return qualifier;
    }
    
    /**
     * The parts that equality compares; kinds with more parts add them.
     */
    protected List<Object> parts()
    {
        return Arrays.asList(table, name, alias, qualifier);
    }
    
    @Override
    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass() && parts().equals(((SelectItem) other).parts());
    }
    
    @Override
    public int hashCode()
    {
        return parts().hashCode();
    }
}
