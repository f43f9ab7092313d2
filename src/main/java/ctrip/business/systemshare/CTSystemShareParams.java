package ctrip.business.systemshare;

/** The file a system share sends: its URL (remote or local) and an optional file name. */
public class CTSystemShareParams {
    private final String fileUrl;
    private final String fileName;

    public CTSystemShareParams(String fileUrl, String fileName) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
