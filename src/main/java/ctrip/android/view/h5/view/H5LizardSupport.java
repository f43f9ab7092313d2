/*
 * Builds JavaScript strings from hybrid package files for injection into web pages. File text is
 * cached per path in two static maps. A file is read again only when its last-modified time
 * differs from the cached one, so repeated injections avoid disk reads.
 */
package ctrip.android.view.h5.view;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.util.H5Util;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.io.File;
import java.util.HashMap;

public class H5LizardSupport {
	private static HashMap<String, Long> fileModifyInfo = new HashMap<String, Long>();
	private static HashMap<String, String> fileContent = new HashMap<String, String>();

	/**
	 * A null or empty path returns an empty string. The first call for a path, or any call after
	 * the file's modification time changes, reads the file again; otherwise the stored text is
	 * returned.
	 */
	private static String getCachedFileContent(String fullPath) {
		if (StringUtil.emptyOrNull(fullPath)) {
			return "";
		}
		File file = new File(fullPath);

		Long lastModifyTime = fileModifyInfo.get(fullPath);
		if (lastModifyTime == null || (lastModifyTime != file.lastModified())) {
			String content = H5Util.file2String(file);
			fileContent.put(fullPath, content);
			fileModifyInfo.put(fullPath, file.lastModified());
		}
		return fileContent.get(fullPath);
	}

	/**
	 * The script runs in this order: the UBT visitor id assignment, bridge.js, the UBT script,
	 * then setting _CtripNativeAppReady. Everything sits in one try block, so an error in any part
	 * skips the rest and reports its message through an image beacon.
	 */
	public static String getBridgeJsCode() {
		PackageInstallManager.installPackageForProduct("ubt");
		String ubtPath = PackageUtil.getHybridModuleDirectoryPath("ubt")+ File.separator +"_mubt.min.js";
		String ubt = getCachedFileContent(ubtPath);

		PackageInstallManager.installPackageForProduct("bridgejs");
		String bridgeJsPath = PackageUtil.getHybridModuleDirectoryPath("bridgejs")+ File.separator +"bridge.js";

		// When the bridgejs package has no bridge.js, the copy inside the lizard package is used.
		if(!FileUtil.isFileExistPlus(bridgeJsPath)){
			bridgeJsPath = PackageUtil.getHybridModuleDirectoryPath("lizard")+ File.separator +"webresource/code/lizard/libs/bridge.js";;
		}
		String js  = getCachedFileContent(bridgeJsPath);


		StringBuilder sb = new StringBuilder();
		sb.append("try{");
		sb.append(injectUbtVid());
		sb.append(";");
		sb.append(js).append(" ; ").append(ubt).append("; _CtripNativeAppReady=true;");
		sb.append("} catch(e) { (new Image()).src='http://s.metrics.example/t/100012023/101702.gif?env=hybrid&message='" +
				"+encodeURIComponent(e && e.message || '')+'&t=' +(new Date())}; ");
		return sb.toString();
	}

	/**
	 * mobile-ubt
	 */
	private static String injectUbtVid(){
		return "window.__app_ubt_vid='"+ UBTLogPrivateUtil.getUBTVid()+"'";
	}

	/**
	 * 获取 AjaxHook 标准注入域
	 */
	public static String getAjaxHookJSCode() {
		PackageInstallManager.installPackageForProduct("cAjaxHook");
		String cAjaxHookPath = PackageUtil.getHybridModuleDirectoryPath("cAjaxHook")+ File.separator +"cAjaxHook.min.js";
		String js = null;
		//文件不存在时返回 null
		if(FileUtil.isFileExistPlus(cAjaxHookPath)){
			js = getCachedFileContent(cAjaxHookPath);
		}
		return js;
	}
}
