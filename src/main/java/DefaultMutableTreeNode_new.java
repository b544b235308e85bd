/*
 * Tree node that carries a display name plus an extra string in name_file.
 */
import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultMutableTreeNode_new extends DefaultMutableTreeNode    {
	public
	String name_file;

	public DefaultMutableTreeNode_new(String name_node,String attr) 
	{
	super(name_node);
	name_file=attr;
	}
}
