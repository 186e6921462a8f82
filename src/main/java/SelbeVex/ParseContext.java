package SelbeVex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a parse works with: the catalog, the resolve options and the nodes registered by kind.
 */
class ParseContext
{
    /**
     * How a node relates to another node's tree.
     */
    enum Nesting
    {
        NotNested,
        Nested
    }
    
    private final Catalog catalog;
    private final ResolveOptions resolveOptions;
    private final Map<NodeKind, List<SqlNode>> nodes = new EnumMap<>(NodeKind.class);
    
    public ParseContext(Catalog catalog, ResolveOptions resolveOptions)
    {
        this.catalog = catalog;
        this.resolveOptions = resolveOptions;
    }
    
    public Catalog getCatalog()
    {
        return catalog;
    }
    
    public ResolveOptions getResolveOptions()
    {
        return resolveOptions;
    }
    
    /**
     * The nodes registered under the kind, or null when none is.
     */
    public List<SqlNode> getNodes(NodeKind kind)
    {
        return nodes.get(kind);
    }
    
    public void register(NodeKind kind, SqlNode node)
    {
        nodes.computeIfAbsent(kind, k -> new ArrayList<>()).add(node);
    }
    
    /**
     * Nested when the node is the other node or lies anywhere in its tree.
     */
    static Nesting nestingOf(SqlNode node, Object other)
    {
        if (other == node)
        {
            return Nesting.Nested;
        }
        List<?> children = List.of();
        if (other instanceof SelectStatement)
        {
            children = ((SelectStatement) other).getItems();
        }
        else if (other instanceof BinaryExpression)
        {
            children = Arrays.asList(((BinaryExpression) other).getLeft(), ((BinaryExpression) other).getRight());
        }
        else if (other instanceof ConditionExpression)
        {
            children = Arrays.asList(((ConditionExpression) other).getLeft(), ((ConditionExpression) other).getRight());
        }
        else if (other instanceof NestedExpression)
        {
            children = Arrays.asList(((NestedExpression) other).getInner());
        }
        else if (other instanceof ExpressionList)
        {
            children = Arrays.asList(((ExpressionList) other).getExpressions());
        }
        else if (other instanceof FunctionCall)
        {
            children = Arrays.asList(((FunctionCall) other).getArgument());
        }
        for (Object child : children)
        {
            if (nestingOf(node, child) == Nesting.Nested)
            {
                return Nesting.Nested;
            }
        }
        return Nesting.NotNested;
    }
}
