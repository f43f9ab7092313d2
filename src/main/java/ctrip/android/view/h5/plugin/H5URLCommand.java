package ctrip.android.view.h5.plugin;

/** A page's call under the plugin command's older name; read the same way. */
public class H5URLCommand extends ctrip.android.view.h5v2.plugin.H5URLCommand {
    public H5URLCommand(String command) {
        super(command);
    }

    public H5URLCommand(String command, String mode) {
        super(command, mode);
    }

    /** the same call, read again under this name */
    public H5URLCommand(ctrip.android.view.h5v2.plugin.H5URLCommand command) {
        super(command.toString());
    }
}
