import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Выпадающий список, раскрывающийся шире самого поля (setPopupWidth).
 */
public class SteppedComboBox extends JComboBox {

    private int popupWidth;

    public SteppedComboBox(Object[] items) {
        super(items);
    }

    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    // ширина раскрытого списка берется отсюда компонентом BasicComboPopup
    @Override
    public Dimension getSize() {
        Dimension d = super.getSize();
        if (popupWidth > d.width && isShowing() && isPopupVisible()) {
            d.width = popupWidth;
        }
        return d;
    }
}
