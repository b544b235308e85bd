/*
 * Builds read-only Swing table models for an estimate held as a DOM document, in a six-column 2P
 * layout with the amount in column 4 and a five-column 3P layout with the amount in column 3.
 * Before building, it converts documents whose Versia attribute is empty into the Unit/koncovki
 * layout. Each rasc element becomes a row through Adept_Class, and each konc element becomes a row
 * whose amount Calculate_Konc_subchapter derives from rows named in its Apply_Rows. A konc can
 * therefore only use rows already added to the data vector. Apply_Rows hold 1-based positions in
 * that vector that count section header rows, while visible row numbers skip them; getFormula maps
 * one to the other through getUnitSubID. Totals and Summa/Status attributes are written back into
 * the DOM while rows are built, and both conversions save the document through Main_form.
 */
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Koncovki {

/**
 * Reads and writes konc attributes through getValueAttributs/setValueAttributs and produces the
 * rasc rows for both table layouts.
 */
Adept_Class AC = new Adept_Class();    
/**
 * Row vector that returnRascModelForTableForMethod2P appends into and wraps in its model; it
 * starts empty with each instance and nothing here clears it, so a second call on the same
 * instance adds its rows after those of the first.
 */
Vector data = new Vector(); 

public void check_rows_after_delete(){
}

/**
 * Expands one Apply_Rows piece into a comma-terminated list, adding unit_count to each number:
 * "3-5" with 0 gives "3,4,5,", and a reversed range "5-3" gives "". "7" has no right end, so the
 * first parse throws and the fallback yields "7,". A piece that is no number at all, including "",
 * gives unit_count+",", so "" becomes "0,". Anything after a second dash is ignored.
 */
private String DiapozonRow(String rows, int unit_count){
    String x_Diapozon = "";  
    try{
	String[] x_margins = rows.split("-");
	int left_margin = new Integer(x_margins[0]);
	int right_margin = new Integer(x_margins[1]);
	if (left_margin<=right_margin){
	    for (int i = left_margin; i<=right_margin; i++){
		x_Diapozon+=(i+unit_count)+",";
	    }
	}	
    }
    catch(Exception e){
	try{
	    // Integer plus int is added before the comma is appended, so "7" with unit_count 2 gives
	    // "9,".
	    x_Diapozon=new Integer(rows)+unit_count+",";
	}
	catch(Exception ex){
	    x_Diapozon=unit_count+",";
	}
    }    
    return x_Diapozon;
}
/**
 * Returns the 1-based index of the Unit whose block holds data position curr_row, where each block
 * takes rasc + konc + 3 positions. With two blocks of 6 it gives 1 for position 6, 2 for 7, and 2
 * for 20, because positions past the last block fall back to the Unit count. With no Unit it
 * returns 0.
 */
private int getUnitSubID(int curr_row){
    int Unit_ID = 0;
    // Units are read from Main_form.CurrentSmeta rather than from a passed root, so the mapping
    // follows whichever document is current.
    NodeList Subchapter_list = Main_form.CurrentSmeta.getElementsByTagName("Unit");
    int subchapter_length = Subchapter_list.getLength();
    if (subchapter_length == 0) return Unit_ID;
    else{        
        int count_row=0;
	for (int j=0; j<subchapter_length; j++){
            Element subchapter = (Element)Subchapter_list.item(j);
            NodeList racs_list =  subchapter.getElementsByTagName("rasc");    					
            int length_racs = racs_list.getLength();
            NodeList konc_list =  subchapter.getElementsByTagName("konc");
            int length_konc = konc_list.getLength();   	    
            // The 3 covers the header, "Итого по разделу" and "Всего по разделу" rows of a block.
            // It must match the layout returnRascModelForTableForMethod2P builds and the count_row
            // step in Convert_Subchapter.
            count_row+=length_konc+length_racs+3;
            if (curr_row<=count_row){
                return (j+1);            
            }            
        }        
    }
    return subchapter_length;
}
/**
 * Turns raw Apply_Rows positions into the visible row numbers used in Formula text. From each
 * number it subtracts the index of the Unit holding it, which equals the count of section header
 * rows at or before it. With two Units of six positions each, "8-9,3" becomes "6-7,2". No
 * separator follows the last piece.
 */
private String getFormula(String rows){
    String[] x_rows = rows.split(",");
    int length = x_rows.length;
    String xRes = "";
    int Unit=1;
    for (int i=0;i<length; i++){
	// Pieces that CommonUtils.Check_Input accepts are treated as ranges and split on "-"; all
	// others are read as single positions.
	boolean flag = CommonUtils.Check_Input(x_rows[i]);
	if (flag){ 
	    String[] x_margins = x_rows[i].split("-");
	    int left_margin = new Integer(x_margins[0]);
	    int right_margin = new Integer(x_margins[1]);
	    // Each end is shifted by its own Unit, so a range that crosses a section boundary ends in
	    // the later Unit's numbering.
	    Unit = getUnitSubID(left_margin);
	    left_margin = left_margin-Unit;	    
	    Unit = getUnitSubID(right_margin);
	    right_margin = right_margin - Unit;
	    if (i<length-1) xRes+=left_margin+"-"+right_margin+","; 
	    else xRes+=left_margin+"-"+right_margin;
	}	
	else{
	    // A piece that is not a number is shown as "1": x_rows[i] is replaced before the
	    // subtraction below, and Unit stays 0.
	    try{
		Unit = getUnitSubID(new Integer(x_rows[i]));
	    }
	    catch(Exception ex){
		Unit = 0; x_rows[i] = ""+(Unit+1);
	    }            
	    if (i<length-1) xRes+=""+(new Integer(x_rows[i])-Unit)+",";
	    else xRes+=""+(new Integer(x_rows[i])-Unit);	
	}             
    }
    return xRes;
}
/**
 * Expands a full Apply_Rows list into single comma-terminated data positions: "1-3,5" gives
 * "1,2,3,5,". Because "".split(",") yields one empty piece, a blank list becomes "0,". The result
 * is empty only when every piece is a reversed range or the text holds nothing but commas.
 */
private String KonsRow(String rows, int unit_count){
    String result_row = "";   
    String[] x_rows = rows.split(",");
    int length = x_rows.length;
    for (int i=0;i<length; i++){
        result_row+=DiapozonRow(x_rows[i], unit_count);
    }
    return result_row;
}

/**
 * Computes one konc row for the 2P table: {row, label, Justification, Formula, amount, ""}, whose
 * last cell the caller replaces with the konc's ordinal. x_Res_sub is the base only when the
 * expanded Apply_Rows is empty. Otherwise amounts come from column 4 of the listed data rows,
 * which must already be in data, or the lookup throws and the konc counts 0 with Status "Off".
 * proc is used only by Vid 3 when jComboBox3 has an index above 0.
 */
public Vector Calculate_Konc_subchapter(Node node,Double x_Res_sub,Double proc,Vector data, int row){
	
		      
		String name = AC.getValueAttributs(node, "Name").replace("\n", "");		
				
		String Vid = AC.getValueAttributs(node, "Vid");
		String Koeff = AC.getValueAttributs(node, "Koeff");
		String Proc = AC.getValueAttributs(node, "Proc");
		String Summa = AC.getValueAttributs(node, "Summa");
		// Default label; in the non-empty Apply_Rows branch, each Vid from 1 to 5 replaces it with
		// the bare name.
		String x_name_konc = name+", "+Proc+" %, "+"K = " +Koeff;
		String Justification = AC.getValueAttributs(node, "Justification");
		String Formula = AC.getValueAttributs(node, "Formula");
		Double res_konc = 0.0;
		String Apply_Rows = AC.getValueAttributs(node, "Apply_Rows");
                // Only this expanded copy chooses the branch and is indexed below; the Formula
                // text is built from the raw attribute through getFormula.
                Apply_Rows = KonsRow(Apply_Rows,0);
		// Here the konc works on x_Res_sub. Vid 1 and 2 take x_Res_sub/100*Proc*Koeff, so 2000
		// with Proc 10 and Koeff 1.5 gives 300. Vid 0 passes x_Res_sub through Okrugl_Konc, Vid 4
		// multiplies it by Koeff, and Vid 3 takes Summa unrounded and shows it in the label. Any
		// other Vid leaves 0.
		if (Apply_Rows.isEmpty()){
		    if (Vid.equals("1")) {
			res_konc = new Double(Main_form.Okrugl_Konc(x_Res_sub/100*new Double(Proc)*new Double(Koeff)));			
		    } 
		    if (Vid.equals("0")) {			
			res_konc = new Double(Main_form.Okrugl_Konc(x_Res_sub));		
		    }
		    if (Vid.equals("2")) {			
			res_konc = new Double(Main_form.Okrugl_Konc(x_Res_sub/100*new Double(Proc)*new Double(Koeff)));	
		    }
		    if (Vid.equals("3")) {
			x_name_konc = name+","+"Сумма="+Summa;			
			res_konc = new Double(Summa);		
		    }
		    if (Vid.equals("4")) {
			res_konc = new Double(Main_form.Okrugl_Konc(x_Res_sub*new Double(Koeff)));		
		    }		   		    
		} 
		else{
		    if (Vid.equals("1")) {			
			// For each listed position p the loop adds column 4 of data[p-1] /100 * Proc, with
			// each term rounded by Okrugl_Konc. Header rows (column 1 "Раздел", empty amount) are
			// skipped. Positions holding 1000 and 500 with Proc 10 give 100 + 50 = 150.
			String[] x_rows = Apply_Rows.split(",");
			x_name_konc = name;
                        String rows = getFormula(AC.getValueAttributs(node, "Apply_Rows"));
			Formula = Proc+"% от п. "+rows;
						
			for (int i = 0; i<x_rows.length; i++){
			    try  {			    			    		
				if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
				    res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(4))/100*new Double(Proc)));
				}
                                // When the label contains НДС or ндс, the running sum is also
                                // stored in Summa after each position.
                                if (x_name_konc.contains("НДС") ||x_name_konc.contains("ндс")){
                                    Element Konc = (Element)node;
                                    Konc.setAttribute("Summa", ""+res_konc);
                                }
			    
				AC.setValueAttributs(node, "Status", "On");
			    }
			    catch (Exception e){
                                // A failing position (out of range, not numeric, or the "0" from a
                                // blank list) resets the running sum to 0 and sets Status "Off".
                                // Later positions still add and set "On" again, so the result
                                // counts only from the last failing position on.
                                res_konc = 0.0;	
                                if (x_name_konc.contains("НДС") ||x_name_konc.contains("ндс")){
                                    Element Konc = (Element)node;
                                    Konc.setAttribute("Summa", ""+res_konc);
                                }
				AC.setValueAttributs(node, "Status", "Off");
			    }			    			    			    
			}
		    }
		    // Same sum as Vid 1 but without the НДС Summa write; Koeff plays no part here.
		    if (Vid.equals("2")) {			
			x_name_konc = name;
                        String rows = getFormula(AC.getValueAttributs(node, "Apply_Rows"));
			Formula = Proc+"% от п. "+rows;
						
			String[] x_rows = Apply_Rows.split(",");
			for (int i = 0; i<x_rows.length; i++){
			    try  {			    			    			    
				if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
				    res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(4))/100*new Double(Proc)));
				}
				AC.setValueAttributs(node, "Status", "On");
			    }
			    catch (Exception e){
				res_konc = 0.0;	
				AC.setValueAttributs(node, "Status", "Off");
			    }			    			    			    
			}
		    }
		    // Summa is taken as it stands, but when jComboBox3 has an index above 0 it is
		    // multiplied by proc*10, so Summa 1000 with proc 0.5 gives 5000.
		    if (Vid.equals("3")) {
			
			x_name_konc = name;
			if (Main_form.jComboBox3.getSelectedIndex()>0) res_konc = new Double(Summa)*proc*10;
                        else res_konc = new Double(Summa);
		    }
		    // Each listed amount is multiplied by Koeff and rounded, then summed: 1000 and 500
		    // with Koeff 0.2 give 300.
		    if (Vid.equals("4")) {			
			x_name_konc = name;
                        String rows = getFormula(AC.getValueAttributs(node, "Apply_Rows"));
			Formula ="Коэф-т "+ Koeff+" от п. "+rows;
						
			String[] x_rows = Apply_Rows.split(",");
			for (int i = 0; i<x_rows.length; i++){
			    try  {			    			    
				if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
				    res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(4))*new Double(Koeff)));
				}
				AC.setValueAttributs(node, "Status", "On");
			    }
			    catch (Exception e){
				res_konc = 0.0;	
				AC.setValueAttributs(node, "Status", "Off");
			    }			    			    			    
			}
		    }
		    // Plain sum of the listed amounts, written to Summa after each successful position;
		    // Formula keeps the stored attribute.
		    if (Vid.equals("5")) {	             
                        String[] x_rows = Apply_Rows.split(",");
			x_name_konc = name;                                
                        for (int i = 0; i<x_rows.length; i++){
			    try  {			    			    			        
				if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
				    res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(4))));
				}
				AC.setValueAttributs(node, "Status", "On");
                                AC.setValueAttributs(node, "Summa",""+res_konc);
			    }
			    catch (Exception e){
				res_konc = 0.0;	
				AC.setValueAttributs(node, "Status", "Off");
			    }			    			    			    
			}                    
                    }
		}
			
		// Okrugl turns the amount into cell text; callers parse it back and add the rounded value
		// to their totals.
		String x_konc = Main_form.Okrugl(res_konc);
	
		String[] temp_str = { ""+row, x_name_konc, Justification, Formula, ""+x_konc, ""};						
		Vector vector_tmp  = new Vector();
		for (int i = 0; i<temp_str.length; i++){
		  vector_tmp.addElement(temp_str[i]);
		} 
		// Summa is left alone when jComboBox3 has no selection (index -1) or for Vid 3, whose
		// Summa is an input. Otherwise it gets the rounded amount, replacing any Summa written
		// inside the loops.
		if (Main_form.jComboBox3.getSelectedIndex()<0 || Vid.equals("3")) { }
                else {AC.setValueAttributs(node, "Summa", Main_form.Okrugl(res_konc));}
		return vector_tmp;
	}

/**
 * The 3P variant reads amounts from column 3 and returns {row, text, "", amount, ""}, with name,
 * Justification and Formula joined by newlines in column 1. As in the 2P variant, a Vid 3 sum is
 * scaled to the act and its Summa is never overwritten; there is no branch for an empty Apply_Rows.
 */
public Vector Calculate_Konc_subchapter_3P(Node node,Double x_Res_sub,Double proc,Vector data, int row){
	
		      
		String name = AC.getValueAttributs(node, "Name").replace("\n", "");		
				
		String Vid = AC.getValueAttributs(node, "Vid");
		String Koeff = AC.getValueAttributs(node, "Koeff");
		String Proc = AC.getValueAttributs(node, "Proc");
		String Summa = AC.getValueAttributs(node, "Summa");
		String x_name_konc = name+", "+Proc+" %, "+"K = " +Koeff;
		String Justification = AC.getValueAttributs(node, "Justification");
		String Formula = AC.getValueAttributs(node, "Formula");
		Double res_konc = 0.0;
		String Apply_Rows = AC.getValueAttributs(node, "Apply_Rows");
                // In the 3P table there are no section header rows, so these positions are plain
                // row numbers.
                Apply_Rows = KonsRow(Apply_Rows,0);
		// Vid 1 and 2 compute the same sum, column 3 /100 * Proc per position; neither writes
		// Summa inside its loop.
		if (Vid.equals("1")) {			
                    String[] x_rows = Apply_Rows.split(",");
                    x_name_konc = name;
                    String rows = getFormula(AC.getValueAttributs(node, "Apply_Rows"));
                    Formula = Proc+"% от п. "+rows;

                    for (int i = 0; i<x_rows.length; i++){
                        try  {			    			    		
                            if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
                                res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(3))/100*new Double(Proc)));
                            }                            
                            AC.setValueAttributs(node, "Status", "On");
                        }
                        catch (Exception e){
                            res_konc = 0.0;	                                
                            AC.setValueAttributs(node, "Status", "Off");
                        }			    			    			    			    
                    }
		}
		if (Vid.equals("2")) {			
                    x_name_konc = name;
                    String rows = getFormula(AC.getValueAttributs(node, "Apply_Rows"));
                    Formula =Proc+"% от п. "+rows;

                    String[] x_rows = Apply_Rows.split(",");
                    for (int i = 0; i<x_rows.length; i++){
                        try  {			    			    			    
                            if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
                                res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(3))/100*new Double(Proc)));
                            }
                            AC.setValueAttributs(node, "Status", "On");
                        }
                        catch (Exception e){
                            res_konc = 0.0;	
                            AC.setValueAttributs(node, "Status", "Off");
                        }			    			    			    
                    }
		}
		if (Vid.equals("3")) {
                    x_name_konc = name;
                    if (Main_form.jComboBox3.getSelectedIndex()>0) res_konc = new Double(Summa)*proc*10;
                    else res_konc = new Double(Summa);
		}
		if (Vid.equals("4")) {			
                    x_name_konc = name;
                    String rows = getFormula(AC.getValueAttributs(node, "Apply_Rows"));
                    Formula ="Коэф-т "+ Koeff+" от п. "+rows;

                    String[] x_rows = Apply_Rows.split(",");
                    for (int i = 0; i<x_rows.length; i++){
                        try  {			    			    
                            if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
                                res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(3))*new Double(Koeff)));
                            }
                            AC.setValueAttributs(node, "Status", "On");
                        }
                        catch (Exception e){
                            res_konc = 0.0;	
                            AC.setValueAttributs(node, "Status", "Off");
                        }			    			    			    
                    }
		}
		if (Vid.equals("5")) {	                    
                    String[] x_rows = Apply_Rows.split(",");
                    x_name_konc = name;                                
                    for (int i = 0; i<x_rows.length; i++){
                        try  {			    			    			        
                            if (!((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(1).equals("Раздел")) {
                                res_konc+=new Double(Main_form.Okrugl_Konc(new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(3))));
                            }
                            AC.setValueAttributs(node, "Status", "On");                            
                        }
                        catch (Exception e){
                            res_konc = 0.0;	
                            AC.setValueAttributs(node, "Status", "Off");
                        }			    			    			    
                    }                    
		}
			
		String x_konc = Main_form.Okrugl(res_konc);
	
		String[] temp_str = { ""+row, x_name_konc+"\n"+Justification+"\n"+Formula, "", ""+x_konc, ""};
                // When Justification is empty its line is dropped, so the cell holds the label and
                // then Formula.
                if (Justification.equals("")){
                    temp_str[1] = x_name_konc+"\n"+Formula;
                }
		Vector vector_tmp  = new Vector();
		for (int i = 0; i<temp_str.length; i++){
		  vector_tmp.addElement(temp_str[i]);
		} 
                // The write happens whatever jComboBox3 shows.
                if (!Vid.equals("3")) AC.setValueAttributs(node, "Summa", Main_form.Okrugl(res_konc));
                return vector_tmp;
	}

/**
 * Appends a row for each direct konc child of the first koncovki element under root, in document
 * order, numbered from row_count+1. Column 5 holds the konc's 1-based ordinal, and other child
 * nodes are skipped. x_Result grows by each rounded amount before the next konc is computed, so a
 * konc with an empty Apply_Rows builds on the ones before it: 1000 followed by a 200 konc gives
 * the next one a base of 1200. Returns the final running total.
 */
private double Calculate_main_konc(Element root,int row_count, Double proc, double x_Result, Vector data){
                NodeList x_Konc = root.getElementsByTagName("koncovki");		
		Node common_koncovki = x_Konc.item(0);                                                                                   
		NodeList x_konc = common_koncovki.getChildNodes();
		int length_konc = x_konc.getLength();
                int count_konc = 0;
		for (int i=0; i< length_konc; i++){
		    Node node_1 = x_konc.item(i);                     
		    if (node_1.getNodeName().equals("konc")){
			count_konc++;
			Vector x_vector = Calculate_Konc_subchapter(node_1,x_Result,proc,data,row_count+1);
			// The ordinal is an Integer replacing the empty sixth cell; every other cell is a
			// String.
			x_vector.setElementAt(count_konc, 5);
			String x_summa_rasc = "" + x_vector.elementAt(4);
			Double x_rasc_summa = new Double(x_summa_rasc);
			// The amount text is parsed and rounded again before it is added to the total.
			x_Result=x_Result+new Double(Main_form.Okrugl(x_rasc_summa));
			data.addElement(x_vector);
			row_count++;
		    }                		
		}
                return x_Result;                
}

/**
 * Same walk for the 3P layout: the ordinal goes in column 4, and the amount is read from column 3.
 */
private double Calculate_main_konc_3P(Element root,int row_count, Double proc, double x_Result, Vector data){
                NodeList x_Konc = root.getElementsByTagName("koncovki");		
		Node common_koncovki = x_Konc.item(0);                                                                                   
		NodeList x_konc = common_koncovki.getChildNodes();
		int length_konc = x_konc.getLength();
                int count_konc = 0;
		for (int i=0; i< length_konc; i++){
		    Node node_1 = x_konc.item(i);                     
		    if (node_1.getNodeName().equals("konc")){
			count_konc++;
			Vector x_vector = Calculate_Konc_subchapter_3P(node_1,x_Result,proc,data,row_count+1);
			x_vector.setElementAt(count_konc, 4);
			String x_summa_rasc = "" + x_vector.elementAt(3);
			Double x_rasc_summa = new Double(x_summa_rasc);
			x_Result=x_Result+new Double(Main_form.Okrugl(x_rasc_summa));
			data.addElement(x_vector);
			row_count++;
		    }                		
		}
                return x_Result;                
}

/**
 * Sums column 4 of the data positions listed in root's Vsego_po_smete. Only single positions
 * parse. The first piece that fails, such as a range, "default" or an out-of-range position, ends
 * the loop and the sum so far is returned, so "default" yields 0.
 */
private double Calculate_Vsego_po_Smete(Vector data){    
    Element root = Main_form.CurrentSmeta.getDocumentElement();	    
    String vsego_rows = root.getAttribute("Vsego_po_smete");    
    String[] x_rows = vsego_rows.split(",");
    double tmp = 0.0;
    try{
        for (int i = 0; i<x_rows.length; i++){
            tmp+=new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(4));
        }                
    }
    catch(Exception e){}
    return tmp;
}
/**
 * Counterpart for the 3P layout, reading column 3 with the same stop on the first failure.
 */
private double Calculate_Vsego_po_Smete_3P(Vector data){    
    Element root = Main_form.CurrentSmeta.getDocumentElement();	    
    String vsego_rows = root.getAttribute("Vsego_po_smete");    
    String[] x_rows = vsego_rows.split(",");
    double tmp = 0.0;
    try{
        for (int i = 0; i<x_rows.length; i++){
            tmp+=new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(3));
        }                
    }
    catch(Exception e){}
    return tmp;
}
/**
 * Per-Unit counterpart reading the Unit's Vsego_po_pazdelu and column 4, with the same stop on the
 * first failing piece.
 */
private double Calculate_Vsego_po_Razdelu(Element unit,Vector data){     
    String vsego_rows = unit.getAttribute("Vsego_po_pazdelu");    
    String[] x_rows = vsego_rows.split(",");
    double tmp = 0.0;
    try{
        for (int i = 0; i<x_rows.length; i++){
            tmp+=new Double(""+((Vector)data.elementAt(new Integer(x_rows[i])-1)).elementAt(4));
        }                
    }
    catch(Exception e){}
    return tmp;
}

/**
 * Rewrites one old-format konc in place to point at data position subchapter_row+1. Vid 1 keeps
 * Proc and Vid 4 keeps Koeff. Vid 2 becomes Vid 4 with Koeff*Proc/100 as its factor, so Koeff 1.2
 * and Proc 15 give 0.18. Vid 3 keeps Summa with Apply_Rows "1". Vid 0 is removed from the first
 * element named "koncovki"+unit, so it leaves the caller's live list.
 */
public void Analyze_Old_Konc(Element konc, int subchapter_row, String unit){
    String vid = konc.getAttribute("Vid");
    if (vid.equals("4")){
        konc.removeAttribute("ID");
        konc.removeAttribute("Proc");
        konc.removeAttribute("Summa");
        konc.setAttribute("Apply_Rows",""+(subchapter_row+1));
        konc.setAttribute("Formula","");
        konc.setAttribute("Justification","");
        konc.setAttribute("Status","");
    }
    if (vid.equals("1")){
        konc.removeAttribute("ID");
        konc.removeAttribute("Koeff");
        konc.removeAttribute("Summa");
        konc.setAttribute("Apply_Rows",""+(subchapter_row+1));
        konc.setAttribute("Formula","");
        konc.setAttribute("Justification","");
        konc.setAttribute("Status","");
    }
    if (vid.equals("2")){
        konc.removeAttribute("ID");
        konc.removeAttribute("Summa");
        String Proc = konc.getAttribute("Proc");
        String Koeff = konc.getAttribute("Koeff");
        // Koeff and Proc are parsed after ID and Summa are already removed, so a non-numeric value
        // throws with the element partly rewritten.
        double tmp = (new Double(Koeff).doubleValue()*new Double(Proc).doubleValue()/(100.0));
        konc.setAttribute("Apply_Rows",""+(subchapter_row+1));
        konc.setAttribute("Formula","");
        konc.setAttribute("Justification","");
        konc.setAttribute("Status","");
        konc.setAttribute("Vid","4");
        konc.setAttribute("Koeff",""+tmp);
        konc.removeAttribute("Proc");        
    }
    if (vid.equals("3")){
        konc.removeAttribute("ID");
        konc.removeAttribute("Koeff");        
        konc.removeAttribute("Proc");
        // "1" expands to a non-empty list, which sends Vid 3 to the branch that scales Summa when
        // jComboBox3 has an index above 0; no row is read.
        konc.setAttribute("Apply_Rows","1");        
        konc.setAttribute("Justification","");
        konc.setAttribute("Status","");
        konc.setAttribute("Formula","");
    }
    if (vid.equals("0")){        
        Main_form.CurrentSmeta.getElementsByTagName("koncovki"+unit).item(0).removeChild(konc);
    }
}
/**
 * Converts an old-format document for the 3P table in place and saves it. It removes the section
 * holders koncovki1 to koncovki10, together with the konc inside them, from root. Each remaining
 * konc is migrated as in Analyze_Old_Konc but pointed at position nr_len+1, which is the "Итого:"
 * row after the nr_len rasc rows in the 3P table.
 */
public void Convert_Subchapter_3P(Element root){            
    for (int sub_count = 1; sub_count<=10;sub_count++){                    
                NodeList old_konc = root.getElementsByTagName("koncovki" + sub_count);
                root.removeChild(old_konc.item(0));                
    }   
    // Taken after the section holders are gone, so only konc outside them are listed.
    NodeList nl = root.getElementsByTagName("konc");        
    NodeList nr = root.getElementsByTagName("rasc");
    int nl_len = nl.getLength();
    int nr_len = nr.getLength();
    for (int i =0;i<nl_len;i++){
        Element konc = (Element)nl.item(i);
        String vid = konc.getAttribute("Vid");
        if (vid.equals("4")){
            konc.removeAttribute("ID");
            konc.removeAttribute("Proc");
            konc.removeAttribute("Summa");
            konc.setAttribute("Apply_Rows","" + (nr_len+1));
            konc.setAttribute("Formula","");
            konc.setAttribute("Justification","");
            konc.setAttribute("Status","");
        }
        if (vid.equals("1")){
            konc.removeAttribute("ID");
            konc.removeAttribute("Koeff");            
            konc.removeAttribute("Summa");
            konc.setAttribute("Apply_Rows","" + (nr_len+1));
            konc.setAttribute("Formula","");
            konc.setAttribute("Justification","");
            konc.setAttribute("Status","");
        }
        if (vid.equals("2")){
            konc.removeAttribute("ID");
            konc.removeAttribute("Summa");
            String Proc = konc.getAttribute("Proc");
            String Koeff = konc.getAttribute("Koeff");
            double tmp = (new Double(Koeff).doubleValue()*new Double(Proc).doubleValue()/(100.0));
            konc.setAttribute("Apply_Rows","" + (nr_len+1));
            konc.setAttribute("Formula","");
            konc.setAttribute("Justification","");
            konc.setAttribute("Status","");
            konc.setAttribute("Vid","4");
            konc.setAttribute("Koeff",""+tmp);
            konc.removeAttribute("Proc");
        }
        if (vid.equals("3")){
            konc.removeAttribute("ID");
            konc.removeAttribute("Koeff");            
            konc.removeAttribute("Proc");
            // Unlike the other Vids, Vid 3 keeps its Formula here.
            konc.setAttribute("Apply_Rows","1");            
            konc.setAttribute("Justification","");
            konc.setAttribute("Status","");            
        }
        if (vid.equals("0")){
            // The live list shifts down on removal, so i and nl_len step back to read the next
            // konc at the same index.
            root.getElementsByTagName("koncovki").item(0).removeChild(konc);
            nl_len--;i--;
        }
    }
    // With Versia set, the table builders skip conversion next time; Vsego_po_smete "default"
    // selects the running-total path.
    root.setAttribute("Versia", Main_form.versiaS);
    root.setAttribute("Vsego_po_smete", "default");
    Main_form.SaveSmeta();       
}
/**
 * Converts an old-format document in place and saves it. When subnameid1 is set, it builds one
 * Unit per subnameidN for N from 1 to 10, moves that section's rasc and konc into it, and deletes
 * the old per-section attributes. Otherwise it flattens the document the same way
 * Convert_Subchapter_3P does.
 */
public void Convert_Subchapter(Element root){                        
     // count_row counts the data positions taken by the Units built so far, so each Unit's konc
     // can be aimed at its own "Итого по разделу" row.
     int count_row=0;    
    if (!root.getAttribute("subnameid1").isEmpty()){      
        for (int sub_count = 1; sub_count<=10;sub_count++){                    
            if (!root.getAttribute("subnameid" + sub_count).isEmpty()){                              
                Element Unit = Main_form.CurrentSmeta.createElement("Unit");                   
                String subnameid = root.getAttribute("subnameid" + sub_count);       
                String subname = root.getAttribute("subname" + sub_count);       
                String subsum = root.getAttribute("subsum" + sub_count);       
                String subsumKonzAll = root.getAttribute("subsumKonzAll" + sub_count);       
                String subtable = root.getAttribute("subtable" + sub_count);       
                Unit.setAttribute("subnameid", subnameid);
                Unit.setAttribute("subname", subname);
                Unit.setAttribute("subsum", subsum);
                Unit.setAttribute("subsumKonzAll", subsumKonzAll);
                Unit.setAttribute("subtable", subtable);    
                Unit.setAttribute("Vsego_po_pazdelu", "default");    
                NodeList list = root.getElementsByTagName("rasc");
                int list_length = list.getLength();
                int count_rasc_in_unit=0;
                int k_rasc=0;
                for (int i = 0; i<list_length; i++){
                    // Reads item(k_rasc): appending to the Unit, which is not yet in the document,
                    // removes the node from root and from the live list, and a rasc of another
                    // section is stepped over. The loop stops once the list is used up.
                    Node node= list.item(k_rasc);
                    if (node ==null) break;                         
                    // subid names the section a rasc belongs to; a missing or non-numeric value
                    // makes new Integer throw NumberFormatException out of this method.
                    String tmp = AC.getValueAttributs(node, "subid");
                    int ID = new Integer(tmp);
                    if (ID==sub_count){                                                                                    
                        count_rasc_in_unit++;                        
                        Unit.appendChild(node);                        
                    } else k_rasc++;
                }
                Element koncovki_unit = Main_form.CurrentSmeta.createElement("koncovki");
                // Old konc of section N sit in root's koncovkiN element; each is migrated and
                // moved into the new Unit's own koncovki.
                NodeList x_konc_list = root.getElementsByTagName("koncovki" + sub_count);                
                Element koncovki = (Element)x_konc_list.item(0);                
                NodeList old_konc_list = koncovki.getElementsByTagName("konc");                
                int length_old_konc = old_konc_list.getLength();                
                for (int y = 0; y <=length_old_konc-1; y++){
                    // item(0) again: each konc leaves the old list, either appended to
                    // koncovki_unit or removed by Analyze_Old_Konc for Vid 0.
                    Element old_node_konc =(Element)old_konc_list.item(0);                   
                    // section konc point at the section's "Итого" row: after the earlier
                    // sections, this header and its rasc
                    Analyze_Old_Konc(old_node_konc, count_row + count_rasc_in_unit + 1, ""+sub_count);
                    // Read after Analyze_Old_Konc, so a converted Vid 2 shows as 4 here.
                    String vid = old_node_konc.getAttribute("Vid");
                    if (!vid.equals("0")) koncovki_unit.appendChild(old_node_konc);                    
                }                
                Unit.appendChild(koncovki_unit);                               
                // The per-section root attributes are dropped once they have been copied onto the
                // Unit.
                root.removeAttribute("subnameid" + sub_count);
                root.removeAttribute("subname" + sub_count);
                root.removeAttribute("subsum" + sub_count);
                root.removeAttribute("subsumKonzAll" + sub_count);
                root.removeAttribute("subtable" + sub_count);
                root.appendChild(Unit);
                // Advances by the Unit's block size as getUnitSubID counts it; a removed Vid 0 konc
                // takes no row.
                count_row+=count_rasc_in_unit+koncovki_unit.getChildNodes().getLength()+3;
            }
        }
        // The old holders are removed for every N from 1 to 10, whether or not that section had a
        // subnameid.
        for (int y = 1; y<=10; y++){
                NodeList old_konc = root.getElementsByTagName("koncovki" + y);
                root.removeChild(old_konc.item(0));                
            }
        
        // The first koncovki under root in document order; each Unit's own koncovki lies inside a
        // Unit appended at root's end, so a koncovki already in root comes before them.
        NodeList x_konc_list = root.getElementsByTagName("koncovki");         
        Element koncovki = (Element)x_konc_list.item(0);                
        NodeList old_konc_list = koncovki.getElementsByTagName("konc");                
        int length_old_konc = old_konc_list.getLength();        
        // the common konc stand after "Итого по смете:" (count_row + 1), so they shift no row
        // that they point at
        for (int y = 0; y <=length_old_konc-1; y++){
            Element old_node_konc =(Element)old_konc_list.item(y);                               
            String vid = old_node_konc.getAttribute("Vid");
            Analyze_Old_Konc(old_node_konc, count_row, "");
            // a removed Vid 0 konc leaves the live list: the next one is at y again
            if (vid.equals("0")) {length_old_konc--;y--;}
        }
        
    }
    else{
        // Without sections, the document is flattened as in Convert_Subchapter_3P. nr_len+1 is
        // then the "Итого по смете:" position, which in the 2P flat branch follows the rasc rows
        // directly.
        for (int sub_count = 1; sub_count<=10;sub_count++){                    
                NodeList old_konc = root.getElementsByTagName("koncovki" + sub_count);
                root.removeChild(old_konc.item(0));                
        }   
        NodeList nl = root.getElementsByTagName("konc");        
        NodeList nr = root.getElementsByTagName("rasc");
        int nl_len = nl.getLength();
        int nr_len = nr.getLength();
        for (int i =0;i<nl_len;i++){
            Element konc = (Element)nl.item(i);
            String vid = konc.getAttribute("Vid");
            if (vid.equals("4")){
                konc.removeAttribute("ID");
                konc.removeAttribute("Proc");
                konc.removeAttribute("Summa");
                konc.setAttribute("Apply_Rows","" + (nr_len+1));
                konc.setAttribute("Formula","");
                konc.setAttribute("Justification","");
                konc.setAttribute("Status","");
            }
            if (vid.equals("1")){
                konc.removeAttribute("ID");
                konc.removeAttribute("Koeff");            
                konc.removeAttribute("Summa");
                konc.setAttribute("Apply_Rows","" + (nr_len+1));
                konc.setAttribute("Formula","");
                konc.setAttribute("Justification","");
                konc.setAttribute("Status","");
            }
            if (vid.equals("2")){
                konc.removeAttribute("ID");
                konc.removeAttribute("Summa");
                String Proc = konc.getAttribute("Proc");
                String Koeff = konc.getAttribute("Koeff");
                double tmp = (new Double(Koeff).doubleValue()*new Double(Proc).doubleValue()/(100.0));
                konc.setAttribute("Apply_Rows","" + (nr_len+1));
                konc.setAttribute("Formula","");
                konc.setAttribute("Justification","");
                konc.setAttribute("Status","");
                konc.setAttribute("Vid","4");
                konc.setAttribute("Koeff",""+tmp);
                konc.removeAttribute("Proc");
            }
            if (vid.equals("3")){
                konc.removeAttribute("ID");
                konc.removeAttribute("Koeff");            
                konc.removeAttribute("Proc");
                konc.setAttribute("Apply_Rows","1");            
                konc.setAttribute("Justification","");
                // In this branch Vid 3 also clears Formula.
                konc.setAttribute("Formula","");
                konc.setAttribute("Status","");
            }
            if (vid.equals("0")){
                root.getElementsByTagName("koncovki").item(0).removeChild(konc);                
                nl_len--;i--;
            }
        }
    }
    root.setAttribute("Versia", Main_form.versiaS);
    root.setAttribute("Vsego_po_smete", "default");
    Main_form.SaveSmeta();   

}
/**
 * Builds the six-column read-only model for the 2P layout, converting the document first when
 * Versia is empty. With Units, each Unit adds a header row, its rasc rows, "Итого по разделу", its
 * konc rows and "Всего по разделу"; then come "Итого по смете:" (or "по акту:" when jComboBox3 has
 * an index above 0), the common konc and a final "Всего" row. Without Units, the rasc rows are
 * followed directly by the Итого row. Column 0 numbers every row except section headers and the
 * last row.
 */
public TableModel returnRascModelForTableForMethod2P(Element root, Double proc, boolean flag){
	Koncovki x_Koncovki = new Koncovki();
	String Versia = root.getAttribute("Versia");	
	if (Versia.isEmpty()) x_Koncovki.Convert_Subchapter(root);
	String[] shapka = { "№пп", "Имя", "Номер частей", "Расчет стоимости","Стоимость","fff"}; 	
	Vector shapka1  = new Vector();
	for (int i = 0; i<shapka.length; i++){
	  shapka1.addElement(shapka[i]);
	} 
	NodeList Subchapter_list = root.getElementsByTagName("Unit");
	int subchapter_length = Subchapter_list.getLength();                
	Double x_Result = 0.0;
	Double x_Result_units = 0.0;
	String x_Itogo="";
	int row_count = 0;
	if (subchapter_length!=0){
	    for (int j=0; j< subchapter_length; j++){
		Element node_unit = (Element)Subchapter_list.item(j);
		x_Result = 0.0;
		String subname = node_unit.getAttribute("subname");                
		// Header rows carry "Раздел" in column 1 and an empty amount; Calculate_Konc_subchapter
		// skips them by that marker, and they take a data position but no row number.
		String[] temp_sub = {"","Раздел",subname,"","","раздел"};
		Vector vector_sub  = new Vector();
		for (int l = 0; l<temp_sub.length; l++){
		  vector_sub.addElement(temp_sub[l]);
		} 
		data.addElement(vector_sub);
		NodeList list = node_unit.getElementsByTagName("rasc");
		int list_length = list.getLength();

		Node node = null;
		for (int i = 0; i<list_length; i++){
		    node= list.item(i);                    
		    String[] temp = AC.returnRascForMethod2P(node,new JFrame(), proc, flag, Main_form.current_stady_project);        
		    Vector data_tmp  = new Vector();
		    row_count++;
		    // The section total adds unrounded amounts; it is rounded only for the Итого cell and
		    // again before the Всего row.
		    x_Result = x_Result+new Double(temp[4]);            
		    for (int k = 0; k<temp.length; k++){
			// Column 0 is set to the running row number before copying; because it is assigned at
			// k = 0, the copied first cell already holds it.
			temp[0] = ""+row_count;                    
			data_tmp.addElement(temp[k]);
		    }
		    data.addElement(data_tmp);                                 
		}
		// Migrated section konc point at this row's data position.
		String[] temp = { ""+(row_count+1), "Итого по разделу", "", "",""+Main_form.Okrugl(x_Result),"0"};
		Vector data_tmp  = new Vector();
		for (int l = 0; l<temp.length; l++){
		  data_tmp.addElement(temp[l]);
		} 
		data.addElement(data_tmp);                        
		row_count++;                
		int count_konc = 0;                
		// The Unit's konc start from its rasc total and compound, since each rounded amount is
		// added before the next konc is computed.
		NodeList x_Konc = node_unit.getElementsByTagName("konc");
		int length_konc = x_Konc.getLength();
                String x_Vsego = "";
                x_Vsego = node_unit.getAttribute("Vsego_po_pazdelu");
                // Both branches add the same konc rows; when Vsego_po_pazdelu is not "default",
                // the Unit's total is then read from the listed positions instead of the running
                // sum.
                if (x_Vsego.equals("default"))
                    for (int i=0; i< length_konc; i++){
                        Node nodek = x_Konc.item(i); 		    
                        count_konc++;
                        Vector x_vector = x_Koncovki.Calculate_Konc_subchapter(nodek,x_Result,proc,data,row_count+1);
                        x_vector.setElementAt(count_konc, 5);
                        String x_summa_rasc = "" + x_vector.elementAt(4);
                        Double x_rasc_summa = new Double(x_summa_rasc);
                        x_Result=x_Result+new Double(Main_form.Okrugl(x_rasc_summa));
                        data.addElement(x_vector);
                        row_count++;                
                    }
                else
                    {
                        for (int i=0; i< length_konc; i++){
                            Node nodek = x_Konc.item(i); 		    
                            count_konc++;
                            Vector x_vector = x_Koncovki.Calculate_Konc_subchapter(nodek,x_Result,proc,data,row_count+1);
                            x_vector.setElementAt(count_konc, 5);
                            String x_summa_rasc = "" + x_vector.elementAt(4);
                            Double x_rasc_summa = new Double(x_summa_rasc);
                            x_Result=x_Result+new Double(Main_form.Okrugl(x_rasc_summa));
                            data.addElement(x_vector);
                            row_count++;                
                        }
                        x_Result = Calculate_Vsego_po_Razdelu(node_unit, data);
                    }                    
		x_Result = new Double(Main_form.Okrugl(x_Result));                    
		String x_Result_smeta = Main_form.Okrugl(x_Result);    
		String[] last_row = { ""+(row_count+1), "Всего по разделу", "", "","" +x_Result_smeta,"раздел"};
		data_tmp  = new Vector();
		for (int j1 = 0; j1<last_row.length; j1++){
		  data_tmp.addElement(last_row[j1]);
		} 
		data.addElement(data_tmp);
		row_count++;    
		x_Result_units +=x_Result;
		// The Unit's Vsego attribute records the section total shown in its Всего row.
		node_unit.setAttribute("Vsego", x_Result_smeta);
	    }   
	    // Moves to the next number so the Итого row carries row_count; the sum covers every Unit's
	    // rounded section total.
	    row_count++;    
	    x_Result_units = new Double(Main_form.Okrugl(x_Result_units));              
	    String x_Result_smeta = Main_form.Okrugl(x_Result_units); 
	    String tmp;
	    // An index above 0 in jComboBox3 switches the labels from смета to акт.
	    if (Main_form.jComboBox3.getSelectedIndex()>0) tmp = "Итого по акту:";
	    else tmp = "Итого по смете:";
	    String[] last_row = { ""+row_count,tmp, "", "","" +x_Result_smeta,"0"};
	    Vector data_tmp  = new Vector();
	    for (int j1 = 0; j1<last_row.length; j1++){
	      data_tmp.addElement(last_row[j1]);
	    } 
	    data.addElement(data_tmp);  
	    x_Result_units = new Double(Main_form.Okrugl(x_Result_units));  
            String x_itogo_smeta = Main_form.Okrugl(x_Result_units); 
            // Itogo keeps the total before the common konc are added.
            x_Itogo= x_itogo_smeta;
	    String x_Vsego = "";        
            x_Vsego = root.getAttribute("Vsego_po_smete");
	    // With "default", the common konc compound on top of the Итого. Otherwise their rows are
	    // still added, but the return value is dropped and the total comes from the Vsego_po_smete
	    // positions.
	    if (x_Vsego.equals("default"))
                x_Result_units=Calculate_main_konc(root, row_count, proc, x_Result_units, data);
            else {
                Calculate_main_konc(root, row_count, proc, x_Result, data);                
                x_Result_units = Calculate_Vsego_po_Smete(data);                
            }                                
	}
	else{
	    // Documents without Units: rasc rows are numbered from 1 with no header rows, so data
	    // positions equal row numbers.
	    NodeList list = root.getElementsByTagName("rasc");
	    int list_length = list.getLength();
	    Node node = null;
	    x_Result_units=0.0;
	    for (int i = 0; i<list_length; i++){
		node= list.item(i);                    
		String[] temp = AC.returnRascForMethod2P(node,new JFrame(), proc, flag, Main_form.current_stady_project);        
		Vector data_tmp  = new Vector();
		row_count++;
		x_Result_units = x_Result_units+new Double(temp[4]);            
		for (int k = 0; k<temp.length; k++){
		    temp[0] = ""+row_count;                    
		    data_tmp.addElement(temp[k]);
		}
		data.addElement(data_tmp);                                 
                
	    }
	    NodeList x_Konc = root.getElementsByTagName("koncovki");		
	    Node common_koncovki = x_Konc.item(0);                                                                                   
	    NodeList x_konc = common_koncovki.getChildNodes();
	    row_count++;
	    x_Result_units = new Double(Main_form.Okrugl(x_Result_units));              
	    String x_Result_smeta = Main_form.Okrugl(x_Result_units); 
            String tmp;
            if (Main_form.jComboBox3.getSelectedIndex()>0) tmp = "Итого по акту:";
            else tmp = "Итого по смете:";
	    String[] last_row = { ""+row_count,tmp, "", "","" +x_Result_smeta,"0"};
	    Vector data_tmp  = new Vector();
	    for (int j1 = 0; j1<last_row.length; j1++){
	      data_tmp.addElement(last_row[j1]);
	    } 
	    data.addElement(data_tmp); 
	    x_Result_units = new Double(Main_form.Okrugl(x_Result_units));  
            String x_itogo_smeta = Main_form.Okrugl(x_Result_units); 
            x_Itogo= x_itogo_smeta;
	    String x_Vsego = "";        
            x_Vsego = root.getAttribute("Vsego_po_smete");
	    if (x_Vsego.equals("default"))
                x_Result_units = Calculate_main_konc(root, row_count, proc, x_Result_units, data);
            else {
                Calculate_main_konc(root, row_count, proc, x_Result_units, data);
                x_Result_units = Calculate_Vsego_po_Smete(data);
            }                    
	    
	}        
	x_Result_units = new Double(Main_form.Okrugl(x_Result_units));              
	String x_Result_smeta = Main_form.Okrugl(x_Result_units); 
        String tmp;
        if (Main_form.jComboBox3.getSelectedIndex()>0) tmp = "Всего по акту:";
        else tmp = "Всего по смете:";
        
	// This row has five cells; DefaultTableModel pads it with null to the six headers.
	String[] last_row = { "",tmp, "", "","" +x_Result_smeta};
	Vector data_tmp  = new Vector();
	for (int j1 = 0; j1<last_row.length; j1++){
	  data_tmp.addElement(last_row[j1]);
	} 
	data.addElement(data_tmp);        		
        // Vsego and Itogo are written to root only when jComboBox3 has index 0 or no selection.
        if (Main_form.jComboBox3.getSelectedIndex()<=0){
            root.setAttribute("Vsego", x_Result_smeta);
            root.setAttribute("Itogo", x_Itogo);
        }
	TableModel model = new DefaultTableModel(data,shapka1) {

	public Class getColumnClass(int column) {
	    Class returnValue = "".getClass();
	    // column type is taken from the first row
	    if ((column >= 0) && (column < getColumnCount())) {
		if (getRowCount()>0) {
		   returnValue = getValueAt(0, column).getClass();            
		}
	    } else {
		returnValue = Object.class;
	    }
	   return returnValue;
	}

	public boolean isCellEditable(int row, int col) {
	    return false;
	}
	};
	return model;
}
/**
 * Builds the five-column 3P model: rasc rows numbered from 1, an "Итого:" row, the common konc,
 * then a "Всего:" row. Documents with an empty Versia are first flattened by
 * Convert_Subchapter_3P. Rows go into a local vector, so each call starts empty.
 */
public TableModel returnRascModelForTableForMethod3P(Element root, Double proc, boolean flag){
    
	Koncovki x_Koncovki = new Koncovki();
	String Versia = root.getAttribute("Versia");	
	if (Versia.isEmpty()) x_Koncovki.Convert_Subchapter_3P(root);
	String[] shapka = { "№пп", "Имя", "исполнители", "всего",""}; 	
	Vector shapka1  = new Vector();
	for (int i = 0; i<shapka.length; i++){
	  shapka1.addElement(shapka[i]);
	} 
	Vector data = new Vector();		                    
	Double x_Result = 0.0;
	Double x_Result_units = 0.0;
	int row_count = 0;                    
	NodeList list = root.getElementsByTagName("rasc");
        int list_length = list.getLength();
        Node node = null;
        x_Result_units=0.0;
        for (int i = 0; i<list_length; i++){
            node= list.item(i);                    
            // Each returned row carries its amount in element 3.
            String[] temp = AC.returnRascForMethod3P(node,new JFrame(), proc, flag);        
            Vector data_tmp  = new Vector();
            row_count++;
            x_Result_units = x_Result_units+new Double(temp[3]);            
            for (int k = 0; k<temp.length; k++){
                temp[0] = ""+row_count;                    
                data_tmp.addElement(temp[k]);
            }
            data.addElement(data_tmp);                                                     
        }        
        row_count++;
        x_Result_units = new Double(Main_form.Okrugl(x_Result_units));              
        String x_Result_smeta = Main_form.Okrugl(x_Result_units);                     
        String[] last_row = { ""+row_count,"Итого:", "","" +x_Result_smeta,"0"};
        Vector data_tmp  = new Vector();
        for (int j1 = 0; j1<last_row.length; j1++){
          data_tmp.addElement(last_row[j1]);
        } 
        data.addElement(data_tmp);        
        String x_Vsego = "";        
        x_Vsego = root.getAttribute("Vsego_po_smete");
        // With "default", Calculate_main_konc_3P starts from x_Result, which is 0, so it returns
        // the konc sum alone, and that is added to the Итого: 1000 with konc of 100 and 50 gives
        // 1150. Otherwise the total is read from the Vsego_po_smete positions in column 3.
        if (x_Vsego.equals("default"))
            x_Result_units = x_Result_units + Calculate_main_konc_3P(root, row_count, proc, x_Result, data);
        else {                
            Calculate_main_konc_3P(root, row_count, proc, x_Result_units, data);
            x_Result_units = Calculate_Vsego_po_Smete_3P(data);
        } 
        row_count++;
        x_Result_units = new Double(Main_form.Okrugl(x_Result_units));               
        x_Result_smeta = Main_form.Okrugl(x_Result_units);
        // Four cells; the model pads the row with null to the five headers.
        String[] last_row1 = {"","Всего:", "" ,""+x_Result_smeta};
	data_tmp  = new Vector();
        for (int j1 = 0; j1<last_row1.length; j1++){
          data_tmp.addElement(last_row1[j1]);
        } 
        data.addElement(data_tmp);
        // Outside act mode, Vsego and Itogo both receive the final total.
        if (Main_form.jComboBox3.getSelectedIndex()<=0){
            root.setAttribute("Vsego", x_Result_smeta);
            root.setAttribute("Itogo", x_Result_smeta);
        }
        TableModel model = new DefaultTableModel(data,shapka1) {

        public Class getColumnClass(int column) {
            Class returnValue = "".getClass();
            // column type is taken from the first row
            if ((column >= 0) && (column < getColumnCount())) {
                if (getRowCount()>0) {
                   returnValue = getValueAt(0, column).getClass();            
                }            
            } else {
                returnValue = Object.class;
            }
           return returnValue;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        };
        return model;        
}
    
}
