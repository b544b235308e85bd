/*
 * Dispatches editing in one column to an editor chosen by row. Rows registered with setEditorAt
 * use their own editor, and every other row shares one text-field DefaultCellEditor. selectEditor
 * sets the current editor field, and getTableCellEditorComponent and isCellEditable call it first.
 * The remaining TableCellEditor methods forward to whichever editor was selected last. Listeners
 * are added to the editors registered at the time of the call.
 */
import java.awt.Component;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Редактор столбца, у которого для отдельных строк свой редактор (setEditorAt), а для остальных
 * строк - текстовое поле.
 */
public class EachRowEditor implements TableCellEditor {

    private Hashtable editors = new Hashtable();
    private TableCellEditor defaultEditor;
    private TableCellEditor editor;
    private JTable table;

    public EachRowEditor(JTable table) {
        this.table = table;
        defaultEditor = new DefaultCellEditor(new JTextField());
        editor = defaultEditor;
    }

    public void setEditorAt(int row, TableCellEditor rowEditor) {
        // Rows are autoboxed Integer keys, so a second call for the same row replaces its editor.
        // An editor registered after addCellEditorListener does not get the listeners already
        // added.
        editors.put(row, rowEditor);
    }

    private void selectEditor(int row) {
        editor = (TableCellEditor) editors.get(row);
        if (editor == null) {
            editor = defaultEditor;
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        selectEditor(row);
        // пункты списков коэффициентов - "<значение> <имя>": список открывается на пункте значения ячейки
        java.awt.Component c = editor == defaultEditor ? null : ((DefaultCellEditor) editor).getComponent();
        for (int i = 0; c instanceof javax.swing.JComboBox && value != null && i < ((javax.swing.JComboBox) c).getItemCount(); i++) {
            Object item = ((javax.swing.JComboBox) c).getItemAt(i);
            value = item.toString().split(" ")[0].equals(value.toString().split(" ")[0]) ? item : value;
        }
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return editor.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof java.awt.event.MouseEvent) {
            // Mouse events use the row under the pointer, other events the selected row. With no
            // selection that row is -1, which falls back to the default editor.
            selectEditor(table.rowAtPoint(((java.awt.event.MouseEvent) anEvent).getPoint()));
        } else {
            selectEditor(table.getSelectedRow());
        }
        return editor.isCellEditable(anEvent);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return editor.shouldSelectCell(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
        return editor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        editor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        defaultEditor.addCellEditorListener(l);
        for (Object e : editors.values()) {
            ((TableCellEditor) e).addCellEditorListener(l);
        }
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        defaultEditor.removeCellEditorListener(l);
        for (Object e : editors.values()) {
            ((TableCellEditor) e).removeCellEditorListener(l);
        }
    }
}
