/*
 * Checks the running totals of the OCR stock-in grid. Rows are keyed by the text in their first
 * cell and columns by their header. Adding a count to a cell also updates that row's total column,
 * the totals row and the grid's total.
 */
package cn.valririo.www.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The OCR stock-in grid: colour rows, size columns, a total column and a totals row. */
@RunWith(RobolectricTestRunner.class)
public class FlowInOcrTypeProductTest {

    /**
     * Builds a row with four cells to match the four headers, and puts its label in cell 0.
     */
    private static OcrTableColumn row(String first) {
        OcrTableColumn row = new OcrTableColumn(4);
        row.update(0, first);
        return row;
    }

    @Test
    public void addingToACellUpdatesItsRowColumnAndGrandTotals() {
        FlowInOcrTypeProduct grid = new FlowInOcrTypeProduct();
        grid.setColumns(new ArrayList<>(Arrays.asList("color", "M", "L", "total")));
        grid.setColumnData(new ArrayList<>(Arrays.asList(row("red"), row("blue"), row("sum"))));

        // Traced: red gets M 2 and L 1, so its total is 3. Column M gets 2 from red and 4 from
        // blue, so it sums to 6. The grand total is 3 + 4 = 7.
        grid.addColorSizeNum("red", "M", 2);
        grid.addColorSizeNum("red", "L", 1);
        grid.addColorSizeNum("blue", "M", 4);

        assertEquals("3", grid.getColorSizeNum("red", "total"));
        assertEquals("6", grid.getColorSizeNum("sum", "M"));
        assertEquals("7", grid.getColorSizeNum("sum", "total"));
        assertEquals(7, grid.getTotalNum());

        // Adding -4 brings blue's M back to 0. The cell then reads as an empty string, and the
        // totals row for M drops to 2.
        grid.addColorSizeNum("blue", "M", -4);
        assertEquals("", grid.getColorSizeNum("blue", "M"));
        assertEquals("2", grid.getColorSizeNum("sum", "M"));
    }
}
