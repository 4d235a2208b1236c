/*
 * Owns n - 1 framebuffers and textures for n filters. init builds each filter's program, and
 * onOutputSizeChanged allocates the intermediate targets, so both must run before draw. draw
 * passes the input through every filter, and destroy frees all of it. All calls need the GL
 * context current on the calling thread.
 */
package net.prisario.gpu.filter.base.gl;

import android.opengl.GLES20;

import java.util.List;

/** Filters drawn one after the other, each into a framebuffer texture that the next one reads. */
public class FilterChain {
    private final List<GlFilterBase> filters;
    /**
     * Starts as empty arrays, so the first deleteFrameBuffers call deletes nothing.
     */
    private int[] frameBuffers = new int[0];
    private int[] textures = new int[0];
    private int width, height;

    public FilterChain(List<GlFilterBase> filters) {
        this.filters = filters;
    }

    public void init() {
        for (GlFilterBase filter : filters) {
            filter.init();
        }
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        deleteFrameBuffers();
        // The last filter draws into the caller's framebuffer, so n is one less than the filter
        // count. For example, 3 filters need 2 intermediate targets. An empty list gives -1 and a
        // NegativeArraySizeException.
        int n = filters.size() - 1;
        frameBuffers = new int[n];
        textures = new int[n];
        GLES20.glGenFramebuffers(n, frameBuffers, 0);
        GLES20.glGenTextures(n, textures, 0);
        for (int i = 0; i < n; i++) {
            bindFrameBufferTexture(frameBuffers[i], textures[i], width, height);
        }
        // Unbinds so later drawing does not land in the last intermediate framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        for (GlFilterBase filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** Makes an empty width x height texture frameBuffer's colour target. */
    public static void bindFrameBufferTexture(int frameBuffer, int texture, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Passing null data allocates width x height storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    }

    public static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Draws texture through every filter, the last one into outputFrameBuffer (0: the screen). */
    public void draw(int texture, int outputFrameBuffer) {
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            // Filter i draws into frameBuffers[i], and the next filter reads textures[i].
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? outputFrameBuffer : frameBuffers[i]);
            // The viewport is reset on every pass because the caller's output framebuffer may have
            // left a different one.
            GLES20.glViewport(0, 0, width, height);
            filters.get(i).draw(texture);
            if (!last) {
                // With 3 filters the path is input texture → fb0 (textures[0]) → fb1 (textures[1])
                // → outputFrameBuffer.
                texture = textures[i];
            }
        }
    }

    private void deleteFrameBuffers() {
        GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    public void destroy() {
        deleteFrameBuffers();
        // Resets to empty, so a later destroy or resize does not delete the same names again.
        frameBuffers = new int[0];
        textures = new int[0];
        for (GlFilterBase filter : filters) {
            filter.destroy();
        }
    }
}
