package SelbeVex;

import java.util.Vector;

/**
 * A tag as written in a parsed template: its name, attributes and line, the template holding it,
 * the Tag built for it, and the text and tags written inside it.
 */
public class TagNode
{
    String name;
    Vector<TagAttribute> attributes=new Vector<TagAttribute>();
    int line;
    ParsedTemplate script;
    Tag keyword;
    Vector<Object> children=new Vector<Object>();

    TagNode(ParsedTemplate script, String name, int line)
    {
        this.script=script;
        this.name=name;
        this.line=line;
    }

    void adopt(TagNode child)
    {
        this.children.addElement(child);
    }
}
