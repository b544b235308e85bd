/*
 * Extends the default tree cell renderer with a method that takes the default component for a node
 * and sets its text to the node value plus a fixed suffix. It puts an etched border on that
 * component and on this renderer, and logs a line.
 */
import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class Tree_Renderer extends DefaultTreeCellRenderer
{
  public JTextArea getTableCellRendererComponent (JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    JTextArea renderer = (JTextArea)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // apply custom stuff to renderer here
    renderer.setText((String)value + "adsfsdfsd fsd fs df sdf");
    renderer.setBorder(BorderFactory.createEtchedBorder());
    System.out.println("aaaaaaaaaa");
    setBorder(BorderFactory.createEtchedBorder());
    return renderer;
  }
}
