/*
 * Parses small templates and renders them against a RenderContext to check validate and assert
 * tags: which settings they require, and how they report failures as RenderException codes and
 * messages. It also checks how CodeWriter turns a render tag with catch and finally blocks into
 * Java source.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ValidateTagTest {
  /**
   * Every test renders into this buffer through ctx, so an empty buffer shows the tags wrote
   * nothing.
   */
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  RenderContext ctx = new RenderContext(out);

  static ParsedTemplate parse(String text) throws Exception {
    ParsedTemplate t = new ParsedTemplate(null);
    t.parse(null, null, text, null, null);
    return t;
  }

  /**
   * Returns code, colon, message. The code is the tag's own name unless the template sets a code
   * attribute.
   */
  String fail(String tag) {
    RenderException e = assertThrows(RenderException.class, () -> parse(tag).render(ctx));
    return e.getCode() + ": " + e.getMessage();
  }

  @Test
  void validates() throws Exception {
    ctx.getItem("conn").set("host", "h");
    ctx.getItem("conn").set("port", "");
    ctx.getItem("_input").set("user", "u");
    // All three pass. conn has host, an assert without an item finds user in _input, and
    // validating conn alone succeeds although its port is empty.
    parse("<arc:validate item=\"conn\" attr=\"host\"/><assert attr=\"user\"/><validate item=\"conn\"/>").render(ctx);
    assertEquals(0, out.size());
    assertEquals("arc:validate: The nope setting is required.", fail("<arc:validate item=\"nope\"/>"));
    // An empty value counts as missing, and item.attr names both at once.
    assertEquals("arc:validate: The port setting is required.", fail("<arc:validate attr=\"conn.port\"/>"));
    assertEquals("arc:validate: The user setting is required.", fail("<arc:validate item=\"conn\" attr=\"user\"/>"));
    assertEquals("assert: The host setting is required.", fail("<assert attr=\"host\"/>"));
    // attribute acts like attr, and the description is expanded against ctx, so [conn.host]
    // becomes h.
    assertEquals("E1: Need h", fail("<arc:validate attribute=\"conn.x\" code=\"E1\" description=\"Need [conn.host]\"/>"));
    assertEquals("arc:validate: Unknown attribute foo.", fail("<arc:validate Foo=\"x\"/>"));
    assertEquals("rsb:validate: Attribute 'item' or 'attr' must be specified for rsb:validate.", fail("<rsb:validate/>"));
  }

  @Test
  void writesCode() throws Exception {
    ParsedTemplate t = parse("<arc:render template=\"a [x]\"><arc:catch code=\"x*\">c\"<arc:render template=\"b\" runlocal=\"0\">"
        + "<arc:catch>n</arc:catch></arc:render></arc:catch><arc:finally>f</arc:finally></arc:render><arc:validate item=\"u\"/>");
    CodeWriter w = new CodeWriter();
    t.accept(w);
    // The nested render gets exr1 and caughtEx1 so its names do not clash with the outer block's.
    // A catch without code matches "*", and runlocal="0" becomes false where the outer render's
    // default is true. The quote in c" is escaped in the written string.
    assertEquals("""
        // line 1
        RSBRenderKeyWord.Exec(new RSBRenderKeyWord("arc:render", "a [x]", null, null, null, null, null, null, true, getWorkingDirectory()/*@*/) {/*@*/
            /*@*/protected boolean execCatches/*@*//*#, delegate#*/(RSBException exr, RSBIntContext ctx) throws RSBException {
                boolean caughtEx = false;
                if (!caughtEx && RSBCatchKeyWord.matches("x*", exr)) {
                    caughtEx = true;
                    ctx.write("c\\"");
                    // line 1
                    RSBRenderKeyWord.Exec(new RSBRenderKeyWord("arc:render", "b", null, null, null, null, null, null, false, getWorkingDirectory()/*@*/) {/*@*/
                        /*@*/protected boolean execCatches/*@*//*#, delegate#*/(RSBException exr1, RSBIntContext ctx) throws RSBException {
                            boolean caughtEx1 = false;
                            if (!caughtEx1 && RSBCatchKeyWord.matches("*", exr1)) {
                                caughtEx1 = true;
                                ctx.write("n");
                            }
                            return caughtEx1;
                        }

                        /*#, null#*//*@*/}/*@*//*#)#*/, ctx);
                }
                return caughtEx;
            }

            /*@*/protected void execFinally/*@*//*#, delegate#*/(RSBIntContext ctx) throws RSBException {
                ctx.write("f");
            }

        /*@*/}/*@*//*#)#*/, ctx);
        // line 1
        RSBValidateKeyWord.Exec(new RSBValidateKeyWord("arc:validate", "u", null, null, null), ctx);
        """, w.toString());
    List<String> names = new ArrayList<>();
    // Only the two top-level tags reach the callback; catch, finally and the nested render do not.
    t.accept(names::add);
    assertEquals(List.of("arc:render", "arc:validate"), names);
  }
}
