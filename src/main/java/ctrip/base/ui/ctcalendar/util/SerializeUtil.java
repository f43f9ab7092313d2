/*
 * Writes a Serializable object to a file and reads it back with Java object streams. Failures are
 * reported as false or null instead of being thrown. Both methods close their streams in finally
 * blocks and swallow errors from closing. A read that fails with InvalidClassException deletes the
 * file, so later reads fail on the missing file and return null.
 */
package ctrip.base.ui.ctcalendar.util;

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

/**
 * 序列化工具
 */
public class SerializeUtil {

    /**
     * Overwrites any existing file at filepath. Returns true only after the write and flush
     * succeed, and the finally block still closes the stream after that return.
     */
    public static boolean serialize(Serializable obj, String filepath) {
        ObjectOutput output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(filepath));
            output.writeObject(obj);
            output.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
            }
        }
        return false;
    }

    /**
     * Returns null for a missing file, unreadable data, or a stored object that fails the
     * Serializable cast. Only InvalidClassException deletes the file.
     */
    public static Serializable deSerialize(String filepath) {
        FileInputStream file = null;
        ObjectInput input = null;

        try {
            file = new FileInputStream(filepath);
            input = new ObjectInputStream(file);
            Serializable obj = (Serializable) input.readObject();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            if( e instanceof InvalidClassException){
                new File(filepath).delete();
            }
        }finally {
            try {
                if (input != null) {
                    input.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            try {
                if (file != null) {
                    file.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return null;
    }
}
