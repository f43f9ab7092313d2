/*
 * Declares an empty public class with no fields or methods.
 */
package ctrip.android.call.ui;

public class CallNotificationView {
}
