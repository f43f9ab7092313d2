/*
 * Cancels any animation on a view, and ignores a null view.
 */
package ctrip.android.pay.fastpay.utils;

import android.view.View;

public class FastPayAnimationUtil {

    public static void stopAnimation(View view){
        if(view!=null){
            view.clearAnimation();
        }
    }

}
