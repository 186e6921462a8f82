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
     * Compares two values of one comparable type: below zero, zero or above zero. Values of
     * unrelated types are never equal and order by their type names.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    int compare(Value other, ComparisonContext context) {
        if (other.value != null && !value.getClass().isInstance(other.value) && !other.value.getClass().isInstance(value)) {
            return value.getClass().getName().compareTo(other.value.getClass().getName());
        }
        return ((Comparable) value).compareTo(other.value);
    }
}
