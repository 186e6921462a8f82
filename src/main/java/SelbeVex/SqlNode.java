package SelbeVex;

/**
 * A node of a parsed query. Every query node is an expression and can be copied.
 */
abstract class SqlNode extends Expression implements Cloneable
{
    /**
     * A shallow copy of the node.
     */
    @Override
    public SqlNode clone()
    {
        try
        {
            return (SqlNode) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError(e);
        }
    }
}
