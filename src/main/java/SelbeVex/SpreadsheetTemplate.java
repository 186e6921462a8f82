package SelbeVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A spreadsheet (.xlsx or .xltx) used as a template: it renders as a copy of the workbook whose
 * text cells have their references replaced.
 */
class SpreadsheetTemplate implements Template
{
    private String fileName;
    private byte[] workbook;

    /**
     * baseDir is not used: a spreadsheet holds no tags that would resolve names against it.
     */
    public SpreadsheetTemplate(String fileName, String baseDir)
    {
        this.fileName=fileName;
    }

    @Override
    public String getName()
    {
        return this.fileName;
    }

    public void load() throws RenderException
    {
        try
        {
            load(new FileInputStream(this.fileName));
        }
        catch (IOException err)
        {
            throw new RenderException("rsb:parse", "Unable to read '" + this.fileName + "': " + ErrorUtil.describe(err));
        }
    }

    public void load(InputStream stream) throws RenderException
    {
        try (InputStream in=stream)
        {
            this.workbook=in.readAllBytes();
        }
        catch (IOException err)
        {
            throw new RenderException("rsb:parse", "Unable to read '" + this.fileName + "': " + ErrorUtil.describe(err));
        }
    }

    /**
     * Each render works on a fresh copy, so the loaded workbook keeps its references.
     */
    @Override
    public void render(RenderContext context) throws RenderException
    {
        try (XSSFWorkbook book=new XSSFWorkbook(new ByteArrayInputStream(this.workbook)))
        {
            for (Sheet sheet : book)
            {
                for (Row row : sheet)
                {
                    for (Cell cell : row)
                    {
                        if (cell.getCellType()==CellType.STRING)
                        {
                            cell.setCellValue(Expression.expand(cell.getStringCellValue(), context, context.getInputItem()));
                        }
                    }
                }
            }
            book.write(context.getOutput());
        }
        catch (IOException err)
        {
            throw new RenderException("rsb:render", "Unable to render '" + this.fileName + "': " + ErrorUtil.describe(err));
        }
    }
}
