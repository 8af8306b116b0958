package de.welsabex.onair.phonegap.util

/**
 * LongSparseIntArrays map longs to ints.  Unlike a normal array of ints,
 * there can be gaps in the indices.  It is intended to be more memory efficient
 * than using a HashMap to map Longs to Integers, both because it avoids
 * auto-boxing keys and values and its data structure doesn't rely on an extra entry object
 * for each mapping.
 *
 *
 *
 * Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys.  The implementation is not intended to be appropriate for
 * data structures
 * that may contain large numbers of items.  It is generally slower than a traditional
 * HashMap, since lookups require a binary search and adds and removes require inserting
 * and deleting entries in the array.
 *
 *
 *
 * It is possible to iterate over the items in this container using
 * [.keyAt] and [.valueAt]. Iterating over the keys using
 * <code>keyAt(int)</code> with ascending values of the index will return the
 * keys in ascending order, or the values corresponding to the keys in ascending
 * order in the case of <code>valueAt(int)</code> is used.
 */
class LongSparseIntArray
  /**
   * Creates a new LongSparseIntArray containing no mappings that will not
   * require any additional memory allocation to store the specified
   * number of mappings.
   */
@JvmOverloads constructor(
    initialCapacity: Int = 10
) : Cloneable {

    // Placeholders only; init replaces both arrays before any use.
    private var keys = LongArray(0)
    private var values = IntArray(0)

    /**
     * Returns the number of key-value mappings that this LongSparseIntArray
     * currently stores.
     */
    var size = 0
        private set

    init {
        // With the default of 10 this gives a capacity of 13, so the first 13 mappings need no
        // regrowth.
        val initialCapacityOfIntArray = idealIntArraySize(initialCapacity)
        keys = LongArray(initialCapacityOfIntArray)
        values = IntArray(initialCapacityOfIntArray)
        size = 0
    }

    val isEmpty: Boolean
        get() = size == 0

    /**
     * Creates a copy of all key-value mappings.
     * @see .append
     *
     * @see .put
     */
    public override fun clone(): LongSparseIntArray {
        var clone: LongSparseIntArray? = null
        try {
            // super.clone copies the fields by reference, so both arrays are cloned below to keep
            // the copy independent of this one.
            clone = super.clone() as LongSparseIntArray
            clone.keys = this.keys.clone()
            clone.values = this.values.clone()
        } catch (cnse: CloneNotSupportedException) {
            /* ignore */
        }

        // This class implements Cloneable, so the catch is not expected to run; if it did, clone
        // would stay null and this would throw.
        return clone!!
    }

    /**
     * Gets the int mapped from the specified key, or [valueIfKeyNotFound]
     * (<code>0</code> by default) if no such mapping has been made.
     */
    operator fun get(key: Long, valueIfKeyNotFound: Int = 0): Int {
        // Only the first size slots are searched; slots beyond it may hold leftover keys.
        val i = binarySearch(keys, 0, size, key)
        return if (i < 0) {
            valueIfKeyNotFound
        } else {
            values[i]
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    fun delete(key: Long) {
        val i = LongSparseIntArray.binarySearch(keys, 0, size, key)

        if (i >= 0) {
            removeAt(i)
        }
    }

    fun removeAt(index: Int) {
        // Index must be below size, otherwise the copy length is negative and arraycopy throws.
        // The vacated last slot is not cleared.
        System.arraycopy(keys, index + 1, keys, index, size - (index + 1))
        System.arraycopy(values, index + 1, values, index, size - (index + 1))
        size--
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    fun put(key: Long, value: Int) {
        var i = LongSparseIntArray.binarySearch(keys, 0, size, key)

        if (i >= 0) {
            values[i] = value
        } else {
            // Recovers the insertion point from the negative search result, e.g. -3 becomes 2.
            i = i.inv()

            // The arrays are full, so both grow to the same new capacity before the shift below.
            if (size >= keys.size) {
                val n = idealIntArraySize(size + 1)

                val nkeys = LongArray(n)
                val nvalues = IntArray(n)

                System.arraycopy(keys, 0, nkeys, 0, keys.size)
                System.arraycopy(values, 0, nvalues, 0, values.size)

                keys = nkeys
                values = nvalues
            }

            // Shifts later entries up by one so the keys stay in ascending order after the insert.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i)
                System.arraycopy(values, i, values, i + 1, size - i)
            }

            keys[i] = key
            values[i] = value
            size++
        }
    }

    /**
     * Returns the key from the <code>index</code>th key-value mapping that this
     * LongSparseIntArray stores.
     *
     *
     * The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and `keyAt(size()-1)` will return the largest
     * key.
     */
    fun keyAt(index: Int): Long {
        // The index is checked only against capacity, not size, so it should stay below size.
        return keys[index]
    }

    /**
     * Returns the value from the <code>index</code>th key-value mapping that this
     * LongSparseIntArray stores.
     *
     *
     * The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.
     */
    fun valueAt(index: Int): Int {
        return values[index]
    }

    /**
     * Returns the index for which [.keyAt] would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    fun indexOfKey(key: Long): Int {
        return LongSparseIntArray.binarySearch(keys, 0, size, key)
    }

    /**
     * Returns an index for which [.valueAt] would return the
     * specified value, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     */
    fun indexOfValue(value: Int): Int {
        // Scans in index order and returns the lowest matching index.
        for (i in 0..size - 1) {
            if (values[i] == value) {
                return i
            }
        }

        return -1
    }

    /**
     * Removes all key-value mappings from this LongSparseIntArray.
     */
    fun clear() {
        // Only the count is reset; the arrays keep their capacity and old contents, which are
        // ignored from now on.
        size = 0
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    fun append(key: Long, value: Int) {
        // A key equal to or below the current last key goes through put, which keeps keys unique
        // and sorted.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value)
            return
        }

        var ps = size
        if (ps >= keys.size) {
            val n = idealIntArraySize(ps + 1)

            val nkeys = LongArray(n)
            val nvalues = IntArray(n)

            System.arraycopy(keys, 0, nkeys, 0, keys.size)
            System.arraycopy(values, 0, nvalues, 0, values.size)

            keys = nkeys
            values = nvalues
        }

        keys[ps] = key
        values[ps] = value
        ps++
        size = ps
    }

    // Replaces the value at an existing index and returns the previous one; the keys are
    // unchanged.
    fun putValueAt(index: Int, value: Int): Int {
        val old = values[index]
        values[index] = value
        return old
    }

    fun put(array: LongSparseIntArray) {
        // Every key goes through put's search, so the iteration order does not change the result.
        for (i in array.size - 1 downTo 0) {
            put(array.keyAt(i), array.valueAt(i))
        }
    }

    /**
     * Lists the keys of this array.
     */
    override fun toString(): String {
        val buffer = StringBuilder()
        buffer.append("Array start\n")
        for (i in 0..size - 1) {
            if (i > 0) {
                buffer.append(", ")
            }
            buffer.append(keys[i])
        }
        buffer.append("\nArray end\n")
        return buffer.toString()
    }

    companion object {

        private fun idealIntArraySize(need: Int): Int {
            // Works in bytes at 4 per entry and rounds up to the smallest 2^x - 12 that fits. For
            // example, need 10 gives 40 bytes, rounded to 52, so the capacity is 13; need 0 gives
            // capacity 1.
            var need = need * 4
            var x = 4
            while (x < 32) {
                if (need <= (1 shl x) - 12) {
                    need = (1 shl x) - 12
                    break
                }
                x++
            }
            // If no x up to 31 fits, need is returned unchanged.
            return need / 4
        }

        /**
         * Requires a[start until start + len] to be sorted ascending. Returns the index of key, or
         * the inverted insertion point, e.g. [2, 5, 9] with key 6 returns -3.
         */
        private fun binarySearch(a: LongArray, start: Int, len: Int, key: Long): Int {
            // lo and hi start one outside each end; the loop keeps a[lo] < key <= a[hi], treating
            // the out-of-range ends as sentinels.
            var lo = start - 1
            var hi = start + len
            val requestedKey = key
            while (hi - lo > 1) {
                val mid = (lo + hi) / 2
                if (a[mid] < requestedKey)
                    lo = mid
                else
                    hi = mid
            }
            // Every element is below key, so the insertion point is past the end and a[hi] must
            // not be read.
            if (hi == start + len) {
                return (start + len).inv()
            }
            if (a[hi] == requestedKey) {
                // key found
                return hi
            } else {
                // key not found
                return hi.inv()
            }
        }
    }
}
