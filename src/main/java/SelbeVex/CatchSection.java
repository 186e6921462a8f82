package SelbeVex;

import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * The catch section of a render tag: given the error, it renders its body and counts as handled
 * when the error's code matches its code pattern ('*' matches any text; no code matches any).
 */
class CatchSection implements Tag
{
    //Names under which this tag is recognized.
    static final MessageKeys keywords = new MessageKeys("catch", "rsb:catch", "api:catch", "arc:catch");
    private String tagName=null;
    private TagNode node;
    private String code="*";
    private RenderException error=null;
    private boolean handled=false;

    public CatchSection(TagNode node) throws TagException
    {
        this.node=node;
        this.tagName=keywords.resolveName(this.node);

        for(Enumeration e = node.attributes.elements();e.hasMoreElements();)
        {
            TagAttribute attr=(TagAttribute)e.nextElement();
            if (attr.getName().equalsIgnoreCase("code"))
            {
                this.code=attr.getValue();
            }
            else
            {
                throw new TagException(this.getTagName(), "Unknown attribute " + attr.getName() + ".", this.node);
            }
        }
    }

    public void setError(RenderException error)
    {
        this.error=error;
    }

    public boolean isHandled()
    {
        return this.handled;
    }

    private boolean matches(String errorCode)
    {
        String[] parts=this.code.split("\\*", -1);
        for (int i=0;i<parts.length;i++)
        {
            parts[i]=Pattern.quote(parts[i]);
        }
        String pattern=String.join(".*", parts);
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(errorCode==null ? "" : errorCode).matches();
    }

    @Override
    public void renderTo(RenderContext context) throws RenderException
    {
        this.handled=matches(this.error.getCode());
        if (this.handled)
        {
            ParsedTemplate.render(this.node.children, context);
        }
    }

    @Override
    public String getTagName()
    {
        return this.tagName;
    }

    /**
     * A CodeWriter gets a test of the error variable of the enclosing catch method, run only while
     * no earlier section caught the error.
     */
    @Override
    public void accept(Visitor visitor) throws RenderException
    {
        if (visitor instanceof CodeWriter)
        {
            CodeWriter writer=(CodeWriter)visitor;
            writer.append("if (!" + writer.useVariable("caughtEx") + " && RSBCatchKeyWord.matches(" + CodeWriter.literal(this.code) + ", " + writer.useVariable("exr") + ")) {").newLine().indent();
            writer.append(writer.useVariable("caughtEx") + " = true").endStatement();
            ParsedTemplate.accept(this.node.children, visitor);
            writer.outdent().append("}").newLine();
        }
        else
        {
            visitor.visitTag(this.getTagName());
        }
    }
}
