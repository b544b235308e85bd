/*
 * Builds and runs the Swing table for the MRR1 cost method. The constructor turns the rasc
 * children and attributes of a smeta root element into a table model, then adds renderers,
 * listeners and a combo-box editor. The model has one row per performer plus twelve fixed summary
 * rows. Every method finds the summary rows by counting back from the row count: count-12 is the
 * totals row and count-1 the final sum. Edits go back through the key and mouse handlers, which
 * copy the input cells into root attributes, save and reload the smeta through Main_form. Picking
 * an index in the combo box recomputes the current-price rows in place.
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
import javax.swing.table.TableModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Additional_func_MRR1 {

    /**
     * Cell editor for the Kper row; its items are "share name" strings, and only the leading
     * number is used as the coefficient.
     */
    public SteppedComboBox Isp_combobox;
    /**
     * The model's overridden methods read this table's row count, so they can only run after the
     * constructor has assigned the field.
     */
    public EnhancedCellTable table_MRR;

    MyCellRenderer xRenderer = new MyCellRenderer();
    private DecimalFormat xFormatter;
    /**
     * Formats with at most five decimals; the locale may give a comma, so each use replaces it
     * with a dot before the text is parsed again with new Double.
     */
    private DecimalFormat x_Formatter = new DecimalFormat("#.#####");
    boolean x_UpdateTable = false;

    
    public Additional_func_MRR1(Element root, Double proc,boolean flag) {
        // Shared formatter from Main_form, used for the thousand-rouble cost rows and the Kper
        // product.
        xFormatter = Main_form.formatter;
        EnhancedCellTableModel model = (EnhancedCellTableModel)returnRascModelForTableForMethodMRR1(root,proc,flag);

        table_MRR = new EnhancedCellTable(model);

        // Тут устанавливается рендер, отвечающий за отрисовку таблицы
        table_MRR.setDefaultRenderer(Object.class, new Mrr1_Table_renderer());

        // Тут идет установка рендера для шапки таблицы
        MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
        Enumeration en = table_MRR.getColumnModel().getColumns();
        while (en.hasMoreElements()) {
            ((TableColumn) en.nextElement()).setHeaderRenderer(renderer);
        }
        // Метод устанавливает ширину столбцов
        setDefaultWidthOnRascTableMRR1();

        // Any key release in the table saves the edited inputs and reloads the smeta.
        table_MRR.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                x_UpdateTable = false;
                table_MRRKeyReleased(evt);
            }
        });
        // Clicks update the current row, open the performer editor on a double-click, and save
        // inputs that changed without a key release.
        table_MRR.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                table_MRRmouseClicked(evt);
            }
        });

        // The field is still null here; set_comboInd builds a new box, and its return value
        // replaces the field.
        Isp_combobox = set_comboInd(Isp_combobox);

        Isp_combobox.setRenderer(xRenderer);

        // Focus on the combo box makes the Kper row (count-3) current and disables the row
        // buttons, because that row is not a performer.
        Isp_combobox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                Main_form.getInstance().row_mrr = table_MRR.getRowCount() - 3;
                Main_form.getInstance().jButton12.setEnabled(false);
                Main_form.getInstance().jButton11.setEnabled(false);
                Main_form.getInstance().jButton13.setEnabled(false);
                Main_form.getInstance().jButton14.setEnabled(false);
                Main_form.getInstance().jButton50.setEnabled(false);
                Main_form.getInstance().jButton18.setEnabled(false);
                Main_form.getInstance().jButton19.setEnabled(false);
            }
        });

        Isp_combobox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                //--------------------------------------передаем индекс Kper в модель------------------------
                int count = table_MRR.getRowCount();
                // Recomputes only the last two cost rows: the base price Sprbaz in row count-4
                // times the new index, e.g. 180 × 1.15 = 207 before formatting. The result goes to
                // rows count-2 and count-1 and to the Itogo attribute; rows above are left as they
                // are.
                Element root = Main_form.CurrentSmeta.getDocumentElement();
                String n = (String) Isp_combobox.getSelectedItem();
                // Items look like "1.15 Name" or just "1"; the first space-separated token is the
                // coefficient, and that token alone is stored as the Kper attribute.
                String[] n1 = n.split(" ");
                root.setAttribute("Kper", "" + n1[0]);
                String cpr2000 = (String) table_MRR.getValueAt((count - 4), 6);
                String cpr = xFormatter.format((new Double(cpr2000) * new Double(n1[0]))).replace(",", ".");
                table_MRR.setValueAt(cpr, count - 2, 6);
                table_MRR.setValueAt(cpr, count - 1, 6);
                root.setAttribute("Itogo", cpr);
                Main_form.SaveSmeta();
                Main_form.getInstance().setLabelItogo(cpr, false, "MRR1");
                Main_form.getInstance().refreshSmetsTree();
                // With row_mrr on the Kper row (count-3, set on focus), the button update takes
                // its non-performer branch and leaves the row buttons off.
                mrr_button_enabled(Main_form.getInstance().row_mrr);
                //--------------------------------------конец блока передачи индекса Kper в модель------------------------
                
            }
        });

        // Only the Kper row of the coefficient column gets the combo editor; getColumn finds the
        // column by header text, which must match the last entry of shapka character for
        // character.
        EachRowEditor rowEditor = new EachRowEditor(table_MRR);
        rowEditor.setEditorAt(table_MRR.getRowCount() - 3, new DefaultCellEditor(Isp_combobox));
        table_MRR.getColumn("Коэффициент \nквалификации\n(участия)\n специалистов\n Ккв (уч)").setCellEditor(rowEditor);
    }
    
    // Метод создает ComboBox и заполняет его содержимым
    private SteppedComboBox set_comboInd(SteppedComboBox Isp_combobox) {
        // A new box is built whatever the argument holds. It is seeded with "1" so a neutral
        // coefficient is always offered, then gets one item per i element of the Ind document.
        String[] str = new String[0];
        Isp_combobox = new SteppedComboBox(str);
        Isp_combobox.setEditable(false);
        Isp_combobox.removeAllItems();
        Isp_combobox.addItem("1");
        NodeList nl = Main_form.Ind.getDocumentElement().getElementsByTagName("i");
        for (int i = 0; i < nl.getLength(); i++) {
            String d = Main_form.AC.getValueAttributs(nl.item(i), "Dolya");
            String Name = Main_form.AC.getValueAttributs(nl.item(i), "Name");
            // An empty Dolya attribute becomes "0", giving an item such as "0 Name".
            if (d.length() == 0) {
                d = "0";
            }
            // A non-numeric share throws NumberFormatException here, which escapes and stops the
            // table from being built.
            new Double(d); // проверка, что доля является числом
            Isp_combobox.addItem(d + " " + Name);
        }

        // The preferred size is measured after all items are added. The box is then narrowed to
        // 100 pixels for the cell, while that natural width is passed to setPopupWidth.
        Dimension d = Isp_combobox.getPreferredSize();
        Isp_combobox.setPreferredSize(new Dimension(100, d.height));
        Isp_combobox.setPopupWidth(d.width);
        return Isp_combobox;
    }
    
    /**
     * Builds a String[length+12][7] grid. Rows 0..length-1 are performers from the rasc elements
     * and row size-12 is the totals row. Rows size-11..size-1 hold the cost-chain values in column
     * 6, labels in column 0 and formulas in column 5.
     */
    public TableModel returnRascModelForTableForMethodMRR1(Element root, Double proc, boolean flag) {

        NodeList list = root.getElementsByTagName("rasc");
        String IndexSalary = "";
        String Occupation = "";
        String tmp=root.getAttribute("Tp");
        String zpsrm = root.getAttribute("zpsrm");
        String D = root.getAttribute("D");
        String Kz = root.getAttribute("Kz");
        String P = root.getAttribute("P");
        String Kper = root.getAttribute("Kper");
        // Tp falls back to 1 when the attribute is missing or not a number; the totals row still
        // shows the raw text, e.g. "Тп=", while the calculations use 1.
        Double tp = 1D;
        Double kkvi=0D;
        try {
        tp=new Double(tmp);
        } catch (NumberFormatException exx) {
            tp = 1D;
        }
        Double kkv = 0D;
        int length = list.getLength();
        // The old section attributes have no rasc of their own, so they add no performer row.
        
        int chp = 0;// сумма численности исполнителей
        // Twelve rows are reserved after the performers even when there are none, so an empty rasc
        // list still yields the whole summary block.
        String[][] data_temp = new String[length + 12][7];
        int size = data_temp.length;

        for (int i = 0; i < length; i++) {
            Occupation = Main_form.AC.getValueAttributs(list.item(i), "Occupation");
            IndexSalary = Main_form.AC.getValueAttributs(list.item(i), "IndexSalary");

            data_temp[i][0] = "" + (i + 1);
            data_temp[i][1] = Occupation;
            data_temp[i][2] = Main_form.AC.getValueAttributs(list.item(i), "TimeIsp");
            data_temp[i][3] = " ";
            data_temp[i][4] = Main_form.AC.getValueAttributs(list.item(i), "CountIsp");
            // CountIsp must be an integer string; each one is added to Чп (chp).
            chp=chp+(new Integer(data_temp[i][4]).intValue());
            data_temp[i][5] = IndexSalary;
            data_temp[i][6] = " "; // заполняется ниже при расчете Ккв(уч)
            
        }
        // Stored inputs go straight into column 6 of their rows: zpsrm at count-11, D at count-10,
        // Kz at count-8, P at count-5.
        data_temp[size-11][6]=zpsrm;
        data_temp[size-10][6]=D;
        data_temp[size-8][6]=Kz;
        data_temp[size-5][6]=P;
        // With no performers Чп and Ккв are 0, so kkvi stays 0 and the base cost Ссбаз below comes
        // out as 0.
        if (length == 0) {
            data_temp[size - 12][3] = "Тп=" + tmp;
            data_temp[size - 12][4] = "Чп=0";
            data_temp[size - 12][6] = "Ккв(уч)=0";
        } else {
            data_temp[size - 12][3] = "Тп=" + tmp;
            data_temp[size - 12][4] = "Чп = " + String.valueOf(chp);
            for (int i = 0; i < size - 12; i++) {
                // Each performer's share is Чi·Тфi·Иi/Тп; e.g. 2 people, 10 days, index 1.5 and Тп
                // 20 give 2·10·1.5/20 = 1.5. The loop bound size-12 equals length.
                data_temp[i][6] = x_Formatter.format((((new Double(data_temp[i][4]) * new Double(data_temp[i][2])) * new Double(data_temp[i][5]) / tp)) ).replace(",", ".");
                kkv=kkv+new Double(data_temp[i][6].replace(",", "."));
            }
            // Ккв(уч) is the sum of shares over Чп, rounded to five decimals. Shares 1.5 and 1
            // with Чп 3 give 2.5/3 = 0.83333, shown as "Ккв(уч)=2.5/3=0.83333".
            kkvi=new Double(x_Formatter.format(kkv/chp).replace(",", "."));
            data_temp[size - 12][6] = "Ккв(уч)=" + x_Formatter.format(kkv).replace(",", ".")+"/"+chp+"="+kkvi;
        }

        data_temp[size - 12][1] = "Итого";
        data_temp[size - 11][0] = "Среднемесячная зарплата проектировщиков, руб";
        data_temp[size - 10][0] = "Количество рабочих дней в месяце, день";
        data_temp[size - 9][0] = "Среднедневная зарплата проектировщиков, руб";
        data_temp[size - 8][0] = "Удельный вес заработной платы исполнителей в себестоимости, %";
        data_temp[size - 7][0] = "Единичная себестоимость, руб";
        data_temp[size - 6][0] = "Общая себестоимость выполняемых работ в базовом уровне цен, тыс.руб.";
        data_temp[size - 5][0] = "Уровень рентабельности, %";
        data_temp[size - 4][0] = "Стоимость работ в базовых ценах, тыс.руб.";
        data_temp[size - 3][0] = "Индекс пересчета в текущие цены";
        data_temp[size - 2][0] = "Стоимость работ в текущих ценах, тыс.руб.";
        data_temp[size - 1][0] = "Итого сметная стоимость,тыс.руб.";

        data_temp[size - 12][0] = "";
        data_temp[size - 12][2] = "";
        data_temp[size - 12][2] = "";
        data_temp[size - 12][5] = "";
        data_temp[size - 1][5] = "";

        data_temp[size - 11][5] = "ЗПсрм баз";
        data_temp[size - 10][5] = "Д";
        data_temp[size - 9][5] = "ЗПср=ЗПсрм баз/Д";
        data_temp[size - 8][5] = "Кз";
        data_temp[size - 7][5] = "Ссед=ЗПср(баз)/Кз";
        data_temp[size - 6][5] = "Ссбаз=Ссед*Тп*Чп*Ккв(уч)";
        data_temp[size - 5][5] = "Р";
        data_temp[size - 4][5] = "Спрбаз=Ссбаз*(1+Р)";
        data_temp[size - 3][5] = "Кпер";
        data_temp[size - 2][5] = "Спр=Спрбаз*Кпер";
        
        //Расчет значений столбца 6 в итоговых строках
        Double d_zpsrm=((new Double(zpsrm))/(new Double(D)));
        String zpsr=Main_form.getInstance().formatter_act.format(d_zpsrm).replace(",", ".");//ЗПср=ЗПсрм баз/Д
        data_temp[size - 9][6]=zpsrm+"/"+D+"="+zpsr;
        
        // Kz is a percentage, so dividing by Kz/100 is done as ×100/Kz: 1500·100/50 = 3000, and
        // the row shows the divisor as 0.5.
        Double n1=((new Double(zpsr))*100/(new Double(Kz)));
        String cced=Main_form.getInstance().formatter_act.format(n1).replace(",", ".");//Ссед=ЗПср(баз)/Кз
        data_temp[size - 7][6]=zpsr+"/"+x_Formatter.format(new Double(Kz)/100).replace(",", ".")+"="+cced;
        
        // The unrounded n1, not the cced string, feeds the base cost, divided by 1000 for thousand
        // roubles: 3000·20·3·0.83333/1000 ≈ 149.9994.
        String cc2000=xFormatter.format(((n1*tp*chp*kkvi))/1000).replace(",", ".");//Ссбаз=Ссед*Тп*Чп*Ккв(уч), тыс.руб.
        data_temp[size - 6][6]=cc2000;
        
        // P is a percentage as well: 149.9994·(1+20/100) ≈ 179.999. The combo handler later
        // multiplies this base price by the chosen index.
        String cpr2000=xFormatter.format(new Double(cc2000)*(1+new Double(P)/100)).replace(",", ".");//Спрбаз=Ссбаз*(1+Р)
        data_temp[size - 4][6]=cpr2000;
        
        data_temp[size - 3][6]=Kper;//Кпер
        
        
        // The current price and the final total hold the same value; with Kper 2 the example gives
        // about 360.
        String cpr = xFormatter.format(new Double(cpr2000)*new Double(Kper)).replace(",", "."); //Спр=Спрбаз*Кпер
        data_temp[size - 2][6]=cpr;
        data_temp[size - 1][6]=cpr;
       
        String shapka[] = {" \n№\n",
            "Наименование\n должностей \n исполнителей\n",
            "Фактическое\n время участия \n исполнителя \nв работе,\nТфi (день)",
            "Плановая \nпродолжи-\nтельность \nвыполнения\n работ, Тп (день)",
            "Численность\n исполнителей \nодной \nквалификации,\nЧi (чел.)",
            "Индекс уровня\n зарплаты\n исполнителя\n работы Иi",
            "Коэффициент \nквалификации\n(участия)\n специалистов\n Ккв (уч)"
        };
        // Editable cells are Тп in the totals row and the column-6 inputs zpsrm, D, Kz, P and
        // Kper. Every position is counted back from table_MRR's row count, which equals the
        // model's.
        EnhancedCellTableModel model = new EnhancedCellTableModel(data_temp, shapka) {
            @Override
            public boolean isCellEditable(int row, int col) {
                int n = table_MRR.getRowCount();
                if (col == 3 && (row == n - 12)
                        || (col == 6 && (row == n - 3))
                        || (col == 6 && (row == n - 5))
                        || (col == 6 && (row == n - 8))
                        || (col == 6 && (row == n - 10))
                        || (col == 6 && (row == n - 11))) {
                    return true;
                }
                return false;
            }

            @Override
            public Object getValueAt(int row, int col) {
                // In the Kper cell only the text before the first space is returned. This matters
                // once the combo editor has stored a whole "share name" item there.
                if (col == 6 && row == table_MRR.getRowCount() - 3) {
                    return super.getValueAt(row, col).toString().split(" ")[0];
                }
                return super.getValueAt(row, col);
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                int xCountRow = table_MRR.getRowCount();
                // Тп edits must keep the "prefix=number" form. The number is parsed again, so
                // "Тп=25" is stored as "Тп=25.0"; text without '=' or without a number leaves the
                // cell unchanged.
                if (column == 3 && (row == xCountRow - 12)) {
                    try {
                        String xCellData = ((String) aValue).split("=")[1];
                        double x = new Double(xCellData);
                        super.setValueAt("Тп=" + x, row, column);
                    } catch (Exception ex) {
                        return;
                    }
                } else if ((column == 6 && (row == xCountRow - 11))||(column == 6 && (row == xCountRow - 10))||(column == 6 && (row == xCountRow - 8))||(column == 6 && (row == xCountRow - 5))) {
                    String xCellData = ((String) aValue);
                    try {
                        Double x = new Double(xCellData);
                        super.setValueAt(x, row, column);
                    } catch (Exception ex) {
                        return;
                    }
                } else {
                    // Everything else, including the Kper combo value and the recomputed cost
                    // rows, is stored as given.
                    super.setValueAt(aValue, row, column);
                }
            }
        };
        EnhancedCellAttribute cellAtt = model.getCellAttribute();
        // combine is applied from column 0 of each of the eleven parameter rows, size-1 down to
        // size-11. The y > size-12 bound keeps out the totals row, whose columns 1, 3, 4 and 6
        // hold their own values.
        for (int y = size - 1; y > size - 12; y--) {
            cellAtt.combine(y, 0, 1, 5);
        }
        return model;
    }
    
    /**
     * Columns 0, 1, 3 and 5 are fixed by equal min, max and preferred widths, and column 4 gets
     * min and max 100. Column 2 gets only a width and preferred width of 60, and column 6 keeps
     * the table's default sizing.
     */
    private void setDefaultWidthOnRascTableMRR1() {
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

        //Установка ширины столбца для элемента таблицы Чi (чел.)
        table_MRR.getColumnModel().getColumn(4).setMaxWidth(100);
        table_MRR.getColumnModel().getColumn(4).setMinWidth(100);
        table_MRR.getColumnModel().getColumn(4).setWidth(100);

        //Установка ширины столбца для элемента таблицы Иi
        table_MRR.getColumnModel().getColumn(5).setMaxWidth(120);
        table_MRR.getColumnModel().getColumn(5).setMinWidth(120);
        table_MRR.getColumnModel().getColumn(5).setWidth(120);
        table_MRR.getColumnModel().getColumn(5).setPreferredWidth(120);

        table_MRR.getColumnModel().getColumn(2).setWidth(60);
        table_MRR.getColumnModel().getColumn(2).setPreferredWidth(60);
    }
    
    /**
     * Copies the six summary values from the table into the root attributes, saves, then reloads
     * the smeta from Globals.PathWork plus pathsmeta. The event is never read, which lets the
     * mouse handler pass null. Itogo is taken from the last row as currently shown.
     */
    public void table_MRRKeyReleased(KeyEvent evt) {

        Element root = Main_form.CurrentSmeta.getDocumentElement();
        String tp = "" + table_MRR.getValueAt(table_MRR.getRowCount() - 12, 3);//Считывание данных из ячейки 3 столбца на 12 строку выше крайней строки
        String zpsrm = "" + table_MRR.getValueAt(table_MRR.getRowCount() - 11, 6);
        String D = "" + table_MRR.getValueAt(table_MRR.getRowCount() - 10, 6);
        String Itogo = "" + table_MRR.getValueAt(table_MRR.getRowCount() - 1, 6);
        String Kz = "" + table_MRR.getValueAt(table_MRR.getRowCount() - 8, 6);
        String P = "" + table_MRR.getValueAt(table_MRR.getRowCount() - 5, 6);
        
        // E.g. "Тп=25.0" becomes "25.0" once the three-character prefix is dropped.
        tp = tp.substring(3, tp.length()); //обрезаем, т.к в ячейке дополнительно прописан символ и "="
        root.setAttribute("Tp", tp);
        root.setAttribute("zpsrm", zpsrm);
        root.setAttribute("D", D);
        root.setAttribute("Kz", Kz);
        root.setAttribute("P", P);
        root.setAttribute("Itogo", Itogo);
        Main_form.SaveSmeta();
        // The jScrollPane10 scroll position is read before LoadSmeta and set again afterwards, so
        // the view stays where it was.
        int xVB = Main_form.getInstance().jScrollPane10.getVerticalScrollBar().getValue();
        Main_form.getInstance().LoadSmeta(Globals.PathWork + Main_form.pathsmeta);
        Main_form.getInstance().jScrollPane10.getVerticalScrollBar().setValue(xVB);
    }

    
    //Изменение текущей строки при переключении с одной строки на другую
    public void table_MRRmouseClicked(java.awt.event.MouseEvent evt) {
        Main_form.getInstance().row_mrr = table_MRR.getSelectedRow();
        int x_TableCount = table_MRR.getRowCount();
        // Performer rows are those above count-12. A double-click on one clears perenos and runs
        // jButton11's action, the performer editor.
        if (evt.getClickCount() == 2 && Main_form.getInstance().row_mrr < table_MRR.getRowCount() - 12) {
            Main_form.getInstance().perenos = false;
            Main_form.getInstance().launch_jButton11ActionPerformed();
        }

        Element root = Main_form.CurrentSmeta.getDocumentElement();
        // split("=")[1] relies on the totals cell keeping its "Тп=" form, which the model's
        // setValueAt preserves.
        String Tp_new = ("" + table_MRR.getValueAt(x_TableCount - 12, 3)).split("=")[1];
        String Tp_old = root.getAttribute("Tp");
        String D_new = "" + table_MRR.getValueAt(x_TableCount - 10, 6);
        String D_old = root.getAttribute("D");
        String zpsrm_new = "" + table_MRR.getValueAt(x_TableCount - 11, 6);
        String zpsrm_old = root.getAttribute("zpsrm");
        String Kz_new = "" + table_MRR.getValueAt(x_TableCount - 8, 6);
        String Kz_old = root.getAttribute("Kz");
        String P_new = "" + table_MRR.getValueAt(x_TableCount - 5, 6);
        String P_old = root.getAttribute("P");
        
        // Values are compared as strings, so a Double stored by the model ("20.0") differs from an
        // attribute "20" and also triggers a save.
        if (!Tp_new.equals(Tp_old) || (!D_new.equals(D_old)) || (!zpsrm_new.equals(zpsrm_old)) || (!Kz_new.equals(Kz_old)) || (!P_new.equals(P_old))) {
            table_MRRKeyReleased(null);
        }
        // Button states are refreshed last, after any reload.
        mrr_button_enabled(Main_form.getInstance().row_mrr);
    }

    /**
     * Sets the toolbar for the given row. A fixed group of controls is always disabled and three
     * tooltips are reset. Buttons 18 and 19 then depend on whether the row is the first or the
     * last performer (count-13), and 11–13 on whether it is a performer at all.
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

        if (curr_row == 0) {
            Main_form.getInstance().jButton18.setEnabled(false);
        } else {
            Main_form.getInstance().jButton18.setEnabled(true);
        }

        if (curr_row == table_MRR.getRowCount() - 13) {
            Main_form.getInstance().jButton19.setEnabled(false);
        } else {
            Main_form.getInstance().jButton19.setEnabled(true);
        }

        // Rows from count-12 down are summary rows, e.g. Kper at count-3, so every row action
        // there is turned off, 18 and 19 included, overriding the choices above.
        if (curr_row < table_MRR.getRowCount() - 12) {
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
