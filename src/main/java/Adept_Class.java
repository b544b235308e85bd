import java.util.UUID;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Расчеты по смете: стоимость строки сметы, сумма прописью, работа с атрибутами XML.
 */
public class Adept_Class {

    // значение атрибута узла; "" если атрибута нет
    public static String getValueAttributs(Node node, String NameAttr) {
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
            root.setAttribute("GUID", UUID.randomUUID().toString().replace("-", ""));
            doc.appendChild(root);
            Main_form.CurrentSmeta = doc;
            return true;
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String[] returnRascForMethod2P(Node rasc, JFrame f, Double proc, boolean flag, String stady) {
        throw new UnsupportedOperationException("issue 2");
    }

    public String[] returnRascForMethod3P(Node rasc, JFrame f, Double proc, boolean flag) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setRowHighForTable(JTable table, int col) {
        throw new UnsupportedOperationException("issue 2");
    }

    public String MoneyToText(double rubles) {
        throw new UnsupportedOperationException("issue 10");
    }

    public String MoneyToText_act(double rubles) {
        throw new UnsupportedOperationException("issue 10");
    }
}
