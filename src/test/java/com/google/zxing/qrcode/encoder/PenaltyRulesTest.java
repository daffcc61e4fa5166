/*
 * Builds small matrices of dark and light cells from strings and checks two QR mask penalty rules
 * on them. Rule 1 charges runs of five or more same-coloured cells in rows and columns. Rule 3
 * charges a finder-like dark pattern bordered by four light cells.
 */
package com.google.zxing.qrcode.encoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PenaltyRulesTest {

    /**
     * Width is the first row's length and height is the row count, so every row must be as long as
     * the first; '1' sets a dark cell.
     */
    private static ByteMatrix grid(String... rows) {
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                matrix.set(x, y, rows[y].charAt(x) == '1');
            }
        }
        return matrix;
    }

    @Test
    public void runsOfFiveOrMoreCostThreePlusOnePerExtraCell() {
        // Row: a run of 7 ones (7 - 5 + 3 = 5), then 0 1 0 (short runs, no cost).
        // Columns: each column alternates, no long runs.
        assertEquals(5, MaskUtil.applyMaskPenaltyRule1(grid("1111111010", "0101010101")));
        // Two runs of exactly five, one closed by a differing cell and one by the end of the line.
        assertEquals(6, MaskUtil.applyMaskPenaltyRule1(grid("0000011111", "1010101010")));
    }

    @Test
    public void finderLikePatternWithFourLightCellsCostsForty() {
        assertEquals(40, MaskUtil.applyMaskPenaltyRule3(grid("00001011101")));
        // Without light cells on either side the pattern costs nothing.
        assertEquals(0, MaskUtil.applyMaskPenaltyRule3(grid("11011011101111")));
    }
}
