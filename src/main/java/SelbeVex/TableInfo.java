package SelbeVex;

/**
 * What the catalog knows of a table: its name, whether it is a plain table and whether it can be
 * referred to by an alias.
 */
class TableInfo
{
    private final String name;
    private final boolean table;
    private final boolean aliasable;
    
    public TableInfo(String name, boolean isTable, boolean isAliasable)
    {
        this.name = name;
        this.table = isTable;
        this.aliasable = isAliasable;
    }
    
    public String getName()
    {
        return name;
    }
    
    public boolean isTable()
    {
        return table;
    }
    
    public boolean isAliasable()
    {
        return aliasable;
    }
}
