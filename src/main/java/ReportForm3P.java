/*
 * Fills the 3P.xls template with an estimate's labor cost form, taking header fields from the root
 * of Main_form.CurrentSmeta, job amounts and totals from Main_form.Rasc_table, and signer names
 * from Main_form.Options. One row cursor moves down through fixed template offsets, and rows are
 * inserted for the job table and the closing lines. Each rasc element becomes one block: its first
 * row holds the job from the matching Rasc_table row, and its rows list the included isps entries,
 * with the job columns merged across the block. The grand total is then spelled out in words, and
 * its row is made taller to fit.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Supplies only the template name and the cell-filling step; insertRow, setCellText and the other
 * cell helpers it calls come from ReportFormMaker.
 */
public class ReportForm3P extends ReportFormMaker {
    @Override
    protected String getTemplateFileName() {return "3P.xls";}

    @Override
    protected void doWriteReport() {

        // DateDogovor is stored as epoch milliseconds, parsed with Long.parseLong and shown as
        // day-month-year.
        SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
        Element rootC = Main_form.CurrentSmeta.getDocumentElement();
        // Row cursor; each jump below matches the fixed layout of the template's rows.
        int iCurRow = 0;

        setCellText(2,iCurRow,"форма №3П"+"\n"+"Приложение к договору №" +
                rootC.getAttribute("Dogovor")+" от "+formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));
        iCurRow++;

        setCellText(1,iCurRow,"Смета №"+rootC.getAttribute("Numer"));

        iCurRow += 4;
        setCellText(2,iCurRow,rootC.getAttribute("Name"));

        iCurRow += 2;
        setCellText(3,iCurRow,rootC.getAttribute("ProektnOrg"));

        iCurRow += 2;
        setCellText(2,iCurRow,rootC.getAttribute("ZakazOrg"));

        NodeList rascs = rootC.getElementsByTagName("rasc");

        iCurRow += 6;

        boolean bNeedInsertNewRow;
        for (int iJobIndex=0; iJobIndex<rascs.getLength(); iJobIndex++) {
            Element node = (Element)rascs.item(iJobIndex);
            // Only the first isp child is read; its isps elements are this job's entries.
            NodeList isps = ((Element)node.getElementsByTagName("isp").item(0)).getElementsByTagName("isps");
            bNeedInsertNewRow=false;

            // The job's row is inserted before its entries are checked, so the job number, name
            // and amount get a row even when no entry is included.
            insertRow(iCurRow, false, false);
            // The rasc index doubles as the Rasc_table row, so the table's first rows must follow
            // the order of the rasc elements.
            setCellText(0,iCurRow, (String) Main_form.Rasc_table.getValueAt(iJobIndex, 0));
            setCellText(1,iCurRow, (String) Main_form.Rasc_table.getValueAt(iJobIndex, 1));
            setCellText(6,iCurRow, (String) Main_form.Rasc_table.getValueAt(iJobIndex, 3));

            int iNumIncludedIsps=0;
            int iIspsNum = isps.getLength();
            for (int iIspIndex=0; iIspIndex<iIspsNum; iIspIndex++) {
                Element ispsN = (Element)isps.item(iIspIndex);
                if(ispsN.getAttribute("Status").equals("true")){

                    iNumIncludedIsps++;
                    // The first included entry shares the job's row; each further one gets a new
                    // row inserted at the cursor.
                    if (bNeedInsertNewRow) {
                        insertRow(iCurRow, false, false);
                    }
                    bNeedInsertNewRow = true;

                    setCellText(2,iCurRow, ispsN.getAttribute("KolvoDolg"));
                    setCellText(3,iCurRow, ispsN.getAttribute("Name"));
                    setCellText(4,iCurRow, ispsN.getAttribute("KolvoDney"));
                    setCellText(5,iCurRow, ispsN.getAttribute("Tarif"));

                    setCellAlign(0,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(1,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(2,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(3,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(4,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(5,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
                    setCellAlign(6,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);

                    for (int col = 0; col < 7; col++) 
                        setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);
                    iCurRow++;
                }
            }
            // A job with no included entry keeps the one row inserted for it.
            if (iNumIncludedIsps == 0) {
                iNumIncludedIsps = 1;
                iCurRow++;
            }
            // Merges the job columns over its entry rows: with three included entries starting at
            // row 20, iCurRow is 23, so rows 20 to 22 merge.
            mergeCells(0,iCurRow-iNumIncludedIsps,0,iCurRow-1);
            mergeCells(1,iCurRow-iNumIncludedIsps,1,iCurRow-1);
            mergeCells(6,iCurRow-iNumIncludedIsps,6,iCurRow-1);
        }

        int curr_row=0;
        insertRow(iCurRow, false, false);
        insertRow(iCurRow, false, false);
        for (int col = 0; col < 7; col++)
            setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);

        // Searches upward from the second-to-last table row for the row labeled Итого:, whose
        // column 3 holds the total written here.
        curr_row=Main_form.Rasc_table.getRowCount()-2;
        while(!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого:"))  curr_row--;
        String xRes=(String)Main_form.Rasc_table.getValueAt(curr_row, 3);

        setCellText(1,iCurRow,"Итого:");
        setCellAlign(6,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
        setCellText(6,iCurRow,xRes);

        iCurRow++;
        for (int col = 0; col < 7; col++)
            setCellBorder(col, iCurRow, HSSFCellStyle.BORDER_DOTTED);

        iCurRow += 2;
        setCellText(0,iCurRow,"Итого оплата труда (тыс.руб) "+xRes);

        iCurRow += 2;
        curr_row=Main_form.Rasc_table.getRowCount()-2;
        // Walks the table upward from the second-to-last row until it reaches Итого: or row 0,
        // inserting a row at the same sheet position for each name and amount; count_konc lets the
        // cursor step past them afterwards.
        int count_konc=0;
        while(!Main_form.Rasc_table.getValueAt(curr_row, 1).equals("Итого:") && curr_row>0)
        {
            insertRow(iCurRow, false, false);
            setCellText(1,iCurRow, (String) Main_form.Rasc_table.getValueAt(curr_row, 1));
            setCellAlign(2,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
            setCellText(2,iCurRow, (String) Main_form.Rasc_table.getValueAt(curr_row, 3)+" тыс.руб");
            count_konc++;
            curr_row--;
        }

        iCurRow+=count_konc;
        // The last table row's column 3 is in thousands of rubles, so it is multiplied by 1000
        // before being spelled out.
        Double itogo=new Double(""+ Main_form.Rasc_table.getValueAt(Main_form.Rasc_table.getRowCount()-1, 3));
        itogo=itogo*1000;
        String x_tmp=m_xAdeptClass.MoneyToText(itogo);

        setCellText(2,iCurRow,rootC.getAttribute("Itogo")+" ("+x_tmp+")");
        setCellTextWrap(2,iCurRow,true);
        // Estimates wrapped lines at 55 characters each, with 3 for the space and parentheses: 100
        // characters in words plus 10 in Itogo gives 113/55 = 2, so the height becomes 255*3 =
        // 765.
        int x_Lines=(x_tmp.length()+ rootC.getAttribute("Itogo").length()+3)/55;
        if(x_Lines>0){
        setRowHeight(iCurRow, ((short)255)*(x_Lines+1));
        }

        iCurRow += 3;
        // Signer positions go in column 0 and the matching names in column 2.
        Element xOptions = Main_form.Options.getDocumentElement();
        setCellText(0,iCurRow,xOptions.getAttribute("GLIngeneerD"));
        setCellText(2,iCurRow,xOptions.getAttribute("GLIngeneer"));

        iCurRow += 3;
        setCellText(0,iCurRow,xOptions.getAttribute("SostavitelD"));
        setCellText(2,iCurRow,xOptions.getAttribute("Sostavitel"));

        iCurRow += 2;
        setCellText(0,iCurRow,xOptions.getAttribute("Dolg3D"));
        setCellText(2,iCurRow,xOptions.getAttribute("Dolg3"));

    }
}
