/*
 * Holds the process-wide Application that AppInfoUtils reads; it stays null until assigned.
 */
package ctrip.android.sephone.apiutils.jazz

import android.app.Application

class ApplicationHolder {

    companion object {
        var currentApplication: Application? = null

        val applicationNullTag = "applicationNullTag"
    }
}
