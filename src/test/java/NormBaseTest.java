/*
 * Checks the norm base loaded at start-up and how norms are carried into a smeta. TestData.start()
 * fills the static Main_form.TreeDoc, and norm() looks up a norm element there by its Code. The
 * tests either read the description built by AF.textForRasc, or import norms into
 * Main_form.CurrentSmeta and read back the cost table, row IDs, konc rows and total. Both tests
 * rely on the static Main_form state that TestData.start() sets up, so each test begins with that
 * call.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class NormBaseTest {

    /**
     * Scans the rasc elements of the norm tree in document order and returns the first whose Code
     * equals code. A code that is not found fails the test with an AssertionError carrying that
     * code, instead of returning null.
     */
    private static Element norm(String code) {
        NodeList nl = Main_form.TreeDoc.getElementsByTagName("rasc");
        for (int i = 0; i < nl.getLength(); i++) {
            if (((Element) nl.item(i)).getAttribute("Code").equals(code)) {
                return (Element) nl.item(i);
            }
        }
        throw new AssertionError(code);
    }

    // the shipped base is decrypted into the norm tree, and a norm's description reads right
    @Test
    void loadAndDescribe() throws Exception {
        Main_form mf = TestData.start();
        // The first child of the tree's root is cast to Element, so a text node in that place
        // would end the test with a ClassCastException.
        Element base = (Element) Main_form.TreeDoc.getDocumentElement().getFirstChild();
        assertEquals("sample.apb", base.getAttribute("Name"));
        assertEquals(2, base.getElementsByTagName("sbornik").getLength());
        assertEquals(2, Main_form.findPath.size());
        String tchd = mf.AF.textForRasc(Main_form.AC, mf, norm("2-2"));
        // Compares the positions of the two pieces in the text, so what is checked is the order of
        // the heading and the Тчд value.
        assertTrue(tchd.indexOf("трудозатрат") < tchd.indexOf("Тчд = 25"), "Тчд after its heading");
        // The text built for norm 1-3 must not keep any "%%" sequence.
        assertFalse(mf.AF.textForRasc(Main_form.AC, mf, norm("1-3")).contains("%%"));
    }

    // norms carried into two sections get the smeta's stage, IDs and their costs
    @Test
    void addNormsToSections() throws Exception {
        Main_form mf = TestData.start();
        // Writes smeta n1, number 1, into folder S with one 20% НДС konc, before the smeta has any
        // rows.
        TestData.smeta("S", "n1", "1", "Typ2=\"2P\" Vsego_po_smete=\"default\"><akts/><koncovki>"
                + "<konc Name=\"НДС\" Vid=\"2\" Proc=\"20\" Koeff=\"1\" Summa=\"0\" Apply_Rows=\"1\" Status=\"On\"/></koncovki>");
        // All Swing changes run on the event thread, and invokeAndWait blocks until they finish,
        // so the asserts below read the finished table.
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            // PathWork must point at the smeta's folder, because the smeta is then selected by its
            // file name alone.
            Globals.PathWork = TestData.smets() + "S/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_n1.aps");
            // Each addUnit opens a section and the next addRasc puts a norm into it; the order Р1,
            // 1-1, Р2, 2-2 gives the row layout asserted below.
            mf.addUnit("Р1");
            // importNode with deep=true copies the norm and its children from the base document
            // into the smeta's document, so the attribute edits below do not touch the base.
            Element a = (Element) Main_form.CurrentSmeta.importNode(norm("1-1"), true);
            a.setAttribute("Xzad", "10");
            mf.addRasc(a);
            mf.addUnit("Р2");
            Element b = (Element) Main_form.CurrentSmeta.importNode(norm("2-2"), true);
            b.setAttribute("Tarif", "2000");
            mf.addRasc(b);
        });
        // 1-1: (120 + 35*10) * 0.4 (проект) * (30%+70%) * 1.1 = 206.8; 2-2: 25 * 2000 / 1000 * 0.4 * 1.1 = 22
        assertEquals("206.8", Main_form.Rasc_table.getValueAt(1, 4));
        assertEquals("Р2", Main_form.Rasc_table.getValueAt(4, 2));
        assertEquals("22", Main_form.Rasc_table.getValueAt(5, 4));
        assertEquals("1", Main_form.AC.getValueAttributs(Main_form.CurrentSmeta.getElementsByTagName("rasc").item(0), "ID"));
        assertEquals("4", Main_form.AC.getValueAttributs(Main_form.CurrentSmeta.getElementsByTagName("rasc").item(1), "ID"));
        // НДС stays on "Итого по смете" (1 in the empty smeta, 9 with both sections)
        assertEquals("9", Main_form.AC.getValueAttributs(Main_form.CurrentSmeta.getElementsByTagName("konc").item(0), "Apply_Rows"));
        // 274.56 = (206.8 + 22) * 1.2, which is the 20% НДС laid over the costs of the two norms.
        assertEquals("Всего по смете: 274.56 тыс.руб", Main_form.jLabel20.getText());
    }
}
