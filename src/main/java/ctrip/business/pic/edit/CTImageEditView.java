/*
 * Holds one bitmap and an ordered list of edits in image pixel coordinates, and maps between that
 * space and the view through a fit-and-center matrix that is rebuilt when the image or the view
 * size changes. Touches are turned into image coordinates to grow strokes, move the newest text,
 * or drag clip-frame corners, which live in view coordinates. onDraw paints the image and edits
 * through the matrix, while bake() paints the same edit list onto an image-sized copy without it,
 * so what is shown and what is saved match. rotate() and applyClip() bake first and then install
 * the result as a new image, which clears the list, so undo cannot reach past them.
 */
package ctrip.business.pic.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.util.DeviceUtil;

/**
 * The canvas of the single-image editor. The image is fitted into the view; in DOODLE mode a
 * finger draws lines in the pen colour, in MOSAIC mode it pixelates what it covers, texts sit on
 * the image (TEXT mode drags the last one), and in CLIP mode a frame whose corners can be
 * dragged marks the part to keep. Edits are kept in image coordinates, so the saved bitmap has
 * the image's own size. Rotating and clipping first bake the edits into the image.
 */
public class CTImageEditView extends View {
    /**
     * Side of a mosaic cell in image pixels: the image is shrunk by this factor and blown back up,
     * so a 4000 by 3000 image becomes 250 by 187 samples, each covering about a 16-pixel square.
     */
    private static final int MOSAIC_BLOCK = 16;

    private Bitmap mImage;
    /**
     * Pixelated copy of mImage at the same size, built lazily; it is reset to null whenever a new
     * image is installed, so it never samples an old bitmap.
     */
    private Bitmap mMosaicImage;
    private CTImageEditMode mMode = CTImageEditMode.NONE;
    private int mPenColor = Color.RED;
    /**
     * Image-to-view transform, a uniform scale followed by a centering translate; mInverse is its
     * inverse and maps touches and the clip frame back to image pixels.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    /**
     * Strokes and TextItems in the order they were made; this order is both the paint order, later
     * over earlier, and the undo order.
     */
    private final List<Object> mEdits = new ArrayList<>();
    /**
     * Bounds of the fitted image in view coordinates; it stays empty until there is both an image
     * and a non-zero view size.
     */
    private final RectF mImageRect = new RectF();
    /**
     * Crop rectangle in view coordinates, kept inside mImageRect while a corner is dragged.
     */
    private final RectF mClipFrame = new RectF();
    /**
     * Gesture state: ACTION_DOWN sets at most one of the stroke, the dragged text or the corner
     * index (-1 when none), and up or cancel clears all three.
     */
    private Stroke mCurrentStroke;
    private TextItem mDraggedText;
    private int mDraggedCorner = -1;
    /**
     * Previous touch position in view coordinates, used to turn finger movement into a text
     * offset.
     */
    private float mLastX;
    private float mLastY;
    private final Paint mFramePaint = new Paint();
    private final Paint mShadePaint = new Paint();

    /**
     * One finger line; its path and width are in image pixels, and a mosaic stroke ignores color
     * and paints with the mosaic bitmap instead.
     */
    private static class Stroke {
        final boolean mosaic;
        final int color;
        final float width;
        final Path path = new Path();

        Stroke(boolean mosaic, int color, float width) {
            this.mosaic = mosaic;
            this.color = color;
            this.width = width;
        }
    }

    /**
     * A placed text; x and y are image pixels where the text is centered horizontally on its
     * baseline, and only x and y change after creation, when the text is dragged.
     */
    private static class TextItem {
        final CTImageEditText text;
        float x;
        float y;
        final float size;

        TextItem(CTImageEditText text, float x, float y, float size) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    public CTImageEditView(Context context) {
        this(context, null);
    }

    public CTImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(DeviceUtil.getPixelFromDip(2));
        mShadePaint.setColor(Color.parseColor("#99000000"));
    }

    /**
     * Installing an image drops all edits and the cached mosaic, since both belong to the previous
     * bitmap's pixels, and refits the matrix; if the view has no size yet, the fit waits for
     * onSizeChanged.
     */
    public void setImageBitmap(Bitmap image) {
        mImage = image;
        mMosaicImage = null;
        mEdits.clear();
        updateMatrix();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mImage;
    }

    /**
     * Null means NONE. Entering CLIP resets the frame to the whole visible image, so a frame from
     * an earlier visit is not kept.
     */
    public void setMode(CTImageEditMode mode) {
        mMode = mode == null ? CTImageEditMode.NONE : mode;
        if (mMode == CTImageEditMode.CLIP) {
            mClipFrame.set(mImageRect);
        }
        invalidate();
    }

    public CTImageEditMode getMode() {
        return mMode;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public boolean hasEdits() {
        return !mEdits.isEmpty();
    }

    /**
     * Puts a text in the middle of the image; an empty text is ignored.
     */
    public void addText(CTImageEditText text) {
        if (mImage == null || text == null || text.isEmpty()) {
            return;
        }
        // Text height follows the image rather than the screen: a 4000 by 3000 image gets 4000 /
        // 16 = 250 pixels, so the text looks the same relative size at any zoom.
        float size = Math.max(mImage.getWidth(), mImage.getHeight()) / 16f;
        mEdits.add(new TextItem(text, mImage.getWidth() / 2f, mImage.getHeight() / 2f, size));
        invalidate();
    }

    /**
     * Takes back the last line, mosaic stroke or text.
     */
    public void undo() {
        if (!mEdits.isEmpty()) {
            mEdits.remove(mEdits.size() - 1);
            invalidate();
        }
    }

    /**
     * Turns the image, with its edits, a quarter turn clockwise.
     */
    public void rotate() {
        if (mImage == null) {
            return;
        }
        // Edits are drawn into the pixels before turning, because they are stored in the old
        // image's coordinates and would be misplaced on the rotated bitmap; setImageBitmap then
        // clears them.
        Bitmap baked = bake();
        Matrix rotation = new Matrix();
        rotation.postRotate(90);
        // A quarter turn swaps width and height, so a 4000 by 3000 image becomes 3000 by 4000.
        setImageBitmap(Bitmap.createBitmap(baked, 0, 0, baked.getWidth(), baked.getHeight(), rotation, true));
    }

    /**
     * Keeps only the part of the image, with its edits, inside the clip frame.
     */
    public void applyClip() {
        if (mImage == null || mMode != CTImageEditMode.CLIP) {
            return;
        }
        // The frame is copied so that mapping it through the inverse leaves the on-screen frame
        // untouched.
        RectF frame = new RectF(mClipFrame);
        mInverse.mapRect(frame);
        // The rounded image-pixel edges are clamped to the bitmap, since rounding at the image
        // border can land a pixel outside; a frame under one pixel wide or tall leaves everything
        // as it is.
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(mImage.getWidth(), Math.round(frame.right));
        int bottom = Math.min(mImage.getHeight(), Math.round(frame.bottom));
        if (right - left < 1 || bottom - top < 1) {
            return;
        }
        // Cropping the baked copy keeps edits inside the frame; installing it then clears the edit
        // list.
        Bitmap baked = bake();
        setImageBitmap(Bitmap.createBitmap(baked, left, top, right - left, bottom - top));
        // CLIP stays on with the frame reset to cover the whole cropped image, so further crops
        // can follow.
        setMode(CTImageEditMode.CLIP);
    }

    /**
     * The image with every edit drawn in, at the image's size.
     */
    public Bitmap saveBitmap() {
        return mImage == null ? null : bake();
    }

    /**
     * Draws the edit list on a mutable ARGB_8888 copy without the view matrix, so edits land on
     * the pixels where they were recorded and mImage itself is not changed; callers check mImage
     * for null first.
     */
    private Bitmap bake() {
        Bitmap out = mImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        drawEdits(canvas);
        return out;
    }

    /**
     * Fits the whole image inside the view at the largest uniform scale and centers it. Example: a
     * 1080 by 1920 view and a 4000 by 3000 image give scale min(0.27, 0.64) = 0.27, a 1080 by 810
     * picture and a vertical offset of (1920 - 810) / 2 = 555, so mImageRect becomes (0, 555,
     * 1080, 1365).
     */
    private void updateMatrix() {
        mMatrix.reset();
        if (mImage == null || getWidth() == 0 || getHeight() == 0) {
            mImageRect.setEmpty();
            return;
        }
        float scale = Math.min((float) getWidth() / mImage.getWidth(), (float) getHeight() / mImage.getHeight());
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mImage.getWidth() * scale) / 2f, (getHeight() - mImage.getHeight() * scale) / 2f);
        mMatrix.invert(mInverse);
        mImageRect.set(0, 0, mImage.getWidth(), mImage.getHeight());
        mMatrix.mapRect(mImageRect);
        // A refit moves the image on screen, so in CLIP mode the old frame is replaced by the new
        // image bounds.
        if (mMode == CTImageEditMode.CLIP) {
            mClipFrame.set(mImageRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null) {
            return;
        }
        // Edits are drawn in image coordinates under the matrix, and restore() comes before the
        // clip overlay because that overlay is in view coordinates.
        canvas.save();
        canvas.concat(mMatrix);
        canvas.drawBitmap(mImage, 0, 0, null);
        drawEdits(canvas);
        canvas.restore();
        if (mMode == CTImageEditMode.CLIP) {
            // Four dim bands cover the view above, below, left and right of the frame without
            // overlapping, leaving only the framed part undimmed.
            canvas.drawRect(0, 0, getWidth(), mClipFrame.top, mShadePaint);
            canvas.drawRect(0, mClipFrame.bottom, getWidth(), getHeight(), mShadePaint);
            canvas.drawRect(0, mClipFrame.top, mClipFrame.left, mClipFrame.bottom, mShadePaint);
            canvas.drawRect(mClipFrame.right, mClipFrame.top, getWidth(), mClipFrame.bottom, mShadePaint);
            canvas.drawRect(mClipFrame, mFramePaint);
        }
    }

    private void drawEdits(Canvas canvas) {
        // One paint is reused for every edit, so each branch resets the shader and style it needs;
        // otherwise a mosaic shader would carry over into the next line or text.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object edit : mEdits) {
            if (edit instanceof Stroke) {
                Stroke stroke = (Stroke) edit;
                paint.setShader(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(stroke.width);
                if (stroke.mosaic) {
                    // The shader samples the image-sized mosaic bitmap at the same pixel the
                    // stroke covers, so the stroke shows the pixelated base image; because that
                    // bitmap comes from mImage alone, lines and texts drawn earlier are hidden
                    // under it.
                    paint.setShader(new BitmapShader(mosaicImage(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                } else {
                    paint.setColor(stroke.color);
                }
                canvas.drawPath(stroke.path, paint);
            } else if (edit instanceof TextItem) {
                TextItem item = (TextItem) edit;
                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(item.text.getColor());
                paint.setTextSize(item.size);
                paint.setTextAlign(Paint.Align.CENTER);
                // With CENTER alignment x is the middle of the text and y its baseline.
                canvas.drawText(item.text.getText(), item.x, item.y, paint);
            }
        }
    }

    /**
     * The image scaled down by the mosaic block size and back up without smoothing.
     */
    private Bitmap mosaicImage() {
        if (mMosaicImage == null) {
            // Width and height are divided separately and floored, with at least one sample each;
            // both scalings skip filtering so the blocks keep hard edges.
            Bitmap small = Bitmap.createScaledBitmap(mImage, Math.max(1, mImage.getWidth() / MOSAIC_BLOCK), Math.max(1, mImage.getHeight() / MOSAIC_BLOCK), false);
            mMosaicImage = Bitmap.createScaledBitmap(small, mImage.getWidth(), mImage.getHeight(), false);
        }
        return mMosaicImage;
    }

    /**
     * Maps a view point to image pixels through mInverse; the result only means something after
     * updateMatrix has fitted an image.
     */
    private float[] toImage(float x, float y) {
        float[] point = {x, y};
        mInverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImage == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] p = toImage(x, y);
        // Length of one image pixel on screen, which is the fit scale, used to convert distances
        // between screen and image.
        float scale = mMatrix.mapRadius(1f);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                if (mMode == CTImageEditMode.DOODLE || mMode == CTImageEditMode.MOSAIC) {
                    boolean mosaic = mMode == CTImageEditMode.MOSAIC;
                    // The width is chosen on screen and divided by the scale into image pixels:
                    // with scale 0.27, a 12-pixel screen width becomes about 44 image pixels, so
                    // lines look equally thick at any image size.
                    float width = DeviceUtil.getPixelFromDip(mosaic ? 24 : 4) / scale;
                    mCurrentStroke = new Stroke(mosaic, mPenColor, width);
                    mCurrentStroke.path.moveTo(p[0], p[1]);
                    // The stroke joins the edit list at touch-down, so it is drawn and can be
                    // undone while it is still growing.
                    mEdits.add(mCurrentStroke);
                } else if (mMode == CTImageEditMode.TEXT) {
                    // A touch anywhere in TEXT mode drags the newest text; with no text on the
                    // image nothing moves.
                    mDraggedText = lastText();
                } else if (mMode == CTImageEditMode.CLIP) {
                    // A touch that is not near a corner yields -1, which leaves the frame alone
                    // for this gesture.
                    mDraggedCorner = nearestCorner(x, y);
                } else {
                    // Returning false in NONE mode declines the gesture, so its later events do
                    // not come here.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null) {
                    // Each move adds a straight segment in image coordinates; the round caps and
                    // joins in drawEdits smooth the corners between segments.
                    mCurrentStroke.path.lineTo(p[0], p[1]);
                } else if (mDraggedText != null) {
                    // The text moves by the finger's screen delta converted to image pixels, so it
                    // follows the finger one to one.
                    mDraggedText.x += (x - mLastX) / scale;
                    mDraggedText.y += (y - mLastY) / scale;
                } else if (mDraggedCorner >= 0) {
                    moveCorner(mDraggedCorner, x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentStroke = null;
                mDraggedText = null;
                mDraggedCorner = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Searching from the end finds the most recently added text.
     */
    private TextItem lastText() {
        for (int i = mEdits.size() - 1; i >= 0; i--) {
            if (mEdits.get(i) instanceof TextItem) {
                return (TextItem) mEdits.get(i);
            }
        }
        return null;
    }

    /**
     * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 when no corner is near.
     */
    private int nearestCorner(float x, float y) {
        // A corner qualifies when the touch is within 40 dp of it on both axes; among those the
        // smallest squared distance wins, so on a small frame the closer of two overlapping
        // corners is picked.
        float[][] corners = {{mClipFrame.left, mClipFrame.top}, {mClipFrame.right, mClipFrame.top},
                {mClipFrame.right, mClipFrame.bottom}, {mClipFrame.left, mClipFrame.bottom}};
        float reach = DeviceUtil.getPixelFromDip(40);
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < corners.length; i++) {
            float dx = Math.abs(corners[i][0] - x);
            float dy = Math.abs(corners[i][1] - y);
            if (dx < reach && dy < reach && dx * dx + dy * dy < bestDistance) {
                best = i;
                bestDistance = dx * dx + dy * dy;
            }
        }
        return best;
    }

    /**
     * The finger is first clamped to the image bounds, then each moved edge is kept at least 40 dp
     * from the opposite edge. Example: with right at 1000, a 120-pixel minimum and the finger at x
     * 950 on a left corner, left becomes 1000 - 120 = 880.
     */
    private void moveCorner(int corner, float x, float y) {
        float min = DeviceUtil.getPixelFromDip(40);
        x = Math.max(mImageRect.left, Math.min(mImageRect.right, x));
        y = Math.max(mImageRect.top, Math.min(mImageRect.bottom, y));
        // Corners 0 and 3 own the left edge and 1 and 2 the right; 0 and 1 own the top and 2 and 3
        // the bottom.
        if (corner == 0 || corner == 3) {
            mClipFrame.left = Math.min(x, mClipFrame.right - min);
        } else {
            mClipFrame.right = Math.max(x, mClipFrame.left + min);
        }
        if (corner == 0 || corner == 1) {
            mClipFrame.top = Math.min(y, mClipFrame.bottom - min);
        } else {
            mClipFrame.bottom = Math.max(y, mClipFrame.top + min);
        }
    }
}
