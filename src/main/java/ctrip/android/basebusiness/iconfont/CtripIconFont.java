/*
 * Loads icon fonts stored as raw resources into Typeface objects and caches them by resource id in
 * a static map. parseIconFont rejects id 0 and defers to findTypeFace, which returns a cached
 * Typeface or, on a miss, calls fileStreamTypeface. That method copies the raw stream into a
 * temporary file under a private app directory, builds the Typeface from the file, deletes the
 * file and returns null on any failure.
 */
package ctrip.android.basebusiness.iconfont;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.ArrayMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CtripIconFont {
    /*loaded Typeface list, cache typeface*/
    private static ArrayMap<Integer, Typeface> fontProviderArrayMap = null;

    private static CtripIconFont            instance                = null;
    public static CtripIconFont instance() {
        if (instance == null) {
            instance = new CtripIconFont();
        }
        return instance;
    }

    public CtripIconFont() {
        fontProviderArrayMap = new ArrayMap<>();
    }

    public Typeface parseIconFont(Context context, int res) {
       if (res == 0) {
           throw new IllegalArgumentException("res is null");
       }
       return findTypeFace(context, res);
    }

    public Typeface findTypeFace(Context context, int res) {
        Typeface typeface = null;

        // A null entry counts as a miss, so a resource whose earlier load returned null is tried
        // again on each call.
        if (fontProviderArrayMap.get(res) != null) {
            return fontProviderArrayMap.get(res);
        }

        typeface = fileStreamTypeface(context, res);

        fontProviderArrayMap.put(res, typeface);
        return typeface;

    }

    private Typeface fileStreamTypeface(Context context, int resource) {
        InputStream inputStream = context.getResources().openRawResource(resource);

        String parent = context.getDir("ctrip_icon_tmp", Context.MODE_PRIVATE).getPath();

        File file = new File(parent);
        // check the directory, if not exists, create it
        if(!file.exists()) {
            if (!file.mkdirs()) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Without the directory there is nowhere to write the copy, so the stream is
                // closed and null returned.
                return null;
            }
        }
        // For resource 123 the copy is written to icon_font_tmp_123.raw in the getDir directory;
        // the id keeps copies of different resources apart.
        String name = "icon_font_tmp_" + resource + ".raw";
        String outFileName = parent + "/" + name;

        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[2048];
            int count;
            fileOutputStream = new FileOutputStream(outFileName);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            while ((count = inputStream.read(buffer)) > 0) {
                bufferedOutputStream.write(buffer, 0, count);
            }
            bufferedOutputStream.flush();
            Typeface typeface = Typeface.createFromFile(outFileName);
            File deleteFile = new File(outFileName);
            // Removed right after the Typeface is built; the file only serves as input to
            // createFromFile.
            deleteFile.delete();
            return typeface;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
