/*
 * Runs pay steps in the order given by getStepList, driven by messages on stepsHandler. start
 * posts START_STEP_MSG_WHAT, each step posts its own stepName through finishStep when done, and
 * the handler pops the next id from stepList and runs the matching PayStep. When the list is
 * empty, the callback activity is finished. For example, with steps [10, 20], start runs 10,
 * message 10 runs 20, and message 20 finishes the activity.
 */
package ctrip.android.pay.fastpay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class StepsManager {

    public static final int START_STEP_MSG_WHAT = 0;
    private Handler stepsHandler;
    private HashMap<Integer, PayStep> stepHashMap;
    private ArrayList<Integer> stepList;
    protected int callbackStep = 0;
    private int currentStep;


    /**
     * getStepList is called from this constructor, so a subclass override runs before that
     * subclass's own fields are initialized.
     */
    public StepsManager(final int stepBusiness, HashMap<Integer, PayStep> stepHashMap, final Activity callBackActivity) {
        stepList = getStepList(stepBusiness);
        this.stepHashMap = stepHashMap;
        stepsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int msgWhat = msg.what;
                if (stepList.size() <= 0) {//stepCompleted;
                    callBackActivity.finish();
                } else {
                    if (msgWhat == START_STEP_MSG_WHAT) {
                        currentStep = stepList.remove(0);
                    } else if (msgWhat == currentStep) {
                        currentStep = stepList.remove(0);
                    } else {
                        return;
                    }
                    PayStep payStep = StepsManager.this.stepHashMap.get(currentStep);
                    if (payStep == null) {
                        return;
                    }
                    payStep.run();
                }
            }
        };
        Collection<PayStep> values = stepHashMap.values();
        Iterator<PayStep> iterator = values.iterator();
        while (iterator.hasNext()) {
            PayStep next = iterator.next();
            next.setHandler(stepsHandler);
            // Only the step whose stepName equals callbackStep keeps its callbacks. callbackStep
            // is read while this constructor runs, when it is still 0 unless getStepList assigned
            // it.
            if (callbackStep != next.stepName) {
                next.iOnPayCallBack = null;
                next.iPayCallback = null;
            }
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }


    public PayStep getCurrentStepInstance() {
        return stepHashMap.get(currentStep);
    }

    public void start() {
        stepsHandler.sendEmptyMessage(START_STEP_MSG_WHAT);
    }


    /**
     * Inserted ids go to the head of the list, so they run before the rest at the next advance.
     */
    public void insertSteps(int stepIndex) {
        stepList.add(0, stepIndex);
    }

    public void insertSteps(ArrayList<Integer> stepIndexs) {
        stepList.addAll(0, stepIndexs);
    }

    /**
     * Puts the id at the head and makes it current, so the next message with that id pops it and
     * runs that step. Messages from the previously current step are then ignored.
     */
    public void updateCurrentSteps(int stepIndexs) {
        stepList.add(0, stepIndexs);
        currentStep = stepIndexs;
    }

    public void clearCurrentSteps() {
        // Removes the head id; on an empty list, ArrayList throws IndexOutOfBoundsException.
        stepList.remove(0);
    }

    public void clearAllFastPaySteps() {
        stepList.clear();
    }

    public abstract ArrayList<Integer> getStepList(int stepBusiness);
}
