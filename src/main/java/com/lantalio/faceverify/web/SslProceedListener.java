/*
 * Dialog button listener that continues loading a page despite its certificate error, by calling
 * proceed on the stored handler.
 */
package com.lantalio.faceverify.web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener{
    final SslErrorHandler handler ;
    SslProceedListener(WebActivity activity, SslErrorHandler sslErrorHandler){
        this.handler = sslErrorHandler;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
