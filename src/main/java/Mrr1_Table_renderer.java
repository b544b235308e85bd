import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Ячейки таблицы МРР1 с переносом строк; значение может быть String, Double или null.
 */
public class Mrr1_Table_renderer extends JTextArea implements TableCellRenderer {

    public Mrr1_Table_renderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setText(value == null ? "" : value.toString());
        // строка растет по самому длинному тексту в ней
        setSize(table.getCellRect(row, column, false).width, Short.MAX_VALUE);
        int h = getPreferredSize().height;
        if (table.getRowHeight(row) < h) {
            table.setRowHeight(row, h);
        }
        return this;
    }
}
