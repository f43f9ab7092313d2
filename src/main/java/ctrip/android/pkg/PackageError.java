package ctrip.android.pkg;

/** Result of installing a package. */
public enum PackageError {
    None, Unknown, Hybrid_Unzip_Asset_File, PackageError_Hybrid_Unzip_Full_Pkg, PackageError_Hybrid_Rename_Full_Bak_Dir
}
