/*
 * Drives the shared main window through creating a svod smeta from generated smetas, checking the
 * totals it stores, and then editing it. Each UI step runs on the event thread through
 * invokeAndWait, and the checks on the saved document come only after those blocks return. The
 * dialog's confirm button is reached by reflection. A last part writes a smeta file that is not
 * well-formed XML, checks that the file tree and the report still work, and then deletes it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SvodTest {

    /**
     * jButton5 is read by reflection with access checks lifted, and doClick fires its listeners at
     * once on the calling thread, so callers run this inside invokeAndWait.
     */
    static void press(NewEditSmetaDialog d) throws ReflectiveOperationException {
        java.lang.reflect.Field f = NewEditSmetaDialog.class.getDeclaredField("jButton5");
        f.setAccessible(true);
        ((JButton) f.get(d)).doClick();
    }

    // a svod smeta is created, ticks local smetas of two folders, adds a konc, and is edited
    @Test
    void createTickAndEdit() throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("SA", "s1", "1", "Typ2=\"2P\"><akts/><koncovki/>");
        TestData.smeta("SB", "s2", "2", "Typ2=\"2P\"><akts/><koncovki/>");
        TestData.smeta("SB", "s3", "3", "Typ2=\"2P\"><akts/><koncovki/>");
        // the svod sums the smetas' Itogo, as its form lists them
        java.nio.file.Path s2 = new File(TestData.smets() + "SB/smeta_s2.aps").toPath();
        // Only s2's Vsego goes from 1.5 to 1.9 while its Itogo stays 1.5, so a total built from
        // Vsego would come out different from the asserted values.
        java.nio.file.Files.writeString(s2, java.nio.file.Files.readString(s2).replace("Vsego=\"1.5\"", "Vsego=\"1.9\""));
        // invokeAndWait blocks until the block finishes, so the assertions on CurrentSmeta below
        // see the finished state.
        SwingUtilities.invokeAndWait(() -> {
            try {
                Main_form.jRadioButton10.doClick();
                NewEditSmetaDialog d = mf.m_xNewEditSmetaDialog;
                d.jRadioButton7.setSelected(true);
                d.setMode(NewEditSmetaDialog.MODE_CREATE_SVOD_SMETA);
                NewEditSmetaDialog.jTextField1.setText("С-1");
                press(d);
                // s3 is ticked twice, and the asserted Itogo of 3 is two values of 1.5, so only
                // two of the three smetas stay counted.
                for (String f : new String[]{"SA/smeta_s1.aps", "SB/smeta_s2.aps", "SB/smeta_s3.aps", "SB/smeta_s3.aps"}) {
                    mf.tickLokal(new File(TestData.smets() + f));
                }
                mf.openKonc(0);
                KoncTest.add(mf, 2, "10", "1", "0", "");
                // Column 4 of the selected list row shows 3.3 after the konc, up from the Itogo of
                // 3.
                assertEquals("3.3", Main_form.Smets_list.getValueAt(Main_form.Smets_list.getSelectedRow(), 4));
                // a "подитог" shows the running total and leaves it as it is
                KoncTest.add(mf, 5, "0", "1", "0", "");
                mf.validate();
                assertEquals(0, Main_form.treeTable.getColumnModel().getColumn(0).getWidth());
            } catch (ReflectiveOperationException e) {
                // Runnable cannot throw checked exceptions, so they are wrapped, and invokeAndWait
                // then reports the failure to the test thread.
                throw new RuntimeException(e);
            }
        });
        Element root = Main_form.CurrentSmeta.getDocumentElement();
        assertEquals("S", root.getAttribute("Typ2"));
        assertFalse(root.hasAttribute("Tp"));
        assertEquals(2, root.getElementsByTagName("lokal").getLength());
        assertEquals("3.3", ((Element) root.getElementsByTagName("konc").item(1)).getAttribute("Summa"));
        assertEquals("3", root.getAttribute("Itogo"));
        assertEquals("3.3", root.getAttribute("Vsego"));
        assertEquals("Всего по смете: 3.3 тыс.руб", Main_form.jLabel20.getText());
        // The GUID is kept so the edit can be checked to reuse the same file name and the same
        // list row.
        String guid = root.getAttribute("GUID");
        SwingUtilities.invokeAndWait(() -> {
            try {
                mf.m_xNewEditSmetaDialog.setMode(NewEditSmetaDialog.MODE_EDIT_SVOD_SMETA);
                NewEditSmetaDialog.jTextField1.setText("С-2");
                press(mf.m_xNewEditSmetaDialog);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(new File(TestData.smets() + "1").exists());
        assertEquals("С-2", Main_form.LoadDocFromFile(TestData.smets() + "svod_smeta_" + guid + ".aps").getDocumentElement().getAttribute("Numer"));
        assertEquals(guid, Main_form.Smets_list.getValueAt(Main_form.Smets_list.getSelectedRow(), 0));
        assertEquals("3.3", Main_form.Smets_list.getValueAt(Main_form.Smets_list.getSelectedRow(), 4));
        // a smeta file that is no XML shows empty cells in the svod's tree and is left out of the local one and of the S form
        File bad = new File(TestData.smets() + "SC/smeta_bad.aps");
        bad.getParentFile().mkdirs();
        java.nio.file.Files.writeString(bad.toPath(), "<smeta");
        // Column 3 for the unparsable file gives null rather than an exception.
        assertNull(new FileSystemModel(TestData.smets()).getValueAt(new FileNode(bad), 3));
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            assertTrue(mf.printReport(false).contains("S_"));
        });
        // The assertion confirms the file was there, and deleting it keeps later tests that share
        // the Smets folder from meeting it.
        assertTrue(bad.delete());
        SwingUtilities.invokeAndWait(() -> Main_form.jRadioButton9.doClick());
    }
}
