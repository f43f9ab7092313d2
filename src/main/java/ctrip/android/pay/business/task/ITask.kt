package ctrip.android.pay.business.task

import ctrip.android.pay.foundation.callback.ResultCallback

/**
 * @suppress
 * 异步任务抽象接口
 */
interface ITask {

    /**
     * @suppress
     * 执行任务流程
     */
    fun executeTask(callBack: ResultCallback<Void, Void>)

}
