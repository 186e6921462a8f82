/*
 * Tests the static steps of SelectWildcardRewriter over a catalog with one plain table, orders,
 * and one non-table, views, both aliasable. expandItems turns select items into references on a
 * target table, and buildReplacementMap maps items to replacement columns with generated aliases.
 * replaceItems rebuilds a tree through such a map, and collectLeafItems finds the items that stand
 * as leaves. Several of these steps append to lists the caller owns for expanded, explicit, entity
 * and current items.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class SelectWildcardRewriterTest
{
    /**
     * Generated aliases are eight characters drawn from H, P, C and the digits.
     */
    private static final String ALIAS = "[HPC0-9]{8}";
    private final TableRef t = new TableRef("d");
    private final ParseContext ctx;
    
    SelectWildcardRewriterTest()
    {
        Catalog catalog = new Catalog();
        catalog.add(new TableInfo("orders", true, true));
        catalog.add(new TableInfo("views", false, true));
        ctx = new ParseContext(catalog, new ResolveOptions());
    }
    
    /**
     * A column with a name and an alias, and no table.
     */
    private static ColumnItem col(String name, String alias)
    {
        return new ColumnItem(null, name, alias, null, false);
    }
    
    @SafeVarargs
    private static <T> NodeList<T> list(T... items)
    {
        NodeList<T> list = new NodeList<>();
        list.addAll(List.of(items));
        return list;
    }
    
    private static SelectStatement select(String name, String alias, SelectItem... items)
    {
        return new SelectStatement(name, alias, list(items));
    }
    
    @Test
    void expandItems() throws Exception
    {
        SelectItem x = col("a", "x");
        SelectStatement o = select("orders", "o");
        NodeList<SelectItem> expanded = list(), explicit = list(), current = list();
        // Each plain item becomes a column on t named by its alias: x for column a, and o for the
        // orders statement. The originals go into current, and nothing is recorded as explicit.
        assertTrue(SelectWildcardRewriter.expandItems(ctx, list(x, o), t, expanded, explicit, null, current));
        assertEquals(list(new ColumnItem(t, "x"), new ColumnItem(t, "o")), expanded);
        assertEquals(list(x, o), current);
        assertTrue(explicit.isEmpty());
        
        // a bare asterisk: only items aliased * are added; a view is not recorded as expanded
        SelectItem all = new AllColumnsItem(null);
        expanded.clear();
        current.clear();
        // The view is also left out of current, which holds only the asterisk and x.
        assertTrue(SelectWildcardRewriter.expandItems(ctx, list(all, x, select("views", "v")), t, expanded, explicit, null, current));
        assertEquals(list(new AllColumnsItem(t)), expanded);
        assertEquals(list(all, x), current);
        
        // alias map, upper-cased keys; a registered item is never explicit
        Hashtable<String, String> aliases = new Hashtable<>();
        aliases.put("ORDERS", "ord");
        SelectStatement o2 = select("Orders", "o2");
        // o is not registered, so it is the one recorded as explicit.
        ctx.register(NodeKind.SelectListItem, o2);
        expanded.clear();
        assertTrue(SelectWildcardRewriter.expandItems(ctx, list(o, o2), t, expanded, explicit, aliases, current));
        assertEquals(list(o), explicit);
        // The mapped copy takes its table name from the map and keeps the alias o. Its one item is
        // a column o on t with a generated alias.
        SelectStatement mapped = (SelectStatement) expanded.get(0);
        SelectItem ref = mapped.getItems().get(0);
        assertEquals(List.of("ord", "o", t, "o"), List.of(mapped.getName(), mapped.getAlias(), ref.getTable(), ref.getName()));
        assertTrue(ref.getAlias().matches(ALIAS));
        assertEquals(2, expanded.size());
        
        // a view or a table missing from the map cannot be mapped; an unknown table stops the rest
        assertFalse(SelectWildcardRewriter.expandItems(ctx, list(select("views", "v")), t, expanded, explicit, aliases, current));
        aliases.clear();
        assertFalse(SelectWildcardRewriter.expandItems(ctx, list(o), t, expanded, explicit, aliases, current));
        expanded.clear();
        assertFalse(SelectWildcardRewriter.expandItems(ctx, list(x, select("nowhere", "n"), o), t, expanded, explicit, null, current));
        // Items before the unknown table stay in expanded.
        assertEquals(list(new ColumnItem(t, "x")), expanded);
    }
    
    @Test
    void buildReplacementMap() throws Exception
    {
        // a2 repeats column a under another alias, so it shares a's replacement.
        ColumnItem a = new ColumnItem(null, "a"), b = new ColumnItem(null, "b"), a2 = col("a", "a2");
        // equivalent: same table, and call arguments equal as constant values, literal or not
        SelectStatement s1 = select("orders", "s1", new FunctionCall("f", new ConstantNode("1", new ConstantValue(Types.INTEGER, 1))));
        // The function name is compared without regard to case, so f and F match.
        SelectStatement s2 = select("orders", "s2", new FunctionCall("F", new ConstantNode(null, new ConstantValue(Types.INTEGER, 1))));
        // no duplicates: another function name, a column of another table; an unknown table is not replaced
        SelectStatement s3 = select("orders", "s3", new FunctionCall("g", new ConstantNode("1", new ConstantValue(Types.INTEGER, 1))));
        ColumnItem xa = new ColumnItem(new TableRef("x"), "a");
        SelectStatement unknown = select("nowhere", "n");
        // b matches by alias; a statement never matches another by alias alone
        NodeList<SelectItem> explicit = list(col("zz", "b"), select("other", "orders"));
        NodeList<SelectItem> entity = list(), current = list();
        
        Hashtable<SelectItem, SelectItem> map = SelectWildcardRewriter.buildReplacementMap(ctx, list(a, b, a2, s1, s2, s3, xa, unknown), t, entity, explicit, null, current);
        
        // Seven of the eight items are mapped, and only the unknown table is left out.
        assertEquals(7, map.size());
        assertFalse(map.containsKey(unknown));
        // b maps to a column named and aliased b, taken from its explicit match.
        assertEquals(col("b", "b"), map.get(b));
        String ra = map.get(a).getName(), rs = map.get(s1).getName();
        // a and s1 get fresh generated names, and their duplicates, a2 and s2, map to columns both
        // named and aliased with those same names.
        assertTrue(ra.matches(ALIAS) && rs.matches(ALIAS));
        assertEquals(col(ra, ra), map.get(a2));
        assertEquals(col(rs, rs), map.get(s2));
        // The four distinct items get four distinct names.
        assertEquals(4, Set.copyOf(List.of(ra, rs, map.get(s3).getName(), map.get(xa).getName())).size());
        assertTrue(entity.isEmpty());
        // The replacement for s1 is added to explicit after the two given items, with its
        // generated name as the alias.
        assertEquals(rs, explicit.get(2).getAlias());
        // current receives the replacements for a and s1 first, in input order.
        assertEquals(List.of(ra, rs), List.of(current.get(0).getAlias(), current.get(1).getAlias()));
        
        // with an asterisk among the explicit items only the statement is replaced
        map = SelectWildcardRewriter.buildReplacementMap(ctx, list(a, s1), t, entity, list(new AllColumnsItem(t)), null, list());
        assertEquals(List.of(s1), List.copyOf(map.keySet()));
    }
    
    @Test
    void replaceItemsRebuildsTheTree()
    {
        ColumnItem a = new ColumnItem(null, "a"), x = col("x", "x"), y = col("y", "y");
        ConstantNode c = new ConstantNode("1", new ConstantValue(Types.INTEGER, 1));
        ParameterNode p = new ParameterNode();
        FunctionCall f = new FunctionCall("f", a);
        // the statement's item is an equal copy of a, so it is found as well
        SqlNode tree = new NestedExpression(new BinaryExpression(new ConditionExpression(a, "=", c), "AND",
                new ExpressionList(new SqlNode[] { new ColumnItem(null, "b"), p, f, new SelectStatement("t", "s", list(new ColumnItem(null, "a")), false, "DISTINCT") })));
        // Keys match by equality, so a fresh column b finds the b in the tree.
        Hashtable<SelectItem, SelectItem> map = new Hashtable<>();
        map.put(a, x);
        map.put(new ColumnItem(null, "b"), y);
        
        // The rebuilt tree keeps its node types and operators. The constant, the parameter and the
        // function call come back as the same objects, and the argument a inside f is not
        // replaced.
        BinaryExpression and = (BinaryExpression) ((NestedExpression) SelectWildcardRewriter.replaceItems(tree, map)).getInner();
        ConditionExpression eq = (ConditionExpression) and.getLeft();
        SqlNode[] rest = ((ExpressionList) and.getRight()).getExpressions();
        assertEquals("AND", and.getOperator());
        assertEquals("=", eq.getOperator());
        assertSame(x, eq.getLeft());
        assertSame(c, eq.getRight());
        assertSame(y, rest[0]);
        assertSame(p, rest[1]);
        assertSame(f, rest[2]);
        // The statement is rebuilt as a new, equal statement with x in place of its item, and it
        // keeps its DISTINCT options.
        assertEquals(select("t", "s", x), rest[3]);
        assertEquals("DISTINCT", ((SelectStatement) rest[3]).getOptions());
    }
    
    @Test
    void collectLeafItems() throws Exception
    {
        ColumnItem b = new ColumnItem(null, "b");
        SelectStatement orders = select("orders", "o", new ColumnItem(null, "c"));
        ColumnItem d = new ColumnItem(null, "d");
        // The view holds b, a plain-table statement, and a statement on an unknown table that
        // holds d.
        SelectStatement view = select("views", "v", b, orders, select("nowhere", "n", d));
        NodeList<SelectItem> leaves = list();
        // a view or an unknown table is no leaf, a plain table's statement is taken whole
        SelectWildcardRewriter.collectLeafItems(view, null, leaves, ctx, true);
        assertEquals(List.of(b, orders, d), leaves);
        // nothing inside a listed statement is a leaf
        leaves.clear();
        SelectWildcardRewriter.collectLeafItems(view, List.of(orders), leaves, ctx, true);
        assertEquals(List.of(b, d), leaves);
        // the check is off below a leaf that is not an item
        leaves.clear();
        SelectWildcardRewriter.collectLeafItems(new NestedExpression(orders), List.of(orders), leaves, ctx, false);
        // With the last argument false, orders counts as a leaf even though it is listed.
        assertEquals(List.of(orders), leaves);
    }
}
