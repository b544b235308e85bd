/*
 * Popup menu of text-editing commands that acts on whichever text component it was shown on, found
 * through getInvoker. Cut and Copy put the selection on the system clipboard. Cut, Paste and
 * Delete rebuild the whole text with substrings and replace it with setText, rather than editing
 * the document in place. Cancel only hides the menu. Select All selects everything when the text
 * is not empty.
 */
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.text.JTextComponent;

public class TextEditPopup extends JPopupMenu {

    /**
     * Creates new form TextEditPopup
     */
    public TextEditPopup() {
        // Builds and wires every menu item, so the menu is complete once the constructor returns.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Cancel = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        Cut = new javax.swing.JMenuItem();
        Copy = new javax.swing.JMenuItem();
        Paste = new javax.swing.JMenuItem();
        Del = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        SelectAll = new javax.swing.JMenuItem();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());

        Cancel.setText("Отменить");
        Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CancelActionPerformed(evt);
            }
        });
        add(Cancel);
        // Separators split the menu into three groups: Cancel, the clipboard and delete commands,
        // and Select All.
        add(jSeparator2);

        Cut.setText("Вырезать");
        Cut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CutActionPerformed(evt);
            }
        });
        add(Cut);

        Copy.setText("Копировать");
        Copy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CopyActionPerformed(evt);
            }
        });
        add(Copy);

        Paste.setText("Вставить");
        Paste.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PasteActionPerformed(evt);
            }
        });
        add(Paste);

        Del.setText("Удалить");
        // The delete handler never reads the event's action command, so this value only matters to
        // a listener that does.
        Del.setActionCommand("Копировать в буфер");
        Del.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DelActionPerformed(evt);
            }
        });
        add(Del);
        add(jSeparator3);

        SelectAll.setText("Выделить всё");
        SelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectAllActionPerformed(evt);
            }
        });
        add(SelectAll);
    }// </editor-fold>//GEN-END:initComponents

    private void CancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CancelActionPerformed
        this.setVisible(false);
    }//GEN-LAST:event_CancelActionPerformed

    private void CutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CutActionPerformed
        // The invoker must be a text component; showing the menu on any other component makes this
        // cast throw ClassCastException.
        JTextComponent jtf = (JTextComponent) getInvoker();
        String temp = jtf.getSelectedText();
        // getSelectedText returns null when nothing is selected, so the clipboard and the text
        // stay untouched.
        if (temp == null) {
            return;   // no text selected
        }
        // copy selection to clipboard
        StringSelection clipString = new StringSelection(temp);
        Clipboard clipbd = this.getToolkit().getSystemClipboard();
        // The selection object also serves as the clipboard owner.
        clipbd.setContents(clipString, clipString);
        // delete selection
        String temp_a = jtf.getText().substring(0, jtf.getSelectionStart()) + jtf.getText().substring(jtf.getSelectionEnd(), jtf.getText().length());
        jtf.setText(temp_a);
    }//GEN-LAST:event_CutActionPerformed

    private void CopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CopyActionPerformed

        JTextComponent jtf = (JTextComponent) getInvoker();
        String temp = jtf.getSelectedText();
        if (temp == null) {
            return;   // no text selected
        }
        // copy selection to clipboard
        StringSelection clipString = new StringSelection(temp);
        Clipboard clipbd = this.getToolkit().getSystemClipboard();
        clipbd.setContents(clipString, clipString);
    }//GEN-LAST:event_CopyActionPerformed

    private void PasteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PasteActionPerformed
        JTextComponent jtf = (JTextComponent) getInvoker();
        Clipboard clipbd = this.getToolkit().getSystemClipboard();
        // The text component is passed as the requestor of the clipboard contents.
        Transferable clipData = clipbd.getContents(jtf);
        try {
            // If the clipboard holds no plain text, the cast or the flavor lookup throws, and the
            // catch below handles it.
            String clipString = (String) clipData.getTransferData(DataFlavor.stringFlavor);

            // The caret goes just after the pasted text. With a selection start of 2 and a
            // clipboard of "XY", the caret ends at 4.
            int se = jtf.getSelectionStart() + clipString.length();
            // Replaces the selection with the clipboard text. With no selection, start equals end,
            // so the text is inserted at the caret. For example, "abcdef" with 1..3 selected and
            // "XY" gives "aXYdef".
            String temp_s= jtf.getText().substring(0, jtf.getSelectionStart()) + clipString + jtf.getText().substring(jtf.getSelectionEnd(), jtf.getText().length());
            jtf.setText(temp_s);
            // setText moves the caret, so focus is restored first and the caret is then placed
            // after the inserted text.
            jtf.requestFocus();
            jtf.setCaretPosition(se);
        } catch (Exception ex) {
            // Any exception from the steps above ends up here, so a non-text clipboard only prints
            // this message.
            System.err.println("Not a string flavor");
        }
    }//GEN-LAST:event_PasteActionPerformed

    private void DelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DelActionPerformed
 
        JTextComponent jtf = (JTextComponent) getInvoker();
        // With no selection, start equals end, so the rebuilt text is the same as before.
        String temp = jtf.getText().substring(0, jtf.getSelectionStart()) + jtf.getText().substring(jtf.getSelectionEnd(), jtf.getText().length());
        jtf.setText(temp);

    }//GEN-LAST:event_DelActionPerformed

    private void SelectAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SelectAllActionPerformed

        // An empty text is left as is, with no selection made.
        if (((JTextComponent) getInvoker()).getText().length() > 0)
        ((JTextComponent) getInvoker()).selectAll();

    }//GEN-LAST:event_SelectAllActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem Cancel;
    /**
     * The menu items are created in initComponents and are only referenced inside this class.
     */
    private javax.swing.JMenuItem Copy;
    private javax.swing.JMenuItem Cut;
    private javax.swing.JMenuItem Del;
    private javax.swing.JMenuItem Paste;
    private javax.swing.JMenuItem SelectAll;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    // End of variables declaration//GEN-END:variables
}
