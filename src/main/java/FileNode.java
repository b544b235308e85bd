import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Узел дерева сводной сметы: папка или файл локальной сметы в папке Smets.
 */
public class FileNode {

    private File file;
    private Object[] children;

    public FileNode(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.getName();
    }

    // папки и файлы локальных смет (как в FileTree); список запоминается,
    // чтобы дерево находило те же узлы
    public Object[] getChildren() {
        if (children != null) {
            return children;
        }
        String[] names = file.list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        ArrayList res = new ArrayList();
        for (String n : names) {
            File f = new File(file, n);
            if (f.isDirectory() || (n.endsWith(Globals.sSmetsFileExt) && !n.startsWith("svod_smeta_"))) {
                res.add(new FileNode(f));
            }
        }
        children = res.toArray();
        return children;
    }
}
