/*
 * Renderer that colours rows. A row whose column 0 holds "##v##", "##p##", "##s##" or "##k##"
 * turns pink. Cells from column 2 onward turn light gray when that row's column 2 contains "->".
 * Selection colours win over both. The two flags are fields kept between calls.
 */
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

public class Table_Render_Popravki_List extends JTextPane implements TableCellRenderer

{

    private boolean isServiceRow = false;
    private boolean isToRazdel = false;

    public Table_Render_Popravki_List(int _fontSize) {
    }

    public JTextPane getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        String str = (String) value;
        String s1 = "";
        String s = (String) table.getValueAt(row, 0);
        // Column 2 is read only for cells at column 2 or later, so the gray never applies to
        // columns 0 and 1.
        if (column >= 2 )
            s1=(String)table.getValueAt(row,2);
        

        // When column 0 is null, both flags keep their values from the previously rendered cell.
        if (s != null) {
            
            if ((s.equals("##v##")) || (s.equals("##p##")) || (s.equals("##s##")) || (s.equals("##k##"))) {
                isServiceRow = true;
            } else {
                isServiceRow = false;
            }
            if (( !s1.isEmpty()) && (s1.contains( "->"))) {
                isToRazdel = true;
            } else {
                isToRazdel = false;
            }
        }
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        if (isServiceRow) {
            setBackground(Color.PINK);
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
        }
        // This is checked after the pink case, so a row with both marks shows gray.
        if (isToRazdel) {
            setBackground(Color.lightGray);
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
        }
        setText(str);
        setFont(table.getFont());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return this;

    }

}
