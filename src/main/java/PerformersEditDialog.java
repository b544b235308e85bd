/*
 * Edits the list of job positions, each with a daily rate, in a two-column table backed by the
 * shared XML document Performers.m_xDoc. loadPerformersTable copies every "isps" element's Name
 * and Tarif into the table. The save button rebuilds the document from the table rows, copies
 * isp.apr to isp.bak and writes the new document to isp.apr. The restore button copies isp.bak
 * back, reloads Performers and refills the table. The constructor leaves the table empty, so
 * loadPerformersTable has to run before the dialog is shown. The toolbar buttons and the popup
 * items share the add and delete handlers, and each row change ends by calling
 * jTable14MouseClicked to set the delete button's state.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PerformersEditDialog extends javax.swing.JDialog {

    /**
     * initComponents must run first, since every line after it configures widgets that it creates.
     */
    public PerformersEditDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        //Курсоры для кнопок
        jButton59.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jButton60.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jButton61.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jButton63.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jButton64.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // The renderer is registered for String, which only the tariff column reports as its
        // class, so column 0 keeps JTable's default Object renderer.
        Table_Render_Smet_List renderer1 = new Table_Render_Smet_List(10);
        jTable14.setDefaultRenderer("".getClass(), renderer1);

        jScrollPane44.getViewport().setBackground(java.awt.Color.WHITE);
        jTable14.setDragEnabled(true);
        jTable14.getTableHeader().setReorderingAllowed(false);

        //Шрифт таблицы
        jTable14.getTableHeader().setFont(new Font("Default", Font.BOLD, 10));


        // Single selection matters because the delete and restore-selection logic reads only
        // getSelectedRow.
        jTable14.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable14.getTableHeader().setReorderingAllowed(false);


        // Editor component for the tariff column: on focus it selects its whole text, so typing
        // replaces the old rate instead of appending to it.
        final JFloatTextField jfk = new JFloatTextField(5);
        jfk.setFont(new Font("DEFAULT", Font.PLAIN, 10));
        jfk.setBorder(BorderFactory.createEmptyBorder());

        jfk.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                jfk.selectAll();
            }

            public void focusLost(FocusEvent e) {
            }
        });

        // Registered for String.class, so it edits only the tariff column, and a cell opens only
        // on a double click. Column 0 uses JTable's default Object editor.
        DefaultCellEditor de = new DefaultCellEditor(jfk);
        de.setClickCountToStart(2);
        ((JTextField) de.getComponent()).setComponentPopupMenu(new TextEditPopup());
        jTable14.setDefaultEditor(String.class, de);
    }

    /**
     * Builds the popup menu, the table with its model, the toolbar, and the bottom label and
     * buttons, then lays them out with GroupLayout and packs the dialog.
     */
    private void initComponents() {

        PerformersEditPopup = new JPopupMenu();
        CancelItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        CreateItem = new JMenuItem();
        DeleteItem = new JMenuItem();
        jPanel42 = new JPanel();
        jScrollPane44 = new JScrollPane();
        jTable14 = new JTable();
        jToolBar12 = new JToolBar();
        jButton63 = new JButton();
        jButton64 = new JButton();
        jSeparator18 = new JToolBar.Separator();
        jButton61 = new JButton();
        jButton59 = new JButton();
        jButton60 = new JButton();
        jLabel7 = new JLabel();

        CancelItem.setText("Отмена");
        CancelItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                CancelItemActionPerformed(evt);
            }
        });
        PerformersEditPopup.add(CancelItem);
        PerformersEditPopup.add(jSeparator1);

        CreateItem.setText("Создать должность");
        CreateItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                CreateItemActionPerformed(evt);
            }
        });
        PerformersEditPopup.add(CreateItem);

        DeleteItem.setText("Удалить должность");
        DeleteItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                DeleteItemActionPerformed(evt);
            }
        });
        PerformersEditPopup.add(DeleteItem);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Редактирование списка исполнителей");
        setLocationByPlatform(true);
        setMinimumSize(new Dimension(500, 550));
        // This runs after super(parent, modal), so the dialog is modal whatever value the
        // constructor received.
        setModal(true);
        getContentPane().setLayout(new GridLayout());

        jPanel42.setBackground(Color.white);
        jPanel42.setBorder(BorderFactory.createEtchedBorder());
        jPanel42.setMinimumSize(new Dimension(450, 570));

        jScrollPane44.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane44.setViewportBorder(BorderFactory.createEtchedBorder());

        jTable14.setBorder(BorderFactory.createEtchedBorder());
        jTable14.setComponentPopupMenu(PerformersEditPopup);
        // Column classes are Object for the name and String for the rate. This steers the renderer
        // and editor lookups above. Rows added by jButton63ActionPerformed still store a Double in
        // the rate column.
        jTable14.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "Должность", "Тариф*"
                }) {

            Class[] types = new Class[]{
                Object.class, String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        // Filling the viewport height lets clicks on the empty area below the last row reach the
        // table. rowAtPoint then returns -1 for them.
        jTable14.setFillsViewportHeight(true);
        jTable14.setPreferredScrollableViewportSize(new Dimension(300, 300));
        // A press selects the row under the pointer. A click only refreshes the delete button.
        jTable14.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                jTable14MouseClicked(evt);
            }

            public void mousePressed(MouseEvent evt) {
                jTable14MousePressed(evt);
            }
        });
        jScrollPane44.setViewportView(jTable14);

        jToolBar12.setBorder(BorderFactory.createEtchedBorder());
        jToolBar12.setRollover(true);

        jButton63.setIcon(new ImageIcon(getClass().getResource("/res/new_3p_dolg.gif"))); // NOI18N
        jButton63.setToolTipText("Новая должность");
        jButton63.setFocusable(false);
        jButton63.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton63.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton63.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton63ActionPerformed(evt);
            }
        });
        jToolBar12.add(jButton63);

        jButton64.setIcon(new ImageIcon(getClass().getResource("/res/delete_3p_dolg.gif"))); // NOI18N
        jButton64.setToolTipText("Удалить должность");
        jButton64.setFocusable(false);
        jButton64.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton64.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton64.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton64ActionPerformed(evt);
            }
        });
        jToolBar12.add(jButton64);

        // The wide separator pushes the restore button away from the add and delete icons.
        jSeparator18.setSeparatorSize(new Dimension(94, 0));
        jToolBar12.add(jSeparator18);

        jButton61.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jButton61.setText("Восстановить список из резервной копии");
        jButton61.setFocusable(false);
        jButton61.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton61.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton61.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton61ActionPerformed(evt);
            }
        });
        jToolBar12.add(jButton61);

        jButton59.setBackground(Color.lightGray);
        jButton59.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jButton59.setText("Сохранить список и закрыть окно");
        jButton59.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton59ActionPerformed(evt);
            }
        });

        jButton60.setBackground(Color.lightGray);
        jButton60.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jButton60.setText("Отмена");
        jButton60.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton60ActionPerformed(evt);
            }
        });

        jLabel7.setFont(new Font("Tahoma", Font.ITALIC, 10));
        jLabel7.setText("*средняя оплата труда за 1 день, руб");
        jLabel7.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // The toolbar sits at the top and the scroll pane takes all spare height. The rate note
        // and the Save and Cancel buttons sit at the bottom, with Cancel to the right of Save.
        GroupLayout jPanel42Layout = new GroupLayout(jPanel42);
        jPanel42.setLayout(jPanel42Layout);
        jPanel42Layout.setHorizontalGroup(
                jPanel42Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jToolBar12, -1, 446, Short.MAX_VALUE).addComponent(jScrollPane44, -1, 446, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, jPanel42Layout.createSequentialGroup().addGroup(jPanel42Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(GroupLayout.Alignment.LEADING, jPanel42Layout.createSequentialGroup().addGap(68, 68, 68).addComponent(jButton59, -1, 204, Short.MAX_VALUE)).addComponent(jLabel7, -1, 272, Short.MAX_VALUE)).addGap(25, 25, 25).addComponent(jButton60, -1, 73, Short.MAX_VALUE).addGap(76, 76, 76)));
        jPanel42Layout.setVerticalGroup(
                jPanel42Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel42Layout.createSequentialGroup().addComponent(jToolBar12, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane44, -1, 446, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(jPanel42Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButton60, -1, 29, Short.MAX_VALUE).addComponent(jButton59, -1, 29, Short.MAX_VALUE)).addContainerGap()));

        getContentPane().add(jPanel42);

        pack();
    }

    //Отлавливаем клик на таблице
    private void jTable14MouseClicked(java.awt.event.MouseEvent evt) {
        // Enables the delete button only when the table has rows. The event is never read, so the
        // other handlers call this with null.
        int count = jTable14.getRowCount();
        if (count == 0) {
            jButton64.setEnabled(false);
        }
        if (count > 0) {
            jButton64.setEnabled(true);
        }
    }

    //Отлавливаем нажатие на таблице
    private void jTable14MousePressed(java.awt.event.MouseEvent evt) {

        ((JComponent) evt.getSource()).requestFocus();
        // The row is selected on press, not on release, so a right click opens the popup with its
        // Delete item aimed at the row under the pointer.
        int row = jTable14.rowAtPoint(evt.getPoint());
        if (row == -1) {
            return;
        }
        jTable14.setRowSelectionInterval(row, row);
        jTable14MouseClicked(null);
    }

    //Добавление должности
    private void jButton63ActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultTableModel modeld = new DefaultTableModel();
        TableModel model = jTable14.getModel();
        // The cast holds because initComponents installs a DefaultTableModel subclass as the
        // table's model.
        modeld = (DefaultTableModel) model;

        // The new row goes to the end with a Double 0.0 rate. With 3 rows, the count becomes 4 and
        // index 3, the new row, is selected.
        Object[] data = {"Новая должность", 0.0};
        modeld.addRow(data);

        int row = jTable14.getRowCount();
        jTable14.setRowSelectionInterval(row - 1, row - 1);
        jTable14MouseClicked(null);
    }

    //Удаление должности
    private void jButton64ActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultTableModel modeld = new DefaultTableModel();
        TableModel model = jTable14.getModel();
        modeld = (DefaultTableModel) model;

        // With no selection, nothing is removed and the button state is left as it was.
        int row = jTable14.getSelectedRow();
        if (row == -1) {
            return;
        }
        modeld.removeRow(row);

        //Восстанавливаем выделение после удаления строки
        int last = row - 1;
        if (last > 0) {
            jTable14.setRowSelectionInterval(last, last);
        }
        if (row == 0 && jTable14.getRowCount() > 0) {
            jTable14.setRowSelectionInterval(0, 0);
        }
        if (last == 0 && jTable14.getRowCount() > 0) {
            jTable14.setRowSelectionInterval(0, 0);
        }
        jTable14MouseClicked(null);
    }

    //Восстановление резервной копии
    private void jButton61ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Asks before restoring, because the restore replaces the current list in isp.apr.
            int res = javax.swing.JOptionPane.showConfirmDialog(
                    this,
                    "<html><center>Внимание!<br>Восстановление списка должностей удаляет текущий список<br>Продолжить?",
                    "Восстановление списка",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            // On a YES answer, isp.bak is copied over isp.apr, Performers is reloaded from that
            // file, and the table is rebuilt in that order. A failed copy is told and changes
            // nothing; if the parse throws, the remaining steps are skipped and the error is only
            // logged, so the table keeps its current rows.
            File_Operations cp = new File_Operations(new JFrame(), true);
            if (res == JOptionPane.YES_OPTION) {
                // Paths are joined with "/", which every platform takes.
                if (!cp.copyFile(Globals.PathAdept + "/isp.bak", Globals.PathAdept + "/isp.apr")) {
                    JOptionPane.showMessageDialog(this, "Не удалось восстановить список из isp.bak", "Восстановление списка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Performers is reloaded before the table is refilled, because loadPerformersTable
                // reads from Performers.m_xDoc.
                Performers.reloadFromFile();
                loadPerformersTable();
            }
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(PerformersEditDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PerformersEditDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(PerformersEditDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Сохранение списка исполнителей
    private void jButton59ActionPerformed(java.awt.event.ActionEvent evt) {
        // a value still being typed in a cell is taken into the table first
        if (jTable14.isEditing()) jTable14.getCellEditor().stopCellEditing();
        // Detaching the old root and appending a fresh "isp" root discards every earlier "isps"
        // element, so the saved document holds exactly the table rows, in table order.
        Element ispD = Performers.m_xDoc.getDocumentElement();
        Performers.m_xDoc.removeChild(ispD);
        Element isp = Performers.m_xDoc.createElement("isp");
        Performers.m_xDoc.appendChild(isp);
        int count = jTable14.getRowCount();
        for (int i = 0; i < count; i++) {
            Element isps = Performers.m_xDoc.createElement("isps");
            Boolean Status = false;
            // The cast needs column 0 to hold Strings. Rows from loadPerformersTable and rows
            // added with the default name both do.
            String Name = (String) jTable14.getValueAt(i, 0);
            // Only Name and Tarif come from the table. KolvoDolg, KolvoDney and Status are written
            // with fixed values on every save.
            String KolvoDolg = "1.0";
            String KolvoDney = "0.0";
            // String.valueOf handles both stored forms: a Double 0.0 from a new row becomes "0.0",
            // and a String from a loaded or edited cell passes through.
            String Tarif = String.valueOf(jTable14.getValueAt(i, 1));
            isps.setAttribute("Name", Name);
            isps.setAttribute("KolvoDolg", KolvoDolg);
            isps.setAttribute("KolvoDney", KolvoDney);
            isps.setAttribute("Tarif", Tarif);
            isps.setAttribute("Status", Status.toString());
            isp.appendChild(isps);
        }
        // the previous list stays in isp.bak for the restore button
        new File_Operations(new JFrame(), true).copyFile(Globals.PathAdept + "/isp.apr", Globals.PathAdept + "/isp.bak");
        Main_form.getInstance().SaveSb(Globals.PathAdept + "/isp.apr", Performers.m_xDoc);
        // The dialog is hidden rather than disposed, so the same instance and its table stay alive
        // for the next showing.
        setVisible(false);
    }

    //Отмена
    private void jButton60ActionPerformed(java.awt.event.ActionEvent evt) {
        // Hiding leaves any unsaved edits in the table while Performers.m_xDoc stays unchanged.
        // Showing the dialog again without loadPerformersTable would display those edits.
        setVisible(false);
    }

    //Отмена
    private void CancelItemActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    //Создать должность
    private void CreateItemActionPerformed(java.awt.event.ActionEvent evt) {
        // The popup item reuses the toolbar handler. The event argument is not read, so null is
        // passed.
        jButton63ActionPerformed(null);
    }

    //Удалить должность
    private void DeleteItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Same as the add item: it delegates to the delete button's handler with a null event.
        jButton64ActionPerformed(null);
    }

    //Загружаем список исполнителей
    public void loadPerformersTable() {
        DefaultTableModel model = (DefaultTableModel) jTable14.getModel();
        // The row count is read once because each removeRow(0) shrinks the table. Removing row 0
        // that many times empties it.
        int iNumRows = jTable14.getRowCount();
        for (int i = 0; i < iNumRows; i++) {
            model.removeRow(0);
        }
        Element root = Performers.m_xDoc.getDocumentElement();
        // getElementsByTagName matches "isps" at any depth under the root, in document order, so
        // the table order follows the file.
        NodeList isps = root.getElementsByTagName("isps");
        for (int i = 0; i < isps.getLength(); ++i) {
            Node node = isps.item(i);
            String dolg = Adept_Class.getValueAttributs(node, "Name");
            // The rate is loaded as the attribute's String, while new rows hold a Double. Both are
            // saved through String.valueOf.
            String tarif = Adept_Class.getValueAttributs(node, "Tarif");
            Object[] data = new Object[]{dolg, tarif};
            model.addRow(data);
        }
        // With minimum, maximum and preferred widths all equal, column 0 is fixed at 208 px. The
        // rate column gets the rest of the table's current width: for a 446 px table, 446 - 208 =
        // 238.
        jTable14.getColumnModel().getColumn(0).setMinWidth(208);
        jTable14.getColumnModel().getColumn(0).setMaxWidth(208);
        jTable14.getColumnModel().getColumn(0).setPreferredWidth(208);
        jTable14.getColumnModel().getColumn(1).setWidth(jTable14.getWidth() - 208);
        jTable14.getColumnModel().getColumn(1).setPreferredWidth(jTable14.getWidth() - 208);
        // The first row is preselected so delete and edit have a target right after loading.
        if (jTable14.getRowCount() > 0) {
            jTable14.setRowSelectionInterval(0, 0);
        }
        // The restore button is shown only when isp.bak exists. This is checked on each load, so a
        // backup made by a save shows up the next time the table is loaded.
        File f = new File(Globals.PathAdept + "/isp.bak");
        if (f.exists()) {
            jButton61.setVisible(true);
        } else {
            jButton61.setVisible(false);
        }
    }

    //========== Этот метод устанавливает шрифт
    public void setFontGlobal(Font xFont) {
        //Шрифт таблицы
        jTable14.setFont(xFont);
        // This replaces the bold size-10 header font that the constructor set.
        jTable14.getTableHeader().setFont(xFont);
        // The panel and the chosen font are then passed to CommonUtils.setFontSizeGlobal1.
        CommonUtils.setFontSizeGlobal1(jPanel42, xFont);
    }
    // Variables declaration - do not modify
    private JMenuItem CancelItem;
    private JMenuItem CreateItem;
    private JMenuItem DeleteItem;
    private JPopupMenu PerformersEditPopup;
    private JButton jButton59;
    private JButton jButton60;
    /**
     * Restore button; loadPerformersTable toggles its visibility.
     */
    private JButton jButton61;
    private JButton jButton63;
    private JButton jButton64;
    private JLabel jLabel7;
    private JPanel jPanel42;
    private JScrollPane jScrollPane44;
    private JSeparator jSeparator1;
    private JToolBar.Separator jSeparator18;
    /**
     * Table that holds the working copy of the list. Its row order becomes the order of the "isps"
     * elements when saved.
     */
    private JTable jTable14;
    private JToolBar jToolBar12;
}
