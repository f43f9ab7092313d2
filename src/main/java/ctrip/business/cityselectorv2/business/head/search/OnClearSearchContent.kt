/*
 * Declares a callback contract with one no-argument clear() method.
 */
package ctrip.business.cityselectorv2.business.head.search

interface OnClearSearchContent {
    fun clear()
}
