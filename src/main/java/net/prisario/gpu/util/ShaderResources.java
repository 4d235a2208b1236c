/*
 * Reads a raw resource fully into a UTF-8 string in 4096-byte chunks. An IOException becomes an
 * IllegalStateException naming the resource id. try-with-resources closes the stream either way.
 */
package net.prisario.gpu.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Loads shader sources shipped as raw resources. */
public class ShaderResources {
    public static String loadFromRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end. Only the n bytes actually read are written each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("shader resource " + resId, e);
        }
    }
}
