/*
 * Fills the S.xls template with a summary estimate. The header comes from attributes of
 * Main_form.CurrentSmeta's root element. Every directory key in dir_files is then scanned for
 * "smeta_" files, and each file whose GUID matches a "lokal" element gets a numbered row. List
 * rows are inserted, which pushes the template's lower rows down. The total, the jTable3 rows, the
 * total in words and the signatures follow at fixed offsets.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReportFormS extends ReportFormMaker {

    /**
     * Returns filename of report template file
     */
    @Override
    protected String getTemplateFileName() {
        return "S.xls";
    }

    /**
     * S document implementation
     */
    @Override
    protected void doWriteReport() {
        Main_form xMainForm = Main_form.getInstance();

        SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
        Element rootC = Main_form.CurrentSmeta.getDocumentElement();
        // Running sum of the Itogo values of the listed files, written on the "Всего" row.
        Double main_itogo_rdv = 0d;
        int kolvo = 0, i, z1;
        int col;
        // iCurRow follows the template layout: rows 0 and 1, then 4, 7 and 10, and the list starts
        // at 17. DateDogovor is read as milliseconds. A missing or non-numeric value throws
        // NumberFormatException, which writeReport does not catch.
        int iCurRow = 0;

        // Fill header
        setCellText(2, iCurRow, "форма №1пс" + '\n' + "Приложение к договору №" + rootC.getAttribute("Dogovor")
                + " от " + formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
        iCurRow += 1;

        setCellText(0, iCurRow, "СВОДНАЯ СМЕТА №" + rootC.getAttribute("Numer"));
        iCurRow += 3;
        setCellText(2, iCurRow, rootC.getAttribute("Name"));
        iCurRow += 3;
        setCellText(2, iCurRow, rootC.getAttribute("ProektnOrg"));
        iCurRow += 3;
        setCellText(2, iCurRow, rootC.getAttribute("ZakazOrg"));

        iCurRow += 7;

        String pathWork = Globals.PathWork;
        // Each key is taken as a directory path, and the values are not used.
        Enumeration e = xMainForm.dir_files.keys();
        while (e.hasMoreElements()) {
            String n = (String) e.nextElement();
            File f = new File(n);
            // Globals.PathWork is reassigned for each directory and restored after the loop.
            Globals.PathWork = f.getPath();

            // Build smeta files list

            String[] xSmetaFileNames = new File(Globals.PathWork).list();
            // list() returns null when the path is not a readable directory, so that directory is
            // skipped.
            if (xSmetaFileNames == null) continue;
            NodeList nl = rootC.getElementsByTagName("lokal");

            for (int i2 = 0; i2 < xSmetaFileNames.length; i2++) {
                String smeta = xSmetaFileNames[i2];
                if (!smeta.startsWith("smeta_")) {
                    continue;
                }
                // The file name is joined to the directory with a "/".
                org.w3c.dom.Document sv = Main_form.LoadDocFromFile(Globals.PathWork + "/" + smeta);
                // a file that does not parse as XML is left out
                if (sv == null) continue;
                Element rootsv = sv.getDocumentElement();
                String GUID = rootsv.getAttribute("GUID");

                // A file gets one row for each lokal element that carries its GUID. Files that
                // match none are left out.
                for (z1 = 0; z1 < nl.getLength(); z1++) {
                    String GUID_L = Adept_Class.getValueAttributs(nl.item(z1), "GUID");
                    if (GUID.equals(GUID_L)) {
                        kolvo++;
                        // Inserting before writing keeps the template's lower rows below the
                        // growing list.
                        insertRow(iCurRow, false, false);

                        String itogg1 = rootsv.getAttribute("Itogo");
                        String stady = rootsv.getAttribute("Stady");

                        main_itogo_rdv = main_itogo_rdv + Double.parseDouble(itogg1);
                        // For "изыскания" the total goes to column 4, otherwise to column 5, and
                        // column 6 always gets it. For example, Itogo "12.5" at that stage fills
                        // columns 4 and 6 and leaves 5 empty. Itogo must parse as a double.
                        boolean bProject = !stady.equals("изыскания");

                        setCellText(0, iCurRow, String.valueOf(kolvo));
                        setCellText(1, iCurRow, rootsv.getAttribute("Stady"));
                        setCellText(2, iCurRow, rootsv.getAttribute("Name"));
                        setCellText(3, iCurRow, rootsv.getAttribute("Numer"));
                        setCellText(4, iCurRow, bProject ? "" : itogg1);
                        setCellText(5, iCurRow, bProject ? itogg1 : "");
                        setCellText(6, iCurRow, itogg1);
                        for (col = 0; col < 7; col++) {
                            setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
                        }
                        setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                        setCellAlign(5, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                        setCellAlign(6, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                        iCurRow++;
                    }
                }
            }
        }
        Globals.PathWork = pathWork;

        // This row is not inserted: the total lands on the template row that the insertions pushed
        // down to iCurRow.
        setCellText(1, iCurRow, "Всего");
        setCellText(6, iCurRow, Main_form.Okrugl(main_itogo_rdv));
        iCurRow++;

        xMainForm.inizializeKoncovki();

        // jTable3 columns 0, 1 and 3 go to sheet columns 0, 1 and 6, each value cast to String.
        for (i = 0; i < Main_form.jTable3.getRowCount(); i++) {
            insertRow(iCurRow, false, false);
            setCellText(0, iCurRow, (String) Main_form.jTable3.getValueAt(i, 0));
            setCellText(1, iCurRow, (String) Main_form.jTable3.getValueAt(i, 1));
            setCellText(6, iCurRow, (String) Main_form.jTable3.getValueAt(i, 3));
            for (col = 0; col < 7; col++) {
                setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
            }
            setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
            setCellAlign(6, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
            iCurRow++;
        }

        iCurRow += 2;

        // Itogo is in thousands, so "12.5" becomes 12500 before MoneyToText.
        Double ito = new Double(rootC.getAttribute("Itogo")) * 1000;
        String x_tmp = m_xAdeptClass.MoneyToText(ito);
        setCellText(2, iCurRow, rootC.getAttribute("Itogo") + " тыс.руб. (" + x_tmp + ")");
        setCellTextWrap(2, iCurRow, true);
        // One extra line per 80 characters: a 170-character text gives 2, so the row height is 3 ×
        // 255 = 765. Under 80 characters the template height is kept.
        int x_Lines = x_tmp.length() / 80;
        if (x_Lines > 0) {
            setRowHeight(iCurRow, (x_Lines + 1) * 255);
        }

        iCurRow += 3;

        Element xOptions = Main_form.Options.getDocumentElement();
        setCellText(0, iCurRow, xOptions.getAttribute("GLIngeneerD"));
        setCellText(2, iCurRow, xOptions.getAttribute("GLIngeneer"));

        iCurRow += 3;

        setCellText(0, iCurRow, xOptions.getAttribute("SostavitelD"));
        setCellText(2, iCurRow, xOptions.getAttribute("Sostavitel"));

        iCurRow += 3;

        setCellText(0, iCurRow, xOptions.getAttribute("Dolg3D"));
        setCellText(2, iCurRow, xOptions.getAttribute("Dolg3"));

    }
}
