package SelbeVex;

/**
 * The three values of SQL logic.
 */
class BooleanValues {
    static final Value NULL = new Value(null);
    static final Value TRUE = new Value(Boolean.TRUE);
    static final Value FALSE = new Value(Boolean.FALSE);
}
