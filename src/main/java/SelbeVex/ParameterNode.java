package SelbeVex;

/**
 * A query parameter, written ? in the query text.
 */
class ParameterNode extends LeafExpression
{
}
