import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Отрисовка пунктов выпадающих списков таблиц МРР: длинный пункт виден целиком в подсказке.
 */
public class MyCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setToolTipText(value == null ? null : value.toString());
        return this;
    }
}
