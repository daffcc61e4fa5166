package com.google.zxing.e.b;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Cells are stored row-major as [height][width], while accessors take (x, y) and index [y][x].
 */
public final class b_2 {
    private final byte[][] a;
    private final int b;
    private final int c;

    public b_2(int width, int height) {
        this.a = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{height, width});
        this.b = width;
        this.c = height;
    }

    public final byte a(int x, int y) {
        return this.a[y][x];
    }

    /**
     * a() is the height and b() is the width, the reverse of the constructor's argument order.
     */
    public final int a() {
        return this.c;
    }

    // Fills every cell with -1; the argument is not used.
    public final void a(byte value) {
        byte[][] rows = this.a;
        for (byte[] row : rows) {
            Arrays.fill(row, (byte) -1);
        }
    }

    public final void a(int x, int y, int value) {
        // The int value is truncated to a byte.
        this.a[y][x] = (byte) value;
    }

    public final void a(int x, int y, boolean value) {
        this.a[y][x] = (byte) (value ? 1 : 0);
    }

    public final int b() {
        return this.b;
    }

    /**
     * Returns the backing array itself, so writes to it change this grid.
     */
    public final byte[][] c() {
        return this.a;
    }

    @Override
    public final String toString() {
        // Reserves two characters per cell plus 2; a 21 x 21 grid reserves 884. Newlines are not
        // counted, so the builder may still grow.
        StringBuilder stringBuilder = new StringBuilder((this.b * 2 * this.c) + 2);
        for (int y = 0; y < this.c; y++) {
            byte[] row = this.a[y];
            for (int x = 0; x < this.b; x++) {
                switch (row[x]) {
                    case (byte) 0:
                        stringBuilder.append(" 0");
                        break;
                    case (byte) 1:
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
