/*
 * Exercises NotExpression in three ways: three-valued negation after it is attached to a
 * BindContext, the accessors that report nullability, condition and column, and how attach makes
 * the scope the parent's.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NotExpressionTest {
    final TableSource a = new TableSource("a");
    final TableSource b = new TableSource("b");

    @Test
    void threeValuedNotAfterAttach() throws Exception {
        // The arguments are the scope, the parent, the condition binding and the nullable flag, as
        // the accessors below read them back.
        NotExpression not = new NotExpression(a, null, null, false);
        not.attach(new BindContext(new ComparisonContext()));
        assertSame(BooleanValues.FALSE, not.apply(new Value(true)));
        assertSame(BooleanValues.TRUE, not.apply(new Value(false)));
        assertSame(BooleanValues.NULL, not.apply(new Value(null)));
        // A non-null value that is not a boolean, here the integer 1, gives FALSE.
        assertSame(BooleanValues.FALSE, not.apply(new Value(1)));
        assertTrue(not.isNegation());
        assertSame(a, not.getScope());
    }

    @Test
    void nullableConditionAndColumn() {
        assertTrue(new NotExpression(a, null, null, true).isNullable());
        NotExpression plain = new NotExpression(a, null, null, false);
        assertFalse(plain.isNullable());
        assertFalse(plain.hasCondition());
        assertNull(plain.getColumnName());
        // A binding with no column still counts as a condition, and the column name then reads as
        // null.
        NotExpression noColumn = new NotExpression(a, null, new ConditionBinding(null), false);
        assertTrue(noColumn.hasCondition());
        assertNull(noColumn.getColumnName());
        ConditionBinding c = new ConditionBinding(new ColumnInfo("price"));
        assertEquals("price", new NotExpression(a, null, c, false).getColumnName());
    }

    @Test
    void scopeComesFromParent() throws Exception {
        NotExpression parent = new NotExpression(a, null, null, false);
        // Before attach, the child reports its own scope, b. After attach, it reports the parent's
        // scope, a.
        NotExpression child = new NotExpression(b, parent, null, false);
        assertSame(b, child.getScope());
        child.attach(new BindContext(new ComparisonContext()));
        assertSame(a, child.getScope());
        assertSame(parent, child.getParent());
    }
}
