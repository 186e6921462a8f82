package SelbeVex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row builder that keeps the values set so far and copies them into each row it builds.
 */
class DefaultRowBuilder implements RowBuilder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public RowBuilder set(String column, Object value) {
        values.put(column, value);
        return this;
    }

    @Override
    public Map<String, Object> build() {
        return new LinkedHashMap<>(values);
    }
}
