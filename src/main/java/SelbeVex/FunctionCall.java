package SelbeVex;

import java.util.Arrays;
import java.util.List;

/**
 * A call of a function with one argument in a select list; it has no alias.
 */
class FunctionCall extends SelectItem
{
    private final SqlNode argument;
    
    public FunctionCall(String name, SqlNode argument)
    {
        super(null, name, null, null);
        this.argument = argument;
    }
    
    public SqlNode getArgument()
    {
        return argument;
    }
    
    @Override
    protected List<Object> parts()
    {
        return Arrays.asList(super.parts(), argument);
    }
}
