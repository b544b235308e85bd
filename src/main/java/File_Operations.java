/*
 * Shows a modal "replace existing file?" dialog that either copies a smeta file or closes.
 * Pressing Yes builds the destination from Main_form.jFileChooser1's selected path plus ".apx". It
 * picks the source from Main_form's radio buttons and the Smets_list selection. copyFile then
 * performs the copy through FileChannel.transferTo, reporting failure as false, and the handler
 * turns false into an error message. Pressing No, or closing the window, copies nothing. jLabel1
 * is public static and shows a line above the question.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class File_Operations extends javax.swing.JDialog {

    /**
     * Creates new form File_Operations
     */
    public File_Operations(java.awt.Frame parent, boolean modal) {
        // Builds the components first, then applies Main_form.curFont to the dialog itself.
        super(parent, modal);
        initComponents();

        this.setFont(Main_form.curFont);


    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Lays out a white panel with three parts: a one-row GridLayout panel holding jLabel1, the
        // question label jLabel2, and the Yes and No buttons, all arranged with GroupLayout.
        jPanel1 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        // Closing through the window frame disposes the dialog without copying.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Подтверждение замены файла");

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        jButton2.setText("Нет");
        // No only hides the dialog.
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton1.setText(" Да ");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            // Yes runs the copy in jButton1ActionPerformed.
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setLayout(new java.awt.GridLayout(1, 0));

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("test");
        jPanel2.add(jLabel1);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Заменить существующий файл ?");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally, the two buttons share a row with fixed gaps of 58, 26 and 80 pixels.
        // jPanel2 spans the width with a default of 268 pixels. jLabel2 is fixed at 211 pixels and
        // aligned to the trailing edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(58, 58, 58)
                        .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(26, 26, 26)
                        .addComponent(jButton2, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                        .addGap(80, 80, 80))
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 211, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(34, 34, 34)))
                .addGap(0, 0, 0))
        );
        // Vertically, jLabel1's panel comes first, then the question, then the button row, with a
        // 45-pixel gap at the bottom.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(45, 45, 45))
        );

        // The content pane holds only jPanel1, stretched in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the preferred sizes set above.
        pack();
    }

    /**
     * The destination is the chooser's path with ".apx" appended, so out/copy becomes
     * out/copy.apx. With jRadioButton9, the source is the current smeta at PathWork + pathsmeta.
     * With jRadioButton10, the source is a svod_smeta_ file named by the GUID in column 0 of the
     * selected Smets_list row. If both are selected, jRadioButton10 wins because it is assigned
     * last. If neither is, from stays empty, opening it fails and the error dialog appears.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        String pref = "";
        String from = "";
        String file = Main_form.jFileChooser1.getSelectedFile().getPath() + ".apx";

        if (Main_form.jRadioButton10.isSelected()) {
            pref = "svod_smeta_";
        }

        if (Main_form.jRadioButton9.isSelected()) {
            from = (Globals.PathWork + Main_form.pathsmeta);
        }

        if (Main_form.jRadioButton10.isSelected()) {
            int row;

            row = Main_form.Smets_list.getSelectedRow();
            String GUID = (String) Main_form.Smets_list.getValueAt(row, 0);
            // For example, GUID abc gives PathWork + "svod_smeta_abc.aps".
            from = (Globals.PathWork + pref + GUID +Globals.sSmetsFileExt);
        }


        if (!copyFile(from, file)) {
            javax.swing.JOptionPane.showMessageDialog(this, "Не удалось скопировать файл", "Ошибка", javax.swing.JOptionPane.ERROR_MESSAGE);
        }


        // Hides the dialog whether or not the copy succeeded.
        this.setVisible(false);
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * Copies the whole of from into kuda through FileChannel.transferTo from offset 0.
     * FileOutputStream creates or truncates kuda. Errors are printed, not thrown; the result is
     * false when either file fails to open or the transfer fails.
     */
    public boolean copyFile(String from, String kuda) {

        FileInputStream src = null;
        try {
            src = new FileInputStream(from);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
        FileOutputStream dest = null;
        try {
            // If kuda cannot be opened, the source stream opened above is closed before returning
            // false.
            dest = new FileOutputStream(kuda);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            try {
                src.close();
            } catch (IOException e) {
            }
            return false;
        }
        java.nio.channels.FileChannel srcChannel = src.getChannel();
        java.nio.channels.FileChannel destChannel = dest.getChannel();
        boolean ok = true;
        try {
            // A single transferTo call, from offset 0, for the source size as measured at that
            // moment.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
        } catch (IOException ex) {
            ex.printStackTrace();
            ok = false;
        }
        // Closing is attempted whatever the transfer result; close errors are printed and leave ok
        // unchanged.
        try {
            src.close();
            dest.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ok;
    } // End of copyFile


    /**
     * Standalone launch on the event thread with a throwaway owner frame; closing the window ends
     * the JVM.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {



                File_Operations dialog = new File_Operations(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        java.lang.System.exit(0);
                    }
                }); 
                dialog.setVisible(true);
            }
        });
    }
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    /**
     * Public and static, unlike the other components, so code can reach it as
     * File_Operations.jLabel1.
     */
    public static javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
}
