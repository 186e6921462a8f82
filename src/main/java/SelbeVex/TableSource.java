package SelbeVex;

/**
 * A table, by name, as the source of an expression.
 */
public class TableSource implements SourceObject {
    private final String name;

    public TableSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
