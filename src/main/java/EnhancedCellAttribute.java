import java.awt.Color;
import java.awt.Font;

/**
 * Аттрибуты ячеек расширения таблицы.
 */

public class EnhancedCellAttribute
{
    
    // Объединение строк и столбцов.
    // Ячейка может стать видимой или невидимой.
    // Для видимой необъединенной ячейки значение colSpan и rowSpan равно 1
    
    /**
     * ВНУТРЕННИЙ КЛАСС: EnhancedCellData
     */
    public final class EnhancedCellData
    {
        // Regeln:
        // Aufgeteilte Bereiche haben die Attribute colSpan == 1 und rowSpan == 1.
        
        public int m_iRowSpan;
        public int m_iColSpan;
        public Color m_xForeground;
        public Color m_xBackground;
        public Font m_xFont;
    }
    
    // number of rows and collumns
    protected int m_iNumRows;
    protected int m_iNumCols;
    
    // cell data
    protected EnhancedCellData[] m_xCellData;
    

    /**
     * ДОСТУПНОСТЬ:	public
     * ОПИСАНИЕ:Konstruktor: Klasse EnhancedCellAttribute
     */
    public EnhancedCellAttribute(){this(1, 1);}
    
    // (numRows_, numCols_) - число строк и столбцов таблицы
    public EnhancedCellAttribute(int numRows_, int numCols_){setSize(numRows_, numCols_);}
    
    // Init values
    protected void initValues()
    {
        for (int i=0; i < m_iNumRows; i++)
        {
            for (int j=0; j < m_iNumCols; j++)
            {
                m_xCellData[j+i * m_iNumCols].m_iRowSpan = 1;
                m_xCellData[j+i * m_iNumCols].m_iColSpan = 1;
            }
        }
    }
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ: число ячеек, занятых текущей ячейкой (row, col) - по вертикали 
     * ПАРАМЕТРЫ:row, col 
     */
    public int getRowSpan(int row, int col)
    {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        return m_xCellData[col+row * m_iNumCols].m_iRowSpan;
    }
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ: число ячеек, занятых текущей ячейкой (row, col) - по горизонтали  
     * ПАРАМЕТРЫ:row, col 
     */	
    public int getColSpan(int row, int col) {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        return m_xCellData[col+row * m_iNumCols].m_iColSpan;
    }
    
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ: устанавливает кол-во занятых ячеек по вертикали(rowSpan) для текущей ячейки(row, col)  
     * ПАРАМЕТРЫ:row, col, span
     */	
    public void setRowSpan(int row, int col, int span) {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        m_xCellData[col+row * m_iNumCols].m_iRowSpan = span;
    }	
    
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ: устанавливает кол-во занятых ячеек по горизонтали(colSpan) для текущей ячейки(row, col)  
     * ПАРАМЕТРЫ:row, col, span
     */	
    public void setColSpan(int row, int col, int span) {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        m_xCellData[col+row * m_iNumCols].m_iColSpan = span;
    }
    
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ: проверяет - является ли текущая ячейка (row, col) видимой (не объединенной) 
     * ПАРАМЕТРЫ:row, col
     */	
    public boolean isVisible(int row, int col) {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        if ((m_xCellData[col+row * m_iNumCols].m_iColSpan < 1) || (m_xCellData[col+row * m_iNumCols].m_iRowSpan < 1)) return false;
        else return true;
    }
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ: объединяет ячейки. Если в диапазоне уже есть объединенная ячейка, ничего не делает.
     * ПАРАМЕТРЫ: iRow, iCol - позиция ячейки, относительно которой происходит объединение;
     * iRowSpan, iColSpan - число ячеек по вертикали и горизонтали
     */
    public void combine(int iRow, int iCol, int iRowSpan, int iColSpan)
    {
        if (isOutOfBounds(iRow, iCol) || isOutOfBounds(iRow + iRowSpan - 1, iCol + iColSpan - 1))
            throw new ArrayIndexOutOfBoundsException();
        
        for (int i = 0; i < iRowSpan; i++)
        {
            for (int j = 0; j < iColSpan; j++)
            {
                if ((getRowSpan(iRow + i, iCol + j) != 1) || (getColSpan(iRow + i, iCol + j) != 1))return;
            }
        }
        
        // скрытые ячейки хранят отрицательное смещение до начальной ячейки
        for (int i = 0, ii = 0; i < iRowSpan; i++, ii--)
        {
            for (int j = 0, jj = 0; j < iColSpan; j++, jj--)
            {
                setRowSpan(iRow + i, iCol + j, ii);
                setColSpan(iRow + i, iCol + j, jj);
            }
        }
        
        setRowSpan(iRow, iCol, iRowSpan);
        setColSpan(iRow, iCol, iColSpan);
    }
    
    
    /**
     * ДОСТУПНОСТЬ: public
     * ОПИСАНИЕ:	 разъединяет заданную ячейку
     * ПАРАМЕТРЫ: iRow, iCol
     */
    public void split(int iRow, int iCol)
    {
        if (isOutOfBounds(iRow, iCol)) throw new ArrayIndexOutOfBoundsException();
        int  ic      = getColSpan(iRow, iCol);//число ячеек по горизонтали
        int ir       = getRowSpan(iRow, iCol);//число ячеек по вертикали
        
        for(int i = 0; i < ir; i++){		
			for(int j = 0; j < ic; j++){
				setRowSpan(iRow+i,iCol+j,1);
	            setColSpan(iRow+i,iCol+j,1);
			}
		}
    }
    
    /**
     * доступность: public 
     * Описание:  получить foreground цвет ячейки
     * Параметры: row,col - позиция текущей ячейки
     */
    public Color getForeground (int row, int col)  {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        return m_xCellData[col+row * m_iNumCols].m_xForeground;
    }	


    /**
     * доступность: public 
     * Описание:  установить foreground цвет ячейки
     * Параметры: color - foreground цвет
     *            row,col - позиция текущей ячейки
     */
    public void setForeground (Color color, int row, int col) {
        if (isOutOfBounds(row, col)) throw new ArrayIndexOutOfBoundsException();
        m_xCellData[col+row * m_iNumCols].m_xForeground = color;
    }
    
    
    /**
     * доступность: public 
     * Описание:  получить background цвет ячейки
     * Параметры: row,col - позиция текущей ячейки
     */
    public Color getBackground (int row, int col) {
        if (isOutOfBounds(row, col)) throw new  ArrayIndexOutOfBoundsException();
        return m_xCellData[col+row * m_iNumCols].m_xBackground;
    }	

    /**
     * доступность: public 
     * Описание:  установить background цвет ячейки
     * Параметры: color - background цвет
     *            row,col - позиция текущей ячейки
     */
    public void setBackground (Color color, int row, int col)
    {
        if (isOutOfBounds(row, col)) throw new  ArrayIndexOutOfBoundsException();
        m_xCellData[col+row * m_iNumCols].m_xBackground = color;
    }
    
    
    /**
     * доступность: public 
     * Описание:  получить font текущей ячейки
     * Параметры: row,col - позиция текущей ячейки
     */
    public Font getFont(int row, int col)
    {
        if (isOutOfBounds(row, col)) throw new  ArrayIndexOutOfBoundsException();
        return m_xCellData[col+row * m_iNumCols].m_xFont;
    }	
    
    
    /**
     * доступность: public 
     * Описание:  установить font текущей ячейки
     * Параметры: font - font
     *            row,col - позиция текущей ячейки
     */
    public void setFont(Font font, int row, int col)
    {
        if (isOutOfBounds(row, col)) throw new  ArrayIndexOutOfBoundsException();
        m_xCellData[col+row * m_iNumCols].m_xFont = font;
    }
    
    /**
     * доступность: public 
     * Описание:  добавить столбец к таблице

     */
    public void addColumn()
    {
        m_iNumCols++;
        EnhancedCellData[] xOldData = m_xCellData;
        m_xCellData = new EnhancedCellData[m_iNumRows*m_iNumCols];
        
        for(int row=0; row<m_iNumRows; row++)
        {
            for(int col=0; col < m_iNumCols-1; col++)
            {
                m_xCellData[col+row * m_iNumCols] = xOldData[col+row * (m_iNumCols-1)];
            }
            
            m_xCellData[(m_iNumCols-1)+row * m_iNumCols] = new EnhancedCellData();
            m_xCellData[(m_iNumCols-1)+row * m_iNumCols].m_iRowSpan = 1;
            m_xCellData[(m_iNumCols-1)+row * m_iNumCols].m_iColSpan = 1;
        }
    }
    
    /**
     * доступность: public 
     * Описание: добавить строку к таблице.

     */
    public void addRow()
    {
        m_iNumRows++;
        EnhancedCellData[] xOldData = m_xCellData;
        m_xCellData = new EnhancedCellData[m_iNumRows * m_iNumCols];
        
        for(int row=0; row < m_iNumRows-1; row++)
        {
            for(int col=0; col<m_iNumCols; col++)
            {
                m_xCellData[col+row * m_iNumCols] = xOldData[col+row * m_iNumCols];
            }
        }
        for(int col = 0; col < m_iNumCols; col++)
        {
            m_xCellData[col+(m_iNumRows-1)*m_iNumCols] = new EnhancedCellData();
            m_xCellData[col+(m_iNumRows-1)*m_iNumCols].m_iRowSpan = 1;
            m_xCellData[col+(m_iNumRows-1)*m_iNumCols].m_iColSpan = 1;
        }
    }
    
    /**
     * доступность: public 
     * Описание: вставляет строку в указанную позицию.
     * Параметры: iPosToInsert - номер строки
     */
    public void insertRow(int iPosToInsert)
    {
        if(iPosToInsert == m_iNumRows){addRow();return;}

        if (isOutOfBounds(iPosToInsert, 0)) {throw new  ArrayIndexOutOfBoundsException();}

        m_iNumRows++;
        EnhancedCellData[] xOldData = m_xCellData;
        m_xCellData = new EnhancedCellData[m_iNumRows * m_iNumCols];
        
        for(int row = 0; row < iPosToInsert; row++) {
            for(int col = 0; col<m_iNumCols;col++) {
                m_xCellData[col+row * m_iNumCols] = xOldData[col+row * m_iNumCols];
            }
        }
        
        for(int row = iPosToInsert +1; row < m_iNumRows; row++) {
            for(int col = 0; col<m_iNumCols;col++) {
                m_xCellData[col+row * m_iNumCols] = xOldData[col+(row-1) * m_iNumCols];
            }
        }
        for(int col=0; col<m_iNumCols; col++) {
            m_xCellData[col+iPosToInsert*m_iNumCols] = new EnhancedCellData();
            m_xCellData[col+iPosToInsert*m_iNumCols].m_iRowSpan = 1;
            m_xCellData[col+iPosToInsert*m_iNumCols].m_iColSpan = 1;
        }
    }
    
    /**
     * доступность: public 
     * Описание: удаляет строку iRow.
     * Параметры: iRow - номер строки.
     */
    
    public void removeRow(int iRow)
    {
        if (isOutOfBounds(iRow, 0)) throw new  ArrayIndexOutOfBoundsException();
        m_iNumRows--;
        EnhancedCellData[] xOldData = m_xCellData;
        m_xCellData = new EnhancedCellData[m_iNumRows*m_iNumCols];
        
        for(int row = 0; row < iRow; row++)
        {
            for(int col = 0; col < m_iNumCols; col++)
            {
                m_xCellData[col+row * m_iNumCols] = xOldData[col+row * m_iNumCols];
            }
        }
        for(int row = iRow; row < m_iNumRows; row++)
        {
            for(int col = 0; col < m_iNumCols; col++)
            {
                m_xCellData[col+row * m_iNumCols] = xOldData[col+(row + 1) * m_iNumCols];
            }
        }
    }
    
    
    /**
     * доступность: public 
     * Описание: вернуть кол-во столбцов
     */
    public int getNumColumns()
    {
        return m_iNumCols;
    }
    
    
    /**
     * доступность: public 
     * Описание: вернуть кол-во строк
     * выход: int m_iNumRows
     */
    public int getNumRows()
    {
        return m_iNumRows;
    }
    
    
    /**
     * доступность: public 
     * Описание: установить размер таблицы
     * Параметры: (iNumRows,iNumCols) - число строк, столбцов
     */
    public void setSize(int iNumRows, int iNumCols)
    {
        m_iNumRows = iNumRows;
        m_iNumCols = iNumCols;
        m_xCellData = new EnhancedCellData[iNumRows*iNumCols];
        
        for(int i = 0; i < m_xCellData.length; i++)
        {
            m_xCellData[i] = new EnhancedCellData();
            m_xCellData[i].m_iColSpan = 1;
            m_xCellData[i].m_iRowSpan = 1;
        }
    }
    
    
    /**
     * доступность: protected 
     * Описание: вернуть false, если позиция не за границей таблицы,true - если позиция за границей
     * Параметры: (row,col)
     */
    protected boolean isOutOfBounds(int row, int col)
    {
        if((row < 0) || (m_iNumRows <= row)) return true;
        if((col < 0) || (m_iNumCols <= col)) return true;
        return false;
    }
    
    
    /**
     * доступность: protected 
     * Описание: вернуть false, если позиции не за границей таблицы,true - если хотя бы одна позиция за границей
     * Параметры: (rows[],cols[]) массив строк,массив столбцов
     */
    protected boolean isOutOfBounds(int[] rows, int[] cols)
    {
        for(int i = 0; i < rows.length; i++){
            if((rows[i] < 0) || (m_iNumRows <= rows[i])) return true;
        }
        for(int i = 0; i < cols.length; i++){
            if((cols[i] < 0) || (m_iNumCols <= cols[i])) return true;
        }
        return false;
    }
    
    /**
     * доступность: protected 
     * Описание: устанавливает значение value во все ячейки (row, column) двумерной таблицы target.
     * Параметры: (target,value,rows,columns) - (таблица,значение,строки,столбцы).
     */
    protected void setValues(Object[][] target,Object value,int[] rows,int[] columns) {
        for (int i = 0; i < rows.length; i++){
            int row = rows[i];
            for (int j = 0; j < columns.length; j++) {
                int column = columns[j];
                target[row][column]=value;
            }
        }
    }
}
