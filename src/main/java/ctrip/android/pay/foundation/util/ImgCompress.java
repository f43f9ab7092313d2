/*
 * Shrinks a Base64-encoded image. compress decodes the string to a bitmap, scales it down to fit
 * inside the target size while keeping its aspect ratio, re-encodes it as JPEG at quality 80, and
 * returns the result as Base64 without line breaks. Any failure along the way returns the input
 * string unchanged. Each step recycles the bitmap it received once it is done with it, so a bitmap
 * handed to these steps must not be used afterwards. getInstance returns one shared instance,
 * created when the holder class first loads.
 */
package ctrip.android.pay.foundation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class ImgCompress implements Serializable {

	public ImgCompress() {

	}

	public static ImgCompress getInstance() {
		return SingleHolder.mInstance;
	}

	private static class SingleHolder implements Serializable {
		static ImgCompress mInstance = new ImgCompress();
	}

	
	private String qualityMain(Bitmap bitmap) throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] bytes = baos.toByteArray();
		String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
		// Recycled only after the bytes are encoded, since compressing needs the pixels.
		if (!bitmap.isRecycled()) bitmap.recycle();
		return encoded;
	}

	private Bitmap checkSrcAndScale(Bitmap src, int dstWidth, int dstHeight) throws Exception {

		boolean scaleDisabled = false;
		// A zero width or height turns scaling off. An image already within both limits is also
		// returned as it is.
		if (0 == dstWidth || 0 == dstHeight)
			scaleDisabled = true;
		if ((src.getWidth() <= dstWidth && src.getHeight() <= dstHeight) || scaleDisabled)
			return src;

		return scaleToFit(src, dstWidth, dstHeight);
	}

	private Bitmap scaleToFit(Bitmap src, double maxWidth, double maxHeight) {

		float srcWidth = src.getWidth();
		float srcHeight = src.getHeight();
		if (srcWidth <= maxWidth && srcHeight <= maxHeight)
			return src;

		// The smaller ratio is used so that both sides fit. For example, 2000x1000 into 800x800
		// gives 0.4 and 0.8; 0.4 is chosen, giving 800x400.
		float scaleWidth = (float) maxWidth / srcWidth;
		float scaleHeight = (float) maxHeight / srcHeight;
		float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); 
		Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
		// The source is recycled once the scaled copy exists.
		if (!src.isRecycled()) src.recycle();

		return bitmap;
	}
	
	private String scaleAndEncode(Bitmap src, int dstWidth, int dstHeight) throws Exception {

		return qualityMain(checkSrcAndScale(src, dstWidth,
				dstHeight));
	}

	public String compress(String bitmap64, int dstWidth,
			int dstHeight) {

		// A null or empty input is returned as it is.
		if (TextUtils.isEmpty(bitmap64))
			return bitmap64;
		String dst = bitmap64;
		try {
			byte[] input = Base64.decode(bitmap64, Base64.DEFAULT);
			// Undecodable bytes give a null bitmap, which throws in the next step; the catch then
			// keeps the original string.
			Bitmap src = getPicFromBytes(input, null);
			dst = scaleAndEncode(src, dstWidth, dstHeight);
		} catch (Exception e) {
		}
		return dst;
	}

	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		Bitmap result = null;
		// Null bytes give a null result, and options are used only when given.
		if (bytes != null)
			if (opts != null) {
				result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return result;
	}
	
	
}
