/*
 * Shows the code-scanner screen: it builds the title bar, light button and shortcut tips itself
 * and loads the scanning logic as an ICaptureActivityImpl from a separate module. onCreate starts
 * an async ModuleLoader whose callback posts to a main-looper handler. On success the handler
 * replays IOnCreate, setBundle, IOnStart and IOnResume on the loaded impl and clears initializing;
 * on failure it closes the screen. Until the impl exists, lifecycle, key and result callbacks skip
 * it, and onStart and onResume keep skipping it while initializing is set. A FunctionWindowManager
 * listener added in onCreate and removed in onDestroy lets an application-wide finish close this
 * screen.
 */
package com.tencent.mtt.external.qrcode.inhost;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.StartupState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ApplicationState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ApplicationStateListener;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.module.ModuleCallback;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.page.GestureManager;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.shortcut.ShortcutManager;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.extension.ICaptureActivityImpl;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.util.BitmapUtils2;
import com.tencent.mttkankan.R;

public class CaptureActivity extends QbActivityBase implements ApplicationStateListener {
    /**
     * Intent extra keys read in onCreate; BUSSINESS_TYPE takes one of the two values below.
     */
    public final static String QRCODE_DESCRIPTION = "qrcodeDescription";
    public final static String BUSSINESS_TYPE = "bussinessType";
    public final static int BUSSINESS_TYPE_NONE = 0;
    public final static int BUSSINESS_TYPE_FASTSPREAD = 1;
    public TextView title;
    public ImageView mTopLeftButton;
    public TextView mTopRightButton;
    public TextView tv_top_right;
    public ImageView lightControl;

    public LinearLayout lock_scan_error_hint;
    public LinearLayout lock_local_scan_wifi;
    public TextView lock_scan_error_text;
    ProgressBar progressBar;
    TextView localScanWifi;

    ICaptureActivityImpl captureImpl;
    Handler handler;

    /**
     * BUSSINESS_TYPE_FASTSPREAD makes finish clear the shared share bundle unless mHasResult is
     * set.
     */
    private int bussinessType = BUSSINESS_TYPE_NONE;
    public ImageView localImageView;

    public ViewFlipper mShortCutTipsContainer;
    public TextView mShortCutTipsSend;
    public TextView mShortCutTipsFinish;

    private void setupViews() {
    }

    /**
     * One listener serves the back, top-right, light and shortcut-tips views; the impl-backed
     * cases do nothing until the module has loaded.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zxing_top_back:
                    closeZxing();
                    break;
                case R.id.zxing_top_right:
                    if (null != captureImpl) {
                        captureImpl.onTopRightButtonClick();
                    }
                    break;
                case R.id.qrcode_iv_light:
                    if (null != captureImpl) {
                        captureImpl.onLightControlClick();
                    }
                    break;
                case R.id.shortcut_tips_container:
                    // Installs the shortcut and flips to the second tip child, then after 1000 ms
                    // fades the container out over 500 ms and only then disables it, leaving it
                    // laid out at alpha 0.
                    ShortcutManager.installQrcodeShortcut();
                    mShortCutTipsContainer.setDisplayedChild(1);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimator.animate(mShortCutTipsContainer).alpha(0f).setDuration(500).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mShortCutTipsContainer.setEnabled(false);
                                }
                            }).start();
                        }
                    }, 1000);
                    break;
            }
        }
    };

    /**
     * Uses the same exit transition as the restart path in onCreate.
     */
    public void closeZxing() {
        finish();
        overridePendingTransition(R.anim.fake_bg_dialog_exit, R.anim.function_dialog_exit);
    }

    @Override
    public void finish() {
        // The share bundle is dropped only in fast-spread mode and only when mHasResult is false.
        super.finish();
        if (bussinessType == BUSSINESS_TYPE_FASTSPREAD) {
            if (!mHasResult)
                ShareManager.getInstance().setShareBundle(null);
        }
    }

    /**
     * Only finish reads it in this class.
     */
    public boolean mHasResult = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results go only to the impl and are dropped before it loads; super is not called.
        if (captureImpl != null)
            captureImpl.IOnActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onApplicationState(ApplicationState state) {
        // Lets an application-wide finish close the scanner too.
        if (state == ApplicationState.finish) {
            finish();
        }
    }

    /**
     * Stays true from onCreate until the handler has replayed start and resume on the impl, so
     * onStart and onResume do not forward those calls a second time.
     */
    boolean initializing = false;

    Bundle fBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are kept so the handler can pass them to the impl once it loads; the listener
        // is registered before super.onCreate.
        fBundle = getIntent().getExtras();
        FunctionWindowManager.getInstance().addListener(this);
        ActivityUtils.saveIntent(getIntent());
        super.onCreate(savedInstanceState);
        // Portrait by default; some device kinds switch to landscape below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initializing = true;
        // A restart code of 0 or more skips all view and module setup below; RTC uses wall-clock
        // time and does not wake the device.
        if (StartupState.getRestartCode() >= 0) {
            // Schedule this activity to be launched again shortly and close the current instance.
            Context context = AppContext.getContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0, getIntent(), Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
            finish();
            overridePendingTransition(R.anim.fake_bg_dialog_exit, R.anim.function_dialog_exit);
        } else {
            StatManager.getInstance().statAction("N69");
            DeviceUtils.adjustForDevice(this);

            // Landscape is forced for landscape-camera, rotated-camera, pad and landscape-only
            // devices, or when getScreenSmallSide() is below 5.
            if (DeviceUtils.isLandscapeCameraDevice || DeviceUtils.isRotatedCameraDevice || DeviceUtils.isPadDevice
                    || DeviceUtils.isLandscapeOnlyDevice || DeviceUtils.getScreenSmallSide() < 5) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            Window window = getWindow();
            // The translucent format and keep-screen-on flag hold for the whole scan.
            window.setFormat(PixelFormat.TRANSLUCENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            GestureManager.getInstance();
            // Goes fullscreen only when GestureManager reports gestures disabled.
            if (!GestureManager.isEnabled((Window) null)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(R.layout.barcode_capture);
            title = (TextView) super.findViewById(R.id.zxing_top_title);
            tv_top_right = (TextView) super.findViewById(R.id.zxing_top_right);
            localImageView = (ImageView) super.findViewById(R.id.qrcode_iv_local_image);

            lock_scan_error_hint = (LinearLayout) super.findViewById(R.id.ll_local_scan);
            lock_local_scan_wifi = (LinearLayout) super.findViewById(R.id.ll_local_scan_wifi);
            lock_scan_error_text = (TextView) super.findViewById(R.id.tv_local_scan_error_text);

            progressBar = (ProgressBar) super.findViewById(R.id.progress);
            localScanWifi = (TextView) super.findViewById(R.id.qr_localscan_wifi);
            localScanWifiInfo = (TextView) super.findViewById(R.id.qr_localscan_wifi_info);
            mTopLeftButton = (ImageView) findViewById(R.id.zxing_top_back);
            mTopLeftButton.setContentDescription(ResourceUtils.getString(R.string.back));
            mTopRightButton = (TextView) findViewById(R.id.zxing_top_right);
            lightControl = (ImageView) findViewById(R.id.qrcode_iv_light);
            lightControl.setContentDescription(ResourceUtils.getString(R.string.qrcode_light));

            mShortCutTipsContainer = (ViewFlipper) findViewById(R.id.shortcut_tips_container);

            // 200 ms fades used when the tips ViewFlipper switches children on click.
            AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(200);
            AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(200);
            mShortCutTipsSend = (TextView) findViewById(R.id.shortcut_tips_send);
            mShortCutTipsFinish = (TextView) findViewById(R.id.shortcut_tips_finish);
            mShortCutTipsContainer.setInAnimation(inAnimation);
            mShortCutTipsContainer.setOutAnimation(outAnimation);
            // When isScanShortcutNeeded() returns true the tips start gone and disabled;
            // showShortCutTips can later make them invisible or visible.
            if (ShortcutManager.isScanShortcutNeeded()) {
                mShortCutTipsContainer.setVisibility(View.GONE);
                mShortCutTipsContainer.setEnabled(false);
            }

            mTopLeftButton.setOnClickListener(clickListener);
            mTopRightButton.setOnClickListener(clickListener);
            lightControl.setOnClickListener(clickListener);
            mShortCutTipsContainer.setOnClickListener(clickListener);
            // One bitmap is tinted into three copies for a StateListDrawable. The first matching
            // state set wins, so the selected and pressed entries must come before the plain
            // enabled one, which would otherwise match every enabled state.
            Bitmap bitmap = ResourceUtils.getBitmap(R.drawable.qrcode_ligth_on_normal);
            // Night mode also recolors the title, top-right and error texts; the day branch leaves
            // their layout colors.
            if (SkinManager.getInstance().isNightMode()) {
                mTopLeftButton.setImageResource(R.drawable.qrcode_capture_title_back_nightmode);
                title.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_a2));
                tv_top_right.setTextColor(getResources().getColorStateList(R.color.qrcode_text_nightmode_selector));
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                        new BitmapDrawable(getResources(), BitmapUtils2.tint(bitmap, Color.parseColor("#395C86"))));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new BitmapDrawable(getResources(), BitmapUtils2.tint(bitmap, Color.parseColor("#395C86"))));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        new BitmapDrawable(getResources(), BitmapUtils2.tint(bitmap, Color.parseColor("#686D74"))));
                lightControl.setImageDrawable(stateDrawable);
                TextView tv_local_scan_error_text2 = (TextView) findViewById(R.id.tv_local_scan_error_text2);
                tv_local_scan_error_text2.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_a2));

                lock_scan_error_text.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_a2));
            } else {
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new BitmapDrawable(getResources(), BitmapUtils2.tint(bitmap, Color.parseColor("#4C9AFA"))));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                        new BitmapDrawable(getResources(), BitmapUtils2.tint(bitmap, Color.parseColor("#4C9AFA"))));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        new BitmapDrawable(getResources(), BitmapUtils2.tint(bitmap, Color.parseColor("#FFFFFF"))));
                lightControl.setImageDrawable(stateDrawable);
            }
            setupViews();
            // hasInstance avoids creating a VideoManager just to stop it; any playing video is
            // paused and exited before scanning starts.
            if (VideoManager.hasInstance()) {
                VideoManager.getInstance().pauseVideo();
                VideoManager.getInstance().exitVideo();
            }

            // All extras are optional: description and pid are forwarded to the impl after it
            // loads, and a missing business type means BUSSINESS_TYPE_NONE.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                qrcodeDescription = extras.getString(QRCODE_DESCRIPTION);
                bussinessType = extras.getInt(BUSSINESS_TYPE, BUSSINESS_TYPE_NONE);
                pid = extras.getString("KEY_PID");
            }
            // Both loader callbacks only post a message code, so the impl lifecycle calls and
            // closeZxing run on the main thread whichever thread the loader calls back on.
            handler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    // 100000000: the scanner module has been loaded.
                    if (msg.what == 100000000 && captureImpl != null) {
                        // Replays the lifecycle the activity has already gone through, in create,
                        // start, resume order, with the bundle set right after create.
                        captureImpl.IOnCreate();
                        captureImpl.setBundle(fBundle);
                        captureImpl.IOnStart();
                        captureImpl.IOnResume();
                        if (qrcodeDescription != null) {
                            captureImpl.setQrcodeDes(qrcodeDescription);
                        }
                        if (pid != null) {
                            captureImpl.setPID(pid);
                        }
                        // From here on, onStart and onResume forward to the impl; if loading fails
                        // this stays true.
                        initializing = false;

                    } else if (msg.what == 100000001) {
                        closeZxing();
                    }
                }
            };
            System.currentTimeMillis();
            // The impl class is loaded from the named jar and built through a constructor taking
            // this activity's class, given this instance.
            ModuleLoader<ICaptureActivityImpl> ml = new ModuleLoader<ICaptureActivityImpl>(
                    "com.tencent.mtt.qrcode.jar",
                    "com.tencent.mtt.external.qrcode.CaptureActivityImpl", null, "20160721_155829",
                    new Class[]{getClass()}, new Object[]{this});
            // Native libraries for the module are looked up in the app's so directory.
            ml.setSoPath(ConfigUtils2.getSoDir(AppContext.getContext()));
            ml.createInstanceAsync(new ModuleCallback<ICaptureActivityImpl>() {
                @Override
                public void onLoaded(ICaptureActivityImpl module) {
                    captureImpl = module;
                    handler.sendEmptyMessage(100000000);
                }

                @Override
                public void onLoadFailed() {
                    handler.sendEmptyMessage(100000001);
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        // Impl teardown happens before listener removal and super.onDestroy.
        if (null != captureImpl)
            captureImpl.IOnDestroy();
        FunctionWindowManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events go to the impl's IOnKeyDown once it exists; before that the default
        // handling applies.
        if (captureImpl != null)
            return captureImpl.IOnKeyDown(keyCode, event);
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureImpl != null)
            captureImpl.IOnPause();
        // Cleared on every pause, as in onsurfaceCreated.
        isOpening = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!initializing)
            if (captureImpl != null)
                captureImpl.IOnResume();
    }

    @Override
    protected void onStart() {
        // Forwarded before super.onStart, while onResume forwards after super.
        if (!initializing)
            if (captureImpl != null)
                captureImpl.IOnStart();
        super.onStart();
    }

    String qrcodeDescription = null;
    String pid = null;

    public boolean isOpening = false;
    public boolean haveAni = true;
    public AnimationSet mTopViewInAnimation;
    public AnimationSet mTopViewOutAnimation;
    public AnimationSet mBottomViewInAnimation;
    public AnimationSet mBottomViewOutAnimation;
    TextView localScanWifiInfo;


    /**
     * Clears both flags; nothing in this class sets haveAni back to true.
     */
    public void onsurfaceCreated() {
        haveAni = false;
        isOpening = false;
    }



    /**
     * Unlike onCreate, this uses INVISIBLE, which keeps the container's space in the layout, and
     * toggles clickability rather than enabled.
     */
    public void showShortCutTips() {
        if (ShortcutManager.isScanShortcutNeeded()) {
            mShortCutTipsContainer.setVisibility(View.INVISIBLE);
            mShortCutTipsContainer.setClickable(false);
        } else {
            mShortCutTipsContainer.setVisibility(View.VISIBLE);
            mShortCutTipsContainer.setClickable(true);
        }

    }
}
