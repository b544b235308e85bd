/*
 * A renderer that returns itself unchanged, plus a helper that wraps text to a column width and
 * reports the height the text needs.
 */
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class Table_Render_Enter extends JLabel implements TableCellRenderer {

    @Override
    public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        return this;
    }

    /*
     * Функция, которая вернет высоту текста и текст с переносами, в зависимости от ширины колонки
     */
    public Object[] VisotaStroki(FontMetrics fm, int width, String str) {
        int ks = 1;
        str = str.replaceAll("\r", "");
        Object[] to = new Object[2];
        String strnew = "";
        str = str + "";
        int len = str.length();
        int ht = fm.getHeight();
        int wh = 0;
        // 15 pixels come off the width before wrapping.
        width -= 15;
        for (int i = 0; i < len; i++) {
            wh += fm.charWidth(str.charAt(i));
            // When the running width reaches the limit, the character that crossed it is kept and
            // followed by '\r'. Existing '\r' were stripped first, so only these mark breaks. A
            // '\n' counts as a new line.
            if (wh >= width) {
                strnew += str.charAt(i);
                strnew += '\r';
                ks++;
                wh = 0;
            } else if (str.charAt(i) == '\n') {
                ks++;
                wh = 0;
                strnew += str.charAt(i);
            } else {
                strnew += str.charAt(i);
            }
        }
        // With lines at height 16, two lines give 35. The result is {Integer height, wrapped
        // String}.
        ks = (ks * ht) + 3;
        to[0] = ks;
        to[1] = strnew;
        return to;
    }
}
