package SelbeVex;

/**
 * A query node with no expressions below it, such as a column, a constant or a parameter.
 */
abstract class LeafExpression extends SqlNode {
}
