/*
 * Runs a modal dialog that either creates a new local or svod smeta or edits the header attributes
 * of the one open in Main_form, keeping the form fields and the root element of
 * Main_form.CurrentSmeta in step. setMode is called first: it picks one of four modes, sets the
 * title, shows or hides the type radios, and fills the fields with blanks, with lines from
 * folder.conf, or with the stored root attributes. Each type radio's action handler rebuilds the
 * stage list in jComboBox9, so setMode clicks a radio to choose a type and then selects the stage
 * again. jButton5ActionPerformed reads the same mode to decide between creating through
 * Adept_Class.NewSmeta and rewriting the existing root, then saves through Main_form.SaveSmeta and
 * has Main_form refresh and reselect the smeta. Most input controls are public static, so other
 * code reads them directly and all instances of the dialog share them.
 */
import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

public class NewEditSmetaDialog extends javax.swing.JDialog {

    /**
     * The four modes are compared with == in setMode and jButton5ActionPerformed. Values 0 and 1
     * are the create modes and 2 and 3 the edit modes. Any other value sends setMode into its edit
     * branch, while jButton5 then matches neither branch and does nothing.
     */
    public static int MODE_CREATE_LOCAL_SMETA = 0;
    public static int MODE_CREATE_SVOD_SMETA = 1;
    public static int MODE_EDIT_LOCAL_SMETA = 2;
    public static int MODE_EDIT_SVOD_SMETA = 3;
    /**
     * Starts in create-local mode. Only setMode writes this field, and jButton5ActionPerformed
     * reads it again at save time, so the mode chosen when the dialog was opened decides what the
     * button writes.
     */
    private int m_iCurrentMode = MODE_CREATE_LOCAL_SMETA;
    /**
     * Call this before setVisible(true). The dialog is always modal, so showing it blocks the
     * caller until jButton5 or jButton6 hides it. Create modes reset the fields, and create-local
     * may prefill the two organisations and the note from folder.conf. Edit modes copy root
     * attributes of Main_form.CurrentSmeta into the fields and limit the type radios to the stored
     * Typ2.
     */
    public void setMode(int xMode)
    {
        String sTempS;
        String sSmetaType;
        m_iCurrentMode = xMode;
        if(m_iCurrentMode == MODE_CREATE_LOCAL_SMETA || m_iCurrentMode == MODE_CREATE_SVOD_SMETA)
        {
            //Это случай создания новой ЛС или СС
            jButton5.setText("Создать");
            jTextArea1.setText("");
            jTextArea4.setText("");
            jTextArea3.setText("");
            jTextField1.setText("");
            jTextField28.setText("");
            // Both dates start at the current moment. jButton5 stores them as getTime()
            // milliseconds in the Date and DateDogovor attributes.
            jDateChooser1.setDate(new Date());
            jDateChooser4.setDate(new Date());
            jTextArea2.setText("");
            // formComponentShown requests this same focus again once the dialog actually appears.
            jTextField1.requestFocus();
            // Set before the type radios are clicked. In create-local mode a click rebuilds the
            // list, so the stage is selected once more after the clicks.
            jComboBox9.setSelectedItem("проект");
            if(m_iCurrentMode == MODE_CREATE_LOCAL_SMETA)
            {
                jRadioButton5.setVisible(true);		//2P
                jRadioButton6.setVisible(true);		//3P
                jRadioButton7.setVisible(true);		//MRR1
                jRadioButton8.setVisible(true);		//MRR2
                jRadioButton9.setVisible(true);		//2P доп.
                this.setTitle("Новая локальная смета");
                jComboBox9.setVisible(true);
                // An earlier edit may have disabled type radios and built another type's stage
                // list: all five are enabled and the list of the selected type is built again.
                javax.swing.JRadioButton[] types = {jRadioButton5, jRadioButton6, jRadioButton7, jRadioButton8, jRadioButton9};
                for (javax.swing.JRadioButton rb : types) {
                    rb.setEnabled(true);
                }
                for (javax.swing.JRadioButton rb : types) {
                    // AbstractButton.doClick does nothing on a disabled button, which is why the
                    // enabling loop has to run first. On a radio that is already selected, doClick
                    // keeps the selection and still fires the radio's ActionListener.
                    if (rb.isSelected()) rb.doClick();
                }
                // With a 2P or 2PC list this selects index 0 again. With a 3P, MRR1 or MRR2 list,
                // проект is not an item. A non-editable JComboBox ignores an item missing from its
                // model, so по трудоемкости stays selected.
                jComboBox9.setSelectedItem("проект");
            }
            else if(m_iCurrentMode == MODE_CREATE_SVOD_SMETA)
            {
                // Globals.PathWork is reset to Main_form.smetsPath(). The edit-svod save in
                // jButton5ActionPerformed sets the same value.
                Globals.PathWork = Main_form.smetsPath();
                jRadioButton5.setVisible(false);		//2P
                jRadioButton6.setVisible(false);		//3P
                jRadioButton7.setVisible(false);		//MRR1
                jRadioButton8.setVisible(false);		//MRR2
                jRadioButton9.setVisible(false);		//2P доп.
                this.setTitle("Новая сводная смета");
                // The stage combo is hidden but keeps its current selection. jButton5 still writes
                // that selection into Stady and Typ for a svod smeta.
                jComboBox9.setVisible(false);
            }
            if(m_iCurrentMode == MODE_CREATE_LOCAL_SMETA)
            {
                // folder.conf is read only when the working path differs from the smets root. The
                // file name is appended without a separator, so PathWork has to end with one for
                // the file to be found.
                if(!Globals.PathWork.equals(Main_form.smetsPath())) {
                    // A missing or unreadable file raises an IOException. It is caught and
                    // ignored, so the three fields stay as cleared at the start of the branch.
                    try (BufferedReader in = new BufferedReader(new FileReader(Globals.PathWork + "folder.conf"))) {

                        String str;
                        int i = 0;
                        // Lines the file does not contain stay "", so a short file leaves the
                        // later fields empty; lines after the third are not read.
                        String[] tmp = { "", "", "" };
                        while (i < tmp.length && (str = in.readLine()) != null) {
                            tmp[i] = str;
                            i++;
                        }
                        // Line one goes to the project organisation, line two to the customer
                        // organisation and line three to the note. Example: a file holding A and B
                        // gives jTextArea1 = A, jTextArea4 = B and an empty jTextArea3.
                        jTextArea1.setText(tmp[0]);
                        jTextArea4.setText(tmp[1]);
                        jTextArea3.setText(tmp[2]);
                    } catch (IOException e) {
                    }
                } else {
                    jTextArea1.setText("");
                    jTextArea4.setText("");
                    jTextArea3.setText("");
                }
            }
        }
        else
        {
            //Это либо редактирование ЛС либо ССмета.
            jButton5.setText("Сохранить");
            if(m_iCurrentMode == MODE_EDIT_SVOD_SMETA)
            {
                // Forces pathsmeta to be non-empty so edit-svod passes the test below. Edit-local
                // instead relies on pathsmeta already naming the open smeta. If it is empty, only
                // the button caption changes and no field is loaded.
                Main_form.pathsmeta = "1";
            }
            if(!Main_form.pathsmeta.isEmpty()) {
                jComboBox9.setVisible(true);
                jComboBox9.setEnabled(true);
                // The 2P and 3P radios are shown and enabled first. The Typ2 blocks further down
                // disable whichever radios do not fit the stored type.
                jRadioButton5.setVisible(true);		//2P
                jRadioButton5.setEnabled(true);
                jRadioButton6.setVisible(true);		//3P
                jRadioButton6.setEnabled(true);
                if(m_iCurrentMode == MODE_EDIT_LOCAL_SMETA)
                {
                    jRadioButton5.setVisible(true);		//2P
                    jRadioButton6.setVisible(true);		//3P
                    jRadioButton7.setVisible(true);		//MRR1
                    jRadioButton8.setVisible(true);		//MRR2
                    jRadioButton9.setVisible(true);		//2P доп.
                    this.setTitle("Редактировать параметры локальной сметы");
                    jComboBox9.setVisible(true);
                }
                if(m_iCurrentMode == MODE_EDIT_SVOD_SMETA)
                {
                    jRadioButton5.setVisible(false);		//2P
                    jRadioButton6.setVisible(false);		//3P
                    jRadioButton7.setVisible(false);		//MRR1
                    jRadioButton8.setVisible(false);		//MRR2
                    jRadioButton9.setVisible(false);		//2P доп.
                    this.setTitle("Редактировать параметры сводной сметы");
                    jComboBox9.setVisible(false);
                }
                // Every field comes from a root attribute with the same name
                // jButton5ActionPerformed writes (Numer, Dogovor, Date, DateDogovor, Name, Prim,
                // ZakazOrg, ProektnOrg, Stady). Any renaming has to change both methods together.
                Element xTempElementSvod = Main_form.CurrentSmeta.getDocumentElement();
                jTextField1.setText(xTempElementSvod.getAttribute("Numer"));
                jTextField28.setText(xTempElementSvod.getAttribute("Dogovor"));

                // Date is parsed as epoch milliseconds, the form jButton5 produces with getTime().
                jDateChooser1.setDate(new java.util.Date(Long.parseLong(xTempElementSvod.getAttribute("Date"))));
                sTempS = xTempElementSvod.getAttribute("DateDogovor");
                // Example: a root without DateDogovor yields an empty string. It is replaced with
                // the current time, so the contract date chooser shows today.
                if(sTempS.length() == 0)
                {
                    sTempS = String.valueOf(new java.util.Date().getTime());
                }
                jDateChooser4.setDate(new java.util.Date(Long.parseLong(sTempS)));
                jTextArea2.setText(xTempElementSvod.getAttribute("Name"));

                jTextArea3.setText(xTempElementSvod.getAttribute("Prim"));

                jTextArea4.setText(xTempElementSvod.getAttribute("ZakazOrg"));
                jTextArea1.setText(xTempElementSvod.getAttribute("ProektnOrg"));

                jComboBox9.setSelectedItem(xTempElementSvod.getAttribute("Stady"));
                sSmetaType = xTempElementSvod.getAttribute("Typ2");
                // Typ2 chooses the radio family: 2P, 2PC, MRR1, MRR2 or 3P. An empty value is
                // treated as 2P. Any other value, such as S for a svod smeta, matches none of the
                // blocks and leaves the radios as set above.
                if(sSmetaType.length() == 0)
                {
                    sSmetaType = "2P";
                }
                // A 2P smeta can only switch to 2PC and back, because radios 5 and 9 stay enabled
                // and the other three are disabled. On save, jButton5 turns that choice into Typ2.
                // jRadioButton5 is enabled before doClick because a disabled button ignores the
                // click, and the click rebuilds the stage list.
                if(sSmetaType.equals("2P"))
                {

                    jComboBox9.setEnabled(true);
                    jRadioButton5.setEnabled(true);
                    jRadioButton5.doClick();
                    jRadioButton9.setEnabled(true);
                    jRadioButton6.setEnabled(false);
                    jRadioButton7.setEnabled(false);
                    jRadioButton8.setEnabled(false);
                }
                // 2PC mirrors 2P: radios 5 and 9 stay enabled, and clicking jRadioButton9 builds
                // its ten-stage list.
                if(sSmetaType.equals("2PC"))
                {
                    jComboBox9.setEnabled(true);
                    jRadioButton9.setEnabled(true);
                    jRadioButton9.doClick();
                    jRadioButton6.setEnabled(false);
                    jRadioButton7.setEnabled(false);
                    jRadioButton8.setEnabled(false);
                    jRadioButton5.setEnabled(true);
                }
                // MRR1, MRR2 and 3P fix the type. Only the stored radio stays enabled, and its
                // click builds the two-item list headed по трудоемкости. Because the radio is
                // enabled before doClick, the click takes effect.
                if(sSmetaType.equals("MRR1"))
                {
                    jComboBox9.setEnabled(true);
                    jRadioButton7.setEnabled(true);
                    jRadioButton7.doClick();
                    jRadioButton5.setEnabled(false);
                    jRadioButton6.setEnabled(false);
                    jRadioButton8.setEnabled(false);
                    jRadioButton9.setEnabled(false);
                }
                if(sSmetaType.equals("MRR2"))
                {
                    jComboBox9.setEnabled(true);
                    jRadioButton8.setEnabled(true);
                    jRadioButton8.doClick();
                    jRadioButton5.setEnabled(false);
                    jRadioButton6.setEnabled(false);
                    jRadioButton7.setEnabled(false);
                    jRadioButton9.setEnabled(false);
                }
                if(sSmetaType.equals("3P"))
                {
                    jComboBox9.setEnabled(true);
                    jRadioButton6.setEnabled(true);
                    jRadioButton6.doClick();
                    jRadioButton5.setEnabled(false);
                    jRadioButton7.setEnabled(false);
                    jRadioButton8.setEnabled(false);
                    jRadioButton9.setEnabled(false);
                }
                // The doClick above rebuilt the list and selected index 0, overwriting the stage
                // chosen earlier, so it is selected again. Example: Typ2 2P with Stady рабочий
                // проект ends on рабочий проект. Typ2 3P with Stady проект keeps по трудоемкости,
                // because проект is not in that list.
                String stady = xTempElementSvod.getAttribute("Stady");

                jComboBox9.setSelectedItem(stady);
                jTextField1.requestFocus();
            }
        }
    }
            
        
    /**
     * Passes jPanel6, the panel containing every control of the dialog, to
     * CommonUtils.setFontSizeGlobal1 together with the font.
     */
    public void setFontGlobal(Font xFont)
    {
        CommonUtils.setFontSizeGlobal1(jPanel6, xFont);
    }
    
    /** Creates new form NewEditSmetaDialog */
    public NewEditSmetaDialog(java.awt.Frame parent, boolean modal) {
        // The modal flag passed in here is overridden by setModal(true) inside initComponents, so
        // every instance blocks its caller while shown.
        super(parent, modal);
        initComponents();
        
        ((JTextFieldDateEditor)jDateChooser1.getDateEditor().getUiComponent()).setEditable(false);
        jDateChooser1.getDateEditor().getUiComponent().setBorder(BorderFactory.createEmptyBorder());
        jDateChooser1.getDateEditor().getUiComponent().setBackground(Color.white);
        jDateChooser1.getDateEditor().getUiComponent().setFont(new Font("Default", Font.PLAIN,10));
        
        // Both choosers get the same look: a grey calendar button with an italic 10-point font,
        // and a hand cursor over the whole chooser.
        jDateChooser1.getCalendarButton().setBackground(Color.LIGHT_GRAY);
        jDateChooser1.getCalendarButton().setFont(new Font("Default", Font.ITALIC, 10));
        jDateChooser1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        jDateChooser4.getDateEditor().getUiComponent().setBorder(BorderFactory.createEmptyBorder());
        jDateChooser4.getDateEditor().getUiComponent().setBackground(Color.white);
        jDateChooser4.getDateEditor().getUiComponent().setFont(new Font("Default", Font.PLAIN,10));
        
        jDateChooser4.getCalendarButton().setBackground(Color.LIGHT_GRAY);
        jDateChooser4.getCalendarButton().setFont(new Font("Default", Font.ITALIC, 10));
        jDateChooser4.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        
        
        jTextField1.setBackground(Color.white);
        jTextField1.setBackground(Color.white);
        jComboBox9.setBackground(Color.white);
        
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // Creates every control first, then configures each one, then builds the layout. The
        // listeners added here only forward events to the private handler methods further down.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel6 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea2 = new javax.swing.JTextArea();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextArea3 = new javax.swing.JTextArea();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextArea4 = new javax.swing.JTextArea();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jLabel9 = new javax.swing.JLabel();
        jDateChooser1 = new com.toedter.calendar.JDateChooser();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jRadioButton5 = new javax.swing.JRadioButton();
        jRadioButton6 = new javax.swing.JRadioButton();
        jTextField28 = new javax.swing.JTextField();
        jDateChooser4 = new com.toedter.calendar.JDateChooser();
        jComboBox9 = new javax.swing.JComboBox();
        jRadioButton7 = new javax.swing.JRadioButton();
        jRadioButton8 = new javax.swing.JRadioButton();
        jRadioButton9 = new javax.swing.JRadioButton();

        // Initial title only. setMode replaces it with one of four titles depending on the mode.
        setTitle("Новая смета");
        setLocationByPlatform(true);
        setMinimumSize(new java.awt.Dimension(570, 525));
        // Makes the dialog modal whatever flag the constructor received. The minimum size keeps
        // room for the preferred widths used in the layout below.
        setModal(true);
        // Each time the dialog is shown, focus goes to the smeta number field.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jPanel6.setBackground(Color.white);
        jPanel6.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel6.setMinimumSize(new java.awt.Dimension(10, 20));
        jPanel6.setPreferredSize(new java.awt.Dimension(200, 200));

        // jLabel3, jLabel4 and the titled border of jScrollPane2 form a three-part caption above
        // the name area.
        jLabel4.setFont(new java.awt.Font("Tahoma", 2, 10));
        jLabel4.setText("Наименование предприятия, здания, сооружения, стадии проектирования, этапа,");

        jLabel3.setFont(new java.awt.Font("Tahoma", 2, 10));
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("на проектные (изыскательские) работы");

        jTextField1.setFont(new java.awt.Font("Tahoma", 0, 10));
        // Smeta number field, stored as Numer. Its key listener moves focus on Tab and clicks
        // jButton5 on Enter.
        jTextField1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "СМЕТА №", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        jTextField1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextField1KeyPressed(evt);
            }
        });

        jScrollPane2.setBackground(Color.white);
        jScrollPane2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "вида проектных или изыскательских работ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        // The four text areas share the same setup: wrapping at word boundaries, a one-row
        // minimum, tab size 1, and a key listener that drives the Tab focus chain.
        jTextArea2.setColumns(1);
        jTextArea2.setFont(new java.awt.Font("Tahoma", 0, 10));
        jTextArea2.setLineWrap(true);
        jTextArea2.setRows(1);
        jTextArea2.setTabSize(1);
        jTextArea2.setWrapStyleWord(true);
        jTextArea2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // jTextArea2 is also made a focus cycle root and a traversal policy provider. Its Tab
        // handler moves focus out of it explicitly.
        jTextArea2.setFocusCycleRoot(true);
        jTextArea2.setFocusTraversalPolicyProvider(true);
        jTextArea2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextArea2KeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(jTextArea2);

        jScrollPane3.setBackground(Color.white);
        jScrollPane3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Примечание", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        jTextArea3.setColumns(5);
        jTextArea3.setFont(new java.awt.Font("Tahoma", 0, 10));
        jTextArea3.setLineWrap(true);
        jTextArea3.setRows(1);
        jTextArea3.setTabSize(1);
        jTextArea3.setWrapStyleWord(true);
        jTextArea3.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextArea3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextArea3KeyPressed(evt);
            }
        });
        jScrollPane3.setViewportView(jTextArea3);

        jScrollPane4.setBackground(Color.white);
        jScrollPane4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Наименование организации заказчика", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        jTextArea4.setColumns(1);
        jTextArea4.setFont(new java.awt.Font("Tahoma", 0, 10));
        jTextArea4.setLineWrap(true);
        jTextArea4.setRows(1);
        jTextArea4.setTabSize(1);
        jTextArea4.setWrapStyleWord(true);
        jTextArea4.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextArea4.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextArea4KeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(jTextArea4);

        jScrollPane1.setBackground(Color.white);
        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Наименование проектной (изыскательской) организации", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        jTextArea1.setColumns(1);
        jTextArea1.setFont(new java.awt.Font("Tahoma", 0, 10));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(1);
        jTextArea1.setTabSize(1);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextArea1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextArea1KeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTextArea1);

        jDateChooser1.setBackground(Color.white);
        jDateChooser1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "от", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        // The smeta date chooser cannot take focus. Its focus and key listeners pass focus on to
        // the name area anyway.
        jDateChooser1.setFocusable(false);
        jDateChooser1.setRequestFocusEnabled(false);
        jDateChooser1.setVerifyInputWhenFocusTarget(false);
        jDateChooser1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jDateChooser1FocusGained(evt);
            }
        });
        jDateChooser1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jDateChooser1KeyPressed(evt);
            }
        });

        // The primary button. Its caption is set by setMode, and its handler decides between
        // create and save from m_iCurrentMode.
        jButton5.setBackground(Color.lightGray);
        jButton5.setFont(new java.awt.Font("Tahoma", 0, 10));
        jButton5.setText("Создать");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setBackground(Color.lightGray);
        jButton6.setFont(new java.awt.Font("Tahoma", 0, 10));
        jButton6.setText("Отмена");
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });
        // Any key pressed while Cancel has focus sends focus back to the number field, closing the
        // manual Tab chain.
        jButton6.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jButton6KeyPressed(evt);
            }
        });

        // All five type radios join buttonGroup1, so at most one is selected. jRadioButton5 (2П)
        // starts selected, making 2P the type for a first create-local.
        jRadioButton5.setBackground(Color.white);
        buttonGroup1.add(jRadioButton5);
        jRadioButton5.setFont(new java.awt.Font("Tahoma", 0, 10));
        jRadioButton5.setSelected(true);
        jRadioButton5.setText("по форме 2П");
        jRadioButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton5ActionPerformed(evt);
            }
        });

        jRadioButton6.setBackground(Color.white);
        buttonGroup1.add(jRadioButton6);
        jRadioButton6.setFont(new java.awt.Font("Tahoma", 0, 10));
        jRadioButton6.setText("по форме 3П");
        jRadioButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton6ActionPerformed(evt);
            }
        });

        jTextField28.setFont(new java.awt.Font("Tahoma", 0, 10));
        jTextField28.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Договор №", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));

        jDateChooser4.setBackground(Color.white);
        jDateChooser4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "от", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));
        jDateChooser4.setFocusable(false);
        jDateChooser4.setRequestFocusEnabled(false);
        jDateChooser4.setVerifyInputWhenFocusTarget(false);

        jComboBox9.setFont(new java.awt.Font("Tahoma", 0, 10));
        // This starting stage list has nine entries. The first time any type radio handler runs,
        // it replaces the list with that type's own list.
        jComboBox9.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "проект", "рабочая документация", "рабочий проект", "эскизный проект", "предпроектные проработки", "техническое предложение", "технический проект", "изыскания", "Без стадии" }));
        jComboBox9.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Стадия/тип", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 2, 10)));

        jRadioButton7.setBackground(Color.white);
        buttonGroup1.add(jRadioButton7);
        jRadioButton7.setFont(new java.awt.Font("Tahoma", 0, 10));
        jRadioButton7.setText("МРР-3.2.06.06-06");
        jRadioButton7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton7ActionPerformed(evt);
            }
        });

        jRadioButton8.setBackground(Color.white);
        buttonGroup1.add(jRadioButton8);
        jRadioButton8.setFont(new java.awt.Font("Tahoma", 0, 10));
        jRadioButton8.setText("МРР-3.2.42.02-06");
        jRadioButton8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton8ActionPerformed(evt);
            }
        });

        jRadioButton9.setBackground(Color.white);
        buttonGroup1.add(jRadioButton9);
        jRadioButton9.setFont(new java.awt.Font("Tahoma", 0, 10));
        jRadioButton9.setText("по форме 2П доп.");
        jRadioButton9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton9ActionPerformed(evt);
            }
        });

        // Panel layout, from top to bottom: number and smeta date; the caption labels; name,
        // project organisation and customer organisation; contract number beside contract date;
        // note beside the stage combo, with the type radios under the note; and the two buttons on
        // the last row with the 2П доп. radio.
        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jScrollPane3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                            .addComponent(jTextField28, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBox9, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jDateChooser4, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 495, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel6Layout.createSequentialGroup()
                                .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE)
                                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel6Layout.createSequentialGroup()
                                        .addGap(187, 187, 187)
                                        .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, 43, Short.MAX_VALUE)
                                        .addGap(37, 37, 37))
                                    .addGroup(jPanel6Layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jDateChooser1, GroupLayout.PREFERRED_SIZE, 256, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel6Layout.createSequentialGroup()
                                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel6Layout.createSequentialGroup()
                                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jRadioButton7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jRadioButton5, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                            .addComponent(jRadioButton6, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jRadioButton8, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGap(94, 94, 94))
                                    .addGroup(jPanel6Layout.createSequentialGroup()
                                        .addComponent(jRadioButton9)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                                .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButton6, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                            .addComponent(jScrollPane4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                            .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                            .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE))))
                .addGap(10, 10, 10))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jDateChooser1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, 4, Short.MAX_VALUE))
                    .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 13, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
                .addGap(1, 1, 1)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jTextField28, GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jDateChooser4, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jRadioButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jRadioButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jRadioButton7, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                            .addComponent(jRadioButton8, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jComboBox9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                        .addComponent(jRadioButton9, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE))
                    .addComponent(jButton6, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The content pane holds only jPanel6, stretched in both directions. pack() then sizes the
        // dialog from the preferred sizes.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 502, Short.MAX_VALUE)
        );

        pack();
    }
    
    /**
     * Tab drives a manual focus chain: number, name (jTextArea2), project organisation
     * (jTextArea1), customer (jTextArea4), note (jTextArea3), then jButton5. Each step replaces
     * tab characters in its field with spaces, trims the result, then focuses the next field and
     * selects its text.
     */
    private void jTextField1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextField1KeyPressed
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            // getKeyChar() for Tab is '\t'. Example: "12\t " becomes "12  " after replace and "12"
            // after trim.
            jTextField1.setText(jTextField1.getText().replace(evt.getKeyChar(),' ').trim());
            jTextArea2.requestFocus();
            jTextArea2.selectAll();            
        }
        // Enter submits: doClick runs jButton5ActionPerformed exactly as a mouse click would, in
        // the current mode.
        if(evt.getKeyCode() == KeyEvent.VK_ENTER) jButton5.doClick();
    }//GEN-LAST:event_jTextField1KeyPressed
    
    /**
     * A JTextArea keeps plain Tab for text and traverses focus only with Ctrl+Tab, so this handler
     * moves focus itself.
     */
    private void jTextArea2KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextArea2KeyPressed
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            jTextArea2.setText(jTextArea2.getText().replace(evt.getKeyChar(),' ').trim());
            jTextArea1.requestFocus();
            jTextArea1.selectAll();            
        }
        
    }//GEN-LAST:event_jTextArea2KeyPressed
    
    /**
     * The note is the last text field in the chain, so Tab goes to jButton5 and there is no text
     * to select.
     */
    private void jTextArea3KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextArea3KeyPressed
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            jTextArea3.setText(jTextArea3.getText().replace(evt.getKeyChar(),' ').trim());
            jButton5.requestFocus();
        }
    }//GEN-LAST:event_jTextArea3KeyPressed
    
    /**
     * Customer organisation to note.
     */
    private void jTextArea4KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextArea4KeyPressed
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            jTextArea4.setText(jTextArea4.getText().replace(evt.getKeyChar(),' ').trim());
            jTextArea3.requestFocus();
            jTextArea3.selectAll();            
        }
    }//GEN-LAST:event_jTextArea4KeyPressed

    /**
     * Project organisation to customer organisation.
     */
    private void jTextArea1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextArea1KeyPressed
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            jTextArea1.setText(jTextArea1.getText().replace(evt.getKeyChar(),' ').trim());
            jTextArea4.requestFocus();
            jTextArea4.selectAll();
        }
    }//GEN-LAST:event_jTextArea1KeyPressed
    
    /**
     * If the non-focusable date chooser still gets focus, focus moves on to the name area as if
     * the user had tabbed past the date.
     */
    private void jDateChooser1FocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jDateChooser1FocusGained
        jTextArea2.requestFocus(); 
        jTextArea2.selectAll();
    }//GEN-LAST:event_jDateChooser1FocusGained
    
    /**
     * A key pressed on the date chooser also sends focus to the name area.
     */
    private void jDateChooser1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jDateChooser1KeyPressed
        jTextArea2.requestFocus();
        jTextArea2.selectAll();
    }//GEN-LAST:event_jDateChooser1KeyPressed
    
    /**
     * Both paths write the form into the root element of Main_form.CurrentSmeta, call
     * Main_form.SaveSmeta, hide the dialog and have Main_form reselect the smeta. Only the create
     * path builds a new document and chooses a file name.
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        Main_form xMainForm = Main_form.getInstance();
        String GUID="";
        String typWork="";
        String pref="";

        if(m_iCurrentMode == MODE_CREATE_LOCAL_SMETA || m_iCurrentMode == MODE_CREATE_SVOD_SMETA)
        {
            // The dialog is hidden before any check. If the contract date is missing, it is shown
            // again and the method returns before anything is created.
            setVisible(false);
            if (jDateChooser4.getDate() == null) {
                JOptionPane.showMessageDialog(null, "Не указана дата в новой смете", "Ошибка", JOptionPane.ERROR_MESSAGE);
                setVisible(true);
                return;
            }

            // Adept_Class.NewSmeta reports success as a boolean. On success the code works on the
            // root element of Main_form.CurrentSmeta and takes its GUID for the file name. On
            // failure an error is shown, pref stays empty, and the list branch further down runs
            // with an empty GUID.
            if (Adept_Class.NewSmeta()) {
                // Typ is изыскательские only when the stage is изыскания and проектные otherwise.
                // The edit path applies the same rule.
                typWork = "проектные";
                if (jComboBox9.getSelectedItem().toString().equals("изыскания")) {
                    typWork = "изыскательские";
                }
                Element temp = Main_form.CurrentSmeta.getDocumentElement();
                GUID = temp.getAttribute("GUID");

                temp.setAttribute("Numer", jTextField1.getText());
                temp.setAttribute("Date", "" + jDateChooser1.getDate().getTime());
                temp.setAttribute("Name", jTextArea2.getText());
                temp.setAttribute("ProektnOrg", jTextArea1.getText());
                temp.setAttribute("ZakazOrg", jTextArea4.getText());
                temp.setAttribute("Prim", jTextArea3.getText());
                // A new smeta starts with Itogo 0.0 and with Versia taken from Main_form.versiaS.
                // The stage is also copied into Main_form.current_stady_project.
                temp.setAttribute("Itogo", "0.0");
                temp.setAttribute("Typ", typWork);

                temp.setAttribute("Dogovor", jTextField28.getText());
                temp.setAttribute("Versia", Main_form.versiaS);
                temp.setAttribute("DateDogovor", "" + jDateChooser4.getDate().getTime());
                temp.setAttribute("Stady", jComboBox9.getSelectedItem().toString());
                Main_form.current_stady_project = jComboBox9.getSelectedItem().toString();
                // The radios share one ButtonGroup, so at most one of these blocks runs, and only
                // for a local smeta: a svod smeta takes nothing from the hidden type radios.
                boolean local = m_iCurrentMode == MODE_CREATE_LOCAL_SMETA;
                if (local && jRadioButton5.isSelected()) {
                    pref = "smeta_";
                    temp.setAttribute("Typ2", "2P");
                    temp.setAttribute("Vsego_po_smete", "default");
                }
                if (local && jRadioButton9.isSelected()) {
                    pref = "smeta_";
                    temp.setAttribute("Typ2", "2PC");
                    temp.setAttribute("Vsego_po_smete", "default");
                }
                if (local && jRadioButton7.isSelected()) {
                    pref = "smeta_";
                    temp.setAttribute("Typ2", "MRR1");

                    // MRR1 gets six fixed starting attributes. MRR2 below gets the same six plus
                    // seven more. The edit path never rewrites any of them.
                    temp.setAttribute("Tp", "1");
                    temp.setAttribute("zpsrm", "4650");
                    temp.setAttribute("D", "22");
                    temp.setAttribute("Kz", "40");
                    temp.setAttribute("P", "30");
                    temp.setAttribute("Kper", "1");
                }
                if (local && jRadioButton8.isSelected()) {
                    pref = "smeta_";
                    temp.setAttribute("Typ2", "MRR2");

                    temp.setAttribute("Tp", "1");
                    temp.setAttribute("zpsrm", "4650");
                    temp.setAttribute("D", "22");
                    temp.setAttribute("Kz", "40");
                    temp.setAttribute("P", "30");
                    temp.setAttribute("Kper", "1");
                    temp.setAttribute("Kps", "1");
                    temp.setAttribute("countIns", "0");
                    temp.setAttribute("countEst", "0");
                    temp.setAttribute("Ккон", "1");
                    temp.setAttribute("Кзас", "1");
                    temp.setAttribute("Kpl", "1");
                    temp.setAttribute("Ngz", "1");

                }
                if (local && jRadioButton6.isSelected()) {
                    pref = "smeta_";
                    temp.setAttribute("Typ2", "3P");
                    temp.setAttribute("Vsego_po_smete", "default");
                }
                // A svod smeta takes the svod_smeta_ prefix and Typ2 S, which setMode later
                // matches to none of its type blocks.
                if (m_iCurrentMode == MODE_CREATE_SVOD_SMETA) {
                    pref = "svod_smeta_";
                    temp.setAttribute("Typ2", "S");
                }
                // Empty akts and koncovki child elements are appended to the root of every new
                // smeta, local or svod, before the first save.
                Element akts = Main_form.CurrentSmeta.createElement("akts");
                temp.appendChild(akts);
                Element koncovki = Main_form.CurrentSmeta.createElement("koncovki");
                temp.appendChild(koncovki);

                // pathsmeta is static, so writing it through the instance sets the shared value.
                // Example: GUID g with extension e gives smeta_ge for a local smeta and
                // svod_smeta_ge for a svod smeta.
                xMainForm.pathsmeta = (pref + GUID + Globals.sSmetsFileExt);
                Main_form.SaveSmeta();
            } else
            {
                JOptionPane.showMessageDialog(xMainForm, "Проблемы с созданием сметы!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
            // Local smetas are refreshed in the tree and selected by file name. Svod smetas, and a
            // failed creation, go through the list and are selected by GUID.
            if (pref.equals("smeta_")) {
                xMainForm.refreshSmetsTree();
                xMainForm.changeSelectionAndCurrentSmeta_t(pref + GUID + Globals.sSmetsFileExt);
            } else {
                xMainForm.refreshSmetsList();
                xMainForm.setSelectionOnGUID(GUID);
                xMainForm.changeSelectionAndCurrentSmeta();
            }
            setVisible(false);
            // Selects Main_form's own jRadioButton1, which is a separate control from this
            // dialog's radios.
            Main_form.jRadioButton1.setSelected(true);

            // These checks read this dialog's radio state after it has been hidden, for a local
            // smeta only. Hiding does not change selection.
            if (m_iCurrentMode == MODE_CREATE_LOCAL_SMETA && jRadioButton7.isSelected()) {
                Main_form.jScrollPane10.setViewportView(xMainForm.adfmrr1.table_MRR);
            }
            if (m_iCurrentMode == MODE_CREATE_LOCAL_SMETA && jRadioButton8.isSelected()) {
                Main_form.jScrollPane10.setViewportView(xMainForm.adfmrr2.table_MRR);
            }
            // Main_form.jRadioButton9 belongs to the main form, not to this dialog. Rasc_table is
            // shown only when that main-form radio is selected and this dialog chose 2П or 3П.
            if ((Main_form.jRadioButton9.isSelected()) && (jRadioButton5.isSelected() || jRadioButton6.isSelected())) {
                Main_form.jScrollPane10.setViewportView(Main_form.Rasc_table);
            }
        }
        else if(m_iCurrentMode == MODE_EDIT_LOCAL_SMETA || m_iCurrentMode == MODE_EDIT_SVOD_SMETA)
        {
            //Сейчас должно произойти редактирование или это ЛС или это ССм
            if (jDateChooser4.getDate() == null) {
                // The dialog is hidden only while the error message shows and is then shown again,
                // with the edited values still in place.
                setVisible(false);
                JOptionPane.showMessageDialog(null, "Не указана дата в смете", "Ошибка", JOptionPane.ERROR_MESSAGE);
                setVisible(true);
                return;
            }

            // Edits in place the root element that setMode loaded into the form. Attributes not
            // touched here, such as Itogo, Versia, the MRR values and the akts and koncovki
            // children, keep their stored values.
            Element temp = Main_form.CurrentSmeta.getDocumentElement();
            GUID = temp.getAttribute("GUID");

                temp.setAttribute("Numer", jTextField1.getText());
            temp.setAttribute("Dogovor", jTextField28.getText());
            temp.setAttribute("Date", "" + jDateChooser1.getDate().getTime());
            temp.setAttribute("DateDogovor", "" + jDateChooser4.getDate().getTime());
            temp.setAttribute("Name", jTextArea2.getText());
            temp.setAttribute("ProektnOrg", jTextArea1.getText());
            temp.setAttribute("ZakazOrg", jTextArea4.getText());
            temp.setAttribute("Prim", jTextArea3.getText());
            temp.setAttribute("Stady", (String) jComboBox9.getSelectedItem());
            // Typ follows the stage as on creation.
            temp.setAttribute("Typ", "изыскания".equals(jComboBox9.getSelectedItem()) ? "изыскательские" : "проектные");
            // The stage is copied to Main_form.current_stady_project here as well, just as on
            // creation.
            Main_form.current_stady_project = (String) jComboBox9.getSelectedItem();

            // Both tests read Typ2 as stored before this method, so at most one applies. 2P with
            // 2П доп. chosen becomes 2PC, and 2PC with 2П chosen becomes 2P. Other types keep
            // Typ2, since setMode left only their own radio enabled.
            String typ = temp.getAttribute("Typ2");
            if (typ.equals("2P") && jRadioButton9.isSelected()) {
                temp.setAttribute("Typ2", "2PC");
            }
            if (typ.equals("2PC") && jRadioButton5.isSelected()) {
                temp.setAttribute("Typ2", "2P");
            }

            // Edit-svod puts Globals.PathWork back at Main_form.smetsPath(), the value create-svod
            // mode also sets.
            if (m_iCurrentMode == MODE_EDIT_SVOD_SMETA)
            {
                Globals.PathWork = Main_form.smetsPath();
            }

            // StadyOnRascs runs after Stady and current_stady_project are updated and before
            // SaveSmeta writes the smeta.
            xMainForm.StadyOnRascs();
            Main_form.SaveSmeta();
            setVisible(false);
            // A local smeta is reselected through the stored pathsmeta, a svod smeta through its
            // GUID in the svod list (pathsmeta holds only the placeholder "1" for it).
            if (m_iCurrentMode == MODE_EDIT_SVOD_SMETA) {
                // Empties pathsmeta again, undoing the value setMode forced for edit-svod, before
                // the svod list is refreshed.
                Main_form.pathsmeta = "";
                xMainForm.refreshSmetsList();
                xMainForm.setSelectionOnGUID(GUID);
                xMainForm.changeSelectionAndCurrentSmeta();
            } else {
                xMainForm.changeSelectionAndCurrentSmeta_t(Main_form.pathsmeta);
            }
        }
    }//GEN-LAST:event_jButton5ActionPerformed
    
    /**
     * Only hides the dialog. Nothing is written to the smeta, and the fields keep their text until
     * the next setMode.
     */
    private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton6ActionPerformed
        setVisible(false);
    }//GEN-LAST:event_jButton6ActionPerformed
    
    /**
     * Returns focus to the number field and selects its text, so the Tab chain starts over.
     */
    private void jButton6KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jButton6KeyPressed
        jTextField1.requestFocus();
        jTextField1.selectAll();
    }//GEN-LAST:event_jButton6KeyPressed
    
    /**
     * 2П list: ten stages with проект first. Selecting index 0 replaces whatever stage was chosen
     * before, and the border title goes back to Стадия/тип. The TitledBorder cast depends on the
     * border set on jComboBox9 in initComponents.
     */
    private void jRadioButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton5ActionPerformed
        jComboBox9.removeAllItems();
        jComboBox9.addItem("проект");
        jComboBox9.addItem("проектная документация");
        jComboBox9.addItem("рабочая документация");
        jComboBox9.addItem("рабочий проект");
        jComboBox9.addItem("эскизный проект");
        jComboBox9.addItem("предпроектные проработки");
        jComboBox9.addItem("техническое предложение");
        jComboBox9.addItem("технический проект");
        jComboBox9.addItem("изыскания");
        jComboBox9.addItem("Без стадии");
        jComboBox9.setSelectedIndex(0);
        TitledBorder tb = (TitledBorder) jComboBox9.getBorder();
        tb.setTitle("Стадия/тип");
    }//GEN-LAST:event_jRadioButton5ActionPerformed
    
    
    /**
     * Public counterpart of jRadioButton5ActionPerformed that needs no event. It rebuilds the same
     * list and title but does not select jRadioButton5.
     */
    public void jRadioButton5_pressed() {
            jComboBox9.removeAllItems();
            jComboBox9.addItem("проект");
            jComboBox9.addItem("проектная документация");
            jComboBox9.addItem("рабочая документация");
            jComboBox9.addItem("рабочий проект");
            jComboBox9.addItem("эскизный проект");
            jComboBox9.addItem("предпроектные проработки");
            jComboBox9.addItem("техническое предложение");
            jComboBox9.addItem("технический проект");
            jComboBox9.addItem("изыскания");
            jComboBox9.addItem("Без стадии");
            jComboBox9.setSelectedIndex(0);
            TitledBorder tb = (TitledBorder) jComboBox9.getBorder();
            tb.setTitle("Стадия/тип");
    }
    
    /**
     * 3П list: two items with по трудоемкости first, and the border title becomes Тип. setMode's
     * later setSelectedItem can only pick one of these two items.
     */
    private void jRadioButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton6ActionPerformed
        jComboBox9.removeAllItems();
        jComboBox9.addItem("по трудоемкости");
        jComboBox9.addItem("изыскания");
        jComboBox9.setSelectedIndex(0);
        TitledBorder tb = (TitledBorder) jComboBox9.getBorder();
        tb.setTitle("Тип");
    }//GEN-LAST:event_jRadioButton6ActionPerformed
    
    /**
     * Runs on every showing, after setMode has filled the fields, and puts focus on the number
     * field.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        jTextField1.requestFocus();
    }//GEN-LAST:event_formComponentShown

/**
 * MRR1 gets the same two-item list and Тип title as 3П.
 */
private void jRadioButton7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton7ActionPerformed
        jComboBox9.removeAllItems();
        jComboBox9.addItem("по трудоемкости");
        jComboBox9.addItem("изыскания");
jComboBox9.setSelectedIndex(0);
TitledBorder tb = (TitledBorder) jComboBox9.getBorder();
tb.setTitle("Тип");
}//GEN-LAST:event_jRadioButton7ActionPerformed

/**
 * MRR2 also gets the two-item list and the Тип title.
 */
private void jRadioButton8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton8ActionPerformed
        jComboBox9.removeAllItems();
        jComboBox9.addItem("по трудоемкости");
        jComboBox9.addItem("изыскания");
jComboBox9.setSelectedIndex(0);
TitledBorder tb = (TitledBorder) jComboBox9.getBorder();
tb.setTitle("Тип");
}//GEN-LAST:event_jRadioButton8ActionPerformed

/**
 * 2П доп. gets the same ten stages and Стадия/тип title as 2П, so switching between 2P and 2PC
 * while editing resets the stage to проект.
 */
private void jRadioButton9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton9ActionPerformed
        jComboBox9.removeAllItems();
        jComboBox9.addItem("проект");
        jComboBox9.addItem("проектная документация");
        jComboBox9.addItem("рабочая документация");
        jComboBox9.addItem("рабочий проект");
        jComboBox9.addItem("эскизный проект");
        jComboBox9.addItem("предпроектные проработки");
        jComboBox9.addItem("техническое предложение");
        jComboBox9.addItem("технический проект");
        jComboBox9.addItem("изыскания");
        jComboBox9.addItem("Без стадии");
        jComboBox9.setSelectedIndex(0);
        TitledBorder tb = (TitledBorder) jComboBox9.getBorder();
        tb.setTitle("Стадия/тип");
}//GEN-LAST:event_jRadioButton9ActionPerformed
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Static, so all instances share one smeta date chooser, and each new instance replaces it in
     * initComponents. Its value is stored as the Date attribute in milliseconds.
     */
    public static com.toedter.calendar.JDateChooser jDateChooser1;
    /**
     * Contract date, stored as DateDogovor. Its editor stays editable, so getDate() can return
     * null, and jButton5 checks for that.
     */
    public static com.toedter.calendar.JDateChooser jDateChooser4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    /**
     * Stage combo, stored as Stady and used to derive Typ. Its items depend on which type radio
     * last ran its handler.
     */
    public javax.swing.JComboBox jComboBox9;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * Has no text. It only takes space beside the number field in the layout.
     */
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel6;
    /**
     * The radios map to Typ2 as follows: 5 is 2P, 6 is 3P, 7 is MRR1, 8 is MRR2 and 9 is 2PC. They
     * are public, so other code can read the chosen type.
     */
    public javax.swing.JRadioButton jRadioButton5;
    public javax.swing.JRadioButton jRadioButton6;
    public javax.swing.JRadioButton jRadioButton7;
    public javax.swing.JRadioButton jRadioButton8;
    public javax.swing.JRadioButton jRadioButton9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    /**
     * The text areas map to attributes: jTextArea1 is ProektnOrg, jTextArea2 is Name, jTextArea3
     * is Prim and jTextArea4 is ZakazOrg. Being static, they are shared by every instance.
     */
    public static javax.swing.JTextArea jTextArea1;
    public static javax.swing.JTextArea jTextArea2;
    public static javax.swing.JTextArea jTextArea3;
    public static javax.swing.JTextArea jTextArea4;
    /**
     * jTextField1 is stored as Numer and jTextField28 as Dogovor. Both are static and shared by
     * every instance.
     */
    public static javax.swing.JTextField jTextField1;
    public static javax.swing.JTextField jTextField28;
    // End of variables declaration//GEN-END:variables
    
}
