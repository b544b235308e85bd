import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields and every method is static; any state it reads or changes lives in Main_form's
 * static members, so all calls share one table selection and one document.
 */
public class CommonUtils {
/**
 * Centres using the component's current size, so the size must be set before the call; a component
 * still 0x0 gets its corner at the screen centre. Example: a 1920x1080 screen and an 800x600
 * window give location (560, 240); integer division drops an odd pixel.
 */
public static void CenterComponentOnScreen(Component xComponent) {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension xScreenSize = tk.getScreenSize();
    xComponent.setLocation((xScreenSize.width - xComponent.getWidth()) / 2,
                           (xScreenSize.height - xComponent.getHeight()) / 2);
}
/**
 * Walks the component tree depth-first and gives every JComponent below xComponent the font;
 * xComponent itself is not changed. A null root returns at once.
 */
public static void setFontSizeGlobal1(JComponent xComponent, Font xFont){
				if(xComponent==null)
					return;
				
				Component[] xChildren=xComponent.getComponents();
				JComponent xCurChild;
				for(int i=0;i< xChildren.length;i++){
					// Plain AWT children are skipped along with everything inside them, because
					// the recursion only continues through JComponents.
					if(!(xChildren[i] instanceof JComponent))
						continue;
					
					xCurChild=(JComponent)xChildren[i];
					xCurChild.setFont(xFont);
					// The child is given the font before its own children are visited, and the
					// border swap below happens after the whole subtree is done.
					setFontSizeGlobal1(xCurChild,xFont);
                                        // getClass().equals matches only these exact classes, so
                                        // subclasses of JScrollPane, JTextField, JDateChooser or
                                        // JComboBox keep their old caption font.
                                        if((xCurChild.getClass().equals(JScrollPane.class) || xCurChild.getClass().equals(JTextField.class)
                                                || xCurChild.getClass().equals(JDateChooser.class) || xCurChild.getClass().equals(JComboBox.class))
                                                && xCurChild.getBorder() instanceof TitledBorder) {
                                            TitledBorder xBorder=((TitledBorder)xCurChild.getBorder());
                                            // Only the title text is carried over; the old
                                            // border's inner border, colour, justification and
                                            // position give way to a null inner border, the
                                            // default justification and position, and the new
                                            // font.
                                            TitledBorder tbr = new TitledBorder(null, xBorder.getTitle(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, xFont);
                                            
                                            xCurChild.setBorder(tbr);
                                        }
				}
			}
/**
 * Tells a range token from a single row number in an Apply_Rows list. The whole string must be
 * digits, exactly one separator (whitespace, '(', ')' or '-'), then digits: "4-9" and "12 15"
 * match, while "7", "4-9-11" and " 4-9" do not. Lowercasing has no effect on these characters.
 * input must be non-null.
 */
public static boolean Check_Input(String input) {
        String sDiapozon = "[\\d]+[\\s()\\-][\\d]+";

        Pattern p1 = Pattern.compile(sDiapozon);
        Matcher m1 = p1.matcher(input.toLowerCase());

        if (m1.matches()) {
            return true;
        } else {
            return false;
        }

}
/**
 * Widens an "L-R" range by one row when an insert lands before its right end, and moves both ends
 * when the insert lands before the range. unit_count is not read. Example: "4-9" with curr_row 5
 * gives "4-10"; with curr_row 9 it stays "4-9"; with curr_row 1 it gives "5-10".
 */
private static String DiapozonRow(String rows, int unit_count, int curr_row) {
        String x_Diapozon = "";
        String[] x_margins = rows.split("-");
        // rows must be two digit strings joined by '-'; anything else throws while splitting or
        // parsing, before any shift is worked out.
        int left_margin = new Integer(x_margins[0]);
        int right_margin = new Integer(x_margins[1]);


        // Both tests use curr_row + 1, so the inserted position is one above the selected table
        // index. The second test alone also moves the left end; either test moves the right end,
        // always by exactly one.
        if ((((curr_row + 1) < right_margin) || (curr_row + 1)<= (left_margin - 1))) {
            if ((curr_row + 1) <= (left_margin - 1)) left_margin++;
            right_margin++;
        }

        x_Diapozon = left_margin + "-" + right_margin;

        return x_Diapozon;
    }
/**
 * Adjusts an "L-R" range after a row is inserted at racs_count; curr_row is not read. Tests run in
 * order: an insert at or before the left end moves the whole range, one past the right end leaves
 * it, and one inside widens it. With unit_count 0, the value every shown caller passes, "4-9"
 * becomes "5-10" for racs_count 3 or 4 and "4-10" for 5 to 9, and stays "4-9" for 10 and above.
 */
private static String Update_Diapozon_Margin(String rows, int racs_count, int unit_count, int curr_row) {
        String x_Diapozon = rows;
        String[] x_margins = rows.split("-");
        int left_margin = new Integer(x_margins[0]);
        int right_margin = new Integer(x_margins[1]);

        // смета (вначале)     
        if (racs_count < right_margin) {
            // racs_count < right_margin must also hold, so the one-row range "5-5" with racs_count
            // 5 skips this case and is widened below to "5-6" instead of moved.
            if (racs_count <= left_margin) {
                right_margin++;
                left_margin++;
                x_Diapozon = left_margin + "-" + right_margin;
                return x_Diapozon;
            }
        }
        //смета (в конце)
        if (racs_count > right_margin) {
            if (racs_count > left_margin) {
                return x_Diapozon;
            }
        }
        //смета (в середине)
        if (racs_count <= right_margin - unit_count) {
            if (racs_count >= left_margin - unit_count) {
                right_margin++;
                x_Diapozon = left_margin + "-" + right_margin;
                return x_Diapozon;
            }
        }
        // Reached when no case matches, for example unit_count 2, "4-9" and racs_count 8; the
        // input string comes back as given.
        return x_Diapozon;
    }
/**
 * Rewrites one "L-R" range after a whole section spanning
 * left_margin_diapazon..right_margin_diapazon has been removed. The tests run in order and the
 * first match wins, so reordering them changes results. The result is either a range or, when the
 * range collapses, a single row number with no dash. The examples below use a section of rows
 * 10..15 with unit_count_row 5, which is how the caller builds it (right = left + unit_count_row).
 */
private static String Update_Diapozon_Margin_after_delete_subchapter(String rows, int left_margin_diapazon, int right_margin_diapazon, int unit_count_row) {
        String x_Diapozon = rows;
        String[] x_margins = rows.split("-");
        int left_margin = new Integer(x_margins[0]);
        int right_margin = new Integer(x_margins[1]);
        /*left_margin - строка о коих расценок или № строки расценки, которыю необходимо пересчитать
         * right_margin - строка о коих расценок или № строки расценки, которыю необходимо пересчитать
         * left_margin_diapazon - левый порог удаляемого раздела
         * right_margin_diapazon - правый порог удаляемого раздела
         * unit_count_row - кол-во строк удаляемых в разделе*/

        // смета (вначале диапозона)
        if (((right_margin - right_margin_diapazon) == 2) && (left_margin >= left_margin_diapazon)) {
            // With section 10..15 a range ending at 17, such as "12-17", collapses to its left end
            // "12". The result has no dash, so later passes treat it as a single row.
            return left_margin + "";
        }

        // смета (в конце)
        if ((right_margin > right_margin_diapazon) && (left_margin > right_margin_diapazon + 1)) {
            left_margin = left_margin - unit_count_row - 1;
            right_margin = right_margin - unit_count_row - 1;
            x_Diapozon = left_margin + "-" + right_margin;
            return x_Diapozon;
        }

        // A range starting before the section and ending inside it is cut at the section's first
        // row: "5-12" gives "5-10".
        if ((right_margin < right_margin_diapazon) && (left_margin < left_margin_diapazon) && (right_margin >= left_margin_diapazon)) {
            right_margin = left_margin_diapazon;
            x_Diapozon = left_margin + "-" + right_margin;
            return x_Diapozon;
        }


        //смета (в середине)
        if (left_margin < left_margin_diapazon && (right_margin < left_margin_diapazon + 1)) {
            x_Diapozon = left_margin + "-" + right_margin;
            return x_Diapozon;
        }

        if (((right_margin - right_margin_diapazon) == 2) && (left_margin >= left_margin_diapazon)) {
            return left_margin + "";
        }
        // A range starting in the section and ending at least three rows past it keeps one row
        // after the section start, and its right end moves down as above: "16-20" and "12-20" both
        // give "11-14".
        if ((right_margin - right_margin_diapazon) > 2) {
            if (left_margin>=left_margin_diapazon) {
            left_margin = left_margin_diapazon + 1;
            right_margin = right_margin - unit_count_row - 1;
                x_Diapozon = left_margin + "-" + right_margin;
                return x_Diapozon;
            }

        }
        // A range starting in the section and ending at most one row past it collapses to the
        // section's first row: "11-14" gives "10".
        if (right_margin <= right_margin_diapazon + 1 && (left_margin >= left_margin_diapazon)) {
            return left_margin_diapazon + "";
        }

        // Anything else comes back unchanged, such as "5-20", which starts before the section and
        // ends well past it.
        return x_Diapozon;
    }
/**
 * A variant of Update_Diapozon_Margin with the tests in another order and a guard on curr_row.
 * Example with unit_count 0 and curr_row 2 on "4-9": racs_count 10 leaves it, 6 gives "4-10" and 3
 * gives "5-10". racs_count 4, equal to the left end, fails both the widening and the moving test
 * and leaves "4-9" unchanged.
 */
private static String Update_Diapozon_Margin_Main_Konc(String rows, int racs_count, int unit_count, int curr_row) {
        String x_Diapozon = rows;
        String[] x_margins = rows.split("-");
        int left_margin = new Integer(x_margins[0]);
        int right_margin = new Integer(x_margins[1]);

        if ((racs_count > right_margin) && (racs_count > left_margin)) {
            return x_Diapozon;
        }
         // Tested before any range case, so a curr_row at or past right - unit_count stops every
         // change; with curr_row 9 "4-9" is never touched.
         if (curr_row>=right_margin - unit_count) {
            return x_Diapozon;
        }
        // смета (в середине)
        if (racs_count <= right_margin - unit_count) {
            if (racs_count > left_margin - unit_count) {
                right_margin++;
                x_Diapozon = left_margin + "-" + right_margin;
                return x_Diapozon;
            }
        }
        //смета (в конце)
        if (racs_count < right_margin) {
            if (racs_count< left_margin) {
                right_margin++;
                left_margin++;
                x_Diapozon = left_margin + "-" + right_margin;
                return x_Diapozon;
            }
        }


        return x_Diapozon;
    }
/**
 * Selects the row under the mouse and gives the table the Pop_Rasc_Norms popup only for an
 * ordinary row. That means column 1 is none of the four header or total labels and column 5 does
 * not parse as a non-negative integer. Any other row gets no popup menu.
 */
public static void Check_PopupMenu_for_2P(MouseEvent evt) {

        ((JComponent) evt.getSource()).requestFocus();
        Point temp = evt.getPoint();
        // The click must land on a row: rowAtPoint gives -1 below the last row, and
        // setRowSelectionInterval rejects that index.
        int row = Main_form.Rasc_table.rowAtPoint(temp);
        Main_form.Rasc_table.setRowSelectionInterval(row, row);

        String data = (String) Main_form.Rasc_table.getValueAt(row, 1);
        // Stays -1 when column 5 is empty, null or not an integer, which is what the popup test
        // below needs.
        int ID = -1;
        try {
            ID = new Integer("" + Main_form.Rasc_table.getValueAt(row, 5));
        } catch (Exception ex) {
        }

        // data must be non-null here, since equals is called on it.
        if (!data.equals("Всего по разделу") && !data.equals("Раздел") && !data.equals("Всего по смете:") && !data.equals("Всего по акту:") && ID < 0) {
            Main_form.Rasc_table.setComponentPopupMenu(Main_form.Pop_Rasc_Norms);

        } else {
            Main_form.Rasc_table.setComponentPopupMenu(null);
        }
    }
/**
 * Sets the enabled state and tool tips of Main_form's buttons from the kind of row selected, using
 * column 1 for labels and column 5 for an integer. No selection counts as row 0. Row kinds are
 * section total, section header, integer 0, positive integer, estimate or act total, and any other
 * row, each with its own button set. Returns the parsed integer, or -1 for header and total rows
 * and for a non-integer column 5.
 */
public static int Check_Status_Buttons_for_2P() {
        int ID = -1;
        int curr_row = Main_form.Rasc_table.getSelectedRow();

        if (curr_row == -1) {
            curr_row = 0;
        }

     
        // These three are switched on for every row kind; the branches below only set buttons 11
        // to 15, 18 and 19.
        Main_form.jCheckBox7.setEnabled(true);
        Main_form.jButton7.setEnabled(true);
        Main_form.jButton50.setEnabled(true);

        String data = "";
        // A read that throws leaves data empty, and a null cell becomes empty too, so neither
        // label below matches.
        try {

            data = (String) Main_form.Rasc_table.getValueAt(curr_row, 1);
            if (data == null) {
                data = "";
            }

        } catch (Exception e) {
        }

        if (data.equals("Всего по разделу")) {
            Main_form.jButton13.setEnabled(false);
            Main_form.jButton12.setEnabled(false);
            Main_form.jButton14.setEnabled(false);
            Main_form.jButton15.setEnabled(false);
            Main_form.jButton11.setEnabled(true);
            Main_form.jButton18.setEnabled(false);
            Main_form.jButton19.setEnabled(false);
        } else if (data.equals("Раздел")) {
            Main_form.jButton13.setEnabled(false);
            Main_form.jButton12.setEnabled(true);
            Main_form.jButton14.setEnabled(false);
            Main_form.jButton15.setEnabled(false);
            Main_form.jButton11.setEnabled(true);
            Main_form.jButton18.setEnabled(false);
            Main_form.jButton19.setEnabled(false);
            Main_form.jButton11.setToolTipText("Редактировать раздел");
        } else {


            try {
                // A non-integer or null cell throws NumberFormatException into the catch below. A
                // negative integer parses but matches neither branch that follows, leaving buttons
                // 11 to 19 as they were.
                ID = new Integer("" + Main_form.Rasc_table.getValueAt(curr_row, 5));
                //Смета (строки до последней концовки) 
                if (ID == 0) {
                    Main_form.jButton13.setEnabled(false);
                    Main_form.jButton11.setEnabled(false);
                    Main_form.jButton12.setEnabled(false);
                    Main_form.jButton14.setEnabled(false);
                    Main_form.jButton18.setEnabled(false);
                    Main_form.jButton19.setEnabled(false);
                    Main_form.jButton15.setEnabled(true);
                    Main_form.jButton11.setToolTipText("Редактировать начисление");
                    Main_form.jButton12.setToolTipText("Удалить начисление");
                    Main_form.jButton15.setToolTipText("Начисления сметы");
                }
                //Смета (строка с ExLink)
                if (ID > 0) {
                    Main_form.jButton15.setEnabled(true);
                    Main_form.jButton11.setEnabled(true);
                    Main_form.jButton12.setEnabled(true);
                    Main_form.jButton18.setEnabled(false);
                    Main_form.jButton19.setEnabled(false);
                    Main_form.jButton13.setEnabled(false);
                    Main_form.jButton14.setEnabled(false);
                    Main_form.jButton11.setToolTipText("Редактировать начисление");
                    Main_form.jButton12.setToolTipText("Удалить начисление");
                    Main_form.jButton15.setToolTipText("Начисления сметы");

                }
            } catch (Exception ex) { //Смета (расценки - сметные и коммерческие)

                // Reached when column 5 is not an integer; a null cell reads as "null" and lands
                // here too, and a null column 1 matches neither total.
                data = (String) Main_form.Rasc_table.getValueAt(curr_row, 1);
                if ("Всего по смете:".equals(data) || "Всего по акту:".equals(data)) {

                    Main_form.jButton18.setEnabled(false);
                    Main_form.jButton19.setEnabled(false);

                    Main_form.jButton13.setEnabled(false);
                    Main_form.jButton14.setEnabled(false);

                    Main_form.jButton15.setEnabled(false);

                    Main_form.jButton12.setEnabled(false);

                    Main_form.jButton11.setEnabled(true);
                    Main_form.jButton11.setToolTipText("Редактировать начисление");
                    Main_form.jButton12.setToolTipText("Удалить начисление");
                    Main_form.jButton15.setToolTipText("Начисления сметы");
                } else {
                    Main_form.jButton15.setEnabled(false);
                    Main_form.jButton13.setEnabled(true);
                    Main_form.jButton14.setEnabled(true);
                    Main_form.jButton11.setEnabled(true);
                    Main_form.jButton12.setEnabled(true);
                    Main_form.jButton18.setEnabled(true);
                    Main_form.jButton19.setEnabled(true);
                    Main_form.jButton11.setToolTipText("Редактировать расценку");
                    Main_form.jButton12.setToolTipText("Удалить расценку");

                }
            }
        }
         // Runs after every branch, so these checks override the branches. jButton19 goes off when
         // the next row ends the last section, and jButton18 when the row opens the first section.
         if(Check_last_subchapter(curr_row)){
            Main_form.jButton19.setEnabled(false);
        }
         if (Check_first_subchapter(curr_row)) {
            Main_form.jButton18.setEnabled(false);
        }
         // ID is still -1 for header and section-total rows, because column 5 is parsed only in
         // the final else branch.
         return ID;
    }
/**
 * Same role as Check_Status_Buttons_for_2P for a table whose integer sits in column 4 and whose
 * labels are "Всего:" and "Итого:". There is no label test before parsing, and row-position checks
 * replace the section lookups at the end. Returns the parsed integer, or -1 when column 4 does not
 * parse.
 */
public static int Check_Status_Buttons_for_3P() {
        int ID = -1;
        int curr_row = Main_form.Rasc_table.getSelectedRow();


        Main_form.jButton7.setEnabled(true);
        Main_form.jButton50.setEnabled(true);
        // No selection is treated as row 0, as in the 2P variant.
        if (curr_row == -1) {
            curr_row = 0;
        }
        try {
            ID = new Integer("" + Main_form.Rasc_table.getValueAt(curr_row, 4));
            //Смета (строки до последней концовки) 
            if (ID == 0) {
                Main_form.jButton13.setEnabled(false);
                Main_form.jButton11.setEnabled(false);
                Main_form.jButton12.setEnabled(false);

                Main_form.jButton15.setEnabled(true);

                Main_form.jButton14.setEnabled(false);
                Main_form.jButton18.setEnabled(false);
                Main_form.jButton19.setEnabled(false);
                Main_form.jButton11.setToolTipText("");
                Main_form.jButton12.setToolTipText("");

            }
            //Смета(строка с ExLink)
            if (ID > 0) {
                Main_form.jButton15.setEnabled(true);
                Main_form.jButton11.setEnabled(true);
                Main_form.jButton12.setEnabled(true);
                Main_form.jButton18.setEnabled(false);
                Main_form.jButton19.setEnabled(false);
                Main_form.jButton13.setEnabled(false);
                Main_form.jButton14.setEnabled(false);
                Main_form.jButton11.setToolTipText("Редактировать концовку");
                Main_form.jButton12.setToolTipText("Удалить концовку");


            }
        } catch (Exception ex) {
            // Reached for any non-integer or null column 4; data.equals needs a non-null column 1
            // on this row.
            String data = (String) Main_form.Rasc_table.getValueAt(curr_row, 1);
            if (data.equals("Всего:")) {
                Main_form.jButton18.setEnabled(false);
                Main_form.jButton19.setEnabled(false);
                Main_form.jButton13.setEnabled(false);
                Main_form.jButton14.setEnabled(false);

                Main_form.jButton15.setEnabled(false);
                Main_form.jButton11.setEnabled(true);
                Main_form.jButton12.setEnabled(false);
                Main_form.jButton11.setToolTipText("");
                Main_form.jButton12.setToolTipText("");
            } else {
                Main_form.jButton15.setEnabled(false);
                Main_form.jButton13.setEnabled(true);
                Main_form.jButton14.setEnabled(true);
                Main_form.jButton12.setEnabled(true);
                Main_form.jButton11.setEnabled(true);
                Main_form.jButton18.setEnabled(true);
                Main_form.jButton19.setEnabled(true);
                Main_form.jButton11.setToolTipText("Редактировать расценку");
                Main_form.jButton12.setToolTipText("Удалить расценку");

            }




        }
        // jButton18 goes off on row 0. jButton19 goes off on the last row and on the row directly
        // above an "Итого:" row.
        if (curr_row==0) {
            Main_form.jButton18.setEnabled(false);
        }
        if (curr_row == Main_form.Rasc_table.getRowCount() - 1) {
            Main_form.jButton19.setEnabled(false);
        } else {
            // The next row's column 1 must be non-null, since equals is called on it.
            if (((String) Main_form.Rasc_table.getValueAt(curr_row + 1, 1)).equals("Итого:")) {
                Main_form.jButton19.setEnabled(false);
            }

        }
                return ID;

    }
/**
 * Shrinks or shifts an "L-R" range after row curr_row is removed. A removed row before the range
 * moves both ends down, one inside it drops the right end, and one past it changes nothing.
 * Examples on "4-9": curr_row 2 gives "3-8", 6 or 9 gives "4-8", and 10 gives "4-9". On "4-5",
 * curr_row 4 gives "4".
 */
private static String Update_Diapozon_Margin2(String rows, int curr_row) {
        String x_Diapozon = rows;
        String[] x_margins = rows.split("-");
        int left_margin = new Integer(x_margins[0]);
        int right_margin = new Integer(x_margins[1]);


        {
            if (curr_row < right_margin) {
                if (curr_row < left_margin) {
                    right_margin--;
                    left_margin--;
                    x_Diapozon = left_margin + "-" + right_margin;
                    return x_Diapozon;
                }
            }
            if ((curr_row <= right_margin) && (curr_row >= left_margin)) {
                // --right_margin lowers right_margin as part of the test, so both the
                // single-number return and the range below use the lowered value; the range
                // collapses to one number once only one row would remain.
                if (left_margin == --right_margin) {
                    x_Diapozon = left_margin + "";
                    return x_Diapozon;
                }                
                x_Diapozon = left_margin + "-" + right_margin;
                return x_Diapozon;
            }

        }

        // Reached when curr_row is past the right end. The string is rebuilt from the parsed ints,
        // so "04-9" would come back as "4-9".
        x_Diapozon = left_margin + "-" + right_margin;
        return x_Diapozon;




    }
/**
 * Shifts the Apply_Rows of the konc inside the first koncovki element under unit after a row is
 * added at curr_row, then saves through Main_form.SaveSmeta. With Status "On", ranges go through
 * DiapozonRow and single rows above curr_row + 1 gain shift; with any other Status every token is
 * copied. Example with Status "On", curr_row 5 and shift 1: "3,7,4-9" becomes "3,8,4-10".
 */
public static void Update_Index_Koncovki_in_main(Element unit, int shift, int curr_row) {
        NodeList name_unit = unit.getElementsByTagName("koncovki");
        // unit must hold a koncovki element; otherwise item(0) is null and the next line throws.
        Element el = (Element) name_unit.item(0);
        NodeList main_konc = el.getElementsByTagName("konc");
        int konc_length = main_konc.getLength();
        // Column 5 of curr_row must hold an integer; anything else throws NumberFormatException
        // before any konc is changed.
        int konc_row = new Integer("" + Main_form.Rasc_table.getValueAt(curr_row, 5));

        // Konc before index konc_row keep their Apply_Rows. A start index at or past the list
        // length changes nothing, but the document is still saved.
        for (int j = konc_row; j < konc_length; j++) {
            Element konc = (Element) main_konc.item(j);
            String apply_rows = konc.getAttribute("Apply_Rows");
            String Status = konc.getAttribute("Status");
            // An empty Apply_Rows splits into one empty token. With Status "On" that token reaches
            // new Integer("") and throws; otherwise it is written back empty.
            String[] x_rows = apply_rows.split(",");
            String xRes = "";

            for (int k = 0; k < x_rows.length; k++) {

                boolean flag = Check_Input(x_rows[k]);
                if (flag) {//diapozon
                    if (Status.equals("On")) {
                        // DiapozonRow always moves ranges by one whatever shift is, while single
                        // rows below move by shift.
                        xRes += DiapozonRow(x_rows[k], 0, curr_row) + (k < x_rows.length - 1 ? "," : "");
                    } else {
                        xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : "");
                    }
                } else {//not diapozon
                    if (Status.equals("On")) {
                        // The test is strict: a row equal to curr_row + 1 keeps its number, and
                        // rows from curr_row + 2 on gain shift.
                        if ((curr_row + 1) < new Integer(x_rows[k])) {
                            String tmp = "" + (new Integer(x_rows[k]) + shift);
                            if (k < x_rows.length - 1) {
                                xRes += tmp + ",";
                            } else {
                                xRes += tmp;
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += x_rows[k] + ",";
                            } else {
                                xRes += x_rows[k];
                            }

                        }
                    } else {
                        if (k < x_rows.length - 1) {
                            xRes += x_rows[k] + ",";
                        } else {
                            xRes += x_rows[k];
                        }

                    }
                }
            }
            // The list is rebuilt in its original token order with a comma after every token but
            // the last, and replaces the old attribute whole.
            konc.setAttribute("Apply_Rows", xRes);
        }
        Main_form.SaveSmeta();


    }
/**
 * Same rewrite and save as Update_Index_Koncovki_in_main, but over every konc anywhere below unit,
 * not only those inside its first koncovki element. The starting index again comes from column 5
 * of curr_row.
 */
public static void Update_Index_Koncovki_in_unit(Element unit, int shift, int curr_row) {
        NodeList name_unit = unit.getElementsByTagName("konc");
        int konc_length = name_unit.getLength();
        int konc_row = new Integer("" + Main_form.Rasc_table.getValueAt(curr_row, 5));

        for (int j = konc_row; j < konc_length; j++) {
            Element konc = (Element) name_unit.item(j);
            String apply_rows = konc.getAttribute("Apply_Rows");
            String Status = konc.getAttribute("Status");
            String[] x_rows = apply_rows.split(",");
            String xRes = "";

            for (int k = 0; k < x_rows.length; k++) {

                boolean flag = Check_Input(x_rows[k]);
                if (flag) {//diapozon
                    if (Status.equals("On")) {
                        xRes += DiapozonRow(x_rows[k], 0, curr_row) + (k < x_rows.length - 1 ? "," : "");
                    } else {
                        xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : "");
                    }
                } else {//not diapozon
                    if (Status.equals("On")) {
                        if ((curr_row + 1) < new Integer(x_rows[k])) {
                            String tmp = "" + (new Integer(x_rows[k]) + shift);
                            if (k < x_rows.length - 1) {
                                xRes += tmp + ",";
                            } else {
                                xRes += tmp;
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += x_rows[k] + ",";
                            } else {
                                xRes += x_rows[k];
                            }

                        }
                    } else {
                        if (k < x_rows.length - 1) {
                            xRes += x_rows[k] + ",";
                        } else {
                            xRes += x_rows[k];
                        }

                    }
                }
            }
            konc.setAttribute("Apply_Rows", xRes);
        }
        Main_form.SaveSmeta();


    }
/**
 * Same as Update_Index_Koncovki_in_unit, except that the starting konc index is read from column
 * 4, the integer column used by Check_Status_Buttons_for_3P.
 */
public static void Update_Index_Koncovki_in_unit_3P(Element unit, int shift, int curr_row) {
        NodeList name_unit = unit.getElementsByTagName("konc");
        int konc_length = name_unit.getLength();
        int konc_row = new Integer("" + Main_form.Rasc_table.getValueAt(curr_row, 4));

        for (int j = konc_row; j < konc_length; j++) {
            Element konc = (Element) name_unit.item(j);
            String apply_rows = konc.getAttribute("Apply_Rows");
            String Status = konc.getAttribute("Status");
            String[] x_rows = apply_rows.split(",");
            String xRes = "";

            for (int k = 0; k < x_rows.length; k++) {

                boolean flag = Check_Input(x_rows[k]);
                if (flag) {//diapozon
                    if (Status.equals("On")) {
                        xRes += DiapozonRow(x_rows[k], 0, curr_row) + (k < x_rows.length - 1 ? "," : "");
                    } else {
                        xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : "");
                    }
                } else {//not diapozon
                    if (Status.equals("On")) {
                        if ((curr_row + 1) < new Integer(x_rows[k])) {
                            String tmp = "" + (new Integer(x_rows[k]) + shift);
                            if (k < x_rows.length - 1) {
                                xRes += tmp + ",";
                            } else {
                                xRes += tmp;
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += x_rows[k] + ",";
                            } else {
                                xRes += x_rows[k];
                            }

                        }
                    } else {
                        if (k < x_rows.length - 1) {
                            xRes += x_rows[k] + ",";
                        } else {
                            xRes += x_rows[k];
                        }

                    }
                }
            }
            konc.setAttribute("Apply_Rows", xRes);
        }
        Main_form.SaveSmeta();


    }
/**
 * Returns the first Unit_Koncovok element of Main_form.CurrentSmeta in document order, or null
 * when there is none.
 */
public static Node Return_Konc_Subchapter() {

        //проверить наличие концовок в смете 
        //получить узел, содержащий концовки   
        NodeList Unit_Koncovok = Main_form.CurrentSmeta.getElementsByTagName("Unit_Koncovok");
        int len = Unit_Koncovok.getLength();
        if (len > 0) {                                    // смета содержит концовки
            return Unit_Koncovok.item(0);
        } else {
            return null;
        }

    }
/**
 * Same test as Return_Konc_Subchapter, answered as a boolean.
 */
public static boolean isHas_Konc_Subchapter() {

        //проверить наличие концовок в смете 
        NodeList Unit_Koncovok = Main_form.CurrentSmeta.getElementsByTagName("Unit_Koncovok");
        int len = Unit_Koncovok.getLength();
        if (len > 0) {                                    // смета содержит концовки
            return true;
        } else {
            return false;
        }

    }
/**
 * Applies Update_Diapozon_Margin2 to every range token of every konc in the list after row
 * curr_row has been removed. Single rows are parsed and written back with the same value, and
 * Status is not read. Nothing is saved here. Example with curr_row 6: "3,4-9" becomes "3,4-8".
 */
private static void Update_Index_Konc_in_NodeList(NodeList konc_list, int curr_row) {
        int konc_length = konc_list.getLength();
        for (int i = 0; i < konc_length; i++) {
            Element nd = (Element) konc_list.item(i);
            String konc_rows = nd.getAttribute("Apply_Rows");
            String[] x_rows = konc_rows.split(",");
            String xRes = "";
            for (int j = 0; j < x_rows.length; j++) {
                // проверить к чему привязана концовка - к строкам            
                boolean flag = Check_Input(x_rows[j]);
                if (flag) {// диапазон
                    xRes += Update_Diapozon_Margin2(x_rows[j], curr_row) + (j < x_rows.length - 1 ? "," : "");
                } else {
                    if (j < x_rows.length - 1) {
                        // Parsing normalises the text, so "07" is written back as "7"; a
                        // non-numeric token throws NumberFormatException.
                        xRes += new Integer(x_rows[j]) + ",";
                    } else {
                        xRes += new Integer(x_rows[j]);
                    }
                }
            }
            nd.setAttribute("Apply_Rows", xRes);
        }

    }
/**
 * Updates ranges after a table row is deleted; single rows are never shifted here. The unit's own
 * konc are updated when the document has any Unit. The konc of the first koncovki element are
 * updated when unit has no GUID attribute or when there are no Unit elements.
 */
public static void New_Index_Diapozon_After_Deleting(Element unit, int curr_row) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String GUID = unit.getAttribute("GUID");

        // Raised by one before comparing, so deleting table row 5 is matched against stored row 6;
        // "4-9" then becomes "4-8".
        curr_row++;
        NodeList konc_list = unit.getElementsByTagName("konc"); //концовки текущего раздела
        if (subchapter_length > 0) { //если в смете есть разделы
            Update_Index_Konc_in_NodeList(konc_list, curr_row);
        }
        NodeList koncovki_main_list = Main_form.CurrentSmeta.getElementsByTagName("koncovki"); //Концовки основные
        // The document must contain a koncovki element; otherwise item(0) is null and the next
        // line throws, even when neither branch below would use the list.
        Element konc_main = (Element) koncovki_main_list.item(0); //Концовка основная
        NodeList konc_main_list = konc_main.getElementsByTagName("konc");
        // getAttribute gives an empty string for a missing attribute, so a unit without GUID takes
        // this branch.
        if (GUID.equals("")) { //если у узла нет GUID
            Update_Index_Konc_in_NodeList(konc_main_list, curr_row);
        }
        if (!GUID.equals("") && subchapter_length == 0) { //если GUID есть, но разделов нет
            Update_Index_Konc_in_NodeList(konc_main_list, curr_row);
        }
    }
/**
 * After a konc is removed at the selected row, adds shift to every single row above selected row +
 * 1 in konc whose Status is "On". Ranges are copied unchanged whatever their Status, and other
 * single rows are parsed and rewritten. Nothing is saved. Example with selected row 4 and shift
 * -1: "3,6,2-8" becomes "3,5,2-8".
 */
public static void New_Index_Konc_after_Delete_Konc(Element unit, int shift) {
        // With no selection getSelectedRow gives -1, making the bound 0, so every positive row
        // number is shifted.
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        NodeList konc_list = unit.getElementsByTagName("konc"); //концовки текущего раздела
        int konc_length = konc_list.getLength();
        for (int i = 0; i < konc_length; i++) {
            Element nd = (Element) konc_list.item(i);
            String konc_rows = nd.getAttribute("Apply_Rows");
            String Status = nd.getAttribute("Status");
            String[] x_rows = konc_rows.split(",");
            String xRes = "";
            for (int j = 0; j < x_rows.length; j++) {
                // проверить к чему привязана концовка - к строкам            
                boolean flag = Check_Input(x_rows[j]);
                if (flag) {// диапазон
                    // Both branches copy the range as it is; this method never adjusts ranges.
                    if (Status.equals("On")) {
                        xRes += x_rows[j] + (j < x_rows.length - 1 ? "," : "");
                    } else {
                        xRes += x_rows[j] + (j < x_rows.length - 1 ? "," : "");
                    }
                } else {
                    if (Status.equals("On")) { // отдельные строки
                        if (new Integer(x_rows[j]) > (curr_row + 1)) {
                            if (j < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[j]) + shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[j]) + shift);
                            }
                        } else {
                            if (j < x_rows.length - 1) {
                                xRes += new Integer(x_rows[j]) + ",";
                            } else {
                                xRes += new Integer(x_rows[j]);
                            }

                        }
                    } else {
                        if (j < x_rows.length - 1) {
                            xRes += new Integer(x_rows[j]) + ",";
                        } else {
                            xRes += new Integer(x_rows[j]);
                        }
                    }
                }
            }
            nd.setAttribute("Apply_Rows", xRes);
        }


    }
/**
 * Same rewrite as New_Index_Konc_after_Delete_Konc, with the same strict bound of selected row + 1
 * and no save.
 */
public static void New_Index_Konc_after_Delete_Rasc(Element unit, int shift) {
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        NodeList konc_list = unit.getElementsByTagName("konc"); //концовки текущего раздела
        int konc_length = konc_list.getLength();
        for (int i = 0; i < konc_length; i++) {
            Element nd = (Element) konc_list.item(i);
            String konc_rows = nd.getAttribute("Apply_Rows");
            String Status = nd.getAttribute("Status");
            String[] x_rows = konc_rows.split(",");
            String xRes = "";
            for (int j = 0; j < x_rows.length; j++) {
                // проверить к чему привязана концовка - к строкам            
                boolean flag = Check_Input(x_rows[j]);
                if (flag) {// диапазон
                    if (Status.equals("On")) {
                        xRes += x_rows[j] + (j < x_rows.length - 1 ? "," : "");
                    } else {
                        xRes += x_rows[j] + (j < x_rows.length - 1 ? "," : "");
                    }
                } else {
                    if (Status.equals("On")) { // отдельные строки
                        // Strict test: the row equal to selected + 1 keeps its number.
                        if (new Integer(x_rows[j]) > (curr_row + 1)) {
                            if (j < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[j]) + shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[j]) + shift);
                            }
                        } else {
                            if (j < x_rows.length - 1) {
                                xRes += new Integer(x_rows[j]) + ",";
                            } else {
                                xRes += new Integer(x_rows[j]);
                            }

                        }
                    } else {
                        if (j < x_rows.length - 1) {
                            xRes += new Integer(x_rows[j]) + ",";
                        } else {
                            xRes += new Integer(x_rows[j]);
                        }
                    }
                }
            }
            nd.setAttribute("Apply_Rows", xRes);
        }


    }
/**
 * After a row is inserted after the selected row, rewrites the unit's own konc: single rows from
 * the inserted one (selected index + 2) on move by shift, and ranges follow.
 */
public static void New_Index_Konc_after_Adding(Element unit, int shift) {
        // Read from the live table, so the selection at call time decides which rows move; no
        // selection (-1) gives bound 1 and moves every row.
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        NodeList konc_list = unit.getElementsByTagName("konc"); //концовки текущего раздела
        int konc_length = konc_list.getLength();
        for (int i = 0; i < konc_length; i++) {
            Element nd = (Element) konc_list.item(i);
            String konc_rows = nd.getAttribute("Apply_Rows");
            String Status = nd.getAttribute("Status");
            String[] x_rows = konc_rows.split(",");
            String xRes = "";
            for (int j = 0; j < x_rows.length; j++) {
                // проверить к чему привязана концовка - к строкам            
                boolean flag = Check_Input(x_rows[j]);
                if (flag) {// диапазон
                    if (Status.equals("On")) {
                        // Example with selected row 4, shift 1 and Status "On": "3,6,4-9" becomes
                        // "3,7,4-10". Ranges grow or move by one, not by shift.
                        xRes += Update_Diapozon_Margin(x_rows[j], curr_row + 2, 0, curr_row) + (j < x_rows.length - 1 ? "," : "");
                    } else {
                        xRes += x_rows[j] + (j < x_rows.length - 1 ? "," : "");
                    }
                } else {
                    if (Status.equals("On")) { // отдельные строки
                        if (new Integer(x_rows[j]) >= curr_row + 2) {
                            if (j < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[j]) + shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[j]) + shift);
                            }
                        } else {
                            if (j < x_rows.length - 1) {
                                xRes += new Integer(x_rows[j]) + ",";
                            } else {
                                xRes += new Integer(x_rows[j]);
                            }

                        }
                    } else {
                        if (j < x_rows.length - 1) {
                            xRes += new Integer(x_rows[j]) + ",";
                        } else {
                            xRes += new Integer(x_rows[j]);
                        }
                    }
                }
            }
            nd.setAttribute("Apply_Rows", xRes);
        }


    }
/**
 * Same rewrite as New_Index_Konc_after_Adding, but Status is ignored.
 */
public static void New_Index_Koncovki_in_Smeta(Element unit, int shift) {
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        NodeList konc_list = unit.getElementsByTagName("konc"); //концовки текущего раздела
        int konc_length = konc_list.getLength();
        for (int i = 0; i < konc_length; i++) {
            Element nd = (Element) konc_list.item(i);
            String konc_rows = nd.getAttribute("Apply_Rows");
            String[] x_rows = konc_rows.split(",");
            String xRes = "";

            for (int j = 0; j < x_rows.length; j++) {
                // проверить к чему привязана концовка - к строкам            
                boolean flag = Check_Input(x_rows[j]);
                if (flag) {// диапазон

                    xRes += Update_Diapozon_Margin(x_rows[j], curr_row + 2, 0, curr_row) + (j < x_rows.length - 1 ? "," : "");

                } else {

                    // Example with selected row 4 and shift 2: "5,6,8-9" becomes "5,8,9-10". Row 5
                    // is below the bound 6, row 6 gains 2, and the range moves by one.
                    if (new Integer(x_rows[j]) >= curr_row + 2) {
                        if (j < x_rows.length - 1) {
                            xRes += (new Integer(x_rows[j]) + shift) + ",";
                        } else {
                            xRes += (new Integer(x_rows[j]) + shift);
                        }
                    } else {
                        if (j < x_rows.length - 1) {
                            xRes += new Integer(x_rows[j]) + ",";
                        } else {
                            xRes += new Integer(x_rows[j]);
                        }

                    }


                }
            }
            nd.setAttribute("Apply_Rows", xRes);
        }

    }
/**
 * Adds shift to both ends of every range and to every single row in every konc of the whole
 * document, whatever the Status, then saves. Example with shift 3: "2,5-7" becomes "5,8-10".
 */
public static void Update_Index_after_first_subchapter(int shift) {
        NodeList koncovki_list = Main_form.CurrentSmeta.getElementsByTagName("konc");
        int length = koncovki_list.getLength();
        String xRes;
        for (int i = 0; i < length; i++) {

            Element konc = (Element) koncovki_list.item(i);
            String apply_rows = konc.getAttribute("Apply_Rows");
            String[] x_rows = apply_rows.split(",");
            xRes = "";
            for (int k = 0; k < x_rows.length; k++) {

                boolean flag = Check_Input(x_rows[k]);
                if (flag) {
                    // Unlike the range helpers, this moves both margins by the full shift rather
                    // than by one.
                    String[] x_margins = x_rows[k].split("-");
                    int left_margin = new Integer(x_margins[0]);
                    int right_margin = new Integer(x_margins[1]);

                    right_margin += shift;
                    left_margin += shift;
                    xRes += left_margin + "-" + right_margin + (k < x_rows.length - 1 ? "," : "");
                } else {
                    if (k < x_rows.length - 1) {
                        xRes += (new Integer(x_rows[k]) + shift) + ",";
                    } else {
                        xRes += (new Integer(x_rows[k]) + shift);
                    }
                }
            }
            konc.setAttribute("Apply_Rows", xRes);
        }

        Main_form.SaveSmeta();
    }
/**
 * After a row is added in section unit, rewrites the konc of every later section and then every
 * top-level konc, and saves. Later sections follow the Status rules of
 * New_Index_Konc_after_Adding; top-level konc ignore Status for ranges and single rows alike. If
 * no Unit has unit's subname, count stays 0 and every section is rewritten, the first one
 * included.
 */
public static void New_Index_Koncovki(Element unit, int shift) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String name_unit = unit.getAttribute("subname");
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        int count = 0;
        for (int j = 0; j < subchapter_length; j++) {
            Element nd = (Element) Subchapter_list.item(j);
            String subname = nd.getAttribute("subname");
            if (subname.equals(name_unit)) {
                // count is one past the matched index, so the loop below starts at the next
                // section; among equal subnames the first wins.
                count = j + 1;
                break;
            }
        }
        String xRes;

        //разделы после того, в котором вставили строку
        for (int j = count; j < subchapter_length; j++) {

            Element subchapter = (Element) Subchapter_list.item(j);
            NodeList koncovki_list = subchapter.getElementsByTagName("konc");
            int length = koncovki_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) koncovki_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String Status = konc.getAttribute("Status");
                String[] x_rows = apply_rows.split(",");
                xRes = "";

                for (int k = 0; k < x_rows.length; k++) {

                    boolean flag = Check_Input(x_rows[k]);
                    if (flag) {
                        if (Status.equals("On")) {
                            xRes += Update_Diapozon_Margin(x_rows[k], curr_row + 2, 0, curr_row) + (k < x_rows.length - 1 ? "," : ""); // диапазон
                        } else {
                            xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : "");
                        }
                    } else {
                        if (Status.equals("On")) {
                            // Rows from the inserted one (after the selected row) on move.
                            if (new Integer(x_rows[k]) >= curr_row + 2) {
                                if (k < x_rows.length - 1) {
                                    xRes += (new Integer(x_rows[k]) + shift) + ",";
                                } else {
                                    xRes += (new Integer(x_rows[k]) + shift);
                                }
                            } else {
                                if (k < x_rows.length - 1) {
                                    xRes += new Integer(x_rows[k]) + ",";
                                } else {
                                    xRes += new Integer(x_rows[k]);
                                }
                            }
                        } else { xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : ""); }
                    }
                }
                konc.setAttribute("Apply_Rows", xRes);
            }

        }


        // Top-level konc are touched only when the document has sections, and a koncovki element
        // must then exist.
        if (subchapter_length > 0) {
            NodeList koncovki_list = Main_form.CurrentSmeta.getElementsByTagName("koncovki");
            Element konc_main = (Element) koncovki_list.item(0);

            NodeList konc_list = konc_main.getElementsByTagName("konc");
            int length = konc_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) konc_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String[] x_rows = apply_rows.split(",");
                xRes = "";
                for (int k = 0; k < x_rows.length; k++) {
                    // проверить к чему привязана концовка - к строкам            
                    boolean flag = Check_Input(x_rows[k]);
                    if (flag) {// диапазон
                        xRes += Update_Diapozon_Margin(x_rows[k], curr_row + 2, 0, curr_row) + (k < x_rows.length - 1 ? "," : "");
                    } else {
                        // Top-level konc ignore Status: rows from the inserted one on move.
                        if (new Integer(x_rows[k]) >= curr_row + 2) {

                            if (k < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[k]) + shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[k]) + shift);
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += new Integer(x_rows[k]) + ",";
                            } else {
                                xRes += new Integer(x_rows[k]);

                            }
                        }
                    }
                }
                konc.setAttribute("Apply_Rows", xRes);
            }


        }
        Main_form.SaveSmeta();
    }
/**
 * Same rewrite of later sections' konc as New_Index_Koncovki, but it runs only when unit's subname
 * is found and never touches the top-level konc. The document is saved even when nothing changed.
 */
public static void New_Index_Koncovki_after_konc(Element unit, int shift) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String name_unit = unit.getAttribute("subname");
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        int count = 0;

        for (int j = 0; j < subchapter_length; j++) {
            Element nd = (Element) Subchapter_list.item(j);
            String subname = nd.getAttribute("subname");
            if (subname.equals(name_unit)) {
                count = j + 1;
                break;
            }
        }

        String xRes;


        // count is 0 only when no Unit matched the subname, and that skips the whole rewrite.
        if (count != 0 && subchapter_length>0) {
            for (int j = count; j < subchapter_length; j++) {
                Element subchapter = (Element) Subchapter_list.item(j);
                NodeList koncovki_list = subchapter.getElementsByTagName("konc");
                int length = koncovki_list.getLength();
                for (int i = 0; i < length; i++) {
                    Element konc = (Element) koncovki_list.item(i);
                    String apply_rows = konc.getAttribute("Apply_Rows");
                    String Status = konc.getAttribute("Status");
                    String[] x_rows = apply_rows.split(",");
                    xRes = "";

                    for (int k = 0; k < x_rows.length; k++) {

                        boolean flag = Check_Input(x_rows[k]);
                        if (flag) {
                            if (Status.equals("On")) {
                                xRes += Update_Diapozon_Margin(x_rows[k], curr_row + 2, 0, curr_row) + (k < x_rows.length - 1 ? "," : ""); // диапазон
                            } else {
                                xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : "");
                            }
                        } else {
                            if (Status.equals("On")) {

                                if (new Integer(x_rows[k]) >= curr_row + 2) {
                                    if (k < x_rows.length - 1) {
                                        xRes += (new Integer(x_rows[k]) + shift) + ",";
                                    } else {
                                        xRes += (new Integer(x_rows[k]) + shift);
                                    }
                                } else {
                                    if (k < x_rows.length - 1) {
                                        xRes += new Integer(x_rows[k]) + ",";
                                    } else {
                                        xRes += new Integer(x_rows[k]);
                                    }
                                }
                            } else { xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : ""); }
                        }
                    }
                    konc.setAttribute("Apply_Rows", xRes);
                }

            }
        }

        Main_form.SaveSmeta();
    }
/**
 * Recomputes row references after section unit is removed. It first finds the removed block's
 * first and last table rows, then rewrites the konc of each later section and the top-level konc,
 * and saves. Ranges go through Update_Diapozon_Margin_after_delete_subchapter and single rows
 * follow the rules further down. The sums read rasc and konc counts from the document, so unit
 * must still be there with its children when this runs.
 */
public static void New_Index_Koncovki_after_delete_subchapter(Element unit) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String name_unit = unit.getAttribute("subname");
        int count = 0;
        for (int j = 0; j < subchapter_length; j++) {
            Element nd = (Element) Subchapter_list.item(j);
            String subname = nd.getAttribute("subname");
            if (subname.equals(name_unit)) {
                count = j + 1;
                break;
            }
        }
        String xRes;

        // Вычислим пороги удаляемого раздела.
        int check_left_margin_unit = 1;

        int check_right_margin_unit = 0;
        // The left margin starts at 1 and grows by rasc + konc + 3 for each earlier section.
        // Example: one earlier section of 3 rasc + 1 konc and a removed section of 4 rasc + 2 konc
        // give left 8 (its header), unit_count_row 8 and right 16.
        for (int j = 0; j < count - 1; j++) {
            Element subchapter = (Element) Subchapter_list.item(j);
            NodeList racs_list = subchapter.getElementsByTagName("rasc");
            int length_racs = racs_list.getLength();
            NodeList konc_list = subchapter.getElementsByTagName("konc");
            int length_konc = konc_list.getLength();
            check_left_margin_unit = check_left_margin_unit + length_konc + length_racs + 3;

        }
        // count - 1 is unit's index. If no subname matched, count is 0, item(-1) is null and the
        // next line throws.
        Element subchapter = (Element) Subchapter_list.item(count - 1);
        NodeList racs_list = subchapter.getElementsByTagName("rasc");
        int length_racs = racs_list.getLength();
        NodeList konc_list = subchapter.getElementsByTagName("konc");
        int length_konc = konc_list.getLength();
        // right = left + konc + rasc + 2; in the example above that is 8 + 2 + 4 + 2 = 16.
        // unit_count_row is 8, one less than the 9 rows the block spans from 8 to 16.
        check_right_margin_unit = check_left_margin_unit + length_konc + length_racs + 2;
        int unit_count_row = length_konc + length_racs + 2;


        // The loop starts at count, so only sections after the removed one are rewritten, and
        // their ranges change only with Status "On".
        for (int j = count; j < subchapter_length; j++) {

            subchapter = (Element) Subchapter_list.item(j);
            NodeList koncovki_list = subchapter.getElementsByTagName("konc");
            int length = koncovki_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) koncovki_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String Status = konc.getAttribute("Status");
                String[] x_rows = apply_rows.split(",");
                xRes = "";

                for (int k = 0; k < x_rows.length; k++) {

                    boolean flag = Check_Input(x_rows[k]);
                    if (flag) {
                        if (Status.equals("On")) {
                            xRes += Update_Diapozon_Margin_after_delete_subchapter(x_rows[k], check_left_margin_unit, check_right_margin_unit, unit_count_row) + (k < x_rows.length - 1 ? "," : ""); // диапазон
                        } else {
                            xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : "");
                        }
                    } else {
                        if (Status.equals("On")) {
                            int row = new Integer(x_rows[k]);
                            // Single rows past the block drop by its length, unit_count_row + 1;
                            // rows inside it become its first row; rows before it stay. With block
                            // 8..16: 20 becomes 11, 12 becomes 8, and 5 stays 5.
                            if (row > check_right_margin_unit) {
                                if (k < x_rows.length - 1) {
                                    xRes += (row - unit_count_row - 1) + ",";
                                } else {
                                    xRes += (row - unit_count_row - 1);
                                }
                            } else if (row <= check_right_margin_unit && row >= check_left_margin_unit) {
                                if (k < x_rows.length - 1) {
                                    xRes += (check_left_margin_unit) + ",";
                                } else {
                                    xRes += (check_left_margin_unit);
                                }
                            } else if (row < check_left_margin_unit) {
                                if (k < x_rows.length - 1) {
                                    xRes += (row) + ",";
                                } else {
                                    xRes += (row);

                                }
                            }
                        } else { xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : ""); }
                    }
                }

                konc.setAttribute("Apply_Rows", xRes);
            }

        }

        // Top-level konc differ in one point: their ranges are rewritten whatever their Status,
        // while single rows still need "On".
        if (subchapter_length > 0) {
            NodeList koncovki_list = Main_form.CurrentSmeta.getElementsByTagName("koncovki");
            Element konc_main = (Element) koncovki_list.item(0);

            NodeList konc_main_list = konc_main.getElementsByTagName("konc");
            int length = konc_main_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) konc_main_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String Status = konc.getAttribute("Status");
                String[] x_rows = apply_rows.split(",");
                xRes = "";
                for (int k = 0; k < x_rows.length; k++) {
                    // проверить к чему привязана концовка - к строкам            
                    boolean flag = Check_Input(x_rows[k]);
                    if (flag) {// диапазон
                        xRes += Update_Diapozon_Margin_after_delete_subchapter(x_rows[k], check_left_margin_unit, check_right_margin_unit, unit_count_row) + (k < x_rows.length - 1 ? "," : "");
                    } else {
                        if (Status.equals("On")) {
                            int row = new Integer(x_rows[k]);
                            if (row > check_right_margin_unit) {
                                if (k < x_rows.length - 1) {
                                    xRes += (row - unit_count_row - 1) + ",";
                                } else {
                                    xRes += (row - unit_count_row - 1);
                                }
                            } else if (row <= check_right_margin_unit && row >= check_left_margin_unit) {
                                if (k < x_rows.length - 1) {
                                    xRes += (check_left_margin_unit) + ",";
                                } else {
                                    xRes += (check_left_margin_unit);
                                }
                            } else if (row < check_left_margin_unit) {
                                if (k < x_rows.length - 1) {
                                    xRes += (row) + ",";
                                } else {
                                    xRes += (row);
                                }
                            }

                        } else { xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : ""); }
                    }
                    // This write sits inside the token loop, so the attribute is rewritten after
                    // each token; the last write holds the full list.
                    konc.setAttribute("Apply_Rows", xRes);
                }
            }

        }

        Main_form.SaveSmeta();
    }
/**
 * Reports whether row curr_ID ends a section, the estimate or the act, judged by its column-1
 * label. A row at or past Rasc_table's row count gives false. The label itself is read from the
 * JTable in jScrollPane10's viewport, and it must be non-null.
 */
public static boolean check_end_subchapter(int curr_ID) {
        if (curr_ID>=Main_form.Rasc_table.getRowCount()) {
            return false;
        }
        String cell_string = (String) (((JTable) Main_form.jScrollPane10.getViewport().getView()).getValueAt(curr_ID, 1));

        if (cell_string.equals("Итого по разделу") || cell_string.equals("Итого по смете:") || cell_string.equals("Итого по акту:")) {
            return true;
        } else {
            return false;
        }
    }
/**
 * True for a "Раздел" header row or for row 0. The label is compared before the row-0 test, so row
 * 0 still needs a non-null column-1 value.
 */
public static boolean check_begin_subchapter(int curr_ID) {
        String cell_string = (String) (((JTable) Main_form.jScrollPane10.getViewport().getView()).getValueAt(curr_ID, 1));

        if (cell_string.equals("Раздел") || curr_ID==0) {
            return true;
        } else {
            return false;
        }
    }
/**
 * Moves the selection to the row just above a section total after a row was added, scrolls it into
 * view and resets the foreground and grid colours. With sections it walks down from the selection
 * to the next "Итого по разделу" row; if that walk ends on the last row, it walks back up from
 * there. The row before the found total is selected, so a selection at 3 with a total at 7 selects
 * 6.
 */
public static void SetRow_in_RaskTable_2P_after_adding() {
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        int count_row = Main_form.Rasc_table.getRowCount();
        int row;
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        if (subchapter_length > 0) {
            while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого по разделу")) {
                if (curr_row < count_row - 1) { //проверка не на последней ли мы строке. Если да - поиск нужной строки вверху
                    curr_row++;
                } else {
                    break;
                }
            }
            // Also true when the total is itself the last row; the upward walk then stops at once.
            if (curr_row == count_row - 1) {
                while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого по разделу")) {
                    if (curr_row > 0) { //поиск нужной строки вверху, до первой строки
                        curr_row--;
                    } else {
                        break;
                    }
                }
            }

            // If no total is found, the upward walk stops at row 0 and row becomes -1.
            row = curr_row - 1;
        } else {
            //смета без разделов
            NodeList racs_list = Main_form.CurrentSmeta.getElementsByTagName("rasc");
            int length_racs = racs_list.getLength();
            // Without sections the selected index is the document's rasc count minus one, so three
            // rasc select row 2.
            row = length_racs - 1;
        }
        Main_form.Rasc_table.setRowSelectionInterval(row, row);
        Rectangle rect = Main_form.Rasc_table.getCellRect(row, 0, true);
        Main_form.Rasc_table.scrollRectToVisible(rect);
        Main_form.Rasc_table.setForeground(Color.BLACK);
        Main_form.Rasc_table.setGridColor(Color.GRAY);
    }
/**
 * Selects and scrolls to the lowest row whose column 2 equals name_unit, walking up from the
 * bottom. name_unit must be present: the walk has no lower bound, and a null cell on the way
 * throws on equals.
 */
public static void SetRow_in_RaskTable_2P_after_adding_Razdel(String name_unit) {
        int curr_row = Main_form.Rasc_table.getRowCount() - 1;
        while (!Main_form.Rasc_table.getValueAt(curr_row, 2).equals(name_unit)) {
            curr_row--;
        }
        int row = curr_row;
        Main_form.Rasc_table.setRowSelectionInterval(row, row);
        Rectangle rect = Main_form.Rasc_table.getCellRect(row, 0, true);
        Main_form.Rasc_table.scrollRectToVisible(rect);
        Main_form.Rasc_table.setForeground(Color.BLACK);
        Main_form.Rasc_table.setGridColor(Color.GRAY);
    }
/**
 * Returns the first rasc, in the section holding the selected row, whose ID attribute equals
 * curr_ID, or null. Find_active_subchapter supplies the section and also writes its subtable
 * attribute. With no Unit elements the document element comes back, so the whole document is
 * searched.
 */
public static Node getNode_racsID(String curr_ID) {
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        Element unit = Find_active_subchapter(curr_row); //Функция, которая возвращает текущий раздел        
        NodeList racs_list = unit.getElementsByTagName("rasc");
        int length_racs = racs_list.getLength();
        for (int i = 0; i < length_racs; i++) {
            Element racs = (Element) racs_list.item(i);
            // Извлекает атрибут ID.
            String ID = racs.getAttribute("ID");
            // IDs are compared as strings, so "07" does not match an ID of "7".
            if (ID.equals(curr_ID)) {
                return racs;
            }
        }
        return null;
    }
/**
 * Same search over every rasc in the document, independent of the selection; the first match in
 * document order wins, and null means none.
 */
public static Node getNode_racs(String curr_ID) {
        NodeList racs_list = Main_form.CurrentSmeta.getElementsByTagName("rasc");
        int length_racs = racs_list.getLength();

        for (int i = 0; i < length_racs; i++) {
            Element racs = (Element) racs_list.item(i);
            // Извлекает атрибут ID.
            String ID = racs.getAttribute("ID");

            if (ID.equals(curr_ID)) {
                return racs;
            }


        }
        return null;
    }
/**
 * Renumbers the ID attribute of every rasc by position, then saves the document to path through
 * Main_form.getInstance().SaveSb. With sections, each section's rasc get index + 1, index + 2 and
 * so on, and index then grows by the section's rasc plus konc plus 2. Example: a first section of
 * 3 rasc and 1 konc gives IDs 1, 2, 3, and the next section starts at 7. Without sections, IDs run
 * from 1 in document order.
 */
public static void setIDRow(String path) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        int index = 0;

        if (subchapter_length != 0) {

            for (int j = 0; j < subchapter_length; j++) {
                Element subchapter = (Element) Subchapter_list.item(j);
                NodeList racs_list = subchapter.getElementsByTagName("rasc");
                NodeList konc_list = subchapter.getElementsByTagName("konc");
                int konc_length = konc_list.getLength();
                int length_racs = racs_list.getLength();

                for (int i = 0; i < length_racs; i++) {
                    Element racs = (Element) racs_list.item(i);
                    racs.setAttribute("ID", (index + i + 1) + "");
                }
                // konc counted here are all konc elements anywhere below the section, not only
                // those inside a koncovki child.
                index += length_racs + konc_length + 2;
            }
        } else {
            NodeList racs_list = Main_form.CurrentSmeta.getElementsByTagName("rasc");
            int length_racs = racs_list.getLength();

            for (int i = 0; i < length_racs; i++) {
                Element racs = (Element) racs_list.item(i);
                racs.setAttribute("ID", (i + 1) + "");
            }
        }


        Main_form.getInstance().SaveSb(path, Main_form.CurrentSmeta);

    }
/**
 * After a rasc moves up, subtracts shift from single rows in this section and every later one when
 * the table row two above the stored number reads "Раздел". Ranges and other rows are kept, Status
 * is not read, and the document is saved. Example: a stored 12, with table row 10 labelled
 * "Раздел" and shift 1, becomes 11.
 */
public static void New_Index_Koncovki_after_MovingUp_Rasc(Element unit, int shift) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String name_unit = unit.getAttribute("subname");
        int count = 0;
        for (int j = 0; j < subchapter_length; j++) {
            Element nd = (Element) Subchapter_list.item(j);
            String subname = nd.getAttribute("subname");
            if (subname.equals(name_unit)) {
                // Here count is the matched index itself, not index + 1, so unit's own section is
                // rewritten too.
                count = j;
                break;
            }
        }
        String xRes;

        for (int j = count; j < subchapter_length; j++) {
            Element subchapter = (Element) Subchapter_list.item(j);
            NodeList koncovki_list = subchapter.getElementsByTagName("konc");
            int length = koncovki_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) koncovki_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String[] x_rows = apply_rows.split(",");
                xRes = "";

                for (int k = 0; k < x_rows.length; k++) {

                    boolean flag = Check_Input(x_rows[k]);
                    // диапазоны переносятся в результат без изменений
                    if (!flag) {
                        int row = new Integer(x_rows[k]);
                        // row - 2 must be a valid table index, and the label there must be
                        // non-null for equals.
                        String sub_chapter = (String) Main_form.Rasc_table.getValueAt(row - 2, 1);
                        if (sub_chapter.equals("Раздел")) {
                            if (k < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[k]) - shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[k]) - shift);
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += new Integer(x_rows[k]) + ",";
                            } else {
                                xRes += new Integer(x_rows[k]);
                            }
                        }
                    } else { xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : ""); }
                }
                konc.setAttribute("Apply_Rows", xRes);
            }

        }




        Main_form.SaveSmeta();
    }
/**
 * Counterpart of New_Index_Koncovki_after_MovingUp_Rasc for a downward move. Only sections after
 * unit are scanned, the table row with the same index as the stored number is tested for "Раздел",
 * and shift is added. Example: a stored 9, with table row 9 labelled "Раздел" and shift 1, becomes
 * 10.
 */
public static void New_Index_Koncovki_after_MovingDown_Rasc(Element unit, int shift) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String name_unit = unit.getAttribute("subname");
        int count = 0;
        for (int j = 0; j < subchapter_length; j++) {
            Element nd = (Element) Subchapter_list.item(j);
            String subname = nd.getAttribute("subname");
            if (subname.equals(name_unit)) {
                count = j + 1;
                break;
            }
        }
        String xRes;

        for (int j = count; j < subchapter_length; j++) {
            Element subchapter = (Element) Subchapter_list.item(j);
            NodeList koncovki_list = subchapter.getElementsByTagName("konc");
            int length = koncovki_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) koncovki_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String[] x_rows = apply_rows.split(",");
                xRes = "";

                for (int k = 0; k < x_rows.length; k++) {

                    boolean flag = Check_Input(x_rows[k]);
                    // диапазоны переносятся в результат без изменений
                    if (!flag) {
                        int row = new Integer(x_rows[k]);
                        String sub_chapter = (String) Main_form.Rasc_table.getValueAt(row, 1);
                        if (sub_chapter.equals("Раздел")) {
                            if (k < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[k]) + shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[k]) + shift);
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += new Integer(x_rows[k]) + ",";
                            } else {
                                xRes += new Integer(x_rows[k]);
                            }
                        }
                    } else { xRes += x_rows[k] + (k < x_rows.length - 1 ? "," : ""); }
                }
                konc.setAttribute("Apply_Rows", xRes);
            }

        }




        Main_form.SaveSmeta();
    }
/**
 * After a row is deleted in section unit, rewrites the konc of every later section, with Status
 * ignored, and saves. Ranges go through Update_Diapozon_Margin2 with selected row + 1, single rows
 * past the end of unit's block gain shift, and the rest stay.
 */
public static void New_Index_Koncovki_after_Deleting(Element unit, int shift) {
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        String name_unit = unit.getAttribute("subname");
        int curr_row = Main_form.Rasc_table.getSelectedRow();
        int count = 0;
        for (int j = 0; j < subchapter_length; j++) {
            Element nd = (Element) Subchapter_list.item(j);
            String subname = nd.getAttribute("subname");
            if (subname.equals(name_unit)) {
                count = j + 1;
                break;
            }
        }

        int check_upper_unit = 0; //счетчик, показывающий строки раcценок и концовок до текущего раздела
        // This sum includes unit itself (j < count), so the bound is the last row of unit's block.
        // Example: sections of 3 rasc + 1 konc and 4 rasc + 2 konc up to and including unit give 7
        // + 9 = 16; with shift -1, a stored 20 becomes 19 and 10 stays.
        for (int j = 0; j < count; j++) {
            Element subchapter = (Element) Subchapter_list.item(j);
            NodeList racs_list = subchapter.getElementsByTagName("rasc");
            int length_racs = racs_list.getLength();
            NodeList konc_list = subchapter.getElementsByTagName("konc");
            int length_konc = konc_list.getLength();
            check_upper_unit = check_upper_unit + length_konc + length_racs + 3;
            //плюс три служебные строки на каждый раздел
        }

        String xRes;

        for (int j = count; j < subchapter_length; j++) {
            Element subchapter = (Element) Subchapter_list.item(j);
            NodeList koncovki_list = subchapter.getElementsByTagName("konc");
            int length = koncovki_list.getLength();
            for (int i = 0; i < length; i++) {
                Element konc = (Element) koncovki_list.item(i);
                String apply_rows = konc.getAttribute("Apply_Rows");
                String[] x_rows = apply_rows.split(",");
                xRes = "";

                for (int k = 0; k < x_rows.length; k++) {
                    boolean flag = Check_Input(x_rows[k]);
                    if (flag) {
                        xRes += Update_Diapozon_Margin2(x_rows[k], curr_row + 1) + (k < x_rows.length - 1 ? "," : ""); // диапазон
                    } else {
                        if (new Integer(x_rows[k]) > check_upper_unit) {
                            if (k < x_rows.length - 1) {
                                xRes += (new Integer(x_rows[k]) + shift) + ",";
                            } else {
                                xRes += (new Integer(x_rows[k]) + shift);
                            }
                        } else {
                            if (k < x_rows.length - 1) {
                                xRes += new Integer(x_rows[k]) + ",";
                            } else {
                                xRes += new Integer(x_rows[k]);
                            }
                        }
                    }
                }

                konc.setAttribute("Apply_Rows", xRes);
            }
        }
        Main_form.SaveSmeta();

    }
/**
 * Maps a row to a section by walking down to the next "Раздел" header and looking up the Unit
 * whose subname equals that header's column 2; the found Unit gets subtable set to the header row.
 * With no Unit elements, or no matching subname, the document element is returned. If the walk
 * throws, for example on running past the last row, null is returned.
 */
public static Element Find_neactive_subchapter(int curr_row) {
        Element Unit = Main_form.CurrentSmeta.getDocumentElement();
        String Subchapter_Name = "";
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        if (subchapter_length == 0) { //если нет разделов
            return Unit;
        }
        try {
            while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Раздел")) {
                // A non-header row 0 stops the walk at once, so row 0's column 2 is used as the
                // section name.
                if (curr_row > 0) { //поиск строки раздела вниз по таблице
                    curr_row++;
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            return null;
        }

        Subchapter_Name = (String) Main_form.Rasc_table.getValueAt(curr_row, 2);
        for (int j = 0; j < subchapter_length; j++) {
            Element node_unit = (Element) Subchapter_list.item(j);
            // Извлекает атрибут subname.
            String subname = node_unit.getAttribute("subname");
            //проверяем раздел (subname)
            if (subname.equals(Subchapter_Name)) {
                node_unit.setAttribute("subtable", "" + curr_row);
                return node_unit;
            }
        }
        if (subchapter_length == 0) { //если нет разделов
            return Unit;

        }
        return Unit;



    }
/**
 * True when the row after curr_row closes a section and the section holding curr_row is the last
 * Unit in document order. The section is found by walking up to its "Раздел" header and matching
 * column 2 to subname; no match gives false.
 */
public static boolean Check_last_subchapter(int curr_row) {
        if (check_end_subchapter(curr_row + 1)) {
            //определим активный раздел
            String Subchapter_Name = "";
            NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
            int subchapter_length = Subchapter_list.getLength();
            if (subchapter_length == 0) { //если нет разделов, вызываем check_end_subchapter ещё раз
                // Repeats the test that has just passed, so a document without sections gets true
                // here.
                return check_end_subchapter(curr_row+1);
            }

                while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Раздел")) {
                    if (curr_row > 0) { //поиск строки раздела вверх по таблице
                        curr_row--;
                    } else {
                        break;
                    }
                }
            

            Subchapter_Name = (String) Main_form.Rasc_table.getValueAt(curr_row, 2);
            for (int j = 0; j < subchapter_length; j++) {
                Element node_unit = (Element) Subchapter_list.item(j);
                // Извлекает атрибут subname.
                String subname = node_unit.getAttribute("subname");
                //проверяем раздел (subname)
                if (subname.equals(Subchapter_Name)) {

                    if (j == subchapter_length - 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }


        } else {
            return false;
        }
        return false;
    }
/**
 * True when the row above curr_row starts a section (a test skipped for row 0) and the section
 * holding curr_row, found by walking up to its header, is the first Unit. Without sections,
 * check_begin_subchapter on curr_row itself decides, so only row 0 or a header row gives true.
 */
public static boolean Check_first_subchapter(int curr_row) {
        if (curr_row >= 1) {
            if (!check_begin_subchapter(curr_row - 1)) {
                return false;
            }
        }


        //определим активный раздел
        String Subchapter_Name = "";
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        if (subchapter_length == 0) { //если нет разделов, вызываем check_begin_subchapter для текущей строки
            return check_begin_subchapter(curr_row);
        }


            while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Раздел")) {
                if (curr_row > 0) { //поиск строки раздела вверх по таблице
                    curr_row--;
                } else {
                    break;
                }
            }
        

        Subchapter_Name = (String) Main_form.Rasc_table.getValueAt(curr_row, 2);
        for (int j = 0; j < subchapter_length; j++) {
            Element node_unit = (Element) Subchapter_list.item(j);
            // Извлекает атрибут subname.
            String subname = node_unit.getAttribute("subname");
            //проверяем раздел (subname)
            if (subname.equals(Subchapter_Name)) {

                if (j == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }
/**
 * Maps a row to its section by walking up to the nearest "Раздел" header at or above it. The Unit
 * whose subname equals that header's column 2 is returned after its subtable attribute is set to
 * the header row. Example: row 12 under a header at 9 named X returns Unit X with subtable "9".
 * With no Unit elements, or no match, the document element is returned.
 */
public static Element Find_active_subchapter(int curr_row) {
        Element Unit = Main_form.CurrentSmeta.getDocumentElement();
        String Subchapter_Name = "";
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        if (subchapter_length == 0) { //если нет разделов
            return Unit;
        }

            // If no header lies above, the walk stops at row 0 and row 0's column 2 is matched
            // instead.
            while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Раздел")) {
                if (curr_row > 0) { //поиск строки раздела вверх по таблице
                    curr_row--;
                } else {
                    break;
                }
            }
        

        Subchapter_Name = (String) Main_form.Rasc_table.getValueAt(curr_row, 2);
        for (int j = 0; j < subchapter_length; j++) {
            Element node_unit = (Element) Subchapter_list.item(j);
            // Извлекает атрибут subname.
            String subname = node_unit.getAttribute("subname");
            //проверяем раздел (subname)
            if (subname.equals(Subchapter_Name)) {
                // The attribute is written on every lookup, including lookups made only to read,
                // such as the one in getNode_racsID.
                node_unit.setAttribute("subtable", "" + curr_row);
                return node_unit;
            }
        }
        if (subchapter_length == 0) { //если нет разделов
            return Unit;

        }
        return Unit;



    }
/**
 * Same lookup as Find_active_subchapter, except that a "Итого по смете:" or "Итого по акту:" row
 * met on the way up, before any "Раздел" header, returns the document element instead of a
 * section.
 */
public static Element Find_active_subchapter_add_new_konc(int curr_row) {
        Element Unit = Main_form.CurrentSmeta.getDocumentElement();
        String Subchapter_Name = "";
        NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
        int subchapter_length = Subchapter_list.getLength();
        if (subchapter_length == 0) { //если нет разделов
            return Unit;
        }

        int i = curr_row;
        // This loop is entered only when curr_row starts above 0, and it is left through break,
        // return or at row 0.
        while (i > 0 && curr_row > 0) {

            // Row 0 is never tested against these totals, because the loop ends as soon as
            // curr_row reaches 0.
            if (Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого по смете:") || Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого по акту:")) {
                return Unit;
            }
            if (Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Раздел"))  {
                break;
            } else {
                curr_row--;
            }
        }
        while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Раздел")) {
            if (curr_row > 0) { //поиск строки раздела вверх по таблице
                curr_row--;
            } else {
                break;
            }
        }        
        Subchapter_Name = (String) Main_form.Rasc_table.getValueAt(curr_row, 2);
        for (int j = 0; j < subchapter_length; j++) {
            Element node_unit = (Element) Subchapter_list.item(j);
            // Извлекает атрибут subname.
            String subname = node_unit.getAttribute("subname");
            //проверяем раздел (subname)
            if (subname.equals(Subchapter_Name)) {
                node_unit.setAttribute("subtable", "" + curr_row);
                return node_unit;
            }
        }
        if (subchapter_length == 0) { //если нет разделов
            return Unit;

        }
        return Unit;



    }
}
