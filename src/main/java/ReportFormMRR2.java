/*
 * Fills the MRR2.xls template from the open estimate using adfmrr2.table_MRR. It writes a header
 * from Main_form.CurrentSmeta, then one sheet row per price, then the calculation values from the
 * table rows after the prices, and finally signer names from Main_form.Options. After the prices,
 * 20 table rows are read, including Kz, a VSCR formula built here as text, and a run of thirteen
 * results copied straight into column 6. The row cursor iCurRow and the table cursor iNumPrices
 * must follow the template layout step by step, so changing one step shifts all later cells.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.w3c.dom.Element;

/**
 * Overrides the template-name and sheet-filling hooks of ReportFormMaker for the MRR2 form.
 */
public class ReportFormMRR2 extends ReportFormMaker
{

	@Override
	protected String getTemplateFileName()
	{
		return "MRR2.xls";
	}

	@Override
	protected void doWriteReport()
	{

		// Главная форма
		Main_form xMainForm = Main_form.getInstance();
		// DateDogovor is epoch milliseconds in text; Long.parseLong throws NumberFormatException
		// if it is empty or not numeric.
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
		int iNumPrices = xMainForm.adfmrr2.table_MRR.getRowCount() - 21; // количество цен
		//вывести таблицу цен


		for (int i = 0; i < iNumPrices; i++)
		{
			// The last 21 table rows are not prices: with 30 table rows, rows 0-8 are copied here
			// and rows 9-28 are read after the loop, while row 29 is never read.
			insertRow(iCurRow, true, true);			//добавить строку для цены

			// установить высоту строки
			setRowHeightInPoints(iCurRow, 40);

			for (int j = 0; j < 7; j++) //по столбцам цены
			{
				// The cast means each of the first seven columns must hold a String or null.
				setCellText(j, iCurRow, (String) xMainForm.adfmrr2.table_MRR.getValueAt(i, j)); // получили значение таблицы
				setCellBorder(j, iCurRow, HSSFCellStyle.BORDER_DOTTED);
				if (j == 1) {setCellAlign(j, iCurRow, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_TOP); }
				else {setCellAlign(j, iCurRow, HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER);}

			// Column 1 is left and top aligned and the rest are centred; wrapping together with
			// the 40-point height lets long price text span several lines.
			setCellTextWrap(j, iCurRow, true);
			}

			iCurRow++; // на следующую строку вниз
		}


        String xKkvuch = "";
        // The summary row just after the prices holds "name=value" text; index 1 keeps what
        // follows the first '=', and a cell with no '=' throws ArrayIndexOutOfBoundsException.
        String xTp = ((String) xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 3)).split("=")[1];
        String xChp = ((String) xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 4)).split("=")[1];

        try
        {
        	// When column 6 has two '=' signs, index 2 takes the text after the second one.
        	xKkvuch = ((String) xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6)).split("=")[2];
        }
        catch (Exception ex)
        {
        	// With only one '=', index 2 is out of range and the part after the first '=' is used
        	// instead.
        	xKkvuch = ((String) xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6)).split("=")[1];
        }

        setCellText(3, iCurRow, xTp);
        setCellText(4, iCurRow, xChp);
        setCellText(6, iCurRow, (String) xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));

        iCurRow += 6;

        // Column 6 of each following table row is read in turn: +1 Ccr, +2 Csr, +3 ZPSRm2000, +4
        // Kz, +5 Kp, +6 VSCR, +7 Cctr, then +8 to +19 without labels.
        iNumPrices ++;

        // Ccr
        setCellText(5, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        // Csr
        iNumPrices ++;
        setCellText(5, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        // ZPSRm2000
        iNumPrices ++;
        String xZpsrm2000 = ((String) xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6)).split("=")[1];
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        setCellText(5, iCurRow, xZpsrm2000);
        iCurRow ++;

        // Kz
        iNumPrices ++;
        // Kz and Kp are kept as text and parsed with new Double in the VSCR formula, so both cells
        // must hold plain numbers with a dot decimal.
        String xKz = "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6);
        setCellText(5, iCurRow, xKz);
        iCurRow ++;

        // Kp
        iNumPrices ++;
        String xP = "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6);
        setCellText(5, iCurRow, xP);
        iCurRow ++;

        //VSCR
        iNumPrices ++;
        // Only the part after the first '=' is kept; it is the value that ends the VSCR text and
        // starts the Cctr product.
        String xVscr = ("" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6)).split("=")[1];
        // With xZpsrm2000 "500", Kp "20" and Kz "80", the text is "500*(1+0.2)/0.8=" followed by
        // xVscr, because Kp and Kz are shown as fractions of 100.
        String temp = xZpsrm2000 + "*(1+" + (new Double(xP).doubleValue()/100.0) + ")/" + (new Double(xKz).doubleValue()/100.0) + "="+xVscr;
        setCellText(6, iCurRow, temp);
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
        setCellText(5, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        // Writes the product as text, VSCR times the three summary factors; the result after '='
        // is copied from the table, not computed.
        setCellText(6, iCurRow, xVscr + "*" + xTp + "*" + xChp + "*" + xKkvuch + "=" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));

        iCurRow += 4;

        // iNumPrices has not moved since Cctr, so this repeats the Cctr value at the top of a run
        // of fourteen consecutive column-6 cells.
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        // Each step below moves both cursors by one, copying table rows +8 to +19 in order.
        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        iNumPrices ++;
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));
        iCurRow ++;

        // No increment comes before this read, so the row +19 value is written a second time, one
        // row lower.
        setCellText(6, iCurRow, "" + xMainForm.adfmrr2.table_MRR.getValueAt(iNumPrices, 6));

        //*************************************************************************************************************************************************
        // В конце отчета приставляются данные о том, кто составитель
        //-------------------------------------------------------------------------------------------------------------------------------------------------

		iCurRow += 2;
		// Signer labels go to column 0 and names to column 2, two rows apart, read from the
		// Options document.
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
