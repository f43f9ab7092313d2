/*
 * Runs tasks as a singly linked chain. setNextTask links a successor and returns this, and
 * executeTask stores the callback that every later task in the chain receives. On success a task
 * starts its successor, or reports Result(0) at the end of the chain. On failure it reports
 * Result(-1), unless isMustSuccessNext is false and a successor exists, in which case the chain
 * continues. stopTask cuts the link, so the next success ends the chain.
 */
package ctrip.android.pay.business.task

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback

/**
 * @suppress
 * 异步任务抽象类
 */
abstract class AbsTask(protected val context: FragmentActivity?,
                       protected val bundle: Bundle?,
                       protected val cacheBean: PayBaseCacheBean?) : ITask {


    /**
     * This is set only in executeTask; before that, both callSuccess and callFailed find it null.
     */
    private var callBack: ResultCallback<Void, Void>? = null
    private var nextTask: AbsTask? = null
    /**
     * @suppress
     * 简化成功返回逻辑
     */
    protected fun callSuccess() {
        if (nextTask == null) {
            callBack?.onResult(Result(0))
        } else {
            // The same callback is handed on, so the last task's result reaches the caller of the
            // first task.
            nextTask!!.executeTask(callBack!!)
        }
    }

    /**
     * @suppress
     * 停止执行后续任务
     */
    protected fun stopTask() {
        nextTask = null
    }

    /**
     * @suppress
     * 简化失败返回逻辑
     */
    protected fun callFailed() {
        when {
            // This check comes first, so a task that requires success ends the chain on failure
            // even if it has a successor.
            isMustSuccessNext() -> {
                callBack?.onResult(Result(-1))
            }
            nextTask != null -> {
                nextTask!!.executeTask(callBack!!)
            }
            else -> {
                callBack?.onResult(Result(-1))
            }
        }
    }

    /**
     * @suppress
     * 执行当前任务
     */
    override fun executeTask(callBack: ResultCallback<Void, Void>) {
        this.callBack = callBack
        // 返回false，跳过去执行下个任务
        if (!execute()) {
            // If execute returns false, the task did no work of its own and is treated as an
            // immediate success.
            callSuccess()
        }
    }

    /**
     * 该任务是否必须成功执行下一个任务
     */
    protected abstract fun isMustSuccessNext(): Boolean

    /**
     * 该任务的执行
     * @return true --> 由任务自行回调结果；false --> 直接按成功处理
     */
    protected abstract fun execute(): Boolean

    /**
     * @suppress
     * 构建任务执行链
     * @param nextTask 下一个任务
     */
    fun setNextTask(nextTask: AbsTask): AbsTask {
        this.nextTask = nextTask
        return this
    }
}
