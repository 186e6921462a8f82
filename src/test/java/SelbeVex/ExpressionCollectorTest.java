/*
 * Walks a small SQL tree with ExpressionCollector and checks two things: the order of the terms it
 * hands out, and the errors it records instead of throwing. The collector reads from a ParseState
 * over the root and adds to the error and term lists that the caller owns.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExpressionCollectorTest {

  @Test
  void collectsLeavesInOrderAndRecordsNodesThatAreNoLeaf() {
    ColumnItem a = new ColumnItem(null, "a");
    ConstantNode one = new ConstantNode("1", new ConstantValue(Types.INTEGER, 1));
    ColumnItem b = new ColumnItem(null, "b");
    NestedExpression nested = new NestedExpression(new ColumnItem(null, "c"));
    ColumnItem d = new ColumnItem(null, "d");
    NodeList<SelectItem> items = new NodeList<>();
    items.add(d);
    // Leaves come left to right through the nested binary operators, giving a, 1 and b, then the
    // nested node, then the item d inside the select statement.
    SqlNode root = new ExpressionList(new SqlNode[] {
        new BinaryExpression(new BinaryExpression(a, "+", one), "*", b),
        nested,
        new SelectStatement("t", "t", items)});
    List<Exception> errors = new ArrayList<>();
    List<Term> terms = new ArrayList<>();

    new ExpressionCollector(new ParseState(root), new Environment(), errors, terms).walk();

    List<Expression> leaves = new ArrayList<>();
    for (Term t : terms) {
      leaves.add(t.getExpression());
    }
    // the nested node is handed on as a term before it fails as no leaf; d is still reached
    assertEquals(List.of(a, one, b, nested, d), leaves);
    assertEquals(1, errors.size());
    // The failure is stored in the error list as a ClassCastException, and walk still returns
    // normally.
    assertInstanceOf(ClassCastException.class, errors.get(0));
  }
}
