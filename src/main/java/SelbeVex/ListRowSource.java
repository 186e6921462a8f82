package SelbeVex;

import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Reads rows held in a list, each a map from column name to value. The statement and columns of
 * the table the rows came from are not needed to read them.
 */
class ListRowSource implements RowSource {
    private final List<Map<String, Object>> rows;
    private int index = -1;

    ListRowSource(Statement statement, List<Map<String, Object>> rows, ColumnInfo[] columns) {
        this.rows = rows;
    }

    @Override
    public boolean next() {
        return ++index < rows.size();
    }

    @Override
    public Object getValue(String column) {
        return rows.get(index).get(column);
    }
}
