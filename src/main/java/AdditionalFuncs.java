/*
 * Builds the XML files that printing reads, fills and sizes Swing tables, and saves edited
 * coefficients, working on the smeta document in Main_form.CurrentSmeta and on Main_form's static
 * components. makeTempFileForPrint picks a branch by typ and copies header attributes from the
 * smeta root and signature settings from Main_form.Options. It then adds rows from the on-screen
 * tables and serializes the result as UTF-8 to temp.app under Globals.PathTemp, replacing the
 * previous file. inizializeKoncovki1 computes a section's overhead lines from a running total,
 * writes their Summa and ID attributes back and saves the smeta; xSubName and xSubValue read those
 * same konc elements for the 2P printout. SaveNewKoeff writes edited names and shares into a rasc
 * element, then saves and reloads the smeta so the tables are rebuilt. textForRasc renders a norm
 * node as HTML.
 */
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no fields. Most methods read and write Main_form's static tables and the static
 * CurrentSmeta document, so they need a smeta to be loaded first; where xMainForm is used, it
 * reaches instance members such as inizializeKoncovki, dir_files or LoadSmeta.
 */
public class AdditionalFuncs {

    public AdditionalFuncs(){}
	
	/**
	 * Each typ value ('ks3', '2P', 'a2P', 'S', '3P', 'a3P') runs one independent branch, and any
	 * other value writes nothing. Every branch parses DateDogovor of the smeta root with
	 * Long.parseLong, so it must hold a millisecond count. Every branch ends by deleting and
	 * rewriting the same temp.app, so the file holds only the latest call's output.
	 */
	public void makeTempFileForPrint(Adept_Class AC, Main_form xMainForm, String typ, Settings St) {
		// The settings root from Main_form.Options supplies GLIngeneer, Sostavitel, Dolg3 and
		// their D variants, which every branch except 'ks3' copies onto the output root.
		Element root_set = Main_form.Options.getDocumentElement();
		if (typ.equals("ks3")) {
			// mn scales amounts: 1000 when the combo box is at index 0, otherwise 1. For example,
			// Itogo 12.5 becomes 12500 on index 0 and stays 12.5 when an act is selected.
			int mn = 1000;
			if (Main_form.jComboBox3.getSelectedIndex() != 0) mn = 1;
			Document doc = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The factory flags only affect parsing; here the builder just creates an empty
			// document.
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			doc = builder.newDocument();
			Element root = doc.createElement("smeta");
			Element rootC = Main_form.CurrentSmeta.getDocumentElement();
			
			Element node1;
			Double proc = 100.0;
			Double Summa = 0.0;
			String nameAkt = "";
			String namekonz = "";
			String dateAkt = "";
			String nomerAkt = "";
			Double x_Summa_Act = 0.0;
			SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
			int y = Main_form.jComboBox3.getSelectedIndex();

			NodeList konz_node = rootC.getElementsByTagName("koncovki");
			NodeList konz = null;
			if (konz_node.getLength() > 0) {
				node1 = (Element) konz_node.item(0);
				konz = node1.getElementsByTagName("konc");
			}
			int count = konz_node.getLength();
			if (konz_node.getLength() > 0) count = konz.getLength();
			// Takes the Summa of the first konc, inside the first koncovki, whose Name contains
			// 'НДС' or 'ндс', and then stops. With no koncovki, count is 0 and Summa stays 0.0.
			// The value goes through Main_form.formatter, its comma is swapped for a dot so new
			// Double can parse it, and the result is scaled by mn.
			for (int i = 0; i < count; i++) {
				namekonz = Adept_Class.getValueAttributs(konz.item(i), "Name");

				if (namekonz.contains("НДС") || namekonz.contains("ндс")) {
					Summa = new Double(Main_form.formatter.format((new Double(Adept_Class.getValueAttributs(konz.item(i), "Summa")))).replace(",", "."))*mn;
					break;
				}
			}
			String Summa_konz = Main_form.Okrugl(Summa);

			NodeList akts_node = rootC.getElementsByTagName("akts");
			NodeList akts = null;
			if (akts_node.getLength() > 0) {
				node1 = (Element) akts_node.item(0);
				akts = node1.getElementsByTagName("akt");
			}
			count = 0;
			if (akts_node.getLength() > 0) count = akts.getLength();
			// The addition comes before the y check, so x_Summa_Act holds Summa_po_Aktu of acts
			// 1..y including the selected one. For example, amounts 40, 30 and 50 with y = 2 give
			// 70. On index 0 no act matches and every act is summed.
			for (int i = 0; i < count; i++) {
				if (akts.item(i).getNodeName().equals("akt")) {
					x_Summa_Act = x_Summa_Act + (new Double(Adept_Class.getValueAttributs(akts.item(i), "Summa_po_Aktu")));
				}
				if (y == i + 1) {
					proc = new Double(Adept_Class.getValueAttributs(akts.item(i), "Proc"));
					nameAkt = Adept_Class.getValueAttributs(akts.item(i), "Name");
					String td = Adept_Class.getValueAttributs(akts.item(i), "Date");
					// ID is zero-based, so ID '0' prints as act number 1. The act's Date must be a
					// millisecond count; it is formatted as dd-MM-yyyy.
					nomerAkt = "" + ((new Integer(Adept_Class.getValueAttributs(akts.item(i), "ID")) + 1));
					dateAkt = formatD.format(new Date(Long.parseLong(td)));
					break;
				}
			}
			String vyprab = "";
			Double vyprabSum = 0.0;
			String tekper;
			boolean aktReached = false;
			// tekper starts as Itogo times mn, rounded by Main_form.Okrugl; the branches below may
			// replace it.
			tekper = Main_form.Okrugl(new Double(Main_form.CurrentSmeta.getDocumentElement().getAttribute("Itogo"))*mn);

			// vyprabSum adds Itogo / 100 * Proc for each act up to and including the selected one, e.g.
			// Itogo 200 with Procs 30 and 20 gives 60 + 40 = 100.
			for (int i = 0; i < count; i++) {
				if (!aktReached) {
					Double itog = new Double(Main_form.CurrentSmeta.getDocumentElement().getAttribute("Itogo"));
					vyprabSum = vyprabSum + ((itog / 100) * (new Double(Adept_Class.getValueAttributs(akts.item(i), "Proc"))));
				}
				if (y == i + 1) {
					aktReached = true;
				}

			}
			vyprab = Main_form.Okrugl(vyprabSum*mn);
			String dateSmeta = rootC.getAttribute("Date");
			// The smeta Date is stored as milliseconds and printed as dd-MM-yyyy, for example
			// 05-03-2021 style text.
			dateSmeta = formatD.format(new Date(Long.parseLong(dateSmeta)));
			doc.appendChild(root);

			// With an act selected, tekper becomes the raw Itogo and vyprab becomes the summed act
			// amounts, both unscaled because mn is 1 there.
			if (Main_form.jComboBox3.getSelectedIndex() != 0) {
				tekper =Main_form.CurrentSmeta.getDocumentElement().getAttribute("Itogo");
				vyprab = ""+x_Summa_Act;
			}
			if (Main_form.jComboBox3.getSelectedIndex() == 0)
			{
				// On index 0, vyprab is tekper minus the VAT line. For example, '12500' and '2083'
				// give '10417.0', because a Double concatenated to a string keeps its '.0'.
				vyprab = "" + (((new Double(tekper))-(new Double(Summa_konz))));
			}
			// Output names differ from input ones, for example Numer becomes Nomer and ProektnOrg
			// becomes ProektOrg, so readers of temp.app must use the output names.
			root.setAttribute("Nomer", rootC.getAttribute("Numer"));
			root.setAttribute("DateAkt", dateAkt);
			root.setAttribute("Date", dateSmeta);
			root.setAttribute("NameAkt", nameAkt);
			root.setAttribute("vyprab", vyprab);
			root.setAttribute("Summa", Summa_konz);
			root.setAttribute("tekper", tekper);
			root.setAttribute("NomerAkt", nomerAkt);
			root.setAttribute("NameS", rootC.getAttribute("Name"));
			root.setAttribute("Dogovor", rootC.getAttribute("Dogovor"));
			root.setAttribute("DateDogovor", formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
			root.setAttribute("ProektOrg", rootC.getAttribute("ProektnOrg"));
			root.setAttribute("ZakazOrg", rootC.getAttribute("ZakazOrg"));
			// The old temp.app is deleted and recreated, then the document goes through a buffered
			// UTF-8 writer to XMLSerializer with a default OutputFormat. Each failure is only
			// printed. Closing the writer first flushes its buffered characters through bos into
			// the file.
			OutputFormat format = new OutputFormat();
			File f = new File(Globals.PathTemp + "temp.app");
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			XMLSerializer serializer = null;
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			BufferedOutputStream bos = new BufferedOutputStream(os);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(bos, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			serializer = new XMLSerializer(writer, format);
			try {
				serializer.serialize(doc);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		// Builds the '2P' document: header and signature attributes, Konz1..Konz9, a Unit and
		// Subsum per section of Rasc_table, a rasc per work row, konc rows from jTable3, and an
		// ItogoC recomputed from both koncovki tables.
		if (typ.equals("2P")) {
			Document doc = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
			doc = builder.newDocument();
			Element root = doc.createElement("smeta");
			Element rootC = Main_form.CurrentSmeta.getDocumentElement();
			doc.appendChild(root);

			root.setAttribute("Nomer", rootC.getAttribute("Numer"));
			root.setAttribute("NameS", rootC.getAttribute("Name"));
			root.setAttribute("ProektOrg", rootC.getAttribute("ProektnOrg"));
			root.setAttribute("Dogovor", rootC.getAttribute("Dogovor"));
			root.setAttribute("DateDogovor", formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
			root.setAttribute("ZakazOrg", rootC.getAttribute("ZakazOrg"));
			root.setAttribute("ItogoC", rootC.getAttribute("Itogo"));
            root.setAttribute("ItogoC1", rootC.getAttribute("Itogo")+" тыс.руб");
			// getAttribute gives an empty string for a missing attribute, so each absent
			// Konz1..Konz9 is written as '0'. Indices from 10 up are not copied.
			for (int i = 1; i < 10; i++) {
				if (rootC.getAttribute("Konz" + i).isEmpty()) {
					root.setAttribute("Konz" + i, "0");
				}
				else {
					root.setAttribute("Konz" + i, rootC.getAttribute("Konz" + i));
				}
			}
			root.setAttribute("Vsego", rootC.getAttribute("Vsego"));
			// Itogo is multiplied by 1000, so 12.5 becomes 12500.0. It is formatted, and its comma
			// is swapped for a dot so new Double can parse it, before being passed to
			// AC.MoneyToText.
			Double ito = new Double(Main_form.formatter.format(((new Double(rootC.getAttribute("Itogo")) * 1000))).replace(",", "."));
			root.setAttribute("ItogoB", AC.MoneyToText(ito));

			root.setAttribute("Typ", rootC.getAttribute("Typ"));
			root.setAttribute("GlavnIngeneer", root_set.getAttribute("GLIngeneer"));
			root.setAttribute("Sostavitel", root_set.getAttribute("Sostavitel"));
			root.setAttribute("Dolg3", root_set.getAttribute("Dolg3"));
			root.setAttribute("GlavnIngeneerD", root_set.getAttribute("GLIngeneerD"));
			root.setAttribute("SostavitelD", root_set.getAttribute("SostavitelD"));
			root.setAttribute("Dolg3D", root_set.getAttribute("Dolg3D"));
			String subSum = "";
			String subSumStr = "";
			Element node1;
			String subSumAll = "";
			// isKonc and KoncSum carry a section's overhead total from its Unit row to the next
			// section row, where a KoncSum element is emitted. subcount numbers sections from 1
			// and selects koncovki{subcount} and subsum{subcount}.
			boolean isKonc = false;
			Double KoncSum = 0.0;
			Double KoncSumMin = 0.0;
			Double KoncSumMin1 = 0.0;
			int subcount = 1;
			// A row with an empty column 0 is a section row; any other row is a work row. A
			// section row that follows a non-empty subSum first closes the previous section. If
			// its column 2 is also empty, it only closes the section and no new Unit starts.
			for (int i = 0; i < Main_form.Rasc_table.getRowCount(); i++) {
				if (Main_form.Rasc_table.getValueAt(i, 0).toString().isEmpty()) {
					if (i > 0) {
						if (!subSum.isEmpty()) {
							Element subsumNode = doc.createElement("Subsum");
							String x_res_subname = "";
							String x_res_subsum = "";
							// xSubName and xSubValue return parallel arrays: 'Итого по разделу:'
							// paired with subsum{subcount}, then each konc Name paired with its
							// Summa. Each entry is followed by '$a$', so ['Итого по разделу:',
							// 'A'] becomes 'Итого по разделу:$a$A$a$'.
							Object[] x_tmp = xSubName("" + subcount);
							Object[] x_tmp_sub = xSubValue("" + subcount);
							for (int j = 0; j < x_tmp.length; j++) {
								x_res_subname = x_res_subname + x_tmp[j] + "$a$";
							}
							for (int j = 0; j < x_tmp_sub.length; j++) {
								x_res_subsum = x_res_subsum + x_tmp_sub[j] + "$a$";
							}

							subsumNode.setAttribute("subsum", x_res_subsum);
							subsumNode.setAttribute("subsumstr", x_res_subname);
							root.appendChild(subsumNode);
							if (isKonc) {
								isKonc = false;
								Element koncSumNode = doc.createElement("KoncSum");
								koncSumNode.setAttribute("koncsum", "" + KoncSum);
								root.appendChild(koncSumNode);
							}
							subSum = "";
							subSumStr = "";
							subcount++;
							if (Main_form.Rasc_table.getValueAt(i, 2).toString().isEmpty()) continue;
						}
					}
					// A Unit carries the section name from column 2, its sums from column 4, and
					// the table row index in subtable.
					node1 = doc.createElement("Unit");
					node1.setAttribute("subname", (String) Main_form.Rasc_table.getValueAt(i, 2));
					node1.setAttribute("subsum", (String) Main_form.Rasc_table.getValueAt(i, 4));
					node1.setAttribute("subtable", "" + i);
					root.appendChild(node1);
					// KoncSum adds each non-empty line of column 4. For example, '1.5\n2.5' gives
					// 4.0. A line that is not a number throws NumberFormatException.
					if (((String) Main_form.Rasc_table.getValueAt(i, 3)).contains("Концовки по разделу:")) {
						isKonc = true;
						KoncSum = 0.0;
						String[] KoncArr = ((String) Main_form.Rasc_table.getValueAt(i, 4)).split("\n");
						for (int arr = 0; arr < KoncArr.length; arr++) {
							if (!KoncArr[arr].isEmpty()) KoncSum = KoncSum + (new Double(KoncArr[arr]));
						}

					}
					// A non-empty subSum is what lets the next section row close this section. A
					// section row with an empty column 4 leaves nothing to close.
					subSum = (String) Main_form.Rasc_table.getValueAt(i, 4);
					subSumStr = ((String) Main_form.Rasc_table.getValueAt(i, 3)).replaceAll("Концовки по разделу:\n", "");
					subSumStr = subSumStr.replaceAll("Итого по разделу:", "");
					continue;
				}
				// col6 keeps the table row index, the same numbering as a Unit's subtable. Cells
				// are cast to String, so the table must hold strings.
				node1 = doc.createElement("rasc");
				node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(i, 0));
				node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(i, 1));
				String r = (String) Main_form.Rasc_table.getValueAt(i, 2);
				node1.setAttribute("col3", r);
				node1.setAttribute("col4", (String) Main_form.Rasc_table.getValueAt(i, 3));
				node1.setAttribute("col5", (String) Main_form.Rasc_table.getValueAt(i, 4));
				node1.setAttribute("col6", "" + i);
				root.appendChild(node1);
			}

            // ItogoC is Itogo plus every row typed 'коэффициент' (case ignored) and minus every
            // other row, settled per table. For example, Itogo 100 with jTable3 rows коэффициент
            // 5, 20 and 10 gives 100 + 5 − 30 = 75, before jTable17 is applied the same way.
            Double ItogoC = new Double(rootC.getAttribute("Itogo"));
			// inizializeKoncovki runs before jTable3 is read, and the loop reads the table as it
			// stands after that call.
			xMainForm.inizializeKoncovki();
            for (int i = 0; i < Main_form.jTable3.getRowCount(); i++) {
			node1 = doc.createElement("konc");
			node1.setAttribute("col1", " ");
			node1.setAttribute("col2", (String) Main_form.jTable3.getValueAt(i, 1));
			node1.setAttribute("col4", " ");
			node1.setAttribute("col5", (String) Main_form.jTable3.getValueAt(i, 3) + " тыс.руб");
                if (((String) Main_form.jTable3.getValueAt(i, 2)).equalsIgnoreCase("коэффициент")) {
                    ItogoC = ItogoC + new Double((String) Main_form.jTable3.getValueAt(i, 3));
                } else {
                    KoncSumMin=KoncSumMin + (new Double((String) Main_form.jTable3.getValueAt(i, 3)));
                }
			root.appendChild(node1);
            }
            ItogoC = ItogoC - KoncSumMin;
            // jTable17 rows only adjust ItogoC: the konc elements built here are not appended to
            // root. A row whose column 3 is null adds nothing to the total.
            for (int i = 0; i < Main_form.jTable17.getRowCount(); i++) {
                node1 = doc.createElement("konc");
                node1.setAttribute("col1", " ");
                node1.setAttribute("col2", (String) Main_form.jTable17.getValueAt(i, 1));
                node1.setAttribute("col4", " ");
                node1.setAttribute("col5", (String) Main_form.jTable17.getValueAt(i, 3) + " тыс.руб");
                if (Main_form.jTable17.getValueAt(i, 3) != null) {
                    if (((String) Main_form.jTable17.getValueAt(i, 2)).equalsIgnoreCase("коэффициент")) {
                        ItogoC = ItogoC + new Double((String) Main_form.jTable17.getValueAt(i, 3));
                    } else {
                        KoncSumMin1=KoncSumMin1+(new Double((String) Main_form.jTable17.getValueAt(i, 3)));
                    }
                }
            }
            ItogoC = ItogoC - KoncSumMin1;
            // This overwrites the ItogoC first set from Itogo with the adjusted and rounded total.
            root.setAttribute("ItogoC", ""+Main_form.Okrugl(ItogoC));

			OutputFormat format = new OutputFormat();
			File f = new File(Globals.PathTemp + "temp.app");
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			XMLSerializer serializer = null;
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			BufferedOutputStream bos = new BufferedOutputStream(os);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(bos, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			serializer = new XMLSerializer(writer, format);
			try {
				serializer.serialize(doc);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Builds the act printout: header fields of the selected act, the amount from jLabel20,
		// every Rasc_table row as it is, and jTable3 konc rows in rubles.
		if (typ.equals("a2P")) {
			Document doc = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			doc = builder.newDocument();
			Element root = doc.createElement("smeta");
			Element rootC = Main_form.CurrentSmeta.getDocumentElement();
			Element node1;

			Double proc = 100.0;
			String nameAkt = "";
			String dateAkt = "";
			String nomerAkt = "";
			SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
			// On combo index 0 no act matches, so DateAkt, NameAkt and NomerAkt stay empty and
			// Proc stays 100.0. Index k picks the k-th akt.
			int y = Main_form.jComboBox3.getSelectedIndex();

			{
				NodeList akts_node = rootC.getElementsByTagName("akts");
				NodeList akts = null;
				if (akts_node.getLength() > 0) {
					node1 = (Element) akts_node.item(0);
					akts = node1.getElementsByTagName("akt");
				}
				int count = 0;
				if (akts_node.getLength() > 0) count = akts.getLength();
				for (int i = 0; i < count; i++) {
					if (y == i + 1) {
						proc = new Double(Adept_Class.getValueAttributs(akts.item(i), "Proc"));
						nameAkt = Adept_Class.getValueAttributs(akts.item(i), "Name");
						String td = Adept_Class.getValueAttributs(akts.item(i), "Date");
						nomerAkt = "" + ((new Integer(Adept_Class.getValueAttributs(akts.item(i), "ID")) + 1));
						dateAkt = formatD.format(new Date(Long.parseLong(td)));
						break;
					}
				}
			}
			String dateSmeta = rootC.getAttribute("Date");
			dateSmeta = formatD.format(new Date(Long.parseLong(dateSmeta)));
			doc.appendChild(root);
			root.setAttribute("Nomer", rootC.getAttribute("Numer"));
			root.setAttribute("DateAkt", dateAkt);
			root.setAttribute("Date", dateSmeta);
			root.setAttribute("NameAkt", nameAkt);
			root.setAttribute("NomerAkt", nomerAkt);
			root.setAttribute("NameS", rootC.getAttribute("Name"));
			root.setAttribute("Dogovor", rootC.getAttribute("Dogovor"));
			root.setAttribute("DateDogovor", formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
			root.setAttribute("ProektOrg", rootC.getAttribute("ProektnOrg"));
			root.setAttribute("ZakazOrg", rootC.getAttribute("ZakazOrg"));
			String itogo = Main_form.jLabel20.getText();

			// 'акту: ' is six characters, so adding 5 lands on the space after the colon. trim
			// then drops it, and the text up to the next space remains. For example, '... акту:
			// 1500.25 руб' yields '1500.25'. The label must contain that phrase with a space after
			// the number, or substring throws.
			int pos = itogo.indexOf("акту: ") + 5;

			itogo = itogo.substring(pos).trim();
			pos = itogo.indexOf(" ");
			itogo = itogo.substring(0, pos).trim();
			// Unlike the 'S' branch, the act amount is passed unscaled to AC.MoneyToText_act, and
			// ItogoC shows it in rubles.
			root.setAttribute("ItogoB", AC.MoneyToText_act(new Double(itogo)));

			root.setAttribute("ItogoC", itogo + " руб");
			root.setAttribute("Typ", rootC.getAttribute("Typ"));
			root.setAttribute("Proc", String.valueOf(proc));
			root.setAttribute("Typ", rootC.getAttribute("Typ"));
			root.setAttribute("GlavnIngeneer", root_set.getAttribute("GLIngeneer"));
			root.setAttribute("Sostavitel", root_set.getAttribute("Sostavitel"));
			root.setAttribute("Dolg3", root_set.getAttribute("Dolg3"));
			root.setAttribute("GlavnIngeneerD", root_set.getAttribute("GLIngeneerD"));
			root.setAttribute("SostavitelD", root_set.getAttribute("SostavitelD"));
			root.setAttribute("Dolg3D", root_set.getAttribute("Dolg3D"));
			// Every row is copied, section rows included, with columns 0..4 as col1..col5. Cells
			// are cast to String.
			for (int i = 0; i < Main_form.Rasc_table.getRowCount(); i++) {

				node1 = doc.createElement("rasc");
				node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(i, 0));
				node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(i, 1));
				String r = (String) Main_form.Rasc_table.getValueAt(i, 2);
				node1.setAttribute("col3", r);
				node1.setAttribute("col4", (String) Main_form.Rasc_table.getValueAt(i, 3));
				node1.setAttribute("col5", (String) Main_form.Rasc_table.getValueAt(i, 4));
				root.appendChild(node1);
			}
			xMainForm.inizializeKoncovki();
			// Each konc row takes columns 0 and 1 of jTable3, and col3 is column 3 with ' руб'
			// appended.
			for (int i = 0; i < Main_form.jTable3.getRowCount(); i++) {
				node1 = doc.createElement("konc");
				node1.setAttribute("col1", (String) Main_form.jTable3.getValueAt(i, 0));
				node1.setAttribute("col2", (String) Main_form.jTable3.getValueAt(i, 1));
				node1.setAttribute("col3", (String) Main_form.jTable3.getValueAt(i, 3) + " руб");
				root.appendChild(node1);
			}

			OutputFormat format = new OutputFormat();
			File f = new File(Globals.PathTemp + "temp.app");
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			XMLSerializer serializer = null;
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			BufferedOutputStream bos = new BufferedOutputStream(os);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(bos, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			serializer = new XMLSerializer(writer, format);
			try {
				serializer.serialize(doc);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		 // Builds the summary printout: one rasc row per smeta file whose GUID matches a lokal
		 // element of the current smeta, then a 'Всего' row with the rounded total, then jTable3
		 // konc rows.
		 if (typ.equals("S")) {
			Document doc = null;
			 Double main_itogo_rdv = 0.0;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			doc = builder.newDocument();
			Element root = doc.createElement("smeta");
			Element rootC = Main_form.CurrentSmeta.getDocumentElement();
			SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
			doc.appendChild(root);
			root.setAttribute("Nomer", rootC.getAttribute("Numer"));
			// Date is copied as stored, not formatted, unlike DateDogovor just below.
			root.setAttribute("Date", rootC.getAttribute("Date"));
			root.setAttribute("NameS", rootC.getAttribute("Name"));
			root.setAttribute("Dogovor", rootC.getAttribute("Dogovor"));
			root.setAttribute("DateDogovor", formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
			root.setAttribute("ProektOrg", rootC.getAttribute("ProektnOrg"));
			root.setAttribute("ZakazOrg", rootC.getAttribute("ZakazOrg"));
			root.setAttribute("ItogoC", rootC.getAttribute("Itogo") + " тыс.руб");
			String itogo = Main_form.jLabel20.getText();
			// 'смете: ' is seven characters, so adding 6 lands on the space after the colon. The
			// amount is multiplied by 1000 before AC.MoneyToText, so 12.5 becomes 12500.0.
			int pos = itogo.indexOf("смете: ") + 6;
			itogo = itogo.substring(pos).trim();
			pos = itogo.indexOf(" ");
			itogo = itogo.substring(0, pos).trim();
			root.setAttribute("ItogoB", AC.MoneyToText((new Double(itogo)) * 1000));
			root.setAttribute("Typ", rootC.getAttribute("Typ"));
			root.setAttribute("GlavnIngeneer", root_set.getAttribute("GLIngeneer"));
			root.setAttribute("Sostavitel", root_set.getAttribute("Sostavitel"));
			root.setAttribute("Dolg3", root_set.getAttribute("Dolg3"));
			root.setAttribute("GlavnIngeneerD", root_set.getAttribute("GLIngeneerD"));
			root.setAttribute("SostavitelD", root_set.getAttribute("SostavitelD"));
			root.setAttribute("Dolg3D", root_set.getAttribute("Dolg3D"));

            int kolvo = 0;
            File folder;

            // Each key of xMainForm.dir_files is treated as a directory path. Globals.PathWork is
            // set to each key in turn and keeps the last one after the loop, which changes the
            // shared working path that other code builds file names from.
            Enumeration e = xMainForm.dir_files.keys();
			 while (e.hasMoreElements()) {
                 String n = (String) e.nextElement();
                 File f = new File(n);

                 Globals.PathWork = f.getPath();
				folder = new File(Globals.PathWork);
				// list() returns null for a path that is not a readable directory: it is skipped.
				if (folder.list() == null) continue;
				NodeList nl = rootC.getElementsByTagName("lokal");
				for (int i = 0; i != folder.list().length; i++) {
					String smeta = folder.list()[i];
					// Only files whose names start with smeta_ are opened; other entries in the
					// directory are ignored.
					if (!smeta.startsWith("smeta_")) continue;
					// The file path is joined with a "/" separator.
					Document sv = Main_form.LoadDocFromFile(Globals.PathWork + "/" + smeta);
					// a file that does not parse as XML is left out
					if (sv == null) continue;
					Element rootsv = sv.getDocumentElement();
					String GUID = rootsv.getAttribute("GUID");
					// A smeta matches when its GUID equals the GUID of any lokal element. A GUID
					// listed in two lokal elements yields two rows, and kolvo numbers the rows
					// from 1 in the order they are found.
					for (int z1 = 0; z1 < nl.getLength(); z1++) {
						String GUID_L = Adept_Class.getValueAttributs(nl.item(z1), "GUID");
						if (GUID.equals(GUID_L)) {

							kolvo++;
							String col1 = "";
							String col2 = "";
							String col3 = "";
							String col4 = "";
							String col5 = "";
							String col6 = "";
							String col7 = "";
							Element row = doc.createElement("rasc");

							col1 = String.valueOf(kolvo);
							col2 = rootsv.getAttribute("Stady");
							col3 = rootsv.getAttribute("Name");
							col4 = rootsv.getAttribute("Numer");
							String itogg = rootsv.getAttribute("Itogo");
							String stady = rootsv.getAttribute("Stady");
							// Each matched Itogo is added to the total and placed in col5 when
							// Stady is exactly 'изыскания', otherwise in col6; col7 always holds
							// it. For example, '10.5' with 'изыскания' and '20' with another stage
							// give col5 10.5, col6 20 and a total of 30.5. A non-numeric Itogo
							// throws.
							main_itogo_rdv = main_itogo_rdv+Double.parseDouble(itogg);
							if (!stady.equals("изыскания")) {
								col6 = itogg;
							}
							else {col5 = itogg;}
							col7 = itogg;

							row.setAttribute("col1", col1);
							row.setAttribute("col2", col2);
							row.setAttribute("col3", col3);
							row.setAttribute("col4", col4);
							row.setAttribute("col5", col5);
							row.setAttribute("col6", col6);
							row.setAttribute("col7", col7);
							root.appendChild(row);
						}
					}

				}

			}
			 // The closing row leaves every column blank except the 'Всего' label and the total
			 // rounded by Main_form.Okrugl.
			 Element row = doc.createElement("rasc");
			 row.setAttribute("col1", " ");
			 row.setAttribute("col2", "Всего");
			 row.setAttribute("col3", " ");
			 row.setAttribute("col4", " ");
			 row.setAttribute("col5", " ");
			 row.setAttribute("col6", " ");
			 row.setAttribute("col7", Main_form.Okrugl(main_itogo_rdv));
			 root.appendChild(row);
            xMainForm.inizializeKoncovki();
            for (int i = 0; i < Main_form.jTable3.getRowCount(); i++) {
                Element node2 = doc.createElement("konc");
                node2.setAttribute("col1", (String) Main_form.jTable3.getValueAt(i, 0));
                node2.setAttribute("col2", (String) Main_form.jTable3.getValueAt(i, 1));
                // In this branch konc amounts carry no unit suffix.
                node2.setAttribute("col3", (String) Main_form.jTable3.getValueAt(i, 3) );
                root.appendChild(node2);
            }

			OutputFormat format = new OutputFormat();
			File f = new File(Globals.PathTemp + "temp.app");
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			XMLSerializer serializer = null;
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			BufferedOutputStream bos = new BufferedOutputStream(os);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(bos, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			serializer = new XMLSerializer(writer, format);
			try {
				serializer.serialize(doc);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Builds the work-composition printout: for each rasc element, one row per isps whose
		// Status is 'true', then a separator row; after all groups come a closing row from the
		// last Rasc_table row and the jTable3 konc rows.
		if (typ.equals("3P")) {
			Document doc = null;

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			doc = builder.newDocument();
			Element root = doc.createElement("smeta");
			Element rootC = Main_form.CurrentSmeta.getDocumentElement();
			Element node1;
			doc.appendChild(root);
			SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
			root.setAttribute("Nomer", rootC.getAttribute("Numer"));
			root.setAttribute("NameS", rootC.getAttribute("Name"));
			root.setAttribute("ProektOrg", rootC.getAttribute("ProektnOrg"));
			root.setAttribute("Dogovor", rootC.getAttribute("Dogovor"));
			root.setAttribute("DateDogovor", formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
			root.setAttribute("ZakazOrg", rootC.getAttribute("ZakazOrg"));
			root.setAttribute("ItogoC", rootC.getAttribute("Itogo") + "");
			Double ito = new Double(Main_form.formatter.format(((new Double(rootC.getAttribute("Itogo")) * 1000))).replace(",","."));
			root.setAttribute("ItogoB", AC.MoneyToText(ito));
			root.setAttribute("Typ", rootC.getAttribute("Typ"));
			root.setAttribute("GlavnIngeneer", root_set.getAttribute("GLIngeneer"));
			root.setAttribute("Sostavitel", root_set.getAttribute("Sostavitel"));
			root.setAttribute("Dolg3", root_set.getAttribute("Dolg3"));
			root.setAttribute("GlavnIngeneerD", root_set.getAttribute("GLIngeneerD"));
			root.setAttribute("SostavitelD", root_set.getAttribute("SostavitelD"));
			root.setAttribute("Dolg3D", root_set.getAttribute("Dolg3D"));
			NodeList rascs = rootC.getElementsByTagName("rasc");

			// The i-th rasc element is paired with Rasc_table row i, so the table must list rasc
			// elements in document order; getElementsByTagName also finds nested ones. Each rasc
			// must hold an isp element, because its first match is cast and read.
			for (int i = 0; i < rascs.getLength(); i++) {
				Element rasc = (Element) rascs.item(i);
				NodeList isp = rasc.getElementsByTagName("isp");
				NodeList isps = ((Element) isp.item(0)).getElementsByTagName("isps");
				boolean firstWritten = false;
				boolean hasActive = false;
				for (int y = 0; y != isps.getLength(); y++) {
					Element ispsN = (Element) isps.item(y);
					// Only the first active isps carries the table's number, name and total
					// (columns 0, 1 and 3); later ones blank them, so these print once per work.
					// Quantity, name, days and rate come from the isps attributes.
					if (ispsN.getAttribute("Status").equals("true")) {
						hasActive = true;
						node1 = doc.createElement("rasc");
						if (!firstWritten) {
							node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(i, 0));
							node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(i, 1));
							node1.setAttribute("col7", (String) Main_form.Rasc_table.getValueAt(i, 3));
							firstWritten = true;
						}
						else {
							node1.setAttribute("col1", " ");
							node1.setAttribute("col2", " ");
							node1.setAttribute("col7", " ");
						}
						node1.setAttribute("col3", ispsN.getAttribute("KolvoDolg"));
						node1.setAttribute("col4", ispsN.getAttribute("Name"));
						node1.setAttribute("col5", ispsN.getAttribute("KolvoDney"));
						node1.setAttribute("col6", ispsN.getAttribute("Tarif"));
						root.appendChild(node1);
					}
				}
				// A rasc without any active isps still gets one row with the table's number, name
				// and total, so no work is dropped from the list.
				if (!hasActive) {
					node1 = doc.createElement("rasc");
					node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(i, 0));
					node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(i, 1));
					node1.setAttribute("col7", (String) Main_form.Rasc_table.getValueAt(i, 3));
					root.appendChild(node1);
				}
				// After every rasc group comes a row whose col1 and col2 hold the literal
				// '##xx##', separating the groups in the output.
				node1 = doc.createElement("rasc");
				node1.setAttribute("col1", "##xx##");
				node1.setAttribute("col2", "##xx##");
				root.appendChild(node1);
			}
			// The closing row takes columns 0, 2 and 3 of the last Rasc_table row. The table must
			// not be empty, or getRowCount()-1 is −1 and getValueAt throws.
			node1 = doc.createElement("rasc");
			node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 0));
			node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 2));
			node1.setAttribute("col3", " ");
			node1.setAttribute("col4", " ");
			node1.setAttribute("col5", " ");
			node1.setAttribute("col6", " ");
			node1.setAttribute("col7", (String) Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 3));
			root.appendChild(node1);
			xMainForm.inizializeKoncovki();
			for (int i = 0; i != Main_form.jTable3.getRowCount(); i++) {
				node1 = doc.createElement("konc");
				node1.setAttribute("col1", (String) Main_form.jTable3.getValueAt(i, 0));
				node1.setAttribute("col2", (String) Main_form.jTable3.getValueAt(i, 1));
				// Amounts in this printout are suffixed ' тыс.руб', while 'a3P' uses ' руб'.
				node1.setAttribute("col3", (String) Main_form.jTable3.getValueAt(i, 3)+" тыс.руб");
				root.appendChild(node1);
			}
			OutputFormat format = new OutputFormat();
			File f = new File(Globals.PathTemp + "temp.app");
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			XMLSerializer serializer = null;
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			BufferedOutputStream bos = new BufferedOutputStream(os);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(bos, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			serializer = new XMLSerializer(writer, format);
			try {
				serializer.serialize(doc);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Produces the same rows as '3P', with the act header and jLabel20 amount of 'a2P'; konc
		// amounts end in ' руб'.
		if (typ.equals("a3P")) {
			Document doc = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			doc = builder.newDocument();
			Element root = doc.createElement("smeta");
			Element rootC = Main_form.CurrentSmeta.getDocumentElement();
			Element node1;

			Double proc = 100.0;
			String nameAkt = "";
			String dateAkt = "";
			String nomerAkt = "";
			SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
			// This is named y1 because the isps loop below declares its own y in the same scope.
			int y1 = Main_form.jComboBox3.getSelectedIndex();

			{
				NodeList akts_node = rootC.getElementsByTagName("akts");
				NodeList akts = null;
				if (akts_node.getLength() > 0) {
					node1 = (Element) akts_node.item(0);
					akts = node1.getElementsByTagName("akt");
				}
				int count = 0;
				if (akts_node.getLength() > 0) count = akts.getLength();
				for (int i = 0; i < count; i++) {
					if (y1 == i + 1) {

						proc = new Double(Adept_Class.getValueAttributs(akts.item(i), "Proc"));
						nameAkt = Adept_Class.getValueAttributs(akts.item(i), "Name");
						String td = Adept_Class.getValueAttributs(akts.item(i), "Date");
						nomerAkt = "" + ((new Integer(Adept_Class.getValueAttributs(akts.item(i), "ID")) + 1));
						dateAkt = formatD.format(new Date(Long.parseLong(td)));
						break;
					}
				}
			}
			String dateSmeta = rootC.getAttribute("Date");
			dateSmeta = formatD.format(new Date(Long.parseLong(dateSmeta)));
			doc.appendChild(root);
			root.setAttribute("Nomer", rootC.getAttribute("Numer"));
			root.setAttribute("DateAkt", dateAkt);
			root.setAttribute("Date", dateSmeta);
			root.setAttribute("NameAkt", nameAkt);
			root.setAttribute("NomerAkt", nomerAkt);
			root.setAttribute("NameS", rootC.getAttribute("Name"));
			root.setAttribute("Dogovor", rootC.getAttribute("Dogovor"));
			root.setAttribute("DateDogovor", formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
			root.setAttribute("ProektOrg", rootC.getAttribute("ProektnOrg"));
			root.setAttribute("ZakazOrg", rootC.getAttribute("ZakazOrg"));
			String itogo = Main_form.jLabel20.getText();

			int pos = itogo.indexOf("акту: ") + 5;

			itogo = itogo.substring(pos).trim();
			pos = itogo.indexOf(" ");
			itogo = itogo.substring(0, pos).trim();
			// The act amount is cut from jLabel20 as in 'a2P' and passed unscaled to
			// AC.MoneyToText_act.
			root.setAttribute("ItogoB", AC.MoneyToText_act(new Double(itogo)));
			root.setAttribute("ItogoC", itogo + " руб");
			root.setAttribute("Typ", rootC.getAttribute("Typ"));
			root.setAttribute("Proc", String.valueOf(proc));
			root.setAttribute("GlavnIngeneer", root_set.getAttribute("GLIngeneer"));
			root.setAttribute("Sostavitel", root_set.getAttribute("Sostavitel"));
			root.setAttribute("Dolg3", root_set.getAttribute("Dolg3"));
			root.setAttribute("GlavnIngeneerD", root_set.getAttribute("GLIngeneerD"));
			root.setAttribute("SostavitelD", root_set.getAttribute("SostavitelD"));
			root.setAttribute("Dolg3D", root_set.getAttribute("Dolg3D"));
			NodeList rascs = rootC.getElementsByTagName("rasc");

			for (int i = 0; i < rascs.getLength(); i++) {
				Element rasc = (Element) rascs.item(i);
				NodeList isp = rasc.getElementsByTagName("isp");
				NodeList isps = ((Element) isp.item(0)).getElementsByTagName("isps");
				boolean firstWritten = false;
				boolean hasActive = false;
				for (int y = 0; y != isps.getLength(); y++) {
					Element ispsN = (Element) isps.item(y);
					if (ispsN.getAttribute("Status").equals("true")) {
						hasActive = true;
						node1 = doc.createElement("rasc");
						if (!firstWritten) {
							node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(i, 0));
							node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(i, 1));
							node1.setAttribute("col7", (String) Main_form.Rasc_table.getValueAt(i, 3));
							firstWritten = true;
						}
						else {
							node1.setAttribute("col1", " ");
							node1.setAttribute("col2", " ");
							node1.setAttribute("col7", " ");
						}
						node1.setAttribute("col3", ispsN.getAttribute("KolvoDolg"));
						node1.setAttribute("col4", ispsN.getAttribute("Name"));
						node1.setAttribute("col5", ispsN.getAttribute("KolvoDney"));
						node1.setAttribute("col6", ispsN.getAttribute("Tarif"));
						root.appendChild(node1);
					}
				}
				if (!hasActive) {
					node1 = doc.createElement("rasc");
					node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(i, 0));
					node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(i, 1));
					node1.setAttribute("col7", (String) Main_form.Rasc_table.getValueAt(i, 3));
					root.appendChild(node1);
				}
				node1 = doc.createElement("rasc");
				node1.setAttribute("col1", "##xx##");
				node1.setAttribute("col2", "##xx##");
				root.appendChild(node1);
			}
			node1 = doc.createElement("rasc");
			node1.setAttribute("col1", (String) Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 0));
			node1.setAttribute("col2", (String) Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 2));
			node1.setAttribute("col3", " ");
			node1.setAttribute("col4", " ");
			node1.setAttribute("col5", " ");
			node1.setAttribute("col6", " ");
			node1.setAttribute("col7", (String) Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 3));
			root.appendChild(node1);
			xMainForm.inizializeKoncovki();
			for (int i = 0; i < Main_form.jTable3.getRowCount(); i++) {
				node1 = doc.createElement("konc");
				node1.setAttribute("col1", (String) Main_form.jTable3.getValueAt(i, 0));
				node1.setAttribute("col2", (String) Main_form.jTable3.getValueAt(i, 1));
				node1.setAttribute("col3", (String) Main_form.jTable3.getValueAt(i, 3) + " руб");
				root.appendChild(node1);
			}
			OutputFormat format = new OutputFormat();
			File f = new File(Globals.PathTemp + "temp.app");
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			XMLSerializer serializer = null;
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			BufferedOutputStream bos = new BufferedOutputStream(os);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(bos, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			serializer = new XMLSerializer(writer, format);
			try {
				serializer.serialize(doc);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds jTable17 from the konc children of koncovki{subID}. Each line's amount comes from a
	 * running total that starts at the section's direct costs and is written back as the konc's
	 * Summa and ID, after which the smeta is saved. Returns the number of konc rows, or −1 when
	 * subsum{subID} is empty.
	 */
	public int inizializeKoncovki1(Adept_Class AC, Main_form xMainForm, int subID) {
		Element root = Main_form.CurrentSmeta.getDocumentElement();
		// koncovki{subID} must exist, because its children are read before the empty-subsum check
		// below.
		Node koncovki = root.getElementsByTagName("koncovki"+subID).item(0);
		NodeList koncList = koncovki.getChildNodes();

		int count = koncList.getLength();
		String[] shapka = { "№", "Наименование", "Тип", "Итого"};
		String data_temp[][] = new String[count][4];
		int k = 0;
		String tmp = "0";
		if (root.getAttribute("subsum"+subID).isEmpty()) return -1;
		// The base stays '0' unless Typ2 is '2P', '3P' or 'S'. Only the first line of
		// subsum{subID} is used, so '250\n12' gives 250.
		if (root.getAttribute("Typ2").equals("2P")) tmp = new String(root.getAttribute("subsum"+subID));
		if (root.getAttribute("Typ2").equals("3P")) tmp = new String(root.getAttribute("subsum"+subID));
		if (root.getAttribute("Typ2").equals("S")) tmp = new String(root.getAttribute("subsum"+subID));

		String[] array = tmp.split("\n");
		tmp = array[0];
		Main_form.Okrugl(new Double(tmp));
		String pzL;

		// The label shows rubles when an act is selected and thousands otherwise. Its preferred
		// width is the rendered text width plus 5 pixels.
		if (Main_form.jComboBox3.getSelectedIndex() != 0) {
			pzL= " Прямые затраты по смете: " + tmp + " руб ";
		}
		else  pzL= " Прямые затраты по смете: " + tmp + " тыс.руб ";
		int width = Main_form.jLabel75.getFontMetrics(Main_form.jLabel75.getFont()).stringWidth(pzL)+5;
		int height = Main_form.jLabel75.getHeight();
		Main_form.jLabel75.setPreferredSize(new Dimension(width, height));
		Main_form.jLabel75.setText(pzL);
		Double pz = new Double(tmp);
		Double itog = new Double(0.0);
		Double cur = new Double(pz);
		Node konc;
		String Name;
		Integer Vid;
		Double Proc;
		Double Koeff;
		Double Summa;
		double pr = 1;
		// Only elements named konc count; whitespace and other nodes are skipped. cur is the
		// running total: Vid 1 adds a share of the direct costs pz, Vid 2 adds a share of cur, Vid
		// 3 adds a fixed amount, Vid 4 multiplies cur, and Vid 0 reports cur as a subtotal.
		for (int i = 0; i < count; i++) {
			if (!koncList.item(i).getNodeName().equals("konc")) continue;
			konc = koncList.item(i);
			Name = Adept_Class.getValueAttributs(konc, "Name");

			Vid = new Integer(Adept_Class.getValueAttributs(konc, "Vid"));
			Proc = new Double(Adept_Class.getValueAttributs(konc, "Proc"));
			Koeff = new Double(Adept_Class.getValueAttributs(konc, "Koeff"));
			Summa = new Double(Adept_Class.getValueAttributs(konc, "Summa"));
			Summa = new Double(Main_form.Okrugl(Summa));
			String Naim = "";
			String Typ = "";
			if (Vid ==1) {
				// Names containing 'ндс' in any case show only the percentage; other names also
				// show K.
				if (Name.toLowerCase().indexOf("ндс") == -1) {
					Naim = Name + ", " + Proc + " %, " + "K = " + Koeff;
				}
				else if (Name.toLowerCase().indexOf("ндс") > -1) {
					Naim = Name + " " + Proc + " %";
				}

				Typ = "от прямых затрат";
				// For example, pz 200, Proc 10 and Koeff 1.2 give 200/100*10*1.2 = 24, and cur
				// becomes 224.
				itog = (pz / 100) * Proc * Koeff;
				cur = cur + itog;
			}
			if (Vid ==0) {
				Naim = Name;
				// Vid 0 adds nothing; it shows the total reached so far.
				Typ = "итого";
				itog = cur;
			}
			if (Vid ==2) {
				if (Name.toLowerCase().indexOf("ндс") == -1) {
					Naim = Name + ", " + Proc + " %, " + "K = " + Koeff;
				}
				else if (Name.toLowerCase().indexOf("ндс") > -1) {
					Naim = Name + " " + Proc + " %";
				}
				Typ = "от посл. Итого";
				// For example, cur 224, Proc 20 and Koeff 1 give 44.8, and cur becomes 268.8. The
				// order of lines matters, because each line sees the lines before it.
				itog = (cur / 100) * Proc * Koeff;
				cur = cur + itog;
			}
			if (Vid ==3) { // ~ Дополнительные расходы
				String str = (String) Main_form.jComboBox3.getSelectedItem();
				String[] arr;
				// When the combo item is neither 'item1' nor 'смета', the text after the first
				// comma, minus its last two characters, is parsed as pr. For example, 'A, 25 %'
				// gives ' 25', and Double parsing ignores the spaces, so pr is 25. Summa 2 then
				// adds 2*1000*25/100 = 500, which is also stored as the konc's Proc attribute.
				if (!str.equals("item1") && !str.equals("смета")) {
					arr = str.split(",");
					str = arr[1];
					str = str.substring(0, str.length() - 2);
					pr = new Double(str);
					Naim = Name + ", "   + "сумма = " + Summa*1000*pr/100;
					Typ = "доп.расходы";
					itog = Summa;
					cur = cur + (Summa*1000*pr)/100;
					AC.setValueAttributs(konc, "Proc", String.valueOf(Summa*1000*pr/100));
				}
				else {
					// Without a selected act, the stored Summa is added to the total unscaled.
					Naim = Name + ", "   + "сумма = " + Summa;
					Typ = "доп.расходы";
					itog = Summa;
					cur = cur + Summa;
				}
			}
			if (Vid ==4) {
				Naim = Name + ", "   + "К = " + Koeff;
				Typ = "коэффициент";
				// For example, cur 268.8 with Koeff 1.1 gives 295.68, which is both the row amount
				// and the new total.
				itog = cur*Koeff;
				cur = cur*Koeff;
			}
			// A Vid outside 0..4 leaves Naim and Typ empty and reuses itog from the previous konc.
			// The amount is rounded by Main_form.Okrugl_Konc and stored as Summa, where xSubValue
			// later reads it. jTextField41 ends up holding the last row's amount.
			Summa = itog;
			AC.setValueAttributs(konc, "Summa", "" + Main_form.Okrugl_Konc(Summa));
			Main_form.jTextField41.setText("" + Main_form.Okrugl(itog));
			data_temp[k][0] = "" + (i+1);
			data_temp[k][1] = Naim;
			data_temp[k][2] = Typ;
			data_temp[k][3] = "" + Main_form.Okrugl(itog);
			// ID is the zero-based position among konc elements only, so skipped nodes do not
			// advance it.
			AC.setValueAttributs(konc, "ID", "" + k);
			k++;
		}
		// data_temp was sized for all child nodes. data keeps only the k filled rows and renumbers
		// column 0 from 1, because i+1 also counted the skipped nodes.
		String[][] data = new String[k][4];
		for (int i = 0; i < k; i++) {
			data[i][0] = "" + (i+1);
			data[i][1] = data_temp[i][1];
			data[i][2] = data_temp[i][2];
			data[i][3] = data_temp[i][3];
		}
	
		TableModel model = new DefaultTableModel(data, shapka) {
			// The column class comes from the first row's value, which is String for every column
			// here; an empty table also reports String.
			public Class getColumnClass(int column) {
				Class returnValue;
				if ((column >= 0) && (column < getColumnCount())) {
					if (getRowCount()>0)
						returnValue = getValueAt(0, column).getClass();
					else
						returnValue = "".getClass();
				} else {
					returnValue = Object.class;
				}
				return returnValue;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		Main_form.jTable17.setModel(model);
		// All four columns are fixed by setting the same value as min, max and preferred width:
		// 30, 272, 140 and 137.
		Main_form.jTable17.getColumnModel().getColumn(0).setMaxWidth(30);
		Main_form.jTable17.getColumnModel().getColumn(0).setMinWidth(30);
		Main_form.jTable17.getColumnModel().getColumn(0).setWidth(30);
		Main_form.jTable17.getColumnModel().getColumn(0).setPreferredWidth(30);

		Main_form.jTable17.getColumnModel().getColumn(1).setMaxWidth(272);
		Main_form.jTable17.getColumnModel().getColumn(1).setMinWidth(272);
		Main_form.jTable17.getColumnModel().getColumn(1).setWidth(272);
		Main_form.jTable17.getColumnModel().getColumn(1).setPreferredWidth(272);

		Main_form.jTable17.getColumnModel().getColumn(2).setMaxWidth(140);
		Main_form.jTable17.getColumnModel().getColumn(2).setMinWidth(140);
		Main_form.jTable17.getColumnModel().getColumn(2).setWidth(140);
		Main_form.jTable17.getColumnModel().getColumn(2).setPreferredWidth(140);

		Main_form.jTable17.getColumnModel().getColumn(3).setMaxWidth(137);
		Main_form.jTable17.getColumnModel().getColumn(3).setMinWidth(137);
		Main_form.jTable17.getColumnModel().getColumn(3).setWidth(137);
		Main_form.jTable17.getColumnModel().getColumn(3).setPreferredWidth(137);
		AC.setRowHeightForTable(Main_form.jTable17, 1);

		// SaveSmeta runs after every Summa, ID and Proc write above.
		Main_form.SaveSmeta();
		// The coefficient editors are enabled only while jTable17 has rows; with none, the text
		// area is also cleared.
		if (Main_form.jTable17.getRowCount() == 0) {
			Main_form.jButton78.setEnabled(false);
			Main_form.jButton76.setEnabled(false);
			Main_form.jComboBox8.setEnabled(false);
			Main_form.jTextField39.setEnabled(false);
			Main_form.jTextField40.setEnabled(false);
			Main_form.jTextField41.setEnabled(false);
			Main_form.jCheckBox9.setEnabled(false);
			Main_form.jTextArea26.setEnabled(false);
			Main_form.jTextArea26.setText("");
		} else {
			Main_form.jButton78.setEnabled(true);
			Main_form.jButton76.setEnabled(true);
			Main_form.jComboBox8.setEnabled(true);
			Main_form.jTextField39.setEnabled(true);
			Main_form.jTextField40.setEnabled(true);
			Main_form.jTextField41.setEnabled(true);
			Main_form.jCheckBox9.setEnabled(true);
			Main_form.jTextArea26.setEnabled(true);
		}
		return k;
	}

	/**
	 * Column 0 of jTable1 is hidden at width 0 but keeps its values, which SaveNewKoeff reads as
	 * the correction ID. Columns 1, 3 and 2 get fixed widths of 16, 310 and 529.
	 */
	public void setPopravkiWidthsCols(Main_form xMainForm) {
		Main_form.jTable1.getColumnModel().getColumn(0).setWidth(0);
		Main_form.jTable1.getColumnModel().getColumn(0).setMinWidth(0);
		Main_form.jTable1.getColumnModel().getColumn(0).setMaxWidth(0);
		Main_form.jTable1.getColumnModel().getColumn(0).setPreferredWidth(0);

		Main_form.jTable1.getColumnModel().getColumn(1).setWidth(16);
		Main_form.jTable1.getColumnModel().getColumn(1).setMinWidth(16);
		Main_form.jTable1.getColumnModel().getColumn(1).setMaxWidth(16);
		Main_form.jTable1.getColumnModel().getColumn(1).setPreferredWidth(16);

		Main_form.jTable1.getColumnModel().getColumn(3).setWidth(310);
		Main_form.jTable1.getColumnModel().getColumn(3).setMinWidth(310);
		Main_form.jTable1.getColumnModel().getColumn(3).setMaxWidth(310);
		Main_form.jTable1.getColumnModel().getColumn(3).setPreferredWidth(310);

		Main_form.jTable1.getColumnModel().getColumn(2).setWidth(529);
		Main_form.jTable1.getColumnModel().getColumn(2).setMinWidth(529);
		Main_form.jTable1.getColumnModel().getColumn(2).setMaxWidth(529);
		Main_form.jTable1.getColumnModel().getColumn(2).setPreferredWidth(529);
		return;
	}
	/**
	 * Columns 0, 1, 3 and 4 are fixed at 30, 200, 160 and 110, and column 5 is hidden. Column 2
	 * gets the table's current width minus 499, so a width of 1000 gives 501.
	 */
	public void setDefaultWidthOnRascTable2P(Main_form xMainForm) {
		Main_form.Rasc_table.getColumnModel().getColumn(0).setMaxWidth(30);
		Main_form.Rasc_table.getColumnModel().getColumn(0).setMinWidth(30);
		Main_form.Rasc_table.getColumnModel().getColumn(0).setWidth(30);
		Main_form.Rasc_table.getColumnModel().getColumn(0).setPreferredWidth(30);

		Main_form.Rasc_table.getColumnModel().getColumn(1).setMaxWidth(200);
		Main_form.Rasc_table.getColumnModel().getColumn(1).setMinWidth(200);
		Main_form.Rasc_table.getColumnModel().getColumn(1).setWidth(200);
		Main_form.Rasc_table.getColumnModel().getColumn(1).setPreferredWidth(200);

		Main_form.Rasc_table.getColumnModel().getColumn(3).setMaxWidth(160);
		Main_form.Rasc_table.getColumnModel().getColumn(3).setMinWidth(160);
		Main_form.Rasc_table.getColumnModel().getColumn(3).setWidth(160);
		Main_form.Rasc_table.getColumnModel().getColumn(3).setPreferredWidth(160);
		Main_form.Rasc_table.getColumnModel().getColumn(4).setMaxWidth(110);
		Main_form.Rasc_table.getColumnModel().getColumn(4).setMinWidth(110);
		Main_form.Rasc_table.getColumnModel().getColumn(4).setWidth(110);
		Main_form.Rasc_table.getColumnModel().getColumn(4).setPreferredWidth(110);
		int w = Main_form.Rasc_table.getWidth();
		w = w - 499;
		Main_form.Rasc_table.getColumnModel().getColumn(2).setWidth(w);
		Main_form.Rasc_table.getColumnModel().getColumn(2).setPreferredWidth(w);
		Main_form.Rasc_table.getColumnModel().getColumn(5).setMaxWidth(0);
		Main_form.Rasc_table.getColumnModel().getColumn(5).setMinWidth(0);
		Main_form.Rasc_table.getColumnModel().getColumn(5).setWidth(0);
		Main_form.Rasc_table.getColumnModel().getColumn(5).setPreferredWidth(0);

		return;
	}
    /**
     * Columns 0, 1 and 3 are fixed at 30, 300 and 110, and column 4 is hidden. Column 2 gets the
     * width minus 439 (−499+60), so a width of 1000 gives 561.
     */
    public void setDefaultWidthOnRascTable3P(Main_form xMainForm) {
        Main_form.Rasc_table.getColumnModel().getColumn(0).setMaxWidth(30);
        Main_form.Rasc_table.getColumnModel().getColumn(0).setMinWidth(30);
        Main_form.Rasc_table.getColumnModel().getColumn(0).setWidth(30);
        Main_form.Rasc_table.getColumnModel().getColumn(0).setPreferredWidth(30);

        Main_form.Rasc_table.getColumnModel().getColumn(1).setMaxWidth(300);
        Main_form.Rasc_table.getColumnModel().getColumn(1).setMinWidth(300);
        Main_form.Rasc_table.getColumnModel().getColumn(1).setWidth(300);
        Main_form.Rasc_table.getColumnModel().getColumn(1).setPreferredWidth(300);
        Main_form.Rasc_table.getColumnModel().getColumn(3).setMaxWidth(110);
        Main_form.Rasc_table.getColumnModel().getColumn(3).setMinWidth(110);
        Main_form.Rasc_table.getColumnModel().getColumn(3).setWidth(110);
        Main_form.Rasc_table.getColumnModel().getColumn(3).setPreferredWidth(110);
        Main_form.Rasc_table.getColumnModel().getColumn(4).setMaxWidth(0);
        Main_form.Rasc_table.getColumnModel().getColumn(4).setMinWidth(0);
        Main_form.Rasc_table.getColumnModel().getColumn(4).setWidth(0);
        Main_form.Rasc_table.getColumnModel().getColumn(4).setPreferredWidth(0);

        int w = Main_form.Rasc_table.getWidth();
        w = w - 499+60;
        Main_form.Rasc_table.getColumnModel().getColumn(2).setWidth(w);
        Main_form.Rasc_table.getColumnModel().getColumn(2).setPreferredWidth(w);

    }
	/**
	 * Column 0 is hidden, and columns 1..7 are fixed at 75, 172, 170, 110, 80, 103 and 100. No
	 * column is derived from the table width.
	 */
	public void setDefaultWidthOnRascTableS(Main_form xMainForm) {
		Main_form.treeTable.getColumnModel().getColumn(0).setMinWidth(0);
		Main_form.treeTable.getColumnModel().getColumn(0).setMaxWidth(0);
		Main_form.treeTable.getColumnModel().getColumn(0).setWidth(0);
		Main_form.treeTable.getColumnModel().getColumn(0).setPreferredWidth(0);

		Main_form.treeTable.getColumnModel().getColumn(1).setMaxWidth(75);
		Main_form.treeTable.getColumnModel().getColumn(1).setMinWidth(75);
		Main_form.treeTable.getColumnModel().getColumn(1).setWidth(75);
		Main_form.treeTable.getColumnModel().getColumn(1).setPreferredWidth(75);

		Main_form.treeTable.getColumnModel().getColumn(2).setMaxWidth(172);
		Main_form.treeTable.getColumnModel().getColumn(2).setMinWidth(172);
		Main_form.treeTable.getColumnModel().getColumn(2).setWidth(172);
		Main_form.treeTable.getColumnModel().getColumn(2).setPreferredWidth(172);

		Main_form.treeTable.getColumnModel().getColumn(3).setMaxWidth(170);
		Main_form.treeTable.getColumnModel().getColumn(3).setMinWidth(170);
		Main_form.treeTable.getColumnModel().getColumn(3).setWidth(170);
		Main_form.treeTable.getColumnModel().getColumn(3).setPreferredWidth(170);

		Main_form.treeTable.getColumnModel().getColumn(4).setMaxWidth(110);
		Main_form.treeTable.getColumnModel().getColumn(4).setMinWidth(110);
		Main_form.treeTable.getColumnModel().getColumn(4).setWidth(110);
		Main_form.treeTable.getColumnModel().getColumn(4).setPreferredWidth(110);

		Main_form.treeTable.getColumnModel().getColumn(5).setMaxWidth(80);
		Main_form.treeTable.getColumnModel().getColumn(5).setMinWidth(80);
		Main_form.treeTable.getColumnModel().getColumn(5).setWidth(80);
		Main_form.treeTable.getColumnModel().getColumn(5).setPreferredWidth(80);

		Main_form.treeTable.getColumnModel().getColumn(6).setMaxWidth(103);
		Main_form.treeTable.getColumnModel().getColumn(6).setMinWidth(103);
		Main_form.treeTable.getColumnModel().getColumn(6).setWidth(103);
		Main_form.treeTable.getColumnModel().getColumn(6).setPreferredWidth(103);

		Main_form.treeTable.getColumnModel().getColumn(7).setMaxWidth(100);
		Main_form.treeTable.getColumnModel().getColumn(7).setMinWidth(100);
		Main_form.treeTable.getColumnModel().getColumn(7).setWidth(100);
		Main_form.treeTable.getColumnModel().getColumn(7).setPreferredWidth(100);
		return;
	}

	/**
	 * Builds HTML for a norm element. Code, Name and Razdel always appear, followed by sections
	 * chosen by Typ, then stages, possible coefficients and the jobs text. The node must have
	 * stadyproekt and koeffs descendants, and each stady must hold sostavproekta, because their
	 * first items are cast and read.
	 */
	public String textForRasc(Adept_Class AC, Main_form xMainForm, Node node) {
		String text = "<html>";
		text = text + "<font size=4><b>Код: </b><br>";
		String Code = Adept_Class.getValueAttributs(node, "Code");
		text = text + Code + "<br><br>";
		text = text + "<font size=4><b>Наименование: </b><br>";
		String Name = Adept_Class.getValueAttributs(node, "Name");
		text = text + Name + "<br><br>";
		text = text + "<font size=4><b>Часть, глава, таблица: </b><br>";
		String Razdel = Adept_Class.getValueAttributs(node, "Razdel");
		text = text + Razdel + "<br><br>";
		Integer Typ = new Integer(Adept_Class.getValueAttributs(node, "Typ"));
		String Year = Adept_Class.getValueAttributs(node, "Year");
		// Year keeps its first four characters. Typ 91 with no Year shows 'текущего года' in its
		// place.
		if (Year.length()>0) Year = Year.substring(0,4);
		if (Typ.intValue() == 91) if (Year.length()== 0) Year="текущего года";
		Element tmp, tmp1;
		NodeList nltmp, nltmp1;
		tmp = (Element) node;
		// A node with item45678m entries under List45678m is shown with the A/X table layout: Typ
		// 18 becomes 22 and any other Typ becomes 5. The remapped Typ then decides every later
		// section.
		nltmp = tmp.getElementsByTagName("List45678m");
		if (nltmp.getLength()>0) {
			tmp1 = (Element) nltmp.item(0);
			nltmp1 = tmp1.getElementsByTagName("item45678m");
			if (nltmp1.getLength()>0) {
				if (Typ.equals(18)) Typ = 22;
				else Typ = 5;
			}
		}
		if (Typ.intValue() == 1 || Typ.intValue() == 2 || Typ.intValue() == 3 || Typ.intValue() == 4 || Typ.intValue() == 18) {
			text = text + "<font size=4><b>Единица измерения: </b><br>";
			String Unit = Adept_Class.getValueAttributs(node, "Unit");
			text = text + Unit + "<br><br>";
			text = text + "<font size=4><b>Натуральные показатели: </b><br>";
			String Xmin = Adept_Class.getValueAttributs(node, "Xmin");
			text = text + "Минимальный показатель (Xмин) = " + Xmin + "<br>";
			String Xmax = Adept_Class.getValueAttributs(node, "Xmax");
			// Xmax must be numeric; a zero Xmax is left out of the text.
			if (new Double(Xmax) != 0) text = text + "Максимальный показатель (Xмакс) = " + Xmax;
			String A = Adept_Class.getValueAttributs(node, "A");
			// For Typ 18, A is shown as Тчд and B is omitted. Every other type in this group shows
			// A and B.
			if (Typ.intValue() == 18) {
				text = text + "<br><br><font size=4><b>Постоянная велечина трудозатрат на отдельный вид научно - проектных работ, чел. дн.: </b><br>";
				text = text + "Тчд = " + A + "<br>";
			}
			else {
				text = text + "<br><br><font size=4><b>Постоянные величины базовой цены разработки проектной документации, тыс.руб.: </b><br>";
				text = text + "А = " + A + "<br>";
			}
			if (Typ.intValue() != 18) {
				String B = Adept_Class.getValueAttributs(node, "B");
				text = text + "B = " + B + "<br><br>";
			}
		}
		if (Typ.intValue() == 15) {
			text = text + "<font size=4><b>Единица измерения основного показателя для А: </b><br>";
			String Unit_A = Adept_Class.getValueAttributs(node, "UnitA");
			text = text + Unit_A + "<br><br>";

			text = text + "<font size=4><b>Единица измерения основного показателя для В: </b><br>";
			String Unit_B = Adept_Class.getValueAttributs(node, "UnitB");
			text = text + Unit_B + "<br>";

			text = text + "<br><br><font size=4><b>Цена в расчете на единицу измерения, тыс.руб.: </b><br>";
			String A = Adept_Class.getValueAttributs(node, "A");
			text = text + "A = " + A + "<br>";
			String B = Adept_Class.getValueAttributs(node, "B");
			text = text + "B = " + B + "<br><br>";
		}
		// Main_form.is_11019 brings in this table whatever the Typ, and also changes the column
		// header and caption to 'A'.
		if (Typ.intValue() == 9 || Typ.intValue() == 10 || Typ.intValue() == 11 || Main_form.is_11019 || Typ.intValue() == 91) {
			text = text + "<center><font size=4><b>Базовые цены в зависимости от общей стоимости строительства: </b></center><br>";
			Element r, r1, r1alfa;
			r = (Element) node;
			NodeList nl_check;
			Node rasc_check;
			nl_check = node.getChildNodes();
			rasc_check = null;

			// Main_form.isalfa is a shared static flag that is reset here and set from this node,
			// so it reflects the last node rendered.
			Main_form.isalfa = false;

			// Only direct children are checked for otnosstoimstroyalfa. The flag becomes true when
			// that child has any stoimprocalfa descendant.
			for (int i=0; i < nl_check.getLength(); i++) {
				rasc_check = nl_check.item(i);
				if (rasc_check.getNodeName().equals("otnosstoimstroyalfa")) {
					Element r1alfa1_check = (Element) nl_check.item(i);
					NodeList nlalfa1_check = r1alfa1_check.getElementsByTagName("stoimprocalfa");
					Main_form.isalfa = (nlalfa1_check.getLength() == 0) ? false : true;
					break;
				}
			}

			NodeList nl, nlalfa, nl1, nl1alfa;

			if (Main_form.isalfa) {
				text = text + "<center><font size=4><i>С - Базовый уровень стоимости строительства (реконструкции) объекта в ценах на "+ Year + " г. (млн.руб.), Альфа - нормативная стоимость основных проектных работ от стоимости строительства(%)</i></center><br><br>";
				nl1alfa = r.getElementsByTagName("otnosstoimstroyalfa");
				r1alfa = (Element) nl1alfa.item(0);
				nlalfa = r1alfa.getElementsByTagName("stoimprocalfa");
				if (nlalfa.getLength() > 0) {
					text = text + "<table border=1 width=300><tr><td width=150><center><b>C, млн.руб</b></center></td><td width=150><center><b>Альфа</b></center></td></tr>";
					// Each row's range pairs this item's Stoimalfa with the next item's. For
					// example, with Stoimalfa 10 and 50 and Procalfa 5 and 4, the rows are 'До 10
					// (включительно)' with 5, an extra 'От 10 до 50' with 4, and 'Свыше 50' with
					// 4. Middle rows show the next item's Procalfa.
					for (int i = 0; i < nlalfa.getLength(); i++) {
						Node n = nlalfa.item(i);
						String C1 = Adept_Class.getValueAttributs(n, "Stoimalfa");
						String C2 = "";
						String a = Adept_Class.getValueAttributs(n, "Procalfa");
						String a2 = "";
						if (i < nlalfa.getLength() - 1) {
							n = nlalfa.item(i+1);
							C2 = Adept_Class.getValueAttributs(n, "Stoimalfa");
							a2 = Adept_Class.getValueAttributs(n, "Procalfa");
						}
						text = text + "<tr>";
						text = text + "<td width=150><center>";
						if (i == 0) text = text + "До " + C1 + " (включительно)";
						else if (i == nlalfa.getLength()-1) text = text + "Свыше " + C1;
						else {
							text = text + "От " + C1 + " до " + C2;
							a = a2;
						}
						text = text + "</center></td>";
						text = text + "<td width=150><center>";
						text = text + a;
						text = text + "</center></td>";
						text = text + "</tr>";
						if (i == 0) {
							text = text + "<tr>";
							text = text + "<td width=150><center>";
							text = text + "От " + C1 + " до " + C2;
							text = text + "</center></td>";
							text = text + "<td width=150><center>";
							text = text + a2;
							text = text + "</center></td>";
							text = text + "</tr>";
						}
					}
					text = text + "</table><br><div align=left>";
				}
			}
			else {
				if (Main_form.is_11019) text = text + "<center><font size=4><i>(С - общая стоимость строительства объектов ("+ Year + " г.), A - базовая цена проектных работ от общей стоимости строительства)</i></center><br><br>";
				else text = text + "<center><font size=4><i>(С - общая стоимость строительства объектов ("+ Year + " г.), a - базовая цена проектных работ от общей стоимости строительства)</i></center><br><br>";
				nl1 = r.getElementsByTagName("otnosstoimstroy");
				r1 = (Element) nl1.item(0);
				nl = r1.getElementsByTagName("stoimproc");
				if (nl.getLength() > 0) {
					if (Main_form.is_11019) text = text + "<table border=1 width=300><tr><td width=150><center><b>C, млн.руб</b></center></td><td width=150><center><b>A, млн.руб</b></center></td></tr>";
					else text = text + "<table border=1 width=300><tr><td width=150><center><b>C, млн.руб</b></center></td><td width=150><center><b>a, %</b></center></td></tr>";
					// Rows list Stoim and Proc pairs exactly as stored, with no range text.
					for (int i = 0; i < nl.getLength(); i++) {
						Node n = nl.item(i);
						String C = Adept_Class.getValueAttributs(n, "Stoim");
						String a = Adept_Class.getValueAttributs(n, "Proc");
						text = text + "<tr>";
						text = text + "<td width=150><center>";
						text = text + C;
						text = text + "</center></td>";
						text = text + "<td width=150><center>";
						text = text + a;
						text = text + "</center></td>";
						text = text + "</tr>";
					}
					text = text + "</table><br><div align=left>";
				}
			}
		}
		// For Typ 22, the first column is headed Тчд instead of A. Each item45678m gives one row
		// of its A and X values.
		if (Typ.intValue() == 5 || Typ.intValue() == 6 || Typ.intValue() == 7 || Typ.intValue() == 8 || Typ.intValue() == 22) {
			text = text + "<font size=4><b>Единица измерения: </b><br>";
			String Unit = Adept_Class.getValueAttributs(node, "Unit");
			text = text + Unit + "<br><br>";
			Element r, r1;
			r = (Element) node;
			NodeList nl1, nl;
			nl1 = r.getElementsByTagName("List45678m");
			r1 = (Element) nl1.item(0);
			nl = r1.getElementsByTagName("item45678m");
			if (nl.getLength() > 0) {
				if (Typ.intValue() == 22) {
					text = text + "<table border=1 width=300><tr><td width=150><center><b>Тчд(чел. дн)</b></center></td><td width=150><center><b>X (мощность)</b></center></td></tr>";
				}
				else {
					text = text + "<table border=1 width=300><tr><td width=150><center><b>A</b></center></td><td width=150><center><b>X (мощность)</b></center></td></tr>";
				}
				for (int i = 0; i < nl.getLength(); i++) {
					Node n = nl.item(i);
					String C = Adept_Class.getValueAttributs(n, "A");
					String a = Adept_Class.getValueAttributs(n, "X");
					text = text + "<tr>";
					text = text + "<td width=150><center>";
					text = text + C;
					text = text + "</center></td>";
					text = text + "<td width=150><center>";
					text = text + a;
					text = text + "</center></td>";
					text = text + "</tr>";
				}
				text = text + "</table><br><div align=left>";
			}
		}
		// For every stady, its Name and Dolya are listed, followed by its sostav entries, each
		// with ' %'.
		Element r, r1;
		r = (Element) node;
		NodeList nl1, nl;
		nl1 = r.getElementsByTagName("stadyproekt");
		r1 = (Element) nl1.item(0);
		nl = r1.getElementsByTagName("stady");
		String stadies = "";
		int y;
		Node sostav;
		for (int i = 0; i < nl.getLength(); i++) {
			Node s = nl.item(i);
			stadies += "<b><i>"+Adept_Class.getValueAttributs(s, "Name")+"</i></b> - "+Adept_Class.getValueAttributs(s, "Dolya")+"<br>";
			Element r2, zr1;
			NodeList znl1, znl;
			r2 = (Element) s;
			znl1 = r2.getElementsByTagName("sostavproekta");
			zr1 = (Element) znl1.item(0);
			znl = zr1.getElementsByTagName("sostav");
			if (znl.getLength() > 0) {
				stadies += "(Разделы проектной документации:<br> <i>";
				// y is declared outside the loop, which stops one short, so afterwards y indexes
				// the last sostav; that entry is then written without a trailing break and closes
				// the bracket.
				for (y = 0; y < znl.getLength() - 1; y++) {
					sostav = znl.item(y);
					stadies += Adept_Class.getValueAttributs(sostav, "Name") + " - " + Adept_Class.getValueAttributs(sostav, "Dolya") + " %<br>";
				}
				sostav = znl.item(y);
				stadies += Adept_Class.getValueAttributs(sostav, "Name") + " - " + Adept_Class.getValueAttributs(sostav, "Dolya") + " %";
				stadies += ")</i><br>";
			}
		}
		text = text + "<font size=4><b>Коэффициенты стадийности: </b><br>";
		text = text + stadies + "<br>";
		nl1 = r.getElementsByTagName("koeffs");
		r1 = (Element) nl1.item(0);
		nl = r1.getElementsByTagName("koeff");
		if (nl.getLength() > 0) {
			text = text + "<font size=4><b>Возможные коэффициенты: </b><br><br>";
			Node s;
			String name_koeff;
			for (int i = 0; i < nl.getLength(); i++) {
				s = nl.item(i);
				name_koeff = Adept_Class.getValueAttributs(s,"Name");
				// The $A$ and $B$ prefixes that SaveNewKoeff adds to coefficient names for the A
				// and B checkboxes are stripped for display.
				name_koeff = name_koeff.replace("$A$","");
				name_koeff = name_koeff.replace("$B$","");
				text = text + name_koeff +" - " + Adept_Class.getValueAttributs(s, "Dolya") + "<br><br>";
			}
			text = text + "<br>";
		}
		// The jobs attribute is appended as it is, so any HTML it contains is rendered.
		String jb = r.getAttribute("jobs");
		if (jb.length() > 0) {
			text = text + "" + jb + "<br>";
		}
		text = text + "</html>";
		return text;
	}

	/**
	 * Columns 0 and 2..6 are fixed at 86, 108, 108, 70, 55 and 55. Column 1 takes the width minus
	 * 387, so a width of 900 gives 513.
	 */
	public void setRowWidthTablrascNorms3M(Main_form xMainForm) {

		Main_form.jTable4.getColumnModel().getColumn(0).setMaxWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setMinWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setPreferredWidth( 86 );

		int w = Main_form.jTable4.getWidth();
		w = w - 387;
		Main_form.jTable4.getColumnModel().getColumn(1).setWidth(w);
		Main_form.jTable4.getColumnModel().getColumn(1).setPreferredWidth( w );

		Main_form.jTable4.getColumnModel().getColumn(2).setMaxWidth(108);
		Main_form.jTable4.getColumnModel().getColumn(2).setMinWidth(108);
		Main_form.jTable4.getColumnModel().getColumn(2).setWidth(108);
		Main_form.jTable4.getColumnModel().getColumn(2).setPreferredWidth( 108 );

		Main_form.jTable4.getColumnModel().getColumn(3).setMaxWidth(108);
		Main_form.jTable4.getColumnModel().getColumn(3).setMinWidth(108);
		Main_form.jTable4.getColumnModel().getColumn(3).setWidth(108);
		Main_form.jTable4.getColumnModel().getColumn(3).setPreferredWidth( 108 );

		Main_form.jTable4.getColumnModel().getColumn(4).setMaxWidth(70);
		Main_form.jTable4.getColumnModel().getColumn(4).setMinWidth(70);
		Main_form.jTable4.getColumnModel().getColumn(4).setWidth(70);
		Main_form.jTable4.getColumnModel().getColumn(4).setPreferredWidth( 70 );

		Main_form.jTable4.getColumnModel().getColumn(5).setMaxWidth(55);
		Main_form.jTable4.getColumnModel().getColumn(5).setMinWidth(55);
		Main_form.jTable4.getColumnModel().getColumn(5).setWidth(55);
		Main_form.jTable4.getColumnModel().getColumn(5).setPreferredWidth( 55 );

		Main_form.jTable4.getColumnModel().getColumn(6).setMaxWidth(55);
		Main_form.jTable4.getColumnModel().getColumn(6).setMinWidth(55);
		Main_form.jTable4.getColumnModel().getColumn(6).setWidth(55);
		Main_form.jTable4.getColumnModel().getColumn(6).setPreferredWidth( 55 );
	}

	/**
	 * Only columns 0 and 1 are set: 0 is fixed at 86, and 1 takes the table width minus 90.
	 */
	public void setRowWidthTablrascNorms2M(Main_form xMainForm) {

		Main_form.jTable4.getColumnModel().getColumn(0).setMaxWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setMinWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setPreferredWidth( 86 );

		int w = Main_form.jTable4.getWidth();
		w = w - 90;
		Main_form.jTable4.getColumnModel().getColumn(1).setWidth(w);
		Main_form.jTable4.getColumnModel().getColumn(1).setPreferredWidth( w );
	}

	/**
	 * Column 0 gets the full table width. No min or max width is set here.
	 */
	public void setRowWidthTablrascNorms0M(Main_form xMainForm) {
		int w = Main_form.jTable4.getWidth();
		Main_form.jTable4.getColumnModel().getColumn(0).setWidth( w );
		Main_form.jTable4.getColumnModel().getColumn(0).setWidth( w );
	}

	/**
	 * Columns 0 and 1 are fixed at 30 and 450. Column 2 gets the width minus their sum of 480, so
	 * a width of 1000 gives 520.
	 */
	public void setRowWidthTablrascNormsMRR(Main_form xMainForm) {
		int w = Main_form.jTable4.getWidth();
		w = w - 480;
		Main_form.jTable4.getColumnModel().getColumn(0).setMaxWidth( 30 );
		Main_form.jTable4.getColumnModel().getColumn(0).setMinWidth( 30 );
		Main_form.jTable4.getColumnModel().getColumn(0).setWidth( 30 );
		Main_form.jTable4.getColumnModel().getColumn(0).setPreferredWidth( 30 );

		Main_form.jTable4.getColumnModel().getColumn(1).setMaxWidth( 450 );
		Main_form.jTable4.getColumnModel().getColumn(1).setMinWidth( 450 );
		Main_form.jTable4.getColumnModel().getColumn(1).setWidth( 450 );
		Main_form.jTable4.getColumnModel().getColumn(1).setPreferredWidth( 450 );

		Main_form.jTable4.getColumnModel().getColumn(2).setWidth( w );
		Main_form.jTable4.getColumnModel().getColumn(2).setWidth( w );
	}

	/**
	 * The fixed columns add up to 86+78+73+60*4 = 477, so column 1, at the width minus 477, takes
	 * exactly the rest.
	 */
	public void setRowWidthTablrascNorms1M(Main_form xMainForm) {
		Main_form.jTable4.getColumnModel().getColumn(0).setMaxWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setMinWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setWidth(86);
		Main_form.jTable4.getColumnModel().getColumn(0).setPreferredWidth(86);

		Main_form.jTable4.getColumnModel().getColumn(2).setMaxWidth(78);
		Main_form.jTable4.getColumnModel().getColumn(2).setMinWidth(78);
		Main_form.jTable4.getColumnModel().getColumn(2).setWidth(78);
		Main_form.jTable4.getColumnModel().getColumn(2).setPreferredWidth(78);

		Main_form.jTable4.getColumnModel().getColumn(3).setMaxWidth(73);
		Main_form.jTable4.getColumnModel().getColumn(3).setMinWidth(73);
		Main_form.jTable4.getColumnModel().getColumn(3).setWidth(73);
		Main_form.jTable4.getColumnModel().getColumn(3).setPreferredWidth(73);

		Main_form.jTable4.getColumnModel().getColumn(4).setMaxWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(4).setMinWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(4).setWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(4).setPreferredWidth(60);

		Main_form.jTable4.getColumnModel().getColumn(5).setMaxWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(5).setMinWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(5).setWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(5).setPreferredWidth(60);

		Main_form.jTable4.getColumnModel().getColumn(6).setMaxWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(6).setMinWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(6).setWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(6).setPreferredWidth(60);

		Main_form.jTable4.getColumnModel().getColumn(7).setMaxWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(7).setMinWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(7).setWidth(60);
		Main_form.jTable4.getColumnModel().getColumn(7).setPreferredWidth(60);

		int w = Main_form.jTable4.getWidth();
		w = w - 477;
		Main_form.jTable4.getColumnModel().getColumn(1).setWidth(w);
		Main_form.jTable4.getColumnModel().getColumn(1).setPreferredWidth(w);
	}

	/**
	 * Stores the text of jTextArea11 and jTextField9 into the element behind the selected jTable1
	 * row: a stage, a ZZ popravka, a koeff, or a sostav entry of the active stage, chosen by
	 * matching the row's ID and index. It then saves and reloads the smeta and restores the scroll
	 * position and selection, so the editor shows the stored values.
	 */
	public void SaveNewKoeff(Adept_Class AC, Main_form xMainForm) {
		// The scroll position and selected rows are read first, because the reload below rebuilds
		// the tables.
		int SP = Main_form.jScrollPane13.getVerticalScrollBar().getValue();
		int row = Main_form.jTable1.getSelectedRow();
		int rowD = Main_form.Rasc_table.getSelectedRow();
		Boolean check_A = false;
		Boolean check_B = false;
		// A header row holds a marker in column 0 instead of a number; a null cell counts as "0".
		String ID = Main_form.jTable1.getValueAt(row,0) == null ? "0" : (String) Main_form.jTable1.getValueAt(row,0);
		// Column 0 of the selected Rasc_table row must equal the ID of a rasc element; otherwise
		// rasc stays null and getChildNodes throws.
		String nomer = (String) Main_form.Rasc_table.getValueAt(rowD,0);
		// For a marker row the editors are disabled and cleared, but the smeta is still saved and
		// reloaded below.
		if (ID.equals("##s##") || ID.equals("##v##") || ID.equals("##k##") || ID.equals("##p##")) {
			Main_form.jTextArea11.setEnabled(false);
			Main_form.jTextArea11.setComponentPopupMenu(null);
			Main_form.jTextArea11.setText("");
			Main_form.jTextField9.setEnabled(false);
			Main_form.jTextField9.setText("");
			Main_form.jButton20.setEnabled(false);
		}
		else {
			Element root = Main_form.CurrentSmeta.getDocumentElement();
			NodeList list = root.getElementsByTagName("rasc");
			Node rasc = null;
			Node node;
			for (int nd = 0; nd < list.getLength(); nd++) {
				node = list.item(nd);
				if (Adept_Class.getValueAttributs(node, "ID").equals(nomer)) {
					rasc = list.item(nd);
					break;
				}
			}
			
			NodeList temp = rasc.getChildNodes();
			String typ_rasc = ((Element) temp).getAttribute("Typ");
			// The A and B flags come from jTable1 columns 4 and 5 only for Typ 15 works; a null
			// cell counts as false.
			if (typ_rasc.equals("15")) {
				check_A = (Boolean) Main_form.jTable1.getValueAt(row,4);
				check_B = (Boolean) Main_form.jTable1.getValueAt(row,5);
			}
			if (check_A == null) check_A = false;
			if (check_B == null) check_B = false;
			int count = temp.getLength();
			Node sost_p = null;
			for (int i = 0; i < count; i++) {
				Node node1;
                if (temp.item(i).getNodeName().equals("stadyproekt")) {
					node1 = temp.item(i);
					NodeList stadyproekt = node1.getChildNodes();
					String stNum = "";
					// The first pass finds the stady marked 'On' and records whether the current
					// stage is 'Без стадии'. The second pass turns every stady Off and, for
					// jTable1 row 1, writes the text into the stady with the matching ID. The
					// third pass turns the recorded stady back On and keeps its sostavproekta in
					// sost_p, so the active stage survives the edit.
					for (int y = 0; y < stadyproekt.getLength(); y++) {
						if (stadyproekt.item(y).getNodeName().equals("stady")) {
							Node stady = stadyproekt.item(y);
							String IDnode = Adept_Class.getValueAttributs(stady, "ID");
							String IDstatus = Adept_Class.getValueAttributs(stady, "Status");
                            if (IDstatus.equals("On")) {
								stNum = IDnode;
								if (Main_form.current_stady_project.equals("Без стадии")) Main_form.is_without_stad_on = true;
								else Main_form.is_without_stad_on = false;
							}
						}
					}
					for (int y = 0; y < stadyproekt.getLength(); y++) {
						if (stadyproekt.item(y).getNodeName().equals("stady")) {
							Node stady = stadyproekt.item(y);
							String IDnode = Adept_Class.getValueAttributs(stady, "ID");
							AC.setValueAttributs(stady, "Status", "Off");
							if (IDnode.equals(ID) && row == 1) {
								String Dolya = Main_form.jTextField9.getText();
								String Name = Main_form.jTextArea11.getText();
								AC.setValueAttributs(stady, "Name", Name);
								AC.setValueAttributs(stady, "Dolya", Dolya);
							}
						}
					}
					for (int y = 0; y < stadyproekt.getLength(); y++) {
						if (stadyproekt.item(y).getNodeName().equals("stady")) {
							Node stady = stadyproekt.item(y);
							String IDnode = Adept_Class.getValueAttributs(stady, "ID");
                            if (IDnode.equals(stNum)) {
								AC.setValueAttributs(stady, "Status", "On");
								NodeList sostList = stady.getChildNodes();
								for (int i11 = 0; i11 < sostList.getLength(); i11++) {
									Node node_3 = sostList.item(i11);
                                    if (node_3.getNodeName().equals("sostavproekta")) {
										sost_p = sostList.item(i11);
									}
								}
							}
						}
					}
				}
				// A ZZ popravka matches on ID alone, whatever row is selected.
				if (temp.item(i).getNodeName().equals("ZZ")) {
					node = temp.item(i);
					NodeList popravkiList = node.getChildNodes();
					for (int y = 0; y < popravkiList.getLength(); y++) {
						if (popravkiList.item(y).getNodeName().equals("popravka")) {
							Node popravka = popravkiList.item(y);
							String IDnode = Adept_Class.getValueAttributs(popravka, "ID");
							if (IDnode.equals(ID)) {
								String Dolya = Main_form.jTextField9.getText();
								String Name = Main_form.jTextArea11.getText();
								AC.setValueAttributs(popravka, "Name", Name);
								AC.setValueAttributs(popravka, "Dolya", Dolya);
							}
						}
					}
				}
				if (temp.item(i).getNodeName().equals("koeffs")) {
					node = temp.item(i);
					NodeList koeffsList = node.getChildNodes();
					for (int y = 0; y < koeffsList.getLength(); y++) {
						if (koeffsList.item(y).getNodeName().equals("koeff")) {
							Node koeff = koeffsList.item(y);
							String IDnode = Adept_Class.getValueAttributs(koeff, "ID");
							// Row 1 is kept for the stage, so koeffs match only on other rows.
							// With both boxes checked, the name becomes '$B$$A$' plus the text;
							// textForRasc strips these markers.
							if (IDnode.equals(ID) && row != 1) {

								String Dolya = Main_form.jTextField9.getText();
								String Name = Main_form.jTextArea11.getText();
								if (check_A) Name = "$A$"+Name;
								if (check_B) Name = "$B$"+Name;
								boolean Hard = Main_form.jCheckBox2.isSelected();
								AC.setValueAttributs(koeff, "Name", Name);
								AC.setValueAttributs(koeff, "Dolya", Dolya);
								// A Hard value above 2 only shows a warning, and Dolya is saved
								// anyway. Dolya must be numeric when Hard is on, because new
								// Double parses it.
								if (Hard) {
									AC.setValueAttributs(koeff, "Hard", "On");
									Double tmp = new Double(Dolya);
									if (tmp > 2) {
										JOptionPane.showMessageDialog(Main_form.Popravki_Dialog, "Усложняющий коэффициент должен быть не больше 2 !", "Предупреждение", javax.swing.JOptionPane.WARNING_MESSAGE);
									}
								} else AC.setValueAttributs(koeff, "Hard", "Off");
							}
						}
					}
				}
				if (sost_p != null) {
					NodeList sostavproektaList = sost_p.getChildNodes();
					for (int y = 0; y < sostavproektaList.getLength(); y++) {
						if (sostavproektaList.item(y).getNodeName().equals("sostav")) {
							Node popravka = sostavproektaList.item(y);
							String IDnode = Adept_Class.getValueAttributs(popravka, "ID");
							String IDnode1 = Adept_Class.getValueAttributs(popravka, "ID1");
							// When the current stage is not 'Без стадии', or the dialog's
							// jComboBox9 shows it, the sostav ID must equal the row index. When
							// the current stage is 'Без стадии', row index + 1 also matches, so ID
							// '3' matches row 3 or row 2. The Double is unboxed, so the comparison
							// is numeric.
							if ((!Main_form.current_stady_project.equals("Без стадии") || xMainForm.m_xNewEditSmetaDialog.jComboBox9.getSelectedItem().equals("Без стадии")) && IDnode.equals(ID) && new Double(ID) == row || Main_form.current_stady_project.equals("Без стадии") && IDnode.equals(ID)  && new Double(ID) == row+1) {

								String Dolya = Main_form.jTextField9.getText();
								String Name = Main_form.jTextArea11.getText();
								AC.setValueAttributs(popravka, "Name", Name);
								AC.setValueAttributs(popravka, "Dolya", Dolya);

									{
										// Slots KoeffID0..KoeffID9 are scanned: a slot already
										// holding the selected coefficient's id from KoeffIDhm
										// stops the scan, and otherwise the first empty slot takes
										// the id. Choosing 'Удалить все коэффициенты' removes all
										// ten slots instead.
										if (Main_form.jComboBox7.getSelectedItem() != null && !Main_form.jComboBox7.getSelectedItem().equals("Удалить все коэффициенты"))
											for (int SubKoeff = 0; SubKoeff < 10; SubKoeff++) {
                                                if (!((Element) popravka).getAttribute("KoeffID" + SubKoeff).isEmpty()) {
													Integer KoeffId = new Integer(((Element) popravka).getAttribute("KoeffID" + SubKoeff));
													if (KoeffId.equals(Main_form.KoeffIDhm.get(Main_form.jComboBox7.getSelectedItem())))
                                                        break;
												}

												else if (((Element) popravka).getAttribute("KoeffID" + SubKoeff).isEmpty()) {
                                                    ((Element) popravka).setAttribute("KoeffID" + SubKoeff, Main_form.KoeffIDhm.get(Main_form.jComboBox7.getSelectedItem()).toString());
													for (int SubKoeffn = 1; SubKoeffn < 10; SubKoeffn++) {
                                                        if (!((Element) popravka).getAttribute("KoeffID" + SubKoeffn + SubKoeff).isEmpty()) {
															Integer KoeffId = new Integer(((Element) popravka).getAttribute("KoeffID"+SubKoeffn  + SubKoeff));
															if (KoeffId.equals(Main_form.KoeffIDhm.get(Main_form.jComboBox7.getSelectedItem())))
                                                                break;
														}

														else if (((Element) popravka).getAttribute("KoeffID" +SubKoeffn+SubKoeff).isEmpty()) {
                                                            ((Element) popravka).setAttribute("KoeffID" + SubKoeffn + SubKoeff, Main_form.KoeffIDhm.get(Main_form.jComboBox7.getSelectedItem()).toString());
														}
													}
                                                    break;
												}
											}
										else {
											for (int SubKoeff = 0; SubKoeff < 10; SubKoeff++) {
                                                ((Element) popravka).removeAttribute("KoeffID" + SubKoeff);
											}
										}
									}
								break;
							}

							else if ((!Main_form.current_stady_project.equals("Без стадии") || xMainForm.m_xNewEditSmetaDialog.jComboBox9.getSelectedItem().equals("Без стадии")) && IDnode.equals(ID) && IDnode1.length()>0 || Main_form.current_stady_project.equals("Без стадии") && IDnode.equals(ID) && IDnode1.length()>0) {
								Integer subIndex;
								subIndex = 0;
								// For example, ID '2' and row 4 give subIndex 2, so Name2 and
								// Dolya2 are written. Without a stage, while the dialog shows a
								// stage, the result is 3.
								if (Main_form.current_stady_project.equals("Без стадии") && !xMainForm.m_xNewEditSmetaDialog.jComboBox9.getSelectedItem().equals("Без стадии")) subIndex = new Integer(row)-new Integer(ID)+1;
								else subIndex = new Integer(row)-new Integer(ID);

								String Dolya1 = Main_form.jTextField9.getText();
								String Name1 = Main_form.jTextArea11.getText();
								AC.setValueAttributs(popravka, "Name"+subIndex, Name1);
								AC.setValueAttributs(popravka, "Dolya"+subIndex, Dolya1);

								{
									// Slots KoeffID{subIndex}0..9 work like the main ones: an
									// equal id stops the scan, and otherwise the first empty slot
									// takes the id and the scan ends. For example, subIndex 2
									// fills KoeffID20 first.
									if (Main_form.jComboBox7.getSelectedItem() != null && !Main_form.jComboBox7.getSelectedItem().equals("Удалить все коэффициенты")) {
										for (int SubKoeff = 0; SubKoeff < 10; SubKoeff++) {
                                            if (!((Element) popravka).getAttribute("KoeffID" + subIndex + SubKoeff).isEmpty()) {
												Integer KoeffId = new Integer(((Element) popravka).getAttribute("KoeffID" + subIndex + SubKoeff));
												if (KoeffId.equals(Main_form.KoeffIDhm.get(Main_form.jComboBox7.getSelectedItem())))
                                                    break;
											}

											else if (((Element) popravka).getAttribute("KoeffID" + subIndex + SubKoeff).isEmpty()) {
                                                ((Element) popravka).setAttribute("KoeffID" + subIndex + SubKoeff, Main_form.KoeffIDhm.get(Main_form.jComboBox7.getSelectedItem()).toString());
												break;
											}
										}
									}
									else {
										for (int SubKoeff = 0; SubKoeff < 10; SubKoeff++) {
                                            ((Element) popravka).removeAttribute("KoeffID" + subIndex + SubKoeff);
										}
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		// The file prefix follows the radio buttons. If both are selected, jRadioButton10's
		// 'svod_smeta_' wins because it is checked last.
		String pref = "";
		if (Main_form.jRadioButton9.isSelected()) {
			pref = "smeta_";
		}
		if (Main_form.jRadioButton10.isSelected()) {
			pref = "svod_smeta_";
		}
		// SaveSmeta runs before LoadSmeta reads the file named from PathWork, the prefix, the GUID
		// and Globals.sSmetsFileExt. The smeta is loaded and the tree refreshed both before and
		// after inizializePopravki.
		Main_form.SaveSmeta();
		String GUID = Main_form.CurrentSmeta.getDocumentElement().getAttribute("GUID");
		xMainForm.LoadSmeta(Globals.PathWork+pref+GUID+Globals.sSmetsFileExt);
		xMainForm.refreshSmetsTree();
		xMainForm.inizializePopravki("");
		xMainForm.LoadSmeta(Globals.PathWork+pref+GUID+Globals.sSmetsFileExt);
		xMainForm.refreshSmetsTree();
		Main_form.jScrollPane13.getVerticalScrollBar().setValue(SP);
		// The same jTable1 row is selected again, and jTable1MouseClicked_add refills the editors
		// from it.
		Main_form.jTable1.setRowSelectionInterval(row,row);
		xMainForm.jTable1MouseClicked_add(null);
	}

	/**
	 * Parses the file at path into a new DOM Document and touches no shared state. Returns null,
	 * after printing the error, when the file cannot be read or is not well-formed XML.
	 */
	public static Document LoadSmetaJust(String path) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities and DTDs are not loaded while parsing
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		}
		File f = new File(path);
		try {
			doc = builder.parse(f);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * Returns 'Итого по разделу:' followed by the Name of each konc child of koncovki{n} in
	 * document order; xSubValue returns the matching amounts at the same positions. koncovki{n}
	 * must exist, because item(0) is dereferenced.
	 */
	public Object[] xSubName(String x_countSubChapter) {

		Vector x_SubName = new Vector();
		Element rootC = Main_form.CurrentSmeta.getDocumentElement();
		NodeList x_tmp = rootC.getElementsByTagName("koncovki"+x_countSubChapter);
		NodeList x_Nl = x_tmp.item(0).getChildNodes();
		int x_length = x_Nl.getLength();
        x_SubName.add("Итого по разделу:");
        for (int i = 0; i < x_length; i++) {
            if (x_Nl.item(i).getNodeName().equals("konc")) {
                x_SubName.add(((Element) x_Nl.item(i)).getAttribute("Name"));
            }
        }

        return x_SubName.toArray();
	}

	/**
	 * The first entry is the whole subsum{n} attribute, unsplit, followed by each konc's Summa.
	 * For example, subsum '200' with konc Summa values '24' and '44.8' gives ['200', '24',
	 * '44.8'].
	 */
	public Object[] xSubValue(String x_countSubChapter) {

        Vector x_SubValue = new Vector();
        Element rootC = Main_form.CurrentSmeta.getDocumentElement();
        NodeList x_tmp = rootC.getElementsByTagName("koncovki"+x_countSubChapter);
        NodeList x_Nl = x_tmp.item(0).getChildNodes();
        int x_length = x_Nl.getLength();

        x_SubValue.add(rootC.getAttribute("subsum"+x_countSubChapter));

        for (int i = 0; i < x_length; i++) {
            if (x_Nl.item(i).getNodeName().equals("konc")) {
                x_SubValue.add(((Element) x_Nl.item(i)).getAttribute("Summa"));
            }
        }
		return x_SubValue.toArray();
	}

}
