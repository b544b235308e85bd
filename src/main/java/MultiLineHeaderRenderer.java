/*
 * Draws a table header cell as a non-editable text area, so a header value with line breaks shows
 * on several lines. It uses the header's font and background and the look and feel's header cell
 * border.
 */
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Заголовок столбца в несколько строк: текст делится по "\n".
 */
public class MultiLineHeaderRenderer extends JTextArea implements TableCellRenderer {

    public MultiLineHeaderRenderer() {
        setEditable(false);
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getTableHeader().getFont());
        setBackground(table.getTableHeader().getBackground());
        // A null header value shows as an empty cell.
        setText(value == null ? "" : value.toString());
        return this;
    }
}
