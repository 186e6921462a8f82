package SelbeVex;

/**
 * The binding of a condition to the column it tests; the column may be null.
 */
public class ConditionBinding {
    private final ColumnInfo column;

    ConditionBinding(ColumnInfo column) {
        this.column = column;
    }

    public ColumnInfo getColumn() {
        return column;
    }
}
