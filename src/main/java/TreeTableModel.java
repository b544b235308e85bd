import javax.swing.tree.TreeModel;

/**
 * Модель дерева-таблицы: дерево, у узлов которого есть столбцы. Столбец с классом
 * TreeTableModel.class рисуется деревом.
 */
public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object aValue, Object node, int column);
}
