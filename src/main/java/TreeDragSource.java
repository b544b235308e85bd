/*
 * Starts a move drag from the smeta tree when the selected node has a file name. The transferable
 * carries only that file name as text, so the node itself is left in the static draggedNode field
 * for TreeDropTarget to read on drop.
 */
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Начало перетаскивания сметы в дереве смет: переносится узел файла сметы.
 */
public class TreeDragSource extends DragSourceAdapter implements DragGestureListener {

    // перетаскиваемый узел (файл сметы)
    static DefaultMutableTreeNode_new draggedNode;
    private JTree tree;

    public TreeDragSource(JTree tree, int actions) {
        this.tree = tree;
        // Registers this object as the gesture listener for the tree, so dragGestureRecognized
        // runs when the user begins a drag.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, actions, this);
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }
        // The cast assumes every node of this tree is a DefaultMutableTreeNode_new.
        DefaultMutableTreeNode_new node = (DefaultMutableTreeNode_new) path.getLastPathComponent();
        // папки не переносятся
        if (node.name_file.isEmpty()) {
            return;
        }
        draggedNode = node;
        // This object is also passed as the drag source listener, with the standard move cursor.
        dge.startDrag(DragSource.DefaultMoveDrop, new StringSelection(node.name_file), this);
    }
}
