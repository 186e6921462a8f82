package SelbeVex;

/**
 * A list of expressions, such as the values in IN (a, b, c).
 */
class ExpressionList extends SqlNode
{
    private final SqlNode[] expressions;
    
    public ExpressionList(SqlNode[] expressions)
    {
        this.expressions = expressions;
    }
    
    public SqlNode[] getExpressions()
    {
        return expressions;
    }
}
