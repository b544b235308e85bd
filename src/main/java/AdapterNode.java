import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

import org.w3c.dom.Node;

class AdapterNode {
    Node domNode;


    // Construct an Adapter node from a DOM node 
    public AdapterNode(Node node) {
        domNode = node;
    }

    // For "razdel" nodes returns the Name attribute wrapped to the row width,
    // for all other nodes an empty string
    @Override
    public String toString() {

        String s = "";
        String nodeName = domNode.getNodeName();
        if (nodeName.equals("razdel")) {
            s = getValueAttributs(domNode, "Name");
            s = VisotaStrokiPopravki(200, s);
        }

        return s;
    }

    // Inserts a line break after a space or hyphen once the accumulated text width reaches the given width
    public String VisotaStrokiPopravki(int shirina_stroki, String h_celi_str) {
        int i;
        JLabel lab_shir = new JLabel();
        FontMetrics fm_shir = lab_shir.getToolkit().getFontMetrics(new Font("Default", Font.PLAIN, 10));

        h_celi_str = h_celi_str + "";
        int len = h_celi_str.length();

        int wh = 0;
        String h = "";

        for (i = 0; i < len; i++) {

            wh = wh + fm_shir.charWidth(h_celi_str.charAt(i));
            h = h + h_celi_str.charAt(i);
            if (wh >= shirina_stroki) {
                if (h_celi_str.charAt(i) == ' ' || h_celi_str.charAt(i) == '-') {
                    wh = 0;
                    h = h + "\n";
                }
            }

        }
        return h;
    }

    public int index(AdapterNode child) {
        int count = childCount();
        for (int i = 0; i < count; i++) {
            AdapterNode n = this.child(i);
            // child() creates a new wrapper each time, so compare the wrapped DOM nodes
            if (child != null && child.domNode == n.domNode) {
                return i;
            }
        }
        return -1;
    }

    private String getValueAttributs(Node node, String NameAttr) {
        String res = "";
        res = node.getAttributes().getNamedItem(NameAttr).getNodeValue();

        return res;
    }

    public AdapterNode child(int searchIndex) {
        //Note: 
        //This is inefficient - node could maintain a list
        //which would need to be updated on insert/delete
        //operations.        

        Node node = domNode.getChildNodes().item(searchIndex);
        return new AdapterNode(node);
    }

    public int childCount() {
        return domNode.getChildNodes().getLength();
    }
}
