package SelbeVex;

/**
 * An expression that refers to a table source and a condition binding.
 */
public interface ReferencingExpression {
    ConditionBinding getCondition();

    SourceObject getSource();
}
