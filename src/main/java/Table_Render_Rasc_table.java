/*
 * Renderer that paints a row pink when its column 0 is empty or contains "z", keeps selection
 * colours on selected cells, and sets a 2-pixel empty border.
 */
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

public class Table_Render_Rasc_table extends JTextPane implements TableCellRenderer

{

    private boolean isServiceRow = false;
    private int fontSize;

    public Table_Render_Rasc_table(int _fontSize) {
        fontSize = _fontSize;

    }

    public JTextPane getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        String str = (String) value;
        String s = (String) table.getValueAt(row, 0);
        // Column 0 is cast to String and its length is taken, so it must not be null.
        if ((s.length() == 0) || (s.indexOf("z") > -1)) {
            isServiceRow = true;
        } else {
            isServiceRow = false;
        }
        // The base colours are set first, and the pink below replaces the background only on cells
        // that are not selected.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        if (isServiceRow) {
            setBackground(Color.PINK);
            Font font = new Font(table.getFont().getFamily(), Font.BOLD, 11);
            setFont(font);

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }

        }
        else{
            Font font = new Font(table.getFont().getFamily(), Font.BOLD, fontSize);
            setFont(font);
        }

        setText(str);
        setFont(table.getFont());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return this;

    }

}
