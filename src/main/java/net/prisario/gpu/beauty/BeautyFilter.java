/*
 * Pairs the pass-through vertex shader with the beauty fragment shader from res/raw. Once the
 * output size is known, it passes the shader the size of one texel.
 */
package net.prisario.gpu.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.note10.camera.R;

import net.prisario.gpu.filter.base.gl.GlFilterBase;
import net.prisario.gpu.util.ShaderResources;

/** Skin smoothing: averages the neighbouring texels of like colour, so edges stay sharp. */
public class BeautyFilter extends GlFilterBase {
    private int singleStepOffsetLocation;

    public BeautyFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, ShaderResources.loadFromRawResource(context, R.raw.beauty));
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up only after super.onInit has linked the program. onOutputSizeChanged uses this
        // location, so init must come first.
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates. For example, a width of 1080 gives about 0.000926. A
        // width or height of 0 gives infinity.
        setFloatVec2(singleStepOffsetLocation, new float[]{1.0f / width, 1.0f / height});
    }
}
