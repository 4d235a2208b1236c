/*
 * Pairs the pass-through vertex shader with the lens_blur fragment shader. The level is fixed at
 * construction as a blur radius, and the texel size is passed in on each size change.
 */
package net.prisario.gpu.blur;

import android.content.Context;
import android.opengl.GLES20;

import com.note10.camera.R;

import net.prisario.gpu.filter.base.gl.GlFilterBase;
import net.prisario.gpu.util.ShaderResources;

/** Lens blur: sharp in the middle, more blurred away from it; level 1 blurs more than level 0. */
public class LensBlurFilter extends GlFilterBase {
    private final float radius;
    private int singleStepOffsetLocation;

    public LensBlurFilter(Context context, int level) {
        super(NO_FILTER_VERTEX_SHADER, ShaderResources.loadFromRawResource(context, R.raw.lens_blur));
        // Any level other than 1 gets the smaller radius, 1.5.
        radius = level == 1 ? 3.0f : 1.5f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        // Radius is uploaded once at init because it never changes. setFloat makes the program
        // current before the upload.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "radius"), radius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates, for example 1/1080 across. A size of 0 gives infinity.
        setFloatVec2(singleStepOffsetLocation, new float[]{1.0f / width, 1.0f / height});
    }
}
