/*
 * Describes one crop request: the image to crop, where it came from, the crop ratio and the finish
 * button text, set through chained setters. Getters replace unset values with defaults and store
 * them, so a null source type reads as FROM_OTHER, a null scale as RATIO_1_1 and a null path as
 * "".
 */
package ctrip.business.pic.album.core;

import android.text.TextUtils;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;

import java.io.Serializable;

/**
 * 裁剪封装类
 */
public class AlbumCutConfig implements Serializable {
	public AlbumCutConfig() {}

	/**
	 * 裁剪按钮文字显示
	 */
	private String finishText;
	/**
	 * 裁剪的图片地址
	 */
	private String imagePath="";
	/**
	 * 裁剪的来源类型，相机或者相册或其他
	 */
	private FROM_TYPE from=null;
	/**
	 * 裁剪的缩放比例，1:1或4:3
	 */
	private SCALE_TYPE scale=null;
 
	/**
	 * 裁剪图片的比例
	 */
	private Double aspectRatio;

	public enum FROM_TYPE{
		FROM_OTHER,
		FROM_PHOTO,
		FROM_CAMERA
	}

	public enum SCALE_TYPE{
		RATIO_1_1, 
		RATIO_4_3
	}

	public FROM_TYPE getFromType(){
		if(from==null)
			from = FROM_TYPE.FROM_OTHER;
		
		return from;
	}

	public SCALE_TYPE getScaleType(){
		if(scale==null){
			scale =  SCALE_TYPE.RATIO_1_1;
		}
		return scale;
	}
	
	public String getFinishText(){
		// TextUtils.isEmpty treats both null and "" as unset, so either is replaced by the
		// localized completion text, which is then cached.
		if(TextUtils.isEmpty(finishText))
			finishText=MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCompleteData());//完成
			
		return finishText;
	}
	
	public Double getAspectRatio() {
		// The ratio is a boxed Double with no default, so this returns null when no ratio was set.
		return aspectRatio;
	}

	public String getImagePath() {
		
		if(imagePath==null)
			imagePath="";
		
		return imagePath;
	}

	public AlbumCutConfig setAspectRatio(Double setAspectRatio) {
		
		this.aspectRatio = setAspectRatio;
		
		return this;
	}
	
	public AlbumCutConfig setFinishText(String finishText){
		
		this.finishText=finishText;
		
		return this;
	}
	
	public AlbumCutConfig setFromType(FROM_TYPE from){
		
		this.from = from;
		
		return this;
	}

	public AlbumCutConfig setImagePath(String imagePath) {
		
		this.imagePath = imagePath;
		
		return this;
	}

	public AlbumCutConfig setScaleType(SCALE_TYPE scale){
		
		this.scale = scale;
		
		return this;
	}
}
