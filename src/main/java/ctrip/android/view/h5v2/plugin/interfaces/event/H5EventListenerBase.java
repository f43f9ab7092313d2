/*
 * Base listener contract: each implementer supplies its current H5URLCommand.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

import ctrip.android.view.h5v2.plugin.H5URLCommand;

public interface H5EventListenerBase {
    public H5URLCommand getUrlCommand();
}
