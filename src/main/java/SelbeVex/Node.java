package SelbeVex;

/**
 * The root of the query tree: every expression and query node is a Node.
 */
abstract class Node {
}
