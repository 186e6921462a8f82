package SelbeVex;

/**
 * The plan a rewriter builds for a query; it holds nothing yet.
 */
class QueryPlan
{
}
