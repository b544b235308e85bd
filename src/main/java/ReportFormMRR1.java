/*
 * Fills the MRR1.xls template from the open estimate. It writes a header from the root attributes
 * of Main_form.CurrentSmeta, then one sheet row per price row of adfmrr1.table_MRR, then the
 * calculation values held in the table rows that follow the prices, and finally signer names from
 * Main_form.Options. Everything is placed at a running row cursor iCurRow whose fixed jumps must
 * match the template layout. A second cursor, iNumPrices, walks the table rows below the prices in
 * a fixed order, so adding or moving one step shifts every later cell.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.w3c.dom.Element;

/**
 * Overrides the two ReportFormMaker hooks shown here: the template name and the step that fills
 * the sheet.
 */
public class ReportFormMRR1 extends ReportFormMaker
{

	@Override
	protected String getTemplateFileName()
	{
		return "MRR1.xls";
	}


	@Override
	protected void doWriteReport()
	{

		// Главная форма
		Main_form xMainForm = Main_form.getInstance();
		// Contract dates are stored as epoch milliseconds in text, parsed with Long.parseLong and
		// shown as day-month-year in the default time zone, so an empty or non-numeric DateDogovor
		// throws NumberFormatException.
		SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");

		Element rootC = Main_form.CurrentSmeta.getDocumentElement();

		//*************************************************************************************************
		// В начале отчета формируется шапка с информацией об объекте и организациях.
		//-------------------------------------------------------------------------------------------------

		    int iCurRow = 0; //текущая позиция

			// первая строка отчета
			setCellText(1, iCurRow, "форма №\nПриложение к договору №" + rootC.getAttribute("Dogovor") + " от " + formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));

			iCurRow++; // на следующую строку вниз
			setCellText(1, iCurRow, "Смета №" + rootC.getAttribute("Numer"));

			iCurRow +=4; // на 4 строки вниз

			//наименование стройки
			addCellText(2, iCurRow, " " + rootC.getAttribute("Name"));

			iCurRow += 2; // на 2 строки вниз

			//проектная организация
			setCellText(4, iCurRow, rootC.getAttribute("ProektnOrg"));

			iCurRow += 2; // на 2 строки вниз

			//заказчик
			setCellText(3, iCurRow, rootC.getAttribute("ZakazOrg"));

			iCurRow += 7; // на 7 строк вниз

        //*************************************************************************************************
        // В этой части отчета показываются результаты сводки цен
        //-------------------------------------------------------------------------------------------------
		int iNumPrices = xMainForm.adfmrr1.table_MRR.getRowCount() - 12; // количество цен
		//вывести таблицу цен


		for (int i = 0; i < iNumPrices; i++)
		{
			// The last 12 rows of table_MRR are not prices: with 20 table rows, rows 0-7 are
			// copied here and rows 8-18 are read after the loop, while row 19 is never read.
			insertRow(iCurRow, true, true);			//добавить строку для цены

			// установить высоту строки
			setRowHeightInPoints(iCurRow, 40);

			for (int j = 0; j < 7; j++) //по столбцам цены
			{
				// The cast means each of the first seven columns must hold a String or null.
				setCellText(j, iCurRow, (String) xMainForm.adfmrr1.table_MRR.getValueAt(i, j)); // получили значение таблицы
				setCellBorder(j, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				if (j == 1) {setCellAlign(j, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP); }
				else {setCellAlign(j, iCurRow, HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER);}

			// Column 1 is left and top aligned and the other columns are centred; wrapping
			// together with the 40-point height lets long text span several lines.
			setCellTextWrap(j, iCurRow, true);
			}

			iCurRow++; // на следующую строку вниз
		}


        String xKkvuch = "";
        // The summary row just after the prices holds "name=value" text; split("=")[1] keeps the
        // part after the first '=', and a cell with no '=' throws ArrayIndexOutOfBoundsException.
        String xTp = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 3)).split("=")[1];
        String xChp = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 4)).split("=")[1];

        try
        {
        	// When column 6 has two '=' signs, as in "a=b=c", index 2 takes the text after the
        	// second one.
        	xKkvuch = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6)).split("=")[2];
        }
        catch (Exception ex)
        {
        	// With a single '=', index 2 is out of range, so the catch falls back to the text
        	// after the first '='; this value becomes the third indirect factor and a term of the
        	// Cctr formula.
        	xKkvuch = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6)).split("=")[1];
        }

        setCellText(3, iCurRow, xTp);
        setCellText(4, iCurRow, xChp);
        setCellText(6, iCurRow, (String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));

        iCurRow += 6;

        // From here each step reads column 6 of the next table row: +1 Ccr, +2 Csr, +3 ZPSRm2000,
        // +4 Kp, +5 Cr, +6 Cctr, +7 P, +8 CPR2000, +9 CT, +10 CTR.
        iNumPrices ++;

        // Ccr
        setCellText(5, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        // Csr
        iNumPrices ++;
        setCellText(5, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        // ZPSRm2000
        iNumPrices ++;
        // For rows written as "expression=value", column 5 gets only the value and column 6 gets
        // the whole text.
        String xZpsrm2000 = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6)).split("=")[1];
        setCellText(6, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));
        setCellText(5, iCurRow, xZpsrm2000);
        iCurRow ++;

        // Kp
        iNumPrices ++;
        setCellText(5, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        //Cr
        iNumPrices ++;
        String xCced = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6)).split("=")[1];
        setCellText(6, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));
        setCellText(5, iCurRow, xCced);
        iCurRow ++;

        //Косвенный 1
        setCellText(5, iCurRow, xTp);
        iCurRow ++;

        //Косвенный 2
        setCellText(5, iCurRow, xChp);
        iCurRow ++;

        //Косвенный 3
        setCellText(5, iCurRow, xKkvuch);
        iCurRow ++;

        //Ссtr
        iNumPrices ++;
        setCellText(5, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));
        // Builds the product as text from Cr and the three factors of the summary row, e.g.
        // "10*1.2*1.1*1.05=13.86"; the result is copied from the table, not computed here.
        setCellText(6, iCurRow, xCced + "*" + xTp + "*" + xChp + "*" + xKkvuch + "=" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));

        iCurRow += 6;

        // iNumPrices is not advanced, so xCc2000 is the same Cctr cell written just above.
        String xCc2000 = "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6);
        setCellText(5, iCurRow, xCc2000);
        iCurRow ++;

        //Pср
        iNumPrices ++;
        // Commas become dots so that new Double below can parse a comma decimal such as "20,5".
        String xP = ("" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6)).replace(",", ".");
        setCellText(5, iCurRow, xP);
        iCurRow ++;

        //CPR2000
        iNumPrices ++;
        String xCpr2000 = ((String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6)).replace(",", ".");
        // With xCc2000 "100" and xP "20", the text is "100* (1 + 0.2)=" followed by the CPR2000
        // cell.
        String temp = xCc2000 + "* (1 + " + (new Double(xP).doubleValue()/100.0) + ")=" + xCpr2000;
        setCellText(6, iCurRow, temp);
        iCurRow += 7;

        setCellText(5, iCurRow, xCpr2000);
        iCurRow ++;

        //CT
        iNumPrices++;
        setCellText(4, iCurRow, "" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6));

        //CTR
        iNumPrices++;
        String xResult = (String) xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices, 6);
        // iNumPrices - 1 is the CT row read just above, so the text reads CPR2000*CT=CTR.
        setCellText(6, iCurRow, xCpr2000 + "*" + xMainForm.adfmrr1.table_MRR.getValueAt(iNumPrices - 1, 6) + "=" + xResult);
        iCurRow ++;

        setCellText(5, iCurRow, xResult);

        //*************************************************************************************************************************************************
        // В конце отчета приставляются данные о том, кто составитель
        //-------------------------------------------------------------------------------------------------------------------------------------------------

		iCurRow += 2;
		// Signer labels go to column 0 and names to column 2, two rows apart, taken from the
		// Options document rather than from the estimate.
		Element xOptions = Main_form.Options.getDocumentElement();
		setCellText(0, iCurRow, xOptions.getAttribute("GLIngeneerD"));
		setCellText(2, iCurRow, xOptions.getAttribute("GLIngeneer"));

		iCurRow += 2;
		setCellText(0, iCurRow, xOptions.getAttribute("SostavitelD"));
		setCellText(2, iCurRow, xOptions.getAttribute("Sostavitel"));

		iCurRow += 2;
		setCellText(0, iCurRow, xOptions.getAttribute("Dolg3D"));
		setCellText(2, iCurRow, xOptions.getAttribute("Dolg3"));

	}

}
