/*
 * The main window of an estimate program. The left side shows either a file tree of local
 * estimates under the Smets folder or a list of summary estimates; the right side shows the open
 * estimate with a browser of the normative bases. Almost all state is static: CurrentSmeta is the
 * open XML document and pathsmeta is its file name inside Globals.PathWork. Most edits change the
 * DOM, call SaveSmeta, and then call LoadSmeta, which rebuilds the view, recomputes the totals and
 * saves them again if they changed. Row edits in 2P/3P estimates first move the charge row
 * references through CommonUtils helpers, which read the current Rasc_table selection, so
 * selectRow must set the row before they run. init has to run first, because the table models and
 * the norm tree read the documents and bases that it loads.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Главное окно программы: дерево смет слева, смета справа.
 */
public class Main_form extends javax.swing.JFrame {

    /**
     * Created on first use by getInstance; static code such as SaveSmeta reaches the instance
     * method SaveSb through it.
     */
    private static Main_form instance;

    /**
     * Version string handed to MF together with the list of base files at startup.
     */
    public static String versiaS = "1.0";
    // ключ нормативных баз (.apb)
    public static String kdB = "aDpR0b4s";

    /**
     * Shared helper object passed to report writers, AF calls and table sizing.
     */
    public static Adept_Class AC = new Adept_Class();
    /**
     * Per-window helper that builds print data, column widths and norm descriptions, always called
     * with AC and this window.
     */
    public AdditionalFuncs AF = new AdditionalFuncs();

    // текущая смета и ее файл
    public static Document CurrentSmeta;
    /**
     * File name of the open local estimate, relative to Globals.PathWork. When it is empty, a
     * folder is selected rather than an estimate; jButton2ActionPerformed and
     * jButton3ActionPerformed branch on that.
     */
    public static String pathsmeta = "";
    /**
     * Stady attribute of the open estimate, set by LoadSmeta. StadyOnRascs matches stage names
     * against it, and the value "Без стадии" hides the stage share row in the corrections dialog.
     */
    public static String current_stady_project = "";
    // документы: настройки (подписи в отчетах), индексы цен, дерево нормативных баз
    public static Document Options;
    /**
     * Price index document, loaded once in init.
     */
    public static Document Ind;
    /**
     * Document whose root element "bases" is filled by the BaseLoadThread objects; NormTreeModel
     * and the norm table read it.
     */
    public static Document TreeDoc;

    // нормативные базы
    public static ArrayList bazeZ_all = new ArrayList();     // полные пути к базам
    /**
     * Base file names, in the same order as bazeZ_all, which holds their full paths.
     */
    public static ArrayList bases_all = new ArrayList();     // имена файлов баз
    public static ArrayList findPath = new ArrayList();
    /**
     * Fifteen slots, one list per slot, created in init before loadBases runs. loadBases loads no
     * more bases than there are slots and passes each thread its slot index.
     */
    public static ArrayList[] root2elem = new ArrayList[15];
    /**
     * Full paths of all loaded bases, kept sorted by the TreeSet.
     */
    public static SortedSet BasesSet = new TreeSet();
    // выбора сборников в программе нет: сборники баз не проверяются
    public static boolean withoutcheckingbases = true;
    public static boolean is_11019 = false;
    public static boolean isalfa = false;
    public static boolean is_without_stad_on = false;

    // дерево смет
    public static FileTree ft;
    /**
     * Reset to 0 when an estimate or folder is deleted.
     */
    public static int tr = 0;
    /**
     * Row numbers to expand in the rebuilt tree, collected by rebuildTree and handed to the
     * FileTree constructor.
     */
    public static Vector tr1 = new Vector();
    /**
     * Folder name shown in the titles of the folder dialogs.
     */
    public static String curr_folder = " Сметы ";
    /**
     * These counters and dir_files are cleared by rebuildTree just before a new FileTree is built.
     */
    public static int count_dirs = 0;
    public static int count_files = 0;
    public static Hashtable dir_files = new Hashtable();
    /**
     * isInsert becomes true when an estimate is copied and false after it is pasted, so each copy
     * can be pasted once.
     */
    public static boolean folder = true;
    public static boolean isInsert = false;
    // путь скопированной сметы (Insert_smeta вставляет ее)
    private static String copiedSmeta = "";

    /**
     * Maps each coefficient name of the selected row, with its $A$/$B$ markers removed, to its ID.
     * inizializePopravki refills it, and a later coefficient with the same cleaned name replaces
     * an earlier one.
     */
    public static HashMap KoeffIDhm = new HashMap();
    /**
     * True while dialogRasc is a new row that is not yet in the estimate. Dialog completion then
     * appends the row instead of recomputing an existing one; rascDone and the MRR branch clear
     * the flag.
     */
    public static boolean perenos = false;
    /**
     * Selected performer index on the MRR1 screen (row_mrr) and on the MRR2 screen (row_mrr2);
     * mrrRow checks it against the number of rasc elements.
     */
    public static int row_mrr = 0;
    public static int row_mrr2 = 0;
    public static Additional_func_MRR1 adfmrr1;
    public static Additional_func_MRR2 adfmrr2;
    /**
     * Dialog used to create and edit estimates; its mode is set before each showing.
     */
    public NewEditSmetaDialog m_xNewEditSmetaDialog;

    public static Font curFont = new Font("Tahoma", Font.PLAIN, 12);
    /**
     * These formatters use the default locale, unlike Okrugl and Okrugl_Konc, which always write a
     * dot.
     */
    public static DecimalFormat formatter = new DecimalFormat("0.###");
    public static DecimalFormat formatter_act = new DecimalFormat("0.##");

    // компоненты окна
    public static JTable Rasc_table = new JTable();
    /**
     * List of summary estimates. Column 0 holds the GUID and is shrunk to zero width; column 4
     * holds the total in thousands of roubles.
     */
    public static JTable Smets_list = new JTable();
    /**
     * Replaced by a new JTreeTable each time a summary estimate is shown.
     */
    public static JTable treeTable = new JTable();
    /**
     * Rows of the corrections dialog: group markers starting with "##", then stage, composition,
     * corrections and coefficients.
     */
    public static JTable jTable1 = new JTable();
    /**
     * Charges of the section, or of the whole estimate, being edited in the charges dialog; row k
     * is konc element k of koncList.
     */
    public static JTable jTable3 = new JTable();
    /**
     * Norms of the base section selected in jTree1, row for row with normNodes.
     */
    public static JTable jTable4 = new JTable();
    /**
     * Acts of the open estimate: number, name, date, percent and sum.
     */
    public static JTable jTable10 = new JTable();
    public static JTable jTable17 = new JTable();
    /**
     * Viewport of the right pane; it shows Rasc_table, an MRR table, the summary tree table or an
     * empty panel, depending on the estimate type.
     */
    public static JScrollPane jScrollPane10 = new JScrollPane();
    public static JScrollPane jScrollPane13 = new JScrollPane();
    /**
     * Total line under the estimate, set by setLabelItogo.
     */
    public static JLabel jLabel20 = new JLabel(" ");
    public static JLabel jLabel75 = new JLabel();
    /**
     * Item 0 is the whole estimate and item i is act i-1; selectedAct and actProc read the
     * selected index this way.
     */
    public static JComboBox jComboBox3 = new JComboBox(new String[]{"смета"});
    public static JComboBox jComboBox7 = new JComboBox();
    public static JComboBox jComboBox8 = new JComboBox();
    public static JTextArea jTextArea11 = new JTextArea();
    public static JTextArea jTextArea26 = new JTextArea();
    /**
     * Value field of the corrections dialog.
     */
    public static JTextField jTextField9 = new JFloatTextField(5);
    public static JTextField jTextField39 = new JTextField();
    public static JTextField jTextField40 = new JTextField();
    public static JTextField jTextField41 = new JTextField();
    /**
     * Marks a coefficient as hard; it is enabled only for rows in the coefficient group.
     */
    public static JCheckBox jCheckBox2 = new JCheckBox();
    public static JCheckBox jCheckBox7 = new JCheckBox();
    public static JCheckBox jCheckBox8 = new JCheckBox();
    public static JCheckBox jCheckBox9 = new JCheckBox();
    public static JRadioButton jRadioButton1 = new JRadioButton();
    /**
     * The two radio buttons switch the left pane between the local tree and the summary list.
     */
    public static JRadioButton jRadioButton9 = new JRadioButton("Локальные сметы", true);
    public static JRadioButton jRadioButton10 = new JRadioButton("Сводные сметы");
    public static JFileChooser jFileChooser1 = new JFileChooser();
    /**
     * Modal corrections dialog, built once by initPopravkiDialog and reused.
     */
    public static JDialog Popravki_Dialog;
    /**
     * Context menu for estimate rows, filled in initComponents with the same handlers as the
     * toolbar.
     */
    public static JPopupMenu Pop_Rasc_Norms = new JPopupMenu();
    public static JPopupMenu Smets_Popup_Menu = new JPopupMenu();
    public static JPopupMenu Pop_Smets_List = new JPopupMenu();
    /**
     * Paste item of the estimate menu; copySmetaActionPerformed enables it.
     */
    public static JMenuItem Insert_smeta = new JMenuItem("Вставить смету");
    public static JMenuItem jMenuItem4 = new JMenuItem("Параметры сметы");
    public static JToolBar jToolBar2 = new JToolBar();
    public static JButton jButton2 = new JButton("Параметры");
    public static JButton jButton3 = new JButton("Удалить");
    public static JButton jButton4 = new JButton("Вставить");
    /**
     * The toolbar buttons get their captions from the tools table in initComponents and start
     * disabled. showSvod disables them again except jButton15.
     */
    public static JButton jButton7 = new JButton();
    public static JButton jButton11 = new JButton();
    public static JButton jButton12 = new JButton();
    public static JButton jButton13 = new JButton();
    public static JButton jButton14 = new JButton();
    public static JButton jButton15 = new JButton();
    public static JButton jButton18 = new JButton();
    public static JButton jButton19 = new JButton();
    public static JButton jButton20 = new JButton();
    public static JButton jButton50 = new JButton();
    public static JButton jButton76 = new JButton();
    public static JButton jButton78 = new JButton();
    /**
     * Holds either the FileTree ft or the summary list scroll pane; rebuildTree and
     * switchSmetsPane swap its content.
     */
    private JPanel jPanel1 = new JPanel(new BorderLayout());
    // нормативные базы: дерево сборников, список норм раздела, описание нормы
    private javax.swing.JTree jTree1 = new javax.swing.JTree(new javax.swing.tree.DefaultMutableTreeNode());
    /**
     * HTML description of the norm selected in jTable4.
     */
    private javax.swing.JEditorPane jEditorPane1 = new javax.swing.JEditorPane("text/html", "");
    /**
     * Row i of jTable4 shows normNodes element i, which selectedNorm relies on.
     */
    private ArrayList normNodes = new ArrayList();
    /**
     * Norm browser panel below the estimate, shown or hidden by the "Нормы" check box.
     */
    private JPanel jPanel5 = new JPanel(new BorderLayout());
    // строка сметы, для которой открыт диалог расчета (perenos - норма переносится из базы)
    private Element dialogRasc;

    /**
     * Creates the window on the first call; every later call returns the same object.
     */
    public static Main_form getInstance() {
        if (instance == null) {
            instance = new Main_form();
        }
        return instance;
    }

    /**
     * Shows the splash screen, lists the base files and passes the names and the version to MF,
     * then closes the splash.
     */
    public static void main(String[] args) {
        Start st = new Start();
        st.startIMG();
        // список файлов нормативных баз
        String[] fms = new File(Globals.PathBase).list((dir, name) -> name.endsWith(Globals.sBasesFileExt));
        // File.list returns null when the folder is missing or cannot be read; an empty array
        // keeps the startup going.
        if (fms == null) {
            fms = new String[0];
        }
        new MF(fms, versiaS);
        st.dis();
    }

    // строит и показывает главное окно
    public void init() {
        // Startup order matters. The options, indices and performers are loaded first, then the
        // root2elem lists are created before the base threads use them. TreeDoc must be full
        // before initComponents, because the NormTreeModel reads it as soon as it is set.
        // refreshSmetsTree creates ft, which switchSmetsPane and LoadSmeta use later.
        Options = LoadDocFromFile(Globals.PathAdept + "options.xml");
        Ind = LoadDocFromFile(Globals.PathAdept + "ind.xml");
        // If the performers list fails to load, the trace is printed and startup continues.
        try {
            Performers.reloadFromFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every slot gets an empty list before loadBases hands out the slot indexes to its
        // threads.
        for (int i = 0; i < root2elem.length; i++) {
            root2elem[i] = new ArrayList();
        }
        loadBases();
        initComponents();
        // The dialog is created after the components and gets the global font before it is first
        // shown.
        m_xNewEditSmetaDialog = new NewEditSmetaDialog(this, true);
        m_xNewEditSmetaDialog.setFontGlobal(curFont);
        refreshSmetsTree();
        setVisible(true);
    }

    /**
     * Builds the left pane (radio buttons, folder toolbar and jPanel1), the right pane (estimate
     * toolbar, table, totals and acts, norm browser), both dialogs and the menus. The tree itself
     * is not created here; refreshSmetsTree puts it into jPanel1 afterwards.
     */
    private void initComponents() {
        setTitle("Сметы на проектные и изыскательские работы");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // дерево смет и его кнопки
        JToolBar jToolBar1 = new JToolBar();
        jToolBar1.setFloatable(false);
        JButton jButton1 = new JButton("Новая папка");
        jButton1.addActionListener(e -> jButton1ActionPerformed());
        jButton2.addActionListener(e -> jButton2ActionPerformed());
        jButton3.addActionListener(e -> jButton3ActionPerformed());
        jButton4.addActionListener(e -> jButton4ActionPerformed());
        jButton2.setEnabled(false);
        jButton3.setEnabled(false);
        jButton4.setEnabled(false);
        jToolBar1.add(jButton1);
        jToolBar1.add(jButton2);
        jToolBar1.add(jButton3);
        jToolBar1.add(jButton4);
        jRadioButton9.addActionListener(e -> switchSmetsPane());
        jRadioButton10.addActionListener(e -> switchSmetsPane());
        Smets_list.setDefaultEditor(Object.class, null);
        // Adjusting events are skipped so that one click loads the summary estimate once. The row
        // >= 0 check ignores the empty selection that refreshSmetsList causes when it replaces the
        // model.
        Smets_list.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && Smets_list.getSelectedRow() >= 0) {
                changeSelectionAndCurrentSmeta();
            }
        });
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(jRadioButton9);
        buttonGroup1.add(jRadioButton10);
        JPanel jPanel2 = new JPanel(new GridLayout(3, 1));
        jPanel2.add(jRadioButton9);
        jPanel2.add(jRadioButton10);
        jPanel2.add(jToolBar1);
        JPanel jPanel3 = new JPanel(new BorderLayout());
        jPanel3.add(jPanel2, BorderLayout.NORTH);
        jPanel3.add(jPanel1, BorderLayout.CENTER);
        jPanel3.setPreferredSize(new Dimension(330, 600));

        // панель сметы
        jToolBar2.setFloatable(false);
        // Only the caption in the second column is read. Entry i pairs with toolButtons[i], so
        // both arrays must keep the same length and order.
        String[][] tools = {{"7", "Раздел"}, {"50", "Норма"}, {"11", "Изм."}, {"12", "Удал."}, {"13", "Копия"},
            {"14", "Поправки"}, {"15", "Начисления"}, {"18", "▲"}, {"19", "▼"}};
        JButton[] toolButtons = {jButton7, jButton50, jButton11, jButton12, jButton13, jButton14, jButton15, jButton18, jButton19};
        for (int i = 0; i < tools.length; i++) {
            toolButtons[i].setText(tools[i][1]);
            toolButtons[i].setEnabled(false);
            jToolBar2.add(toolButtons[i]);
        }
        jCheckBox7.setText("Нормы");
        jToolBar2.add(jCheckBox7);
        jComboBox3.setMaximumSize(new Dimension(250, 30));
        jToolBar2.add(jComboBox3);
        JButton jButton5 = new JButton("Параметры");
        jButton5.addActionListener(e -> jMenuItem4ActionPerformed());
        jToolBar2.add(jButton5);
        JButton jButton16 = new JButton("Печать");
        jButton16.addActionListener(e -> printReport(false));
        jToolBar2.add(jButton16);
        JButton jButton17 = new JButton("КС-3");
        jButton17.addActionListener(e -> printReport(true));
        jToolBar2.add(jButton17);
        // After each finished selection change, the enabled state of the toolbar buttons is
        // recomputed for the estimate type on screen (2P or 3P).
        Rasc_table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && is2P()) {
                CommonUtils.Check_Status_Buttons_for_2P();
            } else if (!e.getValueIsAdjusting() && is3P()) {
                CommonUtils.Check_Status_Buttons_for_3P();
            }
        });
        // The context menu is checked only in 2P estimates and only when the press lands on a row;
        // rowAtPoint gives -1 below the last row.
        Rasc_table.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                if (is2P() && Rasc_table.rowAtPoint(evt.getPoint()) >= 0) {
                    CommonUtils.Check_PopupMenu_for_2P(evt);
                }
            }
        });
        // Hidden until an estimate is shown; switchSmetsPane hides it again and showSvod shows it.
        jToolBar2.setVisible(false);
        JPanel jPanel4 = new JPanel(new BorderLayout());
        jPanel4.add(jToolBar2, BorderLayout.NORTH);

        // панель нормативных баз
        jTree1.setModel(new NormTreeModel());
        jTree1.setRootVisible(false);
        jTree1.setShowsRootHandles(true);
        // Base elements are wrapped in AdapterNode. When a wrapper's text is empty, its Name
        // attribute is shown instead, so a base element displays its file name.
        jTree1.setCellRenderer(new javax.swing.tree.DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(javax.swing.JTree t, Object v, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
                String text = v.toString();
                if (text.isEmpty() && v instanceof AdapterNode) {
                    text = Adept_Class.getValueAttributs(((AdapterNode) v).domNode, "Name");
                }
                return super.getTreeCellRendererComponent(t, text, sel, exp, leaf, row, focus);
            }
        });
        jTree1.addTreeSelectionListener(e -> jTree1ValueChanged());
        jTable4.setDefaultEditor(Object.class, null);
        jTable4.getSelectionModel().addListSelectionListener(e -> jTable4SelectionChanged());
        jEditorPane1.setEditable(false);
        // Norm list on top and description below; the two dividers fix the starting sizes.
        JSplitPane jSplitPane3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jTable4), new JScrollPane(jEditorPane1));
        jSplitPane3.setDividerLocation(120);
        JSplitPane jSplitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jTree1), jSplitPane3);
        jSplitPane2.setDividerLocation(220);
        jPanel5.add(jSplitPane2, BorderLayout.CENTER);
        // The button above the base browser calls the same add handler as the toolbar's "Норма"
        // button.
        JButton jButton51 = new JButton("Добавить в смету");
        jButton51.addActionListener(e -> jButton50ActionPerformed());
        jPanel5.add(jButton51, BorderLayout.NORTH);
        jPanel5.setPreferredSize(new Dimension(800, 330));
        jPanel4.add(jPanel5, BorderLayout.SOUTH);
        JPanel jPanel6 = new JPanel(new BorderLayout());
        jPanel6.add(jScrollPane10, BorderLayout.CENTER);
        // итог и акты - под таблицей, ширина таблицы сметы остается за ней
        JPanel jPanel9 = new JPanel(new BorderLayout());
        jPanel9.add(jLabel20, BorderLayout.NORTH);
        jPanel6.add(jPanel9, BorderLayout.SOUTH);
        jPanel4.add(jPanel6, BorderLayout.CENTER);
        // акты сметы
        jTable10.setDefaultEditor(Object.class, null);
        // The acts table gets a small preferred height so that it stays under the estimate without
        // pushing the table aside.
        JScrollPane sp10 = new JScrollPane(jTable10);
        sp10.setPreferredSize(new Dimension(230, 60));
        // jPanel7 is an instance field declared further down; its initializer has run by the time
        // init calls this method.
        jPanel7.add(sp10, BorderLayout.CENTER);
        JPanel jPanel8 = new JPanel(new GridLayout(1, 3));
        // The first element is the action key passed to actAction. newAkt is null, so "add" always
        // goes through the act dialog.
        String[][] actButtons = {{"add", "Новый акт"}, {"edit", "Изменить"}, {"delete", "Удалить"}};
        for (String[] b : actButtons) {
            JButton button = new JButton(b[1]);
            button.addActionListener(e -> actAction(b[0], null));
            jPanel8.add(button);
        }
        jPanel7.add(jPanel8, BorderLayout.SOUTH);
        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder("Акты"));
        // LoadSmeta shows the acts panel only for 2P and 3P estimates.
        jPanel7.setVisible(false);
        jPanel9.add(jPanel7, BorderLayout.CENTER);
        // fillingActs suppresses this listener while refreshActs clears and refills the combo.
        // Otherwise every added item would rebuild the table in the middle of the fill.
        jComboBox3.addActionListener(e -> {
            if (!fillingActs && (is2P() || is3P())) {
                showRascTable2P(CurrentSmeta.getDocumentElement());
            }
        });
        // Selected at start, so the norm browser is visible until the user unticks it.
        jCheckBox7.setSelected(true);
        jCheckBox7.addActionListener(e -> {
            jPanel5.setVisible(jCheckBox7.isSelected());
            validate();
        });
        jButton7.addActionListener(e -> jButton7ActionPerformed());
        jButton50.addActionListener(e -> jButton50ActionPerformed());
        jButton11.addActionListener(e -> jButton11ActionPerformed());
        jButton12.addActionListener(e -> jButton12ActionPerformed());
        jButton13.addActionListener(e -> jButton13ActionPerformed());
        jButton14.addActionListener(e -> jButton14ActionPerformed());
        // Up and down use one method with a direction flag; in MRR estimates it forwards to
        // mrrAction.
        jButton18.addActionListener(e -> moveRasc(true));
        jButton19.addActionListener(e -> moveRasc(false));
        Pop_Rasc_Norms.add(menuItem("Изменить расценку", e -> jButton11ActionPerformed()));
        Pop_Rasc_Norms.add(menuItem("Удалить расценку", e -> jButton12ActionPerformed()));
        Pop_Rasc_Norms.add(menuItem("Создать копию", e -> jButton13ActionPerformed()));
        Pop_Rasc_Norms.add(menuItem("Поправки и коэффициенты", e -> jButton14ActionPerformed()));
        Pop_Rasc_Norms.add(menuItem("Переместить вверх", e -> moveRasc(true)));
        Pop_Rasc_Norms.add(menuItem("Переместить вниз", e -> moveRasc(false)));
        Pop_Rasc_Norms.add(menuItem("Добавить норму из базы", e -> jButton50ActionPerformed()));
        jButton15.addActionListener(e -> jButton15ActionPerformed());
        // Both modal dialogs are built once here and only shown later, so their tables and fields
        // keep their listeners across uses.
        initPopravkiDialog();
        initKoncovkiDialog();

        // Whole window: left pane with the estimate tree or list, right pane with the open
        // estimate.
        JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jPanel3, jPanel4);
        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        // меню папки
        Smets_Popup_Menu.add(menuItem("Новая локальная смета", e -> newLocalSmetaActionPerformed()));
        Smets_Popup_Menu.add(menuItem("Параметры папки", e -> jButton2ActionPerformed()));
        Smets_Popup_Menu.add(menuItem("Удалить папку", e -> jButton3ActionPerformed()));
        // меню сметы
        Pop_Smets_List.add(menuItem("Параметры сметы", e -> jMenuItem4ActionPerformed()));
        Pop_Smets_List.add(menuItem("Копировать смету", e -> copySmetaActionPerformed()));
        Pop_Smets_List.add(menuItem("Экспорт сметы", e -> exportSmeta()));
        // The paste item shares the paste handler with the folder toolbar's "Вставить" button.
        Insert_smeta.addActionListener(e -> jButton4ActionPerformed());
        Pop_Smets_List.add(Insert_smeta);
        Pop_Smets_List.add(menuItem("Удалить смету", e -> jButton3ActionPerformed()));

        JMenuBar jMenuBar1 = new JMenuBar();
        JMenu jMenu1 = new JMenu("Сметы");
        jMenu1.add(menuItem("Новая папка", e -> jButton1ActionPerformed()));
        jMenu1.add(menuItem("Новая локальная смета", e -> newLocalSmetaActionPerformed()));
        jMenu1.add(menuItem("Новая сводная смета", e -> newSvodSmetaActionPerformed()));
        jMenu1.add(jMenuItem4);
        jMenuItem4.addActionListener(e -> jMenuItem4ActionPerformed());
        // Enabled by showSvod; the handler also returns at once when no estimate is open.
        jMenuItem4.setEnabled(false);
        jMenu1.add(menuItem("Печать сметы", e -> printReport(false)));
        jMenu1.add(menuItem("Справка КС-3", e -> printReport(true)));
        jMenu1.add(menuItem("Экспорт сметы", e -> exportSmeta()));
        jMenu1.add(menuItem("Список исполнителей", e -> performersActionPerformed()));
        jMenu1.addSeparator();
        // Exits without saving anything, since each edit has already been written by SaveSmeta.
        jMenu1.add(menuItem("Выход", e -> System.exit(0)));
        jMenuBar1.add(jMenu1);
        setJMenuBar(jMenuBar1);

        // The window is centred on the screen.
        setSize(1250, 800);
        setLocationRelativeTo(null);
    }

    /**
     * Hides the dialog instead of disposing it, so the same dialog can be shown again.
     */
    private static JButton closeButton(JDialog d) {
        JButton b = new JButton("Закрыть");
        b.addActionListener(e -> d.setVisible(false));
        return b;
    }

    private JMenuItem menuItem(String text, java.awt.event.ActionListener l) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(l);
        return item;
    }

    /**
     * Root folder of all estimates, with a trailing slash. jButton3ActionPerformed compares paths
     * against it, and switchSmetsPane resets Globals.PathWork to it.
     */
    static String smetsPath() {
        return Globals.PathAdept + "Smets/";
    }

    // Новая папка в папке Smets
    private void jButton1ActionPerformed() {
        // Creates the folder directly in the Smets root, whatever folder is selected. An existing
        // name is reported as an error before mkdir is tried.
        String name = JOptionPane.showInputDialog(this, "Имя новой папки:", "Новая папка", JOptionPane.PLAIN_MESSAGE);
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        File dir = new File(smetsPath() + name.trim());
        if (dir.exists() || !dir.mkdir()) {
            JOptionPane.showMessageDialog(this, "Не удалось создать папку " + name, "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }
        refreshSmetsTree();
    }

    // вид отчета открытой сметы: Typ2, с "A" для акта 2П/2ПС/3П; ks3 - справка КС-3
    static String reportType(boolean ks3) {
        // Builds the report type from Typ2; an empty Typ2 counts as "2P". A selected act turns 2P,
        // 2PC and 3P into A2P, A2PC and A3P, and ks3 always gives "KS3". CurrentSmeta must be open
        // even for KS3, because Typ2 is read before that check.
        String typ = CurrentSmeta.getDocumentElement().getAttribute("Typ2");
        typ = typ.isEmpty() ? "2P" : typ;
        if (ks3) {
            return "KS3";
        }
        return selectedAct() != null && (typ.equals("2P") || typ.equals("2PC") || typ.equals("3P")) ? "A" + typ : typ;
    }

    // Печать: отчет Excel по шаблону в tempP и файл данных печати temp.app, затем Excel
    String printReport(boolean ks3) {
        // The report goes to PathTempP as <type>_<GUID>.xls. Example: a 3P estimate with an act
        // selected and GUID g gives A3P_g.xls. Returns that path, or null when no estimate is open
        // or the report could not be written.
        if (CurrentSmeta == null) {
            return null;
        }
        String type = reportType(ks3);
        String file = Globals.PathTempP + type + "_" + CurrentSmeta.getDocumentElement().getAttribute("GUID") + ".xls";
        Settings st = new Settings();
        try {
            // getReportMakerForFormType throws ReflectiveOperationException when there is no
            // report form for the type, which is shown as "no report form".
            if (!ReportFormMaker.getReportMakerForFormType(type).writeReport(AC, st, file)) {
                JOptionPane.showMessageDialog(this, "Не удалось записать отчет " + file, "Ошибка", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } catch (ReflectiveOperationException ex) {
            JOptionPane.showMessageDialog(this, "Нет формы отчета " + type, "Ошибка", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // Only the types in this map also get the temp.app print data. For example A3P uses the
        // name a3P, while 2PC and the MRR types get none.
        String app = java.util.Map.of("KS3", "ks3", "2P", "2P", "A2P", "a2P", "S", "S", "3P", "3P", "A3P", "a3P").get(type);
        if (app != null) {
            // Globals.PathWork is saved before makeTempFileForPrint and put back afterwards, so
            // the folder used by the tree and the save paths is the same after printing.
            String pathWork = Globals.PathWork;
            AF.makeTempFileForPrint(AC, this, app, st);
            Globals.PathWork = pathWork;
        }
        try {
            // Excel is started from its install folder with the report as argument; an exception
            // from exec is reported the same way as a missing Excel.
            Runtime.getRuntime().exec(new String[]{ReportFormMaker.getExcelInstallPath() + "EXCEL.EXE", file});
        } catch (MSExcelNotFoundException | IOException ex) {
            // The message is non-modal and the report path is still returned, so the file can be
            // opened by hand.
            JDialog d = new JOptionPane("Excel не найден. Отчет записан в файл\n" + file, JOptionPane.INFORMATION_MESSAGE).createDialog(this, "Печать");
            d.setModal(false);
            d.setVisible(true);
        }
        return file;
    }

    // Экспорт сметы: копия файла сметы в <имя>.apx; существующий файл заменяется после вопроса
    private void exportSmeta() {
        // Nothing happens when no estimate is open or the save dialog is cancelled.
        if (CurrentSmeta == null || jFileChooser1.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        exportTo(jFileChooser1.getSelectedFile());
    }

    /**
     * A trailing ".apx" is cut off so it is not doubled. Example: choosing C:/x/a.apx sets the
     * chooser file to C:/x/a and writes C:/x/a.apx. An existing target opens the File_Operations
     * dialog with the file name in its label; otherwise currentFile() is copied straight away.
     */
    void exportTo(File chosen) {
        jFileChooser1.setSelectedFile(chosen);
        String target = chosen.getPath();
        if (target.endsWith(".apx")) {
            jFileChooser1.setSelectedFile(new File(target.substring(0, target.length() - 4)));
            target = jFileChooser1.getSelectedFile().getPath();
        }
        File f = new File(target + ".apx");
        File_Operations d = new File_Operations(this, true);
        if (f.exists()) {
            File_Operations.jLabel1.setText(f.getName());
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        } else if (!d.copyFile(currentFile(), f.getPath())) {
            JOptionPane.showMessageDialog(this, "Не удалось скопировать файл", "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Список исполнителей; при сохранении прежний список остается в isp.bak для восстановления
    private void performersActionPerformed() {
        // The dialog gets the global font and its table is loaded before it is shown modally.
        PerformersEditDialog d = new PerformersEditDialog(this, true);
        d.setFontGlobal(curFont);
        d.loadPerformersTable();
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    // Новая локальная смета в выбранной папке (Globals.PathWork)
    private void newLocalSmetaActionPerformed() {
        // If the summary list is on screen, the tree is shown first. switchSmetsPane also resets
        // Globals.PathWork to the Smets root, so the new estimate is then created there.
        if (jRadioButton10.isSelected()) {
            jRadioButton9.setSelected(true);
            switchSmetsPane();
        }
        m_xNewEditSmetaDialog.setMode(NewEditSmetaDialog.MODE_CREATE_LOCAL_SMETA);
        m_xNewEditSmetaDialog.setLocationRelativeTo(this);
        m_xNewEditSmetaDialog.setVisible(true);
    }

    // Новая сводная смета (в папке Smets)
    private void newSvodSmetaActionPerformed() {
        // Always switches to the summary list, which also closes the open estimate, before the
        // create dialog opens.
        jRadioButton10.setSelected(true);
        switchSmetsPane();
        m_xNewEditSmetaDialog.setMode(NewEditSmetaDialog.MODE_CREATE_SVOD_SMETA);
        m_xNewEditSmetaDialog.setLocationRelativeTo(this);
        m_xNewEditSmetaDialog.setVisible(true);
    }

    // Параметры открытой сметы
    private void jMenuItem4ActionPerformed() {
        // The dialog mode follows the open estimate: summary estimates get the summary edit mode,
        // all others the local edit mode.
        if (CurrentSmeta == null) {
            return;
        }
        m_xNewEditSmetaDialog.setMode(isSvod() ? NewEditSmetaDialog.MODE_EDIT_SVOD_SMETA : NewEditSmetaDialog.MODE_EDIT_LOCAL_SMETA);
        m_xNewEditSmetaDialog.setLocationRelativeTo(this);
        m_xNewEditSmetaDialog.setVisible(true);
    }

    // Параметры: смета - параметры сметы, папка - реквизиты папки по умолчанию (folder.conf)
    private void jButton2ActionPerformed() {
        // With an estimate selected this opens its parameters. With a folder selected it edits
        // folder.conf in that folder: three lines for organisation, customer and note. Missing
        // lines stay empty.
        if (!pathsmeta.isEmpty()) {
            jMenuItem4ActionPerformed();
            return;
        }
        String[] lines = {"", "", ""};
        File conf = new File(Globals.PathWork + "folder.conf");
        if (conf.exists()) {
            try (BufferedReader in = new BufferedReader(new FileReader(conf))) {
                String str;
                // At most three lines are read; any further lines are ignored.
                for (int i = 0; i < 3 && (str = in.readLine()) != null; i++) {
                    lines[i] = str;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        JTextField[] fields = new JTextField[3];
        String[] titles = {"Проектная организация:", "Заказчик:", "Примечание:"};
        JPanel p = new JPanel(new GridLayout(6, 1));
        for (int i = 0; i < 3; i++) {
            fields[i] = new JTextField(lines[i], 40);
            p.add(new JLabel(titles[i]));
            p.add(fields[i]);
        }
        int res = JOptionPane.showConfirmDialog(this, p, "Параметры папки \"" + curr_folder + "\" по умолчанию", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (res != JOptionPane.OK_OPTION) {
            return;
        }
        try (Writer out = new FileWriter(conf)) {
            for (JTextField f : fields) {
                // Line breaks inside a value become spaces, so each value stays on one line and
                // reads back into the same field.
                out.write(f.getText().replace('\n', ' ') + "\n");
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Не удалось сохранить " + conf.getPath(), "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Удалить смету или папку (вместе с ее сметами)
    private void jButton3ActionPerformed() {
        // Deletes the selected estimate file or the selected folder. The Smets root itself is
        // never deleted. For a folder, only the entries listed directly inside it are deleted
        // before the folder itself.
        boolean isSmeta = !pathsmeta.isEmpty();
        File f = new File(Globals.PathWork + pathsmeta);
        if (!isSmeta && f.getPath().equals(new File(smetsPath()).getPath())) {
            return;
        }
        String q = isSmeta ? "Удалить смету?" : "Удалить папку \"" + curr_folder + "\" со всеми сметами?";
        if (JOptionPane.showConfirmDialog(this, q, "Удаление", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        if (!isSmeta) {
            // listFiles returns null for a path that is not a readable folder; the loop condition
            // covers that.
            File[] inner = f.listFiles();
            for (int i = 0; inner != null && i < inner.length; i++) {
                inner[i].delete();
            }
        }
        // Afterwards nothing is open, the working folder is the Smets root, and the rebuilt tree
        // selects its first row.
        f.delete();
        pathsmeta = "";
        CurrentSmeta = null;
        Globals.PathWork = smetsPath();
        tr = 0;
        refreshSmetsTree();
        ft.getTree().setSelectionRow(0);
    }

    // Копировать смету: запоминаем ее файл для вставки
    private void copySmetaActionPerformed() {
        // Stores the full path of the selected estimate; the next paste loads this file.
        copiedSmeta = Globals.PathWork + pathsmeta;
        isInsert = true;
        Insert_smeta.setEnabled(true);
    }

    // Вставить смету в выбранную папку (или в папку выбранной сметы) с новым GUID
    private void jButton4ActionPerformed() {
        // The copy is saved into the current working folder as smeta_<GUID> with the estimate
        // extension. It gets a new dash-free GUID, because summary estimates refer to local ones
        // by GUID and report file names also contain it.
        if (!isInsert) {
            JOptionPane.showMessageDialog(this, "Сначала скопируйте смету", "Вставка сметы", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Document doc = LoadDocFromFile(copiedSmeta);
        if (doc == null) {
            return;
        }
        String GUID = UUID.randomUUID().toString().replace("-", "");
        doc.getDocumentElement().setAttribute("GUID", GUID);
        String name = "smeta_" + GUID + Globals.sSmetsFileExt;
        SaveSb(Globals.PathWork + name, doc);
        // One paste per copy: the flag must be set again by copying before the next paste.
        isInsert = false;
        refreshSmetsTree();
        // Selecting the new file shows it in the tree and loads it.
        changeSelectionAndCurrentSmeta_t(name);
    }

    // перестраивает дерево смет, сохраняя раскрытые папки и выбранную строку
    public void refreshSmetsTree() {
        // -1 matches no tree row, so only the folders that are already open are opened again.
        rebuildTree(-1);
    }

    // expandRow - еще одна папка, которую надо раскрыть
    private void rebuildTree(int expandRow) {
        // Records the open folders and the selected node of the old tree as name keys. It then
        // builds a probe JTree over a fresh node tree; the probe is never shown, so expanding it
        // fires no listeners on ft. The probe's row numbers after each expansion are the ones the
        // new FileTree needs in tr1 and row.
        int row = 0;
        tr1 = new Vector();
        if (ft != null) {
            java.util.HashSet open = new java.util.HashSet();
            String sel = ft.getTree().getSelectionPath() == null ? "" : treeKey(ft.getTree().getSelectionPath());
            for (int i = 0; i < ft.getTree().getRowCount(); i++) {
                // Row 0, the root, is never recorded; expandRow adds one folder even if it is
                // still closed.
                if (i > 0 && (ft.getTree().isExpanded(i) || i == expandRow)) {
                    open.add(treeKey(ft.getTree().getPathForRow(i)));
                }
            }
            // те же папки и узел находятся в новом дереве по именам, их строки - по его копии без событий
            JTree probe = new JTree(ft.addNodes(null, new File(smetsPath())));
            // Each expansion adds rows, and getRowCount is read again on every pass, so subfolders
            // of an opened folder are reached and matched too.
            for (int i = 1; i < probe.getRowCount(); i++) {
                String key = treeKey(probe.getPathForRow(i));
                if (open.contains(key)) {
                    probe.expandRow(i);
                    tr1.add(i);
                }
                // If the selected key is not found, the new tree selects row 0.
                row = key.equals(sel) ? i : row;
            }
        }
        // The counters and the folder map start empty for the new FileTree.
        dir_files.clear();
        count_dirs = 0;
        count_files = 0;
        ft = new FileTree(new File(smetsPath()), row, tr1);
        jPanel1.removeAll();
        jPanel1.add(ft, BorderLayout.CENTER);
        jPanel1.revalidate();
        jPanel1.repaint();
    }

    // выбирает в дереве смету fileName из папки Globals.PathWork и показывает ее
    public void changeSelectionAndCurrentSmeta_t(String fileName) {
        // If the file is found in the tree and not yet selected, it is selected there; the tree's
        // selection then calls this method again, which takes the final branch. When the path is
        // already selected, or is not found, the estimate is loaded directly from
        // Globals.PathWork.
        TreePath path = findSmetaPath(fileName);
        if (path != null && !path.equals(ft.getTree().getSelectionPath())) {
            if (!ft.getTree().isExpanded(path.getParentPath())) {
                // папка раскрывается при перестроении дерева, без событий раскрытия
                rebuildTree(ft.getTree().getRowForPath(path.getParentPath()));
                path = findSmetaPath(fileName);
            }
            // выбор узла сам вызовет этот метод снова через FileTree
            ft.getTree().scrollPathToVisible(path);
            ft.getTree().setSelectionPath(path);
            return;
        }
        pathsmeta = fileName;
        LoadSmeta(Globals.PathWork + fileName);
    }

    // узел дерева смет по именам папок и файла сметы
    private static String treeKey(TreePath path) {
        // Joins the names along a path. Folder nodes have an empty name_file and use their label;
        // estimate nodes use their file name. Example: a folder labelled A that holds the file f.x
        // gives ".../A/f.x".
        String key = "";
        for (Object n : path.getPath()) {
            key += "/" + (((DefaultMutableTreeNode_new) n).name_file.isEmpty() ? n.toString() : ((DefaultMutableTreeNode_new) n).name_file);
        }
        return key;
    }

    /**
     * Depth-first search for a node with this file name whose parent folder is Globals.PathWork,
     * so files with the same name in different folders are told apart.
     */
    private TreePath findSmetaPath(String fileName) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ft.getTree().getModel().getRoot();
        java.util.Enumeration en = root.depthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode_new node = (DefaultMutableTreeNode_new) en.nextElement();
            if (node.name_file.equals(fileName)
                    && TreeDropTarget.folderOf((DefaultMutableTreeNode_new) node.getParent()).equals(Globals.PathWork)) {
                return new TreePath(node.getPath());
            }
        }
        return null;
    }

    // загружает смету в CurrentSmeta и показывает ее
    public void LoadSmeta(String path) {
        // On a load failure CurrentSmeta becomes null and nothing else changes. Vsego is read
        // before the show methods run, because they can recompute it.
        CurrentSmeta = LoadDocFromFile(path);
        if (CurrentSmeta == null) {
            return;
        }
        Element root = CurrentSmeta.getDocumentElement();
        current_stady_project = root.getAttribute("Stady");
        jLabel20.setText(" ");
        String vsego = root.getAttribute("Vsego");
        // Acts exist only for 2P and 3P estimates, so the acts panel is shown only for them.
        jPanel7.setVisible(is2P() || is3P());
        if (is2P() || is3P()) {
            refreshActs();
            showRascTable2P(root);
        } else if (isMRR()) {
            showMRR(root);
        } else if (isSvod()) {
            showSvod(root);
        } else {
            // Any other type gets an empty panel.
            jScrollPane10.setViewportView(new JPanel());
        }
        // пересчитанный итог сохраняется, у сводной - и в списке сводных смет
        if (!vsego.equals(root.getAttribute("Vsego"))) {
            SaveSmeta();
            for (int i = 0; isSvod() && i < Smets_list.getRowCount(); i++) {
                if (root.getAttribute("GUID").equals(Smets_list.getValueAt(i, 0))) {
                    Smets_list.setValueAt(root.getAttribute("Vsego"), i, 4);
                }
            }
        }
        // подпись сметы в дереве (как ее строит FileTree) обновляется после изменений
        Object sel = ft.getTree().getLastSelectedPathComponent();
        // Requires Date to hold milliseconds; Long.parseLong throws on an empty attribute.
        String label = "Смета №" + root.getAttribute("Numer") + " ( " + root.getAttribute("Name") + " ) от "
                + new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(Long.parseLong(root.getAttribute("Date"))))
                + "\n" + " на сумму " + root.getAttribute("Vsego") + " тыс.руб.";
        // When the tree label no longer matches the estimate (number, name, date or total), the
        // tree is rebuilt with the same node selected. Summary estimates are not in the tree and
        // are skipped.
        if (sel != null && !root.getAttribute("Typ2").equals("S") && !sel.toString().equals(label)) {
            refreshSmetsTree();
        }
    }

    /**
     * True for any Typ2 starting with MRR, such as MRR1 and MRR2.
     */
    static boolean isMRR() {
        return CurrentSmeta != null && CurrentSmeta.getDocumentElement().getAttribute("Typ2").startsWith("MRR");
    }

    // экран МРР1/МРР2; пересчитанный итог сметы записывается в Itogo и Vsego
    private void showMRR(Element root) {
        // Builds the MRR1 or MRR2 helper with the current act percentage and shows its table.
        // Column 6 of the last row is the total written to Itogo; setLabelItogo then copies it to
        // Vsego and saves the estimate when either differs.
        boolean one = root.getAttribute("Typ2").equals("MRR1");
        JTable t;
        if (one) {
            adfmrr1 = new Additional_func_MRR1(root, actProc(), false);
            t = adfmrr1.table_MRR;
        } else {
            adfmrr2 = new Additional_func_MRR2(root, actProc(), false);
            t = adfmrr2.table_MRR;
        }
        jScrollPane10.setViewportView(t);
        root.setAttribute("Itogo", "" + t.getValueAt(t.getRowCount() - 1, 6));
        setLabelItogo(root.getAttribute("Itogo"), false, root.getAttribute("Typ2"));
        // The stored selection is clamped to the table. Example: row_mrr 7 and 5 rows select row
        // 4.
        int row = Math.min(one ? row_mrr : row_mrr2, t.getRowCount() - 1);
        if (one) {
            adfmrr1.mrr_button_enabled(row);
        } else {
            adfmrr2.mrr_button_enabled(row);
        }
    }

    /**
     * True only when Typ2 is exactly "3P".
     */
    static boolean is3P() {
        return CurrentSmeta != null && CurrentSmeta.getDocumentElement().getAttribute("Typ2").equals("3P");
    }

    // столбец признака строки: 5 в таблице 2П, 4 в таблице 3П
    private static int markCol() {
        // This column holds "rasc" for norm rows and the 1-based charge number as an Integer for
        // charge rows; isRascRow and isKoncRow read it.
        return is3P() ? 4 : 5;
    }

    /**
     * An empty Typ2 counts as 2P, as in reportType. With no estimate open the type is "-", which
     * gives false.
     */
    private static boolean is2P() {
        String typ = CurrentSmeta == null ? "-" : CurrentSmeta.getDocumentElement().getAttribute("Typ2");
        return typ.isEmpty() || typ.equals("2P") || typ.equals("2PC");
    }

    // выбранный в jComboBox3 акт (null - вся смета)
    static Element selectedAct() {
        // Index 0 ("смета") gives null. Index i gives akt element i-1; for example, index 2 is the
        // second akt. The bound check covers a combo that still has more items than the document
        // has acts.
        int i = jComboBox3.getSelectedIndex();
        org.w3c.dom.NodeList akts = CurrentSmeta == null ? null : CurrentSmeta.getElementsByTagName("akt");
        return i > 0 && akts != null && i <= akts.getLength() ? (Element) akts.item(i - 1) : null;
    }

    // процент акта, выбранного в jComboBox3 (100 - вся смета)
    static double actProc() {
        // The "0" prefix turns an empty Proc into 0 and leaves numbers intact: "50" parses as 050,
        // which is 50.0.
        Element akt = selectedAct();
        return akt == null ? 100.0 : Double.parseDouble("0" + akt.getAttribute("Proc"));
    }

    /**
     * True while refreshActs refills jComboBox3; the combo listener then does nothing.
     */
    private boolean fillingActs;
    private JPanel jPanel7 = new JPanel(new BorderLayout());

    // акты сметы: таблица jTable10 и пункты jComboBox3 ("смета", "<Name>, <Proc> %")
    private void refreshActs() {
        // Keeps the selected combo index if it still exists after the refill. Example: index 3
        // with only two acts left falls back to 0, the whole estimate.
        fillingActs = true;
        int sel = jComboBox3.getSelectedIndex();
        jComboBox3.removeAllItems();
        jComboBox3.addItem("смета");
        Vector rows = new Vector();
        org.w3c.dom.NodeList akts = CurrentSmeta.getElementsByTagName("akt");
        for (int i = 0; i < akts.getLength(); i++) {
            Element a = (Element) akts.item(i);
            jComboBox3.addItem(a.getAttribute("Name") + ", " + a.getAttribute("Proc") + " %");
            String date = a.getAttribute("Date").isEmpty() ? "" : new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(Long.parseLong(a.getAttribute("Date"))));
            // IDs are 0-based, so ID 0 is shown as act number 1; an empty Date is shown as an
            // empty cell.
            rows.add(new Vector(java.util.Arrays.asList("" + (Integer.parseInt(a.getAttribute("ID")) + 1), a.getAttribute("Name"), date, a.getAttribute("Proc"), a.getAttribute("Summa_po_Aktu"))));
        }
        jComboBox3.setSelectedIndex(sel > 0 && sel < jComboBox3.getItemCount() ? sel : 0);
        jTable10.setModel(new javax.swing.table.DefaultTableModel(rows, new Vector(java.util.Arrays.asList("№", "Акт", "Дата", "%", "Сумма, руб"))));
        jTable10.getColumnModel().getColumn(0).setMaxWidth(30);
        fillingActs = false;
    }

    // диалог акта: наименование, дата, процент сметы (число от 0 до 100)
    private boolean actDialog(Element akt) {
        // The dialog repeats until the input is valid or the user cancels. On cancel the act is
        // left unchanged and false is returned. The date is stored as milliseconds and the percent
        // with a dot.
        JTextField name = new JTextField(akt.getAttribute("Name"), 25);
        com.toedter.calendar.JDateChooser date = new com.toedter.calendar.JDateChooser(akt.getAttribute("Date").isEmpty() ? new java.util.Date() : new java.util.Date(Long.parseLong(akt.getAttribute("Date"))));
        JTextField proc = new JTextField(akt.getAttribute("Proc"), 10);
        JPanel p = new JPanel(new GridLayout(6, 1));
        p.add(new JLabel("Наименование акта:"));
        p.add(name);
        p.add(new JLabel("Дата:"));
        p.add(date);
        p.add(new JLabel("Процент от сметы:"));
        p.add(proc);
        while (true) {
            if (JOptionPane.showConfirmDialog(this, p, "Акт", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return false;
            }
            // getDate returns null when the date field has been cleared.
            if (actProcValid(proc.getText()) && date.getDate() != null) {
                break;
            }
            JOptionPane.showMessageDialog(this, "Процент акта - число от 0 до 100, дата обязательна", "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        akt.setAttribute("Name", name.getText().trim());
        akt.setAttribute("Date", "" + date.getDate().getTime());
        akt.setAttribute("Proc", proc.getText().trim().replace(',', '.'));
        return true;
    }

    /**
     * Accepts a comma or a dot as decimal mark. Examples: "12,5" is valid, "101" and "abc" are
     * not. NaN and Infinity fail the range test, so they are rejected as well.
     */
    static boolean actProcValid(String proc) {
        try {
            double d = Double.parseDouble(proc.trim().replace(',', '.'));
            return d >= 0 && d <= 100;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    // Добавить, изменить, удалить акт
    void actAction(String action, Element newAkt) {
        // A non-null newAkt is appended without the dialog. A new act gets ID = the number of acts
        // before it, so with two acts it gets ID 2, and its sum starts at 0. Edit and delete work
        // on the row selected in jTable10. Every path that reaches the end saves and reloads,
        // including a declined delete. The estimate must already contain an akts element.
        if (CurrentSmeta == null) {
            return;
        }
        Element akts = (Element) CurrentSmeta.getElementsByTagName("akts").item(0);
        int row = jTable10.getSelectedRow();
        if (action.equals("add")) {
            Element akt = newAkt != null ? newAkt : CurrentSmeta.createElement("akt");
            if (newAkt == null && !actDialog(akt)) {
                return;
            }
            akt.setAttribute("ID", "" + akts.getElementsByTagName("akt").getLength());
            akt.setAttribute("Summa_po_Aktu", "0");
            akts.appendChild(akt);
        } else if (row < 0) {
            return;
        } else if (action.equals("edit")) {
            if (!actDialog((Element) akts.getElementsByTagName("akt").item(row))) {
                return;
            }
        } else if (JOptionPane.showConfirmDialog(this, "Удалить акт?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            removeAct(row);
        }
        SaveSmeta();
        LoadSmeta(currentFile());
    }

    // удаление акта с перенумерацией остальных
    static void removeAct(int row) {
        // Removes act number row and renumbers the remaining IDs 0..n-1 in document order.
        Element akts = (Element) CurrentSmeta.getElementsByTagName("akts").item(0);
        akts.removeChild(akts.getElementsByTagName("akt").item(row));
        org.w3c.dom.NodeList l = akts.getElementsByTagName("akt");
        for (int i = 0; i < l.getLength(); i++) {
            ((Element) l.item(i)).setAttribute("ID", "" + i);
        }
        // просматриваемый акт остается выбранным, вместо удаленного - "смета"
        int sel = jComboBox3.getSelectedIndex();
        // Corrects the combo index so that refreshActs, which keeps the index, still shows the
        // same act. Example: viewing item 3 and deleting row 1 moves the view to item 2; deleting
        // row 2, the viewed act itself, switches to item 0, the whole estimate.
        if (sel > row) {
            jComboBox3.setSelectedIndex(sel == row + 1 ? 0 : sel - 1);
        }
    }

    // таблица расчета сметы 2П/2ПС или 3П
    private void showRascTable2P(Element root) {
        // Keeps the selected row index across the new model, so an edit leaves the same row
        // selected. The model comes from Koncovki (3P or 2P) and is scaled by the act percentage.
        int sel = Rasc_table.getSelectedRow();
        jScrollPane10.setViewportView(Rasc_table);
        Rasc_table.setModel(is3P() ? new Koncovki().returnRascModelForTableForMethod3P(root, actProc(), false)
                : new Koncovki().returnRascModelForTableForMethod2P(root, actProc(), false));
        if (sel >= 0 && sel < Rasc_table.getRowCount()) {
            Rasc_table.setRowSelectionInterval(sel, sel);
        }
        // The custom renderer is set on every column before the mark column.
        for (int i = 0; i < markCol(); i++) {
            Rasc_table.getColumnModel().getColumn(i).setCellRenderer(new Table_Render_Rasc_table(12));
        }
        validate();
        if (is3P()) {
            AF.setDefaultWidthOnRascTable3P(this);
        } else {
            AF.setDefaultWidthOnRascTable2P(this);
        }
        validate();
        AC.setRowHeightForTable(Rasc_table, 1);
        Element akt = selectedAct();
        if (akt != null) {
            // сумма акта - "Всего по акту", в рублях
            String sum = "" + Rasc_table.getValueAt(Rasc_table.getRowCount() - 1, is3P() ? 3 : 4);
            // With an act selected, the act total in roubles (last row, column 3 in 3P or 4 in 2P)
            // is saved only when it changed. This keeps a reload from writing the file every time.
            if (!sum.equals(akt.getAttribute("Summa_po_Aktu"))) {
                akt.setAttribute("Summa_po_Aktu", sum);
                SaveSmeta();
                // refreshActs sets fillingActs while it refills the combo, so this does not
                // re-enter showRascTable2P.
                refreshActs();
            }
            setLabelItogo(sum, true, root.getAttribute("Typ2"));
        } else {
            setLabelItogo(root.getAttribute("Vsego"), false, root.getAttribute("Typ2"));
        }
        if (is3P()) {
            CommonUtils.Check_Status_Buttons_for_3P();
        } else {
            CommonUtils.Check_Status_Buttons_for_2P();
        }
    }

    /**
     * Both loaders delegate to AdditionalFuncs.LoadSmetaJust; callers in this class treat a null
     * result as a failed load.
     */
    public static Document LoadDocFromFile(String path) {
        return AdditionalFuncs.LoadSmetaJust(path);
    }

    public Document LoadSmetaJust(String path) {
        return AdditionalFuncs.LoadSmetaJust(path);
    }

    // записывает документ в файл как XML в UTF-8
    public void SaveSb(String path, Document doc) {
        // Encoding errors and write errors are only printed; the caller gets no result. Both the
        // writer and the XML declaration use UTF-8, so the declared encoding matches the bytes.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // сохраняет текущую смету: сводную - в папку Smets, локальную - в ее файл
    public static void SaveSmeta() {
        // Static, so it goes through the singleton; CurrentSmeta must be open.
        getInstance().SaveSb(currentFile(), CurrentSmeta);
    }

    // округление суммы: текст с точкой, без разделителя групп
    public static String Okrugl(double x) {
        // Up to three decimals, always with a dot and no grouping. Examples: 1234.5678 gives
        // "1234.568" and 2.0 gives "2".
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(x);
    }

    /**
     * Same as Okrugl with up to five decimals; 0.1234567 gives "0.12346".
     */
    public static String Okrugl_Konc(double x) {
        return new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US)).format(x);
    }

    // стадия сметы становится активной ("On") в каждой строке, где она есть
    public void StadyOnRascs() {
        // Applies the rule below to the whole estimate document.
        StadyOnRascs(CurrentSmeta.getDocumentElement());
    }

    // то же для строк внутри scope (новой расценки)
    public void StadyOnRascs(Element scope) {
        // A group of sibling stady elements is changed only if one of them has the estimate's
        // stage name; that one becomes On and the others Off. Example: siblings П and Р with stage
        // Р give П Off, Р On, while stage РД leaves both unchanged.
        org.w3c.dom.NodeList st = scope.getElementsByTagName("stady");
        for (int i = 0; i < st.getLength(); i++) {
            Element stady = (Element) st.item(i);
            boolean has = false;
            org.w3c.dom.NodeList all = stady.getParentNode().getChildNodes();
            // The check runs over all element siblings, including the stady element itself.
            for (int j = 0; j < all.getLength(); j++) {
                has |= all.item(j) instanceof Element && ((Element) all.item(j)).getAttribute("Name").equals(current_stady_project);
            }
            if (has) {
                stady.setAttribute("Status", stady.getAttribute("Name").equals(current_stady_project) ? "On" : "Off");
            }
        }
    }

    // итог сметы (тыс.руб) или акта (руб) под таблицей
    public void setLabelItogo(String sum, boolean act, String typ) {
        // Act totals are in roubles, estimate totals in thousands of roubles.
        jLabel20.setText(act ? "Всего по акту: " + sum + " руб" : "Всего по смете: " + sum + " тыс.руб");
        // у смет МРР итог сметы (Vsego) - это Itogo
        Element root = CurrentSmeta.getDocumentElement();
        // MRR estimates keep the total in both Itogo and Vsego. The file is saved only when one of
        // them differs, so showing the estimate repeatedly does not save it each time.
        if (typ.startsWith("MRR") && !(sum.equals(root.getAttribute("Vsego")) && sum.equals(root.getAttribute("Itogo")))) {
            root.setAttribute("Itogo", sum);
            root.setAttribute("Vsego", sum);
            SaveSmeta();
        }
    }

    // загрузка нормативных баз (*.apb) в TreeDoc, по потоку на базу
    private void loadBases() {
        // Creates an empty TreeDoc with root "bases" and starts one BaseLoadThread per base file,
        // sorted by name. At most root2elem.length (15) bases are loaded. Every thread is joined
        // before the method returns, so TreeDoc is complete before the tree is built.
        // Globals.PathBase must exist, because list returns null otherwise and the sort fails.
        try {
            TreeDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
        Element root = TreeDoc.createElement("bases");
        TreeDoc.appendChild(root);
        String[] names = new File(Globals.PathBase).list((dir, name) -> name.endsWith(Globals.sBasesFileExt));
        java.util.Arrays.sort(names);
        ArrayList threads = new ArrayList();
        for (int i = 0; i < names.length && i < root2elem.length; i++) {
            bazeZ_all.add(Globals.PathBase + names[i]);
            bases_all.add(names[i]);
            // выбора баз в программе нет: выбраны все найденные базы
            BasesSet.add(Globals.PathBase + names[i]);
            // Each base element gets its file name as Name and is passed to its thread together
            // with the root; it is not appended here.
            Element base = TreeDoc.createElement("base");
            base.setAttribute("Name", names[i]);
            threads.add(new BaseLoadThread(this, false, root, base, Globals.PathBase + names[i], kdB, i));
        }
        for (Object t : threads) {
            try {
                ((BaseLoadThread) t).thr.join();
            } catch (InterruptedException ex) {
                // An interrupt restores the thread's flag and the loop goes on joining the
                // remaining threads.
                Thread.currentThread().interrupt();
            }
        }
    }

    // сборник из базы: расшифровка ключом и чтение файла из zip
    public Document LoadDocumentFromZip(String base, String entry, String key) {
        // Reads the whole base file, decrypts it with DesEncrypter and the given key, and reads
        // the result as a zip archive. The entry whose name matches exactly is parsed as XML.
        // Returns null when no entry matches or when any step fails; the failure is printed.
        try {
            byte[] b = java.nio.file.Files.readAllBytes(new File(base).toPath());
            java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(new DesEncrypter(key).decryptStr(b)));
            java.util.zip.ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.getName().equals(entry)) {
                    // The parser reads from the zip stream positioned at this entry, so only this
                    // entry's bytes are parsed.
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(zis));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // дерево баз: базы, сборники и разделы (без самих норм)
    private static class NormTreeModel implements javax.swing.tree.TreeModel {

        /**
         * Read-only tree view over TreeDoc that shows bases, collections and sections. Rasc
         * elements are left out because the norms appear in jTable4. Children are rebuilt as new
         * AdapterNode wrappers on every call, and the listener methods ignore listeners, so the
         * model never fires change events.
         */
        private ArrayList children(Object parent) {
            ArrayList res = new ArrayList();
            org.w3c.dom.NodeList nl = ((AdapterNode) parent).domNode.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                // Text and whitespace nodes are skipped along with the rasc elements.
                if (nl.item(i) instanceof Element && !nl.item(i).getNodeName().equals("rasc")) {
                    res.add(new AdapterNode(nl.item(i)));
                }
            }
            return res;
        }

        /**
         * The root is hidden (setRootVisible false), so its base elements appear as top-level
         * nodes.
         */
        public Object getRoot() {
            return new AdapterNode(TreeDoc.getDocumentElement());
        }

        public Object getChild(Object parent, int index) {
            return children(parent).get(index);
        }

        public int getChildCount(Object parent) {
            return children(parent).size();
        }

        /**
         * A section that holds only norms has no child nodes here and is drawn as a leaf.
         */
        public boolean isLeaf(Object node) {
            return getChildCount(node) == 0;
        }

        public int getIndexOfChild(Object parent, Object child) {
            ArrayList c = children(parent);
            for (int i = 0; i < c.size(); i++) {
                // Wrappers are new on every call, so children are matched by the wrapped DOM node,
                // not by the wrapper.
                if (((AdapterNode) c.get(i)).domNode == ((AdapterNode) child).domNode) {
                    return i;
                }
            }
            return -1;
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public void addTreeModelListener(javax.swing.event.TreeModelListener l) {
        }

        public void removeTreeModelListener(javax.swing.event.TreeModelListener l) {
        }
    }

    // выбран раздел сборника: его нормы в jTable4
    private void jTree1ValueChanged() {
        // Fills jTable4 and normNodes with the rasc children of the selected node, in the same
        // order. A rasc with an Occupation attribute is an MRR performer and shows a running
        // number, the occupation and the salary index. Other norms show code, name, unit, Xmin,
        // Xmax, A and B. mrr is set from each rasc in turn, so the header and widths follow the
        // last one.
        Object sel = jTree1.getLastSelectedPathComponent();
        normNodes.clear();
        Vector rows = new Vector();
        boolean mrr = false;
        if (sel != null) {
            org.w3c.dom.NodeList nl = ((AdapterNode) sel).domNode.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                if (nl.item(i).getNodeName().equals("rasc")) {
                    Element n = (Element) nl.item(i);
                    normNodes.add(n);
                    mrr = n.hasAttribute("Occupation");
                    rows.add(new Vector(java.util.Arrays.asList(mrr
                            ? new String[]{"" + normNodes.size(), n.getAttribute("Occupation"), n.getAttribute("IndexSalary")}
                            : new String[]{n.getAttribute("Code"), n.getAttribute("Name"), n.getAttribute("Unit"), n.getAttribute("Xmin"),
                                n.getAttribute("Xmax"), n.getAttribute("A"), n.getAttribute("B")})));
                }
            }
        }
        String[] cols = mrr ? new String[]{"№", "Должность", "Кзп"} : new String[]{"Код", "Наименование", "Ед. изм.", "Xmin", "Xmax", "A", "B"};
        jTable4.setModel(new javax.swing.table.DefaultTableModel(rows, new Vector(java.util.Arrays.asList(cols))));
        if (mrr) {
            AF.setRowWidthTablrascNormsMRR(this);
        } else {
            AF.setRowWidthTablrascNorms3M(this);
        }
        // The description is cleared because the old norm's row is gone.
        jEditorPane1.setText("");
    }

    /**
     * The table row indexes normNodes; no selection, or a row outside the list, gives null.
     */
    private Element selectedNorm() {
        int row = jTable4.getSelectedRow();
        return row < 0 || row >= normNodes.size() ? null : (Element) normNodes.get(row);
    }

    // выбрана норма: ее описание
    private void jTable4SelectionChanged() {
        // Only norms that have a stadyproekt element get a description; the caret is moved to the
        // top so the text starts at its beginning.
        Element norm = selectedNorm();
        if (norm != null && norm.getElementsByTagName("stadyproekt").getLength() > 0) {
            jEditorPane1.setText(AF.textForRasc(AC, this, norm));
            jEditorPane1.setCaretPosition(0);
        }
    }

    // Добавить выбранную норму в смету 2П/2ПС
    private void jButton50ActionPerformed() {
        // MRR estimates add an imported copy of the selected performer, or an empty rasc when no
        // performer is selected. 3P estimates always start from an empty rasc. 2P estimates need
        // an open 2P estimate and a selected norm that is not a performer. In every case perenos
        // is set, so completing the dialog appends the row.
        if (isMRR()) {
            // исполнитель из сборника МРР или новый, вводимый в диалоге
            Element norm = selectedNorm();
            // importNode with deep copy makes an independent copy owned by the estimate document,
            // so editing it never changes TreeDoc.
            dialogRasc = norm != null && norm.hasAttribute("Occupation") ? (Element) CurrentSmeta.importNode(norm, true) : CurrentSmeta.createElement("rasc");
            perenos = true;
            launch_jButton11ActionPerformed();
            return;
        }
        if (is3P()) {
            dialogRasc = CurrentSmeta.createElement("rasc");
            perenos = true;
            launch_jButton11ActionPerformed();
            return;
        }
        Element norm = selectedNorm();
        if (CurrentSmeta == null || !is2P() || norm == null || norm.hasAttribute("Occupation")) {
            JOptionPane.showMessageDialog(this, "Откройте смету 2П и выберите норму в базе", "Добавление нормы", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // As above, the norm is deep-copied into the estimate, so the base document stays
        // unchanged.
        dialogRasc = (Element) CurrentSmeta.importNode(norm, true);
        perenos = true;
        launch_jButton11ActionPerformed();
    }

    // поля ввода диалога расчета по типу нормы
    private static String[][] rascInputs(Element rasc) {
        // Typ is parsed with a "0" prefix, so an empty Typ gives 0 and "15" gives 15. A norm with
        // an item45678m element is treated as type 22 when Typ is 18, otherwise as type 5.
        int typ = (int) Double.parseDouble("0" + rasc.getAttribute("Typ"));
        if (rasc.getElementsByTagName("item45678m").getLength() > 0) {
            typ = typ == 18 ? 22 : 5;
        }
        ArrayList res = new ArrayList();
        // Xzad is asked for every type except 18, 19–21 and 27. Examples: type 15 asks Xzad,
        // Count_N1 (with UnitB) and Count_N; type 18 asks Tarif and Count_N; 18 with item45678m
        // becomes 22 and asks Xzad, Tarif and Count_N; type 20 asks Count_N1 and Count_N.
        if (typ != 18 && (typ < 19 || typ > 21) && typ != 27) {
            res.add(new String[]{"Xzad", "X (" + rasc.getAttribute("Unit") + ")"});
        }
        if (typ == 15 || (typ >= 19 && typ <= 21) || typ == 27) {
            res.add(new String[]{"Count_N1", typ == 15 ? "Количество (" + rasc.getAttribute("UnitB") + ")" : "Количество"});
        }
        if (typ == 18 || typ == 22) {
            res.add(new String[]{"Tarif", "Ставка, руб/чел.дн"});
        }
        // The number of objects is always the last input.
        res.add(new String[]{"Count_N", "Количество объектов"});
        return (String[][]) res.toArray(new String[0][]);
    }

    // Диалог расчета строки: ввод X, количеств и ставки
    public void launch_jButton11ActionPerformed() {
        // MRR rows go to the performer dialog. The row is the new dialogRasc, or the selected
        // performer, which is null when mrrRow is -1 because item(-1) returns null. A new
        // performer is appended to the root, and both MRR selections point at it as the last rasc.
        if (isMRR()) {
            Element p = perenos ? dialogRasc : (Element) CurrentSmeta.getElementsByTagName("rasc").item(mrrRow());
            if (p != null && performerDialog(p)) {
                if (perenos) {
                    CurrentSmeta.getDocumentElement().appendChild(p);
                    row_mrr = row_mrr2 = CurrentSmeta.getElementsByTagName("rasc").getLength() - 1;
                }
                perenos = false;
                SaveSmeta();
                LoadSmeta(Globals.PathWork + pathsmeta);
            }
            return;
        }
        // Without perenos the row is looked up by the ID in column 0 of the selected table row, so
        // a norm row must be selected; the callers check isRascRow first.
        Element rasc = perenos ? dialogRasc : (Element) CommonUtils.getNode_racs((String) Rasc_table.getValueAt(Rasc_table.getSelectedRow(), 0));
        if (rasc == null) {
            return;
        }
        // 3P rows are work items and use the work dialog instead of the numeric inputs.
        if (is3P()) {
            if (workDialog(rasc)) {
                rascDone(rasc);
            }
            return;
        }
        String[][] inputs = rascInputs(rasc);
        JTextField[] fields = new JTextField[inputs.length];
        JPanel p = new JPanel(new GridLayout(inputs.length * 2 + 1, 1));
        p.add(new JLabel(rasc.getAttribute("Code") + " " + rasc.getAttribute("Name")));
        for (int i = 0; i < inputs.length; i++) {
            String v = rasc.getAttribute(inputs[i][0]);
            // An empty Count_N is shown as 1; the other fields show their stored values.
            fields[i] = new JTextField(v.isEmpty() && inputs[i][0].equals("Count_N") ? "1" : v, 20);
            p.add(new JLabel(inputs[i][1]));
            p.add(fields[i]);
        }
        while (true) {
            if (JOptionPane.showConfirmDialog(this, p, "Расчет стоимости", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
            // The first field that does not parse is named in the message. The same panel is shown
            // again, so the typed values stay.
            int bad = -1;
            for (int i = 0; i < inputs.length && bad < 0; i++) {
                try {
                    Double.parseDouble(fields[i].getText().trim().replace(',', '.'));
                } catch (NumberFormatException ex) {
                    bad = i;
                }
            }
            if (bad < 0) {
                break;
            }
            JOptionPane.showMessageDialog(this, "Введите число: " + inputs[bad][1], "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        // Values are stored trimmed and with a dot as decimal mark.
        for (int i = 0; i < inputs.length; i++) {
            rasc.setAttribute(inputs[i][0], fields[i].getText().trim().replace(',', '.'));
        }
        rascDone(rasc);
    }

    // строка из диалога расчета: новая добавляется, измененная пересчитывается
    private void rascDone(Element rasc) {
        // A new row is added with its charge references moved. An edited row is saved and
        // reloaded, and its row index is selected again.
        if (perenos) {
            perenos = false;
            addRasc(rasc);
        } else {
            int row = Rasc_table.getSelectedRow();
            SaveSmeta();
            LoadSmeta(Globals.PathWork + pathsmeta);
            Rasc_table.setRowSelectionInterval(row, row);
        }
    }

    // исполнитель сметы МРР: должность, Тф, Ч (целое), И
    private boolean performerDialog(Element p) {
        // Edits occupation, time, number of people and salary index in one dialog, repeated until
        // performerError returns null. On cancel the element is unchanged; on OK the values are
        // stored trimmed and with a dot.
        String[] attrs = {"Occupation", "TimeIsp", "CountIsp", "IndexSalary"};
        String[] labels = {"Должность", "Тф - время участия", "Ч - количество исполнителей (целое)", "И - коэффициент зарплаты"};
        JTextField[] f = new JTextField[4];
        JPanel panel = new JPanel(new GridLayout(8, 1));
        for (int i = 0; i < 4; i++) {
            f[i] = new JTextField(p.getAttribute(attrs[i]), 30);
            panel.add(new JLabel(labels[i]));
            panel.add(f[i]);
        }
        while (true) {
            if (JOptionPane.showConfirmDialog(this, panel, "Исполнитель", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return false;
            }
            String bad = performerError(f[0].getText(), f[1].getText(), f[2].getText(), f[3].getText());
            if (bad == null) {
                break;
            }
            JOptionPane.showMessageDialog(this, "Неверное значение: " + bad, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        for (int i = 0; i < 4; i++) {
            p.setAttribute(attrs[i], f[i].getText().trim().replace(',', '.'));
        }
        return true;
    }

    // null, если данные исполнителя верны, иначе имя неверного поля
    static String performerError(String occupation, String time, String count, String index) {
        // The checks run in order and the first failure is returned. Examples: ("Инженер", "1,5",
        // "2", "1.2") gives null; a count of "2.5", "-1" or "" gives "Ч"; a time of "x" gives "Тф,
        // И"; a blank occupation gives "Должность".
        if (occupation.trim().isEmpty()) {
            return "Должность";
        }
        if (!count.trim().matches("\\d+")) {
            return "Ч";
        }
        try {
            Double.parseDouble(time.trim().replace(',', '.'));
            Double.parseDouble(index.trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return "Тф, И";
        }
        return null;
    }

    // работа сметы 3П: наименование и включенные исполнители из списка должностей
    private boolean workDialog(Element rasc) {
        // Rows come from the work's own isps elements when it has any. Otherwise they come from
        // the performers list, unticked, with 1 person and 0 days. Column 0 is a check box and
        // column 1, the occupation, cannot be edited.
        Vector rows = new Vector();
        org.w3c.dom.NodeList own = rasc.getElementsByTagName("isps");
        // own.getLength() decides where every column's value comes from, so a work that already
        // has performers never reads the global list.
        org.w3c.dom.NodeList list = own.getLength() > 0 ? own : Performers.m_xDoc.getElementsByTagName("isps");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            rows.add(new Vector(java.util.Arrays.asList(own.getLength() > 0 && e.getAttribute("Status").equals("true"), e.getAttribute("Name"),
                    own.getLength() > 0 ? e.getAttribute("KolvoDolg") : "1", own.getLength() > 0 ? e.getAttribute("KolvoDney") : "0", e.getAttribute("Tarif"))));
        }
        javax.swing.table.DefaultTableModel m = new javax.swing.table.DefaultTableModel(rows,
                new Vector(java.util.Arrays.asList("", "Должность", "Человек", "Дней", "Ставка, руб/день"))) {
            @Override
            public Class getColumnClass(int c) {
                return c == 0 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                return c != 1;
            }
        };
        JTable t = new JTable(m);
        t.getColumnModel().getColumn(0).setMaxWidth(30);
        JTextField name = new JTextField(rasc.getAttribute("Name"));
        JPanel p = new JPanel(new BorderLayout());
        p.add(name, BorderLayout.NORTH);
        JScrollPane sp = new JScrollPane(t);
        sp.setPreferredSize(new Dimension(600, 250));
        p.add(sp, BorderLayout.CENTER);
        name.setBorder(javax.swing.BorderFactory.createTitledBorder("Наименование работы"));
        while (true) {
            if (JOptionPane.showConfirmDialog(this, p, "Работа по трудоемкости", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return false;
            }
            // A cell still being edited is committed first, so the value typed last is validated
            // and saved.
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
            String bad = name.getText().trim().isEmpty() ? "Наименование работы" : null;
            for (int i = 0; i < m.getRowCount() && bad == null; i++) {
                for (int c = 2; c < 5; c++) {
                    try {
                        // People, days and rate must all parse as numbers; the message names the
                        // occupation and the column of the first bad cell.
                        Double.parseDouble(((String) m.getValueAt(i, c)).trim().replace(',', '.'));
                    } catch (NumberFormatException ex) {
                        bad = m.getValueAt(i, 1) + ": " + m.getColumnName(c);
                    }
                }
            }
            if (bad == null) {
                break;
            }
            JOptionPane.showMessageDialog(this, "Неверное значение: " + bad, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        setWork(rasc, name.getText().trim(), m);
        return true;
    }

    // наименование и исполнители (isp/isps) работы из таблицы: включено, должность, человек, дней, ставка
    static void setWork(Element rasc, String name, javax.swing.table.TableModel m) {
        // Replaces all isp elements of the work with one new isp that holds an isps element per
        // table row, in table order. Status is "true" only for a ticked check box, so an empty
        // cell counts as false.
        rasc.setAttribute("Name", name);
        // The live node list is queried again after each removal, because removing a node changes
        // it.
        while (rasc.getElementsByTagName("isp").getLength() > 0) {
            rasc.removeChild(rasc.getElementsByTagName("isp").item(0));
        }
        Element isp = rasc.getOwnerDocument().createElement("isp");
        rasc.appendChild(isp);
        for (int i = 0; i < m.getRowCount(); i++) {
            Element e = rasc.getOwnerDocument().createElement("isps");
            e.setAttribute("Status", "" + Boolean.TRUE.equals(m.getValueAt(i, 0)));
            e.setAttribute("Name", (String) m.getValueAt(i, 1));
            e.setAttribute("KolvoDolg", ((String) m.getValueAt(i, 2)).trim().replace(',', '.'));
            e.setAttribute("KolvoDney", ((String) m.getValueAt(i, 3)).trim().replace(',', '.'));
            e.setAttribute("Tarif", ((String) m.getValueAt(i, 4)).trim().replace(',', '.'));
            isp.appendChild(e);
        }
    }

    // новая строка в раздел выбранной строки (или в смету без разделов), перенумерация ссылок начислений
    void addRasc(Element rasc) {
        // The new row goes to the end of the section active at the selected row, or at row 0 when
        // nothing is selected; without sections it goes to the end of the estimate. Example: a
        // section whose header is at row 4 with two norms gives before = 6, its last norm. That
        // row is selected so the renumbering helpers see the insertion right after it, before the
        // table is reloaded.
        Element root = CurrentSmeta.getDocumentElement();
        int row = Math.max(Rasc_table.getSelectedRow(), 0);
        boolean units = root.getElementsByTagName("Unit").getLength() > 0;
        Element unit = units ? CommonUtils.Find_active_subchapter(row) : root;
        // строка добавляется в конец раздела: выбирается строка перед ней (последняя расценка
        // раздела или его заголовок)
        int before = (units ? Integer.parseInt(unit.getAttribute("subtable")) : -1) + unit.getElementsByTagName("rasc").getLength();
        unit.appendChild(rasc);
        // Only the new row's stage flags are set, for the estimate's stage.
        StadyOnRascs(rasc);
        selectRow(before);
        renumberAfterInsert(unit);
        CommonUtils.setIDRow(Globals.PathWork + pathsmeta);
        LoadSmeta(Globals.PathWork + pathsmeta);
        // The old selection index is restored, clamped to the new last row.
        Rasc_table.setRowSelectionInterval(Math.min(row, Rasc_table.getRowCount() - 1), Math.min(row, Rasc_table.getRowCount() - 1));
        CommonUtils.SetRow_in_RaskTable_2P_after_adding();
    }

    // сдвиг ссылок начислений сметы на строки после позиции end
    private static void shiftMainKonc(int end, int shift) {
        // Moves every row number in the Apply_Rows of the first koncovki element in document order
        // that is greater than end by shift. Example: "3,5-7,12" with end 5 and shift 2 becomes
        // "3,5-9,14". Tokens that are not plain numbers stay as they are.
        Element root = CurrentSmeta.getDocumentElement();
        org.w3c.dom.NodeList main = ((Element) root.getElementsByTagName("koncovki").item(0)).getElementsByTagName("konc");
        for (int i = 0; i < main.getLength(); i++) {
            Element konc = (Element) main.item(i);
            String[] tokens = konc.getAttribute("Apply_Rows").split(",");
            for (int t = 0; t < tokens.length; t++) {
                String[] lr = tokens[t].split("-");
                for (int j = 0; j < lr.length; j++) {
                    lr[j] = lr[j].matches("\\d+") && Integer.parseInt(lr[j]) > end ? "" + (Integer.parseInt(lr[j]) + shift) : lr[j];
                }
                tokens[t] = String.join("-", lr);
            }
            konc.setAttribute("Apply_Rows", String.join(",", tokens));
        }
    }

    /**
     * A negative row clears the selection, which the renumbering helpers read as no anchor row.
     */
    private static void selectRow(int row) {
        if (row < 0) {
            Rasc_table.clearSelection();
        } else {
            Rasc_table.setRowSelectionInterval(row, row);
        }
    }

    // ссылки начислений после строки, вставленной за выбранной строкой таблицы
    private static void renumberAfterInsert(Element unit) {
        // Must run while Rasc_table still shows the old rows, with the anchor row selected.
        Element root = CurrentSmeta.getDocumentElement();
        if (unit != root) {
            CommonUtils.New_Index_Konc_after_Adding(unit, 1);
            CommonUtils.New_Index_Koncovki(unit, 1);
        } else {
            CommonUtils.New_Index_Koncovki_in_Smeta(root, 1);
        }
    }

    // ссылки начислений перед удалением выбранной строки-расценки
    private static void renumberBeforeDelete(Element unit) {
        // Must run before the node is removed, while the selected row is still the one being
        // deleted.
        Element root = CurrentSmeta.getDocumentElement();
        int row = Rasc_table.getSelectedRow();
        CommonUtils.New_Index_Diapozon_After_Deleting(unit, row);
        CommonUtils.New_Index_Konc_after_Delete_Rasc(unit, -1);
        if (unit != root) {
            CommonUtils.New_Index_Konc_after_Delete_Rasc((Element) root.getElementsByTagName("koncovki").item(0), -1);
            CommonUtils.New_Index_Koncovki_after_Deleting(unit, -1);
        }
    }

    /**
     * Norm rows carry the text "rasc" in the mark column.
     */
    private static boolean isRascRow(int row) {
        return row >= 0 && "rasc".equals(Rasc_table.getValueAt(row, markCol()));
    }

    // раздел строки row (или корень сметы без разделов)
    private static Element unitOf(int row) {
        // Estimates without any Unit element keep their norms directly under the root.
        Element root = CurrentSmeta.getDocumentElement();
        return root.getElementsByTagName("Unit").getLength() > 0 ? CommonUtils.Find_active_subchapter(row) : root;
    }

    /**
     * The row is clamped to the new last row, for example after the last row was deleted.
     */
    private void reloadAndSelect(int row) {
        CommonUtils.setIDRow(Globals.PathWork + pathsmeta);
        LoadSmeta(Globals.PathWork + pathsmeta);
        selectRow(Math.min(row, Rasc_table.getRowCount() - 1));
    }

    // строка-исполнитель, выбранная на экране МРР (-1 - не исполнитель)
    private static int mrrRow() {
        // Returns -1 when the stored index is not below the number of rasc elements, for example
        // index 3 with three performers.
        int row = CurrentSmeta.getDocumentElement().getAttribute("Typ2").equals("MRR1") ? row_mrr : row_mrr2;
        return row < CurrentSmeta.getElementsByTagName("rasc").getLength() ? row : -1;
    }

    // Изменить, удалить, скопировать, переместить исполнителя на экране МРР
    void mrrAction(String action) {
        // Works on the root's rasc children at the stored index and stores the new index for both
        // MRR screens. A copy goes right after the original and becomes selected. Up and down swap
        // with the neighbour, but only when one exists. After a delete the same index points at
        // the next performer, or past the end, where mrrRow gives -1.
        int row = mrrRow();
        if (row < 0) {
            return;
        }
        Element root = CurrentSmeta.getDocumentElement();
        org.w3c.dom.NodeList list = root.getElementsByTagName("rasc");
        Node rasc = list.item(row);
        if (action.equals("edit")) {
            perenos = false;
            launch_jButton11ActionPerformed();
            return;
        } else if (action.equals("delete")) {
            if (JOptionPane.showConfirmDialog(this, "Удалить исполнителя?", "Удаление", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            root.removeChild(rasc);
        } else if (action.equals("copy")) {
            root.insertBefore(rasc.cloneNode(true), rasc.getNextSibling());
            row++;
        } else if (action.equals("up") && row > 0) {
            root.insertBefore(rasc, list.item(row - 1));
            row--;
        } else if (action.equals("down") && row < list.getLength() - 1) {
            // Moving the next performer in front of the current one is the same as moving the
            // current one down.
            root.insertBefore(list.item(row + 1), rasc);
            row++;
        }
        row_mrr = row;
        row_mrr2 = row;
        SaveSmeta();
        LoadSmeta(Globals.PathWork + pathsmeta);
    }

    // Изменить: расценка - диалог расчета, раздел - наименование
    private void jButton11ActionPerformed() {
        // Chooses the edit by the kind of row, read from the mark column and the label in column
        // 1: norm row, charge row, estimate or section total, or section header. Any other row
        // does nothing.
        int row = Rasc_table.getSelectedRow();
        if (isMRR()) {
            mrrAction("edit");
        } else if (isRascRow(row)) {
            perenos = false;
            launch_jButton11ActionPerformed();
        } else if (isKoncRow(row)) {
            jButton15ActionPerformed();
        } else if (row >= 0 && ("Всего по смете:".equals(Rasc_table.getValueAt(row, 1)) || "Всего по разделу".equals(Rasc_table.getValueAt(row, 1)))) {
            editVsego(row);
        } else if (row >= 0 && "Раздел".equals(Rasc_table.getValueAt(row, 1))) {
            Element unit = CommonUtils.Find_active_subchapter(row);
            String name = (String) JOptionPane.showInputDialog(this, "Наименование раздела:", "Раздел", JOptionPane.PLAIN_MESSAGE, null, null, unit.getAttribute("subname"));
            if (name != null && !name.trim().isEmpty()) {
                unit.setAttribute("subname", name.trim());
                // Only a non-blank name is stored; the table is then refreshed with the header row
                // selected again.
                reloadAndSelect(row);
            }
        }
    }

    // Удалить расценку или раздел со строками
    private void jButton12ActionPerformed() {
        // Charge rows are deleted through deleteKonc; norm rows and section headers are deleted
        // after a confirmation, and other rows are ignored.
        if (isMRR()) {
            mrrAction("delete");
            return;
        }
        int row = Rasc_table.getSelectedRow();
        boolean header = row >= 0 && "Раздел".equals(Rasc_table.getValueAt(row, 1));
        if (isKoncRow(row)) {
            if (JOptionPane.showConfirmDialog(this, "Удалить начисление?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                deleteKonc(row);
            }
            return;
        }
        if (!isRascRow(row) && !header) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, header ? "Удалить раздел со всеми расценками?" : "Удалить расценку?", "Удаление", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        deleteRow(row);
    }

    /**
     * The row is selected first because the renumbering helpers read the selection. For a section
     * header the whole Unit is removed after its charge references are updated. For a norm row the
     * references are updated before its rasc element is removed.
     */
    void deleteRow(int row) {
        selectRow(row);
        Element unit = unitOf(row);
        Node node;
        if ("Раздел".equals(Rasc_table.getValueAt(row, 1))) {
            CommonUtils.New_Index_Koncovki_after_delete_subchapter(unit);
            node = unit;
        } else {
            renumberBeforeDelete(unit);
            node = CommonUtils.getNode_racs((String) Rasc_table.getValueAt(row, 0));
        }
        node.getParentNode().removeChild(node);
        reloadAndSelect(row);
    }

    // Создать копию расценки сразу за ней
    private void jButton13ActionPerformed() {
        // Only norm rows can be copied; in MRR estimates the action goes to mrrAction.
        if (isMRR()) {
            mrrAction("copy");
            return;
        }
        int row = Rasc_table.getSelectedRow();
        if (isRascRow(row)) {
            copyRow(row);
        }
    }

    /**
     * The clone goes right after the original. References are moved by one with the original row
     * as anchor, and the reload selects the copy at row + 1.
     */
    void copyRow(int row) {
        selectRow(row);
        Node rasc = CommonUtils.getNode_racs((String) Rasc_table.getValueAt(row, 0));
        rasc.getParentNode().insertBefore(rasc.cloneNode(true), rasc.getNextSibling());
        renumberAfterInsert(unitOf(row));
        reloadAndSelect(row + 1);
    }

    /**
     * Skips text nodes and other elements such as koncovki; returns null at either end of the
     * parent.
     */
    private static Element siblingRasc(Node rasc, boolean up) {
        Node n = up ? rasc.getPreviousSibling() : rasc.getNextSibling();
        while (n != null && !n.getNodeName().equals("rasc")) {
            n = up ? n.getPreviousSibling() : n.getNextSibling();
        }
        return (Element) n;
    }

    /**
     * Same walk as siblingRasc, looking for the neighbouring Unit.
     */
    private static Element siblingUnit(Node unit, boolean up) {
        Node n = up ? unit.getPreviousSibling() : unit.getNextSibling();
        while (n != null && !n.getNodeName().equals("Unit")) {
            n = up ? n.getPreviousSibling() : n.getNextSibling();
        }
        return (Element) n;
    }

    // Переместить расценку вверх/вниз; на границе раздела - в соседний раздел
    void moveRasc(boolean up) {
        // Inside a section the row swaps with its neighbouring norm. At the first or last norm of
        // a section it moves to the adjacent section instead: to the end of the previous section,
        // or in front of the first norm of the next one. At the edge of the first or last section,
        // or without sections, nothing moves.
        if (isMRR()) {
            mrrAction(up ? "up" : "down");
            return;
        }
        int row = Rasc_table.getSelectedRow();
        if (!isRascRow(row)) {
            return;
        }
        Node rasc = CommonUtils.getNode_racs((String) Rasc_table.getValueAt(row, 0));
        Node parent = rasc.getParentNode();
        Element next = siblingRasc(rasc, up);
        if (next != null) {
            // внутри раздела строки меняются местами, ссылки остаются на своих строках
            parent.insertBefore(up ? rasc : next, up ? next : rasc);
            reloadAndSelect(up ? row - 1 : row + 1);
            return;
        }
        Element unit = parent.getNodeName().equals("Unit") ? siblingUnit(parent, up) : null;
        if (unit == null) {
            return;
        }
        // строка перед местом вставки (номер после удаления строки): последняя расценка
        // предыдущего раздела или заголовок следующего
        int before = up ? row - 1 : row + 1;
        // Walks from the neighbouring row to the previous section's total row, going up, or to the
        // next section's header, going down. Example, going down: moving row 5 when the next
        // header is at row 8 gives before = 7, which is the header's index once row 5 is removed,
        // and the moved row is then selected at row 8.
        while (!Rasc_table.getValueAt(before, 1).equals(up ? "Итого по разделу" : "Раздел")) {
            before += up ? -1 : 1;
        }
        before = before - 1;
        // References are moved out while the old row is still selected, and then moved in, with
        // the row before the insertion point selected.
        renumberBeforeDelete((Element) parent);
        parent.removeChild(rasc);
        // The koncovki element of the target section is the starting point; the first rasc after
        // it is the first norm, and null appends the row.
        unit.insertBefore(rasc, up ? null : siblingRasc(unit.getElementsByTagName("koncovki").item(0), false));
        selectRow(before);
        renumberAfterInsert(unit);
        reloadAndSelect(before + 1);
    }

    // Поправки и коэффициенты выбранной расценки
    private void jButton14ActionPerformed() {
        // Fills the dialog for the selected norm and loads its first row into the edit fields
        // before showing the dialog modally.
        if (!isRascRow(Rasc_table.getSelectedRow())) {
            return;
        }
        inizializePopravki("");
        jTable1MouseClicked_add(null);
        Popravki_Dialog.setLocationRelativeTo(this);
        Popravki_Dialog.setVisible(true);
    }

    // Новый раздел сметы; первый раздел забирает строки сметы без разделов
    private void jButton7ActionPerformed() {
        // Sections exist only in 2P estimates.
        if (CurrentSmeta == null || !is2P()) {
            return;
        }
        String name = JOptionPane.showInputDialog(this, "Наименование раздела:", "Новый раздел", JOptionPane.PLAIN_MESSAGE);
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        addUnit(name.trim());
    }

    /**
     * The first section takes over every norm of the estimate. The root's row indexes move by one
     * for the header, and main charge references past the old rows move by two more. For example,
     * with four norms, a reference 6 becomes 8 and a reference 5 stays. Later sections are
     * appended after the existing ones, and main references past all sections move by three.
     */
    void addUnit(String name) {
        Element root = CurrentSmeta.getDocumentElement();
        org.w3c.dom.NodeList units = root.getElementsByTagName("Unit");
        Element unit = CurrentSmeta.createElement("Unit");
        unit.setAttribute("subname", name);
        unit.setAttribute("Vsego_po_pazdelu", "default");
        unit.appendChild(CurrentSmeta.createElement("koncovki"));
        // The new Unit joins the root only after the loop. Until then the moved norms leave the
        // live root list, so the loop drains it and ends.
        if (units.getLength() == 0) {
            org.w3c.dom.NodeList rascs = root.getElementsByTagName("rasc");
            int n = rascs.getLength();
            while (rascs.getLength() > 0) {
                unit.appendChild(rascs.item(0));
            }
            root.appendChild(unit);
            // строки сдвигаются на заголовок раздела, строки после них - еще на итоги раздела
            CommonUtils.Update_Index_after_first_subchapter(1);
            shiftMainKonc(n + 1, 2);
        } else {
            // строки после разделов сдвигаются на три строки нового раздела
            int end = 0;
            // Each section takes three rows (header and totals) plus its norms and charges.
            // Example: sections with 2 norms and 1 charge and with 3 norms and none give end = 6 +
            // 6 = 12.
            for (int i = 0; i < units.getLength(); i++) {
                end += 3 + ((Element) units.item(i)).getElementsByTagName("rasc").getLength() + ((Element) units.item(i)).getElementsByTagName("konc").getLength();
            }
            shiftMainKonc(end, 3);
            root.appendChild(unit);
        }
        CommonUtils.setIDRow(Globals.PathWork + pathsmeta);
        LoadSmeta(Globals.PathWork + pathsmeta);
        // After the reload the new section's row is selected by its name.
        CommonUtils.SetRow_in_RaskTable_2P_after_adding_Razdel(name);
    }

    // выбор активной стадии расценки в диалоге поправок
    JComboBox jComboBox6 = new JComboBox();
    /**
     * True while inizializePopravki refills jComboBox6; the stage listener then does nothing.
     */
    private boolean fillingPopravki;

    /**
     * Modal dialog with the corrections table on top and the edit fields below. A click on a table
     * row loads that row into the fields, and Save hands the edits to AF.SaveNewKoeff.
     */
    private void initPopravkiDialog() {
        Popravki_Dialog = new JDialog(this, "Поправки и коэффициенты", true);
        jTable1.setDefaultRenderer(String.class, new Table_Render_Popravki_List(12));
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked_add(evt);
            }
        });
        jScrollPane13.setViewportView(jTable1);
        jScrollPane13.setPreferredSize(new Dimension(880, 300));
        jButton20.setText("Сохранить");
        jButton20.addActionListener(e -> AF.SaveNewKoeff(AC, this));
        jComboBox6.addActionListener(e -> jComboBox6ActionPerformed());
        jTextArea11.setRows(2);
        jTextArea11.setLineWrap(true);
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("Активная стадия:"));
        p.add(jComboBox6);
        p.add(new JLabel("Наименование:"));
        p.add(new JScrollPane(jTextArea11));
        p.add(new JLabel("Доля / значение:"));
        p.add(jTextField9);
        jCheckBox2.setText("Усложняющий коэффициент");
        p.add(jCheckBox2);
        p.add(new JLabel());
        p.add(new JLabel("Коэффициент к составу проекта:"));
        p.add(jComboBox7);
        p.add(closeButton(Popravki_Dialog));
        p.add(jButton20);
        Popravki_Dialog.getContentPane().add(jScrollPane13, BorderLayout.CENTER);
        Popravki_Dialog.getContentPane().add(p, BorderLayout.SOUTH);
        Popravki_Dialog.pack();
    }

    /**
     * Null unless the selected estimate row is a norm row.
     */
    private static Element selectedRasc() {
        int row = Rasc_table.getSelectedRow();
        return isRascRow(row) ? (Element) CommonUtils.getNode_racs((String) Rasc_table.getValueAt(row, 0)) : null;
    }

    /**
     * Adds one dialog row with ID, flag, name and value. Type 15 norms also get the A and B check
     * box columns, which are null on all other rows so they cannot be edited.
     */
    private static void popravkaRow(Vector data, boolean t15, String id, String flag, String name, String value, Boolean a, Boolean b) {
        Vector v = new Vector(java.util.Arrays.asList(id, flag, name, value));
        if (t15) {
            v.add(a);
            v.add(b);
        }
        data.add(v);
    }

    // строки диалога поправок выбранной расценки в порядке, который ждет SaveNewKoeff:
    // стадия (строка 1), состав проекта (ID = номер строки), поправки, коэффициенты
    public void inizializePopravki(String s) {
        // Does nothing when the selected row is not a norm. The stage combo lists every stage of
        // the row and selects the last one whose Status is On; that stage supplies the share row
        // and the composition items. A composition item with Name1, Name2 … adds indented sub-rows
        // with the same ID until the next numbered name is missing.
        Element rasc = selectedRasc();
        if (rasc == null) {
            return;
        }
        boolean t15 = rasc.getAttribute("Typ").equals("15");
        Vector data = new Vector();
        popravkaRow(data, t15, "##s##", "", "Стадия проектирования", "", null, null);
        Element stady = null;
        // The combo refill would otherwise fire the stage listener, which saves and reloads the
        // estimate.
        fillingPopravki = true;
        jComboBox6.removeAllItems();
        org.w3c.dom.NodeList st = rasc.getElementsByTagName("stady");
        for (int i = 0; i < st.getLength(); i++) {
            jComboBox6.addItem(((Element) st.item(i)).getAttribute("Name"));
            if (((Element) st.item(i)).getAttribute("Status").equals("On")) {
                stady = (Element) st.item(i);
                jComboBox6.setSelectedIndex(i);
            }
        }
        fillingPopravki = false;
        // The stage share row is left out when no stage is On or when the estimate has no stage.
        if (stady != null && !current_stady_project.equals("Без стадии")) {
            popravkaRow(data, t15, stady.getAttribute("ID"), "", stady.getAttribute("Name"), stady.getAttribute("Dolya"), null, null);
        }
        popravkaRow(data, t15, "##v##", "", "Состав проекта, %", "", null, null);
        // "-" cannot be an XML element name, so without an active stage the list is empty and no
        // composition rows are added.
        org.w3c.dom.NodeList sost = stady == null ? rasc.getElementsByTagName("-") : stady.getElementsByTagName("sostav");
        for (int i = 0; i < sost.getLength(); i++) {
            Element e = (Element) sost.item(i);
            popravkaRow(data, t15, e.getAttribute("ID"), "", e.getAttribute("Name"), e.getAttribute("Dolya"), null, null);
            for (int k = 1; e.hasAttribute("Name" + k); k++) {
                popravkaRow(data, t15, e.getAttribute("ID"), "", "   -> " + e.getAttribute("Name" + k), e.getAttribute("Dolya" + k), null, null);
            }
        }
        popravkaRow(data, t15, "##p##", "", "Поправки", "", null, null);
        org.w3c.dom.NodeList zz = rasc.getElementsByTagName("popravka");
        for (int i = 0; i < zz.getLength(); i++) {
            Element e = (Element) zz.item(i);
            popravkaRow(data, t15, e.getAttribute("ID"), "", e.getAttribute("Name"), e.getAttribute("Dolya"), null, null);
        }
        popravkaRow(data, t15, "##k##", "", "Коэффициенты", "", null, null);
        KoeffIDhm.clear();
        jComboBox7.removeAllItems();
        org.w3c.dom.NodeList kf = rasc.getElementsByTagName("koeff");
        for (int i = 0; i < kf.getLength(); i++) {
            Element e = (Element) kf.item(i);
            // The $A$ and $B$ markers are removed from the name and shown as the A and B check
            // boxes; Hard = On is shown as "!" in the flag column.
            String name = e.getAttribute("Name").replace("$A$", "").replace("$B$", "");
            popravkaRow(data, t15, e.getAttribute("ID"), e.getAttribute("Hard").equals("On") ? "!" : "", name, e.getAttribute("Dolya"),
                    e.getAttribute("Name").contains("$A$"), e.getAttribute("Name").contains("$B$"));
            KoeffIDhm.put(name, Integer.valueOf(e.getAttribute("ID")));
            jComboBox7.addItem(name);
        }
        // The last combo entry removes all coefficients at once.
        jComboBox7.addItem("Удалить все коэффициенты");
        Vector cols = new Vector(java.util.Arrays.asList("", "", "Наименование", "Значение"));
        if (t15) {
            cols.add("A");
            cols.add("B");
        }
        // Column classes make columns 4 and 5 check boxes; only cells with a value there can be
        // edited.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(data, cols) {
            @Override
            public Class getColumnClass(int c) {
                return c >= 4 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                return c >= 4 && getValueAt(r, c) != null;
            }
        });
        AF.setPopravkiWidthsCols(this);
        // Row 0, the stage marker, is selected so the edit fields start from a defined row.
        if (jTable1.getRowCount() > 0) {
            jTable1.setRowSelectionInterval(0, 0);
        }
    }

    // группа строки: маркер ближайшего заголовка выше
    private static String popravkiGroup(int row) {
        // Walks up to the nearest "##" marker. Row 0 is always the stage marker, so the walk ends
        // there. Example: any row under "##k##" gives "##k##".
        while (row > 0 && !((String) jTable1.getValueAt(row, 0)).startsWith("##")) {
            row--;
        }
        return (String) jTable1.getValueAt(row, 0);
    }

    // выбранная строка поправок - в поля редактирования; на заголовках поля закрыты
    public void jTable1MouseClicked_add(java.awt.event.MouseEvent evt) {
        // The event is not used, and callers pass null. Marker rows clear and lock the name, value
        // and Save controls. The hard flag can be set only in the coefficient group and the
        // composition combo only in the composition group. The indent prefix of sub-items is
        // removed from the name shown.
        int row = jTable1.getSelectedRow();
        if (row < 0) {
            return;
        }
        String id = (String) jTable1.getValueAt(row, 0);
        boolean marker = id.startsWith("##");
        String group = popravkiGroup(row);
        jTextArea11.setEnabled(!marker);
        jTextField9.setEnabled(!marker);
        jButton20.setEnabled(!marker);
        jTextArea11.setText(marker ? "" : ((String) jTable1.getValueAt(row, 2)).replace("   -> ", ""));
        jTextField9.setText(marker ? "" : (String) jTable1.getValueAt(row, 3));
        jCheckBox2.setEnabled(!marker && group.equals("##k##"));
        jCheckBox2.setSelected(!marker && "!".equals(jTable1.getValueAt(row, 1)));
        jComboBox7.setEnabled(!marker && group.equals("##v##"));
        jComboBox7.setSelectedItem(null);
    }

    // другая активная стадия расценки
    private void jComboBox6ActionPerformed() {
        // Makes the chosen stage the only one that is On for the selected norm, then saves and
        // reloads. showRascTable2P keeps the selected table row, so selectedRasc finds the same
        // norm when the dialog is refilled. A null item appears while the combo is being emptied
        // and is ignored.
        Element rasc = selectedRasc();
        if (fillingPopravki || rasc == null || jComboBox6.getSelectedItem() == null) {
            return;
        }
        org.w3c.dom.NodeList st = rasc.getElementsByTagName("stady");
        for (int i = 0; i < st.getLength(); i++) {
            ((Element) st.item(i)).setAttribute("Status", ((Element) st.item(i)).getAttribute("Name").equals(jComboBox6.getSelectedItem()) ? "On" : "Off");
        }
        SaveSmeta();
        LoadSmeta(Globals.PathWork + pathsmeta);
        inizializePopravki("");
        jTable1MouseClicked_add(null);
    }

    // раздел (или корень сметы), чьи начисления показывает jTable3
    private static Element koncUnit;
    /**
     * Rows field of the charges dialog, such as "3,5-7"; jTextField43 holds the justification
     * text.
     */
    static JTextField jTextField42 = new JTextField();
    static JTextField jTextField43 = new JTextField();
    /**
     * The Vid attribute is an index into this array: 0 total, 1 percent of direct costs, 2 percent
     * of the last total, 3 fixed sum, 4 coefficient, 5 subtotal.
     */
    private static final String[] VID = {"итого", "от прямых затрат", "от посл. Итого", "доп.расходы", "коэффициент", "подитог"};
    /**
     * Modal charges dialog, built once by initKoncovkiDialog.
     */
    private JDialog Koncovki_Dialog;

    /**
     * Combo entries are written as "i - label", so the selected index equals Vid. Deleting in a
     * summary estimate removes the element directly, since summary estimates have no row
     * references to move. In other estimates the charge's table row is found and deleteKonc is
     * used.
     */
    private void initKoncovkiDialog() {
        Koncovki_Dialog = new JDialog(this, "Начисления", true);
        jTable3.setDefaultEditor(Object.class, null);
        jTable3.getSelectionModel().addListSelectionListener(e -> jTable3SelectionChanged());
        for (int i = 0; i < VID.length; i++) {
            jComboBox8.addItem(i + " - " + VID[i]);
        }
        jButton76.setText("Добавить");
        jButton76.addActionListener(e -> jButton76ActionPerformed());
        JButton jButton77 = new JButton("Изменить");
        jButton77.addActionListener(e -> jButton77ActionPerformed());
        jButton78.setText("Удалить");
        jButton78.addActionListener(e -> {
            int k = jTable3.getSelectedRow();
            if (k >= 0 && JOptionPane.showConfirmDialog(Koncovki_Dialog, "Удалить начисление?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                if (isSvod()) {
                    Node konc = koncList().item(k);
                    konc.getParentNode().removeChild(konc);
                    afterKoncChange(k - 1);
                } else {
                    // koncRow(0) is the total row, and charge k (0-based) comes right after it at
                    // offset k + 1. Example: total at row 10 makes the first charge row 11.
                    deleteKonc(koncRow(k + 1));
                }
            }
        });
        JPanel p = new JPanel(new GridLayout(0, 2));
        String[] labels = {"Наименование:", "Вид:", "Процент:", "Коэффициент:", "Сумма:", "Строки (например 3,5-7):", "Обоснование:"};
        Component[] fields = {new JScrollPane(jTextArea26), jComboBox8, jTextField39, jTextField40, jTextField41, jTextField42, jTextField43};
        for (int i = 0; i < labels.length; i++) {
            p.add(new JLabel(labels[i]));
            p.add(fields[i]);
        }
        p.add(jButton76);
        p.add(jButton77);
        p.add(jButton78);
        p.add(closeButton(Koncovki_Dialog));
        JScrollPane sp = new JScrollPane(jTable3);
        sp.setPreferredSize(new Dimension(700, 200));
        Koncovki_Dialog.getContentPane().add(sp, BorderLayout.CENTER);
        Koncovki_Dialog.getContentPane().add(p, BorderLayout.SOUTH);
        Koncovki_Dialog.pack();
    }

    /**
     * Charge rows carry their 1-based number as an Integer in the mark column.
     */
    private static boolean isKoncRow(int row) {
        return row >= 0 && Rasc_table.getValueAt(row, markCol()) instanceof Integer;
    }

    /**
     * Charges of the unit being edited: the konc elements of its first koncovki element. koncUnit
     * must be set.
     */
    private static org.w3c.dom.NodeList koncList() {
        return ((Element) koncUnit.getElementsByTagName("koncovki").item(0)).getElementsByTagName("konc");
    }

    // строка таблицы сметы: "Итого" раздела (k = 0) или его k-е начисление
    private static int koncRow(int k) {
        // Finds the total row that the unit's charges follow: "Итого по разделу" in a row that
        // belongs to this section, "Итого:" for a 3P root, or for a 2P root a label starting
        // "Итого по " that is not the section total. Returns that row plus k, or -1 when no label
        // matches.
        String itogo = koncUnit != CurrentSmeta.getDocumentElement() ? "Итого по разделу" : is3P() ? "Итого:" : "Итого по ";
        for (int i = 0; i < Rasc_table.getRowCount(); i++) {
            String label = (String) Rasc_table.getValueAt(i, 1);
            if (label.startsWith(itogo) && (koncUnit == CurrentSmeta.getDocumentElement() ? !label.equals("Итого по разделу")
                    : CommonUtils.Find_active_subchapter(i) == koncUnit)) {
                return i + k;
            }
        }
        return -1;
    }

    // Начисления сметы или раздела выбранной строки
    private void jButton15ActionPerformed() {
        // Summary estimates have no rows to pick, so row 0 stands in for the selection. After the
        // modal dialog closes, koncUnit is cleared so the next list defaults to the whole
        // estimate.
        int row = isSvod() ? 0 : Rasc_table.getSelectedRow();
        if (row < 0) {
            return;
        }
        openKonc(row);
        Koncovki_Dialog.setLocationRelativeTo(this);
        Koncovki_Dialog.setVisible(true);
        koncUnit = null;
    }

    /**
     * Uses the section of the row, or the root; if the row is a charge row, its 1-based number k
     * selects list row k - 1.
     */
    void openKonc(int row) {
        koncUnit = isSvod() ? CurrentSmeta.getDocumentElement() : CommonUtils.Find_active_subchapter_add_new_konc(row);
        inizializeKoncovki();
        Object k = isSvod() ? null : Rasc_table.getValueAt(row, markCol());
        if (k instanceof Integer && (Integer) k > 0) {
            jTable3.setRowSelectionInterval((Integer) k - 1, (Integer) k - 1);
        }
    }

    // строки начисления: номера и диапазоны через запятую
    static boolean koncRowsValid(String rows) {
        // Every comma-separated token must be a number or a range that CommonUtils.Check_Input
        // also accepts. Examples: "3,5-7" passes; "", "3,,5" and "3;5" fail. The split keeps empty
        // tokens, so double or trailing commas fail.
        boolean ok = !rows.isEmpty();
        for (String t : rows.split(",", -1)) {
            ok &= t.matches("\\d+") || (CommonUtils.Check_Input(t) && t.matches("\\d+-\\d+"));
        }
        return ok;
    }

    // список начислений (№, Наименование, Тип, Итого) сметы или открытого в диалоге раздела
    public void inizializeKoncovki() {
        // Without an open section the estimate's own charges are listed.
        if (koncUnit == null) {
            koncUnit = CurrentSmeta.getDocumentElement();
        }
        Vector rows = new Vector();
        org.w3c.dom.NodeList nl = koncList();
        for (int i = 0; i < nl.getLength(); i++) {
            Element k = (Element) nl.item(i);
            // The "0" prefix makes an empty Vid 0 ("итого"); a Vid beyond the array gets an empty
            // type name.
            int vid = (int) Double.parseDouble("0" + k.getAttribute("Vid"));
            rows.add(new Vector(java.util.Arrays.asList("" + (i + 1), k.getAttribute("Name"), vid < VID.length ? VID[vid] : "",
                    Okrugl(Double.parseDouble("0" + k.getAttribute("Summa"))), k.getAttribute("Status"))));
        }
        // столбец "Статус": Off - строк начисления больше нет
        jTable3.setModel(new javax.swing.table.DefaultTableModel(rows, new Vector(java.util.Arrays.asList("№", "Наименование", "Тип", "Итого", "Статус"))));
        jTable3.getColumnModel().getColumn(0).setMaxWidth(40);
    }

    /**
     * Loads the selected charge into the fields. Vid is clamped to the last combo index, so 9
     * shows as 5.
     */
    private void jTable3SelectionChanged() {
        int k = jTable3.getSelectedRow();
        if (k < 0 || koncUnit == null) {
            return;
        }
        Element konc = (Element) koncList().item(k);
        jTextArea26.setText(konc.getAttribute("Name"));
        jComboBox8.setSelectedIndex(Math.min((int) Double.parseDouble("0" + konc.getAttribute("Vid")), VID.length - 1));
        jTextField39.setText(konc.getAttribute("Proc"));
        jTextField40.setText(konc.getAttribute("Koeff"));
        jTextField41.setText(konc.getAttribute("Summa"));
        jTextField42.setText(konc.getAttribute("Apply_Rows"));
        jTextField43.setText(konc.getAttribute("Justification"));
    }

    // поля диалога в начисление; false - строки или числа введены неверно
    private boolean koncFromFields(Element konc) {
        // Spaces are removed from the rows. Summary estimates skip the row check because they have
        // no rows. Blank numbers default to percent 0, coefficient 1 and sum 0, so an empty
        // coefficient does not zero the charge. Nothing is stored unless every input is valid, and
        // a stored charge is always marked On.
        String rows = jTextField42.getText().trim().replace(" ", "");
        boolean ok = isSvod() || koncRowsValid(rows);
        String[] nums = {jTextField39.getText(), jTextField40.getText(), jTextField41.getText()};
        for (int i = 0; i < nums.length; i++) {
            nums[i] = nums[i].trim().replace(',', '.');
            if (nums[i].isEmpty()) {
                nums[i] = i == 1 ? "1" : "0";
            }
            try {
                Double.parseDouble(nums[i]);
            } catch (NumberFormatException ex) {
                ok = false;
            }
        }
        if (!ok) {
            JOptionPane.showMessageDialog(Koncovki_Dialog, "Строки начисления - номера и диапазоны через запятую (например 3,5-7),\nпроцент, коэффициент и сумма - числа", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        konc.setAttribute("Name", jTextArea26.getText());
        konc.setAttribute("Vid", "" + jComboBox8.getSelectedIndex());
        konc.setAttribute("Proc", nums[0]);
        konc.setAttribute("Koeff", nums[1]);
        konc.setAttribute("Summa", nums[2]);
        konc.setAttribute("Apply_Rows", rows);
        konc.setAttribute("Justification", jTextField43.getText());
        konc.setAttribute("Status", "On");
        return true;
    }

    /**
     * Saves and reloads, which creates a new DOM, so the open unit is found again: the root stays
     * the root, and a section is matched by subname (the last match wins). Then the list is
     * refilled and row k is selected if it exists.
     */
    private void afterKoncChange(int k) {
        SaveSmeta();
        LoadSmeta(currentFile());
        // тот же раздел в перечитанной смете
        Element old = koncUnit;
        koncUnit = CurrentSmeta.getDocumentElement();
        org.w3c.dom.NodeList units = koncUnit.getElementsByTagName("Unit");
        for (int i = 0; i < units.getLength() && old.getNodeName().equals("Unit"); i++) {
            if (((Element) units.item(i)).getAttribute("subname").equals(old.getAttribute("subname"))) {
                koncUnit = (Element) units.item(i);
            }
        }
        inizializeKoncovki();
        if (k >= 0 && k < jTable3.getRowCount()) {
            jTable3.setRowSelectionInterval(k, k);
        }
    }

    // Добавить начисление после выбранного (или первым)
    void jButton76ActionPerformed() {
        // The new charge goes after the selected one, or first when nothing is selected, because k
        // = selection + 1. koncRow(k) is the table row of the selected charge, or the total row,
        // so selecting it tells the renumbering helpers where the new row appears. Which helpers
        // run depends on the estimate type and whether the charge belongs to a section or to the
        // whole estimate.
        Element konc = CurrentSmeta.createElement("konc");
        if (!koncFromFields(konc)) {
            return;
        }
        int k = jTable3.getSelectedRow() + 1;
        int row = isSvod() ? -1 : koncRow(k);
        Element root = CurrentSmeta.getDocumentElement();
        if (isSvod()) {
            // у сводной сметы строк нет: начисления считаются по нарастающему итогу
        } else if (is3P()) {
            selectRow(row);
            CommonUtils.Update_Index_Koncovki_in_unit_3P(root, 1, row);
        } else if (koncUnit == root) {
            selectRow(row);
            CommonUtils.Update_Index_Koncovki_in_main(root, 1, row);
        } else {
            selectRow(row);
            CommonUtils.Update_Index_Koncovki_in_unit(koncUnit, 1, row);
            CommonUtils.New_Index_Koncovki_after_konc(koncUnit, 1);
            CommonUtils.New_Index_Konc_after_Adding((Element) root.getElementsByTagName("koncovki").item(0), 1);
        }
        org.w3c.dom.NodeList nl = koncList();
        ((Element) koncUnit.getElementsByTagName("koncovki").item(0)).insertBefore(konc, k < nl.getLength() ? nl.item(k) : null);
        afterKoncChange(k);
    }

    // Изменить выбранное начисление
    void jButton77ActionPerformed() {
        // Changes the selected charge in place; invalid input leaves it unchanged.
        int k = jTable3.getSelectedRow();
        if (k >= 0 && koncFromFields((Element) koncList().item(k))) {
            afterKoncChange(k);
        }
    }

    // удаление начисления строки row таблицы сметы
    void deleteKonc(int row) {
        // The row's unit becomes koncUnit, and its mark number minus one is the charge's list
        // index. References are moved while the row is still selected, and only then is the
        // element removed. Afterwards the previous charge is selected; when the dialog is closed,
        // koncUnit is cleared again.
        selectRow(row);
        Element root = CurrentSmeta.getDocumentElement();
        koncUnit = CommonUtils.Find_active_subchapter_add_new_konc(row);
        int k = (Integer) Rasc_table.getValueAt(row, markCol()) - 1;
        Element konc = (Element) koncList().item(k);
        CommonUtils.New_Index_Diapozon_After_Deleting(koncUnit, row);
        CommonUtils.New_Index_Konc_after_Delete_Konc(koncUnit, -1);
        if (koncUnit != root) {
            CommonUtils.New_Index_Konc_after_Delete_Konc((Element) root.getElementsByTagName("koncovki").item(0), -1);
            CommonUtils.New_Index_Koncovki_after_Deleting(koncUnit, -1);
        }
        konc.getParentNode().removeChild(konc);
        afterKoncChange(k - 1);
        if (!Koncovki_Dialog.isVisible()) {
            koncUnit = null;
        }
    }

    // Всего по смете / по разделу: сумма строк списка вместо нарастающего итога ("default")
    private void editVsego(int row) {
        // Edits which rows add up to the estimate or section total: numbers separated by commas,
        // or "default" for the running total. Ranges are rejected, so "3,5" is accepted and "3-5"
        // is not. Cancel leaves the value unchanged.
        boolean smeta = "Всего по смете:".equals(Rasc_table.getValueAt(row, 1));
        Element target = smeta ? CurrentSmeta.getDocumentElement() : CommonUtils.Find_active_subchapter(row);
        String attr = smeta ? "Vsego_po_smete" : "Vsego_po_pazdelu";
        String rows = (String) JOptionPane.showInputDialog(this, "Строки, сумма которых дает итог (default - нарастающий итог):",
                "Всего", JOptionPane.PLAIN_MESSAGE, null, null, target.getAttribute(attr));
        if (rows == null) {
            return;
        }
        rows = rows.trim().replace(" ", "");
        boolean ok = !rows.isEmpty();
        for (String t : rows.split(",")) {
            ok &= rows.equals("default") || t.matches("\\d+");
        }
        if (!ok) {
            JOptionPane.showMessageDialog(this, "Укажите номера строк через запятую или default", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }
        target.setAttribute(attr, rows);
        SaveSmeta();
        LoadSmeta(Globals.PathWork + pathsmeta);
        selectRow(row);
    }

    /**
     * True only when Typ2 is exactly "S".
     */
    static boolean isSvod() {
        return CurrentSmeta != null && CurrentSmeta.getDocumentElement().getAttribute("Typ2").equals("S");
    }

    // файл открытой сметы: сводная лежит в папке Smets под своим GUID
    static String currentFile() {
        // Example: a summary estimate with GUID g is Smets/svod_smeta_g plus the estimate
        // extension; a local estimate is Globals.PathWork + pathsmeta.
        return isSvod() ? smetsPath() + "svod_smeta_" + CurrentSmeta.getDocumentElement().getAttribute("GUID") + Globals.sSmetsFileExt : Globals.PathWork + pathsmeta;
    }

    // слева - дерево локальных смет (jRadioButton9) или список сводных смет (jRadioButton10)
    private void switchSmetsPane() {
        // Closes the open estimate, resets the working folder to the Smets root and clears the
        // right pane before switching. The summary list selects its first row, which loads that
        // estimate. The tree clears its selection and then selects row 0, so the selection event
        // fires even if row 0 was selected before.
        jPanel1.removeAll();
        CurrentSmeta = null;
        pathsmeta = "";
        Globals.PathWork = smetsPath();
        jScrollPane10.setViewportView(new JPanel());
        jLabel20.setText(" ");
        jToolBar2.setVisible(false);
        if (jRadioButton10.isSelected()) {
            jPanel1.add(new JScrollPane(Smets_list), BorderLayout.CENTER);
            refreshSmetsList();
            if (Smets_list.getRowCount() > 0) {
                Smets_list.setRowSelectionInterval(0, 0);
            }
        } else {
            jPanel1.add(ft, BorderLayout.CENTER);
            ft.getTree().clearSelection();
            ft.getTree().setSelectionRow(0);
        }
        jPanel1.revalidate();
        jPanel1.repaint();
    }

    // список сводных смет папки Smets: GUID (скрыт), номер, наименование, дата, сумма
    public void refreshSmetsList() {
        // Lists only svod_smeta_ files, sorted by file name, and skips files that fail to load.
        // The selected GUID is taken before setModel drops the selection and is selected again
        // afterwards.
        Vector rows = new Vector();
        String[] names = new File(smetsPath()).list((d, n) -> n.startsWith("svod_smeta_") && n.endsWith(Globals.sSmetsFileExt));
        // With no file list an empty array is sorted instead; the loop guard skips the null list.
        java.util.Arrays.sort(names == null ? new String[0] : names);
        for (int i = 0; names != null && i < names.length; i++) {
            Document doc = LoadDocFromFile(smetsPath() + names[i]);
            if (doc == null) {
                continue;
            }
            Element r = doc.getDocumentElement();
            String date = r.getAttribute("Date").isEmpty() ? "" : new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(Long.parseLong(r.getAttribute("Date"))));
            rows.add(new Vector(java.util.Arrays.asList(r.getAttribute("GUID"), r.getAttribute("Numer"), r.getAttribute("Name"), date, r.getAttribute("Vsego"))));
        }
        String sel = Smets_list.getSelectedRow() >= 0 ? (String) Smets_list.getValueAt(Smets_list.getSelectedRow(), 0) : null;
        Smets_list.setModel(new javax.swing.table.DefaultTableModel(rows, new Vector(java.util.Arrays.asList("GUID", "№", "Наименование", "Дата", "Сумма, тыс.руб"))));
        // Column 0 is squeezed to zero width, so the GUID stays in the model without being shown.
        Smets_list.getColumnModel().getColumn(0).setMinWidth(0);
        Smets_list.getColumnModel().getColumn(0).setMaxWidth(0);
        Smets_list.getColumnModel().getColumn(1).setMaxWidth(40);
        if (sel != null) {
            setSelectionOnGUID(sel);
        }
    }

    // выбирает в списке сводную смету с этим GUID
    public void setSelectionOnGUID(String GUID) {
        // Selects each row with this GUID and leaves a row that is already selected alone.
        for (int i = 0; i < Smets_list.getRowCount(); i++) {
            if (Smets_list.getValueAt(i, 0).equals(GUID) && Smets_list.getSelectedRow() != i) {
                Smets_list.setRowSelectionInterval(i, i);
            }
        }
    }

    // открывает сводную смету, выбранную в списке
    public void changeSelectionAndCurrentSmeta() {
        // Summary estimates live in the Smets root, which becomes the working folder before the
        // file is loaded.
        int row = Smets_list.getSelectedRow();
        if (row < 0) {
            return;
        }
        Globals.PathWork = smetsPath();
        LoadSmeta(smetsPath() + "svod_smeta_" + Smets_list.getValueAt(row, 0) + Globals.sSmetsFileExt);
    }

    // сводная смета: дерево локальных смет с отметками включенных, итог - их сумма и начисления
    private void showSvod(Element root) {
        // Totals are recomputed first, so LoadSmeta sees the new Vsego and saves it when it
        // changed. The tree table covers the whole Smets folder; a click in column 1 ticks or
        // unticks a local estimate. Only the charges button and the parameters menu item are
        // enabled.
        svodTotals();
        JTreeTable t = new JTreeTable(new FileSystemModel(smetsPath()));
        // Each expansion adds rows and the count is read again, so nested folders are opened as
        // well.
        for (int i = 0; i < t.getTree().getRowCount(); i++) {
            t.getTree().expandRow(i);
        }
        treeTable = t;
        t.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                int row = t.rowAtPoint(e.getPoint());
                if (row >= 0 && t.columnAtPoint(e.getPoint()) == 1) {
                    tickLokal(((FileNode) t.nodeForRow(row)).getFile());
                }
            }
        });
        t.setRowHeight(20);
        t.getTableHeader().setPreferredSize(new Dimension(0, 90));
        jScrollPane10.setViewportView(t);
        AF.setDefaultWidthOnRascTableS(this);
        jToolBar2.setVisible(true);
        for (JButton b : new JButton[]{jButton7, jButton50, jButton11, jButton12, jButton13, jButton14, jButton18, jButton19}) {
            b.setEnabled(false);
        }
        jButton15.setEnabled(true);
        jMenuItem4.setEnabled(true);
        setLabelItogo(root.getAttribute("Vsego"), false, "S");
    }

    // отметка локальной сметы в сводной: добавляет или убирает ее <lokal GUID>
    void tickLokal(File f) {
        // Only files with the estimate extension count. The estimate's GUID is removed from the
        // lokal list when present and added otherwise. After saving, the estimate and the list are
        // reloaded, so the new totals show in both.
        Document doc = f.getName().endsWith(Globals.sSmetsFileExt) ? LoadDocFromFile(f.getPath()) : null;
        if (doc == null) {
            return;
        }
        String guid = doc.getDocumentElement().getAttribute("GUID");
        Element root = CurrentSmeta.getDocumentElement();
        org.w3c.dom.NodeList l = root.getElementsByTagName("lokal");
        for (int i = 0; i < l.getLength(); i++) {
            if (((Element) l.item(i)).getAttribute("GUID").equals(guid)) {
                root.removeChild(l.item(i));
                guid = null;
                break;
            }
        }
        if (guid != null) {
            Element lokal = CurrentSmeta.createElement("lokal");
            lokal.setAttribute("GUID", guid);
            root.appendChild(lokal);
        }
        SaveSmeta();
        LoadSmeta(currentFile());
        refreshSmetsList();
    }

    // итоги сводной сметы: Itogo - сумма итогов (Itogo) отмеченных локальных смет, как в ее форме,
    // начисления - по нарастающему итогу (0 и 5 итого, 1 и 2 процент, 3 сумма, 4 коэффициент),
    // Vsego - итог с начислениями
    static void svodTotals() {
        // Worked example: base 1000; Vid 1 at 10 % with coefficient 1 adds 100 (running total
        // 1100); Vid 2 at 10 % adds 110 (1210); Vid 4 with coefficient 1.2 sets the running total
        // to 1452; Vid 0 or 5 records the running total and changes nothing. So Itogo is "1000"
        // and Vsego is "1452".
        Element root = CurrentSmeta.getDocumentElement();
        java.util.HashSet guids = new java.util.HashSet();
        org.w3c.dom.NodeList l = root.getElementsByTagName("lokal");
        for (int i = 0; i < l.getLength(); i++) {
            guids.add(((Element) l.item(i)).getAttribute("GUID"));
        }
        double base = 0;
        // Only the Smets root and the folders directly inside it are searched.
        java.util.ArrayList dirs = new java.util.ArrayList(java.util.Arrays.asList(new File(smetsPath()).listFiles(File::isDirectory)));
        dirs.add(new File(smetsPath()));
        for (Object d : dirs) {
            // Only smeta_ files count, so other summary estimates are never included.
            File[] files = ((File) d).listFiles((dir, n) -> n.startsWith("smeta_") && n.endsWith(Globals.sSmetsFileExt));
            for (int i = 0; files != null && i < files.length; i++) {
                Document doc = LoadDocFromFile(files[i].getPath());
                if (doc != null && guids.contains(doc.getDocumentElement().getAttribute("GUID"))) {
                    // An empty Itogo counts as 0 through the "0" prefix.
                    base += Double.parseDouble("0" + doc.getDocumentElement().getAttribute("Itogo"));
                }
            }
        }
        double cur = base;
        org.w3c.dom.NodeList konc = ((Element) root.getElementsByTagName("koncovki").item(0)).getElementsByTagName("konc");
        for (int i = 0; i < konc.getLength(); i++) {
            Element k = (Element) konc.item(i);
            double proc = Double.parseDouble("0" + k.getAttribute("Proc")), koeff = Double.parseDouble("0" + k.getAttribute("Koeff"));
            String vid = k.getAttribute("Vid");
            // An empty Koeff parses as 0, so a percent charge without a coefficient comes to 0.
            double itog = vid.equals("1") ? base / 100 * proc * koeff : vid.equals("2") ? cur / 100 * proc * koeff
                    : vid.equals("3") ? Double.parseDouble("0" + k.getAttribute("Summa")) : vid.equals("4") ? cur * koeff : cur;
            // Vid 4 replaces the running total, Vid 1–3 add to it, and the other kinds leave it
            // unchanged.
            cur = vid.equals("4") ? itog : vid.matches("[123]") ? cur + itog : cur;
            k.setAttribute("Summa", Okrugl(itog));
        }
        // Both totals are written with Okrugl, so they have at most three decimals and a dot.
        root.setAttribute("Itogo", Okrugl(base));
        root.setAttribute("Vsego", Okrugl(cur));
    }
}
