/*
 * Decodes AVIF-encoded images for the Fresco pipeline into static bitmaps. decode wraps
 * decodeInternal only so it can log failures before rethrowing them. decodeInternal reads the
 * whole input stream into a byte array and opens a native AvifDecoder on it. It then records the
 * image size on the EncodedImage, picks a Fresco sample size, scales the size proportionally,
 * allocates a bitmap from the platform factory and lets decodeFromStream fill it. The result is
 * wrapped in BaseCloseableStaticBitmap, which holds its own clone of the bitmap reference, so
 * decodeInternal can close its local reference and destroy the native decoder in every outcome.
 */
package ctrip.business.imageloader.avif;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.util.Size;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.BaseCloseableImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImageEncodedRequestInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.transcoder.DownsampleUtil;
import com.facebook.imagepipeline.transformation.TransformationUtils;
import com.facebook.imageutils.BitmapUtil;
import com.tencent.libavif.AvifDecoder;
import com.tencent.libavif.AvifImage;

import ctrip.business.imageloader.util.ImageLoaderLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

/**
 * 类用途: 自定义Fresco的avif解码器
 */
public class CtripFrescoAvifDecoder implements ImageDecoder {

    /**
     * No-op pool: get always returns null, and trim and release do nothing; getBitmapPool falls
     * back to it when the pipeline's pool cannot be obtained.
     */
    private final static BitmapPool mBitmapPool = new BitmapPool() {
        @Override
        public void trim(MemoryTrimType trimType) {
        }

        @Nullable
        @Override
        public Bitmap get(int size) {
            return null;
        }

        @Override
        public void release(Bitmap value) {
        }
    };

    /**
     * Asks the running Fresco pipeline for its configured bitmap pool; an exception is printed and
     * a null result is replaced with the no-op pool, so the caller never receives null.
     */
    private BitmapPool getBitmapPool() {

        BitmapPool poolParams = null;
        try {
            poolParams = Fresco.getImagePipeline().getConfig().getPoolFactory().getBitmapPool();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (poolParams == null) {
            poolParams = mBitmapPool;
        }
        return poolParams;
    }

    /**
     * Any Throwable from decoding, native errors included, is reported under the "AVIF" tag and
     * then rethrown unchanged, so the pipeline still sees the failure.
     */
    @Override
    public CloseableImage decode(EncodedImage encodedImage,
                                 int length,
                                 QualityInfo qualityInfo,
                                 ImageDecodeOptions imageDecodeOptions) {
        try {
            return decodeInternal(encodedImage, length, qualityInfo, imageDecodeOptions);
        } catch (Throwable e) {
            ImageLoaderLogUtil.logImageDecodeError(e, "AVIF", "CtripFrescoAvifDecoder_decode");
            throw e;
        }
    }

    @SuppressLint({"NewApi", "RestrictedApi"})
    @Nullable
    private CloseableImage decodeInternal(EncodedImage encodedImage,
                                          int length,
                                          QualityInfo qualityInfo,
                                          ImageDecodeOptions imageDecodeOptions) {

        InputStream inputStream = encodedImage.getInputStream();
        CloseableReference<Bitmap> closeableReference = null;
        AvifDecoder decoder = null;
        try {
            // A missing stream fails at once; the finally block still runs but has nothing to
            // release yet.
            if (inputStream == null) {
                throw new NullPointerException("inputStream is null");
            }
            byte[] data = null;
            // Read failures are swallowed, leaving data null so the check below reports them as a
            // null buffer.
            try {
                data = inputStreamToBytes(inputStream);
            } catch (Exception e) {
            }

            if (data == null) {
                throw new NullPointerException("buffer is null");
            }

            // Native failures while opening the decoder are wrapped in the module's decode
            // exception, keeping the cause.
            try {
                decoder = AvifDecoder.fromByteArray(data);
            } catch (Throwable e) {
                throw new CtripFrescoAvifDecodeException(e.getMessage(), e);
            }
            int imageWidth = 0;
            int imageHeight = 0;
            try {
                imageWidth = decoder.getWidth();
                imageHeight = decoder.getHeight();
            } catch (Throwable e) {
                throw new CtripFrescoAvifDecodeException(e.getMessage(), e);
            }

            // Zero or negative dimensions mean the decoder gave no usable size; failing here keeps
            // the bitmap factory from being asked for an empty bitmap.
            if (imageWidth <= 0 || imageHeight <= 0) {
                throw new CtripFrescoAvifDecodeException("imageWidth or imageHeight <= 0");
            }

            // The dimensions are stored on the EncodedImage before getSampleSize runs, because
            // that method hands the EncodedImage to DownsampleUtil, which sizes from it.
            encodedImage.setWidth(imageWidth);
            encodedImage.setHeight(imageHeight);

            int sampleSize = getSampleSize(encodedImage);
            Size targetSize = proportionalScaling(imageWidth, imageHeight, sampleSize);

            Bitmap.Config bitmapConfig = imageDecodeOptions.bitmapConfig;

            // Images with alpha always get ARGB_8888 so transparency survives; opaque images use
            // the caller's requested config, which may be a smaller format such as RGB_565.
            Bitmap.Config decodeBitmapConfig = decoder.hasAlpha() ? Bitmap.Config.ARGB_8888 : bitmapConfig;

            PlatformBitmapFactory bitmapFactory = Fresco.getImagePipelineFactory().getPlatformBitmapFactory();

            // The bitmap is allocated at the already downsampled size, and decodeFromStream asks
            // the decoder for an image scaled to exactly these dimensions.
            closeableReference = bitmapFactory.createBitmapInternal(targetSize.getWidth(), targetSize.getHeight(), decodeBitmapConfig);

            Bitmap bitmap = closeableReference.get();
            // Clearing to transparent and marking the bitmap as having alpha keeps any pixels the
            // decoder leaves unwritten transparent.
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmap.setHasAlpha(true);
            decodeFromStream(decoder, bitmap);

            // The optional transformation from the decode options is applied in place to the
            // decoded bitmap before it is wrapped.
            TransformationUtils.maybeApplyTransformation(imageDecodeOptions.bitmapTransformation, closeableReference);
            // The wrapper clones closeableReference, so the close in finally only drops this
            // method's hold and the returned image keeps the bitmap alive. Quality is always
            // reported as full because one complete frame is decoded.
            return new BaseCloseableStaticBitmap(
                    closeableReference,
                    ImmutableQualityInfo.FULL_QUALITY,
                    encodedImage.getRotationAngle(),
                    encodedImage.getExifOrientation());
        } finally {
            // On the error paths this close is the only release of the bitmap, so it is freed if
            // decoding or the transformation throws.
            if (closeableReference != null) {
                closeableReference.close();
            }
            if (decoder != null) {
                // The native decoder is destroyed on every path; by then its pixels have been
                // copied into the bitmap.
                decoder.destroy();
            }
        }
    }


    /**
     * Advances the decoder to its first frame, asks for an image scaled to the bitmap's size and
     * copies its pixels into the given bitmap. A non-zero nextImage result is a decoder error; its
     * diagnostic text, or an empty string when there is none, goes into the message. Every
     * Throwable raised in the try, including that exception, is wrapped once more in
     * CtripFrescoAvifDecodeException with its message and cause.
     */
    private Bitmap decodeFromStream(AvifDecoder decoder, Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null,(avif)");
        }
        try {
            int nextImageResult = decoder.nextImage();
            if (nextImageResult != 0) {
                String diag = decoder.getDiag();
                if (diag == null) {
                    diag = "";
                }
                throw new CtripFrescoAvifDecodeException("decoder.nextImage = " + nextImageResult + ",diag = " + diag);
            } else {
                AvifImage image = decoder.getScaledImage(bitmap.getWidth(), bitmap.getHeight());
                image.getBitmap(bitmap, true);
                image.destroy();
                return bitmap;
            }
        } catch (Throwable e) {
            throw new CtripFrescoAvifDecodeException(e.getMessage(), e);
        }

    }

    /**
     * Copies the stream into memory in 16 KB chunks until read returns -1; an empty stream yields
     * a zero-length array, not null, so it passes the null check in decodeInternal.
     */
    private static byte[] inputStreamToBytes(InputStream inputStream) throws IOException {
        int bufSize = 16384;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufSize];
        while (true) {
            int read = inputStream.read(buffer, 0, bufSize);
            if (read == -1) {
                return out.toByteArray();
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Lets DownsampleUtil derive the sample size from the request's rotation options, resize
     * options and maximum bitmap size; with no request info, on any exception, or for a result
     * below 1 it returns 1, meaning no downsampling.
     */
    private static int getSampleSize(EncodedImage encodedImage) {
        int sampleSize = 1;
        try {
            ImageEncodedRequestInfo imageEncodedRequestInfo = encodedImage.getImageEncodedRequestInfo();
            if (imageEncodedRequestInfo != null) {
                sampleSize = DownsampleUtil.determineSampleSize(
                        imageEncodedRequestInfo.getRotationOptions(),
                        imageEncodedRequestInfo.getResizeOptions(),
                        encodedImage,
                        imageEncodedRequestInfo.getMaxBitmapSize());
            }
        } catch (Exception e) {
            e.printStackTrace();
            sampleSize = 1;
        }
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    /**
     * Only the width is divided by the sample size, and the height is derived from the original
     * aspect ratio. Example: 4000x3000 with sample size 3 gives width 1333 and height
     * round(3000*1333/4000) = round(999.75) = 1000. A sample size of 1 keeps the full size.
     */
    private static Size proportionalScaling(int w, int h, int sampleSize) {
        if (sampleSize > 1) {
            int desW = w / sampleSize;
            int desH = Math.round((float) (h * desW) / w);
            return new Size(desW, desH);
        }
        return new Size(w, h);
    }


    /**
     * Static bitmap image that owns one reference to its bitmap. close and
     * convertToBitmapReference both clear the reference and the cached bitmap together through
     * detachBitmapReference, so afterwards isClosed is true and the size getters return 0. mBitmap
     * is volatile so the unsynchronized getters see the cleared value.
     */
    public static class BaseCloseableStaticBitmap extends BaseCloseableImage implements CloseableStaticBitmap {
        @Nullable
        private volatile Bitmap mBitmap;

        @Nullable
        private CloseableReference<Bitmap> mBitmapReference;
        private final QualityInfo mQualityInfo;
        private final int mRotationAngle;
        private final int mExifOrientation;
        /**
         * Only stored and returned by the two static accessors below; nothing else in this class
         * reads it.
         */
        private static boolean sUseSimpleCloseableStaticBitmap = false;

        protected BaseCloseableStaticBitmap(
                Bitmap bitmap,
                ResourceReleaser<Bitmap> resourceReleaser,
                QualityInfo qualityInfo,
                int rotationAngle,
                int exifOrientation) {
            // Wraps a bare bitmap so that closing releases it through the given releaser; both
            // arguments must be non-null.
            mBitmap = Preconditions.checkNotNull(bitmap);
            mBitmapReference =
                    CloseableReference.of(mBitmap, Preconditions.checkNotNull(resourceReleaser));
            mQualityInfo = qualityInfo;
            mRotationAngle = rotationAngle;
            mExifOrientation = exifOrientation;
        }

        protected BaseCloseableStaticBitmap(
                CloseableReference<Bitmap> bitmapReference,
                QualityInfo qualityInfo,
                int rotationAngle) {
            // Exif orientation 0 leaves the reported width and height decided by rotationAngle
            // alone.
            this(bitmapReference, qualityInfo, rotationAngle, 0);
        }

        /**
         * Keeps its own clone of the given reference, so the caller may close the original.
         */
        protected BaseCloseableStaticBitmap(
                CloseableReference<Bitmap> bitmapReference,
                QualityInfo qualityInfo,
                int rotationAngle,
                int exifOrientation) {
            // cloneOrNull returns null for an already-closed reference, and checkNotNull then
            // throws, so the image is never built around a released bitmap.
            mBitmapReference = Preconditions.checkNotNull(bitmapReference.cloneOrNull());
            mBitmap = mBitmapReference.get();

            mQualityInfo = qualityInfo;
            mRotationAngle = rotationAngle;
            mExifOrientation = exifOrientation;
        }

        @Override
        public void close() {
            // A second call finds the reference already detached and closes nothing.
            CloseableReference<Bitmap> ref = detachBitmapReference();
            if (ref != null) {
                ref.close();
            }
        }

        /**
         * Clears both fields under the lock and hands back the old reference, so exactly one
         * caller receives it and must close it.
         */
        private synchronized CloseableReference<Bitmap> detachBitmapReference() {
            CloseableReference<Bitmap> closeableReference = mBitmapReference;
            mBitmapReference = null;
            mBitmap = null;
            return closeableReference;
        }

        @Override
        public synchronized CloseableReference<Bitmap> convertToBitmapReference() {
            // Ownership moves to the caller, leaving this image closed; converting an
            // already-closed image throws with this message.
            Preconditions.checkNotNull(mBitmapReference, "Cannot convert a closed static bitmap");
            return detachBitmapReference();
        }

        @Override
        @Nullable
        public synchronized CloseableReference<Bitmap> cloneUnderlyingBitmapReference() {
            // Returns an extra reference the caller must close, or null once this image is closed.
            return CloseableReference.cloneOrNull(mBitmapReference);
        }

        @Override
        public synchronized boolean isClosed() {
            return (mBitmapReference == null);
        }

        @Override
        public int getSizeInBytes() {
            return BitmapUtil.getSizeInBytes(mBitmap);
        }

        @Override
        public int getWidth() {
            // A rotation of 90 or 270 degrees, or a transpose or transverse exif orientation,
            // swaps the axes: for an 800x600 bitmap rotated 90, getWidth returns 600 and getHeight
            // 800.
            if (mRotationAngle % 180 != 0
                    || mExifOrientation == ExifInterface.ORIENTATION_TRANSPOSE
                    || mExifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                return getBitmapHeight(mBitmap);
            } else {
                return getBitmapWidth(mBitmap);
            }
        }

        @Override
        public int getHeight() {
            if (mRotationAngle % 180 != 0
                    || mExifOrientation == ExifInterface.ORIENTATION_TRANSPOSE
                    || mExifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                return getBitmapWidth(mBitmap);
            } else {
                return getBitmapHeight(mBitmap);
            }
        }

        private static int getBitmapWidth(@Nullable Bitmap bitmap) {
            return (bitmap == null) ? 0 : bitmap.getWidth();
        }

        private static int getBitmapHeight(@Nullable Bitmap bitmap) {
            return (bitmap == null) ? 0 : bitmap.getHeight();
        }

        public static void setUseSimpleCloseableStaticBitmap(boolean simpleBitmap) {
            sUseSimpleCloseableStaticBitmap = simpleBitmap;
        }

        public static boolean shouldUseSimpleCloseableStaticBitmap() {
            return sUseSimpleCloseableStaticBitmap;
        }

        @Override
        public int getExifOrientation() {
            return mExifOrientation;
        }

        @Override
        public QualityInfo getQualityInfo() {
            return mQualityInfo;
        }

        @Override
        public int getRotationAngle() {
            return mRotationAngle;
        }

        @Override
        public Bitmap getUnderlyingBitmap() {
            return mBitmap;
        }
    }
}
