/*
 * Shows a 142 by 162 splash window with an image from the classpath. startIMG shows it and dis
 * hides it.
 */
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Стартовая заставка
 */
public class Start {
    /**
     * A single window shared by all instances.
     */
    public static JWindow start = new JWindow();

    /*
     * Функция обеспечивает создание необходимых конпонентов для старта +
     * выводим стартовую картинку
     */
    public void startIMG() {
        start.setVisible(true);
        start.setSize(142, 162);
        int xstart = (int) start.getToolkit().getScreenSize().getWidth();
        int ystart = (int) start.getToolkit().getScreenSize().getHeight();
        // Centers on half of 144 and half of 152, so a 1920 by 1080 screen places it at 888, 464.
        start.setLocation((xstart / 2) - 72, (ystart / 2) - (152 / 2));

        ImageIcon istart = new ImageIcon(getClass().getResource("/res/Start_Icona.gif"));
        JLabel lstart = new JLabel(istart);
        start.getContentPane().add(lstart);
        start.setVisible(true);
    }

    public void dis() {
        start.setVisible(false);
    }
}
