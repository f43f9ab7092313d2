package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * The map markers container declares no props and no commands of its own.
 */
public interface AdapterMapMarkersContainerManagerInterface<T extends View> {
}
