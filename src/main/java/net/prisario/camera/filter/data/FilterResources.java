/*
 * Maps a filter index from 0 to COUNT - 1 to a name string, an icon drawable and a GL filter. The
 * third column of each row is a raw fragment-shader resource for indices 3 and up. For 0, 1 and 2
 * it is 0, and those filters are built by their own classes instead. createFilter returns a filter
 * whose program is not built yet, so the caller must call init on a GL thread before drawing.
 */
package net.prisario.camera.filter.data;

import android.content.Context;

import com.note10.camera.R;

import net.prisario.gpu.beauty.BeautyFilter;
import net.prisario.gpu.filter.base.gl.GlFilterBase;
import net.prisario.gpu.sketch.SketchFilter;
import net.prisario.gpu.util.ShaderResources;

/**
 * The 25 filters by index: name, icon and look. 0 is the plain camera image, 1 beauty, 2 sketch;
 * the others are each one fragment shader in res/raw.
 */
public class FilterResources {
    /**
     * Must equal the number of rows in FILTERS, because swipe switching wraps the index modulo
     * this count.
     */
    public static final int COUNT = 25;
    /**
     * Each row is name string, icon drawable, raw shader. An index outside 0..24 throws
     * ArrayIndexOutOfBoundsException in each getter and in createFilter's default case.
     */
    private static final int[][] FILTERS = {
            {R.string.filter_normal, R.drawable.filter_normal, 0},
            {R.string.filter_beauty, R.drawable.filter_beauty, 0},
            {R.string.filter_sketch, R.drawable.filter_sketch, 0},
            {R.string.filter_mono, R.drawable.filter_mono, R.raw.mono},
            {R.string.filter_sepia, R.drawable.filter_sepia, R.raw.sepia},
            {R.string.filter_warm, R.drawable.filter_warm, R.raw.warm},
            {R.string.filter_cool, R.drawable.filter_cool, R.raw.cool},
            {R.string.filter_vintage, R.drawable.filter_vintage, R.raw.vintage},
            {R.string.filter_invert, R.drawable.filter_invert, R.raw.invert},
            {R.string.filter_bright, R.drawable.filter_bright, R.raw.bright},
            {R.string.filter_fade, R.drawable.filter_fade, R.raw.fade},
            {R.string.filter_contrast, R.drawable.filter_contrast, R.raw.contrast},
            {R.string.filter_vivid, R.drawable.filter_vivid, R.raw.vivid},
            {R.string.filter_posterize, R.drawable.filter_posterize, R.raw.posterize},
            {R.string.filter_noir, R.drawable.filter_noir, R.raw.noir},
            {R.string.filter_rose, R.drawable.filter_rose, R.raw.rose},
            {R.string.filter_forest, R.drawable.filter_forest, R.raw.forest},
            {R.string.filter_sunset, R.drawable.filter_sunset, R.raw.sunset},
            {R.string.filter_neon, R.drawable.filter_neon, R.raw.neon},
            {R.string.filter_pastel, R.drawable.filter_pastel, R.raw.pastel},
            {R.string.filter_thermal, R.drawable.filter_thermal, R.raw.thermal},
            {R.string.filter_lomo, R.drawable.filter_lomo, R.raw.lomo},
            {R.string.filter_emboss, R.drawable.filter_emboss, R.raw.emboss},
            {R.string.filter_comic, R.drawable.filter_comic, R.raw.comic},
            {R.string.filter_night, R.drawable.filter_night, R.raw.night}
    };

    public static int getNameRes(int filter) {
        return FILTERS[filter][0];
    }

    public static int getIconRes(int filter) {
        return FILTERS[filter][1];
    }

    /** A new, not yet initialised GL filter with the look of that index. */
    public static GlFilterBase createFilter(Context context, int filter) {
        // Cases 0 to 2 never read the third column, so the 0 stored there is never used as a
        // resource id. The default case reads the shader text on the calling thread and pairs it
        // with the pass-through vertex shader. For example, index 3 loads R.raw.mono.
        switch (filter) {
            case 0:
                return new GlFilterBase();
            case 1:
                return new BeautyFilter(context);
            case 2:
                return new SketchFilter(context);
            default:
                return new GlFilterBase(GlFilterBase.NO_FILTER_VERTEX_SHADER,
                        ShaderResources.loadFromRawResource(context, FILTERS[filter][2]));
        }
    }
}
