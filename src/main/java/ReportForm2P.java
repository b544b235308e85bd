/*
 * Fills the 2P spreadsheet template with one estimate. Header fields come from the root element of
 * Main_form.CurrentSmeta, and each row of Main_form.Rasc_table becomes one table row. After the
 * table come a total parsed from Main_form.jLabel20 and signature lines from Main_form.Options.
 * doWriteReport moves a single row cursor down the sheet, so each fixed offset depends on the
 * template layout. It also stores the estimate root in rootC, which xSubName and xSubValue read,
 * so those two need doWriteReport to have run first.
 */
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReportForm2P extends ReportFormMaker
{
	/**
	 * Root element of the current estimate; null until doWriteReport assigns it.
	 */
	Element rootC;
	
	@Override
	protected String getTemplateFileName()
	{
		return "2P.xls"; 
	}

	@Override
	protected void doWriteReport()
	{
		int x_tmp_row = 0;
		SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
		
		rootC=Main_form.CurrentSmeta.getDocumentElement();
				
		// Header values land on rows 0, 1, 5, 7 and 9, and the table starts on row 14.
		int iCurRow = 0;
		// DateDogovor holds epoch milliseconds as text; Long.parseLong throws
		// NumberFormatException if it is empty or not a whole number.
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
				
			// a very long description is spread over several merged rows
			if(x_Cell.length>12)
			{
				// Estimates wrapped lines at 38 characters each, so a 100-character line counts as
				// 100/38+1 = 3.
				for (int i = 0; i <x_Cell.length; i++)
				{
					int x_tmp = x_Cell[i].length()/38;				
					x_Lines = x_Lines + x_tmp + 1;
				}
				
				if(x_Lines>28)
				{
					// Past 28 estimated lines the text gets x_Lines/33+1 inserted rows of 33 lines
					// each; for example, 40 lines gives 2 rows.
					x_tmp_row = x_Lines/33 + 1;
					int new_row = 0;
					for (int y = 0; y < x_tmp_row; y++)
					{
						 // With R as the cursor on entry, new_row takes R, R+1, ... while iCurRow
						 // ends at R+x_tmp_row.
						 new_row = iCurRow++;
						 insertRow(new_row, false, false);
						 setRowHeight(new_row, 33*255);
						 for (int col = 0; col < 5; col++)
						{
							 setCellBorder(col, new_row, HSSFCellStyle.BORDER_DOTTED);
							 setCellTextWrap(col, new_row, true);
						}
					}
					x_Flag = true;
					// Each column is merged from R down to R+x_tmp_row, so the block spans
					// x_tmp_row+1 rows and the text written later at R fills it.
					mergeCells(4, new_row-(x_tmp_row-1), 4, iCurRow);
					mergeCells(3, new_row-(x_tmp_row-1), 3, iCurRow);
					mergeCells(2, new_row-(x_tmp_row-1), 2, iCurRow);
					mergeCells(0, new_row-(x_tmp_row-1), 0, iCurRow);
					mergeCells(1, new_row-(x_tmp_row-1), 1, iCurRow);			 		
			 
					// The last inserted row only gets the leftover lines: for 40 lines it is
					// 40-33+1 = 8 lines high.
					int hr = x_Lines - (x_tmp_row-1)*33 + 1;
					setRowHeight(new_row, 255*hr);
									
					// The cursor goes back to R so that the cell text below is written at the top
					// of the merged block.
					iCurRow = iCurRow - x_tmp_row;
					
					// The row just below the inserted ones, still inside the merge, gets the same
					// dotted borders and wrapping.
					for (int col = 0; col < 5; col++)
					{
						setCellBorder(col, new_row+1, HSSFCellStyle.BORDER_DOTTED);
						setCellTextWrap(col, new_row+1, true);
					}
				}
			}
					
			for (int col = 0; col < 5; col++)
			{
				int n = ((String) Main_form.Rasc_table.getValueAt(row, col)).split("\n").length;
				
				setCellText(col, iCurRow, (String) Main_form.Rasc_table.getValueAt(row, col));
				setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				setCellTextWrap(col, iCurRow, true);
			}
			
			setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(1, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(3, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
			setCellAlign(4, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
			
			if(x_Flag)
			{
				// Skips past the merged block so the next table row starts below it.
				iCurRow = iCurRow + x_tmp_row;
				x_Flag = false;						
			}
			iCurRow++;
		}
		
		// Bolds columns 1 and 4 of the last row the loop advanced past.
		setCellFontStyle(4, iCurRow-1, HSSFFont.BOLDWEIGHT_BOLD);
		setCellFontStyle(1, iCurRow-1, HSSFFont.BOLDWEIGHT_BOLD);
		
		iCurRow +=3;
		
		String itogo = Main_form.jLabel20.getText();
		// indexOf finds "смете: "; adding 6 lands on its trailing space, which trim drops. The
		// text up to the next space is the amount, e.g. "... смете: 12.5 тыс" yields "12.5". With
		// no space after the amount, substring(0, -1) throws.
		int pos = itogo.indexOf("смете: ")+6;
		itogo = itogo.substring(pos).trim();
		pos = itogo.indexOf(" ");
		itogo = itogo.substring(0, pos).trim();
		
		// The amount is in thousands, so it is multiplied by 1000 before MoneyToText, whose result
		// is shown in brackets after it.
		String x_tmp = m_xAdeptClass.MoneyToText(new Double(itogo)*1000);
		
		mergeCells(0, iCurRow, 1, iCurRow);
		mergeCells(2, iCurRow, 4, iCurRow);
		setCellText(0, iCurRow, "Всего по смете:");
		setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
		setCellText(2, iCurRow, itogo.replace(',', '.')+" тыс.руб ("+x_tmp+")");
		setCellTextWrap(2, iCurRow, true);
		
		// Estimates 70 characters per line: 140 characters gives 2, so the row is made 3 lines
		// high, while under 70 keeps the template height.
		int x_Lines = (x_tmp.length()+itogo.length()+11)/70;
		if(x_Lines>0)
		{
			setRowHeight(iCurRow, 255*(x_Lines+1));
		}
		
		iCurRow +=3;
		
		// Each signature row puts the D-suffixed attribute in merged columns 0-1 and its partner
		// in merged columns 2-4.
		Element xOptions = Main_form.Options.getDocumentElement();
		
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
	 * Index 0 is the section total label, followed by the Name of each direct konc child of the
	 * first koncovki<suffix> element. Order and length match xSubValue for the same suffix. If
	 * that element is absent, item(0) is null and the call throws.
	 */
	public Object[] xSubName(String x_countSubChapter)
	{
		Vector x_SubName = new Vector();
		NodeList x_tmp = rootC.getElementsByTagName("koncovki"+x_countSubChapter);	
		NodeList x_Nl = x_tmp.item(0).getChildNodes();
		int x_length= x_Nl.getLength();
		x_SubName.add("Итого по разделу:");
		for(int i=0;i<x_length;i++){
			if(x_Nl.item(i).getNodeName().equals("konc")){				
				x_SubName.add(((Element)x_Nl.item(i)).getAttribute("Name"));				
			}
		}
		return x_SubName.toArray() ;				
	}
	
	/**
	 * Parallel to xSubName: index 0 is the root attribute subsum<suffix>, then each konc child's
	 * Summa in document order.
	 */
	public Object[] xSubValue(String x_countSubChapter)
	{
		Vector x_SubValue = new Vector();
		NodeList x_tmp = rootC.getElementsByTagName("koncovki"+x_countSubChapter);	
		NodeList x_Nl = x_tmp.item(0).getChildNodes();
		int x_length= x_Nl.getLength();
		x_SubValue.add(rootC.getAttribute("subsum"+x_countSubChapter));
		for(int i=0;i<x_length;i++){
			if(x_Nl.item(i).getNodeName().equals("konc")){					
				x_SubValue.add(((Element)x_Nl.item(i)).getAttribute("Summa"));					
			}
		}
		return x_SubValue.toArray() ;				
	}
	


}
