package SelbeVex;

/**
 * Something an expression takes its values from, such as a table.
 */
public interface SourceObject {
}
