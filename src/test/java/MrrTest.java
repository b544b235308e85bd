/*
 * Checks the МРР1 and МРР2 tables built from a smeta whose root holds the base parameters and
 * three performer rows. Column 6 must hold the computed totals, and the МРР1 total is copied to
 * Vsego and the label. The tests also cover copying a performer row, performer input checks, the
 * Кпер cell editor and committing an edited building count on МРР2.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MrrTest {

    static final String PERFORMERS = "<rasc Occupation=\"ГИП\" TimeIsp=\"10\" CountIsp=\"1\" IndexSalary=\"2.2\"/>"
            + "<rasc Occupation=\"Инженер\" TimeIsp=\"5\" CountIsp=\"2\" IndexSalary=\"1.8\"/>"
            + "<rasc Occupation=\"Техник\" TimeIsp=\"10\" CountIsp=\"1\" IndexSalary=\"1\"/>";

    static Main_form open(String guid, String attrs) throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("M", guid, "1", attrs + " Tp=\"10\" zpsrm=\"4650\" D=\"22\" Kz=\"40\" P=\"30\" Kper=\"2\"><akts/><koncovki/>" + PERFORMERS);
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "M/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_" + guid + ".aps");
        });
        return mf;
    }

    /**
     * Reads column 6 counted from the table's end; fromEnd 1 is the last row.
     */
    static Object last(JTable t, int fromEnd) {
        return t.getValueAt(t.getRowCount() - fromEnd, 6);
    }

    // Ккв(уч) = (2.2 + 1.8 + 1) / 4 = 1.25; Ссбаз = 4650/22/0.4 * 10 * 4 * 1.25 / 1000 = 26.42;
    // Спрбаз = 26.42 * 1.3 = 34.346; Спр = 34.346 * 2 = 68.692
    @Test
    void mrr1Totals() throws Exception {
        Main_form mf = open("m1", "Typ2=\"MRR1\" subnameid1=\"1\"");
        JTable t = Main_form.adfmrr1.table_MRR;
        assertEquals("Ккв(уч)=5/4=1.25", t.getValueAt(3, 6));
        assertEquals("26.42", last(t, 6));
        assertEquals("68.692", last(t, 1));
        assertEquals("68.692", Main_form.CurrentSmeta.getDocumentElement().getAttribute("Vsego"));
        assertEquals("Всего по смете: 68.692 тыс.руб", Main_form.jLabel20.getText());
        SwingUtilities.invokeAndWait(() -> {
            // row_mrr 1 is the Инженер row; the copy is inserted right after it and becomes the
            // current row 2.
            Main_form.row_mrr = 1;
            mf.mrrAction("copy");
        });
        assertEquals(4, Main_form.CurrentSmeta.getElementsByTagName("rasc").getLength());
        assertEquals("Инженер", Main_form.adfmrr1.table_MRR.getValueAt(2, 1));
        assertEquals(2, Main_form.row_mrr);
        // Changing only the third argument from 2 to 2.5 turns a null result into the error code
        // "Ч".
        assertNull(Main_form.performerError("Техник", "3", "2", "1.5"));
        assertEquals("Ч", Main_form.performerError("Техник", "3", "2.5", "1.5"));
    }

    // the Кпер cell's editor opens on the item of the cell's value: clicked and left, the row keeps it
    @Test
    void kperCellKeepsItsValue() throws Exception {
        Main_form mf = open("m3", "Typ2=\"MRR1\"");
        SwingUtilities.invokeAndWait(() -> {
            // Kper is saved and the smeta reloaded, so the table is built with 4.12 from the file.
            Main_form.CurrentSmeta.getDocumentElement().setAttribute("Kper", "4.12");
            Main_form.SaveSmeta();
            mf.LoadSmeta(Main_form.currentFile());
            JTable t = Main_form.adfmrr1.table_MRR;
            Object total = last(t, 1);
            // The third row from the end is the Кпер cell; editing starts and stops without a
            // choice being made.
            t.editCellAt(t.getRowCount() - 3, 6);
            t.getCellEditor().stopCellEditing();
            assertTrue(last(t, 3).toString().startsWith("4.12"), "" + last(t, 3));
            assertEquals(total, last(t, 1));
        });
    }

    // 8 buildings by daylight and 9 by insolation: Ксл 2.01 gives Тр 50; an edit commits "15"
    @Test
    void mrr2BuildingCounts() throws Exception {
        // The root gives 9 buildings for insolation (countIns) and 8 for daylight (countEst).
        Main_form mf = open("m2", "Typ2=\"MRR2\" subnameid1=\"1\" Kps=\"1\" countIns=\"9\" countEst=\"8\" Ккон=\"1\" Кзас=\"1\" Kpl=\"1\" Ngz=\"1\"");
        JTable t = Main_form.adfmrr2.table_MRR;
        assertEquals("2.01", "" + last(t, 10));
        assertEquals("50", last(t, 9));
        assertEquals("9", last(t, 13));
        SwingUtilities.invokeAndWait(() -> {
            t.setValueAt("15", t.getRowCount() - 13, 6);
            // keyReleased is called directly with a null event on the table's last key listener to
            // commit the cell value. The root's countIns then reads 11 while the cell shows 15.
            t.getKeyListeners()[t.getKeyListeners().length - 1].keyReleased(null);
        });
        assertEquals("11", Main_form.CurrentSmeta.getDocumentElement().getAttribute("countIns"));
        assertEquals("15", last(Main_form.adfmrr2.table_MRR, 13));
    }
}
