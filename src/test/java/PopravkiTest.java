/*
 * Drives the corrections panel of a norm row through the static Main_form widgets and checks how
 * the cost in Rasc_table follows. An edit selects a row of jTable1, jTable1MouseClicked_add opens
 * it in the editor, jTextField9 takes the value and AF.SaveNewKoeff applies it. A second test
 * feeds key-release events to the listeners of jTextField9 to check which texts the field keeps.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PopravkiTest {

    /**
     * Performs one correction in the order the editor uses: select the row, open it for editing,
     * type the value, then save.
     */
    private static void edit(Main_form mf, int row, String value) {
        Main_form.jTable1.setRowSelectionInterval(row, row);
        mf.jTable1MouseClicked_add(null);
        Main_form.jTextField9.setText(value);
        mf.AF.SaveNewKoeff(Main_form.AC, mf);
    }

    // header rows close the editors; a sostav share, a coefficient and the active stage move the cost
    @Test
    void correctionsChangeTheCost() throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("P", "p1", "1", "Typ2=\"2P\" Vsego_po_smete=\"default\"><akts/><koncovki/>");
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "P/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_p1.aps");
            NodeList nl = Main_form.TreeDoc.getElementsByTagName("rasc");
            // The first norm of the base is deep-copied into the smeta; Xzad 10 gives the 35*10
            // term of the cost below.
            Element a = (Element) Main_form.CurrentSmeta.importNode(nl.item(0), true);
            a.setAttribute("Xzad", "10");
            mf.addRasc(a);
            // Selects the only norm row before the corrections panel is filled for it.
            Main_form.Rasc_table.setRowSelectionInterval(0, 0);
            mf.inizializePopravki("");
            // Row 2 of jTable1 is a header row, so opening it leaves jTextField9 disabled and
            // saving it leaves jButton20 off.
            Main_form.jTable1.setRowSelectionInterval(2, 2);
            mf.jTable1MouseClicked_add(null);
            assertFalse(Main_form.jTextField9.isEnabled());
            mf.AF.SaveNewKoeff(Main_form.AC, mf);
            assertFalse(Main_form.jButton20.isEnabled());
            // (120 + 35*10) * 0.4 * (30% + 70%) * 1.1 = 206.8
            assertEquals("206.8", Main_form.Rasc_table.getValueAt(0, 4));
            // Row 4 changes the 70% share to 50%: 470 * 0.4 * (30% + 50%) * 1.1 = 165.44.
            edit(mf, 4, "50");
            assertEquals("165.44", Main_form.Rasc_table.getValueAt(0, 4));
            // Row 7 changes the coefficient from 1.1 to 1.2: 470 * 0.4 * 0.8 * 1.2 = 180.48.
            edit(mf, 7, "1.2");
            assertEquals("180.48", Main_form.Rasc_table.getValueAt(0, 4));
            // 338.4 = 470 * 0.6 * 1.2, which fits a stage share of 0.6, parts that sum to 100% and
            // the 1.2 coefficient kept from the edit above.
            mf.jComboBox6.setSelectedItem("рабочая документация");
            assertEquals("338.4", Main_form.Rasc_table.getValueAt(0, 4));
        });
    }

    // the value field takes a number only: "1,1,5" can't be typed
    @Test
    void valueFieldTakesANumber() throws Exception {
        // start() is called only to set up the static Main_form fields; the returned form is not
        // used.
        TestData.start();
        javax.swing.JTextField f = Main_form.jTextField9;
        SwingUtilities.invokeAndWait(() -> {
            // Each text is set whole and then its last character is sent as a released key, as
            // typing would do. After the loop the field must hold "1.1", so the comma typed after
            // "1.1" is not kept.
            for (String s : new String[]{"1", "1,", "1.1", "1.1,"}) {
                f.setText(s);
                // The event has no modifiers and key code 0, so the listeners can act only on its
                // key char.
                java.awt.event.KeyEvent k = new java.awt.event.KeyEvent(f, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, 0, s.charAt(s.length() - 1));
                // The listeners are called directly rather than through the event queue, so they
                // run at once inside this invokeAndWait.
                for (java.awt.event.KeyListener l : f.getKeyListeners()) {
                    l.keyReleased(k);
                }
            }
        });
        assertEquals("1.1", f.getText());
    }
}
