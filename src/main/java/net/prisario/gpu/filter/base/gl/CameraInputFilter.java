/*
 * Is the first filter of every camera chain. It samples the external texture behind a
 * SurfaceTexture and writes into an ordinary 2D framebuffer texture, which later filters can read
 * with sampler2D. The caller sets the texture transform before each draw.
 */
package net.prisario.gpu.filter.base.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** Draws the camera's external OES texture, its coordinates turned by a texture matrix. */
public class CameraInputFilter extends GlFilterBase {
    /**
     * The texture coordinate is multiplied by textureTransform before it is passed to the fragment
     * shader.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 textureTransform;\nvarying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}";
    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension enabled by the first line.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
    private final float[] textureTransform = new float[16];
    private int textureTransformLocation;

    public CameraInputFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // Makes draw bind the input to the external target instead of GL_TEXTURE_2D.
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // Starts as the identity, so coordinates pass through unchanged until setTextureTransform
        // is called.
        android.opengl.Matrix.setIdentityM(textureTransform, 0);
    }

    @Override
    protected void onInit() {
        super.onInit();
        textureTransformLocation = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
    }

    public void setTextureTransform(float[] matrix) {
        // Copies the first 16 values. A shorter array throws ArrayIndexOutOfBoundsException.
        System.arraycopy(matrix, 0, textureTransform, 0, 16);
    }

    @Override
    protected void onDrawArraysPre() {
        // Uploaded on every draw, after draw has made the program current. transpose is false
        // because android.opengl.Matrix arrays are column-major.
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, textureTransform, 0);
    }
}
