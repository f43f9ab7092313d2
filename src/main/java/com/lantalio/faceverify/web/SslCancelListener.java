/*
 * Dialog button listener that cancels the pending load of a page whose certificate check failed,
 * through the stored SSL error handler.
 */
package com.lantalio.faceverify.web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener{
    final SslErrorHandler handler ;
    SslCancelListener(WebActivity activity, SslErrorHandler sslErrorHandler){
        this.handler = sslErrorHandler;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
