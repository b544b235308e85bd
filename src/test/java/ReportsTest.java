/*
 * Prints smetas of each form through Main_form.printReport and reads the produced Excel workbook
 * back with Apache POI to search its texts. open() writes a smeta and makes it current, print()
 * generates the report on the event thread and loads its first sheet, and text() flattens that
 * sheet into one searchable string. Adding an act through actAction and choosing it in jComboBox3
 * before reprinting switches the output to the act forms. Export and the money-in-words helpers
 * are checked too.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;

class ReportsTest {

    /**
     * Path of the last printed file. print() sets it on the event thread and the tests read it to
     * check the file name; it is static because a lambda cannot assign a local variable.
     */
    static String file;

    /**
     * printReport returns the output path, and the workbook is opened from it once invokeAndWait
     * has returned. The stream is closed after HSSFWorkbook has read it, and only the first sheet
     * is returned.
     */
    static HSSFSheet print(Main_form mf, boolean ks3) throws Exception {
        SwingUtilities.invokeAndWait(() -> file = mf.printReport(ks3));
        try (FileInputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    // every text of the sheet, row by row
    static String text(HSSFSheet sh) {
        // A "|" follows every cell, and non-string cells add only the separator, so a label and
        // its value in adjacent cells read as "label|value".
        StringBuilder sb = new StringBuilder();
        for (Row r : sh) {
            for (Cell c : r) {
                sb.append(c.getCellType() == Cell.CELL_TYPE_STRING ? c.getStringCellValue() : "").append("|");
            }
        }
        return sb.toString();
    }

    /**
     * Writes a smeta numbered 77 into a folder of its own, rebuilds the tree and opens the smeta
     * by file name, with PathWork set to that folder.
     */
    static Main_form open(String folder, String guid, String body) throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta(folder, guid, "77", body);
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + folder + "/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_" + guid + ".aps");
        });
        return mf;
    }

    @Test
    void moneyInWords() {
        // Kopecks are written as two digits, as the 00 here and the 05 below show.
        assertEquals("Двенадцать тысяч пятьсот рублей 00 копеек", Main_form.AC.MoneyToText(12500.0));
        assertEquals("Один миллион двадцать одна тысяча два рубля 05 копеек", Main_form.AC.MoneyToText(1021002.05));
        // The act variant writes a zero-ruble amount and uses the singular kopeck form for 31.
        assertEquals("Ноль рублей 31 копейка", Main_form.AC.MoneyToText_act(0.31));
    }

    // 2P and A2P forms, KS3 for the act and temp.app, on a smeta with two sections and konc
    @Test
    void forms2P() throws Exception {
        // Reuses EditRowsTest.BODY from its first <Unit onward, after the smeta's own НДС konc.
        Main_form mf = open("R2", "r1", "Typ2=\"2P\" Vsego_po_smete=\"default\" Dogovor=\"Д-5\"><akts/><koncovki>"
                + "<konc Name=\"НДС\" Vid=\"2\" Proc=\"20\" Koeff=\"1\" Summa=\"0\" Apply_Rows=\"9\" Status=\"On\"/></koncovki>"
                + EditRowsTest.BODY.substring(EditRowsTest.BODY.indexOf("<Unit")).replace("r3\" Typ=\"20\" A=\"4\" Count_N1=\"1\"/>", "r3\" Typ=\"20\" A=\"4\" Count_N1=\"1\"/>"));
        HSSFSheet sh = print(mf, false);
        String t = text(sh);
        // the bold last row has a font of its own: the template's font 1 stays as it was
        assertEquals(400, sh.getWorkbook().getFontAt((short) 1).getBoldweight());
        assertTrue(t.contains("Смета №77"), t);
        assertTrue(t.contains("Главный инженер проекта|И.И. Иванов"), t);
        assertTrue(t.contains(" тыс.руб (") && t.contains("рублей 00 копеек)"), t);
        assertTrue(new File(Globals.PathTemp + "temp.app").exists());
        SwingUtilities.invokeAndWait(() -> {
            // Adds a 50% act and picks it at index 1 of jComboBox3; printing after that yields the
            // A2P act form.
            mf.actAction("add", ActsTest.act("Акт 1", "50"));
            Main_form.jComboBox3.setSelectedIndex(1);
        });
        t = text(print(mf, false));
        assertTrue(file.contains("A2P_"), file);
        assertTrue(t.contains("АКТ № 1") && t.contains("50.0% по смете №77"), t);
        // With ks3 true the same act prints the KS3 form, which carries the smeta's Dogovor number
        // Д-5.
        t = text(print(mf, true));
        assertTrue(file.contains("KS3_"), file);
        assertTrue(t.contains("Д-5"), t);
    }

    // export copies the smeta to <name>.apx; the confirmation dialog's "Да" replaces an existing one
    @Test
    void export() throws Exception {
        Main_form mf = open("R5", "x1", "Typ2=\"2P\"><akts/><koncovki/>");
        // The target lies in the test root, outside the smets folders.
        File target = new File(TestData.root.toFile(), "out.apx");
        SwingUtilities.invokeAndWait(() -> mf.exportTo(target));
        // The exported file is read back as XML and must carry the GUID of the source smeta.
        assertEquals("x1", Main_form.LoadDocFromFile(target.getPath()).getDocumentElement().getAttribute("GUID"));
        // Overwrites the export with non-XML text, so the next check shows that the file was
        // written again.
        java.nio.file.Files.writeString(target.toPath(), "old");
        // Builds the confirmation dialog and clicks its private jButton1 through reflection, as a
        // user pressing "Да" would.
        Runnable yes = () -> {
            try {
                java.lang.reflect.Field f = File_Operations.class.getDeclaredField("jButton1");
                f.setAccessible(true);
                ((javax.swing.JButton) f.get(new File_Operations(mf, true))).doClick();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        };
        SwingUtilities.invokeAndWait(yes);
        assertEquals("x1", Main_form.LoadDocFromFile(target.getPath()).getDocumentElement().getAttribute("GUID"));
        // a source that is gone is told in a message, and the export is left as it was
        assertTrue(new File(mf.currentFile()).delete());
        TestData.confirm(yes);
        assertEquals("x1", Main_form.LoadDocFromFile(target.getPath()).getDocumentElement().getAttribute("GUID"));
    }

    // 3P and A3P with a work that has no included performer; the act in rubles, its fixed konc too
    @Test
    void forms3P() throws Exception {
        // A 3P smeta with a fixed Vid 3 konc of Summa 1 over row 3, and two works with the same
        // single performer: included in one work and switched off (Status false) in the other.
        Main_form mf = open("R3", "r3", "Typ2=\"3P\" Vsego_po_smete=\"default\"><akts/><koncovki>"
                + "<konc Name=\"Доп\" Vid=\"3\" Proc=\"0\" Koeff=\"1\" Summa=\"1\" Apply_Rows=\"3\" Status=\"On\"/></koncovki>"
                + "<rasc ID=\"1\" Name=\"Работа\"><isp><isps Name=\"ГИП\" KolvoDolg=\"1\" KolvoDney=\"2\" Tarif=\"3000\" Status=\"true\"/></isp></rasc>"
                + "<rasc ID=\"2\" Name=\"Пустая\"><isp><isps Name=\"ГИП\" KolvoDolg=\"1\" KolvoDney=\"2\" Tarif=\"3000\" Status=\"false\"/></isp></rasc>");
        String t = text(print(mf, false));
        // 7000 rubles = 6000 for Работа (1 * 2 * 3000) plus the fixed konc of 1 тыс.руб; the work
        // with the excluded performer is still listed.
        assertTrue(t.contains("Пустая") && t.contains("Семь тысяч рублей 00 копеек"), t);
        SwingUtilities.invokeAndWait(() -> {
            mf.actAction("add", ActsTest.act("Акт 1", "50"));
            Main_form.jComboBox3.setSelectedIndex(1);
        });
        t = text(print(mf, false));
        // 3000 + 1 тыс.руб * 50% = 3500 руб
        assertTrue(t.contains("Итого оплата труда 3000") && t.contains("500 руб|")
                && t.contains("3500 руб (Три тысячи пятьсот рублей 00 копеек)"), t);
        // The act scales the konc only in the printed output; the Summa stored in the smeta stays
        // 1.
        assertEquals("1", ((org.w3c.dom.Element) Main_form.CurrentSmeta.getElementsByTagName("konc").item(0)).getAttribute("Summa"));
    }

    // MRR1 and S forms
    @Test
    void formsMrrAndSvod() throws Exception {
        Main_form mf = MrrTest.open("r4", "Typ2=\"MRR1\"");
        String t = text(print(mf, false));
        assertTrue(t.contains("68.692"), t);
        // Writes a svod smeta at the root of the smets folder whose single lokal entry points at
        // r4, so its total comes from that MRR1 smeta.
        java.nio.file.Files.writeString(new File(TestData.smets() + "svod_smeta_sv4.aps").toPath(), "<smeta GUID=\"sv4\" Numer=\"С-4\" Typ2=\"S\""
                + " Date=\"1765000000000\" DateDogovor=\"1765000000000\" Versia=\"1.0\"><akts/><koncovki/><lokal GUID=\"r4\"/></smeta>");
        SwingUtilities.invokeAndWait(() -> {
            // jRadioButton10 switches the tree to svod smetas before sv4 is selected by GUID;
            // jRadioButton9 is clicked at the end to switch back.
            Main_form.jRadioButton10.doClick();
            mf.setSelectionOnGUID("sv4");
        });
        t = text(print(mf, false));
        // The 68.692 тыс.руб of r4 appear in words as 68692 rubles.
        assertTrue(t.contains("СВОДНАЯ СМЕТА №С-4") && t.contains("Шестьдесят восемь тысяч шестьсот девяносто два рубля 00 копеек"), t);
        // Opening the svod smeta leaves PathWork at the root of the smets folder.
        assertEquals(TestData.smets(), Globals.PathWork);
        SwingUtilities.invokeAndWait(() -> Main_form.jRadioButton9.doClick());
    }
}
