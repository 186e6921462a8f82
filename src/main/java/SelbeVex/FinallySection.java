package SelbeVex;

/**
 * The finally section of a render tag: its body renders after the template, whether or not that
 * failed.
 */
class FinallySection implements Tag
{
    //Names under which this tag is recognized.
    static final MessageKeys keywords = new MessageKeys("finally", "rsb:finally", "api:finally", "arc:finally");
    private String tagName=null;
    private TagNode node;

    public FinallySection(TagNode node) throws TagException
    {
        this.node=node;
        this.tagName=keywords.resolveName(this.node);
    }

    @Override
    public void renderTo(RenderContext context) throws RenderException
    {
        ParsedTemplate.render(this.node.children, context);
    }

    @Override
    public String getTagName()
    {
        return this.tagName;
    }

    /**
     * A CodeWriter gets the code of the body; any other visitor only sees the tag name.
     */
    @Override
    public void accept(Visitor visitor) throws RenderException
    {
        if (visitor instanceof CodeWriter)
        {
            ParsedTemplate.accept(this.node.children, visitor);
        }
        else
        {
            visitor.visitTag(this.getTagName());
        }
    }
}
