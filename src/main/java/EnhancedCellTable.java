import javax.swing.JTable;

/**
 * Таблица с объединяемыми ячейками (EnhancedCellAttribute.combine) для экранов МРР.
 */
public class EnhancedCellTable extends JTable {

    public EnhancedCellTable(EnhancedCellTableModel model) {
        super(model);
    }
}
