import javax.swing.table.DefaultTableModel;

/**
 * Модель таблицы с объединяемыми ячейками: хранит EnhancedCellAttribute размером с данные.
 */
public class EnhancedCellTableModel extends DefaultTableModel {

    private EnhancedCellAttribute cellAtt;

    public EnhancedCellTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        cellAtt = new EnhancedCellAttribute(data.length, columnNames.length);
    }

    public EnhancedCellAttribute getCellAttribute() {
        return cellAtt;
    }
}
