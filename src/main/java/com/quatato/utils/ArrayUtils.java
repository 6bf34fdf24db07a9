/*
 * Finds the minimum or maximum of an int array in one linear pass, returning a boxed Integer, or
 * null for an empty array.
 */
package com.quatato.utils;

import android.support.annotation.Nullable;

public class ArrayUtils {

    @Nullable
    public static Integer min(int[] input) {
        final int inputLength = input.length;
        if (inputLength == 0) {
            return null;
        }

        // Starts from the first element, so {3, 1, 2} gives min 1 after two comparisons. A
        // single-element array returns that element.
        Integer minValue = input[0];

        for (int i = 1; i < inputLength; i++) {
            if (minValue > input[i]) {
                minValue = input[i];
            }
        }
        return minValue;
    }

    @Nullable
    public static Integer max(int[] input) {
        final int inputLength = input.length;
        if (inputLength == 0) {
            return null;
        }

        Integer maxValue = input[0];

        for (int i = 1; i < inputLength; i++) {
            if (maxValue < input[i]) {
                maxValue = input[i];
            }
        }
        return maxValue;
    }
}
