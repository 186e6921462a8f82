package SelbeVex;

/**
 * The kinds under which nodes are registered with the parse context.
 */
enum NodeKind
{
    SelectListItem
}
