/*
 * Checks that an index region fits inside an array and throws when it does not.
 */
package app.http;

import auth.HttpComponent;

import ranges.RegionCheck;

public class ArrayRanges implements HttpComponent, RegionCheck {
    public ArrayRanges() {
    }

    public static void checkRegion(int length, int regionStart, int regionLength) {
        // The OR of two ints is negative when either is negative; for length 10, start 8 and
        // regionLength 3, 10 - 8 = 2 < 3, so it throws.
        if ((regionStart | regionLength) < 0 || regionStart > length || length - regionStart < regionLength) {
            throw new ArrayIndexOutOfBoundsException("length=" + length + "; regionStart=" + regionStart + "; regionLength=" + regionLength);
        }
    }
}
