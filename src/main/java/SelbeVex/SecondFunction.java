/*
 * Implements the SQL function SECOND with an INTEGER result: it returns null for a null argument,
 * otherwise the seconds field of the argument converted to a date-time.
 */
package SelbeVex;

import java.sql.Types;

public class SecondFunction extends SqlFunction
{
    public SecondFunction()
    {
        super("SECOND", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext eval, Object[] args)
        throws Exception
    {
        checkArgs(args);
        if (isNull(args[0])) return null;
        else return converter.toDateTime(args[0], new ConvertOptions()).getSecond();
    }
}
