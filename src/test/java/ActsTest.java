/*
 * Checks acts on a 2P smeta with one norm of 100 and an НДС konc of 20 % on row 2. The acts bill
 * 30 % and 50 %, and each act's total label is shown in rubles. The test also covers refused act
 * percentages and what happens when acts are deleted, with a save and reload between the
 * deletions.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ActsTest {

    /**
     * Builds an akt element in the current smeta document from a name and a percentage; the act is
     * not yet added to the smeta.
     */
    static Element act(String name, String proc) {
        Element a = Main_form.CurrentSmeta.createElement("akt");
        a.setAttribute("Name", name);
        a.setAttribute("Date", "1765000000000");
        a.setAttribute("Proc", proc);
        return a;
    }

    // acts bill 30% and 50% of a 2P smeta in rubles, konc included; deleting one renumbers the other
    // and the viewed act stays viewed
    @Test
    void actsOfA2PSmeta() throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("A9", "a1", "1", "Typ2=\"2P\" Vsego_po_smete=\"default\"><akts/><koncovki>"
                + "<konc Name=\"НДС\" Vid=\"2\" Proc=\"20\" Koeff=\"1\" Summa=\"0\" Apply_Rows=\"2\" Status=\"On\"/></koncovki>"
                + "<rasc ID=\"1\" Typ=\"20\" A=\"100\" Count_N1=\"1\"/>");
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "A9/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_a1.aps");
            mf.actAction("add", act("Акт 1", "30"));
            mf.actAction("add", act("Акт 2", "50"));
            // Index 1 is the first act; index 0 stands for the whole smeta, as the last assertion
            // shows.
            Main_form.jComboBox3.setSelectedIndex(1);
        });
        assertEquals("Акт 1, 30 %", Main_form.jComboBox3.getSelectedItem());
        // 30 % of 100 thousand shown in rubles: 100 * 1000 * 0.3 = 30000, and НДС 20 % of it gives
        // 6000, so the act totals 36000.
        assertEquals("30000", Main_form.Rasc_table.getValueAt(0, 4));
        assertEquals("Итого по акту:", Main_form.Rasc_table.getValueAt(1, 1));
        assertEquals("6000", Main_form.Rasc_table.getValueAt(2, 4));
        assertEquals("Всего по акту: 36000 руб", Main_form.jLabel20.getText());
        assertEquals("36000", ((Element) Main_form.CurrentSmeta.getElementsByTagName("akt").item(0)).getAttribute("Summa_po_Aktu"));
        // Vsego stays in thousands for the whole smeta: 100 + 20 % = 120.
        assertEquals("120", Main_form.CurrentSmeta.getDocumentElement().getAttribute("Vsego"));
        SwingUtilities.invokeAndWait(() -> Main_form.jComboBox3.setSelectedIndex(2));
        assertEquals("Всего по акту: 60000 руб", Main_form.jLabel20.getText());
        assertFalse(Main_form.actProcValid("120"));
        assertFalse(Main_form.actProcValid("abc"));
        SwingUtilities.invokeAndWait(() -> {
            Main_form.removeAct(0);
            Main_form.SaveSmeta();
            // Reloading from file checks that the remaining act was saved with its new numbering.
            mf.LoadSmeta(Main_form.currentFile());
        });
        Element left = (Element) Main_form.CurrentSmeta.getElementsByTagName("akt").item(0);
        // The act that was second gets ID 0 once the first is removed.
        assertEquals("0", left.getAttribute("ID"));
        assertEquals("Акт 2", left.getAttribute("Name"));
        assertEquals("Акт 2, 50 %", Main_form.jComboBox3.getSelectedItem());
        assertEquals("Всего по акту: 60000 руб", Main_form.jLabel20.getText());
        SwingUtilities.invokeAndWait(() -> Main_form.removeAct(0));
        // With no acts left, the combo falls back to the whole smeta, and the label returns to
        // thousands.
        assertEquals(0, Main_form.jComboBox3.getSelectedIndex());
        assertEquals("Всего по смете: 120 тыс.руб", Main_form.jLabel20.getText());
    }
}
