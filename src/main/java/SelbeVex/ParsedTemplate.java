/*
 * Turns template text into a tree of text pieces and tag nodes, then renders or visits that tree.
 * parse finds tags with TAG and keeps only names that one of the four tag classes knows. A stack
 * of open tags sends text and nested tags to the innermost open tag: to a Scriptable's own child
 * list, to the tag node, or to the template's top level. render writes each text with its
 * references expanded and lets each tag render itself. accept hands the tags to a visitor, and
 * turns each text into a write call for a CodeWriter.
 */
package SelbeVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A template read from text: plain text with [name] and [item.name] references, and the render,
 * validate, catch and finally tags written <p:keyword attr="value">...</p:keyword> or
 * <p:keyword .../>. Any other markup is text.
 */
class ParsedTemplate implements Template
{
    /**
     * Group 1 is / for a closing tag, group 2 the name, group 3 the name="value" pairs (values
     * without quotes), and group 4 / for a self-closing tag; e.g. <p:render a="1"/> gives the
     * groups "", p:render, ' a="1"' and "/".
     */
    private static final Pattern TAG=Pattern.compile("<(/?)([\\w:]+)((?:\\s+[\\w:]+\\s*=\\s*\"[^\"]*\")*)\\s*(/?)>");
    private static final Pattern ATTRIBUTE=Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");
    public String workingDirectory;
    private String fileName;
    /**
     * Holds Strings and TagNodes mixed, in the order they appear in the text.
     */
    private Vector<Object> children=new Vector<Object>();

    public ParsedTemplate(String fileName)
    {
        this(fileName, null);
    }

    public ParsedTemplate(String fileName, String baseDir)
    {
        this.fileName=fileName;
        this.workingDirectory=baseDir;
    }

    @Override
    public String getName()
    {
        return this.fileName;
    }

    public boolean exists()
    {
        return new File(this.fileName).exists();
    }

    public void load() throws RenderException
    {
        try
        {
            // The encoding is null here, so the file is read as UTF-8.
            parse(this.workingDirectory, this.fileName, null, new FileInputStream(this.fileName), null);
        }
        catch (IOException err)
        {
            throw new RenderException("rsb:parse", "Unable to read '" + this.fileName + "': " + ErrorUtil.describe(err));
        }
    }

    /**
     * Parses data, or when data is null the text read from stream (UTF-8 when encoding is null),
     * into this template's text and tags. The tags get baseDir as their working directory.
     */
    public void parse(String baseDir, String fileName, String data, InputStream stream, String encoding) throws RenderException
    {
        // baseDir replaces the working directory even when it is null.
        this.workingDirectory=baseDir;
        if (fileName!=null)
        {
            this.fileName=fileName;
        }
        if (data==null)
        {
            try
            {
                data=new String(stream.readAllBytes(), encoding==null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
                stream.close();
            }
            catch (IOException err)
            {
                throw new RenderException("rsb:parse", "Unable to read '" + this.fileName + "': " + ErrorUtil.describe(err));
            }
        }

        // Tags still open hold the text and tags that follow. A closing tag that does not close
        // the innermost open one is text.
        Stack<TagNode> open=new Stack<TagNode>();
        Matcher m=TAG.matcher(data);
        int last=0;
        // Line numbers start at 1 and grow by the newlines passed, both in text and inside tags.
        int line=1;
        while (m.find())
        {
            String name=m.group(2);
            boolean closing=m.group(1).length()>0;
            // A skipped match leaves last where it was, so its markup stays part of the next text
            // piece.
            if (!isKeyword(name) || (closing && (open.isEmpty() || !open.peek().name.equalsIgnoreCase(name))))
            {
                continue;
            }
            String text=data.substring(last, m.start());
            addText(open, text);
            // Counts newlines as the drop in length when they are removed; e.g. "a\nb\n" adds 2.
            line+=text.length()-text.replace("\n", "").length();
            last=m.end();
            if (closing)
            {
                open.pop();
                continue;
            }

            // The node records the line the tag starts on.
            TagNode node=new TagNode(this, name, line);
            Matcher a=ATTRIBUTE.matcher(m.group(3));
            while (a.find())
            {
                node.attributes.addElement(new TagAttribute(a.group(1), a.group(2)));
            }
            // The tag is created after its attributes are collected, so its constructor can read
            // them.
            node.keyword=createTag(node);
            // A new tag goes to the top level, to a Scriptable parent through addChild, or
            // otherwise to the parent node through adopt.
            if (open.isEmpty())
            {
                this.children.addElement(node);
            }
            else if (open.peek().keyword instanceof Scriptable)
            {
                ((Scriptable)open.peek().keyword).addChild(node);
            }
            else
            {
                open.peek().adopt(node);
            }
            // Only a tag without the closing / is pushed, so the text that follows nests inside
            // it.
            if (m.group(4).length()==0)
            {
                open.push(node);
            }
            line+=m.group().length()-m.group().replace("\n", "").length();
        }
        // Trailing text goes to the innermost tag still open; a tag left unclosed raises no error.
        addText(open, data.substring(last));
    }

    private static boolean isKeyword(String name)
    {
        // Each MessageKeys.contains ignores case, so the tag names match in any letter case.
        return RenderTag.keywords.contains(name) || ValidateTag.keywords.contains(name) || CatchSection.keywords.contains(name) || FinallySection.keywords.contains(name);
    }

    private static Tag createTag(TagNode node) throws TagException
    {
        if (RenderTag.keywords.contains(node.name))
        {
            return new RenderTag(node);
        }
        if (ValidateTag.keywords.contains(node.name))
        {
            return new ValidateTag(node);
        }
        if (CatchSection.keywords.contains(node.name))
        {
            return new CatchSection(node);
        }
        // Reached only for finally names, because parse passes only names that isKeyword accepts.
        return new FinallySection(node);
    }

    private void addText(Stack<TagNode> open, String text)
    {
        // Empty text between two tags is not stored.
        if (text.length()>0)
        {
            (open.isEmpty() ? this.children : open.peek().children).addElement(text);
        }
    }

    @Override
    public void render(RenderContext context) throws RenderException
    {
        render(this.children, context);
    }

    public void accept(Visitor visitor) throws RenderException
    {
        accept(this.children, visitor);
    }

    /**
     * Writes the text, with its references replaced, and renders the tags.
     */
    static void render(Vector<Object> children, RenderContext context) throws RenderException
    {
        for (Object child : children)
        {
            if (child instanceof TagNode)
            {
                ((TagNode)child).keyword.renderTo(context);
            }
            else
            {
                try
                {
                    // References are expanded against the context's input item, and the result is
                    // written as UTF-8.
                    context.getOutput().write(Expression.expand((String)child, context, context.getInputItem()).getBytes(StandardCharsets.UTF_8));
                }
                catch (IOException err)
                {
                    throw new RenderException("rsb:write", ErrorUtil.describe(err));
                }
            }
        }
    }

    /**
     * Lets the visitor visit the tags. A CodeWriter also gets each text as a write of the context.
     */
    static void accept(Vector<Object> children, Visitor visitor) throws RenderException
    {
        for (Object child : children)
        {
            if (child instanceof TagNode)
            {
                ((TagNode)child).keyword.accept(visitor);
            }
            else if (visitor instanceof CodeWriter)
            {
                CodeWriter writer=(CodeWriter)visitor;
                // Each text piece becomes one write statement on the context, holding the text as
                // a literal.
                writer.appendContext().append(".write(" + CodeWriter.literal(child) + ")").endStatement();
            }
        }
    }
}
