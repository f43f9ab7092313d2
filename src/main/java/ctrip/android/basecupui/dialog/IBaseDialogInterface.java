package ctrip.android.basecupui.dialog;

/** Callbacks of the base dialogs. */
public interface IBaseDialogInterface {

    /** A dialog button was tapped. */
    interface IbuttonOnClickListener {
        void onClick();
    }
}
