/*
 * Static array helpers in the style of java.util.Arrays: linear search, copying, concatenation and
 * list-to-array conversion. Copies pad with default values (0, false or null) when the new length
 * is larger than the source and cut off the end when it is smaller.
 */
package ctrip.android.crunner.log.logcat;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayUtil {
    /**
     * Calls vt.equals, so a null vt throws NullPointerException, while null elements in arr are
     * fine; returns the first matching index or -1.
     */
    public static <T> int indexOf(final T[] arr, T vt) {
        for (int i = 0; i < arr.length; i++) {
            if (vt.equals(arr[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The result length is always end minus start, and slots past the source's end stay 0: for
     * length 5, start 3 and end 7, the result has 4 slots, 2 copied values and 2 zeros.
     */
    public static int[] copyOfRange(int[] original, int start, int end) {
        if (start > end) throw new IllegalArgumentException();
        if (original.length < start || start < 0) throw new ArrayIndexOutOfBoundsException();
        int originalLength = end - start;
        int resultLength = Math.min(originalLength, original.length - start);
        int[] result = new int[originalLength];
        System.arraycopy(original, start, result, 0, resultLength);
        return result;
    }

    public static boolean[] copyOf(boolean[] original, int newLength) {
        boolean[] result = new boolean[newLength];
        System.arraycopy(original, 0, result, 0, Math.min(original.length, newLength));
        return result;
    }

    public static int[] copyOf(int[] original, int newLength) {
        int[] result = new int[newLength];
        System.arraycopy(original, 0, result, 0,
                Math.min(original.length, newLength));
        return result;
    }

    /**
     * Passes original.getClass() so the copy keeps the source's runtime array type, for example
     * String[] rather than Object[].
     */
    public static <T> T[] copyOf(T[] original, int newLength) {

        return (T[])copyOf(original, newLength, original.getClass());
    }

    /**
     * Object[] gets a plain array; any other type is created by reflection from its component
     * type, and arraycopy throws ArrayStoreException for an element that doesn't fit.
     */
    public static <T, U> T[] copyOf(U[] original, int newLength, Class<? extends T[]> newType) {
        @SuppressWarnings("unchecked")
        T[] copy = ((Object)newType == (Object)Object[].class)
                ? (T[]) new Object[newLength]
                : (T[]) Array.newInstance(newType.getComponentType(), newLength);
        System.arraycopy(original, 0, copy, 0,
                Math.min(original.length, newLength));
        return copy;
    }

    /**
     * Puts a's elements first, then b's, in a new array of the combined length; neither input is
     * changed.
     */
    public static Object[] concatenate(Object[] a, Object[] b) {
        Object[] r = new Object[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            r[a.length + i] = b[i];
        }
        return r;
    }

    public static int[] concatenate(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            r[a.length + i] = b[i];
        }
        return r;
    }

    public static boolean[] concatenate(boolean[] a, boolean[] b) {
        boolean[] r = new boolean[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            r[a.length + i] = b[i];
        }
        return r;
    }

    public static boolean contains(int[] array, final int e) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == e) return true;
        }
        return false;
    }

    /**
     * Builds the array from itemClass, so the result really has that element type and
     * RuntimeHelper.exec can pass it as String[].
     */
    public static <T> T[] toArray(List<T> list, Class<T> itemClass) {
        T[] out = (T[])Array.newInstance(itemClass, list.size());
        for (int i = 0; i < list.size(); ++i) {
            out[i] = list.get(i);
        }
        return out;
    }
}
