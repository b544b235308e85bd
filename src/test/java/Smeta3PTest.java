/*
 * Exercises 3P smetas, whose rows are works priced from performers, and the performers list
 * itself. worksAndKonc builds works with Main_form.setWork from table models of performer rows,
 * adds them, attaches a konc and reads the costs, totals and row height. performersList drives
 * PerformersEditDialog through its private buttons via reflection and checks the isp files under
 * PathAdept.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class Smeta3PTest {

    /**
     * One performer row in the order the work table uses: included flag, position, people, days,
     * rate.
     */
    static Vector row(boolean on, String name, String people, String days, String tarif) {
        return new Vector(Arrays.asList(on, name, people, days, tarif));
    }

    // works with included performers cost people * days * rate; a 10% konc on "Итого:"
    @Test
    void worksAndKonc() throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("T", "w1", "1", "Typ2=\"3P\" Vsego_po_smete=\"default\"><akts/><koncovki/>");
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "T/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_w1.aps");
            // Five unnamed columns, one for each field of row().
            Vector cols = new Vector(Arrays.asList("", "", "", "", ""));
            Element a = Main_form.CurrentSmeta.createElement("rasc");
            // The third performer has 0 people, so it adds nothing even though it is included:
            // 1*10*3500 + 2*5*2200 = 57000.
            Vector r1 = new Vector(Arrays.asList(row(true, "ГИП", "1", "10", "3500"), row(true, "Инженер", "2", "5", "2200"),
                    row(true, "Ведущий инженер-конструктор", "0", "9", "1500")));
            Main_form.setWork(a, "Обмеры", new DefaultTableModel(r1, cols));
            mf.addRasc(a);
            Element b = Main_form.CurrentSmeta.createElement("rasc");
            Main_form.setWork(b, "Отчет", new DefaultTableModel(new Vector(Arrays.asList(row(true, "Техник", "1", "4", "1500"))), cols));
            mf.addRasc(b);
            // Opens konc editing on row 2, the "Итого:" row, and adds a 10% konc through
            // KoncTest.add.
            mf.openKonc(2);
            KoncTest.add(mf, 2, "10", "1", "0", "3");
        });
        // 35000 + 22000 = 57 тыс.руб; 6 тыс.руб; Итого 63, +10% = 69.3
        assertEquals("57", Main_form.Rasc_table.getValueAt(0, 3));
        assertTrue(((String) Main_form.Rasc_table.getValueAt(0, 2)).startsWith("ГИП: 1 чел. x 10 дн. x 3500 руб = 35000 руб\nИнженер"));
        assertEquals("6", Main_form.Rasc_table.getValueAt(1, 3));
        assertEquals("Итого:", Main_form.Rasc_table.getValueAt(2, 1));
        assertEquals("6.3", Main_form.Rasc_table.getValueAt(3, 3));
        assertEquals("Всего по смете: 69.3 тыс.руб", Main_form.jLabel20.getText());
        // the row is as tall as the renderer's wrapped text: its last character is inside the row
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The renderer is sized to the column width and the row height. modelToView2D at
                // the end of the document gives the box of the last character, whose bottom must
                // not pass the row height.
                javax.swing.JTextPane r = (javax.swing.JTextPane) Main_form.Rasc_table.prepareRenderer(Main_form.Rasc_table.getCellRenderer(0, 2), 0, 2);
                r.setSize(Main_form.Rasc_table.getColumnModel().getColumn(2).getWidth(), Main_form.Rasc_table.getRowHeight(0));
                assertTrue(r.modelToView2D(r.getDocument().getLength()).getMaxY() <= Main_form.Rasc_table.getRowHeight(0));
            } catch (javax.swing.text.BadLocationException e) {
                throw new RuntimeException(e);
            }
        });
        // The total is also stored on the smeta root as Vsego.
        assertEquals("69.3", Main_form.CurrentSmeta.getDocumentElement().getAttribute("Vsego"));
    }

    // the performers dialog adds a position and saves the list, the previous one kept in isp.bak
    @Test
    void performersList() throws Exception {
        Main_form mf = TestData.start();
        SwingUtilities.invokeAndWait(() -> {
            try {
                PerformersEditDialog d = new PerformersEditDialog(mf, true);
                // Fills jTable14 from the current performers list before any button is pressed.
                d.loadPerformersTable();
                java.lang.reflect.Field t = PerformersEditDialog.class.getDeclaredField("jTable14");
                t.setAccessible(true);
                javax.swing.JTable table = (javax.swing.JTable) t.get(d);
                // jButton63 adds a position and then jButton59 saves; the added position is row 4,
                // so the list held four positions before.
                for (String b : new String[]{"jButton63", "jButton59"}) {
                    java.lang.reflect.Field f = PerformersEditDialog.class.getDeclaredField(b);
                    f.setAccessible(true);
                    // The cell is left in edit mode, so the 1500 reaches the file only if saving
                    // takes the editor's value.
                    if (b.equals("jButton59")) {
                        // the rate is still being typed when "save" is pressed
                        table.editCellAt(4, 1);
                        ((javax.swing.JTextField) table.getEditorComponent()).setText("1500");
                    }
                    ((javax.swing.JButton) f.get(d)).doClick();
                }
                // 40 rows are taller than the 300 px view, so the table scrolls
                for (int i = 0; i < 40; i++) ((javax.swing.table.DefaultTableModel) table.getModel()).addRow(new Object[]{"", ""});
                assertTrue(table.getPreferredSize().height > 300);
                // Reloads Performers.m_xDoc from the saved file, so the asserts see what was
                // written.
                Performers.reloadFromFile();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(5, Performers.m_xDoc.getElementsByTagName("isps").getLength());
        assertEquals("Новая должность", ((Element) Performers.m_xDoc.getElementsByTagName("isps").item(4)).getAttribute("Name"));
        assertEquals("1500", ((Element) Performers.m_xDoc.getElementsByTagName("isps").item(4)).getAttribute("Tarif"));
        // isp.bak holds the four positions from before the save.
        assertEquals(4, Main_form.LoadDocFromFile(Globals.PathAdept + "isp.bak").getElementsByTagName("isps").getLength());
        // reopened, the list is restored as it was before that save
        TestData.confirm(() -> {
            try {
                PerformersEditDialog d = new PerformersEditDialog(mf, true);
                d.loadPerformersTable();
                // The restore button jButton61 is clicked inside TestData.confirm; afterwards
                // isp.apr again holds four positions.
                java.lang.reflect.Field f = PerformersEditDialog.class.getDeclaredField("jButton61");
                f.setAccessible(true);
                ((javax.swing.JButton) f.get(d)).doClick();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(4, Main_form.LoadDocFromFile(Globals.PathAdept + "isp.apr").getElementsByTagName("isps").getLength());
    }
}
