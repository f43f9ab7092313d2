/*
 * A process-wide holder for one MotionHelper. The first init creates it, and later init calls
 * ignore their arguments. startCollect and stopCollect do nothing before init.
 */
package ctrip.android.sephone.apiutils.jazz

import android.content.Context
import ctrip.android.sephone.apiutils.motion.MotionHelper
import ctrip.android.sephone.apiutils.motion.MotionModel

object MotionInfoUtils {
    var motionHelper : MotionHelper? = null

    fun init(context: Context, motionModel: MotionModel){
        if(motionHelper == null)
            motionHelper = MotionHelper(context, motionModel)
    }

    fun startCollect(){
        motionHelper?.startCollectMotionData()
    }

    fun stopCollect(){
        motionHelper?.stopCollectMotionData()
    }
}
