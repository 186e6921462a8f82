package SelbeVex;

/**
 * A SQL value; a null object is SQL NULL.
 */
public class Value {
    private final Object value;

    public Value(Object value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * Compares two values of one comparable type: below zero, zero or above zero.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    int compare(Value other, ComparisonContext context) {
        return ((Comparable) value).compareTo(other.value);
    }
}
