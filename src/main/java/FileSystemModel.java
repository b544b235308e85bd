/*
 * Shows a directory tree as a tree-table whose nodes are FileNode objects wrapping File instances,
 * with column names and types taken from the static arrays. Each cell value comes from getValueAt:
 * a file whose name contains Globals.sSmetsFileExt is parsed as XML through getElementByFileName,
 * once up front and again for the column, and its root attributes fill the row. Column 1 and the
 * overall total compare against Main_form.CurrentSmeta, the summary document, which must be loaded
 * before the table asks for values.
 */
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public  class FileSystemModel extends AbstractTreeTableModel 
                                      implements TreeTableModel {
    // Названия колонок в treeTabel
    protected static String[] cNames = {"", "<html><br><br><br><br><br>","<html><center>Перечень выполняемых<br>работ<br>","<html><center>Характеристика<br>проектируемого объекта",
										"<html><center>Ссылка на №<br>смет по формам 2П, 3П", "<html><center>Изыска<br>тельских",
										"Проектных","Всего"
										};

    // Типы колонок в treeTabel
    protected static Class[] cTypes = {String.class,Boolean.class, TreeTableModel.class, String.class,String.class, String.class, String.class, String.class, String.class};

    public static final Integer ZERO = new Integer(0);

    /**
     * The root node wraps the directory at dirName.
     */
    public FileSystemModel(String dirName) {
        super(new FileNode(new File(dirName)));
    }
	//файл, на который ссылается узел дерева
    protected File getFile(Object node) {
        // Every node handed to this model must be a FileNode; any other object throws
        // ClassCastException.
        FileNode fileNode = (FileNode)node;
        return fileNode.getFile();
    }

  protected Object[] getChildren(Object node) {
        FileNode fileNode = (FileNode)node;
        return fileNode.getChildren();
    }

    // The TreeModel interface	
    public int getChildCount(Object node) {
        Object[] children = getChildren(node);
        // A null array from getChildren counts as zero children.
        return (children == null) ? 0 : children.length;
    }

	// The TreeNode interface.
    public Object getChild(Object node, int i) {
        // Indexes the array from getChildren, so i outside 0 to getChildCount()-1 throws.
        return getChildren(node)[i];
    }
	//проверка: файл это или папка
    @Override
    public boolean isLeaf(Object node) {
        // Directories, and paths that no longer exist, are not leaves because File.isFile is false
        // for them.
        return getFile(node).isFile();
    }

    // The TreeTableNode interface. 
    public int getColumnCount() {
        return cNames.length;
    }

    public String getColumnName(int column) {
        return cNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        return cTypes[column];
    }

	/**
	 * Returns the root element of the file parsed as XML, or null when parsing fails.
	 */
	public Element getElementByFileName(File file)
	{
	Document doc=null;
	File file_xml = file;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = null;

		try {
		// These turn off external entities and external DTD loading; a parser that rejects a
		// feature throws ParserConfigurationException, which is ignored so parsing still goes
		// ahead.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(ParserConfigurationException ex) { }

		try {
		builder = factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException ex) { ex.printStackTrace(); }

		try{
      	// SAX and I/O errors are swallowed, leaving doc null.
      	doc = builder.parse(file_xml);
		} 
      		catch(SAXException ex) { }
      		catch (IOException ex) {	}
		// a file that is no readable XML has no root
		if (doc == null) return null;

  return doc.getDocumentElement();
	}

    public Object getValueAt(Object node, int column) {
		//file - объект класса File: либо файл, либо папка
		File file = getFile(node);
		// an unreadable smeta file shows empty cells
		if (file.getName().contains(Globals.sSmetsFileExt) && getElementByFileName(file) == null) return null;

		// The summary root supplies the lokal elements for column 1 and the overall Vsego for
		// column 7; a null CurrentSmeta throws NullPointerException here.
		Element root_svod = Main_form.CurrentSmeta.getDocumentElement();
		NodeList nl = root_svod.getElementsByTagName("lokal");
		String vsego = root_svod.getAttribute("Vsego");

		try{
	        switch (column) {
	            	// Column 0 holds the GUID of a smeta file, otherwise the plain file name.
	            	case 0: 
					if(file.getName().contains(Globals.sSmetsFileExt))
						{
						Element root = getElementByFileName(file);
						return root.getAttribute("GUID");
						}
						else return file.getName();
					case 1: 
						if(file.getName().contains(Globals.sSmetsFileExt))
							{
							getElementByFileName(file);
							// Column 1 is true as soon as the file name contains the GUID of any
							// lokal in the summary; with no match it is false.
							for(int z=0;z< nl.getLength();z++){
							Element nodeZ =   (Element)nl.item(z);
							String GUIDZ = nodeZ.getAttribute("GUID");
								if(file.getName().contains(GUIDZ)) { return true;}
								}
							} 
						return false;
					case 2: return file.getName();
					case 3: 
						if(file.getName().contains(Globals.sSmetsFileExt))
							{
							SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
							Element root = getElementByFileName(file);
							// DateDogovor is read as milliseconds since the epoch and printed as
							// day-month-year after the Name attribute.
							return root.getAttribute("Name")+" от "+formatD.format(new Date(Long.parseLong(root.getAttribute("DateDogovor"))));}
							else return null;
					case 4: 
						if(file.getName().contains(Globals.sSmetsFileExt))
							{
							Element root = getElementByFileName(file);
							return root.getAttribute("Numer");
							} 
							else return null;
					case 5:
						if(file.getName().contains(Globals.sSmetsFileExt))
							{
							Element root = getElementByFileName(file);
							// For a smeta file, column 5 shows its Vsego only when Stady equals
							// изыскания and column 6 only otherwise, so the total appears in
							// exactly one of the two, and always in column 7.
							if(root.getAttribute("Stady").equals("изыскания"))
								{return root.getAttribute("Vsego");}
								else return "0";
							}
					case 6:
						if(file.getName().contains(Globals.sSmetsFileExt))
							{
							Element root = getElementByFileName(file);
							if(!root.getAttribute("Stady").equals("изыскания"))
								{return root.getAttribute("Vsego");}
								else return "0";
							}
					case 7:
						if(file.getName().contains(Globals.sSmetsFileExt))
							{
							Element root = getElementByFileName(file);
							return root.getAttribute("Vsego");
							} 
							else 
							{
								// A node that is not a smeta file shows the summary's overall
								// Vsego only if its name contains "Smets", such as a folder named
								// Smets.
								if(column==7 && file.getName().contains("Smets"))
								{
								return vsego;
								}else return null;
							}
				
				}
			} catch (SecurityException se) { }
		 	// A SecurityException from file access is ignored, and the cell then gets null, as do
		 	// columns with no value.
		 	return null;
	}
}
