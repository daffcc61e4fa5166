/*
 * A fixed-size grid of byte cells: every cell starts at 0, is written through set, and is read
 * through get or the raw array. toString prints 0 and 1 as digits and any other value as blank.
 * MaskUtil reads the same backing array directly to score the grid, so writes made through either
 * path are seen by both.
 */
package com.google.zxing.qrcode.encoder;

import java.util.Arrays;

/**
 * Cells are stored row-major as [height][width], while accessors take (x, y) and index [y][x].
 */
public final class ByteMatrix {
    private final byte[][] bytes;
    private final int width;
    private final int height;

    /**
     * The size is fixed here. A negative width or height throws NegativeArraySizeException, and
     * every new cell holds 0.
     */
    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public final byte get(int x, int y) {
        // There is no bounds check beyond the array's own, so an x or y outside the grid throws
        // ArrayIndexOutOfBoundsException.
        return this.bytes[y][x];
    }

    public final int getHeight() {
        return this.height;
    }

    // Fills every cell with -1; the argument is not used.
    public final void clear(byte value) {
        for (byte[] row : this.bytes) {
            Arrays.fill(row, (byte) -1);
        }
    }

    /**
     * Only the low 8 bits are kept, so 257 stores 1 and 255 stores -1.
     */
    public final void set(int x, int y, int value) {
        // The int value is truncated to a byte.
        this.bytes[y][x] = (byte) value;
    }

    public final void set(int x, int y, boolean value) {
        // true stores 1 and false stores 0, the two values toString prints as digits.
        this.bytes[y][x] = (byte) (value ? 1 : 0);
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Returns the backing array itself, so writes to it change this grid.
     */
    public final byte[][] getArray() {
        return this.bytes;
    }

    @Override
    public final String toString() {
        // Reserves two characters per cell plus 2; a 21 x 21 grid reserves 884. Newlines are not
        // counted, so the builder may still grow.
        StringBuilder stringBuilder = new StringBuilder((this.width * 2 * this.height) + 2);
        for (int y = 0; y < this.height; y++) {
            byte[] row = this.bytes[y];
            for (int x = 0; x < this.width; x++) {
                switch (row[x]) {
                    case 0:
                        stringBuilder.append(" 0");
                        break;
                    case 1:
                        stringBuilder.append(" 1");
                        break;
                    // Any cell that is not 0 or 1, such as the -1 fill, prints as two spaces.
                    default:
                        stringBuilder.append("  ");
                        break;
                }
            }
            stringBuilder.append('\n');
        }
        return stringBuilder.toString();
    }
}
