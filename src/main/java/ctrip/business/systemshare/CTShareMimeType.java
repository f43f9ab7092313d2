/*
 * Lists the document types a system share supports, each with its file suffix, used for example to
 * name a downloaded file, and its MIME type.
 */
package ctrip.business.systemshare;

import java.util.Arrays;
import java.util.List;

/** The file types a system share accepts: the name suffix and the MIME type it is sent as. */
public enum CTShareMimeType {
    PDF("pdf", "application/pdf"),
    DOC("doc", "application/msword"),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    XLS("xls", "application/vnd.ms-excel"),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    PPT("ppt", "application/vnd.ms-powerpoint"),
    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    TXT("txt", "text/plain");

    private final String suffix;
    private final String dataType;

    CTShareMimeType(String suffix, String dataType) {
        this.suffix = suffix;
        this.dataType = dataType;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Arrays.asList over a fresh values() array gives a fixed-size list in declaration order, so
     * add or remove throws.
     */
    public static List<CTShareMimeType> getAllFileType() {
        return Arrays.asList(values());
    }
}
