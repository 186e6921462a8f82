package SelbeVex;

/**
 * What an expression is attached to: for now the context its values are compared in.
 */
public class BindContext {
    private final ComparisonContext comparisonContext;

    BindContext(ComparisonContext comparisonContext) {
        this.comparisonContext = comparisonContext;
    }

    ComparisonContext getComparisonContext() {
        return comparisonContext;
    }
}
