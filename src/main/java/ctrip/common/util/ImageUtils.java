/*
 * Static helpers that turn image files into downsampled, cropped or square JPEG thumbnails and
 * upload copies, encode a file as Base64, and read GPS position from EXIF. Most paths first read
 * only the image bounds with getImageOpts, choose an inSampleSize or scale from them, decode,
 * optionally rescale with resizeBitmapPixel or crop with Bitmap.createBitmap, then pass the bitmap
 * to saveBitmap2File. Bitmap ownership moves forward along that chain: resizeBitmapPixel, the
 * crops and saveBitmap2File recycle their input bitmap, so a caller must not touch a bitmap after
 * handing it on. saveBitmap2File lowers JPEG quality in steps until the bytes fit the size cap.
 */
package ctrip.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.common.pic.imagepick.ImagePickerUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * Root folder under the directory returned by the privacy hook, resolved once when the class
	 * loads.
	 */
	public static final String FILDER_PATH = ImageUtilsPrivacyHook.hookGetExternalStorageDirectory() + File.separator + "ctrip";
	/**
	 * 81920 bytes; the JPEG size cap for every thumbnail this class writes.
	 */
	public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 80 * 1024; // 缩略图最大大小
	/**
	 * 204800 bytes; saveBitmap2File falls back to it when given a cap of zero or less.
	 */
	public static final int DEFAULT_MAX_UPLOAD_SIZE = 200 * 1024; // 默认上传大小

	/**
	 * 将图片缩略(按照指定比例缩略)
	 * 
	 * @param srcImageFilePath
	 *            图片路径
	 * @param thumbnailSavePath
	 *            缩略图保存路径
	 * @param maxPixel
	 *            保存清晰度 过小会影响保存缩放后的图片像素
	 * @return 返回最终的文件保存路径
	 */
	public static String createThumbnail(String srcImageFilePath, String thumbnailSavePath, int maxPixel) {
		BitmapFactory.Options options = getImageOpts(srcImageFilePath);

		// Sample factor is the longest side over maxPixel, truncated; e.g. a 4000x3000 file with
		// maxPixel 1000 gives 4, so it decodes at 1000x750, and any result below 1 becomes 1 so
		// small images decode at full size.
		float scale_x = (float) Math.max(options.outWidth, options.outHeight) / maxPixel;
		options.inSampleSize = (int) scale_x > 0 ? (int) scale_x : 1;
		// getImageOpts returns the options still in bounds-only mode; without clearing it
		// decodeFile would return no pixels.
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(srcImageFilePath, options);
		// When the save fails the source path is returned instead, so the caller falls back to the
		// original image.
		if (saveBitmap2File(bitmap, thumbnailSavePath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
			return thumbnailSavePath;
		}
		return srcImageFilePath;
	}

	/**
	 * <p>
	 * 宽≥高：宽540高不限[宽540全部]<br>
	 * 宽&lt;高：等比例缩放至宽300[不够则不拉伸]，高度大于540时截取中间540px 高度<br>
	 * 
	 * @param imagePath
	 *            要缩略的图片路径
	 * @param thumbnailSavePath
	 *            缩略图保存路径
	 * @return 返回缩略图保存路径
	 */
	public static String createThumbnail(String imagePath, String thumbnailSavePath) {
		BitmapFactory.Options options = getImageOpts(imagePath);
		int width = options.outWidth;
		int height = options.outHeight;
		//按最长边约1000px计算采样率
		float scale_x = (float) Math.max(width, height) / 1000.f;
		options.inSampleSize = (int) scale_x > 0 ? (int) scale_x : 1;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		// Landscape or square: a file wider than 540 is decoded with sampling and then scaled to
		// exactly 540 wide; e.g. 4000x3000 samples by 4 to 1000x750, and scale 0.54 gives 540x405.
		if (width >= height) {//横图缩放
			if (width > 540) {
				bitmap = BitmapFactory.decodeFile(imagePath, options);
				float scale = 540f / (float) bitmap.getWidth();
				bitmap = ImageUtils.resizeBitmapPixel(bitmap, 0, 0, scale, scale);
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			}
		} else {//竖图切割
			// Portrait: width is brought down to at most 300, never enlarged.
			if (width > 300) {
				bitmap = BitmapFactory.decodeFile(imagePath, options);
				// The cap at 1 matters when sampling already made the decoded width smaller than
				// 300; e.g. a 1200x2400 file samples by 2 to 600x1200, and scale 0.5 gives
				// 300x600.
				float scale = Math.min(1f, 300f / (float) bitmap.getWidth());
				bitmap = ImageUtils.resizeBitmapPixel(bitmap, 0, 0, scale, scale);
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			}
			//切割高度
			if (bitmap.getHeight() > 540) {
				int x = 0;
				// Centre crop of the height; for a 300x600 bitmap, y is 30 and rows 30 to 569 are
				// kept.
				int y = (bitmap.getHeight() - 540) / 2;
				Bitmap resized = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth(), 540, null, false);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle(); //需要将过大的Bitmap尽快回收
				}
				bitmap = resized;
			}
		}
		// The bitmap goes through ImagePickerUtil.redressRotate with the source path before
		// saving; the save result is ignored, so the target path is returned even when the write
		// failed.
		saveBitmap2File(ImagePickerUtil.redressRotate(bitmap, imagePath), thumbnailSavePath, DEFAULT_MAX_THUMBNAIL_SIZE);
		return thumbnailSavePath;

	}

	private static Bitmap handleLongPicture(Bitmap resizedBitmap) {
		int width = resizedBitmap.getWidth();
		int height = resizedBitmap.getHeight();
		Bitmap tumpBitmap;
		int processRatio = 3;
		if (width > height) {
			processRatio = width / height;
			if (processRatio <= 3) {
				return resizedBitmap;
			}
			//切割宽度
			int crop_width = 3 * height;
			int x = (width - crop_width) / 2;
			int y = 0;
			Bitmap resized = Bitmap.createBitmap(resizedBitmap, x, y, 3 * height, height, null, false);
			if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
				resizedBitmap.recycle(); //需要将过大的Bitmap尽快回收
			}
			tumpBitmap = resized;
		} else {
			processRatio = height / width;
			if (processRatio <= 3) {
				return resizedBitmap;
			}
			//切割高度
			int crop_height = 3 * width;
			int x = 0;
			int y = (height - crop_height) / 2;
			Bitmap resized = Bitmap.createBitmap(resizedBitmap, x, y, width, 3 * width, null, false);
			if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
				resizedBitmap.recycle(); //需要将过大的Bitmap尽快回收
			}
			tumpBitmap = resized;
		}
		return tumpBitmap;
	}

	/**
	 * 缩略正方形图片
	 * 
	 * @param srcImageFilePath
	 *            图片路径
	 * @param thumbnailSavePath
	 *            缩略图保存路径
	 * @param thumbnailLength
	 *            缩略图边长
	 * @return 返回最终的文件保存路径
	 */
	public static String createSquareThumbnail(String srcImageFilePath, String thumbnailSavePath, int thumbnailLength) {

		Bitmap squareBitmap = createSquareBitmap(srcImageFilePath);
		if (squareBitmap != null) {
			// A square smaller than the requested side is saved as it is rather than enlarged; if
			// no square could be built nothing is written, yet the path is still returned.
			if (squareBitmap.getWidth() < thumbnailLength) {
				saveBitmap2File(squareBitmap, thumbnailSavePath, DEFAULT_MAX_THUMBNAIL_SIZE);
			} else {
				// Passing zero scales lets resizeBitmapPixel derive them from the target size.
				Bitmap thumbnailBitmap = resizeBitmapPixel(squareBitmap, thumbnailLength, thumbnailLength, 0.0f, 0.0f);
				saveBitmap2File(thumbnailBitmap, thumbnailSavePath, DEFAULT_MAX_THUMBNAIL_SIZE);
			}
		}
		return thumbnailSavePath;
	}

	/**
	 * 根据中间部分构建最小边长的正方形图片
	 * 
	 * @param bitmapFilePath
	 *            图片路径
	 * @return 输出的正方形图片
	 */
	public static Bitmap createSquareBitmap(String bitmapFilePath) {

		if (TextUtils.isEmpty(bitmapFilePath)) {
			return null;
		}
		BitmapFactory.Options options = getImageOpts(bitmapFilePath);

		int srcBitmapWidth = options.outWidth;
		int srcBitmapHeight = options.outHeight;

		// The side is the shorter dimension and the offset centres it on the longer one; e.g.
		// 800x600 gives a 600 square at x = 100, y = 0.
		int cropWidth = (srcBitmapWidth > srcBitmapHeight ? srcBitmapHeight : srcBitmapWidth);
		int cropHeight = cropWidth;
		int cropX = (srcBitmapWidth > srcBitmapHeight ? (srcBitmapWidth - srcBitmapHeight) / 2 : 0);
		int cropY = (srcBitmapWidth > srcBitmapHeight ? 0 : (srcBitmapHeight - srcBitmapWidth) / 2);

		// Decoded at full resolution with no sampling, so memory use grows with the source size.
		Bitmap squareBitmap = BitmapFactory.decodeFile(bitmapFilePath);

		// An already-square image has both offsets at zero and is returned uncropped.
		if (cropX != 0 || cropY != 0) {
			Bitmap srcBitmap = squareBitmap;
			squareBitmap = Bitmap.createBitmap(srcBitmap, cropX, cropY, cropWidth, cropHeight, null, false);
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle(); //需要将过大的Bitmap尽快回收
			}
		}
		return squareBitmap;
	}

	/**
	 * 处理图片压缩的像素和大小
	 * 
	 * @param srcImageFilePath
	 *            图片路径
	 * @return 压缩后图片的保存路径，保存失败时为null
	 */
	public static String createUploadImage(String srcImageFilePath, String thumbnailSavePath, int maxUploadSize) {
		BitmapFactory.Options options = getImageOpts(srcImageFilePath);

		int cropWidth = options.outWidth;
		// Width cap of 1280 px; only the width is checked, so a tall narrow image keeps its
		// height.
		int maxPixel_YOU = 1280;

		String targetFilePath = null;
		if (cropWidth > maxPixel_YOU) {
			// E.g. a 2560x1920 file gives scale 0.5 and is saved at 1280x960.
			float scale_y = (float) maxPixel_YOU / cropWidth;
			Bitmap bitmap = BitmapFactory.decodeFile(srcImageFilePath);
			Bitmap squareBitmap = resizeBitmapPixel(bitmap, 0, 0, scale_y, scale_y);
			if (saveBitmap2File(squareBitmap, thumbnailSavePath, maxUploadSize)) {
				targetFilePath = thumbnailSavePath;
			}
		} else {
			if (saveBitmap2File(BitmapFactory.decodeFile(srcImageFilePath), thumbnailSavePath, maxUploadSize)) {
				targetFilePath = thumbnailSavePath;
			}
		}
		return targetFilePath;
	}

	/**
	 * 伸缩Bitmap
	 * 
	 * @param thumbnailWith
	 *            缩略图宽度
	 * @param thumbnailHeight
	 *            缩略图高度
	 * @return 伸缩后的Bitmap，原图会被回收
	 */
	public static Bitmap resizeBitmapPixel(Bitmap bitmap, int thumbnailWith, int thumbnailHeight, float scale_x, float scale_y) {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Bitmap resizedBitmap = null;

		// An explicit target size overrides the passed scales, but only when both target values
		// are non-zero.
		if (thumbnailWith != 0 && thumbnailHeight != 0) {
			scale_x = (float) thumbnailWith / srcWidth;
			scale_y = (float) thumbnailHeight / srcHeight;
		}

		// A zero scale means unchanged on that axis; e.g. (0, 0, 0.5f, 0f) halves the width only.
		if (scale_x == 0) {
			scale_x = 1.0f;
		}
		if (scale_y == 0) {
			scale_y = 1.0f;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale_x, scale_y);
		// Passing true for filter smooths the scaled pixels.
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
		// createBitmap may return the source object itself when nothing changes, so the source is
		// recycled only when a new bitmap was made.
		if (resizedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); //需要将过大的Bitmap尽快回收
		}
		return resizedBitmap;
	}

	/**
	 * 获取Bitmap的信息
	 */
	public static BitmapFactory.Options getImageOpts(String imageFilePath) {
		// With inJustDecodeBounds set, decodeFile only reads the header, filling outWidth and
		// outHeight without allocating pixels; the options come back still in this mode, so a
		// caller decoding pixels with them must clear it first.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, options);
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		return options;
	}

	/**
	 * 将Bitmap保存为File
	 * 
	 * @param bitmap
	 *            需要保存的图片
	 * @param targetFilePath
	 *            缩略图保存路径
	 * @return 保存成功失败 bitmap会在内部回收
	 */
	public static boolean saveBitmap2File(Bitmap bitmap, String targetFilePath, int maxUploadSize) {
		maxUploadSize = maxUploadSize <= 0 ? DEFAULT_MAX_UPLOAD_SIZE : maxUploadSize;
		int maxFileSize = maxUploadSize; // 目标文件大小B
		// Quality runs 100, 80, 60, 40, 20, 0; the loop stops once the JPEG fits or quality
		// reaches 0, so an image still too large at 0 is written anyway.
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > maxFileSize && quality > 0) { //循环判断如果压缩后图片是否大于等于目标文档的大小，大于则继续压缩
			quality -= 20;//降低比例压缩
			// Discards the previous attempt so the size check measures only the latest encoding.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}

		BufferedOutputStream out = null;
		File targetFile = new File(targetFilePath);
		// Parent directories are created when missing; if that fails, opening the stream below
		// throws and the method returns false.
		File targetFilerDir = new File(targetFile.getParent());

		//文件夹不存在创建
		if (!targetFilerDir.exists()) {
			targetFilerDir.mkdirs();
		}

		try {
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			out.write(baos.toByteArray());
			out.flush();
		} catch (IOException e) {
			// The finally block still runs on this path.
			return false;
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Recycled on success and failure alike, so the caller's bitmap is unusable after any
			// call.
			if (!bitmap.isRecycled()) {
				bitmap.recycle(); //需要将过大的Bitmap尽快回收
			}
		}
		return true;
	}

	/**
	 * 获取图片字符串
	 * 
	 * @param imgFile
	 *            图片路径
	 * @return base64词组
	 */
	public static String getImageStr(String imgFile) {
		// A null or empty path, or any read error, yields an empty string rather than null.
		if (!TextUtils.isEmpty(imgFile)) {
			// 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
			InputStream in = null;
			byte[] data = null;

			// 读取图片字节数组
			try {
				in = new FileInputStream(imgFile);
				data = new byte[in.available()];
				in.read(data);

				// NO_WRAP keeps the Base64 output on one line with no newline characters.
				String base64Str = Base64.encodeToString(data, Base64.NO_WRAP);

				return base64Str;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return "";
	}

	/**
	 * 根据图片尺寸返回服务器缩略图尺寸后缀
	 * 
	 * @param imageFilePath
	 *            要缩略的图片路径
	 */
	public static String getThumbnailSizeForServer(String imageFilePath) {
		// 缩略图尺寸：
		// 壁纸等类似宽≥高：宽540高不限[宽540全部]
		// 宽≤300 高540：小于宽 等比例缩放：宽300[不够则不拉伸，均等清晰度]
		// 大于300 截取中间540px 高度
		BitmapFactory.Options options = getImageOpts(imageFilePath);
		// Checks run in order and the first match wins; e.g. 540x300 hits the first rule, 200x540
		// gives _R_300_540, 400x800 falls through to _W_0_540, and 800x400 to _W_540_0.
		int width = options.outWidth;
		int height = options.outHeight;

		if (width == 540) {
			return "_W_540_0";
		}

		if (width == 300 && height == 540) {
			return "_R_300_540";
		}

		if (width < 300 && height == 540) {
			return "_R_300_540";
		}

		if (width == 300) {
			return "_W_300_0";
		}

		if (width < height) {
			return "_W_0_540";
		}
		return "_W_540_0";
	}

	/**
	 * 获取图片经度信息
	 */
	public static String getLongitude(String imageFilePath) {
		String value = "";
		try {
			ExifInterface exif = new ExifInterface(imageFilePath);
			// Returns the raw EXIF rational text, not decimal degrees: null when the tag is
			// absent, an empty string when the file cannot be read.
			value = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 获取图片纬度信息
	 */
	public static String getLatitude(String imageFilePath) {
		String value = "";
		try {
			ExifInterface exif = new ExifInterface(imageFilePath);
			// Same handling as getLongitude, for the latitude tag.
			value = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 读取图片EXIF中的经纬度
	 * 
	 * @return [经度, 纬度]
	 */
	public static double[] getImageLocation(String filepath) {
		float lat = 0;
		float lon = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);

			String LATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String LATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String LONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String LONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			// All four tags are required; otherwise, or when parsing fails, the values not yet set
			// stay 0.
			if ((LATITUDE != null) && (LATITUDE_REF != null) && (LONGITUDE != null) && (LONGITUDE_REF != null)) {
				try {
					lat = convertRationalLatLonToFloat(LATITUDE, LATITUDE_REF);
					lon = convertRationalLatLonToFloat(LONGITUDE, LONGITUDE_REF);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Location only carries the values here; they come back through its getters in longitude,
		// latitude order.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return new double[] { location.getLongitude(), location.getLatitude() };
	}

	private static float convertRationalLatLonToFloat(String rationalString, String ref) {
		try {
			// Expects three comma-separated rationals; e.g. "31/1,12/1,36/1" with ref "N" gives 31
			// + 12/60 + 36/3600 = 31.21, and ref "S" or "W" negates it.
			String[] parts = rationalString.split(",");

			String[] pair;
			pair = parts[0].split("/");
			double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

			pair = parts[1].split("/");
			double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

			pair = parts[2].split("/");
			double seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

			double result = degrees + (minutes / 60.0) + (seconds / 3600.0);
			if ((ref.equals("S")) || (ref.equals("W"))) {
				return (float) -result;
			}
			return (float) result;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException();
		}
	}
}
