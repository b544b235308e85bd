/*
 * Builds and drives the editable Swing table for the MRR2 cost estimate. The constructor reads
 * performer ("rasc") elements and estimate attributes from an XML element. It fills a model of one
 * row per performer plus 21 fixed calculation rows, each addressed by an offset from the row
 * count, and computes salary, daily output, Ц2000 and the final cost. Combo boxes edit chosen rows
 * of the last column; each selection updates one entry of table_mrr2, recomputes the total, writes
 * a root attribute and saves. Typed edits to the other inputs are copied back to attributes, and
 * the estimate is then saved and reloaded. Mouse and focus handlers report the active row to
 * Main_form and toggle its buttons.
 */
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Additional_func_MRR2 {

    /**
     * Ксл lookup, 13 by 13. The row is the daylight building count and the column the insolation
     * count, both as positions in count_items (0-10, 15, 20).
     */
    final double[][] table3_2_MRR
            = {{1.00, 1.04, 1.08, 1.12, 1.16, 1.20, 1.24, 1.28, 1.32, 1.36, 1.40, 1.61, 1.82},
            {1.06, 1.10, 1.14, 1.19, 1.23, 1.27, 1.31, 1.36, 1.40, 1.44, 1.48, 1.70, 1.92},
            {1.12, 1.16, 1.21, 1.25, 1.30, 1.34, 1.39, 1.43, 1.48, 1.52, 1.57, 1.81, 2.04},
            {1.18, 1.23, 1.27, 1.32, 1.37, 1.42, 1.46, 1.51, 1.56, 1.60, 1.65, 1.90, 2.15},
            {1.24, 1.29, 1.34, 1.39, 1.44, 1.49, 1.54, 1.59, 1.64, 1.69, 1.73, 1.99, 2.34},
            {1.30, 1.35, 1.40, 1.46, 1.51, 1.56, 1.61, 1.66, 1.72, 1.77, 1.82, 2.10, 2.37},
            {1.36, 1.41, 1.47, 1.52, 1.58, 1.63, 1.69, 1.74, 1.80, 1.85, 1.91, 2.19, 2.47},
            {1.42, 1.48, 1.53, 1.59, 1.65, 1.70, 1.76, 1.82, 1.87, 1.93, 1.98, 2.28, 2.56},
            {1.48, 1.54, 1.60, 1.66, 1.72, 1.78, 1.84, 1.89, 1.95, 2.01, 2.06, 2.37, 2.65},
            {1.54, 1.60, 1.66, 1.72, 1.79, 1.85, 1.91, 1.97, 2.03, 2.09, 2.15, 2.45, 2.74},
            {1.60, 1.67, 1.74, 1.79, 1.85, 1.93, 2.00, 2.05, 2.13, 2.18, 2.24, 2.57, 2.91},
            {1.90, 1.98, 2.06, 2.12, 2.20, 2.28, 2.36, 2.42, 2.51, 2.60, 2.67, 3.08, 3.43},
            {2.21, 2.30, 2.40, 2.48, 2.59, 2.68, 2.75, 2.82, 2.91, 3.02, 3.10, 3.55, 3.98}};
    /**
     * Tr thresholds as Ксл times 100, paired by index with table3_3_const: find_Tr picks the
     * largest threshold not above Ксл and returns the Tr at the same index.
     */
    final int[] table3_3_MRR = {100, 111, 131, 146, 161, 181, 201};
    final int[] table3_3_const = {10, 15, 20, 25, 30, 40, 50};

    /**
     * Element handed to the constructor; update_itogo_MRR2 writes the total here, while the combo
     * listeners write their attributes to Main_form.CurrentSmeta's root element.
     */
    Element root_mrr2;

    //Множители итога: Ц2000, Кпс, Тр, Тп (делитель), Кпл, Кзас, Ккон, Кпер, Nг/з
    public double[] table_mrr2 = { 0.00  ,1, 10  , 1,1,1  ,1  ,1,1        };

    /**
     * Each combo below becomes the column-6 editor of one fixed row: Isp (Кпер) at count-4, Ngz at
     * count-3, Kpl at count-7, Kkon at count-5, Kzas at count-6, countEst at count-12 and countIns
     * at count-13.
     */
    public SteppedComboBox Isp_combobox_mrr2;
    public SteppedComboBox Ngz_combobox;
    public SteppedComboBox Kpl_combobox;
    public SteppedComboBox Kkon_combobox;
    public SteppedComboBox Kzas_combobox;
    public SteppedComboBox countEst_combobox;
    public SteppedComboBox countIns_combobox;

    /**
     * Holds one row per performer followed by 21 fixed rows. Every fixed row is located as
     * getRowCount() minus an offset, so the offsets stay valid whatever the number of performers.
     */
    public EnhancedCellTable table_MRR;
    MyCellRenderer xRenderer = new MyCellRenderer();

    /**
     * Each label starts with its numeric factor and a space. The listeners keep only the text
     * before the first space, and the model's getValueAt does the same for this row. The same
     * holds for Kzas_items and Kkon_items.
     */
    String[] Kpl_items = {
        "1.0 Суммарная площадь до 1000 м2",
        "1.05 Суммарная площадь 1000 - 2000 м2",
        "1.15 Суммарная площадь 2000 - 3000 м2",
        "1.25 Суммарная площадь 3000 - 5000 м2",
        "1.5 Суммарная площадь 5000 - 7500 м2",
        "1.75 Суммарная площадь 7500 - 15000 м2",
        "2 Суммарная площадь более 15000 м2",};

    String[] Kzas_items = {
        "1 обычный",
        "1.1 только для объектов Центрального административного округа исторической зоны Москвы",};
    String[] Kkon_items = {
        "1 обычный",
        "1.1 При сложном (непрямоугольном) плане или перепаде высот по фасаду",
        "1.2 При сложном (непрямоугольном) плане и перепаде высот по фасаду",};

    /**
     * These items carry no description, so the Ngz listener parses the whole selected string.
     */
    String[] Ngz_items = {"1", "0.61"};

    /**
     * Labels for both building-count combos. The attributes store the selected index, not the
     * label, so choosing "15" stores 11, and that index is used directly as a table3_2_MRR
     * subscript.
     */
    String[] count_items = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20"};

    private DecimalFormat xFormatter;
    /**
     * Keeps up to five decimals. Every formatted result below has "," replaced by "." because a
     * locale with a decimal comma would otherwise give text that Double cannot parse.
     */
    private DecimalFormat x_Formatter = new DecimalFormat("#.#####");

    /**
     * The model is built first because it also fills table_mrr2 and its overrides read table_MRR,
     * which is assigned right after. The combos are created before the row editor that installs
     * them, and the editor offsets are taken from the row count at that moment.
     */
    public Additional_func_MRR2(Element root, Double proc, boolean flag) {
        root_mrr2 = root;
        // Shared formatter from Main_form, used for the monetary results Ц2000 and the totals.
        xFormatter = Main_form.formatter;
        EnhancedCellTableModel model = returnRascModelForTableForMethodMRR2(root, proc, flag);
        table_MRR = new EnhancedCellTable(model);

        table_MRR.setDefaultRenderer(Object.class, new Mrr2_Table_renderer());
        table_MRR.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                table_MRR2KeyReleased(evt);
            }
        });

        table_MRR.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                table_MRR2mouseClicked(evt);
            }
        });
        // One shared header renderer is set on every column, since each header text is split into
        // lines with "\n".
        MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
        Enumeration<TableColumn> en = table_MRR.getColumnModel().getColumns();
        while (en.hasMoreElements()) {
            en.nextElement().setHeaderRenderer(renderer);
        }

        setDefaultWidthOnRascTableMRR1();

        // set_comboInd builds and returns a fresh combo; the field passed in is still null here.
        Isp_combobox_mrr2 = set_comboInd(Isp_combobox_mrr2);
        Isp_combobox_mrr2.setRenderer(xRenderer);

        Isp_combobox_mrr2.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();

                String str = (String) Isp_combobox_mrr2.getSelectedItem();
                // Only the part before the first space is the factor: the default item "1" gives
                // 1, and an item "0.85 Name" gives 0.85.
                String[] n = str.split(" ");
                table_mrr2[7] = new Double(n[0]);//Кпер
                root.setAttribute("Kper", n[0]);
                // Shows the new Кпер in column 6 of the Кпер row (count-4).
                table_MRR.setValueAt(n[0], table_MRR.getRowCount() - 4, 6);
                // The total is recomputed after table_mrr2[7] has changed and before saving, so
                // the saved estimate carries the new Itogo.
                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });

        Isp_combobox_mrr2.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                // Focus on an editor does not select a table row, so the row index is set here.
                // Performer-editing buttons are disabled because this is a calculation row.
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 4;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);
            }
        });

        Ngz_combobox = new SteppedComboBox(Ngz_items);
        Ngz_combobox.setRenderer(xRenderer);

        // Width is fixed at 100 so the combo fits the cell, while the popup keeps the natural
        // width so the full labels stay readable.
        Dimension Ngz = Ngz_combobox.getPreferredSize();
        Ngz_combobox.setPreferredSize(new Dimension(100, Ngz.height));
        Ngz_combobox.setPopupWidth(Ngz.width);

        Ngz_combobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();

                String str = (String) Ngz_combobox.getSelectedItem();

                // Parsed whole, so "0.61" becomes table_mrr2[8] = 0.61.
                table_mrr2[8] = new Double(str);//Ngz
                root.setAttribute("Ngz", str);
                //Ng/z
                table_MRR.setValueAt(str, table_MRR.getRowCount() - 3, 6);
                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });

        Ngz_combobox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 3;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);

            }
        });

        Kpl_combobox = new SteppedComboBox(Kpl_items);
        Kpl_combobox.setRenderer(xRenderer);

        Dimension kpl = Kpl_combobox.getPreferredSize();
        Kpl_combobox.setPreferredSize(new Dimension(100, kpl.height));
        Kpl_combobox.setPopupWidth(kpl.width);

        Kpl_combobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();

                String str = (String) Kpl_combobox.getSelectedItem();
                String[] n = str.split(" ");

                table_mrr2[4] = new Double(n[0]);//Кпл
                root.setAttribute("Kpl", n[0]);
                // Unlike the other combos, the full label goes into the cell; the model's
                // getValueAt returns only the leading number for this row.
                table_MRR.setValueAt(str, table_MRR.getRowCount() - 7, 6);
                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });

        Kpl_combobox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 7;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);

            }
        });

        Kkon_combobox = new SteppedComboBox(Kkon_items);
        Kkon_combobox.setRenderer(xRenderer);
        Dimension kkon = Kkon_combobox.getPreferredSize();
        Kkon_combobox.setPreferredSize(new Dimension(100, kkon.height));
        Kkon_combobox.setPopupWidth(kkon.width);

        Kkon_combobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();
                String str = (String) Kkon_combobox.getSelectedItem();
                String[] n = str.split(" ");
                // The attribute name must match the one read in
                // returnRascModelForTableForMethodMRR2, or the value is lost on the next load. The
                // same applies to "Кзас" below.
                root.setAttribute("Ккон", "" + n[0]);
                table_mrr2[6] = new Double(n[0]);//Ккон
                table_MRR.setValueAt(n[0], table_MRR.getRowCount() - 5, 6);
                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });

        Kkon_combobox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 5;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);
            }
        });

        Kzas_combobox = new SteppedComboBox(Kzas_items);
        Kzas_combobox.setRenderer(xRenderer);
        Dimension kzas = Kzas_combobox.getPreferredSize();
        Kzas_combobox.setPreferredSize(new Dimension(100, kzas.height));
        Kzas_combobox.setPopupWidth(kzas.width);

        Kzas_combobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();
                String str = (String) Kzas_combobox.getSelectedItem();
                String[] n = str.split(" ");
                table_mrr2[5] = new Double(n[0]);//Кзас
                root.setAttribute("Кзас", "" + n[0]);
                table_MRR.setValueAt(n[0], table_MRR.getRowCount() - 6, 6);
                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });

        Kzas_combobox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 6;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);
            }
        });

        countEst_combobox = new SteppedComboBox(count_items);
        countEst_combobox.setRenderer(xRenderer);

        countEst_combobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();
                // The position in count_items is used, so it can index table3_2_MRR directly.
                int n = countEst_combobox.getSelectedIndex();

                root.setAttribute("countEst", "" + n);

                // The other count is read back from the attribute, which the other combo's
                // listener stores as a position in count_items.
                int m = new Integer("" + root.getAttribute("countIns"));

                //Ksl
                table_MRR.setValueAt(table3_2_MRR[n][m], table_MRR.getRowCount() - 10, 6);

                // Rounding is needed because a product such as 1.46 * 100 can come out just below
                // 146 in double arithmetic. A plain cast would then truncate it into a lower band
                // of table3_3_MRR.
                int y1 = find_Tr((int) Math.round(table3_2_MRR[n][m] * 100.00));

                //Tr
                table_MRR.setValueAt("" + y1, table_MRR.getRowCount() - 9, 6);
                // Only Tr changes here. The Tp divisor in table_mrr2[3] keeps the value set when
                // the model was built.
                table_mrr2[2] = new Double(y1);//Tr для умножения

                //Тр/Тп
                String tp = root.getAttribute("Tp");
                // The Tp attribute must parse as a number. With Tr 15 and Tp 30 the cell shows
                // 0.5.
                String tmp = x_Formatter.format((y1) / new Double(tp).doubleValue()).replace(",", ".");
                table_MRR.setValueAt(tmp, table_MRR.getRowCount() - 8, 6);

                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });

        countEst_combobox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                // The daylight count row sits at count-12; the insolation row at count-13 is set
                // by the other combo.
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 12;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);
            }
        });

        countIns_combobox = new SteppedComboBox(count_items);
        countIns_combobox.setRenderer(xRenderer);
        countIns_combobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                Element root = Main_form.CurrentSmeta.getDocumentElement();
                int n = countIns_combobox.getSelectedIndex();
                root.setAttribute("countIns", "" + n);
                // The roles of m and n are swapped compared with the countEst listener. The lookup
                // is still [daylight][insolation], so both combos address the same cell.
                int m = new Integer("" + root.getAttribute("countEst"));
                table_MRR.setValueAt(table3_2_MRR[m][n], table_MRR.getRowCount() - 10, 6);

                int y1 = find_Tr((int) Math.round(table3_2_MRR[m][n] * 100.00));//ksl

                table_MRR.setValueAt("" + y1, table_MRR.getRowCount() - 9, 6);
                table_mrr2[2] = new Double(y1);//Tr для умножения

                //Тр/Тп
                String tp = root.getAttribute("Tp");
                String tmp = x_Formatter.format((y1) / new Double(tp).doubleValue()).replace(",", ".");
                table_MRR.setValueAt(tmp, table_MRR.getRowCount() - 8, 6);

                update_itogo_MRR2();
                Main_form.SaveSmeta();
                
                Main_form.getInstance().refreshSmetsTree();
            }
        });
        countIns_combobox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                Main_form.getInstance().row_mrr2 = table_MRR.getRowCount() - 13;

                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);
            }
        });

        // Editors are installed per row. Rows without an entry keep the default text editor,
        // subject to the model's isCellEditable.
        EachRowEditor rowEditor = new EachRowEditor(table_MRR);
        int count = table_MRR.getRowCount();

        rowEditor.setEditorAt(count - 4, new DefaultCellEditor(Isp_combobox_mrr2));//Кпер
        rowEditor.setEditorAt(count - 7, new DefaultCellEditor(Kpl_combobox));//Кпл
        rowEditor.setEditorAt(count - 6, new DefaultCellEditor(Kzas_combobox));//Кзас
        rowEditor.setEditorAt(count - 5, new DefaultCellEditor(Kkon_combobox));//Ккон
        rowEditor.setEditorAt(count - 3, new DefaultCellEditor(Ngz_combobox));//Ng/z
        rowEditor.setEditorAt(count - 13, new DefaultCellEditor(countIns_combobox));
        rowEditor.setEditorAt(count - 12, new DefaultCellEditor(countEst_combobox));

        // The column is looked up by its exact header text, which must stay identical to the last
        // entry of shapka in the model builder.
        table_MRR.getColumn("Коэффициент \n"
                + "квалификации\n"
                + "(участия)\n"
                + " специалистов\n"
                + " Ккв (уч)").setCellEditor(rowEditor);

    }

    //Найдем По Ksl в Таблице 3/3 значение Tr
    private int find_Tr(int ksl) {
        // Scans from the highest threshold down and stops at the first one not above ksl. For ksl
        // 127, the thresholds 201, 181, 161, 146 and 131 are skipped and 111 matches at index 1,
        // so Tr = 15. The lowest threshold is 100 and every table3_2_MRR value is at least 1.00,
        // so lookups from that table always stop at an index.
        int n = table3_3_MRR.length;
        int i = 0;
        for (i = n - 1; i >= 0; i--) {
            if (ksl >= table3_3_MRR[i]) {
                break;
            }
        }
        return table3_3_const[i];
    }

    //Обновить ComboBox Иси
    private SteppedComboBox set_comboInd(SteppedComboBox Isp_combobox_mrr2) {
        // Starts from an empty combo; "1" is the first item and needs no Dolya entry.
        String[] str = new String[]{};
         Isp_combobox_mrr2 = new SteppedComboBox(str);
        Isp_combobox_mrr2.setEditable(false);
        Isp_combobox_mrr2.removeAllItems();
        Isp_combobox_mrr2.addItem("1");

        // One further item is added for each "i" element of Main_form.Ind, shown as "Dolya Name".
        NodeList nl = Main_form.Ind.getDocumentElement().getElementsByTagName("i");
        for (int i = 0; i < nl.getLength(); i++) {
            String d = Adept_Class.getValueAttributs(nl.item(i), "Dolya");
            String Name = Adept_Class.getValueAttributs(nl.item(i), "Name");
            // An element without Dolya is listed with factor 0.
            if (d.length() == 0) {
                d = "0";
            }
            // The parsed value is discarded, but parsing makes a non-numeric Dolya throw
            // NumberFormatException before its item is added.
            new Double(d);
            Isp_combobox_mrr2.addItem(d + " " + Name);
        }

        // Same sizing as the other combos: the cell width is fixed at 100 and the popup keeps the
        // natural width.
        Dimension d = Isp_combobox_mrr2.getPreferredSize();
        Isp_combobox_mrr2.setPreferredSize(new Dimension(100, d.height));
        Isp_combobox_mrr2.setPopupWidth(d.width);

        return Isp_combobox_mrr2;
    }

    /**
     * Builds the table data from the element: performer rows from its "rasc" children, then the 21
     * calculation rows from its attributes. It also computes every derived value and loads the
     * multipliers into table_mrr2. The returned model overrides editability, reading and writing
     * for the fixed rows.
     */
    private EnhancedCellTableModel returnRascModelForTableForMethodMRR2(Element root, Double proc, boolean flag) {

        NodeList list = root.getElementsByTagName("rasc");

        String IndexSalary = "";
        String Occupation = "";
        String tmp = root.getAttribute("Tp");
        String zpsrm = root.getAttribute("zpsrm");//2000
        String D1 = root.getAttribute("D");
        String Kz = root.getAttribute("Kz");
        String P = root.getAttribute("P");
        String Kper = root.getAttribute("Kper");

        // Apart from Tp, each of these is parsed below with no fallback. An empty or non-numeric
        // value throws NumberFormatException and no model is built.
        String countIns = root.getAttribute("countIns");
        String countEst = root.getAttribute("countEst");
        String Kkon = root.getAttribute("Ккон");
        String Kzas = root.getAttribute("Кзас");
        String Kps = root.getAttribute("Kps");
        String Kpl = root.getAttribute("Kpl");
        String Ngz = root.getAttribute("Ngz");

        // countIns and countEst must hold integer positions 0-12 in count_items, because they index
        // table3_2_MRR directly.
        int m = new Integer(countIns);
        int n = new Integer(countEst);
        int chp = 0;
        double tp = 1.00;
        double Kkvi = 0.00;
        // An unparsable Tp falls back to 1.00, so the per-performer and Tr/Tp divisions still have
        // a divisor.
        try {
            tp = new Double(tmp);
        } catch (NumberFormatException ex) {
            tp = 1.00;
        }
        double kkv = 0.00;

        int length = list.getLength();
        // The old section attributes have no rasc of their own, so they add no performer row.

        String[][] data_temp = new String[length + 21][7];
        int size = data_temp.length;

        for (int i = 0; i < length; i++) {
            Occupation = Adept_Class.getValueAttributs(list.item(i), "Occupation");
            IndexSalary = Adept_Class.getValueAttributs(list.item(i), "IndexSalary");

            data_temp[i][0] = "" + (i + 1);
            data_temp[i][1] = Occupation;

            data_temp[i][2] = Adept_Class.getValueAttributs(list.item(i), "TimeIsp");
            data_temp[i][3] = " ";
            data_temp[i][4] = Adept_Class.getValueAttributs(list.item(i), "CountIsp");
            // CountIsp must be an integer, since it is summed into Чп with Integer.
            chp += new Integer(data_temp[i][4]).intValue();
            data_temp[i][5] = IndexSalary;
            data_temp[i][6] = " ";
        }

        // Calculation rows start blank; only the cells filled below hold values.
        for (int i = length; i < (length + 21); i++) {
            data_temp[i][0] = "";
            data_temp[i][1] = "";
            data_temp[i][2] = "";
            data_temp[i][3] = "";
            data_temp[i][4] = "";
            data_temp[i][5] = "";
            data_temp[i][6] = " ";
        }

        // Offsets are from size, so size-20 is the first row after Итого, matching the
        // getRowCount() offsets used elsewhere.
        data_temp[size - 20][6] = zpsrm;
        data_temp[size - 19][6] = D1;
        data_temp[size - 17][6] = Kz;
        data_temp[size - 16][6] = P;
        // Shows the label for the stored index, e.g. index 11 is displayed as "15".
        data_temp[size - 13][6] = count_items[m];
        data_temp[size - 12][6] = count_items[n];
        data_temp[size - 5][6] = Kkon;
        data_temp[size - 7][6] = Kpl;
        data_temp[size - 6][6] = Kzas;
        data_temp[size - 3][6] = Ngz;
        data_temp[size - 11][6] = Kps;
        data_temp[size - 4][6] = Kper;

        // Ксл is looked up as [countEst][countIns], the same order the combo listeners use.
        data_temp[size - 10][6] = "" + table3_2_MRR[n][m];
        int y1 = find_Tr((int) Math.round(table3_2_MRR[n][m] * 100.00));
        data_temp[size - 9][6] = "" + y1;
        // Tr/Tp is kept as this five-decimal string and later parsed back as the Tr/Tp factor of
        // the final cost.
        String x_Res = x_Formatter.format((y1) / (tp)).replace(",", ".");
        data_temp[size - 8][6] = x_Res;

        data_temp[size - 10][5] = "\n";
        data_temp[size - 7][5] = "\n";
        data_temp[size - 5][5] = "\n";
        data_temp[size - 4][5] = "\n";

        // With no performers, Чп and Ккв(уч) are shown as 0 and Kkvi stays 0.00, so Ц2000 and the
        // final cost both come out as 0.
        if (length == 0) {
            data_temp[size - 21][3] = "Тп=" + tmp;
            data_temp[size - 21][4] = "Чп=0";
            data_temp[size - 21][6] = "Ккв(уч)=0";
        } else {
            data_temp[size - 21][3] = "Тп=" + tmp;
            data_temp[size - 21][4] = "Чп = " + String.valueOf(chp);

            // Each performer's share is CountIsp * TimeIsp * IndexSalary / Tp. For example, 2 * 10
            // * 1.5 / 20 = 1.5. The shares are summed into kkv, and Kkvi = kkv / Чп is rounded to
            // five decimals: 1.5 / 2 = 0.75.
            for (int i = 0; i < (size - 21); i++) {
                data_temp[i][6] = x_Formatter.format((new Double(data_temp[i][4]).doubleValue())
                        * (new Double(data_temp[i][2]).doubleValue()) * (new Double(data_temp[i][5]).doubleValue()) / (tp)).replace(",", ".");
                kkv += (new Double(data_temp[i][6].replace(",", ".")));

            }
            //Ккв(уч)
            Kkvi = new Double(x_Formatter.format(kkv / chp).replace(",", "."));
            // The label shows the whole division, e.g. "Ккв(уч)=1.5/2=0.75".
            data_temp[size - 21][6] = "Ккв(уч)="
                    + x_Formatter.format(kkv).replace(",", ".")
                    + "/" + chp + "=" + Kkvi;
        }

        // Column 1 of the Итого row is its caption; columns 3, 4 and 6 hold Тп, Чп and Ккв(уч).
        data_temp[size - 21][1] = "Итого";

        data_temp[size - 20][0] = "Среднемесячная  зарплата проектировщиков, руб";
        data_temp[size - 19][0] = "Количество рабочих дней в месяце, день";
        data_temp[size - 18][0] = "Среднедневная зарплата проектировщиков, руб";
        data_temp[size - 17][0] = "Удельный вес заработной платы исполнителей в себестоимости, %";
        data_temp[size - 16][0] = "Уровень рентабельности проектной организации, %";
        data_temp[size - 15][0] = "Среднедневная выработка, руб/день";
        data_temp[size - 14][0] = "Базовая цена разработки, тыс. руб.";
        data_temp[size - 13][0] = "Количество расчетных зданий по инсоляции";
        data_temp[size - 12][0] = "Количество расчетных зданий по естественному освещению";
        data_temp[size - 11][0] = "Кпс - коэфициент полноты состава разработки (таб 1.1)";
        data_temp[size - 10][0] = "Ксл - коэффициент сложности работы в зависимости от кол-ва расчетных зданий, которые затеняются или затеняют (таб 3.2)";
        data_temp[size - 9][0] = "Тр - расчетное время выполнения работы (таб 3.3)";
        data_temp[size - 8][0] = "Тр/Тп - отношение расчетного времени выполнения работы к плановому";
        data_temp[size - 7][0] = "К пл - коэффициент, учитывающий суммарную площадь первых этажей с расчетными помещениями всех исследуемых зданий (таб 3.4)";
        data_temp[size - 6][0] = "Кзас - коэффициент, учитывающий повышенную плотность застройки (п 3.2)";
        data_temp[size - 5][0] = "К кон - коэффициент, учитывающий сложность работы, связанную с конфигурацией здания в плане и перепадом высот по фасадам (п 3.2)";
        data_temp[size - 4][0] = "К пер - коэффициент пересчета базовой стоимости проектных работ в текущий уровень цен";
        data_temp[size - 3][0] = "Nг/з  - норматив стоимости проектной продукции городского заказа";
        data_temp[size - 2][0] = "Стоимость разработки, тыс.руб.";
        data_temp[size - 1][0] = "Итого сметная стоимость, тыс.руб.";

        data_temp[size - 20][5] = "ЗПсрм2000";
        data_temp[size - 19][5] = "Д";
        data_temp[size - 18][5] = "ЗПсрд=ЗПсрм2000/Д";
        data_temp[size - 17][5] = "Кз";
        data_temp[size - 16][5] = "Р";
        data_temp[size - 15][5] = "Вср=ЗПсрд/Кз*(1+Р)";
        data_temp[size - 14][5] = "Ц2000=Вср*Тп*Чп*Ккв(уч)";
        data_temp[size - 8][5] = "Тр/Тп";
        data_temp[size - 2][5] = "Ц2000*Кпс*Тр/Тп*Кпл*Кзас*Ккон*Кпер*Nг/з";

        // Daily salary ЗПсрд = ЗПсрм2000 / Д. For example, 30000 / 20 = 1500.
        double d_zpsrm = new Double(zpsrm).doubleValue() / new Double(D1).doubleValue();
        String str = Main_form.formatter_act.format(d_zpsrm).replace(",", ".");
        data_temp[size - 18][6] = zpsrm + "/"	+ D1 + "="+ str;
        // Вср is computed from the formatted daily salary, with Kz and P taken as percentages:
        // 1500 / 0.5 * (1 + 0.2) = 3600 for Kz 50 and P 20.
        double n1 = (new Double(str).doubleValue()) / (new Double(Kz).doubleValue() / 100.00)
                * (1 + new Double(P).doubleValue() / 100);

        String vsr = Main_form.formatter_act.format(n1).replace(",", ".");
        data_temp[size - 15][6] = str + "/"
                + x_Formatter.format(new Double(Kz).doubleValue() / 100.00).replace(",", ".")
                + "*" + (new Double(P).doubleValue() / 100.00 + 1) + "=" + vsr;

        // Ц2000 is in thousands of rubles: 3600 * 20 * 2 * 0.75 / 1000 = 108.
        String c2000 = xFormatter.format(n1 * tp * chp * Kkvi / 1000.00).replace(",", ".");
        data_temp[size - 14][6] = c2000;

        // The cost is Ц2000 times all the coefficients and the rounded Tr/Tp. Both the cost row
        // and the final total row get the same figure.
        String temp = xFormatter.format((new Double(c2000).doubleValue()) * (new Double(Kps).doubleValue())
                * (new Double(Kpl).doubleValue())
                * (new Double(Kzas).doubleValue()) * (new Double(Kkon).doubleValue()) * (new Double(Kper).doubleValue())
                * (new Double(Ngz).doubleValue()) * (new Double(x_Res).doubleValue()))
                .replace(",", ".");
        data_temp[size - 2][6] = temp;
        data_temp[size - 1][6] = temp;

        // These entries drive update_itogo_MRR2. It uses Tr and Tp separately rather than the
        // rounded Tr/Tp string, so the totals from the combo listeners may differ from this figure
        // in the last digits.
        table_mrr2[0] = new Double(c2000);
        table_mrr2[1] = new Double(Kps);
        table_mrr2[2] = y1;//Tr для умножения
        table_mrr2[3] = tp;
        table_mrr2[4] = new Double(Kpl);
        table_mrr2[5] = new Double(Kzas);
        table_mrr2[6] = new Double(Kkon);
        table_mrr2[7] = new Double(Kper);
        table_mrr2[8] = new Double(Ngz);

        String[] shapka = {" \n№\n", "Наименование\n должностей \n исполнителей\n",
            "Фактическое\n время участия \n исполнителя \nв работе,\nТфi (день)",
            "Плановая \nпродолжи-\nтельность \nвыполнения\n работ, Тп (день)",
            "Численность\n исполнителей \nодной \nквалификации,\nЧi (чел.)",
            "Индекс уровня\n зарплаты\n исполнителя\n работы Иi",
            "Коэффициент \nквалификации\n(участия)\n специалистов\n Ккв (уч)"};

        // The overrides read the row count from table_MRR, so they work only once the constructor
        // has assigned that field.
        EnhancedCellTableModel model = new EnhancedCellTableModel(data_temp, shapka) {

            public boolean isCellEditable(int row, int col) {
                int n = table_MRR.getRowCount();

                // Тп in the Итого row is the only editable cell outside column 6.
                if (col == 3 && (row == (n - 21))) {
                    return true;
                } //Тп
                // These are the rows with typed inputs or combo editors; the derived rows and
                // performer rows stay read-only.
                if (col == 6 && (row == (n - 3) || row == (n - 4) || row == (n - 5) || row == (n - 6)
                        || row == (n - 7) || row == (n - 20) || row == (n - 19) || row == (n - 17) || row == (n - 16)
                        || row == (n - 11) || row == (n - 12) || row == (n - 13) || row == (n - 16)
                        || row == (n - 17) || row == (n - 19) || row == (n - 20))) {
                    return true;
                }
                else {
                    return false;
                }
            }

            public Object getValueAt(int row, int col) {
                // The Кпер, Ккон, Кзас and Кпл rows return only the text before the first space,
                // so a full label such as "1.05 Суммарная площадь 1000 - 2000 м2" reads back as
                // "1.05".
                if (col == 6 && row == (table_MRR.getRowCount() - 4)) {
                    return super.getValueAt(row, col).toString().split(" ")[0];
                } else if (col == 6 && row == (table_MRR.getRowCount() - 5)) {
                    return super.getValueAt(row, col).toString().split(" ")[0];
                } else if (col == 6 && row == (table_MRR.getRowCount() - 6))
                {
                    return super.getValueAt(row, col).toString().split(" ")[0];
                } else if (col == 6 && row == (table_MRR.getRowCount() - 7)) {
                    return super.getValueAt(row, col).toString().split(" ")[0];
                }

                return super.getValueAt(row, col);
            }

            public void setValueAt(Object aValue, int row, int column) {
                int xCountRow = table_MRR.getRowCount();
                // Тп must be entered as "Тп=<number>". The number is re-stored in Java's double
                // form, so "Тп=20" becomes "Тп=20.0". Input without "=" or with a non-number is
                // dropped and the cell keeps its old value.
                if ((column == 3) && (row == (xCountRow - 21))) {
                    try {
                        String xCellData = ((String) aValue);
                        xCellData = xCellData.split("=")[1];
                        double x = new Double((xCellData)).doubleValue();
                        
                        super.setValueAt("Тп=" + x, row, column);

                    } catch (Exception ex) {
                        //Do nothing
                    }
                } else if ((column == 6) && ((row == (xCountRow - 20) || row == (xCountRow - 19) || row == (xCountRow - 17) || row == (xCountRow - 16)
                        || row == (xCountRow - 11)))) {

                    String xCellData = (String) aValue;
                    try {
                        double x = new Double((xCellData)).doubleValue();
                        super.setValueAt(x, row, column);
                    } catch (Exception ex) {
                        //Do Nothing
                    }
                } else {
                    super.setValueAt(aValue, row, column);
                }
            }
        };

        //Объединить столбцы 0-4 в строках расчета под итогом
        EnhancedCellAttribute cellAtt = model.getCellAttribute();
        // Covers the 20 rows below Итого. The Итого row is left out because it needs separate
        // cells for Тп and Чп.
        for (int y = size - 1; y > (size - 21); y--) {
            cellAtt.combine(y, 0, 1, 5);
        }

        return model;
    }

//устанавливать значение ширины по умолчанию

    private void setDefaultWidthOnRascTableMRR1() {
        // Columns 0, 1, 3 and 5 are pinned by equal min, max and preferred widths. Column 4 gets
        // min and max only, and column 2 only a preferred width, so it can still be resized.
        table_MRR.getColumnModel().getColumn(0).setMaxWidth(30);
        table_MRR.getColumnModel().getColumn(0).setMinWidth(30);
        table_MRR.getColumnModel().getColumn(0).setWidth(30);
        table_MRR.getColumnModel().getColumn(0).setPreferredWidth(30);

        table_MRR.getColumnModel().getColumn(1).setMaxWidth(170);
        table_MRR.getColumnModel().getColumn(1).setMinWidth(170);
        table_MRR.getColumnModel().getColumn(1).setWidth(170);
        table_MRR.getColumnModel().getColumn(1).setPreferredWidth(170);

        table_MRR.getColumnModel().getColumn(3).setMaxWidth(110);
        table_MRR.getColumnModel().getColumn(3).setMinWidth(110);
        table_MRR.getColumnModel().getColumn(3).setWidth(110);
        table_MRR.getColumnModel().getColumn(3).setPreferredWidth(110);

        table_MRR.getColumnModel().getColumn(4).setMaxWidth(100);
        table_MRR.getColumnModel().getColumn(4).setMinWidth(100);
        table_MRR.getColumnModel().getColumn(4).setWidth(100);

        table_MRR.getColumnModel().getColumn(5).setMaxWidth(120);
        table_MRR.getColumnModel().getColumn(5).setMinWidth(120);
        table_MRR.getColumnModel().getColumn(5).setWidth(120);
        table_MRR.getColumnModel().getColumn(5).setPreferredWidth(120);

        table_MRR.getColumnModel().getColumn(2).setWidth(60);
        table_MRR.getColumnModel().getColumn(2).setPreferredWidth(60);
    }

    /**
     * Multiplies the nine entries, dividing at index 3. For example, {108, 1, 15, 20, 1, 1, 1, 1,
     * 1} gives 108 * 15 / 20 = 81. The result goes to the last two rows, the Itogo attribute of
     * root_mrr2, and the Main_form total label.
     */
    private void update_itogo_MRR2() {
        double itogo = 1;
        for (int k = 0; k < table_mrr2.length; k++) {
            if (k != 3) {
                itogo = itogo * table_mrr2[k];
            } else {
                itogo /= table_mrr2[k];
            }
        }

        String Itogo = xFormatter.format(itogo).replace(",", ".");
        table_MRR.setValueAt(Itogo, table_MRR.getRowCount() - 2, 6);
        table_MRR.setValueAt(Itogo.replace(",", "."), table_MRR.getRowCount() - 1, 6);

        root_mrr2.setAttribute("Itogo", Itogo);
        Main_form.getInstance().setLabelItogo(Itogo, false,"MRR2");
    }

    /**
     * Copies every typed input from the table to the current estimate's root attributes, saves,
     * then reloads the estimate from disk so the table is rebuilt from the saved values. The event
     * is not read, which is why the click handler can pass null.
     */
    private void table_MRR2KeyReleased(KeyEvent evt) {
        int count = table_MRR.getRowCount();

        Element root = Main_form.CurrentSmeta.getDocumentElement();

        String tp = "" + table_MRR.getValueAt(count - 21, 3);
        String zpsrm = "" + table_MRR.getValueAt(count - 20, 6);
        String D = "" + table_MRR.getValueAt(count - 19, 6);
        String Itogo = "" + table_MRR.getValueAt(count - 1, 6);

        String Kz = "" + table_MRR.getValueAt(count - 17, 6);
        String P = "" + table_MRR.getValueAt(count - 16, 6);

        String countIns = "" + table_MRR.getValueAt(count - 13, 6);
        String countEst = "" + table_MRR.getValueAt(count - 12, 6);

        String Kps = "" + table_MRR.getValueAt(count - 11, 6);

        // Drops the three-character "Тп=" prefix: "Тп=20.0" is stored as "20.0".
        tp = tp.substring(3, tp.length());
        root.setAttribute("Tp", tp);
        root.setAttribute("zpsrm", zpsrm);
        root.setAttribute("D", D);
        root.setAttribute("Kz", Kz);
        root.setAttribute("P", P);

        // The displayed count is turned back into its position in count_items, e.g. "15" becomes
        // 11. Text not found in the list is stored as -1.
        root.setAttribute("countIns", "" + java.util.Arrays.asList(count_items).indexOf(countIns.trim()));
        root.setAttribute("countEst", "" + java.util.Arrays.asList(count_items).indexOf(countEst.trim()));

        root.setAttribute("Kps", Kps);

        root.setAttribute("Itogo", Itogo);
        Main_form.SaveSmeta();
        // Reloading rebuilds the table, so values computed by this instance are refreshed from the
        // saved attributes.
        Main_form.getInstance().LoadSmeta(Globals.PathWork + Main_form.pathsmeta);
    }

    /**
     * Records the clicked row, opens the performer editor on a double click, and saves and reloads
     * when a typed input differs from its attribute. It then updates the toolbar for that row.
     */
    public void table_MRR2mouseClicked(java.awt.event.MouseEvent evt) {
        Main_form.getInstance().row_mrr2 = table_MRR.getSelectedRow();
        int x_TableCount = table_MRR.getRowCount();
        if (evt.getClickCount() == 2) //Изменение исполнителя
        {
            // Rows below count-21 are performer rows; a double click on the Итого or calculation
            // rows does not open the editor.
            if (Main_form.getInstance().row_mrr2 < (table_MRR.getRowCount() - 21)) {
                Main_form.getInstance().perenos = false;
                Main_form.getInstance().launch_jButton11ActionPerformed();
            }
        }
        Element root = Main_form.CurrentSmeta.getDocumentElement();

        // Takes the text after "=" in the Тп cell, so it expects the "Тп=<number>" form kept by
        // the model.
        String Tp_new = ("" + table_MRR.getValueAt(x_TableCount - 21, 3)).split("=")[1];
        String Tp_old = root.getAttribute("Tp");

        String D_new = "" + table_MRR.getValueAt(x_TableCount - 19, 6);
        String D_old = root.getAttribute("D");

        String zpsrm_new = "" + table_MRR.getValueAt(x_TableCount - 20, 6);
        String zpsrm_old = root.getAttribute("zpsrm");

        String Kz_new = "" + table_MRR.getValueAt(x_TableCount - 17, 6);
        String Kz_old = root.getAttribute("Kz");

        String P_new = "" + table_MRR.getValueAt(x_TableCount - 16, 6);
        String P_old = root.getAttribute("P");

        String Kps_new = "" + table_MRR.getValueAt(x_TableCount - 11, 6);
        String Kps_old = root.getAttribute("Kps");

        // Comparison is by text. A salary edited to 30000 is stored as a Double and reads back as
        // "30000.0", which differs from an attribute "30000" and triggers one save and reload;
        // after that both read the same.
        if(!Tp_new.equals(Tp_old) || !D_new.equals(D_old) || !zpsrm_new.equals(zpsrm_old) || !Kz_new.equals(Kz_old) || !P_new.equals(P_old) || !Kps_new.equals(Kps_old))
            table_MRR2KeyReleased(null);
        
        mrr_button_enabled(Main_form.getInstance().row_mrr2);
    }

    /**
     * Sets the toolbar for the given row. Buttons 14, 50, 15, 7 and checkbox 7 are disabled here,
     * and the tooltips of buttons 11, 13 and 12 are set to the performer actions.
     */
    public void mrr_button_enabled(int curr_row) {
        Main_form.getInstance().jButton14.setEnabled(false);
        Main_form.getInstance().jButton50.setEnabled(false);
        Main_form.getInstance().jButton15.setEnabled(false);
        Main_form.getInstance().jButton7.setEnabled(false);
        Main_form.getInstance().jCheckBox7.setEnabled(false);
        
        Main_form.getInstance().jButton11.setToolTipText("Редактировать исполнителя");
        Main_form.getInstance().jButton13.setToolTipText("Создать копию исполнителя");
        Main_form.getInstance().jButton12.setToolTipText("Удалить исполнителя");

        // jButton18 is off on row 0, and jButton19 on the last performer row, count-22. With no
        // performers that offset is -1.
        if (curr_row == 0) {
            Main_form.getInstance().jButton18.setEnabled(false);
        } else {
            Main_form.getInstance().jButton18.setEnabled(true);
        }

        if (curr_row == (table_MRR.getRowCount() - 22)) {
            Main_form.getInstance().jButton19.setEnabled(false);
        } else {
            Main_form.getInstance().jButton19.setEnabled(true);
        }

        // Only performer rows enable buttons 11, 12 and 13. Any other row also turns off 18 and
        // 19, overriding the checks above.
        if (curr_row < (table_MRR.getRowCount() - 21)) {
            Main_form.getInstance().jButton11.setEnabled(true);
            Main_form.getInstance().jButton12.setEnabled(true);
            Main_form.getInstance().jButton13.setEnabled(true);

        } else {

            Main_form.getInstance().jButton12.setEnabled(false);
            Main_form.getInstance().jButton11.setEnabled(false);
            Main_form.getInstance().jButton13.setEnabled(false);
            Main_form.getInstance().jButton18.setEnabled(false);
            Main_form.getInstance().jButton19.setEnabled(false);
        }

    }

}
