package SelbeVex;

/**
 * All columns of a table, written table.* in a select list.
 */
class AllColumnsItem extends SelectItem
{
    public AllColumnsItem(TableRef table)
    {
        super(table, "*", "*", null);
    }
}
