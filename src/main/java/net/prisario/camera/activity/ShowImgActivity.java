package net.prisario.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.note10.camera.R;

import net.prisario.media.camera.BitmapCache;

/** Shows the picture just taken and where it was saved; back returns to the camera. */
public class ShowImgActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        ((ImageView) findViewById(R.id.iv_picture)).setImageBitmap(BitmapCache.get("bitmap"));
        String filePath = getIntent().getStringExtra("filePath");
        if (filePath != null) {
            ((TextView) findViewById(R.id.tv_file_path)).setText(filePath);
        }
    }
}
