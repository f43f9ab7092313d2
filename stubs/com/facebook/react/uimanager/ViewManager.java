/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates views and sets their props: through the manager's delegate when it has one, else
 * through its @ReactProp setters, as the host's UI manager does.
 */
public abstract class ViewManager<T extends View, C extends LayoutShadowNode> extends BaseJavaModule {
  private Map<String, Method> mPropSetters;

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext, ReadableMap props) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    addEventEmitters(reactContext, view);
    if (props != null) updateProperties(view, props);
    return view;
  }

  public void updateProperties(T viewToUpdate, ReadableMap props) {
    ViewManagerDelegate<T> delegate = getDelegate();
    ReadableMapKeySetIterator it = props.keySetIterator();
    while (it.hasNextKey()) {
      String name = it.nextKey();
      Object value = props.isNull(name) ? null : JavaValue.of(props, name);
      if (delegate != null) {
        delegate.setProperty(viewToUpdate, name, value);
      } else {
        Method setter = propSetters().get(name);
        if (setter != null) JavaValue.invokeSetter(setter, this, viewToUpdate, value);
      }
    }
    onAfterUpdateTransaction(viewToUpdate);
  }

  private synchronized Map<String, Method> propSetters() {
    if (mPropSetters == null) {
      mPropSetters = new HashMap<>();
      for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
        for (Method m : c.getDeclaredMethods()) {
          ReactProp prop = m.getAnnotation(ReactProp.class);
          // Only @ReactProp setters are found here, so @ReactPropGroup setters, which React Native
          // also calls, get no values in this stub.
          if (prop != null && m.getParameterTypes().length == 2 && !mPropSetters.containsKey(prop.name())) {
            m.setAccessible(true);
            mPropSetters.put(prop.name(), m);
          }
        }
      }
    }
    return mPropSetters;
  }

  protected ViewManagerDelegate<T> getDelegate() {
    return null;
  }

  protected void addEventEmitters(ThemedReactContext reactContext, T view) {}

  protected void onAfterUpdateTransaction(T view) {}

  public void onDropViewInstance(T view) {}

  public C createShadowNodeInstance() {
    throw new RuntimeException("ViewManager subclasses must implement createShadowNodeInstance()");
  }

  public abstract Class<? extends C> getShadowNodeClass();

  public void updateExtraData(T root, Object extraData) {}

  public void receiveCommand(T root, int commandId, ReadableArray args) {}

  public void receiveCommand(T root, String commandId, ReadableArray args) {
    ViewManagerDelegate<T> delegate = getDelegate();
    if (delegate != null) delegate.receiveCommand(root, commandId, args);
  }

  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    return null;
  }

  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return null;
  }

  public Map<String, Object> getExportedViewConstants() {
    return null;
  }

  /** Prop values as the delegates get them: numbers as Double, maps and arrays as readables. */
  static final class JavaValue {
    static Object of(ReadableMap props, String name) {
      switch (props.getType(name)) {
        case Boolean: return props.getBoolean(name);
        case Number: return props.getDouble(name);
        case String: return props.getString(name);
        case Map: return props.getMap(name);
        case Array: return props.getArray(name);
        default: return null;
      }
    }

    static void invokeSetter(Method setter, Object target, View view, Object value) {
      ReactProp prop = setter.getAnnotation(ReactProp.class);
      Class<?> type = setter.getParameterTypes()[1];
      Object arg;
      if (type == boolean.class) arg = value == null ? prop.defaultBoolean() : (Boolean) value;
      else if (type == int.class) arg = value == null ? prop.defaultInt() : "Color".equals(prop.customType())
          ? ColorPropConverter.getColor(value, view.getContext()) : ((Number) value).intValue();
      else if (type == float.class) arg = value == null ? prop.defaultFloat() : ((Number) value).floatValue();
      else if (type == double.class) arg = value == null ? prop.defaultDouble() : ((Number) value).doubleValue();
      else if (type == Integer.class) arg = value == null ? null : "Color".equals(prop.customType())
          ? ColorPropConverter.getColor(value, view.getContext()) : (Integer) ((Number) value).intValue();
      else if (type == Double.class) arg = value == null ? null : ((Number) value).doubleValue();
      else if (type == Float.class) arg = value == null ? null : ((Number) value).floatValue();
      else arg = value;
      try {
        setter.invoke(target, view, arg);
      } catch (Exception e) {
        throw new RuntimeException("Error while updating property '" + prop.name() + "'", e);
      }
    }
  }
}
