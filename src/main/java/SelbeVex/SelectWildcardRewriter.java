package SelbeVex;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

/**
 * Expands the main wildcard to actual field names and replaces items that contain
 * the same set of fields preserving aliases.
 */
class SelectWildcardRewriter extends QueryRewriter {
    
    /**
     * Only hands the context to the base rewriter; the class has no state of its own.
     */
    public SelectWildcardRewriter(ParseContext ctx)
    {
        super(ctx);
    }
    
    /**
     * Always returns null, so this rewriter yields no plan here; its work is done by the static
     * helpers below.
     */
    @Override
    protected QueryPlan buildQuery(ParseContext argCtx) throws Exception
    {
        return null;
    }
    
    /**
     * Collects leaf select items of a node tree. A select item is a leaf unless
     * nesting is checked and the node is nested in one of the listed statements,
     * or it is a select statement whose table is not a plain table. Children of
     * nodes that are not collected are visited recursively.
     *
     * @param node            SqlNode to traverse
     * @param list            statements the node is checked against for nesting
     * @param leafItems       collected leaf select items
     * @param ctx             parsing context
     * @param alltablesNested indicates whether the node has to be checked against the list
     */
    protected static void collectLeafItems(SqlNode node, List<Object> list, NodeList<SelectItem> leafItems, ParseContext ctx, boolean alltablesNested) throws Exception
    {
        // Constants and parameters hold no select items, so the walk stops here without collecting
        // them.
        if (node instanceof ConstantNode || node instanceof ParameterNode)
            return;
        
        // A node starts as a leaf; either the nesting check or the table check below can clear
        // that.
        boolean isleaf = true;
        // The nesting check runs only when the caller asks for it; a null list skips it.
        if (alltablesNested && list != null)
        {
            for (Object currselect : list)
            {
                // Any nesting relation other than NotNested, with any listed statement, is enough
                // to stop treating the node as a leaf.
                if (ParseContext.nestingOf(node, currselect) != ParseContext.Nesting.NotNested)
                {
                    isleaf = false;
                    break;
                }
            }
        }
        
        if (node instanceof SelectStatement)
        {
            SelectStatement currstatement = (SelectStatement) node;
            
            // The table is resolved for every select statement, even one already found to be
            // nested, so resolution exceptions always propagate. A table the catalog cannot
            // resolve is no plain table.
            TableInfo tableinfo = resolveTableInfo(currstatement, ctx);
            if (tableinfo == null || !tableinfo.isTable())
            {
                isleaf = false;
            }
        }
        
        // A collected item is taken whole; its children are not visited.
        if (isleaf && (node instanceof SelectItem))
        {
            leafItems.add((SelectItem) node);
        }
        else
        {
            // Children get !isleaf as their flag. A non-leaf parent makes its children checked
            // against the list, while a leaf that is not a SelectItem switches the check off below
            // it.
            if (node instanceof SelectStatement)
            {
                SelectStatement select = (SelectStatement) node;
                for (SqlNode ds : select.getItems())
                {
                    collectLeafItems(ds, list, leafItems, ctx, !isleaf);
                }
            }
            else if (node instanceof BinaryExpression)
            {
                BinaryExpression expr = (BinaryExpression) node;
                collectLeafItems(expr.getLeft(), list, leafItems, ctx, !isleaf);
                collectLeafItems(expr.getRight(), list, leafItems, ctx, !isleaf);
            }
            else if (node instanceof ConditionExpression)
            {
                ConditionExpression expr = (ConditionExpression) node;
                collectLeafItems(expr.getLeft(), list, leafItems, ctx, !isleaf);
                collectLeafItems(expr.getRight(), list, leafItems, ctx, !isleaf);
            }
            else if (node instanceof NestedExpression)
            {
                NestedExpression expr = (NestedExpression) node;
                collectLeafItems(expr.getInner(), list, leafItems, ctx, !isleaf);
            }
            else if (node instanceof ExpressionList)
            {
                ExpressionList expr = (ExpressionList) node;
                for (SqlNode cn : expr.getExpressions())
                {
                    collectLeafItems(cn, list, leafItems, ctx, !isleaf);
                }
            }
        }
    }
    
    /**
     * Returns a copy of the node in which every item found in the replacement map
     * is replaced with its mapped item.
     *
     * @param node       SqlNode to process
     * @param replaceMap map of replacement
     *
     * @return modified node.
     */
    protected static SqlNode replaceItems(SqlNode node, Hashtable<SelectItem, SelectItem> replaceMap)
    {
        // The map is consulted before any descent, so a mapped item is swapped whole and nothing
        // inside it is visited. Lookup relies on the key equality of SelectItem.
        if ((node instanceof SelectItem) && replaceMap.containsKey(node))
        {
            return replaceMap.get(node);
        }
        // Constants and parameters come back as the same instance.
        if (node instanceof ConstantNode || node instanceof ParameterNode)
        {
            return node;
        }
        if (node instanceof SelectStatement)
        {
            SelectStatement select = (SelectStatement) node;
            NodeList selitems = new NodeList<>();
            for (SqlNode si : select.getItems())
            {
                selitems.add(replaceItems(si, replaceMap));
            }
            
            // The rebuilt statement keeps the name, the alias and the options, with the new items.
            return new SelectStatement(select.getName(), select.getAlias(), selitems, false, select.getOptions());
        }
        if (node instanceof BinaryExpression)
        {
            BinaryExpression expr = (BinaryExpression) node;
            SqlNode left = replaceItems(expr.getLeft(), replaceMap);
            SqlNode right = replaceItems(expr.getRight(), replaceMap);
            
            return new BinaryExpression(left, expr.getOperator(), right);
        }
        if (node instanceof ConditionExpression)
        {
            ConditionExpression expr = (ConditionExpression) node;
            SqlNode left = replaceItems(expr.getLeft(), replaceMap);
            SqlNode right = replaceItems(expr.getRight(), replaceMap);
            
            return new ConditionExpression(left, expr.getOperator(), right);
        }
        if (node instanceof NestedExpression)
        {
            NestedExpression expr = (NestedExpression) node;
            SqlNode inner = replaceItems(expr.getInner(), replaceMap);
            
            return new NestedExpression(inner);
        }
        if (node instanceof ExpressionList)
        {
            ExpressionList expr = (ExpressionList) node;
            // The new array keeps the length and order of the original expressions.
            SqlNode[] exprs = new SqlNode[expr.getExpressions().length];
            int i = 0;
            for (SqlNode cn : expr.getExpressions())
            {
                exprs[i] = replaceItems(cn, replaceMap);
                i++;
            }
            
            return new ExpressionList(exprs);
        }
        
        // Any other node kind is returned as the same instance, and nothing beneath it is
        // searched.
        return node;
    }
    
    /**
     * Returns the first explicit item that matches by alias or by equivalence, or null if none
     * does. Two select statements never match by alias alone; they fall through to the structural
     * comparison.
     */
    private static SelectItem findMatchingItem(SelectItem item, NodeList<SelectItem> explicitItems)
    {
        for (SelectItem explicitItem : explicitItems)
        {
            // an explicit item whose alias equals the item's name is a match, unless both are select statements
            if (SqlNames.equal(explicitItem.getAlias(), item.getName()))
            {
                if (!(explicitItem instanceof SelectStatement) || !(item instanceof SelectStatement))
                {
                    return explicitItem;
                }
            }
            if (isEquivalentNode(explicitItem, item))
            {
                return explicitItem;
            }
        }
        
        return null;
    }
    
    /**
     * Compares SqlNodes for equivalence. Allows to receive positive answer even if
     * the nodes are similar but not identical.
     *
     * @param field1 First SqlNode to compare.
     * @param field2 Second SqlNode to compare.
     *
     * @return true if the nodes are equivalent.
     */
    private static boolean isEquivalentNode(SqlNode field1, SqlNode field2)
    {
        if ((field1 instanceof ColumnItem) && (field2 instanceof ColumnItem))
        {
            ColumnItem ident1 = (ColumnItem) field1;
            ColumnItem ident2 = (ColumnItem) field2;
            
            // Column items compare by name and table; qualifier and alias are ignored.
            return SqlNames.equal(ident1.getName(), ident2.getName()) && Objects.equals(ident1.getTable(), ident2.getTable());
        }
        
        if ((field1 instanceof SelectStatement) && (field2 instanceof SelectStatement))
        {
            SelectStatement select1 = (SelectStatement) field1;
            SelectStatement select2 = (SelectStatement) field2;
            
            // Select statements need equal names and pairwise equivalent items in the same order.
            if (!SqlNames.equal(select1.getName(), select2.getName()))
            {
                return false;
            }
            
            NodeList<SelectItem> items1 = select1.getItems();
            NodeList<SelectItem> items2 = select2.getItems();
            if (items1.size() != items2.size())
            {
                return false;
            }
            for (int i = 0; i < items1.size(); i++)
            {
                if (!isEquivalentNode(items1.get(i), items2.get(i)))
                {
                    return false;
                }
            }
            
            return true;
        }
        
        if ((field1 instanceof FunctionCall) && (field2 instanceof FunctionCall))
        {
            FunctionCall fc1 = (FunctionCall) field1;
            FunctionCall fc2 = (FunctionCall) field2;
            
            // Calls need equal function names and equivalent arguments.
            return SqlNames.equal(fc1.getName(), fc2.getName()) && isEquivalentNode(fc1.getArgument(), fc2.getArgument());
        }
        
        if ((field1 instanceof ConstantNode) && (field2 instanceof ConstantNode))
        {
            ConstantNode const1 = (ConstantNode) field1;
            ConstantNode const2 = (ConstantNode) field2;
            
            // When both constants are literals, they are compared by data type, literal text and
            // literal value. Otherwise, including when only one is a literal, their constant
            // values are compared.
            if (const1.isLiteral() && const2.isLiteral())
            {
                if (const1.getDataType() != const2.getDataType())
                {
                    return false;
                }
                
                if (!SqlNames.equal(const1.getLiteralText(), const2.getLiteralText()))
                {
                    return false;
                }
                
                // Two null literal values count as equal.
                return ((const1.getLiteralValue() == null) && (const2.getLiteralValue() == null)) || const1.getLiteralValue().equals(const2.getLiteralValue());
            }
            else
            {
                ConstantValue val1 = const1.getConstantValue();
                ConstantValue val2 = const2.getConstantValue();
                
                if (val1.getDataType() != val2.getDataType())
                {
                    return false;
                }
                
                return Objects.equals(val1.getValue(), val2.getValue());
            }
        }
        
        if ((field1 instanceof BinaryExpression) && (field2 instanceof BinaryExpression))
        {
            // Operators are compared by reference.
            if (!(((BinaryExpression) field1).getOperator() == ((BinaryExpression) field2).getOperator()))
            {
                return false;
            }
            
            return isEquivalentNode(((BinaryExpression) field1).getLeft(), ((BinaryExpression) field2).getLeft()) && isEquivalentNode(((BinaryExpression) field1).getRight(), ((BinaryExpression) field2).getRight());
        }
        
        if ((field1 instanceof ConditionExpression) && (field2 instanceof ConditionExpression))
        {
            if (!(((ConditionExpression) field1).getOperator() == ((ConditionExpression) field2).getOperator()))
            {
                return false;
            }
            
            return isEquivalentNode(((ConditionExpression) field1).getLeft(), ((ConditionExpression) field2).getLeft()) && isEquivalentNode(((ConditionExpression) field1).getRight(), ((ConditionExpression) field2).getRight());
        }
        
        if ((field1 instanceof NestedExpression) && (field2 instanceof NestedExpression))
        {
            NestedExpression nested1 = (NestedExpression) field1;
            NestedExpression nested2 = (NestedExpression) field2;
            
            return isEquivalentNode(nested1.getInner(), nested2.getInner());
        }
        
        if ((field1 instanceof ExpressionList) && (field2 instanceof ExpressionList))
        {
            ExpressionList list1 = (ExpressionList) field1;
            ExpressionList list2 = (ExpressionList) field2;
            
            // The lengths must agree before the pairwise comparison.
            if (list1.getExpressions().length != list2.getExpressions().length)
            {
                return false;
            }
            
            for (int i = 0; i < list1.getExpressions().length; i++)
            {
                if (!isEquivalentNode(list1.getExpressions()[i], list2.getExpressions()[i]))
                {
                    return false;
                }
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Only select statements and column items receive the generated alias. Any other item is
     * cloned with its existing alias, which the caller then records as the replacement name.
     */
    private static SelectItem cloneWithRandomAlias(SelectItem item)
    {
        String alias = randomAlias("HPC0123456789");
        if (item instanceof SelectStatement)
        {
            return new SelectStatement(item.getName(), alias, (NodeList) ((SelectStatement) item).getItems().clone(), true, ((SelectStatement) item).getOptions());
        }
        else if (item instanceof ColumnItem)
        {
            return new ColumnItem(item.getTable(), item.getName(), alias, item.getQualifier(), true);
        }
        else
        {
            return (SelectItem) item.clone();
        }
    }
    
    /**
     * Resolves through the catalog using the context's resolve options. expandItem treats a null
     * result as an item that cannot be expanded.
     */
    private static TableInfo resolveTableInfo(SelectStatement select, ParseContext ctx) throws Exception
    {
        return ctx.getCatalog().withOptions(ctx.getResolveOptions()).resolve(select);
    }
    
    /**
     * Expands a single select item. Select statements over aliasable tables are
     * mapped through the alias map when one is given; an asterisk becomes an
     * all-columns item and other items become column references to the target
     * table unless the main asterisk is present.
     *
     * @param ctx           parsing context
     * @param item          SelectItem to process
     * @param addAlias      indicates that the item carries a generated alias
     * @param aliasMap      upper-cased table names mapped to aliases, or null
     * @param targetTable   table the new items refer to
     * @param items         receives the new items
     * @param explicitItems receives select statements over aliasable tables, or null
     * @param mainAsterisk  indicates whether the select list contains a bare asterisk
     * @param expandedItem  receives the item when its table is a plain table, or null
     *
     * @return false if the item cannot be expanded.
     */
    protected static boolean expandItem(ParseContext ctx, SelectItem item, boolean addAlias, Hashtable<String, String> aliasMap, TableRef targetTable, NodeList<SelectItem> items, NodeList<SelectItem> explicitItems, boolean mainAsterisk, NodeList<SelectItem> expandedItem) throws Exception
    {
        // isPlainTable is cleared when the item's table is not a plain table. Such an item is then not
        // recorded in expandedItem.
        boolean isPlainTable = true;
        SelectItem sourceItem = null;
        if (item instanceof SelectStatement)
        {
            SelectStatement stm = (SelectStatement) item;
            
            TableInfo tableInfo = resolveTableInfo(stm, ctx);
            // A statement whose table cannot be resolved stops the whole expansion.
            if (tableInfo == null)
            {
                return false;
            }
            
            if (!(tableInfo.isTable()))
            {
                isPlainTable = false;
            }
            
            if (tableInfo.isAliasable())
            {
                boolean addToExplicit = addAlias;
                // With an alias map, only plain tables whose upper-cased name is a key can be
                // expanded. For example, a table "orders" is looked up as "ORDERS", so the keys
                // must be stored upper-cased.
                if (aliasMap != null)
                {
                    if (!isPlainTable)
                    {
                        return false;
                    }
                    
                    String aliasKey = tableInfo.getName().toUpperCase();
                    
                    if (!aliasMap.containsKey(aliasKey))
                    {
                        return false;
                    }
                    
                    String foundAlias = aliasMap.get(aliasKey);
                    
                    // The replacement refers to the statement's alias as a column of the target
                    // table under a fresh generated alias. It is wrapped in a select named after
                    // the mapped alias.
                    String alias = randomAlias("HPC0123456789");
                    ColumnItem newField = new ColumnItem(targetTable, stm.getAlias(), alias, null, false);
                    
                    NodeList<SelectItem> wrappedItems = new NodeList<>();
                    wrappedItems.add(newField);
                    
                    sourceItem = new SelectStatement(foundAlias, stm.getAlias(), wrappedItems);
                    // A mapped statement is always recorded as explicit. addAlias is cleared so
                    // the replacement is appended to items below.
                    addToExplicit = true;
                    addAlias = false;
                }
                
                // Without a map, a statement is recorded as explicit only when the caller passed
                // addAlias true.
                if (addToExplicit && (explicitItems != null))
                {
                    explicitItems.add(stm);
                }
            }
        }
        
        if (isPlainTable && (expandedItem != null))
        {
            expandedItem.add(item);
        }
        // An item passed with addAlias true and left unmapped adds nothing to items.
        if (!addAlias)
        {
            if (sourceItem == null)
            {
                // An item aliased "*" becomes all columns of the target table. Any other unmapped
                // item adds nothing while the main asterisk is present.
                if (SqlNames.equal(item.getAlias(), "*"))
                {
                    sourceItem = new AllColumnsItem(targetTable);
                }
                else
                {
                    if (mainAsterisk)
                    {
                        sourceItem = null;
                    }
                    else
                    {
                        sourceItem = new ColumnItem(targetTable, item.getAlias());
                    }
                }
            }
            
            if (sourceItem != null)
            {
                items.add(sourceItem);
            }
        }
        
        // Returns true even when nothing was added to items.
        return true;
    }
    
    /**
     * The first pass looks for a bare asterisk by name. The second pass expands the items in order
     * and returns false at the first failure; items already appended to the output lists stay
     * there.
     */
    protected static boolean expandItems(ParseContext ctx, NodeList<SelectItem> selectItems, TableRef targetTable, NodeList<SelectItem> expandedItems, NodeList<SelectItem> explicitItems, Hashtable<String, String> entityAliases, NodeList<SelectItem> currentItems) throws Exception
    {
        List registeredItems = ctx.getNodes(NodeKind.SelectListItem);
        
        boolean mainAsterisk = false;
        for (SelectItem item : selectItems)
        {
            // a bare asterisk in the select list
            if (SqlNames.equal(item.getName(), "*"))
            {
                mainAsterisk = true;
                break;
            }
        }
        
        for (SelectItem item : selectItems)
        {
            // registered select list items are not passed explicit items
            boolean mayBeExplicit = true;
            if (registeredItems != null)
            {
                for (Object registered : registeredItems)
                {
                    // Registered items are matched by reference, not by equals.
                    if (registered == item)
                    {
                        mayBeExplicit = false;
                        break;
                    }
                }
            }
            
            // Registered items are still expanded but get a null explicitItems, so they are never
            // recorded as explicit.
            if (!expandItem(ctx, item, false, entityAliases, targetTable, expandedItems, mayBeExplicit ? explicitItems : null, mainAsterisk, currentItems))
            {
                return false;
            }
        }
        
        return true;
    }
    
    protected static Hashtable<SelectItem, SelectItem> buildReplacementMap(ParseContext ctx, NodeList<SelectItem> originalItems, TableRef targetTable, NodeList<SelectItem> entityItems, NodeList<SelectItem> explicitItems, Hashtable<String, String> entityAliases, NodeList<SelectItem> currentItems) throws Exception
    {
        // Here the asterisk is looked for among the explicit items, not the original ones.
        boolean mainAsterisk = false;
        for (SelectItem item : explicitItems)
        {
            // a bare asterisk in the explicit items
            if (SqlNames.equal(item.getName(), "*"))
            {
                mainAsterisk = true;
                break;
            }
        }
        
        
        // first we need to find duplicates and replace them with references
        int[] replaceReferences = new int[originalItems.size()];
        // For each index, the stored value is the nearest earlier equivalent item, since later i
        // overwrite earlier ones. For items [a, b, a, a], the references become [0, 0, 1, 3]:
        // index 3 points to index 2, which points to index 0.
        for (int i = 0; i < originalItems.size(); i++)
        {
            for (int j = i + 1; j < originalItems.size(); j++)
            {
                if (isEquivalentNode(originalItems.get(i), originalItems.get(j)))
                {
                    // stored one-based so that zero means no duplicate
                    replaceReferences[j] = i + 1;
                }
            }
        }
        
        // for each item we find a matching item in the items list and store its name to use it as replacement
        // if we cannot find one we add new items to the list based on duplicates of the source items
        String[] replaceValues = new String[originalItems.size()];
        for (int i = 0; i < originalItems.size(); i++)
        {
            SelectItem origItem = originalItems.get(i);
            if (replaceReferences[i] > 0)
            {
                // The earlier index is already filled because this loop runs in ascending order.
                replaceValues[i] = replaceValues[replaceReferences[i] - 1];
                continue;
            }
            
            SelectItem matchedItem = findMatchingItem(origItem, explicitItems);
            if (matchedItem != null)
            {
                replaceValues[i] = matchedItem.getAlias();
            }
            else
            {
                // With an asterisk among the explicit items, an unmatched item that is not a
                // statement gets no replacement and stays as written.
                if (mainAsterisk && !(origItem instanceof SelectStatement))
                {
                    replaceValues[i] = null;
                    continue;
                }
                
                SelectItem newItem = cloneWithRandomAlias(origItem);
                replaceValues[i] = newItem.getAlias();
                // The alias is recorded before expansion and dropped when the item cannot be
                // expanded, so the item then stays as written.
                if (!expandItem(ctx, newItem, true, entityAliases, targetTable, entityItems, explicitItems, mainAsterisk, currentItems))
                {
                    replaceValues[i] = null;
                }
            }
        }
        
        Hashtable<SelectItem, SelectItem> replaceMap = new Hashtable<>();
        for (int i = 0; i < originalItems.size(); i++)
        {
            // A null value leaves the item out of the map, so replaceItems keeps it unchanged.
            if (replaceValues[i] != null)
            {
                // Becomes a column reference with no table, whose name and alias are both the
                // replacement value.
                replaceMap.put(originalItems.get(i), new ColumnItem(null, replaceValues[i], replaceValues[i], null, false));
            }
        }
        
        return replaceMap;
    }
}
