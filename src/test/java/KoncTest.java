/*
 * Checks the main form's konc dialog on 2P smetas. The tests add one konc of each Vid and check
 * the computed amounts. They also cover validation of the row list and deleting the konc selected
 * in the dialog's list. Finally, section and smeta konc must stay on their rows when norm rows are
 * copied and deleted.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class KoncTest {

    // positions: r1 1, r2 2, Итого 3, then the konc in order
    static Main_form open(String guid, String body) throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("K", guid, "1", "Typ2=\"2P\" Vsego_po_smete=\"default\"><akts/><koncovki/>" + body);
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "K/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_" + guid + ".aps");
        });
        return mf;
    }

    /**
     * Fills the dialog fields and runs the add handler: the name is "Н" plus vid, and the Vid
     * combo index equals vid, followed by the percent, coefficient, fixed sum and the rows the
     * konc applies to.
     */
    static void add(Main_form mf, int vid, String proc, String koeff, String summa, String rows) {
        Main_form.jTextArea26.setText("Н" + vid);
        Main_form.jComboBox8.setSelectedIndex(vid);
        Main_form.jTextField39.setText(proc);
        Main_form.jTextField40.setText(koeff);
        Main_form.jTextField41.setText(summa);
        Main_form.jTextField42.setText(rows);
        mf.jButton76ActionPerformed();
    }

    static Object cell(int row) {
        return Main_form.Rasc_table.getValueAt(row, 4);
    }

    // each Vid as Koncovki computes it, each konc adding to the running total
    @Test
    void everyVid() throws Exception {
        Main_form mf = open("k1", "<rasc Typ=\"20\" A=\"100\" Count_N1=\"1\"/><rasc Typ=\"20\" A=\"50\" Count_N1=\"1\"/>");
        SwingUtilities.invokeAndWait(() -> {
            // The dialog is opened on index 2, the Итого row of 150.
            mf.openKonc(2);
            add(mf, 1, "10", "1", "0", "1-2");
            add(mf, 2, "20", "1", "0", "3");
            add(mf, 3, "0", "1", "7", "1");
            add(mf, 4, "0", "1.1", "0", "1");
            add(mf, 5, "0", "1", "0", "1,2");
        });
        // Vid 1 gives 10 % of rows 1-2 (100 + 50), so 15. Vid 2 gives 20 % of Итого at row 3, so
        // 30. Vid 3 is the fixed 7, Vid 4 is 100 * 1.1, and Vid 5 is the sum of rows 1 and 2. The
        // total is 150 + 15 + 30 + 7 + 110 + 150 = 462.
        assertEquals("15", cell(3));
        assertEquals("30", cell(4));
        assertEquals("7", cell(5));
        assertEquals("110", cell(6));
        assertEquals("150", cell(7));
        assertEquals("Всего по смете: 462 тыс.руб", Main_form.jLabel20.getText());
        assertEquals("2", Main_form.jTable3.getValueAt(1, 0));
        assertEquals("от посл. Итого", Main_form.jTable3.getValueAt(1, 2));
        // The row list takes numbers and ranges separated by commas; an empty element or a space
        // is refused.
        assertTrue(Main_form.koncRowsValid("3,5-7"));
        assertFalse(Main_form.koncRowsValid("3,,5"));
        assertFalse(Main_form.koncRowsValid("3 7"));
    }

    // "Удалить" in the dialog deletes the konc selected in its list
    @Test
    void deleteTheSelectedKonc() throws Exception {
        Main_form mf = open("k3", "<rasc Typ=\"20\" A=\"100\" Count_N1=\"1\"/>");
        SwingUtilities.invokeAndWait(() -> {
            mf.openKonc(1);
            // Three fixed-sum konc of 1, 2 and 4 are added after the single norm of 100.
            add(mf, 3, "0", "1", "1", "1");
            add(mf, 3, "0", "1", "2", "1");
            add(mf, 3, "0", "1", "4", "1");
            Main_form.jTable3.setRowSelectionInterval(0, 0);
        });
        TestData.confirm(() -> Main_form.jButton78.doClick());
        SwingUtilities.invokeAndWait(() -> {
            mf.openKonc(1);
            // After the first delete removed the sum 1, list row 1 is the sum 4, so only the konc
            // of 2 is left: 100 + 2 = 102.
            Main_form.jTable3.setRowSelectionInterval(1, 1);
        });
        TestData.confirm(() -> Main_form.jButton78.doClick());
        assertEquals("2", cell(2));
        assertEquals("Всего по смете: 102 тыс.руб", Main_form.jLabel20.getText());
    }

    // a section konc and НДС on the smeta total keep their rows when norms come and go
    @Test
    void sectionKoncFollowRows() throws Exception {
        // Both norms sit in section U1, so the section's Итого is 150 at position 4.
        Main_form mf = open("k2", "<Unit subname=\"U1\" Vsego_po_pazdelu=\"default\"><koncovki/>"
                + "<rasc Typ=\"20\" A=\"100\" Count_N1=\"1\"/><rasc Typ=\"20\" A=\"50\" Count_N1=\"1\"/></Unit>");
        SwingUtilities.invokeAndWait(() -> {
            CommonUtils.setIDRow(Globals.PathWork + Main_form.pathsmeta);
            mf.LoadSmeta(Globals.PathWork + Main_form.pathsmeta);
            // U1: header 1, rows 2-3, Итого 4; smeta Итого 6
            mf.openKonc(3);
            add(mf, 2, "20", "1", "0", "4");
            mf.openKonc(6);
            add(mf, 2, "18", "1", "0", "7");
        });
        // The section konc is 20 % of 150 = 30. Section and smeta totals are then 180, and НДС at
        // 18 % is 32.4.
        assertEquals("30", cell(4));
        assertEquals("32.4", cell(7));
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is the row of 100. The copy goes right after it, and the two deletes at
            // index 1 remove the original and then the copy.
            mf.copyRow(1);
            mf.deleteRow(1);
            mf.deleteRow(1);
        });
        // only the 50 row is left: 50 + 20% = 60, НДС 10.8
        assertEquals("10", cell(3));
        assertEquals("10.8", cell(6));
        // Index 3 is now the section konc. Without it, НДС is 18 % of 50 = 9, one row higher.
        SwingUtilities.invokeAndWait(() -> mf.deleteKonc(3));
        assertEquals("9", cell(5));
    }
}
