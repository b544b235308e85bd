/*
 * Shows a TreeTableModel as a table whose rows are the visible rows of an internal JTree. The
 * Adapter table model maps each table row to the tree path for that row and answers cells from the
 * tree model. It redraws the whole table whenever the tree expands or collapses. The same JTree
 * renders the tree column: it remembers the requested row and shifts its drawing so only that row
 * shows in the cell. A mouse press anywhere in the tree column toggles expansion of that row's
 * node.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Дерево-таблица сводной сметы: строки - раскрытые узлы дерева модели TreeTableModel, столбец с
 * классом TreeTableModel.class рисуется деревом (щелчок по нему раскрывает и сворачивает папку).
 */
public class JTreeTable extends JTable {

    private final TreeColumn tree;
    private final TreeTableModel treeModel;

    public JTreeTable(TreeTableModel model) {
        treeModel = model;
        tree = new TreeColumn(model);
        // The tree must exist before the Adapter is built, because the Adapter's constructor
        // registers an expansion listener on it.
        super.setModel(new Adapter());
        setDefaultRenderer(TreeTableModel.class, tree);
        // The heights must match so that the paint offset of row times row height lands exactly on
        // the rendered row.
        tree.setRowHeight(getRowHeight());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint()), col = columnAtPoint(e.getPoint());
                // Any press in the tree column toggles the node, not only a press on the expand
                // handle.
                if (row >= 0 && col >= 0 && getColumnClass(col) == TreeTableModel.class) {
                    TreePath path = tree.getPathForRow(row);
                    if (tree.isExpanded(path)) {
                        tree.collapsePath(path);
                    } else {
                        tree.expandPath(path);
                    }
                }
            }
        });
    }

    // узел дерева в строке таблицы
    public Object nodeForRow(int row) {
        // row must lie within 0 to getRowCount()-1, because getPathForRow returns null for other
        // rows.
        return tree.getPathForRow(row).getLastPathComponent();
    }

    public JTree getTree() {
        return tree;
    }

    // строки таблицы повторяют раскрытые строки дерева
    private class Adapter extends AbstractTableModel {

        Adapter() {
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent e) {
                    // Expanding or collapsing shifts every row below, so the whole table is
                    // refreshed rather than a range.
                    fireTableDataChanged();
                }

                public void treeCollapsed(TreeExpansionEvent e) {
                    fireTableDataChanged();
                }
            });
        }

        public int getRowCount() {
            return tree.getRowCount();
        }

        public int getColumnCount() {
            return treeModel.getColumnCount();
        }

        @Override
        public String getColumnName(int c) {
            return treeModel.getColumnName(c);
        }

        @Override
        public Class getColumnClass(int c) {
            return treeModel.getColumnClass(c);
        }

        public Object getValueAt(int row, int c) {
            return treeModel.getValueAt(nodeForRow(row), c);
        }

        @Override
        public boolean isCellEditable(int row, int c) {
            return treeModel.isCellEditable(nodeForRow(row), c);
        }

        @Override
        public void setValueAt(Object v, int row, int c) {
            treeModel.setValueAt(v, nodeForRow(row), c);
        }
    }

    // дерево, которое рисует в ячейке только свою строку
    private class TreeColumn extends JTree implements TableCellRenderer {

        private int visibleRow;

        TreeColumn(TreeTableModel model) {
            super(model);
            setRootVisible(true);
            setShowsRootHandles(true);
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            // The tree is always laid out from y 0 at full table height, so every row is laid out
            // for paint to shift into view.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            // Example: row 3 with a row height of 16 is shifted up 48 px so that it appears at the
            // top of the cell.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The background follows the table's selection colours, because one tree instance
            // renders every row.
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }
}
