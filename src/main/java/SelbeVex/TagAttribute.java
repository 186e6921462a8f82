package SelbeVex;

/**
 * An attribute of a tag as written in a template: its name and its value text.
 */
class TagAttribute
{
    private String name;
    private String value;

    TagAttribute(String name, String value)
    {
        this.name=name;
        this.value=value;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }
}
