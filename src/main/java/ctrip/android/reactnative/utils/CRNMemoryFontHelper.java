package ctrip.android.reactnative.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class keeps track of the versions of loaded icon font files
 *
 */
public class CRNMemoryFontHelper {

    /**
     * Maps a font name to the version of the file registered last; the path map holds that file.
     * They are only changed inside synchronized methods, so each check-and-put happens as one step.
     */
    private static Map<String, Double> sIconFontFilesMap = new ConcurrentHashMap<>();
    private static Map<String, String> sIconFontPathMap = new ConcurrentHashMap<>();
    private static final String[] FILE_EXTENSIONS = new String[] {".ttf", ".otf"};

    /**
     * Whether the font file in the current map has been updated
     *
     * @param filePath The path of the font file
     * @param updateFontName The name of the font to check
     * @return Returns true if the font file has been updated, or false otherwise
     */
    public static synchronized boolean hasUpdateIconFontFile(String filePath, String updateFontName) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(updateFontName)) {
            return false;
        }

        //filePath returns an absolute path
        if (!filePath.contains(updateFontName)) {
            return false;
        }

        if (sIconFontFilesMap == null || sIconFontFilesMap.isEmpty()) {
            double newDouble = getDoubleVersion(filePath, updateFontName);
            sIconFontFilesMap.put(updateFontName, newDouble);
            sIconFontPathMap.put(updateFontName, filePath);
            return true;
        } else {
            //Compare the new version with the recorded one
            if (!sIconFontFilesMap.containsKey(updateFontName)) {
                double newDouble = getDoubleVersion(filePath, updateFontName);
                sIconFontFilesMap.put(updateFontName, newDouble);
                sIconFontPathMap.put(updateFontName, filePath);
                return true;
            } else {
                double newDouble = getDoubleVersion(filePath, updateFontName);
                double oldDouble = sIconFontFilesMap.get(updateFontName);
                if (newDouble > oldDouble || !filePath.equals(sIconFontPathMap.get(updateFontName))) {
                    sIconFontFilesMap.put(updateFontName, newDouble);
                    sIconFontPathMap.put(updateFontName, filePath);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Removes every occurrence of the font name, the .ttf/.otf extensions and "$", then parses
     * what is left. For example, "icon$2.5.ttf" with name "icon" gives "2.5", which becomes 2.5. A
     * remainder that does not parse, such as a hash, gives 0.0; such a file is then told apart
     * from the recorded one by its path.
     */
    private static double getDoubleVersion(String filePath, String updateFontName) {
        try {
            String fileName = filePath.replace(updateFontName, "");
            fileName = fileName.replace(FILE_EXTENSIONS[0], "").replace(FILE_EXTENSIONS[1], "");
            fileName = fileName.replace("$", "");
            return Double.parseDouble(fileName);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
