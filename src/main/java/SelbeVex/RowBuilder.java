package SelbeVex;

import java.util.Map;

/**
 * Sets the columns of a row by name and builds it; each build gives a new row, so one builder can
 * be reused for many.
 */
interface RowBuilder {
    RowBuilder set(String column, Object value);

    Map<String, Object> build();
}
