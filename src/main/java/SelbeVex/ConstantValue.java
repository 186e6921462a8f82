package SelbeVex;

/**
 * The value of a constant with its data type (a java.sql.Types code).
 */
class ConstantValue
{
    private final int dataType;
    private final Object value;
    
    public ConstantValue(int dataType, Object value)
    {
        this.dataType = dataType;
        this.value = value;
    }
    
    public int getDataType()
    {
        return dataType;
    }
    
    public Object getValue()
    {
        return value;
    }
}
