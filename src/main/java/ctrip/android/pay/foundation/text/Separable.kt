/*
 * Keeps an ordered list of items parsed from delimited text by a subclass's split, and offers
 * set-like appends, removal, sorting and joining back into text. The parsing constructor calls the
 * abstract split before subclass properties are initialised, so split must not depend on subclass
 * state. Append and sort calls can be chained because they return this.
 */
package ctrip.android.pay.foundation.text

import java.util.Arrays

abstract class Separable<T> {
    protected val value = ArrayList<T>(4)

    constructor() {
    }

    constructor(text: String?, delimiter: String) {
        val result = split(text, delimiter)
        if (result != null) {
            value.addAll(result)
        }
    }

    constructor(text: String?) : this(text, "|")

    /**
     * Skips items already present, so repeated appends keep a single copy; obligedAppend adds
     * duplicates.
     */
    open fun append(t: T): Separable<T> {
        if (value.contains(t)) {
            return this
        }
        value.add(t)
        return this
    }

    open fun obligedAppend(t: T): Separable<T> {
        value.add(t)
        return this
    }

    /**
     * An index outside 0..size is ignored without error, as is an item already present.
     */
    open fun append(index: Int, t: T): Separable<T> {
        if (value.contains(t)) {
            return this
        }
        if (index <= value.size && index >= 0) {
            value.add(index, t)
        }
        return this
    }

    override fun toString(): String {
        return toString("|")
    }

    /**
     * Joins the items with the separator, e.g. [1,2,3] with "," gives "1,2,3"; an empty list gives
     * an empty string.
     */
    open fun toString(split: String): String {
        val iterator = value.iterator()
        val builder = StringBuilder()
        if (iterator.hasNext()) {
            builder.append(iterator.next())
        }
        while (iterator.hasNext()) {
            builder.append(split).append(iterator.next())
        }
        return builder.toString()
    }

    open fun contains(t: T): Boolean {
        return value.contains(t)
    }

    open fun remove(t: T) {
        value.remove(t)
    }

    open fun clear() {
        value.clear()
    }

    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    open fun sort(): Separable<T> {
        // Sorts a copied array by natural order and then refills the list; the items must be
        // Comparable, or Arrays.sort throws ClassCastException.
        val tmp = (value as java.util.Collection<T>).toArray() as Array<T>
        Arrays.sort(tmp)
        clear()
        for (index in tmp) {
            obligedAppend(index)
        }
        return this
    }

    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun sort(c: Comparator<T>): Separable<T> {
        val tmp = (value as java.util.Collection<T>).toArray() as Array<T>
        Arrays.sort(tmp, c)
        clear()
        for (index in tmp) {
            obligedAppend(index)
        }
        return this
    }

    fun size(): Int {
        return value.size
    }

    fun isEmpty(): Boolean {
        return value.isEmpty()
    }

    operator fun get(index: Int): T {
        return value[index]
    }

    abstract fun split(text: String?, delimiter: String): ArrayList<T>?
}
