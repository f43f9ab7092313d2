package ctrip.foundation.filestorage.bean;

import java.util.List;

import ctrip.foundation.ProguardKeep;

/** One file or folder as the storage browser lists it: size in bytes, child count and children. */
@ProguardKeep
public class FileStoragePreviewData {
    public String name;
    public String parent;
    public String type;
    public long size;
    public int cnt;
    public long lastModifiedTime;
    public List<FileStoragePreviewData> child;
}
