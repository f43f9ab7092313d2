/*
 * A Throwable that carries a service error code alongside its message.
 */
package ctrip.android.loginbase.util

class ServiceException(message: String, val errorCode: Int) : Throwable(message)
