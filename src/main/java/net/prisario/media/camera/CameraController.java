/*
 * Runs on two threads. The UI thread opens and configures the camera and controls the preview. The
 * GL thread renders: onSurfaceCreated makes the external texture and SurfaceTexture, then hands
 * them to the UI thread to attach to the camera. Each new frame calls onFrameAvailable, which
 * requests a render. onDrawFrame then rebuilds the chain when FilterState has changed, combines
 * the SurfaceTexture and orientation transforms, and draws to the screen. takePicture decodes the
 * JPEG on the camera callback, shapes it, filters it on the GL thread when needed, saves it and
 * posts it to the UI thread.
 */
package net.prisario.media.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.note10.camera.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.filter.data.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.gpu.blur.LensBlurFilter;
import net.prisario.gpu.filter.base.gl.CameraInputFilter;
import net.prisario.gpu.filter.base.gl.FilterChain;
import net.prisario.gpu.filter.base.gl.GlFilterBase;
import net.prisario.gpu.util.ShaderResources;
import net.prisario.settings.FilterState;
import net.prisario.settings.RatioState;

/** Opens the camera, draws its frames through FilterState's filters onto the view, takes photos. */
public class CameraController implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private static final String TAG = "CameraController";
    private final Activity activity;
    private final SwitchGLSurfaceView view;
    /**
     * heightDiff and bottomCoverHeight are in screen pixels. shape uses them to work out the crop.
     */
    private final int screenWidth, screenHeight, heightDiff, bottomCoverHeight;
    private Camera camera;
    /**
     * The sensor's clockwise rotation in degrees from CameraInfo, kept for shape.
     */
    private int cameraOrientation;
    private String picturePath;
    private final float[] orientationMatrix = new float[16];
    /**
     * Is volatile because the GL thread writes it and the UI thread reads it in
     * attachPreviewTexture.
     */
    private volatile SurfaceTexture surfaceTexture;

    // GL thread only.
    private int cameraTexture;
    private final float[] surfaceMatrix = new float[16];
    private final float[] textureTransform = new float[16];
    private CameraInputFilter cameraInput;
    private FilterChain chain;
    /**
     * The FilterState key the current chain was built for. null forces a rebuild.
     */
    private String chainState;
    private int surfaceWidth, surfaceHeight;

    public CameraController(Activity activity, SwitchGLSurfaceView view, int screenWidth, int screenHeight,
                            int heightDiff, int bottomCoverHeight, SharedPreferences prefs) {
        this.activity = activity;
        this.view = view;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.heightDiff = heightDiff;
        this.bottomCoverHeight = bottomCoverHeight;
        // Stands in until onSurfaceChanged reports the real size.
        surfaceWidth = screenWidth;
        surfaceHeight = screenHeight;
        boolean hasFront = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // When several cameras share a facing, the last one wins. Every camera that is not
        // front-facing is stored as back.
        for (int i = 0; i < getCameraCount(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                CameraIds.front = i;
                hasFront = true;
            } else {
                CameraIds.back = i;
            }
        }
        // GLSurfaceView needs the client version before setRenderer, and the render mode after it.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        // Renders only on request: on each new camera frame, on a filter switch, or on refresh.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (getCameraCount() > 0) {
            // The front camera is the default ("isFront" defaults to true). The back camera is
            // used when the preference is off or no front camera exists.
            openCamera(prefs.getBoolean("isFront", true) && hasFront ? CameraIds.front : CameraIds.back);
        }
    }

    public void openCamera(int id) {
        // Releases any open camera first, so switching cameras never holds two open.
        release();
        camera = Camera.open(id);
        Camera.Parameters p = camera.getParameters();
        // Preview and picture sizes are chosen separately by the same rule, so both shapes come
        // near the screen's.
        Camera.Size preview = nearestScreenShape(p.getSupportedPreviewSizes());
        p.setPreviewSize(preview.width, preview.height);
        Camera.Size picture = nearestScreenShape(p.getSupportedPictureSizes());
        p.setPictureSize(picture.width, picture.height);
        camera.setParameters(p);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        cameraOrientation = info.orientation;
        // Turns the sensor's frame upright on the portrait screen, mirrored for the front camera.
        Matrix.setIdentityM(orientationMatrix, 0);
        // The calls compose so a coordinate is moved so the centre is at the origin, mirrored for
        // the front camera, rotated, then moved back. The turn therefore happens about (0.5, 0.5).
        // For example, with orientation 90: (1, 0.5) → (0.5, 0) → (0, 0.5) → (0.5, 1).
        Matrix.translateM(orientationMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(orientationMatrix, 0, info.orientation, 0f, 0f, 1f);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix.scaleM(orientationMatrix, 0, -1f, 1f, 1f);
        }
        Matrix.translateM(orientationMatrix, 0, -0.5f, -0.5f, 0f);
        // surfaceTexture can still be null before the GL surface exists. In that case
        // onSurfaceCreated attaches it later.
        attachPreviewTexture();
        camera.startPreview();
    }

    /** The size whose shape is nearest the screen's, the largest of those. */
    private Camera.Size nearestScreenShape(List<Camera.Size> sizes) {
        // Long side over short side, so the result does not depend on how the screen is held. For
        // example, 1080 x 2340 gives about 2.167.
        float ratio = (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            // Differences within 0.01 of the best count as ties, and a tie goes to the larger
            // area. For example, with a ratio of 2.167, 1920x1080 (diff 0.389) is taken first.
            // 2340x1080 (diff about 0) then replaces it. 1560x720 is an equally close tie but
            // smaller, so it does not. On the first size the first test is true, so best is never
            // dereferenced while null. An empty list returns null.
            if (diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                // min stops a tie with a slightly larger difference from raising the bar.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    private void attachPreviewTexture() {
        if (surfaceTexture != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                Log.e(TAG, "preview texture", e);
            }
        }
    }

    public boolean hasCamera(int id) {
        return id >= 0 && id < getCameraCount();
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The highest zoom level, 0 when the camera has no zoom. */
    public int getMaxZoom() {
        if (camera == null) {
            return 0;
        }
        Camera.Parameters p = camera.getParameters();
        return p.isZoomSupported() ? p.getMaxZoom() : 0;
    }

    public int getMinZoom() {
        return 0;
    }

    public void setZoom(int zoom) {
        Camera.Parameters p = camera == null ? null : camera.getParameters();
        if (p == null || !p.isZoomSupported()) {
            return;
        }
        // Clamped to the range 0 to getMaxZoom, so values out of range are accepted.
        p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
        camera.setParameters(p);
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        // GL objects are deleted on the GL thread, where their context is current.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (chain != null) {
                    chain.destroy();
                    chain = null;
                }
                chainState = null;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
        });
    }

    /**
     * onDrawFrame also syncs the chain, so the frame is right whichever of the queued event and
     * the render runs first.
     */
    public void refresh() {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                syncChain();
            }
        });
        view.requestRender();
    }

    /** Rebuilds the preview's chain when FilterState has changed since it was built. */
    private void syncChain() {
        // For example, "3,true,false,0". A change in any of the four values rebuilds the chain.
        String state = FilterState.getFilter() + "," + FilterState.isVignetteOn() + ","
                + FilterState.isLensBlurOn() + "," + FilterState.getLensBlurLevel();
        if (state.equals(chainState)) {
            return;
        }
        if (chain != null) {
            // The old chain's programs and framebuffers are freed before the new chain is built.
            chain.destroy();
        }
        List<GlFilterBase> filters = buildFilters();
        cameraInput = new CameraInputFilter();
        // Camera input goes first so every other filter reads an ordinary 2D texture. Its
        // reference is kept so each frame can set its transform.
        filters.add(0, cameraInput);
        chain = new FilterChain(filters);
        chain.init();
        // Uses the last known surface size, which is the screen size until onSurfaceChanged runs.
        chain.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        chainState = state;
    }

    /** The filters FilterState asks for: the look, then lens blur and vignette when they are on. */
    private static List<GlFilterBase> buildFilters() {
        // Shader resources are read here, on the calling thread.
        Context context = FilterState.getContext();
        List<GlFilterBase> filters = new ArrayList<>();
        // The look comes first, then lens blur, then the vignette, which is applied last.
        filters.add(FilterResources.createFilter(context, FilterState.getFilter()));
        if (FilterState.isLensBlurOn()) {
            filters.add(new LensBlurFilter(context, FilterState.getLensBlurLevel()));
        }
        if (FilterState.isVignetteOn()) {
            filters.add(new GlFilterBase(GlFilterBase.NO_FILTER_VERTEX_SHADER,
                    ShaderResources.loadFromRawResource(context, R.raw.vignette)));
        }
        return filters;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL context: what was built in the old one is gone.
        chain = null;
        // A null key makes syncChain build a fresh chain in this context on the next frame.
        chainState = null;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        // SurfaceTexture needs a texture on the external OES target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        FilterChain.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        // Camera calls run on the UI thread. The preview is stopped and restarted around
        // setPreviewTexture so the new texture takes effect.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.stopPreview();
                    attachPreviewTexture();
                    camera.startPreview();
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored so a chain built later by syncChain gets this size.
        surfaceWidth = width;
        surfaceHeight = height;
        if (chain != null) {
            chain.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clear comes first, so the frame is blank even when it returns early.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Runs before drawing, so chain and cameraInput exist once the method gets past the null
        // check.
        syncChain();
        SurfaceTexture texture = surfaceTexture;
        if (texture == null) {
            return;
        }
        // Latches the newest camera frame into cameraTexture, which must happen on the GL thread
        // that owns the texture.
        texture.updateTexImage();
        texture.getTransformMatrix(surfaceMatrix);
        // Computes surfaceMatrix × orientationMatrix, so a coordinate is first turned by the
        // orientation and then by the SurfaceTexture's own transform.
        Matrix.multiplyMM(textureTransform, 0, surfaceMatrix, 0, orientationMatrix, 0);
        cameraInput.setTextureTransform(textureTransform);
        // Framebuffer 0 draws to the screen.
        chain.draw(cameraTexture, 0);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May arrive on any thread. requestRender only schedules a frame on the GL thread.
        view.requestRender();
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    /** Takes a photo and hands it, upright, cropped, filtered and saved, to the main thread. */
    public void takePicture(final PictureCallback callback, final boolean frontCamera) {
        // The camera must be open. The callback receives JPEG bytes.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture == null) {
                    Log.e(TAG, "no picture from the camera");
                    // The camera stops its preview to take the picture, so it is restarted even
                    // when there is no photo.
                    startPreview();
                    return;
                }
                final Bitmap shaped = shape(picture, frontCamera);
                // With no look, blur or vignette, the GL pass is skipped and the shaped bitmap is
                // delivered as it is.
                if (FilterState.getFilter() == 0 && !FilterState.isVignetteOn() && !FilterState.isLensBlurOn()) {
                    deliver(shaped, callback);
                } else {
                    // Filtering needs the GL context, so it is queued onto the GL thread.
                    view.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            deliver(filter(shaped), callback);
                        }
                    });
                }
            }
        });
    }

    /** Turns the picture upright, mirrors the front camera's, and crops it to the covers. */
    private Bitmap shape(Bitmap picture, boolean frontCamera) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // For example, a back camera at 90 with rotation 90 turns 180. A front camera at 270 with
        // rotation 90 also turns 180.
        matrix.postRotate(frontCamera ? (cameraOrientation - CameraActivity.rotation + 360) % 360
                : (cameraOrientation + CameraActivity.rotation) % 360);
        if (frontCamera) {
            // postScale comes after the rotation, so it flips the already upright picture left to
            // right.
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        // RECT crops half the bottom cover and SQUARE half of heightDiff. Any other ratio crops
        // nothing.
        int cover = RatioState.current == RatioState.RECT ? bottomCoverHeight / 2
                : RatioState.current == RatioState.SQUARE ? heightDiff / 2 : 0;
        // Scales the crop from screen pixels to picture pixels. For example, with a picture height
        // of 4000, a cover of 300 and a screen height of 2400, top is 500, so 500 rows go from
        // each end and 3000 are left.
        int top = upright.getHeight() * cover / screenHeight;
        return Bitmap.createBitmap(upright, 0, top, upright.getWidth(), upright.getHeight() - 2 * top);
    }

    /** Draws the picture through FilterState's filters off screen; on the GL thread. */
    private Bitmap filter(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // A new chain sized to the photo and without camera input, because the photo is an
        // ordinary bitmap.
        FilterChain photoChain = new FilterChain(buildFilters());
        photoChain.init();
        photoChain.onOutputSizeChanged(width, height);
        // ids[0] is the input texture, ids[1] the output texture, and ids[2] the output
        // framebuffer.
        int[] ids = new int[3];
        GLES20.glGenTextures(2, ids, 0);
        GLES20.glGenFramebuffers(1, ids, 2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        FilterChain.setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, picture, 0);
        // The chain's last filter draws into ids[2], which writes into ids[1].
        FilterChain.bindFrameBufferTexture(ids[2], ids[1], width, height);
        photoChain.draw(ids[0], ids[2]);
        // 4 bytes per RGBA pixel.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        picture.copyPixelsToBuffer(pixels);
        pixels.rewind();
        // Reads from ids[2], which is still bound after the last pass. texImage2D puts bitmap row
        // 0 at t = 0, the quad draws t = 0 at the bottom, and glReadPixels starts at the bottom
        // row, so rows come back in bitmap order.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Unbinds before the framebuffer is deleted.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        photoChain.destroy();
        GLES20.glDeleteTextures(2, ids, 0);
        GLES20.glDeleteFramebuffers(1, ids, 2);
        // The RGBA bytes from glReadPixels match the in-memory byte order of ARGB_8888.
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filtered.copyPixelsFromBuffer(pixels);
        return filtered;
    }

    /** Saves the photo when there is a path, restarts the preview and hands the photo on. */
    private void deliver(final Bitmap photo, final PictureCallback callback) {
        // Saving runs on the calling thread, either the camera callback or the GL thread. A null
        // path skips saving.
        if (picturePath != null) {
            try (FileOutputStream out = new FileOutputStream(picturePath)) {
                // A write failure is only logged. The photo is still delivered.
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                Log.e(TAG, "save " + picturePath, e);
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The preview is restarted on the UI thread before the callback receives the
                // photo.
                startPreview();
                callback.onPictureTaken(photo);
            }
        });
    }
}
