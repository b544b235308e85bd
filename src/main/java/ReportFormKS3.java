import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fills the KS3.xls template from the current estimate document. The selected index of jComboBox3
 * picks the scope: index 0 means the whole estimate, and index n means the n-th akt element.
 */
public class ReportFormKS3 extends ReportFormMaker
{

	@Override
	protected String getTemplateFileName()
	{
		return "KS3.xls";
	}

	@Override
	protected void doWriteReport()
	{
		// Главная форма
		Main_form xMainForm = Main_form.getInstance();
		SimpleDateFormat formatD = new SimpleDateFormat("dd-MM-yyyy");

		Element rootC = Main_form.CurrentSmeta.getDocumentElement();

		int multiplier = 1000; // коэффициент - из тыс
		// Whole-estimate totals are scaled by 1000. When an act is selected, values are used as
		// stored.
		if (Main_form.jComboBox3.getSelectedIndex() != 0)
			multiplier = 1; // без них

        // расчет НДС  -------------------------------------------------------
        Double percent = 100.0; // процент по этому акту
        Double summaNds = 0.0; //сумма НДС
        String nameAkt = "";
        String konzName = "";
        String dateAkt = "";

        String nomerAkt = "";
        Double summaAct = 0.0;

        int selectedIndex = Main_form.jComboBox3.getSelectedIndex();

		// нашли нужный узел- koncovki или akts
        NodeList kNL = rootC.getElementsByTagName("koncovki");
        NodeList kNL2 = null;
        // Without a koncovki element kNL2 stays null, but count also stays 0, so the loop below
        // never reads it.
        if (kNL.getLength() > 0) kNL2 = ((Element) kNL.item(0)).getElementsByTagName("konc");

        int count = kNL.getLength();
        if (kNL.getLength() > 0) count = kNL2.getLength();

		for (int i = 0; i < count; i++) //NSD
		{
			konzName = m_xAdeptClass.getValueAttributs(kNL2.item(i), "Name");
			if (konzName.contains("НДС") || konzName.contains("ндс"))
			{
				// Only the first konc whose name contains the tax marker is used. The sum is
				// rounded through Main_form.formatter, and its comma is turned into a dot so
				// Double can parse it.
				summaNds = new Double(Main_form.formatter.format(new Double(m_xAdeptClass.getValueAttributs(kNL2.item(i), "Summa"))).replace(",",".")) * multiplier;
				break;
			}
		}
		double dSumNDS = summaNds;

		kNL = rootC.getElementsByTagName("akts");
        kNL2 = null;
        if (kNL.getLength() > 0) kNL2 = ((Element) kNL.item(0)).getElementsByTagName("akt");
        count = 0;
        if (kNL.getLength() > 0)
            count = kNL2.getLength(); //акты

		for (int i = 0; i < count; i++)
		{
			if (kNL2.item(i).getNodeName().equals("akt"))
			{
				// This runs before the selection check, so summaAct is cumulative. With act sums
				// 10, 20 and 30 and index 2 it is 30. With index 0 the loop never breaks and every
				// act is summed.
				summaAct += new Double(m_xAdeptClass.getValueAttributs(kNL2.item(i), "Summa_po_Aktu"));
			}
			if (selectedIndex != i + 1) continue;
			percent = new Double(m_xAdeptClass.getValueAttributs(kNL2.item(i), "Proc"));
			nameAkt = m_xAdeptClass.getValueAttributs(kNL2.item(i), "Name");
			String dateDocum = m_xAdeptClass.getValueAttributs(kNL2.item(i), "Date");
			// The act number shown is its ID plus one.
			nomerAkt = "" + (new Integer(m_xAdeptClass.getValueAttributs(kNL2.item(i), "ID")).intValue() + 1);
			// Dates are stored as millisecond timestamps in text.
			dateAkt = formatD.format(new Date(Long.parseLong(dateDocum)));
			break;
		}

		// Для расчета кумулятивной суммы с начала года
		Double	  dSumm = 0.0; // с начала года
		boolean   flag = false; // ищем акт
		double 	  dAllSumm = 0.0;
		dAllSumm = new Double(Main_form.CurrentSmeta.getDocumentElement().getAttribute("Vsego"))* multiplier;
		for (int i = 0; i < count; i++)
		{
			// This adds the Proc share of Vsego for acts up to and including the selected one. For
			// example, Vsego 200 with Proc 10 and 30 at index 2 gives 20 + 60 = 80.
			if (!flag)
				dSumm += (new Double(Main_form.CurrentSmeta.getDocumentElement().getAttribute("Vsego"))/100)*
				         (new Double(m_xAdeptClass.getValueAttributs(kNL2.item(i), "Proc")));
			if (selectedIndex == i+1)
			{
				flag = true;
			}
		}

		int rowCount =  xMainForm.Rasc_table.getRowCount();
		double dTemp = dSumm * multiplier; // с начала года
		String sData = rootC.getAttribute("Date");
		sData = formatD.format(new Date(Long.parseLong(sData)));

		if (Main_form.jComboBox3.getSelectedIndex() != 0)
		// возьмем какой-то акт
		{
			// For a single act, the total comes from the sum column of the last Rasc_table row. The
			// running figure is the cumulative act sum.
			// A 3P table keeps its sums in column 3.
			dAllSumm = new Double("" + xMainForm.Rasc_table.getValueAt(rowCount-1, Main_form.is3P() ? 3 : 4));
			dSumm = 0.0;
			dTemp = summaAct;
		}
		if (Main_form.jComboBox3.getSelectedIndex() == 0)
		{
			// возьмем всю смету
			dTemp = dAllSumm - dSumNDS;
		}


		// -----------------------------------------------------------------------------------------
		int iCurRow = 8;
		// Шапка
		setCellText(12, iCurRow, rootC.getAttribute("ZakazOrg"));
		// Row steps follow the template layout, so moving a cell in KS3.xls means changing these
		// offsets.
		iCurRow +=2; // на две строки вниз
		setCellText(13, iCurRow, rootC.getAttribute("ProektnOrg"));
		iCurRow += 2; // на две строки вниз
		setCellText(4, iCurRow, rootC.getAttribute("Name")); // наименование стройки
		iCurRow += 3; // на три строки вниз
		setCellText(41, iCurRow, rootC.getAttribute("Dogovor"));  //номер договора
		iCurRow ++; // на строку вниз
		setCellText(42, iCurRow, formatD.format(new Date(Long.parseLong(rootC.getAttribute("DateDogovor")))));  // дата договора
		iCurRow +=11; // на одиннадцать строк вниз
		// Суммарный итог с начала года
		setCellText(30, iCurRow, Main_form.Okrugl(dTemp));
		setCellText(37, iCurRow, Main_form.Okrugl(dTemp));
		setCellText(45, iCurRow, Main_form.Okrugl(dAllSumm - dSumNDS)); // без НДСа
		iCurRow +=11;  // на одиннадцать строк вниз
		setCellText(45, iCurRow, Main_form.Okrugl(dAllSumm - dSumNDS));
		iCurRow ++;  // на строку вниз
		setCellText(45, iCurRow, Main_form.Okrugl(dSumNDS));
		iCurRow ++;  // на строку вниз
		setCellText(45, iCurRow, Main_form.Okrugl(dAllSumm));

} // doWriteReport
}// class ReportFormKS3
