import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Список исполнителей (должности и дневные ставки) из файла isp.apr.
 */
public class Performers {

    public static Document m_xDoc;

    // перечитываем список из файла
    public static void reloadFromFile() throws ParserConfigurationException, SAXException, IOException {
        m_xDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(Globals.PathAdept + "isp.apr"));
    }
}
