/*
 * Checks the smeta tree: selecting a smeta node opens that smeta, TreeDropTarget.moveSmeta moves
 * its file into another folder, and refreshSmetsTree keeps the open smeta selected. row() finds
 * tree rows by label or file name. The results are read from Main_form.pathsmeta,
 * Globals.PathWork, CurrentSmeta and the tree's selection.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class SmetaTreeTest {

    private static DefaultMutableTreeNode_new node(TreePath p) {
        return (DefaultMutableTreeNode_new) p.getLastPathComponent();
    }

    // the row of the node with this label or file name
    static int row(String text) {
        // Only visible rows are searched, so a node inside a collapsed folder gives -1 until its
        // folder is expanded.
        for (int i = 0; i < Main_form.ft.getTree().getRowCount(); i++) {
            DefaultMutableTreeNode_new n = node(Main_form.ft.getTree().getPathForRow(i));
            if (n.toString().equals(text) || n.name_file.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    // selecting a smeta opens it, dropping it on a folder moves its file, rebuilding keeps the open
    // smeta selected and its folder expanded
    @Test
    void selectMoveAndRebuild() throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("A", "t1", "7", "Typ2=\"2P\"><akts/><koncovki/>");
        new File(TestData.smets() + "B").mkdirs();
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            // Folder A is expanded before the smeta row is looked up, because row() sees only
            // visible rows.
            Main_form.ft.getTree().setSelectionRow(0);
            Main_form.ft.getTree().expandRow(row("A"));
            Main_form.ft.getTree().setSelectionRow(row("smeta_t1.aps"));
        });
        // Selection alone opens the smeta: its file name, its folder as PathWork and its GUID are
        // all set.
        assertEquals("smeta_t1.aps", Main_form.pathsmeta);
        assertEquals(TestData.smets() + "A/", Globals.PathWork);
        assertEquals("t1", Main_form.CurrentSmeta.getDocumentElement().getAttribute("GUID"));
        assertTrue(node(Main_form.ft.getTree().getSelectionPath()).toString().startsWith("Смета №7 ( Объект 7 ) от "));

        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode_new src = node(Main_form.ft.getTree().getSelectionPath());
            DefaultMutableTreeNode_new folderB = node(Main_form.ft.getTree().getPathForRow(row("B")));
            // moveSmeta returns true for the move; as checked next, it also points PathWork at B
            // and keeps the moved node selected.
            assertTrue(TreeDropTarget.moveSmeta(src, folderB));
        });
        assertTrue(new File(TestData.smets() + "B/smeta_t1.aps").exists());
        assertFalse(new File(TestData.smets() + "A/smeta_t1.aps").exists());
        assertEquals(TestData.smets() + "B/", Globals.PathWork);
        assertEquals("smeta_t1.aps", node(Main_form.ft.getTree().getSelectionPath()).name_file);
        // a new folder above the open smeta
        new File(TestData.smets() + "0").mkdirs();
        SwingUtilities.invokeAndWait(() -> mf.refreshSmetsTree());
        assertEquals("smeta_t1.aps", node(Main_form.ft.getTree().getSelectionPath()).name_file);
        assertEquals("B", node(Main_form.ft.getTree().getSelectionPath().getParentPath()).toString());
        assertTrue(Main_form.ft.getTree().isExpanded(row("B")));
    }
}
