/*
 * Checks that deleting, copying and moving norm rows in a two-section 2P smeta keep each konc's
 * Apply_Rows on the same rows, with row numbers after the edit shifted by one, and that the konc
 * amounts follow. Each test opens its own smeta file built from BODY: a 10 % konc in each section
 * and НДС on the smeta total. Table row indexes are one less than the positions listed above BODY.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class EditRowsTest {

    /**
     * Builds a norm row with amount a and count 1.
     */
    static String rasc(String name, String a) {
        return "<rasc Name=\"" + name + "\" Typ=\"20\" A=\"" + a + "\" Count_N1=\"1\"/>";
    }

    /**
     * Builds a Vid 2 konc at 10 % applied to the given rows.
     */
    static String konc(String name, String rows) {
        return "<konc Name=\"" + name + "\" Vid=\"2\" Proc=\"10\" Koeff=\"1\" Summa=\"0\" Apply_Rows=\"" + rows + "\" Status=\"On\"/>";
    }

    // positions: U1 header 1, r1-r3 2-4, Итого 5, K1 6, Всего 7; U2 header 8, r4 9, r5 10, Итого 11,
    // K2 12, Всего 13; Итого по смете 14, НДС 15
    static final String BODY = "Typ2=\"2P\" Vsego_po_smete=\"default\"><akts/><koncovki>" + konc("НДС", "14") + "</koncovki>"
            + "<Unit subname=\"U1\" Vsego_po_pazdelu=\"default\"><koncovki>" + konc("K1", "2,3-4") + "</koncovki>"
            + rasc("r1", "1") + rasc("r2", "2") + rasc("r3", "4") + "</Unit>"
            + "<Unit subname=\"U2\" Vsego_po_pazdelu=\"default\"><koncovki>" + konc("K2", "9-10") + "</koncovki>"
            + rasc("r4", "8") + rasc("r5", "16") + "</Unit>";

    /**
     * Writes the smeta under folder E, selects it, then calls setIDRow on its file and loads it
     * again before any edit is made.
     */
    static Main_form open(String guid) throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("E", guid, "1", BODY);
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "E/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_" + guid + ".aps");
            Main_form.CurrentSmeta.getDocumentElement().setAttribute("Versia", "1.0");
            CommonUtils.setIDRow(Globals.PathWork + Main_form.pathsmeta);
            mf.LoadSmeta(Globals.PathWork + Main_form.pathsmeta);
        });
        return mf;
    }

    /**
     * Returns Apply_Rows of the first konc with this name, or null when there is none.
     */
    static String rows(String konc) {
        NodeList nl = Main_form.CurrentSmeta.getElementsByTagName("konc");
        for (int i = 0; i < nl.getLength(); i++) {
            if (((Element) nl.item(i)).getAttribute("Name").equals(konc)) {
                return ((Element) nl.item(i)).getAttribute("Apply_Rows");
            }
        }
        return null;
    }

    /**
     * Column 4 holds the row amounts.
     */
    static Object cell(int row) {
        return Main_form.Rasc_table.getValueAt(row, 4);
    }

    @Test
    void deleteKeepsKoncOnTheirRows() throws Exception {
        Main_form mf = open("e1");
        // K1 at position 6 covers r1, r2 and r3: 10 % of 1 + 2 + 4 = 0.7.
        assertEquals("0.7", cell(5));
        // Index 2 is r2. K1 keeps r1 and r3 as "2,3", U2's rows shift from 9-10 to 8-9, and НДС
        // from 14 to 13. K1 is now 10 % of 1 + 4 = 0.5. The total is 5.5 + 26.4 = 31.9, plus 10 %
        // НДС, which gives 35.09.
        SwingUtilities.invokeAndWait(() -> mf.deleteRow(2));
        assertEquals("2,3", rows("K1"));
        assertEquals("8-9", rows("K2"));
        assertEquals("13", rows("НДС"));
        assertEquals("0.5", cell(4));
        assertEquals("Всего по смете: 35.09 тыс.руб", Main_form.jLabel20.getText());
    }

    // a smeta konc on rows wholly before the deleted last section keeps its range and amount
    @Test
    void deleteLastSectionKeepsRangeBeforeIt() throws Exception {
        Main_form mf = open("e4");
        SwingUtilities.invokeAndWait(() -> {
            ((Element) Main_form.CurrentSmeta.getElementsByTagName("konc").item(0)).setAttribute("Apply_Rows", "2-4");
            // Index 7 is U2's header, so the whole last section goes; Итого по смете moves to
            // position 8 and НДС to 9.
            mf.deleteRow(7);
        });
        assertEquals("2-4", rows("НДС"));
        // 10% of 1 + 2 + 4
        assertEquals("0.7", cell(8));
    }

    @Test
    void copyInsertsAfterTheRow() throws Exception {
        Main_form mf = open("e2");
        // Copies r1 (position 2) to position 3 and selects the copy. K1 keeps r1 at 2 and shifts
        // its range 3-4 to 4-5, so the copy is not in K1, and K1 stays 0.7.
        SwingUtilities.invokeAndWait(() -> mf.copyRow(1));
        assertEquals("r1", Main_form.Rasc_table.getValueAt(2, 1));
        assertEquals(2, Main_form.Rasc_table.getSelectedRow());
        assertEquals("2,4-5", rows("K1"));
        assertEquals("10-11", rows("K2"));
        assertEquals("15", rows("НДС"));
        assertEquals("0.7", cell(6));
    }

    @Test
    void moveWithinAndAcrossSections() throws Exception {
        Main_form mf = open("e3");
        SwingUtilities.invokeAndWait(() -> {
            // Index 9 is r5. Moving it up swaps it with r4 within U2, so K2's range 9-10 still
            // covers both.
            Main_form.Rasc_table.setRowSelectionInterval(9, 9);
            mf.moveRasc(true);
        });
        assertEquals("r5", Main_form.Rasc_table.getValueAt(8, 1));
        assertEquals("9-10", rows("K2"));
        SwingUtilities.invokeAndWait(() -> {
            // r5 is now U2's first row, so moving it up crosses into U1.
            Main_form.Rasc_table.setRowSelectionInterval(8, 8);
            mf.moveRasc(true);
        });
        // r5 is now the last row of U1 (position 5), U1's totals and K1 moved down one row
        assertEquals("r5", Main_form.Rasc_table.getValueAt(4, 1));
        assertEquals(4, Main_form.Rasc_table.getSelectedRow());
        assertEquals("2,3-4", rows("K1"));
        // Only r4 is left in U2, at position 10.
        assertEquals("10", rows("K2"));
        assertEquals("14", rows("НДС"));
        assertEquals("0.7", cell(6));
    }
}
