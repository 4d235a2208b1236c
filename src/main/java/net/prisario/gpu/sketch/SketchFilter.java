/*
 * A GPU sketch-effect filter that pairs a pass-through vertex shader with a fragment shader loaded
 * from a raw resource. onInit looks up the uniform locations, and onOutputSizeChanged uses them to
 * set a one-pixel step offset, so init must run before any size change.
 */
package net.prisario.gpu.sketch;

import android.content.Context;
import android.opengl.GLES20;

import com.note10.camera.R;

import net.prisario.gpu.filter.base.gl.GlFilterBase;
import net.prisario.gpu.util.ShaderResources;

public class SketchFilter extends GlFilterBase {
    private Context context;
    private int singleStepOffsetLocation;
    private int strengthLocation;

    public SketchFilter(Context context) {
        // All the sketch work happens in the fragment shader.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", ShaderResources.loadFromRawResource(context, R.raw.sketch));
        this.context = context;
    }

    // The shader samples neighbouring texels one pixel apart.
    private void setSingleStepOffset(float width, float height) {
        // For a 1080x1920 output this gives about (0.000926, 0.000521).
        setFloatVec2(this.singleStepOffsetLocation, new float[]{1.0f / width, 1.0f / height});
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        this.strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
        // Strength is fixed at 0.5 here, and nothing in this class changes it later.
        setFloat(this.strengthLocation, 0.5f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The offset is recomputed on every resize so the step stays one pixel.
        setSingleStepOffset(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
