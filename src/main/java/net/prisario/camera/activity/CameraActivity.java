/*
 * Runs a camera screen: it builds a CameraController over a GL surface view, sends every button
 * tap through one onClick switch, and keeps filter, vignette, lens-blur and aspect-ratio choices
 * in the shared FilterState and RatioState, calling camera.refresh() after each change. A shutter
 * tap either takes a picture at once or starts a one-second countdown on a Handler. Every capture
 * passes a two-second cooldown, puts the bitmap in BitmapCache and opens ShowImgActivity with the
 * file path. onCreate measures the screen, picks a layout, reads prefs, calls initViews() and
 * registers an accelerometer listener that updates the static rotation. onResume and onPause start
 * and stop the preview, and onDestroy saves the beauty-filter flag and resets the shared filter
 * state.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.ads.AdManager;
import com.prisario.appwall.AdvNumWatcher;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.note10.camera.R;
import com.stats.agent.StatsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.filter.data.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.media.camera.BitmapCache;
import net.prisario.media.camera.CameraController;
import net.prisario.media.camera.CameraIds;
import net.prisario.media.storage.PictureFiles;
import net.prisario.settings.FilterState;
import net.prisario.settings.RatioListener;
import net.prisario.settings.RatioState;

/**
 * Activity that is also the click listener for its own buttons, so one onClick switch on view id
 * handles all of them.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    // 前后摄像头的 ID
    private int rearCameraId = -1;
    /**
     * -1 means the id has not been looked up yet; the switch-camera branch fills it from CameraIds
     * on first use and keeps it after that.
     */
    private int frontCameraId = -1;

    private CameraController camera;
    private ImageButton delayButton, vignetteButton, lensBlurButton;
    private ProgressBar takingPicProgress;
    /**
     * frontCamera is read from and written to prefs under "isFront", so the last lens used is
     * reopened on the next launch.
     */
    private boolean frontCamera, vignetteOn;
    private boolean lensBlurOn;// 镜头模糊效果是否开启
    private RelativeLayout appWallLayout;

    private int countdownSetting;// 延时倒计时设置
    /**
     * countdownValue counts down during a timed shot, while countdownSetting keeps the chosen
     * seconds so the count can be reset after the shot or in onStop.
     */
    private int countdownValue;// 延时倒计时
    private TextView countdownView;// 延时倒计时的view
    private boolean countingDown;// 是否正在延时倒计时
    /**
     * Only ever incremented; its value modulo 4 picks the delay, so taps cycle through four
     * settings.
     */
    private int delayCounter = 0;
    private boolean timerEnabled;// 是否有延时设置

    private ImageButton ratioButton;
    private View topCover;// 上覆盖层
    private View bottomCover;// 下覆盖层
    /**
     * Pixel height left under a 4:3 frame that spans the screen width; the ratio covers are
     * animated to half of this or half of heightDiff.
     */
    private int bottomCoverSize;
    private int screenWidth;
    private int screenHeight;
    private int heightDiff;// 屏幕宽高差
    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), written by
     * orientationHandler and kept in a static field.
     */
    public static int rotation;

    /**
     * Zoom bounds come from the camera; the seek bar works on an offset from minProgress, so its
     * range is maxProgress - minProgress.
     */
    private int maxProgress, minProgress, currentProgress;
    private VerticalSeekBar verticalSeekBar;
    /**
     * currentProgress is copied here in onStop.
     */
    public static int savedProgress;

    private LinearLayout lensBlurLayout;
    private TextView highLensBlurText, lowLensBlurText;

    private SensorManager sensorManager; // 传感器管理器
    private Sensor orientationSensor; // 加速度传感器
    private OrientationSensorListener orientationListener; // 方向变化事件监听器

    private SharedPreferences prefs;

    private TextView advNumView;
    private AdvNumWatcher appWallManager;
    private ImageButton appWallButton;

    /**
     * Measured after layout in initViews and used to push the filter tabs above the bottom bar.
     */
    private int bottomBarHeight; // 底部栏高度

    private TabLayout filterTabs;
    /**
     * Changes only when a tab animation ends or is cancelled, so a tap during the 100 ms slide
     * still sees the old value.
     */
    private boolean filterTabsShown;
    /**
     * Time of the last accepted capture in milliseconds, compared against a 2000 ms window by
     * isShutterCooling.
     */
    private long lastShutterTime;

    private TextView filterTextView;

    /**
     * Filter ids not yet used by the random button; it is consumed from the front and refilled
     * with a new shuffle when empty.
     */
    private List<Integer> randomFilterOrder; // 随机滤镜列表，次序是随机的

    /**
     * Dispatches on view id; most branches change FilterState and then call camera.refresh(),
     * which is guarded by a null check on camera.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_show_rate:
                // 设置rate的监听器
                RatioState.next(new RatioListener() {
                    @Override
                    public void onSquare() {
                        ratioButton.setImageResource(R.drawable.icon_rate_squre);
                        showSquareRatioCovers();
                    }

                    @Override
                    public void onRect() {
                        ratioButton.setImageResource(R.drawable.icon_rate_rect);
                        showRectRatioCovers();
                    }

                    @Override
                    public void onFull() {
                        ratioButton.setImageResource(R.drawable.icon_rate_full);
                        showFullRatioCovers();
                    }
                });
                break;
            case R.id.switch_camera:
                if (camera != null) {
                    // If the front lens is active, switch to the rear one, and the other way
                    // round. When the looked-up id is not present, ids 0 and 1 are the fallbacks.
                    if (frontCamera) {
                        // 切换为后置摄像头
                        if (rearCameraId == -1) {
                            rearCameraId = CameraIds.back;
                        }
                        camera.openCamera(camera.hasCamera(rearCameraId) ? rearCameraId : 0);
                        frontCamera = false;
                    } else {
                        // 切换为前置摄像头
                        if (frontCameraId == -1) {
                            frontCameraId = CameraIds.front;
                        }
                        camera.openCamera(camera.hasCamera(frontCameraId) ? frontCameraId : 1);
                        frontCamera = true;
                    }
                    // Save the new lens choice at once, so onCreate restores it on the next
                    // launch.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isFront", frontCamera);
                    editor.apply();
                }
                // The new camera may have a different zoom range, so the bounds are read again and
                // the seek bar is rebuilt from them.
                maxProgress = camera.getMaxZoom();// 最大缩放等级
                minProgress = camera.getMinZoom();// 最小缩放等级
                // Puts the slider at the position of zoom level 0. For example, a min of -4 gives
                // progress 4.
                currentProgress = Math.abs(minProgress);
                updateSeekBar();
                camera.refresh();
                break;
            case R.id.iv_vignette:
                // The state is read from FilterState and not from vignetteOn, so the button
                // follows the filter that is actually applied.
                if (FilterState.isVignetteOn()) {
                    vignetteButton.setImageResource(R.drawable.icon_vignette);
                    vignetteOn = false;
                    if (camera != null) {
                        FilterState.setVignetteOn(false);
                        camera.refresh();
                    }
                } else {
                    vignetteButton.setImageResource(R.drawable.icon_vignette_on);
                    vignetteOn = true;
                    if (camera != null) {
                        filterTextView.setVisibility(View.VISIBLE);
                        filterTextView.setText(getResources().getText(R.string.filter_vignette));
                        // The filter name stays visible for two seconds, then hideFilterTextTask
                        // hides it.
                        filterTextHandler.postDelayed(hideFilterTextTask, 2000);
                        FilterState.setVignetteOn(true);
                        camera.refresh();
                    }
                }
                break;
            case R.id.iv_lens_blur:
                if (FilterState.isLensBlurOn()) {
                    lensBlurButton.setImageResource(R.drawable.icon_lensblur);
                    lensBlurOn = false;
                    if (camera != null) {
                        FilterState.setLensBlurOn(false);
                        camera.refresh();
                    }
                    // Turning lens blur off also clears the orange highlight from both level
                    // labels.
                    highLensBlurText.setTextColor(Color.parseColor("#ffffff"));
                    lowLensBlurText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    // Turning blur on here only shows the high/low picker; blur is applied when
                    // R.id.high or R.id.low is tapped.
                    showLensBlurHint();
                }
                break;
            case R.id.iv_delay:
                // The handler is created on the first timer tap; the shutter branch only posts to
                // it when timerEnabled is true, which needs this tap first.
                if (countdownHandler == null) countdownHandler = new Handler();
                delayCounter++;
                // First tap gives 1 % 4 = 1, a 2 s delay; then 5 s, then 10 s, and the fourth tap
                // gives 0, timer off. The default case cannot be reached because the counter is
                // never negative.
                switch (delayCounter % 4) {
                    case 0:
                        delayButton.setImageResource(R.drawable.icon_timer);
                        countdownValue = 0;
                        break;
                    case 1:
                        delayButton.setImageResource(R.drawable.icon_timer2);
                        countdownValue = 2;
                        break;
                    case 2:
                        delayButton.setImageResource(R.drawable.icon_timer5);
                        countdownValue = 5;
                        break;
                    case 3:
                        delayButton.setImageResource(R.drawable.icon_timer10);
                        countdownValue = 10;
                        break;
                    default:
                        countdownValue = 0;
                        break;
                }
                // Keep the chosen value so countdownTask can restore countdownValue after it
                // counts down to zero.
                countdownSetting = countdownValue;
                timerEnabled = countdownValue > 0;
                break;
            // High blur: highlight this label, start fading the picker out at once, and apply blur
            // level 1; the low branch below is the same with level 0.
            case R.id.high:
                filterTextView.setVisibility(View.VISIBLE);
                filterTextView.setText(getResources().getText(R.string.filter_lens));
                filterTextHandler.postDelayed(hideFilterTextTask, 2000);
                highLensBlurText.setTextColor(Color.parseColor("#fa9c14"));
                lowLensBlurText.setTextColor(Color.parseColor("#ffffff"));
                // Hides the picker right away, since a level has now been chosen.
                fadeOutLensBlurNow();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                // 高效果
                if (camera != null) {
                    FilterState.setLensBlurOn(true);
                    FilterState.setLensBlurLevel(1);
                    camera.refresh();
                }
                break;
            case R.id.low:
                filterTextView.setVisibility(View.VISIBLE);
                filterTextView.setText(getResources().getText(R.string.filter_lens));
                filterTextHandler.postDelayed(hideFilterTextTask, 2000);
                highLensBlurText.setTextColor(Color.parseColor("#ffffff"));
                lowLensBlurText.setTextColor(Color.parseColor("#fa9c14"));
                fadeOutLensBlurNow();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                // 低效果
                if (camera != null) {
                    FilterState.setLensBlurOn(true);
                    FilterState.setLensBlurLevel(0);
                    camera.refresh();
                }
                break;
            case R.id.btn_camera_filter:
                if (!filterTabsShown) {
                    showFilterTabs();
                } else {
                    hideFilterTabs();
                }
                break;
            case R.id.btn_camera_album:
                hideFilterTabs();
                // 跳转到相册
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                startActivity(intent);
                break;
            case R.id.btn_appwall:
                AppWall.show(this);
                break;
            case R.id.ivShutter:
                hideFilterTabs();
                // During a countdown a second tap only shows a toast, so two timed shots cannot
                // run at once.
                if (!countingDown) {
                    if (timerEnabled) {
                        countdownView.setVisibility(View.VISIBLE);
                        // post runs the first step at once, so the first number appears without
                        // waiting a second.
                        countdownHandler.post(countdownTask);
                    } else {
                        takingPicProgress.setVisibility(View.VISIBLE);
                        takePicture();
                    }
                } else {
                    Toast.makeText(this, getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_random_filter_btn:
                hideFilterTabs();
                // Reshuffle when every filter has been used, so each filter comes up once per
                // cycle of FilterResources.COUNT taps.
                if (randomFilterOrder == null || randomFilterOrder.size() <= 0) {
                    randomFilterOrder = createRandomOrder();
                }
                // Read the head and then remove it. For example, an order [3, 0, 2, 1] applies
                // filter 3 and leaves [0, 2, 1].
                int nextFilter = randomFilterOrder.get(0);
                Log.i("changle-random", nextFilter + "");
                selectFilter(nextFilter, true);
                randomFilterOrder.remove(0);
                break;
        }
    }

    /**
     * Applies a filter id in three places: the optional name banner, the selected tab and
     * FilterState, followed by a camera refresh.
     */
    private void selectFilter(int filterId, boolean showFilterName) {
        if (showFilterName) {
            // Drops any pending hide, so a quick second change still shows its name for the full
            // two seconds.
            filterTextHandler.removeCallbacks(hideFilterTextTask);
            filterTextView.setVisibility(View.VISIBLE);
            filterTextView.setText(getString(FilterResources.getNameRes(filterId)));
            filterTextHandler.postDelayed(hideFilterTextTask, 2000);
        }
        // Filter ids double as tab positions. Selecting a tab that was not already selected calls
        // tabListener, which calls back into this method with showFilterName false.
        if (filterTabs.getTabAt(filterId) != null) {
            filterTabs.getTabAt(filterId).select();
        }
        if (camera != null) {
            FilterState.setFilter(filterId);
            camera.refresh();
        }
    }

    /**
     * When the user picks a tab, its position is applied as the filter id without the name banner.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectFilter(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Does nothing when there is no camera or a capture was accepted in the last two seconds;
     * otherwise it asks for a new file and captures to it.
     */
    private void takePicture() {
        if (camera == null || isShutterCooling()) {
            return;
        }

        // isShutterCooling has already stored the time; it is set again here just before the
        // capture starts.
        lastShutterTime = System.currentTimeMillis();
        Log.e("!", "点击 开始计时:" + lastShutterTime);

        // PictureFiles may return null, and then a null path goes to both the camera and
        // ShowImgActivity.
        File file = PictureFiles.newPictureFile();
        String filePath=null;
        if (file != null) {
            filePath = file.getAbsolutePath();
        }
        camera.setPicturePath(filePath);
        final String savedPath = filePath;
        // The callback caches the bitmap under "bitmap", opens the preview screen with the saved
        // path and hides the progress spinner.
        camera.takePicture(new CameraController.PictureCallback() {
            @Override
            public void onPictureTaken(final Bitmap bitmap) {
                BitmapCache.put("bitmap", bitmap);
                Intent intent = new Intent(CameraActivity.this,ShowImgActivity.class);
                intent.putExtra("filePath",savedPath);
                CameraActivity.this.startActivity(intent);
                CameraActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                takingPicProgress.setVisibility(View.GONE);
            }
        }, frontCamera);
    }

    /**
     * Set in onCreate from the physical diagonal before initViews runs, and used there to pick the
     * tab item layout.
     */
    private boolean smallScreen = false;

    /**
     * Builds the camera and its preview, wires every control and reads the zoom range; onCreate
     * calls it after prefs and FilterState are set up.
     */
    private void initViews() {
        SwitchGLSurfaceView surfaceView = findViewById(R.id.glsurfaceview_camera);
        screenWidth = App.getScreenWidth();
        screenHeight = App.getScreenHeight();
        // 计算屏幕宽高差及覆盖层尺寸
        heightDiff = screenHeight - screenWidth;
        // Integer division comes first: for a 1080x2340 screen, 1080/3*4 = 1440, so
        // bottomCoverSize = 900 and heightDiff = 1260.
        bottomCoverSize = screenHeight - screenWidth / 3 * 4;

        // The controller gets the screen size, cover size and prefs, then it is refreshed and the
        // preview is started.
        camera = new CameraController(this, surfaceView, screenWidth, screenHeight, heightDiff, bottomCoverSize,
                prefs);
        camera.refresh();
        camera.startPreview();

        maxProgress = camera.getMaxZoom();// 最大缩放等级
        minProgress = camera.getMinZoom();// 最小缩放等级
        currentProgress = Math.abs(minProgress);


        // A filter swipe on the surface hides the tabs, shows the zoom bar and shows the blur
        // picker again if blur is on.
        surfaceView.setSwitchFilter(new SwitchGLSurfaceView.OnSwitchFilterListener() {
            @Override
            public void onSwitchFilter() {
                hideFilterTabs();
                showSeekBar();
                if (FilterState.isLensBlurOn()) {
                    showLensBlurHint();
                }
            }
        });

        // Touch input drives zoom: a vertical drag changes the seek bar one step for every 60 raw
        // pixels moved.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideFilterTabs();
                        showSeekBar();
                        if (FilterState.isLensBlurOn()) {
                            showLensBlurHint();
                        }
                        // Raw screen coordinates are stored, so the step threshold does not depend
                        // on the view's position.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        showSeekBar();
                        if (FilterState.isLensBlurOn()) {
                            showLensBlurHint();
                        }
                        // 监听滑动事件
                        int sProgress = verticalSeekBar.getProgress();// 以最小缩放等级为0算起的等级
                        float moveDownY = event.getRawY();
                        // Moving down by more than 60 px zooms out one step. downY is then moved
                        // to the new point, so a 200 px drag gives three steps.
                        if (moveDownY > downY + 60) {
                            Log.i("changle-actionMove", "----");
                            sProgress--;
                            if (sProgress < 0)
                                sProgress = 0;
                            verticalSeekBar.setProgress(sProgress);
                            // For example, with min -4 and slider at 6, the zoom level is 6 - 4 =
                            // 2.
                            camera.setZoom(sProgress - Math.abs(minProgress));
                            currentProgress = sProgress - Math.abs(minProgress);
                            downY = moveDownY;
                        }
                        if (moveDownY + 60 < downY) {
                            Log.i("changle-actionMove", "++++");
                            sProgress++;
                            if (sProgress > verticalSeekBar.getMax())
                                sProgress = verticalSeekBar.getMax();
                            verticalSeekBar.setProgress(sProgress);
                            camera.setZoom(sProgress - Math.abs(minProgress));
                            currentProgress = sProgress - Math.abs(minProgress);
                            downY = moveDownY;
                        }
                        break;
                    default:
                        break;
                }
                // Returning true takes every touch event, so the surface keeps getting MOVE events
                // after DOWN.
                return true;
            }
        });

        ImageButton switchCameraButton = findViewById(R.id.switch_camera);
        // With one camera the switch button is hidden, so the switch branch in onClick can only be
        // reached with two or more cameras.
        if (camera.getCameraCount() > 1) {
            switchCameraButton.setOnClickListener(this);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }

        ImageButton filterButton = findViewById(R.id.btn_camera_filter);
        filterButton.setOnClickListener(this);

        ImageButton albumButton = findViewById(R.id.btn_camera_album);
        albumButton.setOnClickListener(this);

        appWallButton = findViewById(R.id.btn_appwall);
        appWallButton.setOnClickListener(this);

        ImageButton shutterBtn = findViewById(R.id.ivShutter);
        shutterBtn.setOnClickListener(this);

        takingPicProgress = this.findViewById(R.id.pb_taking_pic);

        verticalSeekBar = findViewById(R.id.vsb);
        verticalSeekBar.setClickable(false);
        verticalSeekBar.setFocusable(false);

        // 设置延时按钮的监听
        delayButton = findViewById(R.id.iv_delay);
        delayButton.setOnClickListener(this);

        // 设置边界虚化效果按钮监听
        vignetteButton = findViewById(R.id.iv_vignette);
        vignetteButton.setOnClickListener(this);

        // 设置镜头模糊效果按钮监听
        lensBlurButton = findViewById(R.id.iv_lens_blur);
        lensBlurButton.setOnClickListener(this);

        // 滤镜名称显示条
        filterTextView = findViewById(R.id.filter_text);
        filterTextView.setVisibility(View.GONE);

        // 滤镜切换tab栏
        filterTabs = findViewById(R.id.tab_filter_list);
        // One tab per filter, added in id order, so tab position i is filter id i.
        for (int i = 0; i < FilterResources.COUNT; i++) {
            TabLayout.Tab tab = filterTabs.newTab();
            if (smallScreen)
                tab.setCustomView(R.layout.item_tab);
            else
                tab.setCustomView(R.layout.item_tab_xl);
            tab.setText(FilterResources.getNameRes(i));// 设置滤镜名称
            tab.setIcon(FilterResources.getIconRes(i));// 设置滤镜图片
            filterTabs.addTab(tab);// 将新滤镜tab加入视图
        }
        filterTabs.addOnTabSelectedListener(tabListener);// 设置滤镜tab栏的监听器

        ImageButton randomFilterButton = findViewById(R.id.iv_random_filter_btn);
        randomFilterButton.setOnClickListener(this);

        countdownView = findViewById(R.id.tv_counting_down);

        ratioButton = findViewById(R.id.iv_show_rate);
        ratioButton.setOnClickListener(this);
        bottomCover = findViewById(R.id.bottom_view_cover);
        topCover = findViewById(R.id.top_view_cover);

        final RelativeLayout bottomLayout = findViewById(R.id.rl_bottom); // 底部一排控件视图
        // Height is read inside post, after the first layout pass; before that it is 0. The extra
        // 10 px leaves a gap above the bar.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                bottomBarHeight = bottomLayout.getHeight() + 10;
            }
        });

        lensBlurLayout = findViewById(R.id.lens_blur_layout);
        // The blur picker starts fully transparent but stays laid out; showLensBlurLayout makes it
        // opaque.
        lensBlurLayout.setAlpha(0f);
        highLensBlurText = findViewById(R.id.high);
        lowLensBlurText = findViewById(R.id.low);
        highLensBlurText.setOnClickListener(this);
        lowLensBlurText.setOnClickListener(this);

        appWallLayout = findViewById(R.id.appwall_layout);

        // Sets up AdManager; the exit ad shown in onBackPressed comes from it.
        AdManager.getInstance().init(this, 0, 3000);

    }

    /**
     * Synchronized check-and-set: it returns true when less than 2000 ms has passed since the last
     * accepted shot, and otherwise records now. Taps at 0, 1500 and 2100 ms give false, true,
     * false.
     */
    private synchronized boolean isShutterCooling() {
        long now = System.currentTimeMillis();
        boolean reject = false;

        if ((now - lastShutterTime) < 2000) {
            reject = true;
        } else {
            lastShutterTime = now;
        }

        return reject;
    }

    /**
     * Slides the tabs from their raised position back to translation 0, only if they are shown.
     */
    private void hideFilterTabs() {
        if (filterTabsShown) {
            // The start value must equal the end value of showFilterTabs, or the tabs would jump
            // before sliding.
            ObjectAnimator tabsOutAnimator = ObjectAnimator.ofFloat(filterTabs, "translationY", -filterTabs.getHeight() - bottomBarHeight, 0);
            tabsOutAnimator.setDuration(100);
            tabsOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterTabsShown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    filterTabsShown = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            tabsOutAnimator.start();
        }
    }

    /**
     * Raises the tab strip by its own height plus the bottom bar. For example, 120 px tabs and a
     * 210 px bar give translationY -330.
     */
    private void showFilterTabs() {
        Log.i("changle", "" + (-filterTabs.getHeight() - bottomBarHeight));
        ObjectAnimator tabsInAnimator = ObjectAnimator.ofFloat(filterTabs, "translationY", 0, -filterTabs.getHeight() - bottomBarHeight);
        tabsInAnimator.setDuration(100);
        tabsInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterTabsShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterTabsShown = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tabsInAnimator.start();
    }

    // 显示两重长方形的视图
    private void showRectRatioCovers() {
        // Rect mode grows both covers from 0 to half of bottomCoverSize, for example 450 px each
        // on a 1080x2340 screen.
        final ValueAnimator bottomAnimator = ValueAnimator.ofInt(0, bottomCoverSize / 2);
        bottomAnimator.setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated Integer is turned into text and parsed back into an int height.
                int curValue = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, curValue);
                // The top margin pins the bottom cover to the screen bottom as its height changes.
                lp.setMargins(0, screenHeight - curValue, 0, 0);
                bottomCover.setLayoutParams(lp);
            }

        });

        final ValueAnimator topAnimator = ValueAnimator.ofInt(0, bottomCoverSize / 2);
        topAnimator.setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, curValue);
                topCover.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
        topAnimator.start();
    }

    // 显示两重正方形的视图
    private void showSquareRatioCovers() {
        // Square mode grows both covers from half of bottomCoverSize to half of heightDiff, for
        // example from 450 to 630 px, leaving a width-sized square.
        final ValueAnimator bottomAnimator = ValueAnimator.ofInt(bottomCoverSize / 2, heightDiff / 2);
        bottomAnimator.setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, curValue);
                lp.setMargins(0, screenHeight - curValue, 0, 0);
                bottomCover.setLayoutParams(lp);
            }

        });

        final ValueAnimator topAnimator = ValueAnimator.ofInt(bottomCoverSize / 2, heightDiff / 2);
        topAnimator.setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, curValue);
                topCover.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
        topAnimator.start();
    }

    // 显示取消两重正方形视图
    private void showFullRatioCovers() {
        // Full mode shrinks both covers from half of bottomCoverSize down to 0.
        final ValueAnimator bottomAnimator = ValueAnimator.ofInt(bottomCoverSize / 2, 0);
        bottomAnimator.setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, curValue);
                lp.setMargins(0, screenHeight - curValue, 0, 0);
                bottomCover.setLayoutParams(lp);
            }

        });

        final ValueAnimator topAnimator = ValueAnimator.ofInt(bottomCoverSize / 2, 0);
        topAnimator.setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, curValue);
                // The top cover stays anchored at the top with no margin while it shrinks.
                lp.setMargins(0, 0, 0, 0);
                topCover.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
        topAnimator.start();
    }

    /**
     * Shows the zoom bar unless updateSeekBar found no zoom range and removed it.
     */
    private void showSeekBar() {
        if (verticalSeekBar.getVisibility() != View.GONE)
            verticalSeekBar.display(true);
    }

    /**
     * Sets the bar range from the zoom bounds and places it at currentProgress; with a max zoom of
     * 0 the bar is removed instead.
     */
    private void updateSeekBar() {
        if (maxProgress != 0) {
            // For example, zoom -4..10 gives a bar of 0..14.
            verticalSeekBar.setMax(maxProgress - minProgress);
            if (currentProgress != Math.abs(minProgress))
                camera.setZoom(currentProgress);
            verticalSeekBar.setProgress(currentProgress);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        } else {
            // A camera that reports a max zoom of 0 gets no zoom bar; showSeekBar then never shows
            // it again.
            verticalSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Enables both level labels again, since hideLensBlurTask disables them, and shows the picker
     * with an auto fade.
     */
    private void showLensBlurHint() {
        highLensBlurText.setEnabled(true);
        lowLensBlurText.setEnabled(true);
        if (lensBlurLayout.getVisibility() != View.GONE) {
            showLensBlurLayout(true);
        }
    }

    /**
     * Cancels any pending or running fade and makes the picker opaque; with fadeOut it fades again
     * after two seconds.
     */
    public void showLensBlurLayout(boolean fadeOut) {
        lensBlurLayout.removeCallbacks(hideLensBlurTask);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1.0f);
        if (fadeOut) {
            lensBlurLayout.postDelayed(hideLensBlurTask, 2000);
        }
    }

    // 选择滤镜显示滤镜名称后延迟隐藏滤镜名称的Handler
    private Handler filterTextHandler = new Handler();
    /**
     * Hides the filter name banner; posted two seconds after each filter change.
     */
    private Runnable hideFilterTextTask=new Runnable() {
        @Override
        public void run() {
            if (filterTextView != null) filterTextView.setVisibility(View.GONE);
        }
    };

    private Handler countdownHandler;// 倒计时拍照的Handler
    /**
     * Each run shows the remaining seconds and posts itself one second later. With a setting of 5
     * it shows 5 down to 1, and the next run hides the counter and captures.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownValue > 0) {
                countingDown = true;
                countdownView.setText(String.valueOf(countdownValue));
                countdownValue--;
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                countdownView.setVisibility(View.GONE);
                // Restores the count from the setting, so the next timed shot uses the same delay.
                countdownValue = countdownSetting;
                takePicture();
                countingDown = false;
            }
        }
    };

    Handler beautyHandler = new Handler();

    /**
     * If the last session ended on filter 1, this selects tab 1 again, applies it and clears the
     * flag, so the restore happens once.
     */
    Runnable beautyResetTask = new Runnable() {
        @Override
        public void run() {
            // 恢复上次退出时选中的美颜滤镜
            if (prefs.getBoolean("isBeauty", false)) {
                // Selecting tab 1 also runs tabListener, which sets FilterState to filter 1 before
                // applyFilter runs.
                filterTabs.getTabAt(1).select();
                FilterState.applyFilter(CameraActivity.this, 1, false, false);
                camera.refresh();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isBeauty", false);
                editor.apply();
            }
        }
    };

    /**
     * Fades the picker to transparent over one second and disables its labels, so taps do not act
     * on the hidden picker.
     */
    private Runnable hideLensBlurTask = new Runnable() {
        @Override
        public void run() {
            lensBlurLayout.clearAnimation();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000);
            // fillAfter keeps the picker transparent after the animation ends, until
            // showLensBlurLayout sets alpha to 1 again.
            alphaAnimation.setFillAfter(true);
            lensBlurLayout.setAnimation(alphaAnimation);
            alphaAnimation.start();
            highLensBlurText.setEnabled(false);
            lowLensBlurText.setEnabled(false);
        }
    };

    /**
     * Makes the picker opaque again and fades it on the next message-loop turn instead of after
     * two seconds.
     */
    public void fadeOutLensBlurNow() {
        lensBlurLayout.removeCallbacks(hideLensBlurTask);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1.0f);
        lensBlurLayout.postDelayed(hideLensBlurTask, 0);
    }

    /**
     * Adds a reverse slide transition whenever this screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Returns the ids 0 to COUNT-1 in random order, with each id once.
     */
    public List<Integer> createRandomOrder() {
        List<Integer> randomOrder = new ArrayList<>();

        for (int i = 0; i < FilterResources.COUNT; i++) {
            randomOrder.add(i);
        }
        Collections.shuffle(randomOrder);

        return randomOrder;
    }

    /**
     * Turns orientation messages from OrientationSensorListener into one of four rotation values.
     */
    private Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 888 is the message code handled here; any other code is ignored.
                case 888:
                    int orientation = msg.arg1;
                    // Ranges are open, so a reading of 100 gives 90. Readings of exactly 0, 45,
                    // 135, 225 or 315 keep the previous rotation.
                    if (orientation > 45 && orientation < 135) {
                        rotation = 90;
                    } else if (orientation > 135 && orientation < 225) {
                        rotation = 180;
                    } else if (orientation > 225 && orientation < 315) {
                        rotation = 270;
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                        rotation = 0;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Releases the camera, sensor and watcher, and resets the shared static state so the next
     * launch starts on the plain filter with full ratio.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        appWallManager.unregister(this);
        sensorManager.unregisterListener(orientationListener);
        beautyHandler.removeCallbacks(beautyResetTask);
        if (camera != null) {
            // 释放相机并关闭预览
            camera.release();
            camera.destroy();
        }
        if (filterTabs != null)
            filterTabs.removeOnTabSelectedListener(tabListener);
        // Records that filter 1 was active, so beautyResetTask can restore it on the next launch.
        if (FilterState.getFilter() == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isBeauty", true);
            editor.apply();
        }
        // FilterState and RatioState are static, so they would keep their values into the next
        // session without this reset.
        FilterState.setLensBlurOn(false);
        FilterState.setVignetteOn(false);
        FilterState.setFilter(0);
        RatioState.current = RatioState.FULL;
        delayButton.setImageResource(R.drawable.icon_timer);
        countdownValue = 0;
        timerEnabled = false;
    }

    /**
     * Stops the preview while the screen is hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Restarts the preview, centres the zoom bar, hides any leftover spinner, and two seconds
     * later may restore the saved beauty filter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Animation appWallAnimation = AnimationUtils.loadAnimation(this, R.anim.cl);
        appWallLayout.setAnimation(appWallAnimation);
        appWallAnimation.start();

        StatsAgent.onResume(this);
        if (camera != null) {
            // The bar is centred on each resume. For example, bounds 0..30 give progress 15.
            currentProgress = (maxProgress - minProgress) / 2;
            camera.startPreview();
            updateSeekBar();
        }
        takingPicProgress.setVisibility(View.GONE);
        // onDestroy removes this callback, so the restore cannot run after the activity is gone.
        beautyHandler.postDelayed(beautyResetTask, 2000);
    }

    /**
     * Cancels any running countdown and resets its state, so returning to the screen never
     * captures a stray timed shot.
     */
    @Override
    protected void onStop() {
        super.onStop();
        countdownView.setVisibility(View.GONE);
        countingDown = false;
        countdownValue = countdownSetting;
        if (countdownHandler != null && countdownTask != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }
        // Stores the zoom position in the static savedProgress.
        savedProgress = currentProgress;
    }

    /**
     * The order matters: layout choice, ad-count watcher, prefs and FilterState come before
     * initViews, and sensors and the random filter order come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches from pixels over dpi. For example, 1080/400 = 2.7 and 2340/400 =
        // 5.85, so sqrt(7.29 + 34.22) ≈ 6.44, which is below 6.5 and picks the small layout.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        smallScreen = screenInches < 6.5;
        if (smallScreen)
            setContentView(R.layout.activity_camera);
        else
            setContentView(R.layout.activity_camera_xl);

        // Configured with auto-show off, so AppWall.show is only called from the app-wall button.
        AppWall.init(getApplicationContext(), new AppWallConfig().setAutoShow(false).setStyle(0).setDebug(false));

        advNumView = findViewById(R.id.adv_num);
        advNumView.setText(AppWall.getAdvNum(this));
        // Keeps the badge number up to date; unregistered in onDestroy.
        appWallManager = new AdvNumWatcher(new AdvNumWatcher.Listener() {
            @Override
            public void onAdvNumChanged(String s) {
                advNumView.setText("" + s);
            }
        });
        appWallManager.register(this);

        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        // 获取存储的信息
        prefs = getSharedPreferences("front_rear", Context.MODE_PRIVATE);
        // With no saved value, the default true opens the front camera on first launch.
        frontCamera = prefs.getBoolean("isFront", true);
        FilterState.init(this);

        /**
         * 获取各控件视图
         */
        initViews();

        // 获取加速度传感器和方向监听器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer feeds OrientationSensorListener, which posts to orientationHandler at
        // the UI sensor rate.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationSensorListener(orientationHandler);
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_UI);

        // The shuffle is made once per launch; the random button refills it when it runs out.
        randomFilterOrder = createRandomOrder();
    }

    /**
     * Raw coordinates from the last touch-down; downY also moves forward after each zoom step.
     */
    float downX = 0;
    float downY = 0;

    /**
     * Back closes the filter tabs if they are shown; otherwise it shows the exit ad and finishes
     * the activity after it.
     */
    @Override
    public void onBackPressed() {
        if (filterTabsShown) {
            hideFilterTabs();
        } else {
            AdManager.getInstance().showExitAd(this, new Runnable() {
                @Override
                public void run() {
                    CameraActivity.this.finish();
                }
            });
        }
    }
}
