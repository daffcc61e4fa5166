/*
 * Scores a ByteMatrix for two penalty rules and returns plain int totals. One rule charges long
 * runs of equal cells along rows and columns. The other charges the seven-cell 1:0:1:1:1:0:1
 * pattern next to four light cells in either direction. Both rules read the grid's backing array
 * from getArray and never write to it, so they can run on the same grid in any order. The rule-3
 * scan uses the two isWhite helpers, which clamp their ranges so a pattern at the grid edge still
 * counts.
 */
package com.google.zxing.qrcode.encoder;

/**
 * Holds two byte arrays handed in at construction and returned as is; the static methods score a
 * ByteMatrix grid and add nothing to the instance.
 */
class MaskUtil {
    private final byte[] dataBytes;
    private final byte[] errorCorrectionBytes;

    /**
     * Both arrays are stored as given, not copied, so later writes by the caller show through the
     * getters.
     */
    MaskUtil(byte[] data, byte[] errorCorrection) {
        this.dataBytes = data;
        this.errorCorrectionBytes = errorCorrection;
    }

    /**
     * Total run penalty, scanning rows first and then columns over the same grid.
     */
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        // Example: a 5 x 5 grid of one value has a run of 5 in each row and each column, scoring 5
        // * 3 + 5 * 3 = 30.
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    // Penalty for every run of five or more equal cells in a row (or column).
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean horizontal) {
        int i = 0;
        // When horizontal, i walks rows (getHeight()) and j walks columns; for columns the
        // two swap.
        int height = horizontal ? matrix.getHeight() : matrix.getWidth();
        int width = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bytes = matrix.getArray();
        int penalty = 0;
        // Each line is scanned on its own, so a run never carries over from the end of one line
        // into the next.
        while (i < height) {
            // Starting from -1 makes the first cell of each line open a new run.
            byte previous = -1;
            int runLength = 0;
            for (int j = 0; j < width; j++) {
                byte cell = horizontal ? bytes[i][j] : bytes[j][i];
                // Any byte value forms runs, including the -1 clear fill, not only 0 and 1.
                if (cell == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run of 5 costs 3 and each extra cell adds 1, so a run of 7 costs 7 - 5
                        // + 3 = 5.
                        penalty += (runLength - 5) + 3;
                    }
                    runLength = 1;
                    previous = cell;
                }
            }
            // Scores a run that reaches the end of the line, since no differing cell closes it.
            if (runLength >= 5) {
                penalty += (runLength - 5) + 3;
            }
            i++;
        }
        return penalty;
    }

    /**
     * True when no cell in [from, to) of the row equals 1. Bounds are clamped to the row, so a
     * range past an edge counts as light; an empty range gives true.
     */
    private static boolean isWhiteHorizontal(byte[] row, int from, int to) {
        int max = Math.max(from, 0);
        to = Math.min(to, row.length);
        from = max;
        // Light means any value other than 1, so cells holding 0 or -1 both pass.
        while (from < to) {
            if (row[from] == 1) {
                return false;
            }
            from++;
        }
        return true;
    }

    /**
     * Column form of the check above: rows [from, to) of one column, clamped to the grid height.
     */
    private static boolean isWhiteVertical(byte[][] bytes, int column, int from, int to) {
        int max = Math.max(from, 0);
        int min = Math.min(to, bytes.length);
        from = max;
        while (from < min) {
            if (bytes[from][column] == 1) {
                return false;
            }
            from++;
        }
        return true;
    }

    // Penalty for 1:0:1:1:1:0:1 patterns with four light cells on either side.
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        byte[][] bytes = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        // Each cell is tried as the start of both a horizontal and a vertical pattern, so one cell
        // can add up to 2 to count.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] row = bytes[y];
                // x + 6 < width keeps the seven-cell pattern inside the row. The light zone is the
                // four cells before it (x-4..x-1) or the four after it (x+7..x+10).
                if (x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1 && (isWhiteHorizontal(row, x - 4, x) || isWhiteHorizontal(row, x + 7, x + 11))) {
                    count++;
                }
                // Example: a vertical pattern starting at y = 0 clamps its upper zone to nothing,
                // so isWhiteVertical returns true and the match counts without needing the lower
                // zone.
                if (y + 6 < height && bytes[y][x] == 1 && bytes[y + 1][x] == 0 && bytes[y + 2][x] == 1 && bytes[y + 3][x] == 1 && bytes[y + 4][x] == 1 && bytes[y + 5][x] == 0 && bytes[y + 6][x] == 1 && (isWhiteVertical(bytes, x, y - 4, y) || isWhiteVertical(bytes, x, y + 7, y + 11))) {
                    count++;
                }
            }
        }
        // Each match, in either direction, costs 40.
        return count * 40;
    }

    public final byte[] getDataBytes() {
        return this.dataBytes;
    }

    public final byte[] getErrorCorrectionBytes() {
        return this.errorCorrectionBytes;
    }
}
