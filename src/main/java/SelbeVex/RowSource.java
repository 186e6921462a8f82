package SelbeVex;

/**
 * Rows read one at a time: next moves to the next row, getValue reads a column of it.
 */
interface RowSource {
    boolean next();

    Object getValue(String column);
}
