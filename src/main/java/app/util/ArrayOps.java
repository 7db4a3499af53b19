package app.util;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;

/**
 * The Kotlin array helpers the effects call, reachable from Java under these names.
 */
public final class ArrayOps {
    private ArrayOps() {
    }

    /**
     * Copies source into destination; mask bits 2, 4 and 8 select the defaults of the destination
     * offset (0), the start (0) and the end (source length).
     */
    public static float[] copyInto$default(float[] source, float[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArraysKt.copyInto(source, destination, (mask & 2) != 0 ? 0 : destinationOffset,
                (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? source.length : endIndex);
    }

    /** The values of array that are not in other. */
    public static Set<Integer> minus(int[] array, Iterable<Integer> other) {
        return ArraysKt.subtract(array, other);
    }

    public static Iterable<Integer> asIterable(int[] array) {
        return ArraysKt.asIterable(array);
    }

    public static boolean contains(int[] array, int value) {
        return ArraysKt.contains(array, value);
    }

    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }
}
