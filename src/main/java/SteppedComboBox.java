import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Выпадающий список, раскрывающийся шире самого поля (setPopupWidth).
 */
public class SteppedComboBox extends JComboBox {

    private int popupWidth;
    // true, пока раскрывающийся список вычисляет свое место и размер
    private boolean opening;

    public SteppedComboBox(Object[] items) {
        super(items);
    }

    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    @Override
    public void firePopupMenuWillBecomeVisible() {
        opening = true;
        super.firePopupMenuWillBecomeVisible();
        SwingUtilities.invokeLater(() -> opening = false);
    }

    // ширину раскрытого списка BasicComboPopup берет из размера поля
    @Override
    public Dimension getSize() {
        Dimension d = super.getSize();
        if (opening && popupWidth > d.width) {
            d.width = popupWidth;
        }
        return d;
    }
}
