/*
 * Fills the A3P.xls act template with the same header and act selection as the A2PC form, then one
 * block of rows per rasc element in the current estimate. Each rasc element is paired by position
 * with the rate-table row of the same index, which supplies columns 0, 1 and 6. Each of its
 * included isps children supplies one sheet row. After the blocks come the total, found by
 * scanning the rate table upward for "Итого:", the rows listed below it, the act amount read from
 * the label, and three signature rows from the options document.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполняет шаблон акта A3P.xls.
 */

public class ReportFormA3P extends ReportFormMaker {
    @Override
    protected String getTemplateFileName() {
          return "A3P.xls";
    }
	    
    @Override
    protected void doWriteReport() {
    	    	
        int i1=0,count=0;
        String nomerAkt="",nameAkt="",dateAkt="";
        SimpleDateFormat formatD = new SimpleDateFormat ("dd-MM-yyyy");
        // Same header layout as the A2PC form: rows 3, 6, 8 and 9.
        Element rootC = Main_form.CurrentSmeta.getDocumentElement();
        int iCurRow = 3;
        setCellText(0,iCurRow,"Заказчик: " + rootC.getAttribute("ZakazOrg"));
        iCurRow += 3;
        setCellText(0,iCurRow,"Объект: " + rootC.getAttribute("Name"));
        iCurRow += 2;
        setCellText(4,iCurRow,rootC.getAttribute("Dogovor"));
        iCurRow++;
        setCellText(4,iCurRow,formatD.format(new Date((Long.parseLong(rootC.getAttribute("DateDogovor"))))));
        Double proc = new Double(100);
        NodeList akts = null;
        // Index 0 selects no act; index k matches the akt at position k-1, and proc stays 100 when
        // nothing matches.
        int y = Main_form.jComboBox3.getSelectedIndex();
        NodeList akts_node = rootC.getElementsByTagName("akts");
        if(akts_node.getLength() > 0)
            akts = ((Element) akts_node.item(0)).getElementsByTagName("akt");
        if(akts_node.getLength() > 0)
            count = akts.getLength();
        
        for(i1=0;i1<count;i1++) 
        {
           if(!(y==(i1+1))) continue;        
        proc = new Double(Adept_Class.getValueAttributs(akts.item(i1),"Proc"));
        nameAkt = Adept_Class.getValueAttributs(akts.item(i1), "Name");
            String td = Adept_Class.getValueAttributs(akts.item(i1), "Date");
            // ID is zero-based, so ID 4 prints as act 5.
            nomerAkt = "" + (new Integer(Adept_Class.getValueAttributs(akts.item(i1),"ID")).intValue()+1);
        
        dateAkt = formatD.format(new Date((Long.parseLong(td))));
        break;
        }
        iCurRow += 6;
        setCellText(1,iCurRow,"АКТ № "+nomerAkt);
        setCellText(2,iCurRow,nameAkt);
        setCellText(4,iCurRow,dateAkt);
        iCurRow += 8;
        setCellText(1,iCurRow,proc.toString()+"% по смете №"+rootC.getAttribute("Numer"));
        setCellText(2,iCurRow,"от " + formatD.format(new Date((Long.parseLong(rootC.getAttribute("DateDogovor"))))));
        iCurRow++;
        // Here the quoted estimate name goes to column 2, not column 1.
        setCellText(2,iCurRow,"\""+rootC.getAttribute("Name")+"\"");
        // getElementsByTagName returns rasc elements at any depth, in document order; their index
        // must match the rate-table row index used below.
        NodeList rascs = rootC.getElementsByTagName("rasc");
        iCurRow += 5;
        for(int iJobIndex = 0; iJobIndex < rascs.getLength(); iJobIndex++ )
        {
            Element node = (Element) rascs.item(iJobIndex);
            // Only the first isp element is read; isps elements are then collected from any depth
            // under it.
            Element isproot = (Element) node.getElementsByTagName("isp").item(0);
            NodeList isps = isproot.getElementsByTagName("isps");
            boolean bNeedInsertNewRow = false;  // Для первой строки расценки дополнительную вставку не делаем
            // This row serves the first included line; each later included line inserts another
            // row.
            insertRow(iCurRow, false, false);

            setCellText(0, iCurRow, (String) Main_form.Rasc_table.getValueAt(iJobIndex, 0));
            setCellText(1, iCurRow, (String) Main_form.Rasc_table.getValueAt(iJobIndex, 1));
            // Sheet column 6 takes table column 3.
            setCellText(6, iCurRow, (String) Main_form.Rasc_table.getValueAt(iJobIndex, 3));
            int iNumIncludedIsps = 0;   // Количество подчиненных расценок в расценке, включеных в расчет
            int iIspsNum = isps.getLength();
            for(int iIspIndex = 0; iIspIndex < iIspsNum; iIspIndex++ )
            {
                Element ispsN = (Element) isps.item(iIspIndex);
                // Only lines whose Status is exactly "true" are listed and counted.
                if (ispsN.getAttribute("Status").equals("true"))
                {
                    iNumIncludedIsps++;   // Строка входит в расчет. Увеличиваем количество строк для одной расценки
                    if (bNeedInsertNewRow) insertRow(iCurRow, false, false);
                    bNeedInsertNewRow = true;   // Для последующих строк расценки вставка новых строк необходима
                    setCellText(2, iCurRow, ispsN.getAttribute("KolvoDolg"));
                    String x_tmp = ispsN.getAttribute("Name");
                    setCellText(3, iCurRow, x_tmp);
                    // About 11 characters fit per line in column 3: a 30-character name gives 2,
                    // so the row becomes 3 lines high. Names under 11 characters keep their row
                    // height.
                    int x_Lines = x_tmp.length()/11;  
					if(x_Lines>0){
						setRowHeight(iCurRow, 255*(x_Lines+1));
					}
                    setCellTextWrap(3, iCurRow, true);
                    setCellText(4, iCurRow, ispsN.getAttribute("KolvoDney"));
                    setCellText(5, iCurRow, ispsN.getAttribute("Tarif"));
                    setCellAlign(0, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(1, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(3, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(4, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(5, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(6, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    for (int col=0;col<7;col++) {
                        setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
                    }
                    iCurRow++;
                }
            }
            // An entry with no included line keeps the one row inserted for it.
            if (iNumIncludedIsps == 0) {
                iNumIncludedIsps = 1;
                iCurRow++;
            }
            // Merges columns 0, 1 and 6 over the entry's rows: 3 included lines merge rows
            // iCurRow-3 to iCurRow-1; with none, only the single kept row.
            mergeCells(0, iCurRow-iNumIncludedIsps, 0, iCurRow-1);
            mergeCells(1, iCurRow-iNumIncludedIsps, 1, iCurRow-1);
            mergeCells(6, iCurRow-iNumIncludedIsps, 6, iCurRow-1);
        }
        insertRow(iCurRow,false,false);
        insertRow(iCurRow,false,false);
        // The scan starts one above the last table row and moves up to the nearest "Итого:" in
        // column 1; that row's column 3 value is the total.
        int curr_row = Main_form.Rasc_table.getRowCount()-2;
        while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого:"))
        {
            curr_row--;
        }
        String xRes = (String) Main_form.Rasc_table.getValueAt(curr_row, 3);
        setCellText(1, iCurRow, "Итого:");
        setCellAlign(6, iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
        setCellText(6, iCurRow, xRes);
        // The borders go on the row after the total row.
        iCurRow++;
        for(int col = 0;col<7;col++){
            setCellBorder(col,iCurRow,HSSFCellStyle.BORDER_DOTTED);
        }
        iCurRow += 2;
        // The "Итого:" row holds the total pay.
        setCellText(0, iCurRow, "Итого оплата труда " + xRes);
        iCurRow += 2;
        // Same starting point as the first scan, so the listed rows are those strictly between
        // that "Итого:" and the last table row.
        curr_row = Main_form.Rasc_table.getRowCount()-2;
        // Lists the rows between the last "Итого:" and the final row in table order: the walk goes
        // upward and each row is inserted above the one before. It also stops at row 0.
        int count_konc = 0;
        while (!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого:") && curr_row > 0)
        {
            insertRow(iCurRow, false, false);
            setCellText(1, iCurRow, (String) Main_form.Rasc_table.getValueAt(curr_row, 1) );
        	setCellAlign(2, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
            setCellText(2, iCurRow, (String) Main_form.Rasc_table.getValueAt(curr_row, 3)+" руб");
            count_konc++;
            curr_row--;
        }
        // Moves the cursor below all listed rows; three listed rows advance it by three.
        iCurRow += count_konc;
        insertRow(iCurRow,false,false);
        insertRow(iCurRow+1,false,false);
        iCurRow += 2;
        // The act's amount in rubles, read from "Всего по акту: <sum> руб" as the A2P form does.
        String itogo = Main_form.jLabel20.getText();
        // Takes the text from after "акту: " up to the last " руб": "Всего по акту: 1500.00 руб"
        // yields "1500.00".
        itogo = itogo.substring(itogo.indexOf("акту: ") + 6, itogo.lastIndexOf(" руб")).trim();
        String x_tmp = m_xAdeptClass.MoneyToText_act(new Double(itogo));
		setCellText(2, iCurRow, itogo+" руб ("+x_tmp+")");
		setCellTextWrap(2, iCurRow,true);
		// Allows about 55 chars per line. The 7 covers " руб (" and ")".
		int x_Lines = (x_tmp.length()+itogo.length()+7)/55;
		// For a 120-character total the quotient is 2 and the row is set to 3 lines; under 55
		// characters the row keeps its height.
		if(x_Lines>0){
			setRowHeight(iCurRow, 255*(x_Lines+1));
		}
		iCurRow += 3; 
		// Signature rows, three apart: each attribute ending in D goes to column 0 and its pair to
		// column 2.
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

}
