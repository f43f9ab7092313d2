package ctrip.foundation.filestorage.bean;

import ctrip.foundation.ProguardKeep;

/** One segment of a split file, its bytes in Base64. */
@ProguardKeep
public class FileSplitData {
    public String seqId;
    public String name;
    public String parent;
    public String zipName;
    public String type;
    public int segmentIndex;
    public String fileData;
}
