package SelbeVex;

/**
 * A column in a select list, optionally with a table, an alias and a qualifier.
 */
class ColumnItem extends SelectItem
{
    /**
     * @param generatedAlias whether the alias was made up by a rewriter rather than written;
     *                       nothing reads it back
     */
    public ColumnItem(TableRef table, String name, String alias, String qualifier, boolean generatedAlias)
    {
        super(table, name, alias, qualifier);
    }
    
    /**
     * A column whose alias is its name.
     */
    public ColumnItem(TableRef table, String name)
    {
        super(table, name, name, null);
    }
}
