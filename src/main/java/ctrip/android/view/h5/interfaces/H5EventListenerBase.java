/*
 * Base for H5 listeners, exposing the command currently being handled.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

/** 提供当前的URLCommand
 */
public interface H5EventListenerBase {
    H5URLCommand getUrlCommand();
}
