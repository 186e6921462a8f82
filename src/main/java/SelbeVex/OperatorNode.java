package SelbeVex;

/**
 * An operator in a bound expression tree. Its scope is the source it was registered with until a
 * subclass takes another; applied to a value it gives transform(value), by default the value.
 */
public abstract class OperatorNode implements ExpressionNode {
    private final String name;
    private final ExpressionNode parent;
    private SourceObject scope;

    protected OperatorNode(String name, ExpressionNode parent) {
        this.name = name;
        this.parent = parent;
    }

    protected void registerSource(SourceObject source) {
        this.scope = source;
    }

    @Override
    public ExpressionNode getParent() {
        return parent;
    }

    @Override
    public SourceObject getScope() {
        return scope;
    }

    @Override
    public void setScope(SourceObject scope) {
        this.scope = scope;
    }

    /** The operator binds nothing beyond the source it was registered with. */
    @Override
    public void attach(BindContext context) throws Exception {
    }

    protected Value negate(Value value) {
        return value;
    }

    protected Value transform(Value value) {
        return value;
    }

    @Override
    public boolean isNegation() {
        return false;
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    @Override
    public boolean hasCondition() {
        return false;
    }

    @Override
    public String getColumnName() {
        return null;
    }

    public Value apply(Value operand) {
        return transform(operand);
    }

    @Override
    public String toString() {
        return name;
    }
}
