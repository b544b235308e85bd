/*
 * Covers 2P smetas: opening one with two sections and konc at section and smeta level, creating
 * smetas through NewEditSmetaDialog, adding a norm from the base, the price rule of each norm
 * type, and converting smetas saved without Versia. Smetas are written as XML with TestData.smeta
 * or straight to files, then opened by setting PathWork and selecting the file. Results are
 * checked in Rasc_table, jLabel20 and the CurrentSmeta document. priceTypes calls
 * AC.returnRascForMethod2P directly on rasc elements parsed outside any smeta.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class Smeta2PTest {

    /**
     * Two stages of a norm: проект with share 0.4 switched on, and рабочая документация with share
     * 0.6 switched off, both with no parts.
     */
    static final String STADY = "<stadyproekt><stady Name=\"проект\" Dolya=\"0.4\" Status=\"On\"><sostavproekta/></stady>"
            + "<stady Name=\"рабочая документация\" Dolya=\"0.6\" Status=\"Off\"><sostavproekta/></stady></stadyproekt>";

    /**
     * Body of a 2P smeta. It has an 18% smeta НДС over row 10, section Р1 with a Typ 1 norm (100 +
     * 2*50 = 200) and coefficient 1.1, and section Р2 with a 20% konc on row 6. Р2 also holds a
     * Typ 5 norm whose Xzad 15 lies halfway between the table points 10 and 20, giving 250.
     */
    static final String TWO_UNITS = "Typ2=\"2P\" Vsego_po_smete=\"default\"><akts/>"
            + "<koncovki><konc Name=\"НДС\" Vid=\"2\" Proc=\"18\" Koeff=\"1\" Summa=\"0\" Apply_Rows=\"10\" Status=\"On\"/></koncovki>"
            + "<Unit subname=\"Р1\" Vsego_po_pazdelu=\"default\"><koncovki/>"
            + "<rasc ID=\"1\" Name=\"Здание\" Typ=\"1\" Xmin=\"10\" Xmax=\"1000\" A=\"100\" B=\"2\" Xzad=\"50\">" + STADY
            + "<koeffs><koeff ID=\"1\" Name=\"K\" Dolya=\"1.1\"/></koeffs></rasc></Unit>"
            + "<Unit subname=\"Р2\" Vsego_po_pazdelu=\"default\"><koncovki>"
            + "<konc Name=\"Доп\" Vid=\"1\" Proc=\"20\" Koeff=\"1\" Summa=\"0\" Apply_Rows=\"6\" Status=\"On\"/></koncovki>"
            + "<rasc ID=\"2\" Name=\"Котельная\" Typ=\"5\" Xzad=\"15\"><List45678m><item45678m X=\"10\" A=\"200\"/>"
            + "<item45678m X=\"20\" A=\"300\"/></List45678m><koeffs/></rasc></Unit>";

    // a 2P smeta with two sections and konc opens on its cost table; a stage edit moves the costs
    @Test
    void viewAndEditStage() throws Exception {
        Main_form mf = TestData.start();
        TestData.smeta("V", "v1", "1", TWO_UNITS);
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "V/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_v1.aps");
        });
        // 88 (Здание: 200*0.4*1.1), 250 (Котельная) + 20% = 300, 388 + 18% = 457.84
        assertEquals("88", Main_form.Rasc_table.getValueAt(1, 4));
        assertEquals("300", Main_form.Rasc_table.getValueAt(8, 4));
        assertEquals("457.84", Main_form.Rasc_table.getValueAt(11, 4));
        assertEquals("Всего по смете: 457.84 тыс.руб", Main_form.jLabel20.getText());
        assertTrue(Main_form.ft.getTree().getLastSelectedPathComponent().toString().endsWith("на сумму 457.84 тыс.руб."));
        // the acts panel lies below the table, which keeps its width for "Номер частей"
        assertTrue(Main_form.Rasc_table.getColumnModel().getColumn(2).getWidth() > 200);

        // Switches the current stage, applies it to the rows, saves and reopens, which shows that
        // the stage is kept in the file: 200 * 0.6 * 1.1 = 132.
        Main_form.current_stady_project = "рабочая документация";
        mf.StadyOnRascs();
        // SaveSmeta is static and is called off the event thread, before the reopen reads the
        // file.
        Main_form.SaveSmeta();
        SwingUtilities.invokeAndWait(() -> mf.changeSelectionAndCurrentSmeta_t("smeta_v1.aps"));
        assertEquals("132", Main_form.Rasc_table.getValueAt(1, 4));
    }

    // the dialog creates a smeta in the selected folder with its folder.conf defaults
    @Test
    void createInFolder() throws Exception {
        Main_form mf = TestData.start();
        new File(TestData.smets() + "N").mkdirs();
        // The lines of folder.conf fill the new smeta in order: the first becomes ProektnOrg and
        // the second ZakazOrg; the fourth line is extra.
        java.nio.file.Files.writeString(new File(TestData.smets() + "N/folder.conf").toPath(), "ПО\nЗаказчик\nПрим\nЛишняя строка\n");
        SwingUtilities.invokeAndWait(() -> {
            try {
                mf.refreshSmetsTree();
                Globals.PathWork = TestData.smets() + "N/";
                NewEditSmetaDialog d = mf.m_xNewEditSmetaDialog;
                // Sets create mode, enters number 12, picks the type with jRadioButton9 (2PC, as
                // asserted below) and confirms with the private jButton5 through reflection.
                d.setMode(NewEditSmetaDialog.MODE_CREATE_LOCAL_SMETA);
                NewEditSmetaDialog.jTextField1.setText("12");
                d.jRadioButton9.doClick();
                java.lang.reflect.Field f = NewEditSmetaDialog.class.getDeclaredField("jButton5");
                f.setAccessible(true);
                ((JButton) f.get(d)).doClick();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        Element root = Main_form.CurrentSmeta.getDocumentElement();
        assertEquals("2PC", root.getAttribute("Typ2"));
        assertEquals("ПО", root.getAttribute("ProektnOrg"));
        assertEquals("Заказчик", root.getAttribute("ZakazOrg"));
        assertTrue(new File(TestData.smets() + "N/smeta_" + root.getAttribute("GUID") + ".aps").exists());
        assertEquals("Всего по смете: 0 тыс.руб", Main_form.jLabel20.getText());
        // editing a 2P smeta after an MRR1 one can still switch it to 2PC
        TestData.smeta("N", "e1", "13", "Typ2=\"MRR1\" Tp=\"10\" zpsrm=\"4650\" D=\"22\" Kz=\"40\" P=\"30\" Kper=\"2\"><akts/><koncovki/>" + MrrTest.PERFORMERS);
        TestData.smeta("N", "e2", "14", "Typ2=\"2P\"><akts/><koncovki/>");
        SwingUtilities.invokeAndWait(() -> {
            for (String g : new String[]{"e1", "e2"}) {
                mf.changeSelectionAndCurrentSmeta_t("smeta_" + g + ".aps");
                mf.m_xNewEditSmetaDialog.setMode(NewEditSmetaDialog.MODE_EDIT_LOCAL_SMETA);
            }
        });
        assertTrue(mf.m_xNewEditSmetaDialog.jRadioButton9.isEnabled());
        // a new smeta after that edit can again be of every type
        SwingUtilities.invokeAndWait(() -> mf.m_xNewEditSmetaDialog.setMode(NewEditSmetaDialog.MODE_CREATE_LOCAL_SMETA));
        assertTrue(mf.m_xNewEditSmetaDialog.jRadioButton6.isEnabled() && mf.m_xNewEditSmetaDialog.jRadioButton7.isEnabled());
    }

    // adding a norm sets the smeta's stage on the new row alone
    @Test
    void addingANormKeepsAnotherRowsStage() throws Exception {
        Main_form mf = TestData.start();
        // The first replace turns the проект stage off and the second turns the 0.6 stage on, so
        // рабочая документация is active for the existing row.
        TestData.smeta("V", "v2", "2", TWO_UNITS.replace("Status=\"On\"><sostav", "Status=\"Off\"><sostav")
                .replace("\"0.6\" Status=\"Off\"", "\"0.6\" Status=\"On\""));
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "V/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_v2.aps");
            // 132 = 200 * 0.6 * 1.1, with the second stage active.
            assertEquals("132", Main_form.Rasc_table.getValueAt(1, 4));
            // With row 1 selected, the new norm goes into Р1 after Здание, so it becomes the
            // second rasc in document order.
            Main_form.Rasc_table.setRowSelectionInterval(1, 1);
            mf.addRasc((Element) Main_form.CurrentSmeta.importNode(Main_form.TreeDoc.getElementsByTagName("rasc").item(0), true));
        });
        assertEquals("132", Main_form.Rasc_table.getValueAt(1, 4));
        Element added = (Element) ((Element) Main_form.CurrentSmeta.getElementsByTagName("rasc").item(1)).getElementsByTagName("stady").item(0);
        assertEquals("проект", added.getAttribute("Name"));
        assertEquals("On", added.getAttribute("Status"));
    }

    /**
     * Parses one rasc element by itself and prices it through returnRascForMethod2P for stage
     * проект. Element 4 of the returned row is the cost and element 3 is the description.
     */
    private static String[] row(String rasc) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(rasc))).getDocumentElement();
        return Main_form.AC.returnRascForMethod2P(e, null, 100.0, false, "проект");
    }

    private static String cost(String rasc) throws Exception {
        return row(rasc)[4];
    }

    // the price rule of each norm type, stage share, sostav-linked and part coefficients
    @Test
    void priceTypes() throws Exception {
        TestData.start();
        // Typ 2 with Xzad 500 above Xmax 100 is priced at X = 100: 40 + 2*100 = 240.
        assertEquals("240", cost("<rasc Typ=\"2\" Xmin=\"10\" Xmax=\"100\" A=\"40\" B=\"2\" Xzad=\"500\"/>"), "X held at Xmax");
        // Typ 3 with Xzad 5 below Xmin 10 is priced at X = 10: 40 + 2*10 = 60.
        assertEquals("60", cost("<rasc Typ=\"3\" Xmin=\"10\" Xmax=\"0\" A=\"40\" B=\"2\" Xzad=\"5\"/>"), "X held at Xmin");
        // Typ 6 with Xzad 25 past the last table point (X 20) takes that point's A of 300.
        assertEquals("300", cost("<rasc Typ=\"6\" Xzad=\"25\"><List45678m><item45678m X=\"10\" A=\"200\"/>"
                + "<item45678m X=\"20\" A=\"300\"/></List45678m></rasc>"));
        // Typ 91 with Xzad 40: the percent between (10, 5) and (50, 3) at 40 is 3.5, and 40 * 3.5%
        // = 1.4, which matches 1400.
        assertEquals("1400", cost("<rasc Typ=\"91\" Xzad=\"40\"><otnosstoimstroy><stoimproc Stoim=\"10\" Proc=\"5\"/>"
                + "<stoimproc Stoim=\"50\" Proc=\"3\"/></otnosstoimstroy></rasc>"));
        // Typ 15: the $A$ coefficient of 2 scales A*X, giving 10*2*2 = 40, plus B times Count_N1
        // (4*3 = 12), for 52.
        String[] typ15 = row("<rasc Typ=\"15\" A=\"10\" B=\"4\" Xzad=\"2\" Count_N1=\"3\"><koeffs>"
                + "<koeff ID=\"1\" Name=\"$A$\" Dolya=\"2\"/></koeffs></rasc>");
        assertEquals("52", typ15[4]);
        assertTrue(typ15[3].contains(": *2.0 к A*X, Ц = 40 + 12 = 52"), typ15[3]);
        // Typ 18: 2 * 2500 / 1000 = 5.
        assertEquals("5", cost("<rasc Typ=\"18\" A=\"2\" Tarif=\"2500\"/>"));
        // Typ 20: A times Count_N1, 50 * 3 = 150.
        assertEquals("150", cost("<rasc Typ=\"20\" A=\"50\" Count_N1=\"3\"/>"));
        // Typ 1 with B 0 gives 100; the stage share 0.5 gives 50; the parts are 40% plain and 60%
        // scaled by koeff 7 (1.2), so 0.4 + 0.72 = 1.12, and 50 * 1.12 = 56.
        assertEquals("56", cost("<rasc Typ=\"1\" A=\"100\" B=\"0\" Count_N=\"2\"><stadyproekt><stady Name=\"проект\" Dolya=\"0.5\">"
                + "<sostavproekta><sostav Dolya=\"40\"/><sostav Dolya=\"60\" KoeffID0=\"7\"/></sostavproekta></stady>"
                + "</stadyproekt><koeffs><koeff ID=\"7\" Dolya=\"1.2\"/></koeffs><ZZ><popravka Dolya=\"0.5\"/></ZZ></rasc>"));
    }
    /**
     * Builds one konc element with the given name, Vid and percent, Koeff 1 and Summa 0, and no
     * Apply_Rows or Status.
     */
    static String konc(String name, String vid, String proc) {
        return "<konc Name=\"" + name + "\" Vid=\"" + vid + "\" Proc=\"" + proc + "\" Koeff=\"1\" Summa=\"0\"/>";
    }

    // an old smeta (no Versia) is converted on opening: interleaved rows go to their sections (the
    // tenth slot too), Vid 0 konc are dropped, the others point at the totals
    @Test
    void convertOldSmetas() throws Exception {
        Main_form mf = TestData.start();
        StringBuilder units = new StringBuilder();
        // Old layout: ten numbered blocks, koncovki1 to koncovki10. The first holds a Vid 0 konc
        // and K1, the tenth holds K2, and the others are empty.
        for (int i = 1; i <= 10; i++) {
            units.append("<koncovki" + i + ">" + (i == 1 ? konc("Old0", "0", "5") + konc("K1", "2", "10") : "")
                    + (i == 10 ? konc("K2", "2", "50") : "") + "</koncovki" + i + ">");
        }
        // Shared head of both old smetas; o2 reuses it with its GUID replaced.
        String head = "<smeta GUID=\"o1\" Numer=\"1\" Name=\"Старая\" Date=\"1765000000000\" DateDogovor=\"1765000000000\" Stady=\"проект\" Typ2=\"2P\" ";
        new File(TestData.smets() + "O").mkdirs();
        // o1 names sections only for slots 1 and 10 and lists its rows interleaved: r4 of slot 10
        // sits between r1 and r2 of slot 1.
        java.nio.file.Files.writeString(new File(TestData.smets() + "O/smeta_o1.aps").toPath(), head
                + "subnameid1=\"1\" subname1=\"U1\" subnameid10=\"10\" subname10=\"U2\"><akts/>" + units
                + "<koncovki>" + konc("C0", "0", "5") + konc("НДС", "2", "20") + "</koncovki>"
                + EditRowsTest.rasc("r1", "1").replace("/>", " subid=\"1\"/>") + EditRowsTest.rasc("r4", "8").replace("/>", " subid=\"10\"/>")
                + EditRowsTest.rasc("r2", "2").replace("/>", " subid=\"1\"/>") + "</smeta>");
        // o2 has no section attributes, empty numbered blocks and rows without subid, so its smeta
        // НДС lands on row 3, after r1, r2 and the total.
        java.nio.file.Files.writeString(new File(TestData.smets() + "O/smeta_o2.aps").toPath(), head.replace("o1", "o2")
                + "><akts/>" + units.toString().replaceAll("<konc [^>]*>", "") + "<koncovki>" + konc("C0", "0", "5") + konc("НДС", "2", "20")
                + "</koncovki>" + EditRowsTest.rasc("r1", "1") + EditRowsTest.rasc("r2", "2") + "</smeta>");
        SwingUtilities.invokeAndWait(() -> {
            mf.refreshSmetsTree();
            Globals.PathWork = TestData.smets() + "O/";
            mf.changeSelectionAndCurrentSmeta_t("smeta_o1.aps");
        });
        // U1 header 1, r1 2, r2 3, Итого 4, K1 5; U2 header 7, r4 8, Итого 9, K2 10; Итого по смете 12
        assertEquals("4", EditRowsTest.rows("K1"));
        assertEquals("9", EditRowsTest.rows("K2"));
        assertEquals("12", EditRowsTest.rows("НДС"));
        assertNull(EditRowsTest.rows("Old0"));
        // (3 * 1.1 + 8 * 1.5) * 1.2
        assertEquals("Всего по смете: 18.36 тыс.руб", Main_form.jLabel20.getText());
        SwingUtilities.invokeAndWait(() -> mf.changeSelectionAndCurrentSmeta_t("smeta_o2.aps"));
        assertEquals("3", EditRowsTest.rows("НДС"));
        assertNull(EditRowsTest.rows("C0"));
        // With no section konc the two rows add to 3, and only НДС applies: 3 * 1.2 = 3.6.
        assertEquals("Всего по смете: 3.6 тыс.руб", Main_form.jLabel20.getText());
    }
}
