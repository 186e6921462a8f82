/*
 * Renders small templates written to a temporary directory through ParsedTemplate and checks the
 * render tag. The tests cover templates from files, inline text and compiled classes, output sent
 * to files and items, catch and finally handling, the errors the tag raises, and spreadsheet
 * templates. Every test shares one RenderContext that writes to a byte buffer and holds an item
 * user whose name is Ann. The shared error state and template stack on that context are checked
 * after failures.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderTagTest {
  @TempDir Path dir;
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  RenderContext ctx = new RenderContext(out);

  @BeforeEach
  void setUp() throws Exception {
    ctx.getItem("user").set("name", "Ann");
    // inner.rsb fills in name from its input item, and bad.rsb writes partial before failing to
    // validate a missing item.
    write("inner.rsb", "Hello [name]!");
    write("bad.rsb", "partial\n<arc:validate item=\"nope\"/>");
  }

  void write(String name, String text) throws Exception {
    Files.writeString(dir.resolve(name), text);
  }

  /**
   * Each call rewrites main.rsb and returns everything in the buffer, which includes output from
   * earlier calls unless the buffer is reset.
   */
  String render(String text) throws Exception {
    write("main.rsb", text);
    ParsedTemplate t = new ParsedTemplate(dir.resolve("main.rsb").toString(), dir.toString());
    t.load();
    t.render(ctx);
    return out.toString("UTF-8");
  }

  @Test
  void rendersByNameAndInline() throws Exception {
    // Both the arc: and the rsb: prefix work, and templatedata renders inline text against the
    // current items. CompiledHello.rsb resolves to the class of that name below, and the stray
    // closing tag passes through as text.
    assertEquals("<b>Hello Ann!</b>x AnnHi Ann</arc:render>",
        render("<b><arc:render template=\"inner.rsb\" in=\"user\"/></b><rsb:render templatedata=\"x [user.name]\"></rsb:render><arc:render template=\"CompiledHello.rsb\" in=\"user\"/></arc:render>"));
  }

  @Test
  void rendersIntoFileAndItems() throws Exception {
    // setter.rsb writes into the item named by out; an empty rendered value adds no value, so the
    // count for empty stays zero.
    write("setter.rsb", "<arc:render templatedata=\"v\" to=\"result.v\"/><arc:render templatedata=\"\" to=\"result.empty\"/>");
    // saveas sends output to a file and to sends it into an item field rather than the page.
    // Without in, name is empty, which gives Hello !, and a to target without a dot goes to the
    // output item.
    assertEquals("Got Hello Ann!", render("<arc:render template=\"inner.rsb\" in=\"user\" saveas=\"saved.txt\"/>"
        + "<arc:render template=\"inner.rsb\" in=\"user\" to=\"res.body\"/><arc:render template=\"inner.rsb\" to=\"plain\"/>"
        + "<arc:render template=\"setter.rsb\" out=\"result\"/>Got [res.body]"));
    assertEquals("Hello Ann!", Files.readString(dir.resolve("saved.txt")));
    assertEquals("Hello !", ctx.getOutputItem().getValue("plain"));
    assertEquals("v", ctx.findItem("result").getValue("v"));
    assertEquals(0, ctx.findItem("result").getValueCount("empty"));
  }

  @Test
  void catchFinallyAndClear() throws Exception {
    // onerror clear drops the partial output of bad.rsb. The catches are tried in order, and the
    // pattern ARC:val* matches arc:validate despite the case, so that catch alone runs, followed
    // by finally.
    assertEquals("caughtdone", render("<arc:render template=\"bad.rsb\" onerror=\"clear\"><arc:catch code=\"other\">no</arc:catch>"
        + "<arc:catch code=\"ARC:val*\">caught</arc:catch><arc:catch>again</arc:catch><arc:finally>done</arc:finally></arc:render>"));
    out.reset();
    TagException e = assertThrows(TagException.class,
        () -> render("\n<arc:render template=\"bad.rsb\"><arc:catch code=\"x*\">no</arc:catch><arc:finally>F</arc:finally></arc:render>"));
    assertEquals("arc:validate", e.getCode());
    assertEquals("\npartial\nF", out.toString("UTF-8"));
    // The context keeps the thrown error together with the tag name and the line where it was
    // raised.
    assertSame(e, ctx.shared.error);
    assertEquals("arc:validate", ctx.shared.errorTag);
    assertEquals(2, ctx.shared.errorLine);
  }

  @Test
  void errorRaisedInCatchIsTheOneThrown() throws Exception {
    // An error raised inside a catch replaces the one being caught.
    RenderException e = assertThrows(RenderException.class, () -> render("<arc:render template=\"bad.rsb\" onerror=\"clear\">"
        + "<arc:catch code=\"arc:validate\">c<arc:validate item=\"ghost\" code=\"E_NEW\"/></arc:catch></arc:render>"));
    assertEquals("E_NEW", e.getCode());
  }

  @Test
  void errors() throws Exception {
    // A missing file fails with code rsb:parse.
    RenderException e = assertThrows(RenderException.class, () -> render("<arc:render template=\"none.rsb\"/>"));
    assertEquals("rsb:parse: The file 'none.rsb' does not exist.", e.getCode() + ": " + e.getMessage());
    write("loop.rsb", "<arc:render template=\"loop.rsb\"/>");
    // A template that renders itself is stopped, and the template stack is empty again afterwards.
    e = assertThrows(TagException.class, () -> render("<arc:render template=\"loop.rsb\"/>"));
    assertEquals("Unable to render template because scripts circular references.", e.getMessage());
    assertTrue(ctx.shared.templateStack.isEmpty());
    e = assertThrows(TagException.class, () -> render("<arc:render template=\"inner.rsb\" in=\"ghost\"/>"));
    assertEquals("Item ghost used as an input item does not exist.", e.getMessage());
    // Two finally blocks in one render tag are rejected. api:render without a template reports a
    // missing parameter, with the tag name as the code.
    e = assertThrows(TagException.class, () -> render("<arc:render template=\"inner.rsb\"><arc:finally/><arc:finally/></arc:render>"));
    assertEquals("arc:finally can not be repeated within a arc:script section.", e.getMessage());
    e = assertThrows(TagException.class, () -> render("<api:render/>"));
    assertEquals("api:render: The parameter template must be specified.", e.getCode() + ": " + e.getMessage());
  }

  @Test
  void spreadsheetTemplate() throws Exception {
    // Writes a workbook whose first row holds a text cell with a placeholder and a numeric cell.
    try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream file = new FileOutputStream(dir.resolve("sheet.xlsx").toFile())) {
      book.createSheet().createRow(0).createCell(0).setCellValue("Hi [name]");
      book.getSheetAt(0).getRow(0).createCell(1).setCellValue(5);
      book.write(file);
    }
    render("<arc:render template=\"sheet.xlsx\" in=\"user\"/>");
    // The output is a workbook again, with text cells rendered against the input item and numeric
    // cells passed through unchanged.
    try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
      assertEquals("Hi Ann", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
      assertEquals(5, book.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue());
    }
  }
}

/** A template compiled into a class named after its file, for the class lookup. */
class CompiledHello implements Template {
  public String getName() {
    return "CompiledHello";
  }

  public void render(RenderContext context) throws RenderException {
    // Renders a one-line template text through the static ParsedTemplate.render, using the
    // caller's context and items.
    ParsedTemplate.render(new java.util.Vector<>(java.util.List.of("Hi [name]")), context);
  }
}
