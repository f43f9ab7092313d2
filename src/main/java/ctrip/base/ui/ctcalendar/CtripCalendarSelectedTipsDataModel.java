/*
 * Holds toast text, its distance from the bottom, a corner label and a left-side flag.
 */
package ctrip.base.ui.ctcalendar;

import ctrip.foundation.ProguardKeep;

/**
 * 显示boadingMark
 */
@ProguardKeep
public class CtripCalendarSelectedTipsDataModel {

	public String toast;// boadingMark

	public int toastBottomDistance;// toast距离底部的距离

	public String lable;// toast左上角的标签

	public boolean isLeft;


}
