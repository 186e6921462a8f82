/*
 * Two SQL subtrees joined by an operator string, stored in the order given and set once in the
 * constructor; the getters only read them back, and nothing here evaluates them.
 */
package SelbeVex;

/**
 * Two expressions joined by an operator, such as a + b.
 */
class BinaryExpression extends SqlNode
{
    private final SqlNode left;
    private final String operator;
    private final SqlNode right;
    
    /**
     * Takes any operator text and null operands without a check.
     */
    public BinaryExpression(SqlNode left, String operator, SqlNode right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }
    
    public SqlNode getLeft()
    {
        return left;
    }
    
    public String getOperator()
    {
        return operator;
    }
    
    public SqlNode getRight()
    {
        return right;
    }
}
