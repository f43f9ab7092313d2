/*
 * Exposes a two-child swipe row to React Native as CRNSwipeoutView. JS children are routed by
 * index: the first becomes the right-edge actions view, sized by maxRightSpacing, and the second
 * becomes the content, after which the recorded open prop is applied with a short delay. Gesture
 * callbacks from each SwipeLayout become swipe-begin, swipe-end and open-status events sent
 * through the React event dispatcher. When an autoClose row finishes opening, a full-screen touch
 * mask is laid over the activity's content container, so a tap outside the actions closes the row.
 * The mask and its container are held in fields shared by every row this manager creates.
 */
package ctrip.android.reactnative.views.swipeview;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.viewmanagers.CRNSwipeoutViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNSwipeoutViewManagerInterface;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnOpenStatusChangeEvent;
import ctrip.android.reactnative.events.OnSwipeBeginEvent;
import ctrip.android.reactnative.events.OnSwipeEndEvent;
import ctrip.foundation.util.DeviceUtil;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class SwipeViewManager extends ViewGroupManager<SwipeLayout> implements CRNSwipeoutViewManagerInterface<SwipeLayout> {
  /**
   * Codegen delegate that routes incoming props to the setters below; getDelegate hands it to
   * React Native.
   */
  ViewManagerDelegate<SwipeLayout> mDelegate;
  /**
   * The open prop of each layout, read only when its content child is added, to schedule the
   * initial open or close.
   */
  private final Map<SwipeLayout, Boolean> initOpenStatus = new WeakHashMap<>();

  public SwipeViewManager() {
    mDelegate = new CRNSwipeoutViewManagerDelegate<>(this);
  }

  @Override
  protected SwipeLayout createViewInstance(@NonNull ThemedReactContext themedReactContext) {
    SwipeLayout swipeLayout = new SwipeLayout(themedReactContext);
    // Each layout gets its own listener, so the isNowOpen flag below is tracked per row.
    swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
      // Set when an open gesture starts and cleared on release, so swipe-end is sent only for
      // gestures that began opening.
      boolean isNowOpen = false;

      @Override
      public void onStartOpen(SwipeLayout layout) {
        //开始滑的时候调用
        isNowOpen = true;
        int viewId = swipeLayout.getId();
        int surfaceId = UIManagerHelper.getSurfaceId(themedReactContext);
        OnSwipeBeginEvent event = new OnSwipeBeginEvent(surfaceId, viewId);
        EventDispatcher eventDispatcher =
            UIManagerHelper.getEventDispatcherForReactTag(themedReactContext, viewId);
        // requireNonNull makes a missing dispatcher fail with a NullPointerException instead of
        // silently dropping the event.
        Objects.requireNonNull(eventDispatcher).dispatchEvent(event);

      }

      @Override
      public void onStartClose(SwipeLayout layout) {
        //开始关的时候调用
      }

      @Override
      public void onClose(SwipeLayout layout) {
        //关闭的时候调用
        int viewId = swipeLayout.getId();
        int surfaceId = UIManagerHelper.getSurfaceId(themedReactContext);
        OnOpenStatusChangeEvent event = new OnOpenStatusChangeEvent(surfaceId, swipeLayout.getId(), false);
        EventDispatcher eventDispatcher =
            UIManagerHelper.getEventDispatcherForReactTag(themedReactContext, viewId);
        Objects.requireNonNull(eventDispatcher).dispatchEvent(event);
      }

      @Override
      public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        //滑动过程会一直调用
      }

      @Override
      public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        //手释放的时候调用
        if (isNowOpen) {
          int viewId = swipeLayout.getId();
          int surfaceId = UIManagerHelper.getSurfaceId(themedReactContext);
          OnSwipeEndEvent event = new OnSwipeEndEvent(surfaceId, swipeLayout.getId());
          EventDispatcher eventDispatcher =
              UIManagerHelper.getEventDispatcherForReactTag(themedReactContext, viewId);
          Objects.requireNonNull(eventDispatcher).dispatchEvent(event);
          isNowOpen = false;
        }
      }

      @Override
      public void onOpen(SwipeLayout layout) {
        //结束打开的时候调用
        int viewId = swipeLayout.getId();
        int surfaceId = UIManagerHelper.getSurfaceId(themedReactContext);
        OnOpenStatusChangeEvent event = new OnOpenStatusChangeEvent(surfaceId, swipeLayout.getId(), true);
        EventDispatcher eventDispatcher =
            UIManagerHelper.getEventDispatcherForReactTag(themedReactContext, viewId);
        Objects.requireNonNull(eventDispatcher).dispatchEvent(event);
        // Errors while adding the mask are printed and swallowed, after the open-status event has
        // already been dispatched.
        try {
          addMaskView(layout);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    return swipeLayout;
  }

  /**
   * Returns the view's bounds in screen coordinates, or null for a null view; e.g. a view at (10,
   * 200) sized 300 x 80 gives the rect (10, 200, 310, 280).
   */
  public static RectF calcViewScreenLocation(View view) {
    if (view == null) return null;
    // 计算view到屏幕顶端的距离
    int[] location = new int[2];
    // 获取view在整个屏幕中的位置
    view.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    RectF rectF = new RectF(x, y, x + view.getWidth(), y + view.getHeight());
    return rectF;
  }

  /**
   * The current mask and the activity content container that holds it, shared by all layouts of
   * this manager; the rnRootContainer tag on the container keeps a second mask from being added
   * there.
   */
  View view;
  ViewGroup group;

  @Override
  public void onDropViewInstance(@NonNull SwipeLayout view) {
    super.onDropViewInstance(view);
    // Dropping any layout removes the mask, but only while the container's tag still marks one as
    // present.
    if (group != null && this.view != null) {
      if (group.getTag(R.id.rnRootContainer) != null) {
        group.removeView(this.view);
        group.setTag(R.id.rnRootContainer, null);
        this.view = null;
      }
    }
  }

  private void addMaskView(SwipeLayout swipeLayout) {
    // Requires both children, the actions view at index 0 and the content at index 1, plus
    // autoClose on.
    if (swipeLayout.getChildCount() == 2 && swipeLayout.isAutoClose()) {
      Activity activity = findActivityContext(swipeLayout);
      if (activity == null) {
        return;
      }
      group = activity.getWindow().findViewById(android.R.id.content);
      // A non-null tag means a mask is already on screen, so none is stacked on top of it.
      Object rnRootView = group.getTag(R.id.rnRootContainer);
      if (rnRootView != null) {
        return;
      }
      view = new View(swipeLayout.getContext());
      ViewGroup.LayoutParams lp =
          new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      view.setLayoutParams(lp);
      view.setOnTouchListener(
          new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              // Child 0 is the actions view that addRightView inserted at index 0.
              View right_view = swipeLayout.getChildAt(0);
              if (right_view == null) {
                return true;
              }
              // A touch outside the actions closes the row and is consumed; a touch inside removes
              // the mask, passes the event to the actions view and returns false so the listener
              // does not consume it.
              if (!calcViewScreenLocation(right_view)
                  .contains((int) event.getRawX(), (int) event.getRawY())) {
                doOpen(swipeLayout, false);
                group.removeView(view);
                group.setTag(R.id.rnRootContainer, null);
                return true;
              } else {
                group.removeView(view);
                group.setTag(R.id.rnRootContainer, null);
                right_view.onTouchEvent(event);
                return false;
              }
            }
          });
      // Added as the last child, the mask is drawn above the other content children and gets
      // touches first.
      group.addView(view, group.getChildCount());
      // The tag marks the container as holding a mask; every path that removes the mask clears it.
      group.setTag(R.id.rnRootContainer, view);
    }
  }
  /**
   * Tries the view's context as an Activity, then the ThemedReactContext's current activity, then
   * the chain of base contexts, and finally CRNConfig; returns null if all fail.
   */
  private Activity findActivityContext(SwipeLayout swipeLayout) {
    Activity activity = null;
    if (swipeLayout.getContext() instanceof Activity) {
      activity = (Activity) swipeLayout.getContext();
    } else if (swipeLayout.getContext() instanceof ThemedReactContext)
      activity = ((ThemedReactContext) swipeLayout.getContext()).getCurrentActivity();
    if (activity == null && swipeLayout.getContext() instanceof ThemedReactContext) {
      try {
        ThemedReactContext themedReactContext = (ThemedReactContext) swipeLayout.getContext();
        // Each base context is cast to ThemedReactContext; a base that is neither that nor an
        // Activity throws ClassCastException, which the empty catch turns into a fall-through to
        // the CRNConfig lookup.
        while (!(themedReactContext.getBaseContext() instanceof Activity)) {
          themedReactContext = (ThemedReactContext) themedReactContext.getBaseContext();
        }
        if (themedReactContext.getBaseContext() instanceof Activity) {
          activity = (Activity) (themedReactContext.getBaseContext());
        }
      } catch (Exception e) {
      }
    }
    if (activity == null) {
      try {
        activity = CRNConfig.getContextConfig().getCurrentActivity();
      } catch (Exception e) {
      }
    }
    return activity;
  }

  @Override
  @ReactProp(name = "maxRightSpacing")
  public void setMaxRightSpacing(SwipeLayout view, double value) {
    // Converts dp to pixels; addRightView reads the stored value as the actions view width when
    // that child is added.
    view.setMaxRightLenght(DeviceUtil.getPixelFromDip((float) value));
  }

  @Override
  @ReactProp(name = "autoClose")
  public void setAutoClose(SwipeLayout view, boolean value) {
    view.setAutoClose(value);
  }

  @Override
  @ReactProp(name = "open")
  public void setOpen(SwipeLayout view, boolean value) {
    // Recorded so addView can apply it again once the content child arrives.
    initOpenStatus.put(view, value);
    doOpen(view, value);
  }

  @Override
  public void addView(@NonNull SwipeLayout parent, @NonNull View childToAdd, int index) {
    // Children at any other index are ignored and never attached.
    if (index == 0) {
      addRightView(parent, childToAdd);
    } else if (index == 1) {
      addContentView(parent, childToAdd);
      // A layout with no recorded open prop is treated as closed.
      doOpen(parent, Boolean.TRUE.equals(initOpenStatus.get(parent)));
    }
  }

  private void addRightView(@NonNull SwipeLayout parent, @NonNull View childToAdd) {
    parent.addView(childToAdd, 0);
    FrameLayout.LayoutParams lp =
        new FrameLayout.LayoutParams(
            (int) parent.getMaxRightLenght(), ViewGroup.LayoutParams.MATCH_PARENT);
    childToAdd.setLayoutParams(lp);
    parent.addDrag(SwipeLayout.DragEdge.Right, childToAdd);
  }

  private void addContentView(@NonNull SwipeLayout parent, @NonNull View childToAdd) {
    parent.addView(childToAdd, 1);
  }

  /**
   * Posts an animated open or close 100 ms later; each call posts its own runnable, and the
   * runnables run in the order they were posted.
   */
  private void doOpen(SwipeLayout swipeLayout, boolean open) {
    swipeLayout.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (open) {
              swipeLayout.open(true);
            } else {
              swipeLayout.close(true);
            }
          }
        },
        100);
  }

  @Nullable
  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Maps the native event names to the JS callback props onOpenStatusChange, onSwipeEnd and
    // onSwipeBegin.
    return MapBuilder.of(
            "topOpenStatusChange",
            MapBuilder.of("registrationName", "onOpenStatusChange"),
            "topSwipeEnd",
            MapBuilder.of("registrationName", "onSwipeEnd"),
            "topSwipeBegin",
            MapBuilder.of("registrationName", "onSwipeBegin"));
  }

  @Override
  public ViewManagerDelegate<SwipeLayout> getDelegate() {
    return mDelegate;
  }

  @Override
  public String getName() {
    // This name must match the component name used on the JS side.
    return "CRNSwipeoutView";
  }
}
