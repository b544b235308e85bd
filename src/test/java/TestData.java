/*
 * Sets up one shared test environment per JVM. The first start copies the project folder into a
 * temp directory, points the Globals paths into it and initialises the main window, and later
 * calls only return that window. smets and smeta build on Globals.PathSys, so they must follow
 * start, and confirm answers the yes/no dialog that a UI action opens.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Points the Globals paths at a temporary copy of adept_proekt_user and opens the main window once.
 */
class TestData {

    /**
     * Null until the first start, so it doubles as the flag that the copy and init are done.
     */
    static Path root;

    /**
     * synchronized so two callers cannot both see null and copy and init twice.
     */
    static synchronized Main_form start() throws IOException {
        if (root == null) {
            root = Files.createTempDirectory("smeta");
            Path src = new File("adept_proekt_user").toPath();
            // Files.walk yields the start directory first and each directory before its entries,
            // so Files.copy creates each directory before files go into it. For src itself
            // relativize gives an empty path, which maps to root/adept_proekt_user.
            try (Stream<Path> s = Files.walk(src)) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    Files.copy(p, root.resolve("adept_proekt_user").resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The other paths are built by string concatenation, so PathSys needs its trailing
            // slash.
            Globals.PathSys = root + "/";
            Globals.PathWork = Globals.PathSys + "adept_proekt_user/Smets/";
            Globals.PathBase = Globals.PathSys + "adept_proekt_user/Bases/";
            Globals.PathTemp = Globals.PathSys + "adept_proekt_user/temp/";
            Globals.PathTempP = Globals.PathSys + "adept_proekt_user/tempP/";
            Globals.PathPrint = Globals.PathSys + "adept_proekt_user/Templates/";
            Globals.PathAdept = Globals.PathSys + "adept_proekt_user/";
            Globals.PathSelectedBases = Globals.PathSys + "adept_proekt_user/SelectedBases/";
            Main_form.getInstance().init();
        }
        return Main_form.getInstance();
    }

    // runs run on the event thread and answers "Да" to the confirm dialog it opens
    static void confirm(Runnable run) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // The repeating timer is started before run, because run blocks inside the modal
            // dialog, whose nested event loop still fires the timer every 100 ms.
            javax.swing.Timer t = new javax.swing.Timer(100, null);
            t.addActionListener(e -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
                        ((javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0)).setValue(javax.swing.JOptionPane.YES_OPTION);
                        // Setting the value closes the option pane's dialog, and stopping the
                        // timer keeps it from answering later dialogs.
                        t.stop();
                    }
                }
            });
            t.start();
            run.run();
        });
    }

    static String smets() {
        return Globals.PathSys + "adept_proekt_user/Smets/";
    }

    // a smeta file with the root attributes FileTree reads
    static void smeta(String folder, String guid, String numer, String body) throws IOException {
        File dir = new File(smets() + folder);
        dir.mkdirs();
        // Example: smeta("SA", "s1", "1", "Typ2=\"2P\"><akts/><koncovki/>") writes
        // SA/smeta_s1.aps. The body closes the root's start tag, so it must begin with attributes
        // and a ">".
        Files.writeString(new File(dir, "smeta_" + guid + ".aps").toPath(),
                "<smeta GUID=\"" + guid + "\" Numer=\"" + numer + "\" Name=\"Объект " + numer + "\" Date=\"1765000000000\""
                + " DateDogovor=\"1765000000000\" Vsego=\"1.5\" Itogo=\"1.5\" Stady=\"проект\" Versia=\"1.0\" " + body + "</smeta>");
    }
}
