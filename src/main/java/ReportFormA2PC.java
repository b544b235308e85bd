/*
 * Fills the A2PC.xls act template from the current estimate document, the selected act, the
 * on-screen rate table and the options document. doWriteReport moves a single row cursor down the
 * sheet: header cells at fixed offsets, then one block per rate-table row, then the amount line
 * and three signature rows. A long description can widen a table entry into several merged rows.
 * The field x_tmp_row carries that block's extra row count from where it is built to where the
 * cursor skips past it. For each table row, the node found by getNode_racs decides what goes into
 * the unit and quantity columns and which description lines are dropped.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполняет шаблон акта A2PC.xls.
 */

public class ReportFormA2PC extends ReportFormMaker {
    /**
     * Root of the current estimate, reassigned on each doWriteReport call; its attributes fill the
     * header and the scope lines.
     */
    Element rootC;
    /**
     * Extra rows added for the current long description; it is read back only when x_Flag is set
     * in the same table row.
     */
    int x_tmp_row = 0;

    @Override
    protected String getTemplateFileName() {
          return "A2PC.xls";
    }
    
    @Override
    protected void doWriteReport() {
    int i1=0,count=0;
    String nomerAkt="",nameAkt="",dateAkt="";
    SimpleDateFormat formatD = new SimpleDateFormat ("dd-MM-yyyy");
    rootC = Main_form.CurrentSmeta.getDocumentElement();
    // Row cursor; header cells land on rows 3, 6, 8 and 9.
    int iCurRow = 3;
    setCellText(0,iCurRow,"Заказчик: " + rootC.getAttribute("ZakazOrg"));
    iCurRow += 3;
    setCellText(0,iCurRow,"Объект: " + rootC.getAttribute("Name"));
    iCurRow += 2;
    setCellText(4,iCurRow,rootC.getAttribute("Dogovor"));
    iCurRow++;
    // The contract date is stored as epoch milliseconds; a missing or non-numeric attribute makes
    // parseLong throw.
    setCellText(4,iCurRow,formatD.format(new Date((Long.parseLong(rootC.getAttribute("DateDogovor"))))));       
    // Stays 100 when no act is selected, so the scope line then reads 100%.
    Double proc = new Double(100);
    NodeList akts = null;
    // Combo index 0 matches no act; index k picks the k-th akt element, because the loop compares
    // y with i1+1.
    int y = Main_form.jComboBox3.getSelectedIndex();
    NodeList akts_node = rootC.getElementsByTagName("akts");
    if(akts_node.getLength() > 0)
        akts = ((Element) akts_node.item(0)).getElementsByTagName("akt");
    // count stays 0 without an akts element, so the act fields remain empty strings.
    if(akts_node.getLength() > 0)
        count = akts.getLength();
    
    for(i1=0;i1<count;i1++) 
    {
       if(!(y==(i1+1))) continue;        
	proc = new Double(Adept_Class.getValueAttributs(akts.item(i1),"Proc"));
	nameAkt = Adept_Class.getValueAttributs(akts.item(i1), "Name");
        String td = Adept_Class.getValueAttributs(akts.item(i1), "Date");
        // The stored ID is zero-based: ID 0 prints as act number 1.
        nomerAkt = "" + (new Integer(Adept_Class.getValueAttributs(akts.item(i1),"ID")).intValue()+1);
	
	dateAkt = formatD.format(new Date((Long.parseLong(td))));
	break;
    }
    // The act title goes on row 15, the scope lines on rows 23 and 24, and table entries start at
    // row 29.
    iCurRow += 6;
    setCellText(1,iCurRow,"АКТ № "+nomerAkt);
    setCellText(2,iCurRow,nameAkt);
    setCellText(4,iCurRow,dateAkt);
    iCurRow += 8;
    setCellText(1,iCurRow,proc.toString()+"% по смете №"+rootC.getAttribute("Numer"));
    // The date after the scope text is again the contract date, not the act date.
    setCellText(2,iCurRow,"от " + formatD.format(new Date((Long.parseLong(rootC.getAttribute("DateDogovor"))))));
    iCurRow++;
    setCellText(1,iCurRow,"\""+rootC.getAttribute("Name")+"\"");
    iCurRow += 5;
    int iNumPrices = Main_form.Rasc_table.getRowCount();
    for (int row = 0; row < iNumPrices; row++) {
        insertRow(iCurRow,false,false);
        boolean x_Flag = false;
        int x_Lines = 0;
        // Column 2 holds the multi-line description; its lines drive both the height estimate and
        // the filtering below.
        String[] x_Cell = ((String) Main_form.Rasc_table.getValueAt(row, 2)).split("\n");
        String x_Cell_2_col = ((String)Main_form.Rasc_table.getValueAt(row, 2));
        // Длинное описание расценки раскладываем на несколько объединённых строк листа
        if(x_Cell.length>12){
        	for(int i = 0;i<x_Cell.length;i++){
	        	// About 28 characters fit per sheet line, so each description line costs length/28
	        	// plus one: a 60-character line counts as 3.
	        	int x_tmp = x_Cell[i].length()/28;
				x_Lines += x_tmp + 1;
        	}
				if(x_Lines>28){ 
					// A row holds at most 33 lines of height, so x_Lines 70 gives x_tmp_row 3,
					// each inserted row 255*33 high.
					x_tmp_row = (x_Lines/33)+1;
					int new_row = 0;
					for ( int i = 0;i<x_tmp_row;i++){
						// new_row takes the cursor before the increment, so after the loop iCurRow
						// sits one past the last inserted row.
						new_row = iCurRow++;
						insertRow(new_row, false, false);
						setRowHeight(new_row, 255*33);
						for (int col = 0; col < 5; col++) {
							setCellBorder(col, new_row, HSSFCellStyle.BORDER_DOTTED);
				        	setCellTextWrap(col, new_row, true);
						}
					}
					  x_Flag = true;					
					   // Each column is merged from the entry's first row through iCurRow, a span
					   // of x_tmp_row+1 rows, so the text written in the top row covers the whole
					   // block.
					   mergeCells(6, new_row - (x_tmp_row - 1), 6, iCurRow);
					   mergeCells(5, new_row - (x_tmp_row - 1), 5, iCurRow);
					   mergeCells(4, new_row - (x_tmp_row - 1), 4, iCurRow);
					   mergeCells(3, new_row - (x_tmp_row - 1), 3, iCurRow);   			        
				       mergeCells(2, new_row - (x_tmp_row - 1), 2, iCurRow);
					   mergeCells(0, new_row - (x_tmp_row - 1), 0, iCurRow);
					   mergeCells(1, new_row - (x_tmp_row - 1), 1, iCurRow);  
					   // The last inserted row gets only the leftover height: for x_Lines 70 and
					   // x_tmp_row 3 that is 70-66+1 = 5 lines.
					   int hr  = (x_Lines - ((x_tmp_row - 1)*33))+1;
					   setRowHeight(new_row, 255*hr);
					   // Returns to the block's first row, where the cell text is written; the
					   // x_Flag step at the end of the row skips the rest.
					   iCurRow -= x_tmp_row; 
					   
					   // The bottom merged row was not styled by the insert loop, so all seven of
					   // its columns get borders and wrap here.
					   for(int ii = 0;ii<7;ii++){					   
						    setCellBorder(ii,new_row+1,HSSFCellStyle.BORDER_DOTTED);
										
							setCellTextWrap(ii,new_row+1,true);
				       }
				}
        }
        
        
        
        String typ = "";
        String x_nomer = (String) Main_form.Rasc_table.getValueAt(row, 0);
        // The rate number in column 0 locates the rate node; its Typ picks the layout of columns 3
        // and 4.
        Element nd = (Element) CommonUtils.getNode_racs(""+x_nomer);
        // typ stays empty when the lookup fails or throws, so neither Typ branch runs.
        try{
        typ = nd.getAttribute("Typ");
        }catch (Exception ex){}
        if(typ.equals("27") || typ.equals("19") || typ.equals("20") || typ.equals("21")){ 
        String count1 = nd.getAttribute("Count_N1");
        setCellText(3,iCurRow,"памятник");
        setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
    	setCellTextWrap(3,iCurRow,true);
        setCellText(4,iCurRow,count1);     
        setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
    	setCellTextWrap(4,iCurRow,true);
        // The count stands in column E, so its line leaves the description, as in the 2PC form.
        x_Cell_2_col = "";
        for (int i = 0; i < x_Cell.length; i++) {
            if (!x_Cell[i].contains("Количество =")) x_Cell_2_col += x_Cell[i] + "\n";
        }
        }        
        if(typ.equals("22")){
        String Xzad = nd.getAttribute("Xzad");
        String Unit = nd.getAttribute("Unit");   
        setCellText(3,iCurRow,Unit);
        setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
        setCellTextWrap(3,iCurRow,true);
        setCellText(4,iCurRow,Xzad);
        setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
        setCellTextWrap(4,iCurRow,true);
        // Drops the lines holding the escaped marker tested below, since Xzad now has its own
        // column.
        x_Cell_2_col = "";
        for(int i = 0;i<x_Cell.length;i++){
        	if(!x_Cell[i].contains("X\u0437\u0430\u0434=")){
        		x_Cell_2_col +=  x_Cell[i]+"\n";
        	}
        }
        }
        // Runs after the Typ branches and rebuilds the description from the unfiltered lines, so
        // on a match it replaces their columns 3 and 4 and their filtering.
        if(check_input(x_Cell)){
        	String count1 = nd.getAttribute("Count_N1");
            // An empty Count_N1 falls back to Count_N.
            if(count1.equals(""))
         	   count1 = "" + nd.getAttribute("Count_N");
            // The count is parsed as a double and truncated: "2.7" shows as 2.
            int z = new Double(count1).intValue();
            String Unit = nd.getAttribute("Unit");   
            setCellText(3,iCurRow,Unit);
            setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
            setCellTextWrap(3,iCurRow,true);
            setCellText(4,iCurRow,""+z);
            setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
            setCellTextWrap(4,iCurRow,true);          
            x_Cell_2_col = "";
            for(int i = 0;i<x_Cell.length;i++){
            	if(!x_Cell[i].contains("Количество =")){
            		x_Cell_2_col +=  x_Cell[i]+"\n";
            	}
            }
        }
        // Columns 3 and 4 get a border and wrap even when no branch wrote to them.
        setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
    	setCellTextWrap(3,iCurRow,true);
        setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
	    setCellTextWrap(4,iCurRow,true);
        for (int col = 0; col < 3; col++) {
        	int n = ((String) Main_form.Rasc_table.getValueAt(row, col)).split("\n").length;
        	String tmp = ((String)Main_form.Rasc_table.getValueAt(row, col));
        	if(col == 2){        		
        		setCellText(col, iCurRow, x_Cell_2_col);
        	} else {
        		setCellText(col, iCurRow, tmp);
        	}        	
        	setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
        	setCellTextWrap(col, iCurRow, true);
        }
        // Sheet columns 5 and 6 take table columns 3 and 4, skipping the two columns filled from
        // the rate node.
        for (int col = 5; col < 7; col++) {
        	int n = ((String) Main_form.Rasc_table.getValueAt(row, col - 2)).split("\n").length;        	
        	setCellText(col, iCurRow, ((String)Main_form.Rasc_table.getValueAt(row, col - 2)));
        	setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
        	setCellTextWrap(col, iCurRow, true);
        }        
		setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(1, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);		
		setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(3, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(4, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(5, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);        
		setCellAlign(6, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
        
		// Steps past the merged block: with x_tmp_row 3, the next entry starts four rows down
		// after the increment below.
		if(x_Flag){
			iCurRow += x_tmp_row;
			x_Flag = false;
		}
        iCurRow++;
    }

    // The last table row written is set in bold in columns 1 and 6.
    setCellFontStyle(6,iCurRow-1,HSSFFont.BOLDWEIGHT_BOLD);
    setCellFontStyle(1,iCurRow-1,HSSFFont.BOLDWEIGHT_BOLD);
    
    iCurRow++;
    iCurRow++;      
    String itogo =  Main_form.jLabel20.getText();
    // pos points at the space after the colon; trim drops it and the next space ends the number,
    // so "акту: 1234.56 руб" yields "1234.56".
    int pos = itogo.indexOf("акту: ")+5;
    itogo = itogo.substring(pos).trim();
    pos =  itogo.indexOf(" ");   
    itogo = itogo.substring(0, pos).trim();
    String x_tmp = m_xAdeptClass.MoneyToText_act(new Double (itogo));
    setCellText(2, iCurRow, itogo.replace(',', '.')+" руб ("+x_tmp+")");
    setCellTextWrap(2, iCurRow,true);
    // Allows about 70 characters per line, and the 7 covers " руб (" and ")". A total of 150
    // characters gives 2, so the row becomes 3 lines high.
    int x_Lines = (x_tmp.length()+itogo.length()+7)/70;
    if(x_Lines>0){
	    setRowHeight(iCurRow, 255*(x_Lines+1));
	}
    iCurRow += 3; 
    // Three signature rows, three apart: each attribute ending in D goes to column 0 and its
    // paired attribute to column 2.
    Element xOptions = Main_form.Options.getDocumentElement();
    setCellText(0,iCurRow,xOptions.getAttribute("GLIngeneerD"));
    setCellText(2,iCurRow,xOptions.getAttribute("GLIngeneer"));
    iCurRow += 3;
    setCellText(0,iCurRow,xOptions.getAttribute("SostavitelD"));
    setCellText(2,iCurRow,xOptions.getAttribute("Sostavitel"));
    iCurRow += 3; 
    setCellText(0,iCurRow,xOptions.getAttribute("Dolg3D"));
    setCellText(2,iCurRow,xOptions.getAttribute("Dolg3"));
}
    
   /**
    * True when any description line contains the given reference title; the caller then takes the
    * unit and count from the rate node.
    */
   private boolean check_input(String[] x_Cell) {
		for(int i = 0;i<x_Cell.length;i++){
         	if(x_Cell[i].contains("Сборник цен на научно-проектные работы по памятникам истории и культуры")){
        		return true;
        	}
        } 
		return false;		
	}
   
}
