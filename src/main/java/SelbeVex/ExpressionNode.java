package SelbeVex;

/**
 * A node of a bound SQL expression tree: its parent, its scope and what it reports once attached.
 */
public interface ExpressionNode {
    ExpressionNode getParent();

    SourceObject getScope();

    void setScope(SourceObject scope);

    void attach(BindContext context) throws Exception;

    boolean isNegation();

    boolean isNullable();

    boolean hasCondition();

    String getColumnName();
}
