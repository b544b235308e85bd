/*
 * Draws, hit-tests and edits merged cells using the span data in the model's
 * EnhancedCellAttribute. anchor maps any covered cell to the anchor of its merge, and getCellRect
 * widens the anchor's rectangle over the whole span. rowAtPoint and columnAtPoint report the
 * anchor, so clicks select and edit a merge as one cell. The nested UI paints only visible cells,
 * each across its full merged rectangle.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Таблица с объединяемыми ячейками (EnhancedCellAttribute.combine) для экранов МРР: объединенная
 * ячейка рисуется, выбирается и редактируется как одна, по своей первой (якорной) ячейке.
 */
public class EnhancedCellTable extends JTable {

    public EnhancedCellTable(EnhancedCellTableModel model) {
        super(model);
        setUI(new EnhancedCellTableUI());
        getTableHeader().setReorderingAllowed(false);
    }

    private EnhancedCellAttribute attribute() {
        return ((EnhancedCellTableModel) getModel()).getCellAttribute();
    }

    private boolean inTable(int row, int column) {
        EnhancedCellAttribute a = attribute();
        // Cells outside the attribute's grid, including the -1 returned for a point that misses,
        // are treated as unmerged.
        return row >= 0 && column >= 0 && row < a.getNumRows() && column < a.getNumColumns();
    }

    // якорная ячейка {строка, столбец} объединения, в которое входит ячейка
    private int[] anchor(int row, int column) {
        if (!inTable(row, column) || attribute().isVisible(row, column)) {
            return new int[]{row, column};
        }
        // For a hidden cell the stored spans are added as offsets back to the anchor. Example:
        // spans -1 and -2 at (3,2) give anchor (2,0).
        return new int[]{row + attribute().getRowSpan(row, column), column + attribute().getColSpan(row, column)};
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        if (!inTable(row, column)) {
            return super.getCellRect(row, column, includeSpacing);
        }
        int[] a = anchor(row, column);
        Rectangle r = super.getCellRect(a[0], a[1], includeSpacing);
        int rs = attribute().getRowSpan(a[0], a[1]), cs = attribute().getColSpan(a[0], a[1]);
        // Example: anchor (2,0) with spans 2 and 3 is joined with the rectangle of (3,2), covering
        // two rows and three columns.
        return r.union(super.getCellRect(a[0] + rs - 1, a[1] + cs - 1, includeSpacing));
    }

    @Override
    public int rowAtPoint(Point p) {
        // Row and column come from the same point, so the pair names one anchor cell.
        return anchor(super.rowAtPoint(p), super.columnAtPoint(p))[0];
    }

    @Override
    public int columnAtPoint(Point p) {
        return anchor(super.rowAtPoint(p), super.columnAtPoint(p))[1];
    }

    // рисует только якорные ячейки, каждую на всю площадь объединения
    private static class EnhancedCellTableUI extends BasicTableUI {

        @Override
        public void paint(Graphics g, JComponent c) {
            EnhancedCellTable t = (EnhancedCellTable) c;
            Rectangle clip = g.getClipBounds();
            for (int row = 0; row < t.getRowCount(); row++) {
                for (int col = 0; col < t.getColumnCount(); col++) {
                    // Hidden cells are skipped because their anchor paints over them, and the clip
                    // test skips merges outside the repaint area.
                    if (t.inTable(row, col) && !t.attribute().isVisible(row, col)) {
                        continue;
                    }
                    Rectangle r = t.getCellRect(row, col, true);
                    if (!r.intersects(clip)) {
                        continue;
                    }
                    if (t.isEditing() && t.getEditingRow() == row && t.getEditingColumn() == col) {
                        Component editor = t.getEditorComponent();
                        // The editor is placed over the whole merge, 1 px smaller, so the grid
                        // rectangle drawn next stays visible.
                        editor.setBounds(r.x, r.y, r.width - 1, r.height - 1);
                        editor.validate();
                    } else {
                        Component comp = t.prepareRenderer(t.getCellRenderer(row, col), row, col);
                        rendererPane.paintComponent(g, comp, t, r.x, r.y, r.width - 1, r.height - 1, true);
                    }
                    g.setColor(t.getGridColor());
                    // Grid lines are drawn per painted cell as one rectangle, so no line crosses
                    // the inside of a merge.
                    g.drawRect(r.x - 1, r.y - 1, r.width, r.height);
                }
            }
            // Renderer components are removed from rendererPane once all cells are painted.
            rendererPane.removeAll();
        }
    }
}
