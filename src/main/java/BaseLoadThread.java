/*
 * Loads one encrypted base file into the DOM tree on its own thread, which the constructor starts.
 * The constructor first copies settings and references to shared collections from Main_form static
 * fields. run then attaches root1 under root and decrypts the file with DesEncrypter and key. It
 * walks the zip entries that end in .aps, and for each accepted collection it adds a path
 * descriptor to findPath and the collection's root element to root2elem[i]. Finally every element
 * in root2elem[i] is imported and appended under root1; i picks this base's entries in bazeZ_all,
 * bases_all and root2elem.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JCheckBox;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class BaseLoadThread implements Runnable {

    Thread thr;
    boolean isexist;
    Element root1;
    Element root;
    String base;
    String key;
    int i;
    boolean withoutcheckingbases_Thread;
    private JCheckBox jCheckBox8_Thread;
    private SortedSet BasesSet_Thread;
    private static ArrayList bazeZ_all_Thread;     // полные пути к базам
    private static ArrayList bases_all_Thread;     // имена файлов баз
    private String Extension_Thread;
    private String kdB_Thread;
    private Main_form MF_Thread;
    private ArrayList findPath_Thread = new ArrayList();
    private static ArrayList[] root2elem_Thread = new ArrayList[15];
    private Document TreeDoc_Thread;

    BaseLoadThread(Main_form MF, boolean isexist_p, Element root_p, Element root1_p, String base_p, String key_p, int i_p) {

        withoutcheckingbases_Thread = Main_form.withoutcheckingbases;
        jCheckBox8_Thread = Main_form.jCheckBox8;
        BasesSet_Thread = Main_form.BasesSet;
        bazeZ_all_Thread = Main_form.bazeZ_all;     // полные пути к базам
        bases_all_Thread = Main_form.bases_all;     // имена файлов баз
        Extension_Thread = ".aps";
        kdB_Thread = Main_form.kdB;
        MF_Thread = MF;
        findPath_Thread = Main_form.findPath;
        root2elem_Thread = Main_form.root2elem;
        TreeDoc_Thread = Main_form.TreeDoc;

        isexist = isexist_p;
        root = root_p;
        root1 = root1_p;
        base = base_p;
        key = key_p;
        i = i_p;

        // The thread starts before the constructor returns, which is why every field is assigned
        // above this point.
        thr = new Thread(this, "bases"); // создание нового потока
        thr.start(); // запуск потока

    }

    @Override
    public void run() {

        isexist = false;
        // With checking off and jCheckBox8 selected, root1 is attached at once. Otherwise it is
        // attached when some BasesSet entry, with newlines removed, contains this base's full
        // path.
        if (withoutcheckingbases_Thread == true && jCheckBox8_Thread.isSelected()) {

            root.appendChild(root1);
        } else {
            Iterator it1 = BasesSet_Thread.iterator();
            while (it1.hasNext()) {
                Object element = it1.next();
                if ((element.toString().replaceAll("\n", "")).indexOf(bazeZ_all_Thread.get(i).toString().replaceAll("\n", "")) >= 0) {// нашли такую базу
                    root.appendChild(root1);
                }
            }
        }

        // The buffer is sized from File.length so that the whole file is read in one read call.
        byte[] b = new byte[(int) new File(base).length()];
        DesEncrypter encrypter = new DesEncrypter(key);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(base);

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // A missing file ends the thread before any entry is read, though root1 may already be
            // attached.
            return;
        }

        try {
            fis.read(b);
            fis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(encrypter.decryptStr(b));


        ZipInputStream zpi = new ZipInputStream(bais);
        ZipEntry ze = null;
        try {
            while ((ze = zpi.getNextEntry()) != null) {
                isexist = false;
                if (ze.getName().endsWith(Extension_Thread)) {
                    String sbornik = ze.getName();
                    // The zip stream here supplies only entry names. Each entry's document comes
                    // from passing the base path, entry name and kdB to LoadDocumentFromZip.
                    Document doc = MF_Thread.LoadDocumentFromZip(base, sbornik, kdB_Thread);
                    Element root2 = doc.getDocumentElement();
                    String nameF = root2.getAttribute("Name");
                    Iterator it1 = BasesSet_Thread.iterator();

                    while (true) {

                        // With checking off, the search is skipped and every .aps entry is
                        // accepted.
                        if (!it1.hasNext() || withoutcheckingbases_Thread == true) { // без проверки баз
                            break;

                        }
                        Object element = it1.next();

                        // A collection is selected when some BasesSet entry contains its Name
                        // attribute, with newlines removed from both.
                        if ((element.toString().replaceAll("\n", "")).indexOf(nameF.replaceAll("\n", "")) >= 0) // нашли такой сборник
                        {

                            isexist = true;

                            break;
                        }
                    }

                    // при проверке баз в дерево идут только выбранные сборники
                    if (!isexist && withoutcheckingbases_Thread != true) continue;
                    // The descriptor holds, in order: "s", full base path, base file name, entry
                    // name, true, collection name.
                    Object bz[] = {"s", bazeZ_all_Thread.get(i).toString(), bases_all_Thread.get(i), sbornik, true, nameF};
                    findPath_Thread.add(bz);    // полный набор путей найденных элементов дерева   
                    root2elem_Thread[i].add(root2);

                }
            }

        } catch (DOMException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // перенос найденных сборников в дерево
        for (int ii = 0; ii < root2elem_Thread[i].size(); ii++) {
            Node node = TreeDoc_Thread.importNode((Element) root2elem_Thread[i].get(ii), true);
            root1.appendChild(node);
        }

    }
}
