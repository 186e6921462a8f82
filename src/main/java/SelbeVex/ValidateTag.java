/*
 * Implements a validation tag (also recognized as assert) that checks whether an item exists or
 * whether one of its attributes has a non-empty value. If the check fails, it throws a
 * TagException with a code (by default the tag name) and a message (by default "The <name> setting
 * is required."). The constructor reads the attributes, renderTo wraps validate with context
 * bookkeeping, and writeCode emits equivalent generated code.
 */
package SelbeVex;

import java.util.Enumeration;

public class ValidateTag implements Tag
{
    //Names under which this tag is recognized.
    static final MessageKeys keywords = new MessageKeys("validate", "rsb:validate", "api:validate", "arc:validate", "assert");
    private String tagName=null;
    protected TagNode node;
    protected Expression item=null;
    protected Expression attribute=null;
    protected Expression code=null;
    protected Expression message=null;


    public ValidateTag(TagNode node) throws TagException
    {
        this.node=node;
        this.tagName=keywords.resolveName(this.node);

        for(Enumeration e = this.node.attributes.elements();e.hasMoreElements();)
        {
            TagAttribute attr=(TagAttribute)e.nextElement();
            String attrName=attr.getName();
            String attrValue=attr.getValue();

            String lowerName=attrName.toLowerCase();
            // item must match exactly, while attribute, description and message accept any name
            // starting with attr, desc or mes.
            if (lowerName.equals("item"))
            {
                this.item=new Expression(attrValue, this.node);
            }
            else if(lowerName.startsWith("attr"))
            {
                this.attribute=new Expression(attrValue, this.node);
            }
            else if(lowerName.equals("code"))
            {
               this.code=new Expression(attrValue, this.node); 
            }
            else if(lowerName.startsWith("desc") || lowerName.startsWith("mes"))
            {
               this.message=new Expression(attrValue, this.node);
            }
            else
            {
                throw new TagException(this.getTagName(), "Unknown attribute " + lowerName + ".", this.node);
            }
        }

        // At least one of item and attr is required; code and message are optional.
        if (this.attribute==null && this.item==null)
        {
            throw new TagException(this.getTagName(), "Attribute 'item' or 'attr' must be specified for " + this.getTagName() + ".", this.node);
        }
    }

    @Override
    public void renderTo(RenderContext context) throws RenderException
    {
        context.setLine(this.node.line);
        context.enter(this);
        try
        {
            ValidateTag.validate(this, context);
        }
        catch(RenderException err)
        {
            context.reportError(this, err);
            throw err;
        }
        finally
        {
            context.leave(this);
        }
    }

    /**
     * Finds the item and attribute to check, marks the result invalid when the item is missing or
     * the attribute has no non-empty first value, and throws with the evaluated code and message.
     */
    public static void validate(ValidateTag boundTag, RenderContext context) throws RenderException
    {
        boolean isValid=true;
        Item itemRef=null;
        String itemName="";
        String itemAttrName="";
        if (boundTag.item!=null)
        {
            itemName=boundTag.item.evaluate(context);
            itemRef=context.findItem(itemName);
        }

        if (boundTag.attribute!=null)
        {
            itemAttrName=boundTag.attribute.evaluate(context);
            // A dotted attribute names its own item and overrides the item attribute: "conn.url"
            // checks url on item conn.
            int pos=itemAttrName.indexOf('.');
            if (pos >= 0)
            {
                //Extract item name.
                itemName=itemAttrName.substring(0, pos);
                itemRef=context.findItem(itemName);
                itemAttrName=itemAttrName.substring(pos+1);
            }
            else if(boundTag.item == null)
            {
                itemRef=context.getInputItem();
            }
        }

        // A missing item always fails, whether or not an attribute was named.
        if(isValid && itemRef==null)
        {
            isValid=false;
        }

        if(isValid && !ScriptUtil.isEmpty(itemAttrName))
        {
            // The attribute needs at least one value, and the value getValue returns must not be
            // empty.
            if(isValid && itemRef.getValueCount(itemAttrName) <= 0)
            {
                isValid=false;
            }

            if(isValid)
            {
                isValid = !ScriptUtil.isEmpty(itemRef.getValue(itemAttrName));
            }
        }

        if (!isValid)
        {
            String finalCode=boundTag.getTagName();
            if (boundTag.code!=null)
            {
                finalCode=boundTag.code.evaluate(context);
            }

            // The default message names the attribute when one was given, otherwise the item: a
            // missing url on conn gives "The url setting is required."
            String proposedMessage="The ";
            if (ScriptUtil.isEmpty(itemAttrName))
            {
                proposedMessage+=itemName;
            }
            else
            {
                proposedMessage+=itemAttrName;
            }
            proposedMessage+=" setting is required.";

            String finalMessage=proposedMessage;
            if (boundTag.message!=null)
            {
                finalMessage=boundTag.message.evaluate(context);
            }

            // The TagException is reported by renderTo against this tag before it propagates.
            throw new TagException(finalCode, finalMessage, boundTag.node);
        }
    }

    @Override
    public String getTagName()
    {
        return this.tagName;
    }

    /**
     * Builds the tag from plain strings without a TagNode, so writeCode emits no location and the
     * item-or-attr check is not applied.
     */
    public ValidateTag(String tagName, String item, String attribute, String code, String message) throws TagException
    {
        this.tagName=tagName;

        if (item!=null) this.item=new Expression(item, null);
        if (attribute!=null) this.attribute=new Expression(attribute, null);
        if (code!=null) this.code=new Expression(code, null);
        if (message!=null) this.message=new Expression(message, null);
    }

    @Override
    public void accept(Visitor visitor) throws RenderException
    {
        if (visitor instanceof CodeWriter)
        {
            writeCode((CodeWriter)visitor);
        }
        else
        {
            visitor.visitTag(this.getTagName());
        }
    }

    /**
     * Emits an RSBValidateKeyWord.Exec call with the tag name, item, attribute, code and message
     * expressions, followed by the context.
     */
    private void writeCode(CodeWriter visitor) throws RenderException
    {
        if (this.node!= null)
        {
            visitor.writeLocation(this.node).newLine();
        }
        visitor.append("RSBValidateKeyWord.Exec(");
        visitor.writeArguments("RSBValidateKeyWord", this.getTagName(), this.item, this.attribute, this.code, this.message).append(", ");
        visitor.appendContext().append(")").endStatement();
    }
}
