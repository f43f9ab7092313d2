package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.server.model.ShowSortEntityModel

/**
 * Orders the server's pay type sort entries by itemSort, smallest first.
 */
class PayComparator : Comparator<ShowSortEntityModel> {
    override fun compare(o1: ShowSortEntityModel, o2: ShowSortEntityModel): Int = o1.itemSort.compareTo(o2.itemSort)
}
