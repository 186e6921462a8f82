package SelbeVex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value of a tag attribute: text in which [name] stands for an attribute of the input item and
 * [item.name] for an attribute of another item. It is also the base of the query tree's nodes.
 */
public class Expression extends Node
{
    private static final Pattern REFERENCE = Pattern.compile("\\[([^\\[\\]]+)\\]");
    private String text;
    private TagNode node;

    protected Expression()
    {
    }

    public Expression(String text, TagNode node)
    {
        this.text = text;
        this.node = node;
    }

    public String getText()
    {
        return text;
    }

    /**
     * The text with its references replaced; a reference to a missing item or attribute gives the
     * empty string.
     */
    public String evaluate(RenderContext context)
    {
        return expand(text, context, context.getInputItem());
    }

    /**
     * Replaces the references in text: [name] from the given item, [item.name] from the context's
     * item of that name when there is a context.
     */
    static String expand(String text, RenderContext context, Item input)
    {
        if (text == null)
        {
            return null;
        }
        Matcher m = REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find())
        {
            String ref = m.group(1).trim();
            Item item = input;
            int dot = ref.indexOf('.');
            if (dot > 0 && context != null)
            {
                item = context.findItem(ref.substring(0, dot));
                ref = ref.substring(dot + 1);
            }
            String value = item == null ? null : item.getValue(ref);
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
