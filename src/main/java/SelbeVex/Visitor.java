package SelbeVex;

/**
 * Walks the tags of a template. A CodeWriter gets code from each tag; any other visitor sees the
 * tag names.
 */
public interface Visitor
{
    void visitTag(String name);
}
