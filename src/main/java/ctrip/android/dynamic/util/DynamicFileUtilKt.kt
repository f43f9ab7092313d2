/*
 * Treats two collections as equal when their sizes match and each element of either is contained
 * in the other, ignoring order.
 */
package ctrip.android.dynamic.util

infix fun <T> Collection<T>.deepEqualToIgnoreOrder(other: Collection<T>): Boolean {
    return if (this === other) {
        true
    } else if (this.size != other.size) {
        false
    } else !this.asSequence().map(other::contains).contains(false) &&
        !other.asSequence().map(this::contains).contains(false)
}
