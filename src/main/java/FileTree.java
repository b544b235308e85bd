/*
 * Builds a Swing tree from a folder of smeta files and keeps the main form in step with what the
 * user picks in it. The constructor builds the nodes through the recursive addNodes, replays
 * previously expanded rows, restores the selected row and attaches drag-and-drop. It then wires
 * click, expansion and selection listeners. The selection handler writes shared state:
 * Main_form.pathsmeta, folder, curr_folder, tr and CurrentSmeta, plus Globals.PathWork. It then
 * calls setComponentPopupMenu_on_FileTree, which reads that state to choose the right-click menu.
 * Expanding a node appends its row to Main_form.tr1, the list a later rebuild passes back in.
 */
import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileTree extends JPanel {

    /**
     * Nested Swing view
     */
    JTree m_xTree;
    JScrollPane m_xScrollPane;
    TreeDragSource ds;
    TreeDropTarget dt;

    // доступ к дереву файлов
    public JTree getTree() {
        return m_xTree;
    }

    
    public JScrollPane getScrollPane() {
        return m_xScrollPane;
    }

    /**
     * tr1 holds Integer row indices to expand, and x is the row to select. Expanding a row shifts
     * every row below it, so the indices only reproduce the same tree when they are replayed in
     * the order they were recorded. Entries of 0 or less are skipped.
     */
    public FileTree(File dir, int x, Vector tr1) {
        setLayout(new BorderLayout());

        m_xTree = new JTree(addNodes(null, dir));
        // разворачиваем все открытые ветки в дереве 
        for (int i = 0; i < tr1.size(); i++) {
            // Each element must be an Integer; any other element type throws ClassCastException
            // here.
            int tmp = (Integer) tr1.elementAt(i);
            if (tmp > 0) {
                m_xTree.expandRow(tmp);
            }
        }
        // ставим курсор на ту строку, которая была выбрана до этого
        m_xTree.setSelectionRow(x);

        // The listeners are attached only after the restore above. Because of that, replaying
        // expansions neither appends to Main_form.tr1 nor runs the selection handler.
        m_xTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Re-picks the popup menu on every click, using the state left by the most recent
                // selection.
                setComponentPopupMenu_on_FileTree();
            }
        });

        m_xTree.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                // Selecting the collapsed node fires the selection handler below, so collapsing a
                // folder also makes it the current folder.
                TreePath tr_path = event.getPath();
                m_xTree.setSelectionPath(tr_path);
            }

            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                TreePath tr_path = event.getPath();
                m_xTree.setSelectionPath(tr_path);
                // The row of the path just selected, appended to Main_form.tr1 so a rebuilt tree
                // can expand it again. Collapsing a node removes nothing from that list.
                int j = m_xTree.getSelectionRows()[0];
                Main_form.getInstance().tr1.add(j);
            }
        });

        m_xTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // a cleared selection (the pane switched back to local smetas) selects nothing
                if (!e.isAddedPath()) return;

                // Any nonzero choice in jComboBox3 is reset to its first entry whenever a tree
                // node is picked.
                if (Main_form.jComboBox3.getSelectedIndex() > 0) {
                    Main_form.jComboBox3.setSelectedIndex(0);
                }


                // addNodes builds every node as a DefaultMutableTreeNode_new. Its name_file is
                // empty for folders and holds the bare file name for smeta files.
                DefaultMutableTreeNode_new node = (DefaultMutableTreeNode_new) e.getPath().getLastPathComponent();

                // если выбран узел - файл сметы
                if (!node.name_file.isEmpty()) {

                    
                    Main_form.getInstance().jButton2.setEnabled(true);
                    Main_form.getInstance().jButton3.setEnabled(true);
                    Main_form.getInstance().jButton4.setEnabled(true);
                    Main_form.folder = false;

                    Main_form.getInstance().jToolBar2.setVisible(true);
                    Main_form.getInstance().jMenuItem4.setEnabled(true);

                    // PathWork is reset to the base path first, so the folder name below is
                    // appended to the base rather than to an earlier selection.
                    Globals.PathWork = Main_form.smetsPath();
                    // The parent's text is compared with the root's. Only the immediate parent's
                    // name is appended. For example, file a.aps inside folder Roofs gives PathWork
                    // = smetsPath() + "Roofs/" and pathsmeta = "a.aps".
                    String str = node.getParent().toString();
                    if (str.equals(node.getRoot().toString())) {
                        Main_form.pathsmeta = node.name_file;
                    } else {
                        Main_form.pathsmeta = node.name_file;
                        Globals.PathWork = Globals.PathWork + str + "/";
                    }

                    // Runs only after both PathWork and pathsmeta are set, because it receives
                    // just the file name.
                    Main_form.getInstance().changeSelectionAndCurrentSmeta_t(Main_form.pathsmeta);

                } else {

                    // Reads the selection of Main_form's ft tree rather than the node carried by
                    // this event.
                    Object obj = Main_form.getInstance().ft.getTree().getLastSelectedPathComponent();
                    DefaultMutableTreeNode_new sel = (DefaultMutableTreeNode_new) obj;

                    // The root folder disables the three buttons; any other folder enables them.
                    if (sel.isRoot()) {
                        Main_form.getInstance().jButton2.setEnabled(false);
                        Main_form.getInstance().jButton3.setEnabled(false);
                        Main_form.getInstance().jButton4.setEnabled(false);
                    } else {
                        Main_form.getInstance().jButton2.setEnabled(true);
                        Main_form.getInstance().jButton3.setEnabled(true);
                        Main_form.getInstance().jButton4.setEnabled(true);

                    }




                    Main_form.getInstance().jToolBar2.setVisible(false);
                    Main_form.getInstance().jMenuItem4.setEnabled(false);



                    // With no smeta selected, the preview pane shows the image /res/Icona_big.jpg.
                    ImageIcon istart = new ImageIcon(getClass().getResource("/res/Icona_big.jpg"));
                    JLabel jp = new JLabel(istart);
                    Main_form.jScrollPane10.setViewportView(jp);

                    String str = node.toString();

                    // An empty pathsmeta is what setComponentPopupMenu_on_FileTree treats as "a
                    // folder is selected".
                    Main_form.pathsmeta = "";
                    if (!str.equals(node.getRoot().toString())) {
                        Globals.PathWork = Main_form.smetsPath() + node.toString() + "/";
                    } else {
                        Globals.PathWork = Main_form.smetsPath();
                    }

                    Main_form.CurrentSmeta = null;
                    Main_form.folder = true;

                    Main_form.getInstance().curr_folder = node.toString();

                    // Stores the first selected row index in Main_form.tr.
                    Main_form.getInstance().tr = Main_form.getInstance().ft.getTree().getSelectionRows()[0];
                }

                // Runs last, after pathsmeta and curr_folder are updated, because the popup choice
                // depends on both.
                setComponentPopupMenu_on_FileTree();

            }
        });

        m_xScrollPane = new JScrollPane();
        m_xScrollPane.getViewport().add(m_xTree);
        this.add(m_xScrollPane);
        ds = new TreeDragSource(m_xTree, DnDConstants.ACTION_COPY);
        dt = new TreeDropTarget(m_xTree);
    }

    /*
     * Adds nodes
     */
    DefaultMutableTreeNode addNodes(DefaultMutableTreeNode curTop, File dir) {
        // Builds the node for dir, attaches it under curTop and returns it; curTop is null only
        // for the root call. Subfolder nodes are added during the first loop and file nodes only
        // after it. As a result, folders always come before files, and each group is in
        // case-insensitive name order.
        String curPath = dir.getPath();
        String curName = dir.getName();


        // A directory named exactly Smets, at any depth, is shown as " Сметы ".
        // setComponentPopupMenu_on_FileTree tests both spellings.
        if (curName.equals("Smets")) {
            curName = " Сметы ";
        }

        DefaultMutableTreeNode curDir = new DefaultMutableTreeNode_new(curName, "");
        if (curTop != null) { // should only be null at root
            curTop.add(curDir);
        }
        Vector ol = new Vector();
        String[] tmp = dir.list();
        int i;
        
        
        for (i = 0; i < tmp.length; i++) {
            File f = new File(dir + "/" + tmp[i]);
            if (f.isDirectory()) {
                ol.addElement(tmp[i]);
            } else {
                // A file is listed only when its name contains Globals.sSmetsFileExt anywhere and
                // does not start with svod_smeta_.
                if ((f.getName().contains(Globals.sSmetsFileExt)) && (f.getName().startsWith("svod_smeta_") != true)) {
                    ol.addElement(tmp[i]);
                }
            }
        }
        Collections.sort(ol, String.CASE_INSENSITIVE_ORDER);
        Vector files = new Vector();
        // Make two passes, one for Dirs and one for Files. This is #1.

        for (i = 0; i < ol.size(); i++) {
            String thisObject = (String) ol.elementAt(i);
            String newPath;
            // When dir is ".", child paths stay bare relative names.
            if (curPath.equals(".")) {
                newPath = thisObject;
            } else {
                newPath = curPath + File.separator + thisObject;
            }
            File f;
            if ((f = new File(newPath)).isDirectory()) {
                // The counters on Main_form add up across calls and are not reset here.
                Main_form.getInstance().count_dirs++;
                addNodes(curDir, f);
            } else {
                files.addElement(thisObject);
            }

        }

        // One formatter serves every file in this folder. Before the loading loop, this folder's
        // list of file names is stored in Main_form.dir_files under dir.getPath(). That list
        // therefore also names files that are later dropped because they fail to parse.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");

        // запоминаем все файлы данной папки
        Main_form.getInstance().dir_files.put(dir.getPath(), files);

        //достаем из файлов, расположенных в каждой подпапке, информацию
        for (int fnum = 0; fnum < files.size(); fnum++) {
            Main_form.getInstance().count_files++;
            Document doc = Main_form.getInstance().LoadSmetaJust(curPath + File.separator + files.elementAt(fnum));
            // a file that does not parse as XML is left out of the tree
            if (doc == null) continue;
            Element root = doc.getDocumentElement();

            String tempName = root.getAttribute("Name");
            String tempNumer = root.getAttribute("Numer");
            // The Date attribute is read as epoch milliseconds and shown as dd-MM-yyyy.
            String tempDate = formatDate.format(new Date(Long.parseLong(root.getAttribute("Date"))));
            String tempItogo = root.getAttribute("Vsego");

            String tempText = "";

            // For example, Numer 7, Name Roof and Vsego 12.5 give "Смета №7 ( Roof ) от " plus the
            // formatted date, a newline, then " на сумму 12.5 тыс.руб.".
            tempText = "Смета №" + tempNumer + " ( " + tempName + " ) от " + tempDate + "\n" + " на сумму " + tempItogo + " тыс.руб.";

            // The node keeps only the bare file name. The selection handler rebuilds the folder
            // from the parent node's text.
            curDir.add(new DefaultMutableTreeNode_new(tempText, "" + (files.elementAt(fnum))));
        }


        return curDir;
    }

    /**
     * Chooses the popup menu from the state set by the selection handler. An empty pathsmeta means
     * a folder is selected: the root, under either name, gets no menu, and other folders get
     * Smets_Popup_Menu. A selected smeta gets Pop_Smets_List, with Insert_smeta enabled exactly
     * when Main_form.isInsert is true.
     */
    public void setComponentPopupMenu_on_FileTree() {

        if (Main_form.pathsmeta.isEmpty()) {

            if (Main_form.getInstance().curr_folder.equals(" Сметы ") || Main_form.getInstance().curr_folder.equals("Smets")) {
                m_xTree.setComponentPopupMenu(null);
            } else {
                m_xTree.setComponentPopupMenu(Main_form.getInstance().Smets_Popup_Menu);

            }

        } else {


            // устанавливаем на дерево файлов меню
            m_xTree.setComponentPopupMenu(Main_form.getInstance().Pop_Smets_List);

            if (!Main_form.isInsert) {
                Main_form.getInstance().Insert_smeta.setEnabled(false);
            } else {
                Main_form.getInstance().Insert_smeta.setEnabled(true);
            }

        }


    }
}
