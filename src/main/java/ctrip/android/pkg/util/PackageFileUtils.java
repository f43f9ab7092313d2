/*
 * Compares an installed package directory against the entry counts declared in its config.json and
 * reports the outcome as a metric. The public entry point performs no check, while realCheck
 * locates the directory holding config.json and passes it to checkContent. checkContent counts the
 * direct children of each listed path and compares that number with the declared size.
 */
package ctrip.android.pkg.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 确保安装到指定目录的文件的完整性，如果不完整则统计出来
 */
public class PackageFileUtils {
    /**
     * Caller label recorded as the source field of the metric.
     */
    public enum Source {Install, Download, Unzip, Copy, Rename, PreDownload}

    /**
     * 检查路径下的文件的完整性，当前检查已停用，始终返回false
     *
     * @param path   文件路径
     * @param source 调用路径
     * @return 是否有错误
     */
    public static boolean checkFileHasError(String path, Source source) {
        return false;
    }

    /**
     * 实际的检测逻辑代码；目录下只有一项时向下进入一层再检查
     *
     * @param path   文件路径
     * @param source 调用路径
     * @return 是否有错误
     */
    private static boolean realCheck(String path, Source source, boolean parent) {
        File f = new File(path);
        if (!f.exists() || !f.isDirectory()) {
            return false;
        } else {
            String[] files = f.list();
            if (files == null || files.length <= 0) {
                return false;
            } else if (files.length == 1) {
                // parent true allows a single descent, e.g. a directory holding only pkg is
                // checked as pkg; a second single-entry level returns false.
                return parent ? realCheck(path + "/" + files[0], source, false) : false;
            } else {
                // With two or more entries, the check runs only when config.json sits directly in
                // this directory; otherwise no error is reported.
                String configPath = path + "/config.json";
                if (new File(configPath).exists()) {
                    return checkContent(path, configPath, source);
                }
            }
        }

        return false;
    }

    /**
     * Returns true when any listed path's direct child count differs from its declared size;
     * returns false for empty content, a missing or empty config array, or when all counts match.
     */
    private static boolean checkContent(String rootPath, String configPath, Source source) {
        String content = FileUtil.readFile(configPath);
        if (StringUtil.isNotEmpty(content)) {
            JSONObject jsonObject = JSON.parseObject(content);
            if (jsonObject != null) {
                JSONArray configArray = jsonObject.getJSONArray("config");
                if (configArray != null && configArray.size() > 0) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("source", source.name());
                    paramMap.put("originPath", rootPath);
                    boolean result = true;
                    for (int i = 0; i < configArray.size(); i++) {
                        JSONObject configModel = configArray.getJSONObject(i);
                        if (configModel != null) {
                            String path = configModel.getString("path");
                            // A missing size reads as 0, so any existing directory with children
                            // is then a mismatch.
                            int modelFiles = configModel.getIntValue("size");
                            if (StringUtil.isNotEmpty(path)) {
                                String realPath = rootPath + "/" + path;
                                File pathFile = new File(realPath);
                                // Missing paths and non-directories, whose list() is null, are
                                // skipped and never count as mismatches.
                                if (pathFile.exists() && pathFile.list() != null) {
                                    // Actual counts are keyed by full path and expected counts by
                                    // relative path, e.g. res expects 12 while root/res holds 11,
                                    // which sets result to false.
                                    paramMap.put(realPath, pathFile.list().length);
                                    paramMap.put(path, modelFiles);
                                    if (pathFile.list().length != modelFiles) {
                                        result = false;
                                    }
                                }
                            }
                        }
                    }
                    paramMap.put("status", result);
                    if (!result || LogUtil.xlgEnabled() || Env.isTestEnv()) {
                        // 仅在校验失败、xlg开启或测试环境时上报
                        UBTLogUtil.logMetric("o_pkg_res_check", 0, paramMap);
                    }
                    // result means every count matched, so it is inverted to answer whether an
                    // error was found.
                    return !result;
                }
            }
        }
        return false;
    }
}
