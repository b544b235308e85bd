/*
 * Shows a registration window where the user enters answer strings for the program and for each
 * listed base, and saves the entries that check out to file.jar. The constructor exits at once
 * when it gets no arguments. Otherwise it sets the Yes/No/Cancel button captions, stores the
 * version and hands control to the Main_form singleton. initComponents builds the window: a
 * read-only identifier field, an answer field, a three-column base table, two edit popup menus and
 * Exit/Register buttons. The Register handler checks each answer against hs(regInfo[0], number),
 * writes a "id,p-ap-version" or "id,b-ap-number" line for each match, then gzips and DES-encrypts
 * the lines into file.jar and offers to quit. LoadTextFromZip and LoadTextFromZip1 read text back
 * from either a plain zip or a DES-encrypted archive, depending on the key length.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

public class MF extends javax.swing.JFrame {

    /**
     * Program directory taken from the working directory, with a backslash appended so the paths
     * below can be built by plain string concatenation.
     */
    private String PathSys = System.getProperty("user.dir") + "\\";
    /**
     * Target of the Register button: the encrypted registration lines are written to this file,
     * and any earlier content is overwritten.
     */
    private String PathJar = System.getProperty("user.dir") + "\\file.jar";
    /**
     * Folder of the base files under the program directory.
     */
    private String PathBase = PathSys + "adept_proekt_user\\Bases\\";
    final private String ExtensionBase = ".apb";
    final private boolean isLock = false;
    /**
     * Two registration values: element 0 is the identifier that hs() combines with each number and
     * that starts every written line; element 1 is the expected program answer, compared with the
     * trimmed answer field.
     */
    private String[] regInfo = new String[2];
    /**
     * Version text that ends the program registration line, as in "<id>,p-ap-<version>".
     */
    private String version = "";

    
    /**
     * fms is checked only for emptiness; versia is kept in version for the program registration
     * line.
     */
    public MF(String[] fms, String versia) {
        // With no arguments the process ends here through exit(), before any UI setup is done.
        if (fms.length == 0) {
            exit();
        }
        // Global UIManager keys, so every later JOptionPane in the process shows these Russian
        // captions on its Yes, No and Cancel buttons.
        UIManager.put("OptionPane.yesButtonText", "Да");
        UIManager.put("OptionPane.noButtonText", "Нет");
        UIManager.put("OptionPane.cancelButtonText", "Отмена");

        String flug0 = "";
        version = versia;
        // Control passes to Main_form; the constructor neither builds nor shows this frame's
        // components.
        end();
    }

    public static boolean q = false;
    /**
     * Loaded from the classpath when the instance is created, so /res/adept.gif has to be bundled
     * with the classes.
     */
    public ImageIcon ii = new ImageIcon(getClass().getResource("/res/adept.gif"));
    
    /**
     * Common shutdown path for the constructor, the Exit button and the post-registration dialog.
     */
    private void exit() {
        File t9 = new File(PathSys + "oo1\\cleanOO.exe");
        // The helper runs only if it is present under the program directory. Runtime.exec starts
        // it without waiting, and a launch failure only shows an error dialog.
        if (t9.exists() == true) {
            try {
                Runtime.getRuntime().exec(t9.getPath());
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Ошибка открытия файла", "Ошибка", 0);
            }
        }
        // Ends the JVM with status 0 in every case, even if launching the helper failed.
        System.exit(0);
    }

    // Expected answer string: hash of the DES-encrypted "id#base" pair
    private String hs(String p_id, String id_base) {
        String id_comp = p_id;
        String id_p = id_base;
        // Example: identifier "123" and number "7" give the plaintext "123#7", which is encrypted
        // with the fixed key.
        String temp1 = id_comp + "#" + id_p;
        DesEncrypter encrypter = new DesEncrypter("CHANGEME");
        byte[] temp2 = encrypter.encryptStr(temp1.getBytes());
        String temp3 = "";
        // Each signed byte is appended as its decimal value with no separator, so bytes {-3, 12}
        // become "-312". Different byte arrays can therefore give the same text.
        for (int i = 0; i < temp2.length; i++) {
            temp3 += temp2[i];
        }
        // Math.abs keeps the result non-negative except when hashCode is Integer.MIN_VALUE, which
        // Math.abs returns unchanged, so the string would then start with "-".
        return "" + Math.abs(temp3.hashCode());
    }

    /**
     * Returns the text of the entry nameFile. The key decides the format: a key of exactly 8
     * characters means the whole file is a DES-encrypted zip; any other length means it is read as
     * an ordinary zip file.
     */
    private String LoadTextFromZip(String zip, String nameFile, String key) {
        String res = "";
        // Plain-zip branch: the entries are scanned in order and only the first entry whose name
        // equals nameFile is read.
        if (key.length() != 8) {
            ZipFile zf = null;
            try {
                zf = new ZipFile(zip);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Enumeration en = zf.entries();
            InputStream is = null;
            while (en.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) en.nextElement();
                if (ze.getName().equals(nameFile)) {
                    try {
                        is = zf.getInputStream(ze);
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        String temp = "";
                        while ((temp = br.readLine()) != null) {
                            // The lines are joined without separators here, so "a\nb" comes back
                            // as "ab", unlike the encrypted branch.
                            res += temp;
                        }
                        br.close();
                        isr.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

            }
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Encrypted branch: the whole file is loaded into memory, decrypted, and then parsed as a
        // zip stream.
        if (key.length() == 8) {
            ZipFile zf = null;
            // The buffer is sized from File.length, so the file must fit in an int-sized array.
            byte[] b = new byte[(int) (new File(zip)).length()];
            DesEncrypter cipher = new DesEncrypter(key);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(zip);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            try {
                fis.read(b);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // If decryption yields null, the branch is skipped and the method returns the empty
            // string.
            byte[] dz = cipher.decryptStr(b);
            if (dz != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(dz);
                ZipInputStream zis = new ZipInputStream(bais);
                ZipEntry ze = null;
                try {
                    while ((ze = zis.getNextEntry()) != null) {
                        if (ze.getName().equals(nameFile)) {
                            try {
                                InputStreamReader isr = new InputStreamReader(zis);
                                BufferedReader br = new BufferedReader(isr);
                                String temp = "";
                                while ((temp = br.readLine()) != null) {
                                    // Every line, the last one included, gets a trailing "\n", so
                                    // "a\nb" comes back as "a\nb\n".
                                    res += temp + "\n";
                                }
                                br.close();
                                isr.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            break;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // An empty string means no matching entry, an empty entry, or failed decryption; the
        // caller cannot tell these cases apart.
        return res;
    }

    /**
     * Same plain-zip branch as LoadTextFromZip. With an 8-character key, however, the decrypted
     * bytes are read as a single gzip stream, nameFile plays no part, and the whole decompressed
     * text is returned. This matches the gzip-then-DES format that the Register button writes to
     * file.jar.
     */
    private String LoadTextFromZip1(String zip, String nameFile, String key) {
        String res = "";
        // Plain-zip branch: the first entry named nameFile is read, and its lines are concatenated
        // without separators.
        if (key.length() != 8) {
            ZipFile zf = null;
            try {
                zf = new ZipFile(zip);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Enumeration en = zf.entries();
            InputStream is = null;
            while (en.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) en.nextElement();
                if (ze.getName().equals(nameFile)) {
                    try {
                        is = zf.getInputStream(ze);
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        String temp = "";
                        while ((temp = br.readLine()) != null) {
                            res += temp;
                        }
                        br.close();
                        isr.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

            }
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Encrypted branch: the file bytes are DES-decrypted with the key and then gunzipped.
        if (key.length() == 8) {
            ZipFile zf = null;
            byte[] b = new byte[(int) (new File(zip)).length()];
            DesEncrypter cipher = new DesEncrypter(key);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(zip);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            try {
                fis.read(b);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A null result skips the branch, so the method returns "".
            byte[] dz = cipher.decryptStr(b);
            if (dz != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(dz);
                bais.reset();
                GZIPInputStream gzis = null;
                try {
                    // If the decrypted bytes do not start with a gzip header, the constructor
                    // throws. The exception is printed and gzis stays null.
                    gzis = new GZIPInputStream(bais);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                ZipInputStream zis = new ZipInputStream(gzis);
                InputStreamReader isr = new InputStreamReader(gzis);
                BufferedReader br = new BufferedReader(isr);
                String temp = "";
                try {
                    // All decompressed lines are read through the reader, each followed by "\n".
                    // Example: a file written by the Register button with one line "5,b-ap-7\n"
                    // comes back as "5,b-ap-7\n".
                    while ((temp = br.readLine()) != null) {
                        res += temp + "\n";
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    br.close();
                    isr.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }

    

    /**
     * Gets the shared Main_form instance and initializes it. This is where the constructor sends
     * control when arguments are present.
     */
    private void end() {
        Main_form xMainForm = Main_form.getInstance();
        
        xMainForm.init();

    }

    /**
     * Places c relative to the screen using its current size, so c should already be packed or
     * sized. With center true it is centered; with center false its middle sits one third of the
     * way down the screen.
     */
    private void Location_component_on_center_of_screen(java.awt.Component c, boolean center) {
        java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
        java.awt.Dimension screenSize = toolkit.getScreenSize();
        java.awt.Dimension size = c.getSize();

        // Example: a 1920x1080 screen and a 460x283 component. With center true, y = 540 - 141 =
        // 399 and x = 960 - 230 = 730. With center false, y = 360 - 141 = 219.
        screenSize.height = center ? screenSize.height / 2 : screenSize.height / 3;
        screenSize.width = screenSize.width / 2;
        size.height = size.height / 2;
        size.width = size.width / 2;
        // Integer division is used throughout, so odd sizes lose half a pixel; negative results
        // are possible when the component is larger than the screen.
        int y = screenSize.height - size.height;
        int x = screenSize.width - size.width;

        c.setLocation(x, y);
    }

    /**
     * Creates, configures and lays out every component of the window, and wires each listener to
     * its handler method; the window size comes from pack() at the end.
     */
    private void initComponents() {

        // Pop_Smeta_Dialog is the full edit menu (cancel, cut, copy, paste, delete, select all).
        // It is attached to the editable answer field and to the table's scroll pane.
        Pop_Smeta_Dialog = new JPopupMenu();
        PCD_Cancel = new JMenuItem();
        jSeparator2 = new JSeparator();
        PCD_Cut = new JMenuItem();
        PCD_Copy = new JMenuItem();
        PCD_Paste = new JMenuItem();
        PCD_Del = new JMenuItem();
        jSeparator3 = new JSeparator();
        PCD_SelectAll = new JMenuItem();
        // Pop_Smeta_Dialog1 offers only cancel, copy and select all, because it serves the
        // read-only identifier field.
        Pop_Smeta_Dialog1 = new JPopupMenu();
        PCD_Cancel1 = new JMenuItem();
        jSeparator4 = new JSeparator();
        PCD_Copy1 = new JMenuItem();
        jSeparator5 = new JSeparator();
        PCD_SelectAll1 = new JMenuItem();
        jPanel1 = new JPanel();
        jLabel87 = new JLabel();
        jTextField20 = new JTextField();
        jTextField21 = new JTextField();
        jLabel88 = new JLabel();
        jLabel89 = new JLabel();
        jScrollPane29 = new JScrollPane();
        jTable8 = new JTable();
        jButton37 = new JButton();
        jButton36 = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        Pop_Smeta_Dialog.setBorder(BorderFactory.createEtchedBorder());

        PCD_Cancel.setText("Отменить");
        PCD_Cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_CancelActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog.add(PCD_Cancel);
        Pop_Smeta_Dialog.add(jSeparator2);

        PCD_Cut.setText("Вырезать");
        PCD_Cut.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_CutActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog.add(PCD_Cut);

        PCD_Copy.setText("Копировать");
        PCD_Copy.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_CopyActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog.add(PCD_Copy);

        PCD_Paste.setText("Вставить");
        PCD_Paste.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_PasteActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog.add(PCD_Paste);

        PCD_Del.setText("Удалить");
        PCD_Del.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_DelActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog.add(PCD_Del);
        Pop_Smeta_Dialog.add(jSeparator3);

        PCD_SelectAll.setText("Выделить все");
        PCD_SelectAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_SelectAllActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog.add(PCD_SelectAll);

        Pop_Smeta_Dialog1.setBorder(BorderFactory.createEtchedBorder());

        PCD_Cancel1.setText("Отменить");
        PCD_Cancel1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_Cancel1ActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog1.add(PCD_Cancel1);
        Pop_Smeta_Dialog1.add(jSeparator4);

        PCD_Copy1.setText("Копировать");
        PCD_Copy1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_Copy1ActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog1.add(PCD_Copy1);
        Pop_Smeta_Dialog1.add(jSeparator5);

        PCD_SelectAll1.setText("Выделить все");
        PCD_SelectAll1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PCD_SelectAll1ActionPerformed(evt);
            }
        });
        Pop_Smeta_Dialog1.add(PCD_SelectAll1);

        // Closing the window by its title bar ends the JVM directly, without going through exit().
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Регистрация программы и нормативных баз");
        setMinimumSize(new Dimension(460, 283));
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jLabel87.setText("Идентификационный номер программы:");

        // jTextField20 is the editable answer field; the vertical layout places it beside the
        // "answer string" label.
        jTextField20.setComponentPopupMenu(Pop_Smeta_Dialog);
        jTextField20.setToolTipText("");
        jTextField20.setBorder(BorderFactory.createEtchedBorder());
        jTextField20.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                jTextField20MousePressed(evt);
            }
        });

        // jTextField21 is read-only and sits beside the program identification label, so it only
        // displays the identifier; the user cannot change it.
        jTextField21.setComponentPopupMenu(Pop_Smeta_Dialog1);
        jTextField21.setEditable(false);
        jTextField21.setBorder(BorderFactory.createEtchedBorder());
        jTextField21.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                jTextField21MousePressed(evt);
            }
        });

        jLabel88.setText("Ответная строка:");

        jLabel89.setText("Регистрация баз:");

        jScrollPane29.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane29.setComponentPopupMenu(Pop_Smeta_Dialog);

        // Columns are base file, number and answer. The Register handler reads column 1 as the
        // number and column 2 as the answer.
        jTable8.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Файл базы", "Номер", "Строка-ответ"
                }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // Only the answer column can be edited, so the file and number columns cannot be
            // changed from the UI.
            boolean[] canEdit = new boolean [] {
                false, false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // A mouse press selects the row under the pointer, so the popup and any edit apply to the
        // row that was clicked.
        jTable8.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                jTable8MousePressed(evt);
            }
        });
        jScrollPane29.setViewportView(jTable8);

        jButton37.setText("Регистрация");
        jButton37.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton37ActionPerformed(evt);
            }
        });

        jButton36.setText("Выход");
        jButton36.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton36ActionPerformed(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // The help text area borrows the button background colour and is read-only, so it looks
        // like a label while still wrapping words.
        jTextArea1.setBackground(UIManager.getDefaults().getColor("Button.background"));
        jTextArea1.setColumns(1);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(1);
        jTextArea1.setText("Чтобы редактировать ячейку щелкните по ней два раза мышью. Фиксируйте введенные значения клавишей \"Enter\".\nЕсли в списке присутствуют базы, у которых одинаковый номер, необязательно вводить строки-ответа на каждую из них. Введите какую-то одну, остальные зарегистрируются автоматически.");
        jTextArea1.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextArea1);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The value 32767 is Short.MAX_VALUE, GroupLayout's usual maximum size, which lets the
        // table, help area, fields and button gap stretch across the panel width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane29, GroupLayout.Alignment.LEADING, 0, 0, 32767)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 401, 32767)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jButton36)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 239, 32767)
                        .addComponent(jButton37))
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel88)
                            .addComponent(jLabel87))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextField20, GroupLayout.DEFAULT_SIZE, 194, 32767)
                            .addComponent(jTextField21, GroupLayout.DEFAULT_SIZE, 194, 32767)))
                    .addComponent(jLabel89, GroupLayout.Alignment.LEADING))
                .addContainerGap())
        );
        // Top to bottom: identifier row, answer row, base label, table (preferred height 154),
        // help text (fixed 75), then the Exit and Register buttons on one baseline.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel87)
                    .addComponent(jTextField21, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel88)
                    .addComponent(jTextField20, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addComponent(jLabel89)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane29, GroupLayout.DEFAULT_SIZE, 154, 32767)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton36)
                    .addComponent(jButton37))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
        );

        // pack() sizes the frame from the layout's preferred sizes; setMinimumSize above keeps it
        // at least 460x283.
        pack();
    }

    /**
     * Focuses the pressed field, so the popup's copy and select-all act on the component the user
     * clicked.
     */
    private void jTextField21MousePressed(MouseEvent evt) {
        setfocus_tfield(evt);
    }

    private void PCD_SelectAll1ActionPerformed(ActionEvent evt) {
        // The invoker is the component the menu was last shown on. Select-all is skipped when that
        // component's text is empty.
        if (((JTextComponent) Pop_Smeta_Dialog1.getInvoker()).getText().length() > 0) {
            ((JTextComponent) Pop_Smeta_Dialog1.getInvoker()).selectAll();
        }
    }

    /**
     * Copies only the current selection. With nothing selected, getSelectedText returns null and
     * the clipboard is left as it was.
     */
    private void PCD_Copy1ActionPerformed(ActionEvent evt) {
        JTextComponent jtf = (JTextComponent) Pop_Smeta_Dialog1.getInvoker();

        String temp = jtf.getSelectedText();
        if (temp == null) {
            return;
        }
        StringSelection clipString = new StringSelection(temp);
        Clipboard clipbd = getToolkit().getSystemClipboard();
        // The StringSelection also serves as the clipboard owner.
        clipbd.setContents(clipString, clipString);
    }

    /**
     * Closes the menu without changing any text.
     */
    private void PCD_Cancel1ActionPerformed(ActionEvent evt) {
        Pop_Smeta_Dialog1.setVisible(false);
    }

    private void jTable8MousePressed(MouseEvent evt) {
        setfocus_tfield(evt);
        Point temp = evt.getPoint();
        int row = jTable8.rowAtPoint(temp);
        // Makes the clicked row the only selected row.
        jTable8.setRowSelectionInterval(row, row);
    }

    private void jTextField20MousePressed(MouseEvent evt) {
        setfocus_tfield(evt);
    }

    /**
     * Same as PCD_SelectAll1ActionPerformed, but for the full edit menu's invoker.
     */
    private void PCD_SelectAllActionPerformed(ActionEvent evt) {
        if (((JTextComponent) Pop_Smeta_Dialog.getInvoker()).getText().length() > 0) {
            ((JTextComponent) Pop_Smeta_Dialog.getInvoker()).selectAll();
        }
    }

    /**
     * Deletes the selected text by rebuilding the string from the parts before and after the
     * selection.
     */
    private void PCD_DelActionPerformed(ActionEvent evt) {
        JTextComponent jtf = (JTextComponent) Pop_Smeta_Dialog.getInvoker();
        String temp = jtf.getSelectedText();

        // Example: "abcdef" with selection 2..4 becomes "ab" + "ef" = "abef". With no selection,
        // start equals end and the text is unchanged.
        String temp_a = jtf.getText().substring(0, jtf.getSelectionStart()) + jtf.getText().substring(jtf.getSelectionEnd(), jtf.getText().length());
        jtf.setText(temp_a);
    }

    /**
     * Shared by the mouse handlers: whichever component raised the event gets keyboard focus.
     */
    private void setfocus_tfield(MouseEvent evt) {
        ((JComponent) evt.getSource()).requestFocus();
    }

    /**
     * Replaces the current selection (or inserts at the caret) with clipboard text and puts the
     * caret right after the pasted part.
     */
    private void PCD_PasteActionPerformed(ActionEvent evt) {
        JTextComponent jtf = (JTextComponent) Pop_Smeta_Dialog.getInvoker();
        Clipboard clipbd = getToolkit().getSystemClipboard();
        Transferable clipData = clipbd.getContents(jtf);

        try {
            String clipString = (String) clipData.getTransferData(DataFlavor.stringFlavor);
            // Caret target: the selection start plus the pasted length.
            int se = jtf.getSelectionStart() + clipString.length();
            // Example: "abcdef" with selection 2..4 and clipboard "XY" becomes "abXYef", and the
            // caret goes to 4.
            String temp_s = jtf.getText().substring(0, jtf.getSelectionStart()) + clipString + jtf.getText().substring(jtf.getSelectionEnd(), jtf.getText().length());
            jtf.setText(temp_s);
            jtf.requestFocus();
            jtf.setCaretPosition(se);
        } catch (Exception ex) {
            System.err.println("Not String flavor");
        }
    }

    /**
     * Same as PCD_Copy1ActionPerformed, but reads the full edit menu's invoker.
     */
    private void PCD_CopyActionPerformed(ActionEvent evt) {
        JTextComponent jtf = (JTextComponent) Pop_Smeta_Dialog.getInvoker();
        String temp = jtf.getSelectedText();
        if (temp == null) {
            return;
        }
        StringSelection clipString = new StringSelection(temp);
        Clipboard clipbd = getToolkit().getSystemClipboard();
        clipbd.setContents(clipString, clipString);
    }

    /**
     * Cut is copy followed by the splice used in delete, and it does nothing when there is no
     * selection.
     */
    private void PCD_CutActionPerformed(ActionEvent evt) {
        JTextComponent jtf = (JTextComponent) Pop_Smeta_Dialog.getInvoker();
        String temp = jtf.getSelectedText();
        if (temp == null) {
            return;
        }
        StringSelection clipString = new StringSelection(temp);
        Clipboard clipbd = getToolkit().getSystemClipboard();
        clipbd.setContents(clipString, clipString);

        // The selection bounds are still valid here, because copying to the clipboard does not
        // change the field.
        String temp_a = jtf.getText().substring(0, jtf.getSelectionStart()) + jtf.getText().substring(jtf.getSelectionEnd(), jtf.getText().length());
        jtf.setText(temp_a);
    }

    /**
     * Only hides the popup.
     */
    private void PCD_CancelActionPerformed(ActionEvent evt) {
        Pop_Smeta_Dialog.setVisible(false);
    }

    /**
     * Builds the registration lines from the answers that match, stores them in file.jar when
     * there is at least one, and then asks the user to restart.
     */
    private void jButton37ActionPerformed(ActionEvent evt) {
        // Moves focus to the button before the fields and table are read.
        jButton37.requestFocus();
        File fjar = new File(PathJar);
        String fj = null;
        // The program line is added only when the trimmed answer field equals regInfo[1] exactly,
        // letter case included.
        if (jTextField20.getText().trim().equals(regInfo[1])) {
            fj = fj + regInfo[0] + ",p-ap-" + version + "\n";
        }
        // Each table row is checked on its own against its number.
        for (int i = 0; i < jTable8.getRowCount(); i++) {
            String num = (String) jTable8.getValueAt(i, 1);

            String answer = ((String) jTable8.getValueAt(i, 2)).trim();
            // The written line depends only on the number, so one correct answer covers every row
            // that shares that number; other rows with the same number can be left blank, as the
            // help text says.
            if (answer.equals(hs(regInfo[0], num))) {
                fj += regInfo[0] + ",b-ap-" + num + "\n";
            }
        }
        // Registration data is gzipped, DES-encrypted and stored in file.jar
        if (fj != null) {
            try {
                // Makes sure file.jar exists. If creation fails, the failure is only printed and
                // the method goes on.
                fjar.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The gzip stream writes into memory, and out.close() below finishes the gzip trailer
            // before the bytes are read back.
            ByteArrayOutputStream gzipBytes = new ByteArrayOutputStream();
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new GZIPOutputStream(gzipBytes));
                byte[] r = fj.getBytes();
                out.write(r);
                for (int u = 0; u < r.length; u++) {
                    out.write(r[u]);
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The key differs from the one hs() uses. Any reader, such as LoadTextFromZip1 with an
            // 8-character key, must decrypt with this same key and then gunzip.
            DesEncrypter encrypter = new DesEncrypter("CHANGEIT");
            byte[] enc = new byte[1];
            byte[] raw = gzipBytes.toByteArray();
            enc = encrypter.encryptStr(raw);

            FileOutputStream fos = null;
            try {
                // FileOutputStream replaces any earlier content of file.jar, so only the
                // registrations from this click are kept.
                fos = new FileOutputStream(fjar);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            try {
                fos.write(enc);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Registration takes effect only after a restart, which is why the dialog says the program
        // will close.
        int res = JOptionPane.showConfirmDialog(this,
                "<html><center>Сейчас программа будет закрыта.<br>Запустите ее вновь и, если регистрационные данные введены правильно,<br>Вы сможете работать с ней.<br>Если нет, окно регистрации появится вновь.",
                "Регистрация",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
        // 0 is OK_OPTION: OK ends the process through exit(). Cancel or closing the dialog keeps
        // the window open so answers can be retried.
        if (res == 0) {
            exit();
        }
    }

    /**
     * Exit button: same shutdown path as the constructor's empty-argument case.
     */
    private void jButton36ActionPerformed(ActionEvent evt) {
        exit();
    }

    private JPopupMenu Pop_Smeta_Dialog;
    private JMenuItem PCD_Cancel;
    private JSeparator jSeparator2;
    private JMenuItem PCD_Cut;
    private JMenuItem PCD_Copy;
    private JMenuItem PCD_Paste;
    private JMenuItem PCD_Del;
    private JSeparator jSeparator3;
    private JMenuItem PCD_SelectAll;
    private JPopupMenu Pop_Smeta_Dialog1;
    private JMenuItem PCD_Cancel1;
    private JSeparator jSeparator4;
    private JMenuItem PCD_Copy1;
    private JSeparator jSeparator5;
    private JMenuItem PCD_SelectAll1;
    private JPanel jPanel1;
    private JLabel jLabel87;
    private JTextField jTextField20;
    private JTextField jTextField21;
    private JLabel jLabel88;
    private JLabel jLabel89;
    private JScrollPane jScrollPane29;
    private JTable jTable8;
    private JButton jButton37;
    private JButton jButton36;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
}
