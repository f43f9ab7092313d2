/*
 * Builds and sends the upload metrics: one when uploadFiles is called, one per finished file and
 * one summary for the batch. Each goes through CTMediaToolsLogApiProvider.logMetric with value 0
 * and a map of tags. logCall and logAllCompletedResult swallow exceptions raised while building
 * their tags.
 */
package ctrip.business.file.fileupload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.business.file.fileupload.model.CTFileUploadParams;
import ctrip.business.file.fileupload.model.FailReasonModel;
import ctrip.business.file.fileupload.model.ResultFileModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FileUploadLogUtil {

    /**
     * The reason model is stored as a JSON string under the single key "failReason", so callers
     * can merge it into a log map with putAll.
     */
    static Map<String, Object> createFailReasonMap(int statusCode, int subCode, String reason) {
        Map<String, Object> failMap = new HashMap<>();
        FailReasonModel failReasonModel = new FailReasonModel(statusCode, subCode, reason);
        failMap.put("failReason", JSON.toJSONString(failReasonModel));
        return failMap;
    }

    static void logCall(CTFileUploadParams uploadParams) {
        Map<String, Object> tags = new HashMap<>();
        // With null params the first put throws and the exception is swallowed, so the call metric
        // is still sent with empty tags.
        try {
            tags.put("ext", uploadParams.ext != null ? JSON.toJSONString(uploadParams.ext) : "");
            tags.put("files", JSON.toJSONString(uploadParams.files));
        } catch (Exception e) {
        }
        CTMediaToolsLogApiProvider.logMetric("o_bbz_file_upload_call", 0, tags);
    }

    static void logAllCompletedResult(List<FileUploadTask> fileUploadTasks) {
        try {
            boolean allSuccess = true;
            JSONArray jsonArray = new JSONArray();
            for (FileUploadTask fileUploadTask : fileUploadTasks) {
                // A task without a bound result model is logged as a new, empty model.
                ResultFileModel resultFileModel = fileUploadTask.bindResultFileModel == null ? new ResultFileModel() : fileUploadTask.bindResultFileModel;
                JSONObject json = JSON.parseObject(JSON.toJSONString(resultFileModel));
                // A single failed file turns the whole batch into the fail metric.
                if (resultFileModel.success != 1) {
                    allSuccess = false;
                }
                // Task log entries overwrite result fields of the same name, and each non-null
                // value is stored in its string form.
                for (String key : fileUploadTask.getCommonLogMap().keySet()) {
                    json.put(key, fileUploadTask.getCommonLogMap().get(key) != null ? String.valueOf(fileUploadTask.getCommonLogMap().get(key)) : null);
                }
                jsonArray.add(json);
            }
            Map<String, Object> tags = new HashMap<>();
            tags.put("files", jsonArray.toJSONString());
            CTMediaToolsLogApiProvider.logMetric(allSuccess ? "o_bbz_file_upload_success" : "o_bbz_file_upload_fail", 0, tags);
        } catch (Exception ignored) {
        }

    }

    static void logSingleFileResult(boolean isSuccess, Map<String, Object> logMap) {
        CTMediaToolsLogApiProvider.logMetric(isSuccess ? "o_bbz_file_upload_single_success" : "o_bbz_file_upload_single_fail", 0, logMap);
    }
}
