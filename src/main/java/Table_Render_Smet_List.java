/*
 * Renders table cells as text panes and highlights service rows. For each cell it reads the text
 * in column 0 of the same row to classify the row, sets selection or table colours, then gives
 * service rows a pink background and bold font unless selected. The cell text gets a trailing
 * space and a one-pixel empty border.
 */
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

// Класс для цветной подсветки итоговых и служебных строк в таблице
public class Table_Render_Smet_List extends JTextPane implements TableCellRenderer {

    /**
     * Recomputed on every call, so it only describes the row of the cell being painted now.
     */
    private boolean isServiceRow = false;
    private int fontSize;

    public Table_Render_Smet_List(int fontSize) {
    }

    @Override

    public JTextPane getTableCellRendererComponent(final JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {

        String str = String.valueOf(value);

        // String.valueOf turns a null cell into "null", which is not empty, so a null first cell
        // counts as an ordinary row.
        String s = String.valueOf(table.getValueAt(row, 0));
        // A row is a service row if its first cell is empty, contains a lowercase "z", or equals
        // the totals label exactly. For example, "Раздел 1" is an ordinary row, and "Итого сметная
        // стоимость,тыс.руб." is a service row.
        if (s.length() != 0 && s.indexOf("z") <= -1 && !s.equals("Итого сметная стоимость,тыс.руб.")) isServiceRow = false;
        else
        {
            isServiceRow = true;
        }

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());

        if (isServiceRow) {
            setBackground(Color.PINK);
            Font font = new Font(table.getFont().getFamily(), Font.BOLD, fontSize - 1);
            setFont(font);
            // Selection colours take priority over the pink highlight, so a selected service row
            // looks like any other selected row.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
        } else {
           Font font = new Font(table.getFont().getFamily(), Font.PLAIN, fontSize);
           setFont(font);
        }

        setText(str + " ");
        setFont(table.getFont());
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        return this;
    }
}
