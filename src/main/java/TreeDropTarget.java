/*
 * Accepts drops on the smeta tree. A file node taken from TreeDragSource.draggedNode and dropped
 * on a folder node has its file renamed into that folder's directory. The main form's working
 * folder and current file name are then set to the moved smeta, the tree is rebuilt and the moved
 * file is selected.
 */
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Приемник перетаскивания в дереве смет: смета, брошенная на папку, переносится в эту папку.
 */
public class TreeDropTarget extends DropTargetAdapter {

    private JTree tree;

    public TreeDropTarget(JTree tree) {
        this.tree = tree;
        // The drop target is created active, with this object as its listener, and attaches itself
        // to the tree.
        new DropTarget(tree, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        Point pt = dtde.getLocation();
        TreePath path = tree.getPathForLocation(pt.x, pt.y);
        // The static field is read and cleared at once, so a later drop with no new drag gesture
        // finds null and is rejected.
        DefaultMutableTreeNode_new src = TreeDragSource.draggedNode;
        TreeDragSource.draggedNode = null;
        if (path == null || src == null) {
            dtde.rejectDrop();
            return;
        }
        DefaultMutableTreeNode_new target = (DefaultMutableTreeNode_new) path.getLastPathComponent();
        // A node with a file name is a smeta rather than a folder, so a drop onto it is refused.
        if (!target.name_file.isEmpty()) {
            dtde.rejectDrop();
            return;
        }
        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
        // The drop is accepted first as a move; dropComplete then reports false whenever moveSmeta
        // did not move the file.
        dtde.dropComplete(moveSmeta(src, target));
    }

    // путь к папке узла дерева: корень - папка Smets, иначе ее подпапка
    static String folderOf(DefaultMutableTreeNode_new folderNode) {
        String smets = Main_form.smetsPath();
        // For a folder node "A9" this gives smetsPath + "A9/"; only the node's own name is
        // appended, so a folder is always one level below Smets.
        return folderNode.isRoot() ? smets : smets + folderNode.toString() + "/";
    }

    // переносит файл сметы в папку и перестраивает дерево
    static boolean moveSmeta(DefaultMutableTreeNode_new src, DefaultMutableTreeNode_new target) {
        String from = folderOf((DefaultMutableTreeNode_new) src.getParent());
        String to = folderOf(target);
        // Dropping into the folder the smeta is already in renames nothing and reports failure.
        if (from.equals(to)) {
            return false;
        }
        if (!new File(from + src.name_file).renameTo(new File(to + src.name_file))) {
            // When renameTo fails, the form state and the tree are left as they were.
            return false;
        }
        Main_form xMainForm = Main_form.getInstance();
        Globals.PathWork = to;
        Main_form.pathsmeta = src.name_file;
        xMainForm.refreshSmetsTree();
        xMainForm.changeSelectionAndCurrentSmeta_t(src.name_file);
        return true;
    }
}
