package SelbeVex;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * A visitor that builds Java source text for the tags of a template; toString() gives the text.
 * Lines are indented by four spaces per level.
 */
class CodeWriter implements Visitor
{
    private StringBuilder text=new StringBuilder();
    private int level=0;
    private boolean lineStart=true;
    private String contextName="ctx";
    // The names declared for each base name, innermost last.
    private Map<String, Stack<String>> variables=new HashMap<String, Stack<String>>();

    // Tags write their code through the other members; a name alone adds nothing.
    @Override
    public void visitTag(String name)
    {
    }

    public CodeWriter append(String code)
    {
        if (this.lineStart)
        {
            for (int i=0;i<this.level;i++)
            {
                this.text.append("    ");
            }
            this.lineStart=false;
        }
        this.text.append(code);
        return this;
    }

    public CodeWriter newLine()
    {
        this.text.append("\n");
        this.lineStart=true;
        return this;
    }

    public CodeWriter indent()
    {
        this.level++;
        return this;
    }

    public CodeWriter outdent()
    {
        this.level--;
        return this;
    }

    /**
     * Removes the last n characters written.
     */
    public CodeWriter trim(int n)
    {
        this.text.setLength(this.text.length()-n);
        return this;
    }

    public void endStatement()
    {
        append(";").newLine();
    }

    /**
     * Ends a member block with an empty line.
     */
    public void endBlock()
    {
        newLine();
    }

    public CodeWriter writeLocation(TagNode node)
    {
        return append("// line " + node.line);
    }

    /**
     * Writes "new className(a, b, ...)" with each argument as a Java literal, except a String
     * ending in "()", which is written as code.
     */
    public CodeWriter writeArguments(String className, Object... args)
    {
        append("new " + className + "(");
        for (int i=0;i<args.length;i++)
        {
            if (args[i] instanceof String && ((String)args[i]).endsWith("()"))
            {
                append((String)args[i]);
            }
            else
            {
                append(literal(args[i]));
            }
            append(i<args.length-1 ? ", " : "");
        }
        return append(")");
    }

    /**
     * value as a Java literal: null, a boolean, or a string (an Expression gives its text).
     */
    static String literal(Object value)
    {
        if (value==null || value instanceof Boolean)
        {
            return String.valueOf(value);
        }
        String s=value instanceof Expression ? ((Expression)value).getText() : value.toString();
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    public String getContextName()
    {
        return this.contextName;
    }

    public CodeWriter appendContext()
    {
        return append(this.contextName);
    }

    /**
     * A name for a new variable: base itself, or base with a number while an earlier one of that
     * base is still declared.
     */
    public String declareVariable(String base)
    {
        Stack<String> names=this.variables.computeIfAbsent(base, k -> new Stack<String>());
        String name=names.isEmpty() ? base : base + names.size();
        names.push(name);
        return name;
    }

    /**
     * The name of the innermost variable declared for base.
     */
    public String useVariable(String base)
    {
        return this.variables.get(base).peek();
    }

    public void releaseVariable(String base)
    {
        this.variables.get(base).pop();
    }

    @Override
    public String toString()
    {
        return this.text.toString();
    }
}
