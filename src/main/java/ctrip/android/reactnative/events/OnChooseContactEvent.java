package ctrip.android.reactnative.events;

import android.net.Uri;

/** Posted on the event bus when a contact pick asked for under id has finished. */
public class OnChooseContactEvent {
    public String id;
    public boolean success;
    public Uri contactUri;

    public OnChooseContactEvent(String id, boolean success, Uri contactUri) {
        this.id = id;
        this.success = success;
        this.contactUri = contactUri;
    }
}
