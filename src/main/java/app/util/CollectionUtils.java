package app.util;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The Kotlin collection helpers the effects call, reachable from Java under these names.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A new mutable list of the elements, so entries can be removed from it. */
    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return CollectionsKt.mutableListOf(elements);
    }

    public static int[] toIntArray(Collection<Integer> collection) {
        return CollectionsKt.toIntArray(collection);
    }

    public static float[] toFloatArray(Collection<Float> collection) {
        return CollectionsKt.toFloatArray(collection);
    }
}
