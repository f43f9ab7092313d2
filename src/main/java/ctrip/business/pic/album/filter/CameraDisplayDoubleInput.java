/*
 * Serves as the GL renderer for a GLSurfaceView set to GLES 2 and to render on request. Each
 * camera frame arriving on the SurfaceTexture requests a render, and onDrawFrame latches that
 * frame into an external texture and draws it as a full-view quad. Lifecycle calls go to
 * CameraProxy: onResume opens the camera and resumes GL, onSurfaceCreated builds the texture and
 * starts the preview, onStop pauses both, and onDestroy releases them. setSaveImage sets a flag
 * that the next onDrawFrame reads after drawing; it then reads the pixels back and posts them to
 * the handler given to setHandler.
 */
package ctrip.business.pic.album.filter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The filter camera's display: the camera preview (through {@link CameraProxy}) drawn on the GL
 * view, and the frame on screen handed back as RGBA pixels when a photo is taken (message 10001
 * with imageWidth/imageHeight). Filter style and strength are kept for the filter engine; with
 * its licence refused (as here) frames are drawn unfiltered.
 */
public class CameraDisplayDoubleInput implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * The what value the page's handler checks for; the message object is the pixel buffer.
     */
    private static final int MSG_PICTURE_PIXELS = 10001;

    public interface ChangePreviewSizeListener {
        void onChangePreviewSize(String previewSize, int width, int height);
    }

    /**
     * Vertex shader: passes each corner through and transforms its texture coordinate by
     * uTexMatrix, the SurfaceTexture's matrix.
     */
    private static final String VERTEX = "attribute vec4 aPosition;attribute vec4 aTexCoord;uniform mat4 uTexMatrix;varying vec2 vTexCoord;"
            + "void main(){gl_Position=aPosition;vTexCoord=(uTexMatrix*aTexCoord).xy;}";
    /**
     * Fragment shader: samples the external OES texture, which is the kind a camera SurfaceTexture
     * fills.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;varying vec2 vTexCoord;"
            + "uniform samplerExternalOES sTexture;void main(){gl_FragColor=texture2D(sTexture,vTexCoord);}";
    /**
     * The four corners of clip space, from -1 to 1, in triangle-strip order, so two triangles
     * cover the whole view.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners from 0 to 1, in the same order as POSITIONS.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final GLSurfaceView glSurfaceView;
    private final CameraProxy cameraProxy;
    private final ChangePreviewSizeListener previewSizeListener;
    private final float[] texMatrix = new float[16];
    private String previewSize;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Handler handler;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int program;
    private int viewWidth;
    private int viewHeight;
    /**
     * Volatile because setSaveImage runs on the caller's thread while onDrawFrame reads the flag
     * on the GL thread.
     */
    private volatile boolean saveImage;
    private boolean filterEnabled;
    private String filterStyle;
    private float filterStrength = 1f;
    private boolean showOriginal;
    private SensorEvent sensorEvent;

    public CameraDisplayDoubleInput(Context context, ChangePreviewSizeListener listener, GLSurfaceView glSurfaceView, String previewSize, boolean isOriginImage) {
        this.glSurfaceView = glSurfaceView;
        this.previewSizeListener = listener;
        this.previewSize = previewSize;
        this.cameraProxy = new CameraProxy(context);
        if (glSurfaceView != null) {
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(this);
            // Renders only when asked: by onFrameAvailable for each camera frame, or by
            // setSaveImage.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void onResume() {
        // If the camera cannot open, the GL view is not resumed either and stays paused.
        if (!cameraProxy.openCamera(cameraId, previewSize, null)) {
            return;
        }
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
        // On the first resume the texture does not exist yet; onSurfaceCreated starts the preview
        // once it does.
        if (surfaceTexture != null) {
            cameraProxy.startPreview(surfaceTexture, null);
        }
    }

    public void onStop() {
        cameraProxy.onStop();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    public void onDestroy() {
        cameraProxy.releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * The next frame drawn is handed back as the photo.
     */
    public void setSaveImage() {
        saveImage = true;
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public void onFocus(Point point, Camera.AutoFocusCallback callback) {
        cameraProxy.onFocus(point, callback);
    }

    public CameraProxy.FlashMode getFlashMode() {
        return cameraProxy.getFlashMode();
    }

    public void setFlashMode(CameraProxy.FlashMode flashMode) {
        cameraProxy.setFlashMode(flashMode);
    }

    public boolean isFrontCamera() {
        return cameraProxy.isFrontCamera();
    }

    public void switchCamera(CameraProxy.SwitchCameraCallback callback) {
        // With fewer than two cameras the call does nothing, and the callback is not told.
        if (cameraProxy.getNumberOfCameras() < 2) {
            return;
        }
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (cameraProxy.openCamera(cameraId, previewSize, callback) && surfaceTexture != null) {
            cameraProxy.startPreview(surfaceTexture, null);
        }
    }

    /**
     * Reopens the camera with the preview size named by the key (e.g. "PREVIEW_9_16") and tells
     * the page the new size.
     */
    public void changePreviewSize(String previewSizeKey) {
        this.previewSize = previewSizeKey;
        if (cameraProxy.openCamera(cameraId, previewSizeKey, null) && surfaceTexture != null) {
            cameraProxy.startPreview(surfaceTexture, null);
        }
        // Read after reopening, so the listener gets the preview size the reopened camera reports.
        // The listener is not called when there are no parameters.
        Camera.Parameters parameters = cameraProxy.getParameters();
        if (parameters != null && previewSizeListener != null) {
            Camera.Size size = parameters.getPreviewSize();
            previewSizeListener.onChangePreviewSize(previewSizeKey, size.width, size.height);
        }
    }

    public void enableFilter(boolean enable) {
        this.filterEnabled = enable;
    }

    public void setFilterStyle(String stylePath) {
        this.filterStyle = stylePath;
    }

    public void setFilterStrength(float strength) {
        this.filterStrength = strength;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public void setSensorEvent(SensorEvent event) {
        this.sensorEvent = event;
    }

    /**
     * Runs on the GL thread whenever the context is created, including after it was lost. The
     * texture is made here because GL calls need the current context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Camera frames need the external OES target; linear filtering smooths the scaling to the
        // view.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        program = createProgram();
        SurfaceTexture oldTexture = surfaceTexture;
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        cameraProxy.startPreview(surfaceTexture, null);
        // Released only after the camera has moved to the new texture.
        if (oldTexture != null) {
            oldTexture.release();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for sendPixels, which reads exactly this area.
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the texture; this must run on the GL thread, which
        // is where onDrawFrame runs.
        surfaceTexture.updateTexImage();
        // The matrix carries the frame's orientation and crop into the shader's texture
        // coordinates.
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(position);
        // floatBuffer allocates fresh direct buffers on every frame.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(POSITIONS));
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(TEX_COORDS));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Checked after drawing so the pixels hold the frame just drawn. The flag is cleared
        // first, so one request gives one photo.
        if (saveImage) {
            saveImage = false;
            sendPixels();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Reads the frame on screen (GL rows run bottom-up, so they are flipped) into RGBA pixels for
     * the page.
     */
    private void sendPixels() {
        // Without a handler, or before onSurfaceChanged has set a size, the photo request is
        // dropped.
        if (handler == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Four bytes per pixel: 1080 by 1920 gives 8,294,400 bytes.
        ByteBuffer raw = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, raw);
        ByteBuffer pixels = ByteBuffer.allocate(viewWidth * viewHeight * 4);
        byte[] row = new byte[viewWidth * 4];
        // Copies rows from the last one read to the first. With a height of 3, raw rows 2, 1 and 0
        // are appended in turn, so the top of the screen comes first.
        for (int y = viewHeight - 1; y >= 0; y--) {
            raw.position(y * row.length);
            raw.get(row);
            pixels.put(row);
        }
        // Rewound so the receiver reads from the first byte.
        pixels.position(0);
        Message message = handler.obtainMessage(MSG_PICTURE_PIXELS, pixels);
        Bundle data = new Bundle();
        data.putInt("imageWidth", viewWidth);
        data.putInt("imageHeight", viewHeight);
        message.setData(data);
        handler.sendMessage(message);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in native order as GL expects for client arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Builds the program that onDrawFrame uses from the two shader sources.
     */
    private static int createProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
