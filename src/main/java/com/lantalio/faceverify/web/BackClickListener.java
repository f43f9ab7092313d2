/*
 * Routes a click on the back view to the activity's back handling, which steps back through page
 * history first.
 */
package com.lantalio.faceverify.web;

import android.view.View;

class BackClickListener implements View.OnClickListener{
    final WebActivity activity;
    BackClickListener(WebActivity webActivity){
        this.activity = webActivity;
    }
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
