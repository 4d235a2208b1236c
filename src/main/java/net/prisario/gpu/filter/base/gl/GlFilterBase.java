/*
 * Keeps shader sources until init compiles and links them into a program on the GL thread. draw
 * makes the program current, binds a full-viewport quad and the input texture to unit 0, and calls
 * the onDrawArraysPre hook, where subclasses set their uniforms. Subclasses extend onInit (calling
 * super first so the program exists), onOutputSizeChanged, onDrawArraysPre and onDestroy. The
 * expected order is init, onOutputSizeChanged, any number of draws, then destroy.
 */
package net.prisario.gpu.filter.base.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** A GL ES 2.0 filter drawing a texture over the bound framebuffer; used on the GL thread. */
public class GlFilterBase {
    /**
     * Passes position and texture coordinate through unchanged. Its attribute names must match the
     * lookups in onInit.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * covering clip space from -1 to 1.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates in the same corner order, so the whole texture from 0 to 1 maps onto the
     * quad.
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Direct buffers in native byte order, which glVertexAttribPointer needs to read the data
     * outside the Java heap.
     */
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE);
    private int program;
    private int positionLocation;
    private int textureCoordinateLocation;
    private int inputTextureLocation;
    /**
     * CameraInputFilter changes this to the external OES target.
     */
    protected int textureTarget = GLES20.GL_TEXTURE_2D;

    public GlFilterBase() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GlFilterBase(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Is final so every init runs through onInit, which subclasses extend.
     */
    public final void init() {
        onInit();
    }

    protected void onInit() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Each lookup returns -1 when the linked shaders lack that name.
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position goes back to 0 so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    public int getProgram() {
        return program;
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    protected void setFloat(int location, float value) {
        // A uniform belongs to the program in use, so the program is made current first. This lets
        // the setters work outside draw, for example from onOutputSizeChanged.
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatVec2(int location, float[] values) {
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(location, 1, values, 0);
    }

    /** Called in draw with the program in use. */
    protected void onDrawArraysPre() {
    }

    /** Draws textureId over the whole bound framebuffer. */
    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // The sampler reads unit 0, which was made active and bound just above.
        GLES20.glUniform1i(inputTextureLocation, 0);
        onDrawArraysPre();
        // Four vertices as a triangle strip make two triangles that fill the bound framebuffer's
        // viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public final void destroy() {
        GLES20.glDeleteProgram(program);
        // Zeroed after deletion, so the filter must be init'ed again before another draw.
        program = 0;
        onDestroy();
    }

    protected void onDestroy() {
    }
}
