package ctrip.foundation.filestorage.bean;

import ctrip.foundation.ProguardKeep;

/** How a file (or a zipped folder) is cut into segments for transfer. */
@ProguardKeep
public class FileSplitInfo {
    public String seqId;
    public String name;
    public String parent;
    public String zipName;
    public String type;
    public long totalSize;
    public int segmentCount;
    public long segmentSize;
}
