package SelbeVex;

/**
 * A reference to a table by name; references to the same name are equal.
 */
record TableRef(String name)
{
}
