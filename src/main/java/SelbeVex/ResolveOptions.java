package SelbeVex;

/**
 * Options for resolving tables through the catalog; there are none yet.
 */
class ResolveOptions
{
}
