/*
 * Serializes and parses the few model classes registered in a static table, each through its own
 * Converter. A class is matched exactly or through its nearest registered superclass, and an
 * unregistered class raises IllegalStateException. Single objects map to JSON objects and lists
 * map to JSON arrays. Parse errors surface as unchecked RuntimeExceptions wrapping the
 * JSONException.
 */
package ctrip.android.login.base.util.json;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.android.login.base.util.json.Converter.BasicItemSettingModelConverter;
import ctrip.android.login.base.util.json.Converter.Converter;
import ctrip.android.login.base.util.json.Converter.KeyValueStringItemModelConverter;
import ctrip.android.login.base.util.json.Converter.UserInfoViewModelConverter;
import ctrip.android.login.businessBean.KeyValueStringItemModel;
import ctrip.android.login.provider.LoginUserInfoViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将支持的工具实现转JSONObject功能
 */
public class JsonUtil {
	/**
	 * The registry is filled once in the static block below and only read afterwards.
	 */
	@SuppressWarnings("rawtypes")
	private static Map<Class<?>, Converter<?>> map = new HashMap<>(5);
	
	static {//注册在JSONObject中支持的对象
		map.put(KeyValueStringItemModel.class,new KeyValueStringItemModelConverter());
		map.put(LoginUserInfoViewModel.class,new UserInfoViewModelConverter());
		map.put(BasicItemSettingModel.class,new BasicItemSettingModelConverter());
	}
	
	/**
	 * Walks up the superclass chain: a subclass of LoginUserInfoViewModel resolves to
	 * UserInfoViewModelConverter. Interfaces are never consulted, and the error message uses the
	 * class originally asked for.
	 */
	private static Converter<?> getConverter(Class<?> cls) {
		// 获取类名.用作异常提示
		String name = cls.getName();
		// 一直向上寻找父类对应的Converter. 直到对象的继承层次顶端.
		while (cls != null) {
			// 如果找到,直接返回使用
			if (map.containsKey(cls)) {
				return map.get(cls);
			}
			// 向上找
			cls = cls.getSuperclass();
		}
		// 都没找到,直接异常
		throw new IllegalStateException("Class[" + name + "] is not registed!");
	}
	
	public static <T> String toJsonString(T data) {
		// The converter comes from the runtime class of data, so a null argument throws
		// NullPointerException.
		return ((Converter<T>) getConverter(data.getClass())).toJson(
				data).toString();
	}
	
	public static <T> String toJsonString(List<T> data) {
		// An empty list has no element to choose a converter from, so the literal empty array is
		// returned directly.
		if (data.size() == 0) {
			return "[]";
		}
		JSONArray array = new JSONArray();
		// Only the first element's class picks the converter, and that converter is then applied
		// to every element.
		Converter<T> convert = (Converter<T>) getConverter(data.get(0).getClass());
		for (T t : data) {
			array.put(convert.toJson(t));
		}
		return array.toString();
	}
	
	public static <T> T toObject(String data, Class<T> cls) {
		// Looked up outside the try, so an unregistered class throws IllegalStateException
		// unwrapped, while bad JSON below becomes a RuntimeException.
		Converter<T> convert = (Converter<T>) getConverter(cls);
		try {
			JSONObject obj = new JSONObject(data);
			return convert.toObject(obj);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static <T> List<T> toList(String data,
			Class<T> cls) {
		Converter<T> convert = (Converter<T>) getConverter(cls);
		try {
			JSONArray array = new JSONArray(data);
			List<T> list = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object, and that failure aborts
				// the whole list.
				list.add(convert.toObject(array.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
