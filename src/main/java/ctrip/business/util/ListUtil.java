/*
 * Static helpers for two jobs: copying and inspecting lists of business beans, and slicing,
 * joining and converting byte arrays. The clone methods copy each element through its clone method
 * into a new list sized like the input. printJavaBean uses reflection on public getter-style
 * methods to log a bean's values. The byte helpers treat null input as empty and encode an int as
 * four bytes, most significant first.
 */
package ctrip.business.util;

import ctrip.business.CtripBusinessBean;
import ctrip.business.ViewModel;
import ctrip.business.comm.CommLogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ListUtil {

	private final static String comm_list_util_tag = "comm_list_util";

	// 克隆list
	public static <T extends CtripBusinessBean> ArrayList<T> cloneList(
			ArrayList<T> list) {

		// A null list yields a new empty list rather than null, so callers can iterate the result
		// directly.
		if (list == null) {
			return new ArrayList<T>();
		}

		ArrayList<T> cloneList = new ArrayList<T>(list.size());

		for (T item : list) {
			try {
				// An element that throws CloneNotSupportedException is logged and dropped, so the
				// result can be shorter than the input.
				cloneList.add((T) item.clone());
			} catch (CloneNotSupportedException e) {
				CommLogUtil.d("comm_list_util", "Exception: " + e);
			}
		}
		return cloneList;
	}

	/**
	 * 在多个list中查找第一个与src相等的元素
	 */
	public static <T> T getCompareModel(T src, ArrayList<T>... destList) {
		// Lists are searched in argument order, and the first element equal to src is returned,
		// which may be a different instance; null if none matches.
		for (ArrayList<T> list : destList) {
			for (T dest : list) {
				if (dest.equals(src)) {
					return dest;
				}
			}
		}
		return null;
	}

	// 克隆viewModel list
	public static <T extends ViewModel> ArrayList<T> cloneViewModelList(ArrayList<T> list) {
		if (list == null) {
			return new ArrayList<T>();
		}
		ArrayList<T> cloneList = new ArrayList<T>(list.size());
		for (T item : list) {
			try {
				cloneList.add((T)item.clone());
			} catch (CloneNotSupportedException e) {
				CommLogUtil.d("comm_list_util", "Exception: " + e);
			}
		}
		return cloneList;
	}

	/**
	 * 打印list
	 */
	public static void printList(ArrayList list) {
		if (list == null) {
			CommLogUtil.d(comm_list_util_tag, "list is null!");
			return;
		}
		CommLogUtil.d(comm_list_util_tag, "list.size(): " + list.size());
		for (Object item : list) {
			printJavaBean(item);
		}
	}

	/**
	 * Invokes each public method named get* or is*, except getClass and getBusinessHandleBean. An
	 * ArrayList result is logged as its size, and reflection errors are printed and that method
	 * skipped. Field order follows getMethods, which has no set order.
	 */
	public static void printJavaBean(Object t) {
		Class<?> clz = t.getClass();
		Method[] methods = clz.getMethods();
		List<String> filedList = new ArrayList<String>();
		for (int i = 0; i < methods.length; i++) {
			if ((methods[i].getName().startsWith("get") || methods[i].getName()
					.startsWith("is"))
					&& !"getClass".equals(methods[i].getName())
					&& !"getBusinessHandleBean".equals(methods[i].getName())) {
				Method method = methods[i];
				try {
					Object result = method.invoke(t);
					if (result instanceof ArrayList) {
						filedList.add(method.getName() + ".size()="
								+ ((ArrayList<?>) result).size());
					} else {
						filedList.add(method.getName() + "=" + result);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		StringBuilder strLog = new StringBuilder("--CtripBusinessBean value--:"
				+ clz.getSimpleName() + " [");
		for (String item : filedList) {
			strLog.append(item + ",");
		}
		// Drops the trailing comma after the last field.
		strLog.deleteCharAt(strLog.length() - 1);
		strLog.append("]");
		CommLogUtil.d(comm_list_util_tag, strLog.toString());
	}

	/**
	 * When one side is null or empty, the other array itself is returned rather than a copy; {1,2}
	 * and {3} give a new {1,2,3}.
	 */
	public static byte[] combineByteArr(byte[] bytes1, byte[] bytes2) {
		if (bytes1 == null || bytes1.length <= 0) {
			if (bytes2 == null || bytes2.length <= 0) {
				return new byte[0];
			}
			return bytes2;
		}

		if (bytes2 == null || bytes2.length <= 0) {
			return bytes1;
		}

		byte[] combineByteArr = new byte[bytes1.length + bytes2.length];

		System.arraycopy(bytes1, 0, combineByteArr, 0, bytes1.length);
		System.arraycopy(bytes2, 0, combineByteArr, bytes1.length,
				bytes2.length);

		return combineByteArr;
	}

	/**
	 * Copies from beginIndex to the end: a length of 5 with beginIndex 2 gives 3 bytes, and
	 * beginIndex equal to the length gives an empty array.
	 */
	public static byte[] subByteArr(byte[] bytes1, int beginIndex) {
		if (bytes1 == null || bytes1.length < beginIndex) {
			return new byte[0];
		}

		byte[] subByteArr = new byte[bytes1.length - beginIndex];

		System.arraycopy(bytes1, beginIndex, subByteArr, 0, subByteArr.length);

		return subByteArr;
	}

	/**
	 * Copies length bytes starting at beginIndex into a new array of exactly that length.
	 */
	public static byte[] subByteArr(byte[] bytes1, int beginIndex, int length) {
		if (bytes1 == null || bytes1.length < beginIndex) {
			return new byte[0];
		}

		byte[] subByteArr = new byte[length];

		System.arraycopy(bytes1, beginIndex, subByteArr, 0, subByteArr.length);

		return subByteArr;
	}

	/**
	 * Reads the first four bytes as a big-endian int; masking with 0xFF stops sign extension of
	 * the lower bytes, so {0x00,0x00,0x01,0xFF} gives 256 + 255 = 511.
	 */
	public static int fromByteArray(byte[] bytes) {
		return bytes[0] << 24 | (bytes[1] & 0xFF) << 16
				| (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
	}

	/**
	 * Inverse of fromByteArray: 511 becomes {0, 0, 1, (byte) 0xFF}.
	 */
	public static byte[] toBytes(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) i;
		return result;
	}
}
