/*
 * Fills the A2P.xls template with an act for the estimate in Main_form.CurrentSmeta: header fields
 * from its root, the act chosen in jComboBox3, one bordered row per Rasc_table row, the act total
 * read from jLabel20 and spelled out in words, and signer names from Main_form.Options. A row
 * cursor walks down fixed template offsets. A Rasc_table cell with long text is given extra tall
 * rows merged into one block, sized from a character-count estimate. xSubName and xSubValue return
 * a section's closing labels and amounts as parallel arrays, reading the root element that
 * doWriteReport stores in rootC.
 */
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReportFormA2P extends ReportFormMaker {
    /**
     * Set by doWriteReport; xSubName and xSubValue read it, so they need doWriteReport to have run
     * first.
     */
    Element rootC;
    /**
     * Count of extra rows added for the current oversized cell; read again after the cell's text
     * is written, to move the cursor past them.
     */
    int x_tmp_row=0;
    @Override
    protected String getTemplateFileName() {return "A2P.xls";}

    @Override
    protected void doWriteReport() {
        SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");
        rootC = Main_form.CurrentSmeta.getDocumentElement();
        int iCurRow = 3;

        setCellText(0,iCurRow,"Заказчик: "+rootC.getAttribute("ZakazOrg"));

        iCurRow += 3;
        setCellText(0,iCurRow,"Объект: "+rootC.getAttribute("Name"));

        iCurRow += 2;
        setCellText(4,iCurRow,rootC.getAttribute("Dogovor"));

        iCurRow += 1;
        setCellText(4,iCurRow,formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));

        Double proc = 100.0;
        String nameAkt = "";
        String dateAkt = "";
        String nomerAkt = "";

        // Index 0 matches no act, because the loop compares against i1+1, so the defaults of 100
        // percent and empty name, date and number remain; index k picks the k-th akt.
        int y =  Main_form.jComboBox3.getSelectedIndex();
        NodeList akts_node = rootC.getElementsByTagName("akts");
        NodeList akts = null;
        // akts stays null when there is no akts element; count then stays 0, so the loop never
        // reads it.
        if(akts_node.getLength() > 0){akts =((Element)akts_node.item(0)).getElementsByTagName("akt");}

        int count = 0;
        if(akts_node.getLength() > 0){
            count = akts.getLength();
        }
        for (int i1 = 0; i1<count;i1++){
            if (y == i1+1){
                // пропишем для этого акта...
                proc = new Double(Adept_Class.getValueAttributs(akts.item(i1),"Proc"));
                nameAkt = Adept_Class.getValueAttributs(akts.item(i1),"Name");
                String td = Adept_Class.getValueAttributs(akts.item(i1),"Date");
                // The printed act number is the stored ID plus one, so ID 0 prints as 1.
                nomerAkt = ""+(new Integer(Adept_Class.getValueAttributs(akts.item(i1),"ID")).intValue()+1);
                dateAkt =formatD.format(new Date(Long.parseLong(td)));
                break;
            }

        }

        iCurRow += 6;
        setCellText(1,iCurRow,"АКТ № "+nomerAkt);
        setCellText(2,iCurRow,nameAkt);
        setCellText(4,iCurRow,dateAkt);

        iCurRow += 8;
        setCellText(1,iCurRow,proc.toString()+"% по смете №"+rootC.getAttribute("Numer"));

        setCellText(2,iCurRow,"от "+formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));

        iCurRow += 1;
        setCellText(1,iCurRow,"\""+rootC.getAttribute("Name")+"\"");

       // начинаем распределять расценки...

        iCurRow += 5;
        int iNumPrices = Main_form.Rasc_table.getRowCount();
        for (int row = 0; row<iNumPrices; row++) {

            insertRow(iCurRow, false, false);

            boolean x_Flag=false;
            int x_Lines=0;
            // smotrim kolvo znakov v zapros
            String[] x_Cell=((String)Main_form.Rasc_table.getValueAt(row,2)).split("\n");

            if(x_Cell.length>12)
            {
                for(int i=0;i<x_Cell.length;i++){
                    int x_tmp=x_Cell[i].length()/28;
                    x_Lines+=(x_tmp+1);
                }

                // esli bolshe 28 strok..
                if(x_Lines>28)
                {
                    int new_row=0;
                    // One extra row per 33 lines, plus one: a cell of 40 lines gets 2 rows, each
                    // inserted at full height 8415, which is 33 times 255.
                    x_tmp_row=(x_Lines/33+1);
                    for(int i=0;i<x_tmp_row;i++)
                    {
                        new_row=iCurRow++;   // новая строка
                        insertRow(new_row, false, false);
                        setRowHeight(new_row,8415);
                        for (int col=0; col<5; col++) {
                            setCellBorder(col,new_row, HSSFCellStyle.BORDER_DOTTED);
                            setCellTextWrap(col,new_row,true);
                        }
                    }

                    x_Flag=true;
                    // Merges the five columns from the first inserted row down to the row just
                    // past the last one, so text written at the top spans the whole block.
                    mergeCells(4,new_row-(x_tmp_row-1),4,iCurRow);
                    mergeCells(3,new_row-(x_tmp_row-1),3,iCurRow);
                    mergeCells(2,new_row-(x_tmp_row-1),2,iCurRow);
                    mergeCells(0,new_row-(x_tmp_row-1),0,iCurRow);
                    mergeCells(1,new_row-(x_tmp_row-1),1,iCurRow);

                    // The last inserted row is shrunk to the remainder: 40 lines leave 40-33+1 =
                    // 8, giving a height of 2040.
                    int hr=x_Lines-(x_tmp_row-1)*33+1;
                    setRowHeight(new_row, ((short)255)*hr);
                    // Returns to the top of the block so the row's text lands in the merged cells.
                    iCurRow-=(x_tmp_row);

                    // The row below the last inserted one closes the merged range, and the loop
                    // above did not style it.
                    for (int col=0; col<5; col++) {
                        setCellBorder(col,new_row+1, HSSFCellStyle.BORDER_DOTTED);
                        setCellTextWrap(col,new_row+1,true);
                    }

                }

            }

            for (int col=0; col<5; col++) {
                setCellText(col,iCurRow, (String) Main_form.Rasc_table.getValueAt(row, col));
                setCellBorder(col,iCurRow, HSSFCellStyle.BORDER_DOTTED);
                setCellTextWrap(col,iCurRow,true);
            }

            setCellAlign(0,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);
            setCellAlign(1,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
            setCellAlign(2,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
            setCellAlign(3,iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP);
            setCellAlign(4,iCurRow, HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_TOP);

            // Skips the extra rows so the next table row starts below the merged block.
            if(x_Flag) {iCurRow+=x_tmp_row;  x_Flag=false;}

            iCurRow++;
        }

        // The last written row, the final Rasc_table row, is made bold in its name and amount
        // columns.
        setCellFontStyle(4, iCurRow-1, HSSFFont.BOLDWEIGHT_BOLD);
        setCellFontStyle(1, iCurRow-1, HSSFFont.BOLDWEIGHT_BOLD);


        iCurRow += 2;
        String itogo=Main_form.jLabel20.getText();
        // The amount follows 'акту: ' in jLabel20 and ends at the next space; +5 lands on the
        // space after the colon, which trim removes, so 'Итого по акту: 1500.00 руб' yields
        // 1500.00.
        int pos=itogo.indexOf("акту: ")+5;
        itogo=itogo.substring(pos).trim();
        pos=itogo.indexOf(" ");
        itogo=itogo.substring(0,pos).trim();
        String x_tmp=m_xAdeptClass.MoneyToText_act(new Double(itogo));

        setCellText(2,iCurRow,itogo.replace(',','.')+" руб ("+x_tmp+")");
        setCellTextWrap(2,iCurRow,true);
        // The 7 covers ' руб (' and ')'; text is taken to wrap at 60 characters, and each line
        // beyond the first adds 255 to the row height.
        int x_Lines=(x_tmp.length()+itogo.length()+7)/60;
        if(x_Lines>0){
        setRowHeight(iCurRow, ((short)255)*(x_Lines+1));
        }

        iCurRow += 3;
        // Signer positions go in column 0 and the matching names in column 2, as in the header
        // rows.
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
  * Builds a section's closing labels: 'Итого по разделу:' first, then the Name of each konc child
  * of the first element called koncovki plus the given suffix. Only direct konc children count, so
  * text nodes and other children are skipped; at least one such element must exist.
  */
 public Object[] xSubName(String x_countSubChapter){

     Vector x_SubName=new Vector();
     NodeList x_tmp=rootC.getElementsByTagName("koncovki"+x_countSubChapter);
     NodeList x_Nl=x_tmp.item(0).getChildNodes();
     int x_length=x_Nl.getLength();
     x_SubName.add("Итого по разделу:");
     for(int i=0;i<x_length;i++)
         if(x_Nl.item(i).getNodeName().equals("konc")){
             x_SubName.add(((Element)x_Nl.item(i)).getAttribute("Name"));
         }

     return(x_SubName.toArray());

 }


 /**
  * Builds the values in the same order as xSubName: the root's subsum attribute for the suffix
  * first, then each konc child's Summa, so the two arrays line up index by index.
  */
 public Object[] xSubValue(String x_countSubChapter){

     Vector x_SubValue=new Vector();
     NodeList x_tmp=rootC.getElementsByTagName("koncovki"+x_countSubChapter);
     NodeList x_Nl=x_tmp.item(0).getChildNodes();
     int x_length=x_Nl.getLength();
     x_SubValue.add(rootC.getAttribute("subsum"+x_countSubChapter));
     for(int i=0;i<x_length;i++)
         if(x_Nl.item(i).getNodeName().equals("konc")){
             x_SubValue.add(((Element)x_Nl.item(i)).getAttribute("Summa"));
         }
     return(x_SubValue.toArray());
 }

}
