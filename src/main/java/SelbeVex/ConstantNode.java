package SelbeVex;

/**
 * A constant in a query: a literal written in the query text, or a value computed while parsing.
 */
class ConstantNode extends LeafExpression
{
    private final String literalText;
    private final ConstantValue value;
    
    /**
     * @param literalText the literal as written, or null when the constant is no literal
     * @param value       the constant's value and data type
     */
    public ConstantNode(String literalText, ConstantValue value)
    {
        this.literalText = literalText;
        this.value = value;
    }
    
    public boolean isLiteral()
    {
        return literalText != null;
    }
    
    public int getDataType()
    {
        return value.getDataType();
    }
    
    public String getLiteralText()
    {
        return literalText;
    }
    
    public Object getLiteralValue()
    {
        return value.getValue();
    }
    
    public ConstantValue getConstantValue()
    {
        return value;
    }
}
