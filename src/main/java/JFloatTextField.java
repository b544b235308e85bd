/*
 * A text field for decimal numbers. After each key release it checks the current text and either
 * accepts it into text or restores the last accepted value. Commas are turned into dots, and the
 * number of digits after the dot is capped at m_xMaxDigitsAfterDot. Gaining focus repeats the same
 * check, and losing focus with an empty field writes "0".
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class JFloatTextField extends JTextField {

    /**
     * The last accepted text, restored whenever an edit is rejected.
     */
    String text = "";
    String texttemp = "";

    int m_xMaxDigitsAfterDot;

    public JFloatTextField(int xMaxDigitsAfterDot) {
        m_xMaxDigitsAfterDot = xMaxDigitsAfterDot;
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Any key other than a digit, dot, comma, Backspace, Delete, Left or Right
                // restores the last accepted text.
                if ("1234567890.,".indexOf(e.getKeyChar()) == -1 && e.getKeyCode() != KeyEvent.VK_BACK_SPACE && e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT) {
                    setText(text);
                } else {
                    try {
                        // The parse only validates. Text that Double cannot parse is rejected in
                        // the catch, except an empty field, which is allowed.
                        Double d = new Double((getText().replace(',', '.')));
                        texttemp = getText().replace(',', '.');
                        if (texttemp.indexOf('.') != -1) {
                            // Length minus the dot's index counts the dot plus the digits after
                            // it. With a maximum of 2, "1.234" gives 5 - 1 = 4 > 3 and is
                            // rejected, while "1.23" gives 3 and is kept.
                            if (((texttemp.length() - texttemp.indexOf('.')) > (m_xMaxDigitsAfterDot + 1))) {
                                setText(text);
                            } else {
                                text = getText();
                            }
                        } else {
                            text = getText();
                        }

                    } catch (Exception ex) {
                        if (!(getText().length() == 0)) {
                            setText(text);
                        } else {
                            setText("");
                        }
                    }
                }
                // Runs after every key, including rejected ones, so commas are always shown as
                // dots.
                setText(getText().replace(',', '.'));
            }
        });
        addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // Repeats the key check on focus gain, which covers text that was set without
                // typing.
                try {
                    Double d = new Double((getText().replace(',', '.')));
                    texttemp = getText().replace(',', '.');
                    if (texttemp.indexOf('.') != -1) {
                        if (((texttemp.length() - texttemp.indexOf('.')) > (m_xMaxDigitsAfterDot + 1))) {
                            setText(text);
                        } else {
                            text = getText();
                        }
                    } else {
                        text = getText();
                    }

                } catch (Exception ex) {
                    if (!(getText().length() == 0)) {
                        setText(text);
                    } else {
                        setText("");
                    }
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // An empty field becomes "0" when focus leaves.
                if (getText().length() == 0) {
                    setText("0");
                }
            }
        });
    }
}
