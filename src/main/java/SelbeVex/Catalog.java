package SelbeVex;

import java.util.HashMap;
import java.util.Map;

/**
 * The tables a query can select from, found by name ignoring case.
 */
class Catalog
{
    private final Map<String, TableInfo> tables = new HashMap<>();
    
    public void add(TableInfo table)
    {
        tables.put(table.getName().toUpperCase(), table);
    }
    
    /**
     * The catalog to resolve with under the given options; no option changes resolution yet.
     */
    public Catalog withOptions(ResolveOptions options)
    {
        return this;
    }
    
    /**
     * The table the statement selects from, or null when the catalog has no table of that name.
     */
    public TableInfo resolve(SelectStatement select)
    {
        return tables.get(select.getName().toUpperCase());
    }
}
