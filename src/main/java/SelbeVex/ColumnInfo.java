package SelbeVex;

/**
 * A column, by name.
 */
class ColumnInfo {
    private final String name;

    ColumnInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
