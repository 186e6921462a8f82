package SelbeVex;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

/**
 * Helpers of the template tags: paths, lists, references and the lookup of packaged and compiled
 * templates.
 */
class ScriptUtil
{
    static boolean isEmpty(String value)
    {
        return StringUtils.isEmpty(value);
    }

    /**
     * name as is when it is absolute or there is no base directory, else name within baseDir.
     */
    static String resolvePath(RenderContext context, String baseDir, String name)
    {
        if (baseDir==null || new File(name).isAbsolute())
        {
            return name;
        }
        return new File(baseDir, name).getPath();
    }

    /**
     * name with its '~' replaced by the user's home directory.
     */
    static String resolveHome(RenderContext context, String name)
    {
        int pos=name.indexOf('~');
        return name.substring(0, pos) + System.getProperty("user.home") + name.substring(pos+1);
    }

    static String getDirectory(String file)
    {
        return new File(file).getParent();
    }

    /**
     * The trimmed, non-empty entries of text, split at the separators (a comma when null).
     */
    static Vector<String> splitList(String text, String separators)
    {
        Vector<String> list=new Vector<String>();
        for (String entry : text.split("[" + (separators==null ? "," : separators) + "]"))
        {
            if (entry.trim().length()>0)
            {
                list.addElement(entry.trim());
            }
        }
        return list;
    }

    /**
     * text with its references replaced from item.
     */
    static String expand(String text, Item item)
    {
        return Expression.expand(text, null, item);
    }

    /**
     * The template packaged as a class-path resource of that name, or null.
     */
    static Template loadPackaged(RenderContext context, String file, String baseDir) throws RenderException
    {
        InputStream stream=context.openStream(file);
        if (stream==null)
        {
            return null;
        }
        ParsedTemplate template=new ParsedTemplate(file, baseDir);
        template.parse(baseDir, file, null, stream, null);
        return template;
    }

    /**
     * A class of this package named after the file (without directory and extension) that is a
     * Template, or null.
     */
    static Template loadCompiled(RenderContext context, String file, String baseDir, String name)
    {
        String className=new File(file).getName();
        if (className.indexOf('.')>0)
        {
            className=className.substring(0, className.indexOf('.'));
        }
        try
        {
            Class<?> type=Class.forName("SelbeVex." + className);
            if (Template.class.isAssignableFrom(type))
            {
                return (Template)type.getDeclaredConstructor().newInstance();
            }
        }
        catch (ReflectiveOperationException err)
        {
        }
        return null;
    }
}
