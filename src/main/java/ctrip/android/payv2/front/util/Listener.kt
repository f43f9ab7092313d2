package ctrip.android.payv2.front.util
