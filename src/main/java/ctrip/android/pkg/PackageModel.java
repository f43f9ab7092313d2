/*
 * Serializable record of one package, as the package service returns it and as PackageUtil writes
 * it to and reads it from _pkg_info.json and the built-in list. Most fields are public and set
 * directly. The package, base and build ids go through accessors and default to "". PackageUtil
 * compares the numeric form of the id to pick the newer of two copies.
 */
package ctrip.android.pkg;

import java.io.Serializable;

import ctrip.foundation.ProguardKeep;

/** One hybrid/RN/SDK package: its product, id, download address and checks. */
@ProguardKeep
public class PackageModel implements Serializable {
    public enum QueuePriority {
        VeryHigh, High, Normal, Low
    }

    public enum Type {
        Common, Business, DynamicSo
    }

    public String productName = "";
    public String productCode = "";
    public String packageID;
    public String packageCode;
    public String packageType;
    public String platformName;
    public String pkgURL;
    public String pkgUrl;
    public String mD5code;
    public String signCode;
    public String hybridPackageInfoID;
    public String baseHybridPackageInfoID;
    public String requestPkgID;
    public int increFlag;
    public String hbcPkgURL;
    public String hbcMd5Code;
    public String hbcSignCode;
    public int hbcSize;
    public boolean useHermesDiff;
    public String localHermesPkgId;
    public String localHermesVersion;
    public boolean configV6Exist;
    public boolean hermesV6Exist;
    /**
     * Boxed, so a deserialized record can hold null here; a new model starts with false.
     */
    public Boolean isForce = false;
    public boolean isDownloadedFromServer;
    public boolean hasDeletePkg;
    public boolean ignoreRNRes;
    public boolean localFirst;
    /**
     * transient, so Java serialization of the model leaves the listener out and a restored model
     * has none.
     */
    public transient PackageDownloadListener downloadCallback;
    /**
     * A model whose priority is never set queues as Normal.
     */
    public QueuePriority queuePriority = QueuePriority.Normal;
    private String pkgId = "";
    private String basePkgId = "";
    private String buildId = "";

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getBasePkgId() {
        return basePkgId;
    }

    public void setBasePkgId(String basePkgId) {
        this.basePkgId = basePkgId;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /** the package id as a number, 0 when it is not one */
    public int getPkgIdAsInter() {
        try {
            // null becomes "" and fails to parse; spaces are trimmed, so " 42 " gives 42, while
            // "4a" or "" gives 0.
            return Integer.parseInt(pkgId == null ? "" : pkgId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isLocalFirst() {
        return localFirst;
    }

    public String toString() {
        return "PackageModel{" + productName + ", pkgId=" + pkgId + ", url=" + pkgURL + "}";
    }
}
