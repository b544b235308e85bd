/*
 * Fills the 2PC spreadsheet template with the same header, total and signature rows as the 2P
 * form, but spreads each estimate row over seven columns. Sheet columns 0-2 and 5-6 take
 * Rasc_table columns 0-2 and 3-4. Columns 3 and 4 hold values from the estimate node that
 * CommonUtils.getNode_racs finds by the row's number in column 0. For some node types or
 * descriptions, the quantity line is removed from the description text and shown in column 4
 * instead. All placement is driven by one row cursor in doWriteReport.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.w3c.dom.Element;

public class ReportForm2PC extends ReportFormMaker
{
	/**
	 * Estimate root, set at the start of doWriteReport.
	 */
	Element rootC;
	
	@Override
	protected String getTemplateFileName()
	{
		return "2PC.xls"; 
	}
	
	@Override
	protected void doWriteReport()
	{
		int x_tmp_row = 0;
		SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
		rootC=Main_form.CurrentSmeta.getDocumentElement();
				
		int iCurRow = 0;
		// DateDogovor is parsed as epoch milliseconds; a non-numeric value throws
		// NumberFormatException.
		setCellText(2, iCurRow, "форма №2П\nПриложение к договору №"+rootC.getAttribute("Dogovor")+" от "+formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
		iCurRow++;		
		setCellText(1, iCurRow, "Смета №"+rootC.getAttribute("Numer"));		
		iCurRow = iCurRow + 4;
		setCellText(2, iCurRow, rootC.getAttribute("Name"));		
		iCurRow = iCurRow + 2;
		setCellText(3, iCurRow, rootC.getAttribute("ProektnOrg"));
		iCurRow = iCurRow + 2;
		setCellText(2, iCurRow, rootC.getAttribute("ZakazOrg"));
			
		iCurRow = iCurRow + 5;		
		int iNumPrices=Main_form.Rasc_table.getRowCount();

		for (int row = 0; row < iNumPrices; row++)
		{
			insertRow(iCurRow, false, false);			
			boolean x_Flag = false;
			int x_Lines = 0;
			String[] x_Cell = ((String) Main_form.Rasc_table.getValueAt(row, 2)).split("\n");
			// Text for sheet column 2; the branches below replace it with a filtered copy.
			String x_Cell_2_col = (String) Main_form.Rasc_table.getValueAt(row, 2);
			
			// a very long description is spread over several merged rows
			if(x_Cell.length>12)
			{
				for (int i = 0; i <x_Cell.length; i++)
				{
					// Wrapped lines are estimated at 38 characters each, plus one per line break.
					int x_tmp = x_Cell[i].length()/38;				
					x_Lines = x_Lines + x_tmp + 1;
				}
				
				if(x_Lines>28)
				{
					// Over 28 estimated lines, x_Lines/33+1 rows of 33 lines are inserted; for
					// example, 70 lines gives 3.
					x_tmp_row = x_Lines/33 + 1;
					int new_row = 0;
					for (int y = 0; y < x_tmp_row; y++)
					{
						 new_row = iCurRow++;
						 insertRow(new_row, false, false);
						 setRowHeight(new_row, 33*255);
						 for (int col = 0; col < 7; col++)
						{
							 setCellBorder(col, new_row, HSSFCellStyle.BORDER_DOTTED);
							 setCellTextWrap(col, new_row, true);
						}
					}
					x_Flag = true;
					// Columns 0-6 are merged from the entry row R down to R+x_tmp_row, so the text
					// written at R spans the whole block.
					mergeCells(6, new_row-(x_tmp_row-1), 6, iCurRow);
					mergeCells(5, new_row-(x_tmp_row-1), 5, iCurRow);
					mergeCells(4, new_row-(x_tmp_row-1), 4, iCurRow);
					mergeCells(3, new_row-(x_tmp_row-1), 3, iCurRow);
					mergeCells(2, new_row-(x_tmp_row-1), 2, iCurRow);
					mergeCells(0, new_row-(x_tmp_row-1), 0, iCurRow);
					mergeCells(1, new_row-(x_tmp_row-1), 1, iCurRow);			 		
			 
					// The last inserted row gets the remaining lines: for 70 lines, 70-2*33+1 = 5.
					int hr = x_Lines - (x_tmp_row-1)*33 + 1;
					setRowHeight(new_row, 255*hr);
									
					// Back to R so the cells below are written at the block's top.
					iCurRow = iCurRow - x_tmp_row;
					
					for (int col = 0; col < 7; col++)
					{
						setCellBorder(col, new_row+1, HSSFCellStyle.BORDER_DOTTED);
						setCellTextWrap(col, new_row+1, true);
					}
				}
			}
					
			
			String typ = "";	
			String x_nomer =(String) Main_form.Rasc_table.getValueAt(row, 0);
			Element nd = (Element)CommonUtils.getNode_racs(""+x_nomer);
			// Any exception while reading Typ is swallowed and leaves typ empty, so none of the
			// type branches match.
			try{
			typ = nd.getAttribute("Typ");
			}catch (Exception ex){}
			// Types 27, 19, 20 and 21 show the fixed text "памятник" and Count_N1, and drop every
			// description line containing "Количество =". Each kept line is followed by a newline,
			// so the text ends with one.
			if(typ.equals("27") || typ.equals("19") || typ.equals("20") || typ.equals("21")){
				String count = nd.getAttribute("Count_N1");
                setCellText(3, iCurRow, "памятник");
				setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(3, iCurRow, true);
							
                setCellText(4, iCurRow, count);
			    setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(4, iCurRow, true);
				x_Cell_2_col = "";
				for(int i=0; i<x_Cell.length; i++){
				if(!x_Cell[i].contains("Количество =")){x_Cell_2_col = ""+x_Cell_2_col+x_Cell[i]+"\n";};
				}
			}
			// Type 22 shows Unit and Xzad, and drops description lines containing "Xзад=".
			if(typ.equals("22")){
				String Xzad = nd.getAttribute("Xzad");
				String Unit = nd.getAttribute("Unit");
				setCellText(3, iCurRow, Unit);
				setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(3, iCurRow, true);
							
                setCellText(4, iCurRow, Xzad);
			    setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(4, iCurRow, true);
				x_Cell_2_col = "";
				for(int i=0; i<x_Cell.length; i++){
				if(!x_Cell[i].contains("Xзад=")){x_Cell_2_col = ""+x_Cell_2_col+x_Cell[i]+"\n";};
				}
			}
			// Runs after the type checks and rebuilds from the unfiltered lines, so when it
			// matches, its unit, quantity and description replace those set above.
			if(check_input(x_Cell)){
				String count = nd.getAttribute("Count_N1");
				// Count_N1 wins and Count_N is the fallback. The value is cut to an int, so "2.7"
				// shows as 2; an empty or non-numeric value throws NumberFormatException.
				if(count.equals("")){
					count = ""+nd.getAttribute("Count_N");
				}
				int y = new Double(count).intValue();
				
				String Unit = nd.getAttribute("Unit");
				setCellText(3, iCurRow, Unit);
				setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(3, iCurRow, true);
							
                setCellText(4, iCurRow, ""+y);
			    setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(4, iCurRow, true);
				x_Cell_2_col = "";
				for(int i=0; i<x_Cell.length; i++){
				if(!x_Cell[i].contains("Количество =")){x_Cell_2_col = ""+x_Cell_2_col+x_Cell[i]+"\n";};
				}
			}
			
			
			// Columns 3 and 4 get borders and wrapping even when no branch wrote them, so the row
			// stays framed.
			setCellBorder(3, iCurRow, HSSFCellStyle.BORDER_DOTTED);
			setCellTextWrap(3, iCurRow, true);
			
			setCellBorder(4, iCurRow, HSSFCellStyle.BORDER_DOTTED);
			setCellTextWrap(4, iCurRow, true);
			
			for (int col = 0; col < 3; col++)
			{
				int n = ((String) Main_form.Rasc_table.getValueAt(row, col)).split("\n").length;
				String tmp = (String) Main_form.Rasc_table.getValueAt(row, col);
				if(col == 2){
					setCellText(col, iCurRow, x_Cell_2_col);
				}else{
					setCellText(col, iCurRow, tmp);
				}
				setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(col, iCurRow, true);
			}
			
			// Rasc_table columns 3 and 4 shift two places right to sheet columns 5 and 6, past the
			// unit and quantity.
			for (int col = 5; col < 7; col++)
			{
				int n = ((String) Main_form.Rasc_table.getValueAt(row, col-2)).split("\n").length;
				setCellText(col, iCurRow, (String) Main_form.Rasc_table.getValueAt(row, col-2));
				setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(col, iCurRow, true);
			}
			
			setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(1, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(3, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(4, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(5, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(6, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
			
			if(x_Flag)
			{
				// Skips past any merged block so the next row starts below it.
				iCurRow = iCurRow + x_tmp_row;
				x_Flag = false;						
			}
			iCurRow++;
		}
		
		// Bolds columns 1 and 6 of the last row the loop advanced past.
		setCellFontStyle(6, iCurRow-1, HSSFFont.BOLDWEIGHT_BOLD);
		setCellFontStyle(1, iCurRow-1, HSSFFont.BOLDWEIGHT_BOLD);
		
		iCurRow +=3;
		
		String itogo = Main_form.jLabel20.getText();
		// The amount is the token after "смете: ": adding 6 points at its trailing space, trim
		// drops it, and the text up to the next space is kept. With no later space, substring(0,
		// -1) throws.
		int pos = itogo.indexOf("смете: ")+6;
		itogo = itogo.substring(pos).trim();
		pos = itogo.indexOf(" ");
		itogo = itogo.substring(0, pos).trim();
		
		// The amount is in thousands, hence the factor 1000 before MoneyToText.
		String x_tmp = m_xAdeptClass.MoneyToText(new Double(itogo)*1000);
		
		mergeCells(0, iCurRow, 1, iCurRow);
		mergeCells(2, iCurRow, 4, iCurRow);
		setCellText(0, iCurRow, "Всего по смете:");
		setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellText(2, iCurRow, itogo.replace(',', '.')+" тыс.руб ("+x_tmp+")");
		setCellTextWrap(2, iCurRow, true);
		
		// 43 characters per line here: a 100-character total gives 2, so the row is 3 lines high;
		// under 43 characters keeps the template height.
		int x_Lines = (x_tmp.length()+itogo.length()+11)/43;
		if(x_Lines>0)
		{
			setRowHeight(iCurRow, 255*(x_Lines+1));
		}
		
		iCurRow +=3;
		
		Element xOptions = Main_form.Options.getDocumentElement();
		
		// Signature rows put the D-suffixed attribute in merged columns 0-1 and its partner in
		// merged columns 2-4, spaced 3, 3 and 2 rows apart.
		mergeCells(0, iCurRow, 1, iCurRow);
		mergeCells(2, iCurRow, 4, iCurRow);
		setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellText(0, iCurRow, xOptions.getAttribute("GLIngeneerD"));
		setCellText(2, iCurRow, xOptions.getAttribute("GLIngeneer"));
		
		iCurRow +=3;
		
		mergeCells(0, iCurRow, 1, iCurRow);
		mergeCells(2, iCurRow, 4, iCurRow);
		setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellText(0, iCurRow, xOptions.getAttribute("SostavitelD"));
		setCellText(2, iCurRow, xOptions.getAttribute("Sostavitel"));
				
		iCurRow +=2;
		
		mergeCells(0, iCurRow, 1, iCurRow);
		mergeCells(2, iCurRow, 4, iCurRow);
		setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellText(0, iCurRow, xOptions.getAttribute("Dolg3D"));
		setCellText(2, iCurRow, xOptions.getAttribute("Dolg3"));	
	}

	/**
	 * True if any description line contains the collection title for monument design prices; an
	 * empty array gives false. This makes doWriteReport take the unit and quantity from the node.
	 */
	private boolean check_input(String[] x_Cell) {
		for(int i=0;i<x_Cell.length;i++){
			if(x_Cell[i].contains("Сборник цен на научно-проектные работы по памятникам истории и культуры")){
				return true;
			}
		}
		return false;
	}
	
}
