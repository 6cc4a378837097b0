/*
 * Small collection helpers: adding only non-null values, compacting lists, mapping elements to
 * their index, and hash containers presized for an expected count.
 */
package app.util

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

fun <T: Any> MutableCollection<in T>.addIfNotNull(value: T?) {
    if (value != null) {
        this.add(value)
    }
}

// Initial capacity for a hash container expected to hold the given number of entries
private fun hashCapacity(expectedSize: Int): Int {
    if (expectedSize < 3) {
        return 3
    } else {
        // For 9 entries this gives 9+3+1=13, and 13 at the default 0.75 load factor holds 9
        // without resizing.
        return expectedSize + expectedSize / 3 + 1
    }
}

fun <T> ArrayList<T>.compactList(): List<T> {
    return when {
        isEmpty() -> emptyList()
        size == 1 -> listOf(first())
        else -> {
            trimToSize()
            // Lists of two or more come back as this same mutable instance.
            return this
        }

    }
}

fun <T> Iterable<T>.associateWithIndex(): Map<T, Int> {
    var resultIdx = 0;
    val buffer = LinkedHashMap<T, Int>()
    for (key in this) {
        // A repeated key keeps its first position but takes its last index, so [a, b, a] gives
        // {a=2, b=1}.
        buffer.put(key, resultIdx);
        resultIdx ++;
    }
    return buffer
}

fun <K, V> newHashMap(expectedSize: Int): HashMap<K, V> {
    return HashMap(hashCapacity(expectedSize))
}

fun <T> newHashSet(expectedSize: Int): HashSet<T> {
    return HashSet(hashCapacity(expectedSize))
}

fun <T> newLinkedHashSet(expectedSize: Int): LinkedHashSet<T> {
    return LinkedHashSet(hashCapacity(expectedSize))
}
