package SelbeVex;

import java.sql.SQLException;

/**
 * A built-in SQL function: its name and the number of arguments it takes. The result type (a
 * java.sql.Types number) is given by each function but not needed to evaluate it.
 */
public abstract class SqlFunction {
  protected static final Converter converter = new Converter();

  private final String name;
  private final int minArgs;
  private final int maxArgs;

  protected SqlFunction(String name, int resultType, int minArgs, int maxArgs) {
    this.name = name;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  protected void checkArgs(Object[] args) throws SQLException {
    if (args.length < minArgs || args.length > maxArgs)
      throw new SQLException(name + " takes " + minArgs + " to " + maxArgs + " arguments, not "
          + args.length);
  }

  protected boolean isNull(Object value) {
    return value == null;
  }

  public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;
}
