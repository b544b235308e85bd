/*
 * Computes cost rows for estimate entries stored as XML DOM elements and spells ruble amounts in
 * Russian words. The cost methods read numeric attributes through num, which builds on
 * getValueAttributs. They find nested item lists with items and pick values from lookup tables
 * with interpolate. returnRascForMethod2P and returnRascForMethod3P both read Main_form.jComboBox3
 * to decide whether the amount is converted by the act percentage, and both return string arrays
 * ending with "rasc". MoneyToText splits a kopeck-rounded total into billion, million and thousand
 * groups and spells each group through triad and plural.
 */
import java.util.UUID;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Расчеты по смете: стоимость строки сметы, сумма прописью, работа с атрибутами XML.
 */
public class Adept_Class {

    // значение атрибута узла; "" если атрибута нет
    public static String getValueAttributs(Node node, String NameAttr) {
        // A null node or a node without an attribute map, such as a text node, yields "" rather
        // than null, so callers can test isEmpty.
        if (node == null || node.getAttributes() == null) {
            return "";
        }
        Node attr = node.getAttributes().getNamedItem(NameAttr);
        return attr == null ? "" : attr.getNodeValue();
    }

    // записывает (или создает) атрибут узла
    public void setValueAttributs(Node node, String NameAttr, String Value) {
        ((Element) node).setAttribute(NameAttr, Value);
    }

    // новая пустая смета в Main_form.CurrentSmeta с уникальным GUID
    public static boolean NewSmeta() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("smeta");
            // The GUID is a random UUID with the hyphens removed, leaving 32 hex digits.
            root.setAttribute("GUID", UUID.randomUUID().toString().replace("-", ""));
            doc.appendChild(root);
            Main_form.CurrentSmeta = doc;
            return true;
        } catch (ParserConfigurationException ex) {
            // On failure CurrentSmeta keeps its previous document and false is returned.
            ex.printStackTrace();
            return false;
        }
    }

    private static double num(Node node, String attr) {
        // A comma decimal separator is accepted, so " 12,5 " becomes 12.5. A missing or blank
        // attribute counts as 0, while other non-numeric text makes the Double constructor throw
        // NumberFormatException.
        String v = getValueAttributs(node, attr).trim().replace(",", ".");
        return v.isEmpty() ? 0.0 : new Double(v);
    }

    // прямые потомки-элементы с именем name у первого потомка group
    private static NodeList items(Element e, String group, String name) {
        NodeList g = e.getElementsByTagName(group);
        // Both lookups search descendants at any depth: the first group element anywhere below e
        // is used, then every name element anywhere inside it. With no group element, the empty
        // child list of a new unattached element is returned, so callers can loop without null
        // checks.
        return g.getLength() == 0 ? e.getOwnerDocument().createElement(group).getChildNodes() : ((Element) g.item(0)).getElementsByTagName(name);
    }

    // значение из таблицы (xAttr -> yAttr) при x, с интерполяцией между строками
    private static double interpolate(NodeList rows, String xAttr, String yAttr, double x) {
        // The scan returns at the first row whose xAttr is at least x, so it treats rows as sorted
        // by ascending xAttr. An empty list gives 0, and x above every row gives the last row's y,
        // without extrapolation.
        double x0 = 0, y0 = 0;
        for (int i = 0; i < rows.getLength(); i++) {
            double xi = num(rows.item(i), xAttr), yi = num(rows.item(i), yAttr);
            if (x <= xi) {
                // At or below the first row, that row's y is returned as is, and equal
                // neighbouring x values avoid division by zero. Example: rows (X=10, A=100) and
                // (X=20, A=200) with x=15 give 100 + 100*5/10 = 150.
                return (i == 0 || xi == x0) ? yi : y0 + (yi - y0) * (x - x0) / (xi - x0);
            }
            x0 = xi;
            y0 = yi;
        }
        return y0;
    }

    // активная стадия строки: Status "On", иначе стадия с именем stady
    private static Element activeStady(Element rasc, String stady) {
        // A stage with Status "On" is returned as soon as it is reached, even if a stage named
        // stady came earlier. Otherwise the last stage whose Name equals stady is returned, or
        // null when none matches.
        NodeList st = items(rasc, "stadyproekt", "stady");
        Element byName = null;
        for (int i = 0; i < st.getLength(); i++) {
            Element s = (Element) st.item(i);
            if (s.getAttribute("Status").equals("On")) {
                return s;
            }
            if (s.getAttribute("Name").equals(stady)) {
                byName = s;
            }
        }
        return byName;
    }

    /**
     * Строка 2П: {№, наименование, номер частей, расчет стоимости, стоимость, признак}.
     * Стоимость в тыс.руб, в акте - в рублях от процента акта proc.
     */
    public String[] returnRascForMethod2P(Node rasc, JFrame f, Double proc, boolean flag, String stady) {
        Element r = (Element) rasc;
        // Typ chooses the base formula below: 1–4 is A + B*X, 5–8 is a table lookup by X, 9, 10,
        // 11 and 91 take a percent of cost X, 15 is A*X + B*N1, and 18 and 22 are hours times
        // Tarif. Any other value gives A*N1.
        int typ = (int) num(r, "Typ");
        double X = num(r, "Xzad"), A = num(r, "A"), B = num(r, "B"), N1 = num(r, "Count_N1");
        String calc;
        double base, partA = 0, partB = 0;
        NodeList table = items(r, "List45678m", "item45678m");
        // норма с таблицей X: тип 18 считается как 22, прочие как 5 (как в описании нормы)
        if (table.getLength() > 0) {
            // Any row in the X table overrides Typ, so a Typ 2 norm that has table rows is priced
            // by interpolation and not by the linear formula.
            typ = typ == 18 ? 22 : 5;
        }
        if (typ >= 1 && typ <= 4) {
            double xmin = num(r, "Xmin"), xmax = num(r, "Xmax");
            // X is clamped to Xmin and, when Xmax is positive, to Xmax. Example: A=10, B=2, X=3,
            // Xmin=5 give 10 + 2*5 = 20.
            double x = Math.max(X, xmin);
            if (xmax > 0) x = Math.min(x, xmax);
            base = A + B * x;
            calc = "Ц = A + B*X = " + A + " + " + B + "*" + Main_form.Okrugl(x);
        } else if (typ >= 5 && typ <= 8) {
            base = interpolate(table, "X", "A", X);
            calc = "Ц = A(X=" + Main_form.Okrugl(X) + ")";
        } else if (typ == 9 || typ == 10 || typ == 11 || typ == 91) {
            double a;
            // Without interpolation, the rate comes from the lowest-index row whose Stoimalfa is
            // at least X, or from the last row when X exceeds them all. Example: Stoimalfa 100 and
            // 500 with Procalfa 5 and 3, and X=300, give 3.
            if (items(r, "otnosstoimstroyalfa", "stoimprocalfa").getLength() > 0) {
                NodeList alfa = items(r, "otnosstoimstroyalfa", "stoimprocalfa");
                a = num(alfa.item(alfa.getLength() - 1), "Procalfa");
                for (int i = alfa.getLength() - 1; i >= 0; i--) {
                    if (X <= num(alfa.item(i), "Stoimalfa")) a = num(alfa.item(i), "Procalfa");
                }
            } else {
                a = interpolate(items(r, "otnosstoimstroy", "stoimproc"), "Stoim", "Proc", X);
            }
            // With Main_form.is_11019 the looked-up value is the price itself; otherwise it is a
            // percent of X. Example: X=2000 and a=3 give 2000*3/100*1000 = 60000.
            if (Main_form.is_11019) {
                base = a * 1000;
                calc = "Ц = A(C=" + Main_form.Okrugl(X) + ")*1000 = " + Main_form.Okrugl(a) + "*1000";
            } else {
                base = X * a / 100 * 1000;
                calc = "Ц = C*a/100*1000 = " + Main_form.Okrugl(X) + "*" + Main_form.Okrugl(a) + "/100*1000";
            }
        } else if (typ == 15) {
            // The two parts are kept separately so that a later coefficient marked $A$ or $B$ can
            // scale just one of them.
            partA = A * X;
            partB = B * N1;
            base = partA + partB;
            calc = "Ц = A*X + B*N = " + A + "*" + Main_form.Okrugl(X) + " + " + B + "*" + Main_form.Okrugl(N1);
        } else if (typ == 18 || typ == 22) {
            // For type 22 the hours come from the X table; for type 18 they come from A.
            double t = typ == 22 ? interpolate(table, "X", "A", X) : A;
            base = t * num(r, "Tarif") / 1000;
            calc = "Ц = Тчд*Ст/1000 = " + Main_form.Okrugl(t) + "*" + num(r, "Tarif") + "/1000";
        } else {
            base = A * N1;
            calc = "Ц = A*N = " + A + "*" + Main_form.Okrugl(N1);
        }
        calc += " = " + Main_form.Okrugl(base);
        // k collects every multiplier: stage share, project composition, unlinked coefficients,
        // corrections and quantity. base is multiplied by k only at the end.
        double k = 1.0;
        Element st = activeStady(r, stady);
        NodeList koeffs = items(r, "koeffs", "koeff");
        java.util.HashSet linked = new java.util.HashSet();
        if (st != null) {
            // A stage without a Dolya attribute contributes 0 and so makes the whole cost 0.
            k *= num(st, "Dolya");
            calc += "\nстадия \"" + st.getAttribute("Name") + "\": *" + num(st, "Dolya");
            NodeList sostav = st.getElementsByTagName("sostav");
            // Each composition row contributes Dolya/100 times the Dolya of each coefficient it
            // names in KoeffID0 to KoeffID9, and the sum of these shares multiplies k. Example:
            // rows of 40 and 60, the first linked to a coefficient of 1.2, give 0.48 + 0.6 = 1.08.
            if (sostav.getLength() > 0) {
                double share = 0;
                for (int i = 0; i < sostav.getLength(); i++) {
                    double d = num(sostav.item(i), "Dolya") / 100;
                    for (int j = 0; j < 10; j++) {
                        String id = getValueAttributs(sostav.item(i), "KoeffID" + j);
                        for (int q = 0; !id.isEmpty() && q < koeffs.getLength(); q++) {
                            if (getValueAttributs(koeffs.item(q), "ID").equals(id)) {
                                d *= num(koeffs.item(q), "Dolya");
                                // Linked IDs are skipped by the coefficient loop below, so a
                                // coefficient already used inside the composition is not applied a
                                // second time.
                                linked.add(id);
                            }
                        }
                    }
                    share += d;
                }
                k *= share;
                calc += "\nсостав проекта: *" + Main_form.Okrugl_Konc(share);
            }
        }
        for (int i = 0; i < koeffs.getLength(); i++) {
            Node kf = koeffs.item(i);
            if (linked.contains(getValueAttributs(kf, "ID"))) continue;
            String name = getValueAttributs(kf, "Name");
            double d = num(kf, "Dolya");
            String on = "";
            // For type 15, a coefficient whose name holds exactly one of $A$ and $B$ scales only
            // that part, and base grows by part*(d-1). Example: partA=100, partB=50 and d=1.2 on
            // $A$ give base 170 and partA 120. A name holding both markers or neither multiplies k
            // instead.
            if (typ == 15 && (name.contains("$A$") != name.contains("$B$"))) {
                // коэффициент только к части A или B: в тексте - часть и новая цена
                double part = name.contains("$A$") ? partA : partB;
                base += part * (d - 1);
                partA = name.contains("$A$") ? partA * d : partA;
                partB = name.contains("$B$") ? partB * d : partB;
                on = (name.contains("$A$") ? " к A*X" : " к B*N") + ", Ц = " + Main_form.Okrugl(partA) + " + " + Main_form.Okrugl(partB) + " = " + Main_form.Okrugl(base);
            } else {
                k *= d;
            }
            calc += "\n" + name.replace("$A$", "").replace("$B$", "") + ": *" + d + on;
        }
        NodeList zz = items(r, "ZZ", "popravka");
        for (int i = 0; i < zz.getLength(); i++) {
            k *= num(zz.item(i), "Dolya");
            calc += "\n" + getValueAttributs(zz.item(i), "Name") + ": *" + num(zz.item(i), "Dolya");
        }
        // A Count_N of 0 or an absent Count_N means no quantity factor, not a zero cost.
        double n = num(r, "Count_N");
        if (n != 0) {
            k *= n;
            calc += "\nколичество: *" + Main_form.Okrugl(n);
        }
        double cost = base * k;
        // A selected index above 0 switches to act mode, and the cost is converted as
        // cost*proc/100*1000. Example: 50 with proc 20 gives 10000.
        if (Main_form.jComboBox3.getSelectedIndex() > 0) {
            cost = cost * proc / 100 * 1000;
            calc += "\nакт " + proc + "%, руб";
        }
        calc += "\n= " + Main_form.Okrugl(cost);
        String parts = getValueAttributs(r, "Code") + "\n" + getValueAttributs(r, "Razdel");
        // Types 19, 20, 21 and 27 get no given-X line in the parts text.
        if (typ != 19 && typ != 20 && typ != 21 && typ != 27) parts += "\nXзад=" + Main_form.Okrugl(X) + " " + getValueAttributs(r, "Unit");
        // When both counts are non-zero, Count_N1 is shown rather than Count_N.
        if (N1 != 0 || n != 0) parts += "\nКоличество = " + Main_form.Okrugl(N1 != 0 ? N1 : n);
        return new String[]{getValueAttributs(r, "ID"), getValueAttributs(r, "Name"), parts, calc, Main_form.Okrugl(cost), "rasc"};
    }

    /**
     * Строка 3П: {№, наименование, исполнители, стоимость, признак}. Стоимость - сумма
     * человек*дней*ставка включенных исполнителей, в тыс.руб; в акте - в рублях от процента акта.
     */
    public String[] returnRascForMethod3P(Node rasc, JFrame f, Double proc, boolean flag) {
        // Performer elements are collected at any depth, and only those whose Status is "true" are
        // summed.
        NodeList isps = ((Element) rasc).getElementsByTagName("isps");
        String text = "";
        double sum = 0;
        for (int i = 0; i < isps.getLength(); i++) {
            Node n = isps.item(i);
            if (getValueAttributs(n, "Status").equals("true")) {
                double s = num(n, "KolvoDolg") * num(n, "KolvoDney") * num(n, "Tarif");
                sum += s;
                text += (text.isEmpty() ? "" : "\n") + getValueAttributs(n, "Name") + ": " + Main_form.Okrugl(num(n, "KolvoDolg")) + " чел. x "
                        + Main_form.Okrugl(num(n, "KolvoDney")) + " дн. x " + Main_form.Okrugl(num(n, "Tarif")) + " руб = " + Main_form.Okrugl(s) + " руб";
            }
        }
        // Example: 2 people * 5 days * 3000 = 30000 gives 30 normally, or 15000 in act mode with
        // proc 50. The act branch applies no division by 1000.
        double cost = Main_form.jComboBox3.getSelectedIndex() > 0 ? sum * proc / 100 : sum / 1000;
        return new String[]{getValueAttributs(rasc, "ID"), getValueAttributs(rasc, "Name"), text, Main_form.Okrugl(cost), "rasc"};
    }

    // высота строк по тексту столбцов начиная с col, как его переносит рендерер ячейки
    public void setRowHeightForTable(JTable table, int col) {
        // Each row's height starts from the table's default row height and only grows. Columns 15
        // px wide or narrower and null values are ignored.
        for (int row = 0; row < table.getRowCount(); row++) {
            int h = table.getRowHeight();
            for (int c = col; c < table.getColumnCount(); c++) {
                int w = table.getColumnModel().getColumn(c).getWidth();
                Object v = table.getValueAt(row, c);
                if (w > 15 && v != null) {
                    java.awt.Component r = table.prepareRenderer(table.getCellRenderer(row, c), row, c);
                    // The renderer is given the column width and a very large height, so a
                    // wrapping renderer reports the height its text needs at that width.
                    r.setSize(w, Short.MAX_VALUE);
                    h = Math.max(h, r.getPreferredSize().height);
                }
            }
            table.setRowHeight(row, h);
        }
    }

    private static final String[] HUNDREDS = {"", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот", "семьсот", "восемьсот", "девятьсот"};
    private static final String[] TENS = {"", "", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят", "семьдесят", "восемьдесят", "девяносто"};
    private static final String[] TEENS = {"десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать", "пятнадцать", "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать"};
    private static final String[] UNITS = {"", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"};

    // форма слова для числа: 1 рубль, 2 рубля, 5 рублей
    private static String plural(long n, String one, String few, String many) {
        // Endings 11–14 always take the "many" form. So 21 takes "one", 22 takes "few", and 25 and
        // 112 take "many".
        long d = n % 100;
        return d >= 11 && d <= 14 ? many : d % 10 == 1 ? one : d % 10 >= 2 && d % 10 <= 4 ? few : many;
    }

    // число от 0 до 999 словами (female - для тысяч: одна, две)
    private static String triad(int n, boolean female) {
        // n must lie in 0–999 because HUNDREDS is indexed by n/100. The final trim and space
        // collapse remove the gaps left by empty entries, so 0 gives "" and 215 gives hundreds
        // plus the teen word.
        String res = HUNDREDS[n / 100] + " ";
        int d = n % 100;
        if (d >= 10 && d < 20) {
            res += TEENS[d - 10];
        } else {
            String u = UNITS[d % 10];
            // Only the thousands group uses the feminine forms for 1 and 2; 11 and 12 go through
            // TEENS and are not affected.
            if (female && d % 10 == 1) u = "одна";
            if (female && d % 10 == 2) u = "две";
            res += TENS[d / 10] + " " + u;
        }
        return res.trim().replaceAll(" +", " ");
    }

    // сумма прописью: "Двенадцать тысяч пятьсот рублей 00 копеек"
    public String MoneyToText(double rubles) {
        // The sign is dropped and the amount is rounded to whole kopecks. Example: 12500.456
        // becomes 1250046 kopecks, that is 12500 rubles and 46 kopecks.
        long kop = Math.round(Math.abs(rubles) * 100);
        long rub = kop / 100;
        kop %= 100;
        String[][] groups = {{"миллиард", "миллиарда", "миллиардов"}, {"миллион", "миллиона", "миллионов"}, {"тысяча", "тысячи", "тысяч"}};
        long[] div = {1000000000L, 1000000L, 1000L};
        String words = "";
        long rest = rub;
        for (int i = 0; i < 3; i++) {
            // Example: 2001500 gives 0 billions (skipped), 2 millions, then 1 thousand in the
            // feminine form, leaving 500 for the final triad.
            int g = (int) (rest / div[i]);
            rest %= div[i];
            if (g > 0) {
                words += triad(g, i == 2) + " " + plural(g, groups[i][0], groups[i][1], groups[i][2]) + " ";
            }
        }
        words = (words + triad((int) rest, false)).trim();
        // An amount under one ruble has no words, so "zero" in Russian is used.
        if (words.isEmpty()) {
            words = "ноль";
        }
        // Kopecks are always written with two digits, so 5 becomes "05".
        words = words + " " + plural(rub, "рубль", "рубля", "рублей") + " " + (kop < 10 ? "0" : "") + kop + " " + plural(kop, "копейка", "копейки", "копеек");
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    // сумма акта прописью (рубли)
    public String MoneyToText_act(double rubles) {
        // Act amounts are spelled exactly like other amounts.
        return MoneyToText(rubles);
    }
}
