/*
 * Wraps one inner expression in parentheses; ParseContext.nestingOf descends through getInner.
 */
package SelbeVex;

/**
 * An expression in parentheses.
 */
class NestedExpression extends SqlNode
{
    private final SqlNode inner;
    
    public NestedExpression(SqlNode inner)
    {
        this.inner = inner;
    }
    
    public SqlNode getInner()
    {
        return inner;
    }
}
