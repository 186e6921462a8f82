/*
 * Implements LOCATE with two or three arguments: the text to find, the text searched, and an
 * optional 1-based start offset. A null in either of the first two returns null.
 */
package SelbeVex;

import java.sql.Types;

public class LocateFunction extends SqlFunction {
  private static final Locator locator = new Locator();

  public LocateFunction() {
    super("LOCATE", Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArgs(args);

    if (isNull(args[0]) || isNull(args[1]))
      return null;

    String textToFind = converter.asString(args[0], (String) null);
    String searchText = converter.asString(args[1], (String) null);

    final String value;
    if (args.length == 2) {
      value = locator.locate(searchText, new String[] { textToFind });
    } else {
      // the offset argument is 1-based
      int textOffset = converter.toInt(args[2], 0) - 1;
      value = locator.locate(searchText, new String[] { textToFind,
          textOffset + "" });
    }
    // A locator result of 4 returns 5, and an unreadable result counts as -1, returning 0.
    return converter.toInt(value, -1) + 1;
  }
}
