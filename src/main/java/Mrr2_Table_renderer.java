/**
 * Ячейки таблицы МРР2: та же отрисовка с переносом строк, что у МРР1.
 */
public class Mrr2_Table_renderer extends Mrr1_Table_renderer {
}
