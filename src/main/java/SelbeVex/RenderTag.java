/*
 * Implements a render tag that loads a template and renders it into a child context. The template
 * comes from inline data, a spreadsheet file, or a packaged, compiled or parsed script. The
 * constructor reads the tag's attributes, and addChild collects catch and finally sections. The
 * static renderTo picks where output goes (a file, a memory buffer or the parent output), shares
 * state and items with the child, and renders. It then runs the catch sections for a
 * RenderException, runs the finally section in every case, and rethrows any error still pending.
 * writeCode emits equivalent generated code for a CodeWriter.
 */
package SelbeVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RenderTag implements Tag,Renderable,Scriptable
{
    //Names under which this tag is recognized.
    static final MessageKeys keywords = new MessageKeys("render", "rsb:render", "api:render","arc:render");
    private String tagName=null;
    private TagNode node;
    private Expression template=null;
    private Expression templateData=null;
    private Expression input;
    private Expression output;
    private Expression to;
    private Expression saveAs=null;
    /**
     * The single finally section added by addChild; it is run after every render attempt.
     */
    FinallySection finallyBlock=null;
    /**
     * Catch sections in the order they were added; runCatches tries them in that order.
     */
    private Vector catches=new Vector();
    private String parseError=null;
    /**
     * Holds the error to rethrow once the finally section has run; it is cleared before the throw.
     */
    private RenderException pendingException=null;
    /**
     * Its contents are added to every child's _input item, and template names are expanded against
     * it.
     */
    private Item inputItem=new Item("rsb:render input item");
    private String onError=null;
    private String baseDir=null;
    /**
     * When false, loadTemplate uses the template file's own directory as the base directory.
     */
    private boolean runLocal=true;


    public RenderTag(TagNode node) throws TagException
    {
        this.node=node;
        this.tagName=keywords.resolveName(this.node);
        this.baseDir=this.node.script.workingDirectory;
        this.catches=new Vector();

        for(Enumeration e = node.attributes.elements();e.hasMoreElements();)
        {
            TagAttribute attr=(TagAttribute)e.nextElement();
            String attrName=attr.getName();
            String attrValue=attr.getValue();

            // templatedata is tested before the template prefix test below, which would otherwise
            // catch it.
            if (attrName.equalsIgnoreCase("templatedata"))
            {
                this.templateData=new Expression(attrValue, this.node);
            }
            else if (attrName.equalsIgnoreCase("in")||attrName.equalsIgnoreCase("input"))
            {
                this.input=new Expression(attrValue, this.node);
            }
            else if (attrName.equalsIgnoreCase("out")||attrName.equalsIgnoreCase("output"))
            {
                this.output=new Expression(attrValue, this.node);
            }
            else if (attrName.equalsIgnoreCase("to"))
            {
                this.to=new Expression(attrValue, this.node);
            }
            else if (attrName.equalsIgnoreCase("saveas"))
            {
                this.saveAs=new Expression(attrValue, this.node);
            }
            else if (attrName.startsWith("runlocal"))
            {
                // Only "true" or "1", in any case, enable it; any other value turns it off.
                this.runLocal=(attrValue.toLowerCase().equals("true") || attrValue.toLowerCase().equals("1"));
            }
            else if(attrName.equalsIgnoreCase("onerror"))
            {
                this.onError=attrValue;
            }
            else if (attrName.toLowerCase().startsWith("template"))
            {
                this.template=new Expression(attrValue, this.node);
            }
            else
            {
                throw new TagException(this.getTagName(), "Unknown keyword parameter " + attrName + ".", this.node);
            }
        }

        // Either a template name or inline template data is required.
        if (this.template==null && this.templateData==null)
        {
            throw new TagException(this.getTagName(), "The parameter template must be specified.", this.node);
        }

        if (this.parseError!=null)
        {
            throw new TagException(this.getTagName(), parseError, this.node);
        }
    }

    /**
     * Records the line, reports any RenderException against this tag before rethrowing it, and
     * always leaves the context.
     */
    @Override
    public void renderTo(RenderContext context) throws RenderException
    {
        context.setLine(this.node.line);
        context.enter(this);
        try
        {
            RenderTag.renderTo(this, context);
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
     * Does the rendering for boundTag. The stream opened here, whether a file or a buffer, is
     * closed in the outer finally, and IOException on close is ignored.
     */
    public static void renderTo(RenderTag boundTag, RenderContext context) throws RenderException
    {
        RenderContext parentContext=context;
        RenderContext childContext;
        Object renderTarget=null;
        OutputStream stream = null;
        try
        {
            Template template = boundTag.loadTemplate(context);

            // Checked after loading but before pushing the name, so more than 200 nested renders
            // on the shared stack fail here.
            if (context.shared.templateStack.size() > 200)
            {
                throw new TagException(boundTag.getTagName(), "Unable to render template because scripts circular references.", boundTag.node);
            }


            if (boundTag.saveAs!=null)
            {
                // The save path is resolved against the tag's base directory.
                String saveAsName = ScriptUtil.resolvePath(context, boundTag.baseDir, boundTag.saveAs.evaluate(context));
                try
                {
                    stream = new FileOutputStream(saveAsName);
                    renderTarget = stream;
                }
                catch (FileNotFoundException err)
                {
                    throw new TagException(boundTag.getTagName(), "Unable to render template because: " + err.getMessage() + ".", boundTag.node);
                }
                childContext = context.createChild(boundTag, null, stream);
            }
            else if (boundTag.to!=null || (boundTag.onError!=null && StringUtil.matches(boundTag.onError, "clear")))
            {
                stream = new ByteArrayOutputStream();
                renderTarget = stream;
                childContext = context.createChild(boundTag, null, stream);
            }
            else
            {
                childContext = context.createChild(boundTag, null, parentContext.getOutput());
            }

            // Replaces whatever createChild set, so the template stack, global item names and
            // settings are the parent's own objects and the depth check sees every nested render.
            childContext.shared = parentContext.shared;
            childContext.settings = parentContext.settings;

            // Only global items the parent actually holds are copied, and the child gets the same
            // Item objects.
            for (int i=0;i<childContext.shared.globalItemNames.size();i++)
            {
                //Copy the shared items of the parent context into the new context.
                String itemName = parentContext.shared.globalItemNames.get(i);
                if (parentContext.items.get(itemName)!=null)
                {
                    childContext.items.put(itemName, parentContext.items.get(itemName));
                }
            }

            // _input always contains the tag's own input item, followed by each named input item
            // in list order.
            Item inputWrapper = childContext.getOrCreateItem("_input");
            inputWrapper.add(boundTag.inputItem);


            if (boundTag.input != null)
            {
                Vector<String> inputItems = ScriptUtil.splitList(StringUtil.normalizeList(boundTag.input.evaluate(context)), null);
                for (int i = 0; i < inputItems.size(); i++)
                {
                    Item inputItem = context.findItem(inputItems.elementAt(i));
                    if (inputItem == null)
                    {
                        // Every listed input item must exist in the context, or the render fails
                        // before the template runs.
                        throw new TagException(boundTag.getTagName(), "Item " + inputItems.elementAt(i) + " used as an input item does not exist.", boundTag.node);
                    }
                    inputWrapper.add(inputItem);
                }
            }

            if (boundTag.output != null)
            {
                Vector<String> outputItems = ScriptUtil.splitList(StringUtil.normalizeList(boundTag.output.evaluate(context)), null);
                for (int i = 0; i < outputItems.size(); i++)
                {
                    // Output items are taken from the parent and stored in the child under their
                    // own names, so the template writes into the parent's items.
                    Item outputItem = parentContext.getItem(outputItems.elementAt(i));
                    childContext.items.put(outputItem.name, outputItem);
                }
            }

            // Pushed only after setup succeeds; the finally below pops it on every path.
            context.shared.templateStack.push(template.getName());
            try
            {
                template.render(childContext);
                if (renderTarget instanceof ByteArrayOutputStream)
                {
                    byte[] outputBytes = ((ByteArrayOutputStream)renderTarget).toByteArray();
                    try
                    {
                        // An empty result writes nothing and sets no attribute.
                        if (outputBytes!=null && outputBytes.length > 0)
                        {
                            if (boundTag.to == null)
                            {
                                parentContext.getOutput().write(outputBytes);
                            }
                            else
                            {
                                String toName = boundTag.to.evaluate(context);
                                // A to value of item.attr splits at the first dot: "res.body" sets
                                // body on item res, while "body" sets it on the output item; a
                                // leading dot (index 0) also uses the output item with the whole
                                // name.
                                int index = toName.indexOf('.');
                                Item toItem = null;
                                if (index > 0)
                                {
                                    String itemName = toName.substring(0, index);
                                    toItem = context.getItem(itemName);
                                    toName = toName.substring(index+1);
                                }
                                else
                                {
                                    toItem = context.getOutputItem();
                                }
                                toItem.set(toName, TextCodec.decode(outputBytes));
                            }
                        }
                   }
                    catch (Exception e)
                    {
                        // Any failure while copying the output is rethrown as a TagException for
                        // this tag.
                        throw new TagException(boundTag.getTagName(), ErrorUtil.describe(e), boundTag.node);
                    }
                }
            }
            catch(SkipException err)
            {
                //Just catch the skip exception.
            }
            catch (RenderException error)
            {
                boolean caught=false;
                try
                {
                    // If a catch section throws, its new error replaces the original; if no
                    // section handles the error, the original is kept.
                    caught=boundTag.runCatches(error, context);
                }
                catch(RenderException newerr)
                {
                    boundTag.pendingException=newerr;
                    caught=true;
                }

                if(!caught)
                {
                    boundTag.pendingException=error;
                }
            }
            finally
            {
                // The finally section runs after the pop, so it runs outside this template's stack
                // entry.
                context.shared.templateStack.pop();
                try
                {
                    boundTag.runFinally(context);
                }
                finally
                {
                    // A pending error is thrown even when runFinally throws, and it then takes the
                    // place of the finally section's exception.
                    if (boundTag.pendingException!=null)
                    {
                        RenderException error=boundTag.pendingException;
                        boundTag.pendingException=null;
                        throw error;
                    }
                }
            }
        }
        finally
        {
            if (stream!=null)
            {
                try
                {
                    stream.close();
                }
                catch(IOException err)
                {
                }
            }
        }
    }

    protected void runFinally(RenderContext context) throws RenderException
    {
        if (this.finallyBlock!=null)
        {
            this.finallyBlock.renderTo(context);
        }
    }

    /**
     * Sets the error on each catch section and renders it, stopping at the first one that reports
     * it handled; with no catch sections the result is false.
     */
    protected boolean runCatches(RenderException error, RenderContext context) throws RenderException
    {
        for(int i=0;i<this.catches.size();i++)
        {
            CatchSection catchSection=(CatchSection)this.catches.elementAt(i);
            catchSection.setError(error);
            catchSection.renderTo(context);
            if (catchSection.isHandled())
            {
                //The error was caught and an appropriate handling was run.
                return true;
            }
        }
        return false;
    }

    /**
     * Inline templateData takes precedence and is parsed from the evaluated text against the tag's
     * base directory.
     */
    private Template loadTemplate(RenderContext context) throws RenderException
    {
        Template template=null;
        if (this.templateData!=null)
        {
            String data=this.templateData.evaluate(context);
            template=new ParsedTemplate(null);
            ((ParsedTemplate)template).parse(this.baseDir, null, data, null, null);
        }
        else
        {
            String baseDir = this.baseDir;
            String templateName = this.template.evaluate(context);

            boolean isSpreadsheet=false;
            if(templateName.startsWith("template://"))
            {
                isSpreadsheet=true;
                templateName=templateName.substring("template://".length());
            }

            if (templateName.startsWith("compiled://"))
            {
                templateName=templateName.substring("compiled://".length());
            }

            templateName = ScriptUtil.expand(templateName, this.inputItem);

            if (!isSpreadsheet && templateName!=null)
            {
                // Names ending in .xlsx or .xltx are also treated as spreadsheets.
                if (templateName.endsWith(".xlsx") || templateName.endsWith(".xltx"))
                {
                    isSpreadsheet=true;
                }
            }

            String fileName=templateName;

            // A ~ anywhere in the name resolves through the home path; otherwise a relative name
            // is resolved against baseDir.
            if (templateName.indexOf('~')!=-1)
            {
                fileName = ScriptUtil.resolveHome(context, templateName);
            }
            else if (baseDir!=null)
            {
                fileName = ScriptUtil.resolvePath(context, baseDir, templateName);
            }

            if (!this.runLocal)
            {
                baseDir = ScriptUtil.getDirectory(fileName);
            }

            if (isSpreadsheet)
            {
                // A stream from the context takes precedence, and the file's parent directory
                // becomes its base; otherwise the spreadsheet loads from the file with baseDir.
                InputStream parseStream = context == null ? null : context.openStream(fileName);
                if (parseStream != null)
                {
                    template = new SpreadsheetTemplate(fileName, new File(fileName).getParent());
                    ((SpreadsheetTemplate)template).load(parseStream);
                }
                else
                {
                    template = new SpreadsheetTemplate(fileName, baseDir);
                    ((SpreadsheetTemplate)template).load();
                }
            }
            else
            {
                // With feature 1 on, packaged templates are tried before compiled ones; otherwise
                // the order is compiled, then packaged, then a parsed file.
                if (Features.isEnabled(1))
                {
                    template = ScriptUtil.loadPackaged(context, fileName, baseDir);
                }
                if (template==null)
                {
                    template = ScriptUtil.loadCompiled(context, fileName, baseDir, fileName);
                }        
                if (template == null)
                {
                    template = ScriptUtil.loadPackaged(context, fileName, baseDir);
                }
                if (template == null)
                {
                    template = new ParsedTemplate(fileName, baseDir);
                    if (!((ParsedTemplate)template).exists())
                    {
                        // Only the plain parsed file is checked for existence, and a missing file
                        // fails with an rsb:parse error.
                        throw new RenderException("rsb:parse", "The file '" + templateName + "' does not exist.");
                    }

                    ((ParsedTemplate)template).load();
                }
            }
        }

        return template;
    }

    /**
     * Catch sections are kept in document order. A second finally section or any other child is
     * rejected at once; the other child's message is recorded in parseError.
     */
    @Override
    public void addChild(TagNode element) throws TagException
    {
        if (element.keyword instanceof CatchSection)
        {
            node.adopt(element);
            this.catches.addElement(element.keyword);
        }
        else if(element.keyword instanceof FinallySection)
        {
            if(this.finallyBlock!=null)
            {
                throw new TagException(MessageKeys.prefixed(this.getTagName(), "script"), MessageKeys.prefixed(this.getTagName(), "finally") + " can not be repeated within a " + MessageKeys.prefixed(this.getTagName(), "script") + " section.", this.node);
            }

            this.finallyBlock=(FinallySection)element.keyword;
            node.adopt(element);
        }
        else
        {
            this.parseError="Only " + MessageKeys.prefixed(this.getTagName(), "catch") + " or " + MessageKeys.prefixed(this.getTagName(), "finally") + " may be used within " + this.getTagName() + ".";
            throw new TagException(this.getTagName(), parseError, this.node);
        }
    }

    @Override
    public void bindInput(RenderContext context, Item inputTable) throws RenderException
    {

    }

    @Override
    public String getTagName()
    {
        return this.tagName;
    }

    /**
     * Builds the tag from plain strings with no TagNode; only non-null values become expressions,
     * so writeCode emits no location.
     */
    public RenderTag(String tagName, String templateVal, String templateDataVal, String inputVal, String outputVal, String toVal, String saveAsVal, String onErrorVal, boolean runLocalVal, String baseDirVal) throws TagException
    {
        this.tagName=tagName;

        if (templateVal!=null) this.template=new Expression(templateVal, null);
        if (templateDataVal!=null) this.templateData=new Expression(templateDataVal, null);
        if (inputVal!=null) this.input=new Expression(inputVal, null);
        if (outputVal!=null) this.output=new Expression(outputVal, null);
        if (toVal!=null) this.to=new Expression(toVal, null);
        if (saveAsVal!=null) this.saveAs=new Expression(saveAsVal, null);
        this.onError=onErrorVal;
        this.runLocal=runLocalVal;
        this.baseDir=baseDirVal;
    
    }

    /**
     * A CodeWriter gets generated code; any other visitor only receives the tag name.
     */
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
     * Emits an RSBRenderKeyWord.Exec call with the same settings the constructors read, then the
     * context as the last argument.
     */
    private void writeCode(CodeWriter visitor) throws RenderException
    {
        if (this.node!= null)
        {
            visitor.writeLocation(this.node).newLine();
        }
        visitor.append("RSBRenderKeyWord.Exec(");
        visitor.writeArguments("RSBRenderKeyWord", this.getTagName(), this.template, this.templateData, this.input, this.output, this.to, this.saveAs, this.onError, this.runLocal, "getWorkingDirectory()");

        // With catch or finally sections, trim(1) is called and a block is opened that defines
        // execCatches and execFinally methods.
        if ((this.finallyBlock!= null) || (this.catches.size() > 0))
        {
            visitor.trim(1).append("/*@*/) {/*@*/").newLine().indent();

            if (this.catches.size() > 0)
            {
                // The generated execCatches declares exr and caughtEx, lets each catch section
                // write its code, and returns caughtEx.
                visitor.append("/*@*/protected boolean execCatches/*@*//*#, delegate#*/(" + "RSBException " + visitor.declareVariable("exr") + ", " + "RSBIntContext ").append(visitor.getContextName()).append(") throws RSBException {").newLine().indent();

                visitor.append("boolean ").append(visitor.declareVariable("caughtEx")).append(" = false").endStatement();

                for (int i = 0; i < this.catches.size(); i++)
                {
                    ((CatchSection)this.catches.elementAt(i)).accept(visitor);
                }

                visitor.append("return ").append(visitor.useVariable("caughtEx")).endStatement();
                visitor.outdent().append("}").newLine();
                // Both variables are released after the method is closed, so their names can be
                // declared again later.
                visitor.releaseVariable("caughtEx");
                visitor.releaseVariable("exr");
                visitor.endBlock();
            }
            else
            {
                // Appended instead of an execCatches method when there are no catch sections.
                visitor.append("/*#, null#*/");
            }

            if (this.finallyBlock!= null)
            {
                visitor.append("/*@*/protected void execFinally/*@*//*#, delegate#*/(RSBIntContext ").append(visitor.getContextName()).append(") throws RSBException {").newLine().indent();
                this.finallyBlock.accept(visitor);
                visitor.outdent().append("}").newLine();
                visitor.endBlock();
            }
            else
            {
                // Appended instead of an execFinally method when there is no finally section.
                visitor.append("/*#, null#*/");
            }

            visitor.outdent().append("/*@*/}/*@*//*#)#*/");
         }
        else
        {
            // Without sections, trim(1) is called and the call is closed with the text for both
            // missing methods.
            visitor.trim(1).append("/*#, null, null#*/)");
        }

        visitor.append(", ");
        visitor.appendContext().append(")").endStatement();
    }
}
