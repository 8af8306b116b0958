package de.welsabex.onair.phonegap.util

import java.util.Arrays

/**
 * Holds unique ints sorted ascending in values[0 until size]. Slots from size up to the capacity
 * hold stale data.
 */
class IntSet
/**
 * Creates a set with initial sizes and growing strategy
 * @param initialSize initial size of the integer set (default: 4)
 * @param growSize automatic grow size of the integer set (default: 4, minimal - 1 item)
 */
constructor(initialSize: Int = 4, growSize: Int = 4) : Cloneable {

    /**
     * sorted array of unique values
     */
    private var values = EMPTY

    /**
     * grow rate
     */
    private var growSize: Int = 0

    /**
     * number of allocated values
     * @return number of allocated values
     */
    var size: Int = 0
        private set

    init {
        // A non-positive initialSize uses the shared EMPTY array, and the first add grows it.
        values = if (initialSize > 0) IntArray(initialSize) else EMPTY
        // growSize is at least 1, so growing always makes room for the next value.
        this.growSize = if (growSize < 1) 1 else growSize
        this.size = 0
    }

    /**
     * binary search on sorted array
     * @param a sorted array
     * @param a_size size of array to search in
     * @param value value to search for
     * @return index or negative that represents -(insertion point) - 1
     */
    private fun binarySearch(a: IntArray, a_size: Int, value: Int): Int {
        var low = 0
        var high = a_size - 1
        while (low <= high) {
            // Infix ushr binds looser than +, so this is (low + high) ushr 1. The unsigned shift
            // keeps the midpoint correct even if the sum overflows Int.
            val mid = low + high ushr 1
            val midVal = a[mid]
            if (midVal < value) {
                low = mid + 1
            } else if (midVal > value) {
                high = mid - 1
            } else {
                return mid
            }
        }
        // inv() gives -(insertion point) - 1. Example: an insertion point of 2 yields -3.
        return low.inv()
    }

    /**
     * adds an value to this set
     * @param value value to add
     * @return true if value was added here
     */
    fun add(value: Int): Boolean {
        // already have value somewhere
        //
        if (binarySearch(values, size, value) >= 0) {
            return false
        }

        // reserve room for allocation (if required)
        //
        if (size == values.size) {
            // grow array
            //
            values = Helper.resize(values, size + growSize)
        }

        // put value and ensure correct array sorting afterwards
        //
        values[size++] = value
        // The value is appended and then only the used range is sorted, which costs a sort per
        // add.
        Arrays.sort(values, 0, size)

        return true
    }

    /**
     * removes an value from this set
     * @param value value to remove
     * @return true if value was removed, false otherwise
     */
    fun remove(value: Int): Boolean {
        if (size == 0) {
            return false
        }
        val index = binarySearch(values, size, value)
        if (index < 0) {
            return false
        }
        // If the removed value was the last one, shrinking size alone removes it.
        size--
        if (index == size) {
            return true
        }
        // Shifts the tail left by one. Example: removing 3 from [1,3,5] gives [1,5], with a stale
        // 5 left at index 2.
        System.arraycopy(values, index + 1, values, index, size - index)
        return true
    }

    /**
     * is this set have required value
     * @param value value to search for
     * @return true if set have value, false otherwise
     */
    fun has(value: Int): Boolean {
        return size > 0 && binarySearch(values, size, value) >= 0
    }

    /**
     * clears this set, the allocated memory left untouched
     */
    fun clear() {
        // Capacity and the stale values are kept.
        size = 0
    }

    /**
     * gets allocated value by index (searchable in range [0... size-1])
     * @param index index of value allocated in this set or exception
     * @return value
     */
    operator fun get(index: Int): Int {
        // Only indices below size are meaningful. The array bounds check applies to capacity, not
        // size.
        return values[index]
    }

    /**
     * creates a copy of the values of this set
     * @return array of allocated values in ascending order
     */
    fun toArray(): IntArray {
        if (size == 0) {
            return Helper.EMPTY_INT_ARRAY
        }
        if (size == values.size) {
            return values.clone()
        }
        val result = IntArray(size)
        System.arraycopy(values, 0, result, 0, size)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other is IntSet && size == other.size) {
            // Only the first size values are compared. Capacity and growSize do not matter for
            // equality.
            val size = size
            if (size > 0) {
                val data0 = values
                val data1 = other.values
                for (i in 0 until size) {
                    if (data0[i] != data1[i]) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * is this set is empty
     * @return true if this set is empty, false otherwise
     */
    fun isEmpty(): Boolean {
        return size == 0
    }

    /**
     * counts the number of the values which are less then or equal to given value
     * @param value value to compare
     * @return count of values starting from 0 that are "less then" or "equal to" the value
     */
    fun countLessOrEqual(value: Int): Int {
        // Linear scan. For [2,5,9]: value 5 gives 2, 6 gives 2, 1 gives 0, and 10 gives 3.
        if (size > 0) {
            for (i in 0 until size) {
                val value_i = values[i]
                if (value_i >= value) {
                    return if (value_i == value) i + 1 else i
                }
            }
        }
        return size
    }

    /**
     * find a position of the values which is less or equal to given value
     * @param value value to compare
     * @return index of the largest value that is less or equal to given value
     */
    fun indexOfLessOrEqual(value: Int): Int {
        // For [2,5,9]: value 5 gives 1, 6 gives 1, and 1 gives -1. An empty set gives -1.
        if (size > 0) {
            for (i in 0 until size) {
                val value_i = values[i]
                if (value_i >= value) {
                    return if (value_i > value) i - 1 else i
                }
            }
        }
        return size - 1
    }

    public override fun clone(): IntSet {
        var clone: IntSet? = null
        try {
            clone = super.clone() as IntSet
            // The array is copied so changes to the clone do not reach this set. An empty clone
            // shares EMPTY.
            clone!!.values = if (size == 0) EMPTY else values.clone()
        } catch (e: CloneNotSupportedException) {
            // Cloneable is implemented, so this is not expected
        }

        return clone!!
    }

    /**
     * set an integer set value (copying)
     * @param other integer set to get values from
     */
    fun set(other: IntSet) {
        size = other.size
        // The array is reallocated, at the exact size, only when the current capacity is too
        // small. growSize stays as it is.
        if (size > values.size) {
            values = IntArray(size)
        }
        if (size > 0) {
            System.arraycopy(other.values, 0, values, 0, size)
        }
    }

    /**
     * polynomial hash over the used values and the size
     */
    override fun hashCode(): Int {
        var hash = 1
        for (i in 0 until size) {
            hash = hash * 31 + values[i]
        }
        return hash * 31 + size
    }

    companion object {

        /**
         * shared empty IntArray instance
         */
        private val EMPTY = IntArray(0)
    }
}
