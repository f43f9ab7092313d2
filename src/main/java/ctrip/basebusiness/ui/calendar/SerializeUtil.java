/*
 * Writes a Serializable object graph to a file and reads it back using Java object serialization.
 * Both methods report failure through their return value, false or null, instead of throwing.
 */
package ctrip.basebusiness.ui.calendar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtil {
	public static boolean serialize(Serializable serializable, String filename){
		ObjectOutput oo = null;
		try {
			// Opening with FileOutputStream replaces any existing file at this path.
			oo = new ObjectOutputStream(new FileOutputStream(filename));
			oo.writeObject(serializable);
			oo.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}finally{
			if(oo != null){
				try {
					oo.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns null when the file is missing, unreadable or fails to deserialize.
	 */
	public static Serializable deSerialize(String filename){
		ObjectInput oi = null;
		FileInputStream fis = null;
		Serializable o = null;
		try {
			fis = new FileInputStream(filename);
			oi = new ObjectInputStream(fis);
			o = (Serializable)oi.readObject();
		} catch (Exception e1) {
			e1.printStackTrace();
			// 类版本不兼容时删除缓存文件
			if(e1 instanceof InvalidClassException){
				File file = new File(filename);
				file.delete();
			}
			return null;
		} finally{
			// Closing the ObjectInputStream also closes fis; fis is closed directly only when that
			// stream was never created.
			if(oi != null){
				try {
					oi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return o;
	}
}
