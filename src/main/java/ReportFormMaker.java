/*
 * Fills the first sheet of an .xls template and saves the result as a new workbook. writeReport
 * loads the template named by the subclass, keeps the workbook and sheet in shared fields, calls
 * the subclass's doWriteReport, then applies fixed print settings and writes the file. The cell
 * and row helpers all work on that shared sheet and create any row or cell they touch, so they
 * need writeReport to have loaded the sheet first. getReportMakerForFormType picks the subclass by
 * name, and getExcelInstallPath reads the Excel install folder from the Windows registry.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public abstract class ReportFormMaker {
    /**
     * Sheet 0 of the loaded template, which every cell and row helper reads and writes.
     */
    HSSFSheet m_xSheet;
    /**
     * The style helpers add their new styles and fonts to this workbook.
     */
    HSSFWorkbook m_xWorkbook;
    /**
     * This field and m_xAdeptClass are set by writeReport before doWriteReport runs, so subclasses
     * can read them while they fill the sheet.
     */
    Settings m_xSettings;
    Adept_Class m_xAdeptClass;

    /**
     * Any IOException is logged and not rethrown; the result is false when the output file was
     * not written.
     */
    public boolean writeReport(Adept_Class xAdeptClass, Settings xSettings, String sOutputFileNamePath) {
        m_xAdeptClass = xAdeptClass;
        m_xSettings = xSettings;

        try {
            // The path is Globals.PathPrint joined directly to getTemplateFileName() with no
            // separator, so PathPrint must end with one. A missing template raises IOException,
            // and the method returns false.
            m_xWorkbook = new HSSFWorkbook(new POIFSFileSystem(
                    new FileInputStream(Globals.PathPrint + getTemplateFileName())));

            m_xSheet = m_xWorkbook.getSheetAt(0);

            // The subclass fills the sheet here. The print settings that follow are applied
            // afterwards, so they replace whatever the template or the subclass set.
            doWriteReport();

            // Настройка масштаба печати
            HSSFPrintSetup xPrintSetup = m_xSheet.getPrintSetup();

            xPrintSetup.setFitWidth((short) 0);
            xPrintSetup.setFitHeight((short) 0);
            xPrintSetup.setScale((short) 99);

            // The output file is created or overwritten. try-with-resources closes the stream even
            // if write fails, and that failure also returns false.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(sOutputFileNamePath))) {
                m_xWorkbook.write(out);
            }
        } catch (IOException ex) {
            // Only IOException is handled here, so runtime exceptions thrown by doWriteReport
            // reach the caller.
            Logger.getLogger(ReportFormMaker.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * The type name is appended to "ReportForm", so "S" loads ReportFormS, which needs a public
     * no-argument constructor. An unknown name throws ClassNotFoundException. A class that is not
     * a ReportFormMaker fails the cast with ClassCastException.
     */
    public static ReportFormMaker getReportMakerForFormType(String sReportFormTypeName) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        return (ReportFormMaker) (Class.forName("ReportForm" + sReportFormTypeName).newInstance());
    }

    protected abstract String getTemplateFileName();

    protected abstract void doWriteReport();

    /**
     * Returns the "Path" value under each Office version's Excel InstallRoot key, trying version
     * numbers 15.0 down to 1.0 and returning the first match. Each lookup runs "cmd /c reg query",
     * so it depends on cmd and reg being available.
     */
    public static String getExcelInstallPath() throws MSExcelNotFoundException {
        // Перебираем версии MS Excel от новой к старой
        for (int x = 15; x >= 1; x--) {
            try {
                // Ищем Excel в реестре
                InputStream xPrcOutput = Runtime.getRuntime()
                        .exec("cmd /c reg query HKLM\\SOFTWARE\\Microsoft\\Office\\" + Integer.toString(x)
                                + ".0\\Excel\\InstallRoot /v Path").getInputStream();

                // Читаем данные построчно
                BufferedReader xReader = new BufferedReader(new InputStreamReader(xPrcOutput));

                // If no line matches, readLine reaches the end of the output and the next version
                // number is tried.
                while (true) {
                    String sPathRaw = xReader.readLine();
                    if (sPathRaw == null) {
                        break;
                    }
                    if (sPathRaw.lastIndexOf("Path") == -1) {
                        continue;
                    }

                    // Если нашли строку, подходящую под образец, то
                    // выделим из нее путь к Excel
                    int iPos = sPathRaw.lastIndexOf("REG_SZ");
                    if (iPos == -1) {
                        continue;
                    }
                    // 6 is the length of "REG_SZ", and the loop below skips the spaces after it.
                    // The line "    Path    REG_SZ    X:\Office" gives "X:\Office". If nothing
                    // follows the token, an empty string is returned.
                    iPos += 6;

                    // Обрежем лишние пробелы
                    while (iPos < sPathRaw.length() && sPathRaw.charAt(iPos) == ' ') {
                        iPos++;
                        if (iPos >= sPathRaw.length()) {
                            break;
                        }
                    }

                    return sPathRaw.substring(iPos);
                }
            } catch (IOException ex) {
                // A failed exec or read is logged, and the search goes on with the next lower
                // version.
                Logger.getLogger(ReportFormMaker.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // This is reached only when no version printed a line containing both "Path" and "REG_SZ".
        throw new MSExcelNotFoundException("Couldn't find Microsoft Excel on this machine");
    }

    // Запись текста в ячейку
    public void setCellText(int iCol, int iRow, String sText) {
        // Missing rows and cells are created on demand, as in every helper below, so callers can
        // address cells the template left empty. The old value is replaced and the template style
        // is kept.
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }

        HSSFCell xCell = xRow.getCell(iCol);
        if (xCell == null) {
            xCell = xRow.createCell(iCol);
        }

        xCell.setCellValue(new HSSFRichTextString(sText));
    }

    // Insert an empty row
    public void insertRow(int iRow, boolean bCopyRowHeight, boolean bResetOriginalRowHeight) {
        // Every row from iRow down moves down by one, leaving row iRow empty. For example,
        // insertRow(17, ...) moves a totals row from 17 to 18. The flags go to shiftRows as its
        // copy-height and reset-height options.
        m_xSheet.shiftRows(iRow, Short.MAX_VALUE, 1, bCopyRowHeight, bResetOriginalRowHeight);
    }

    // Установка свойств границ текста
    public void setCellBorder(int iCol, int iRow, short xBorderStyle) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }

        HSSFCell xCell = xRow.getCell(iCol);
        if (xCell == null) {
            xCell = xRow.createCell(iCol);
        }

        // Many cells can share one style, so the style is copied before its borders change;
        // editing it in place would change every cell that uses it. Each call adds one style to
        // the workbook. The alignment and wrap helpers use the same copy step.
        HSSFCellStyle xStyle = xCell.getCellStyle();
        HSSFCellStyle xNewStyle = m_xWorkbook.createCellStyle();
        xNewStyle.cloneStyleFrom(xStyle);

        xNewStyle.setBorderBottom(xBorderStyle);
        xNewStyle.setBorderLeft(xBorderStyle);
        xNewStyle.setBorderRight(xBorderStyle);
        xNewStyle.setBorderTop(xBorderStyle);
        xCell.setCellStyle(xNewStyle);
    }

    // Установка начертания шрифта
    public void setCellFontStyle(int iCol, int iRow, short xFontStyle) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }

        HSSFCell xCell = xRow.getCell(iCol);
        if (xCell == null) {
            xCell = xRow.createCell(iCol);
        }

        HSSFCellStyle xStyle = xCell.getCellStyle();
        HSSFCellStyle xNewStyle = m_xWorkbook.createCellStyle();
        xNewStyle.cloneStyleFrom(xStyle);
        // a new font like font 1, so the cells that share font 1 keep their weight
        HSSFFont xFont1 = m_xWorkbook.getFontAt((short) (1));
        HSSFFont x_HSSFFont = m_xWorkbook.createFont();
        x_HSSFFont.setFontName(xFont1.getFontName());
        x_HSSFFont.setFontHeight(xFont1.getFontHeight());
        x_HSSFFont.setCharSet(xFont1.getCharSet());
        x_HSSFFont.setBoldweight(xFontStyle);
        xNewStyle.setFont(x_HSSFFont);

        xCell.setCellStyle(xNewStyle);
    }

    // Установка свойств выравнивания текста
    public void setCellAlign(int iCol, int iRow, short xAlignment, short xVerticalAlignment) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }

        HSSFCell xCell = xRow.getCell(iCol);
        if (xCell == null) {
            xCell = xRow.createCell(iCol);
        }

        HSSFCellStyle xStyle = xCell.getCellStyle();
        HSSFCellStyle xNewStyle = m_xWorkbook.createCellStyle();
        xNewStyle.cloneStyleFrom(xStyle);
        xNewStyle.setAlignment(xAlignment);
        xNewStyle.setVerticalAlignment(xVerticalAlignment);

        xCell.setCellStyle(xNewStyle);
    }

    // Установка cвойств переноса текста
    public void setCellTextWrap(int iCol, int iRow, boolean bWrap) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }

        HSSFCell xCell = xRow.getCell(iCol);
        if (xCell == null) {
            xCell = xRow.createCell(iCol);
        }

        HSSFCellStyle xStyle = xCell.getCellStyle();
        HSSFCellStyle xNewStyle = m_xWorkbook.createCellStyle();
        xNewStyle.cloneStyleFrom(xStyle);

        xNewStyle.setWrapText(bWrap);

        xCell.setCellStyle(xNewStyle);
    }

    public void addCellText(int iCol, int iRow, String sText) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }

        HSSFCell xCell = xRow.getCell(iCol);
        if (xCell == null) {
            xCell = xRow.createCell(iCol);
        }

        HSSFRichTextString xOldStr = xCell.getRichStringCellValue();
        xCell.setCellValue(new HSSFRichTextString(xOldStr.getString() + sText));
    }

    public void setCellAutosize(int iRow) {
    }

    public void mergeCells(int iStartCol, int iStartRow, int iEndCol, int iEndRow) {
        // Parameters come column first but CellRangeAddress takes rows first, hence the
        // reordering. mergeCells(0, 5, 2, 5) merges columns 0 to 2 of row 5, counting from zero.
        m_xSheet.addMergedRegion(new CellRangeAddress(iStartRow, iEndRow, iStartCol, iEndCol));
    }

    public void setRowHeight(int iRow, int iHeight) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }
        // Height is in twentieths of a point, so 255 gives 12.75 points. The cast to short keeps
        // only the low 16 bits.
        xRow.setHeight((short) iHeight);
    }

    public int getRowHeight(int iRow) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        // Even though this method only reads, it creates a missing row, so calling it adds a row
        // to the sheet.
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }
        return xRow.getHeight();
    }

    public void setRowHeightInPoints(int iRow, int iHeight) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }
        xRow.setHeightInPoints(iHeight);
    }

    public int getRowHeightInPoints(int iRow) {
        HSSFRow xRow = m_xSheet.getRow(iRow);
        if (xRow == null) {
            xRow = m_xSheet.createRow(iRow);
        }
        // The float height is truncated, so a row of 12.75 points returns 12.
        return (int) xRow.getHeightInPoints();
    }

}
