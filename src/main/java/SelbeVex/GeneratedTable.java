package SelbeVex;

import java.sql.Statement;

/**
 * A table whose rows are built in memory rather than read from storage.
 */
abstract class GeneratedTable {
    protected final Statement statement;
    protected final ColumnInfo[] columns;

    protected GeneratedTable(Statement statement, ColumnInfo[] columns) {
        this.statement = statement;
        this.columns = columns;
    }

    public abstract RowSource buildRows() throws Exception;
}
