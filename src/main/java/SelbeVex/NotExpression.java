/*
 * An operator node labeled NOT whose transform yields the three-valued logical negation of its
 * input. The constructor registers the table source with the base node and keeps the condition
 * binding. attach supplies the comparison context that negate needs, and copies the parent's scope
 * when a parent exists.
 */
package SelbeVex;

public class NotExpression extends OperatorNode implements ReferencingExpression, ExpressionNode {
    
    private boolean negated;
    private TableSource source;
    private ConditionBinding condition;
    private ComparisonContext context;
    
    public NotExpression(TableSource source, ExpressionNode parent, ConditionBinding condition, boolean negated) {
        super("NOT", parent);
        this.negated = negated;
        registerSource(source);
        this.source = source;
        this.condition = condition; 
    }
    @Override
    public ConditionBinding getCondition() {
        return this.condition;
    }
    @Override
    public SourceObject getSource() {
        return this.source;
    }
    @Override
    public void attach(BindContext bindContext)
            throws Exception {
        super.attach(bindContext);
        this.context = bindContext.getComparisonContext();
        ExpressionNode p = getParent();
        if (p != null) {
            setScope(p.getScope());
        }
    }
    // Three-valued NOT: NULL stays NULL, FALSE becomes TRUE, anything else becomes FALSE
    @Override
    protected Value negate(Value value) {
        if (value.isNull()) return BooleanValues.NULL;
        // A value that compares equal to FALSE under the bound context gives TRUE, while TRUE or
        // any other non-null value gives FALSE.
        return value.compare(BooleanValues.FALSE, this.context) == 0?BooleanValues.TRUE:BooleanValues.FALSE;
    }
    @Override
    public boolean isNegation() {
        return true;
    }
    @Override
    public boolean isNullable() {
        // The negated flag alone is enough to make the node nullable.
        return super.isNullable() || this.negated;
    }
    @Override
    public boolean hasCondition() { return this.condition != null || super.hasCondition(); }
    @Override
    public String getColumnName() {
        // Null if there is no condition or the condition has no column.
        return this.condition == null ? null : (this.condition.getColumn() == null ? null : this.condition.getColumn().getName());
    }
    @Override
    protected Value transform(Value value) {
        return negate(value);
    }
}
