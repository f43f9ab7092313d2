/*
 * Banner that inflates its layout into the activity's decor view below the status bar and turns
 * touches into manager calls. It holds its id and a NotifyAction, which the manager sets to itself
 * and clears on removal. Once that action is cleared, gestures and focus loss have no effect. A
 * touch-down stops the pending auto-dismiss. On release, the gesture is read as an upward swipe, a
 * tap, or something else, which starts the dismissal timer again. Losing window focus hides all
 * banners, but only while this app's task is still on top.
 */
package com.lantalio.faceverify.permission.notify;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantalio.faceverify.R;

import java.util.List;

/**
 * Top banner view shown and dismissed through the PermsNotifyManager singleton.
 */
public class PermsNotifyView extends FrameLayout {

    public static final int INITIAL_OFFSET = 0;

    private TextView mainTitle;
    private TextView subTitle;

    /**
     * Parent the banner attaches itself to in show and is detached from by NotifyRemoveTask.
     */
    ViewGroup decorView;

    private NotifyAction notifyAction;

    private String permsId;
    private float deltaX;
    private float deltaY;
    private float touchDownX;

    private float touchDownY;

    public PermsNotifyView(Context context) {
        super(context);
        final Activity act = (Activity) context;
        // The context must be an Activity, because the banner is placed in that activity's window
        // decor view.
        decorView = (ViewGroup) act.getWindow().getDecorView();
        final Context viewContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.facelib_layout_notify_view, this);
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.facelib_id_fl);
        LayoutParams lp = (LayoutParams) fl.getLayoutParams();
        // Pushes the banner's frame down by the status bar height so the text is not covered; this
        // is 0 if the dimension can't be found.
        lp.topMargin = getStatusBarHeight(context);
        mainTitle = (TextView) view.findViewById(R.id.facelib_id_notify_main_title);
        subTitle = (TextView) view.findViewById(R.id.facelib_id_notify_sub_title);
        subTitle.setMaxLines(Integer.MAX_VALUE);
        View clickContainer = view.findViewById(R.id.facelib_id_rl);
        clickContainer.setOnTouchListener(new View.OnTouchListener() {
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start time and start point used on release to tell a long press from a
                        // tap.
                        downTime = System.currentTimeMillis();
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        // Holding the banner stops every pending dismissal so it stays while
                        // touched.
                        if (notifyAction != null) {
                            ((PermsNotifyManager) notifyAction).cancelPendingDismiss();
                        }

                    // The down case has no break, so it also runs this branch and resets both
                    // deltas to zero at the start of each gesture.
                    case MotionEvent.ACTION_MOVE:
                        deltaY = event.getY() - touchDownY;
                        deltaX = event.getX() - touchDownX;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (notifyAction == null) {
                            break;
                        }
                        // An upward swipe needs at least 80 px of vertical travel, and the upward
                        // part must exceed the sideways part. For example, deltaY = -100 and
                        // deltaX = 30 is a swipe, but deltaY = 100 is not, as it moves down.
                        // Otherwise a press longer than 500 ms sets the dismissal timer again. A
                        // short press that stays inside the touch slop on both axes is a tap. Any
                        // other movement also sets the timer again.
                        if (Math.abs(deltaY) >= 80 && -deltaY > Math.abs(deltaX)) {
                            ((PermsNotifyManager) notifyAction).onSwipe(permsId);
                        } else if ((System.currentTimeMillis() - downTime > 500)) {
                            if (notifyAction != null) {
                                ((PermsNotifyManager) notifyAction).dismissLater(permsId);
                            }
                        } else if (Math.abs(deltaY) < ViewConfiguration.get(viewContext).getScaledTouchSlop()
                                && Math.abs(deltaX) < ViewConfiguration.get(viewContext).getScaledTouchSlop()) {
                            ((PermsNotifyManager) notifyAction).onTap(permsId);
                        } else {
                            if (notifyAction != null) {
                                ((PermsNotifyManager) notifyAction).dismissLater(permsId);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture starts the timer again, since the down event has
                        // already removed it.
                        if (notifyAction != null) {
                            ((PermsNotifyManager) notifyAction).dismissLater(permsId);
                        }
                        break;
                    default:
                        break;

                }
                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }
        });
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        // Focus loss is ignored unless the top running task belongs to this app. An empty task
        // list, an empty package or any exception from the query returns without hiding.
        if (notifyAction != null && !hasFocus) {
            Context context = getContext();
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
                if (taskList.isEmpty() || TextUtils.isEmpty(taskList.get(0).topActivity.getPackageName())) {
                    return;
                }
                String packageName = taskList.get(0).topActivity.getPackageName();
                if (!packageName.equals(context.getPackageName())) {
                    return;
                }
            } catch (Exception ex) {
                return;
            }
            ((PermsNotifyManager) notifyAction).hideAll();
        }
    }

    public void setMianTitle(String title) {
        mainTitle.setText(title);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        mainTitle.setTypeface(typeface);
    }


    public void setSubTitle(String content) {
        subTitle.setText(content);
    }

    public void show() {
        // Added to the decor view first so it is drawn over the activity before the entry
        // animation runs.
        decorView.addView(this);
        float startY = -500;
        Object[] pointArr = {new PointF(0.25f, 0.1f), new PointF(0.25f, 1)};
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", startY, INITIAL_OFFSET);
        // setObjectValues point change
        animator.setObjectValues(pointArr);
        animator.setEvaluator(new PointEvaluator());
        animator.setDuration(300);
        animator.start();
        if (notifyAction != null) {
            ((PermsNotifyManager) notifyAction).onShown(permsId);
        }

    }

    /**
     * @param content The content of title
     * @param escape  Whether to render the content as html
     */
    public void setMainTitleHtml(String content, boolean escape) {
        // With escape true the text is parsed as HTML; otherwise it is set as plain text in bold.
        if (escape) {
            mainTitle.setText(Html.fromHtml(content));
        } else {
            setMianTitle(content);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // Looks up the platform's status bar dimension by name; an id of 0 means it was not found
        // and the height stays 0.
        int resourceID = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceID > 0) {
            height = context.getResources().getDimensionPixelSize(resourceID);
        }
        return height;
    }

    /**
     * @param content The content of sub title
     * @param escape  Whether to render the content as html
     */
    public void setSubTitleHtml(String content, boolean escape) {
        if (escape) {
            subTitle.setText(Html.fromHtml(content));
        } else {
            setSubTitle(content);
        }
    }

    public void clearNotifyAction() {
        notifyAction = null;
    }


    public void setNotifyAction(NotifyAction toNotify) {
        this.notifyAction = toNotify;
    }

    public void setPermsID(String permsID) {
        this.permsId = permsID;
    }


}
