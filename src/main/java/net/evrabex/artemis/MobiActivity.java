/*
 * Runs the native game inside one Android activity and connects it to the platform. The
 * constructor loads the native libraries. If they load, onCreate builds the GL view, sends file
 * paths to native code and sets up billing; if not, it only shows an error dialog. Lifecycle and
 * focus callbacks pause or resume the GL view and the accelerometer. Gamepad, sensor and back
 * events are passed to native methods. Static helpers reach the live activity through mInstance,
 * so native code can ask for alerts, notifications, haptics, purchases, device data and safe-area
 * insets.
 */
package net.evrabex.artemis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.buongiorno.wrapper.SuperStartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.getkeepsafe.relinker.ReLinker;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.evrabex.artemis.billing.MobiGooglePlayBilling;

import org.json.JSONObject;

/**
 * Acts as the accelerometer listener itself, so each reading goes straight to onSensorChanged and
 * on to native code.
 */
public class MobiActivity extends SuperStartActivity implements SensorEventListener {
    private static final int STORE_REQUEST_CODE = 123;
    private static final String TAG = "MobiActivity";
    /**
     * Class reported by getActivityClass; null means MobiActivity itself, and onCreate fills in
     * that default when nothing was set.
     */
    private static Class<? extends Activity> m_activityClass = null;


    /**
     * Assigned in the constructor, so it holds the most recently constructed activity. Static
     * helpers such as startAccelerometer, vibrate, goToMarket and getMemoryClass read it without a
     * null check, so they need an activity to exist first.
     */
    public static MobiActivity mInstance = null;
    /**
     * Filled by CreateGLView, so it stays null until onCreate succeeds in loading the native
     * libraries.
     */
    public static AssetManager sAssetManager = null;

    /**
     * Loads the libraries before the framework calls onCreate, so m_NativeLibLoaded is already
     * decided when onCreate checks it.
     */
    public MobiActivity() {
        mInstance = this;
        LoadNativeLibraries();
    }

    /**
     * Starts at -1; only setRotation changes it.
     */
    private int m_rotation = -1;

    public int getRotation() {
        return m_rotation;
    }

    public void setRotation(int r) {
        m_rotation = r;
    }


    /**
     * Updated by onWindowFocusChanged; MobiActivityResume resumes the GL view only while this is
     * true.
     */
    private boolean m_hasFocus = false;
    /**
     * True until onResume runs, and set back to true by each onPause.
     */
    private boolean m_isPaused = true;
    /**
     * True only when every library in LoadNativeLibraries loaded. It gates the native calls made
     * for keys, sensor values and the back button.
     */
    protected boolean m_NativeLibLoaded = false;
    /**
     * Set only through setNativeLoadingDone / InternalSetNativeLoadingDone.
     */
    protected boolean m_NativeGameLoaded = false;


    public boolean isNativeLibLoaded() {
        return m_NativeLibLoaded;
    }

    public boolean isNativeGameLoaded() {
        return m_NativeGameLoaded;
    }

    private boolean m_ActivityStopped;

    //button from joystick
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Handles only move events from joystick-class sources. The Y axes, including the hat, are
        // negated because Android reports pushing up as a negative value; after the flip, up is
        // positive for native code.
        if ((MotionEvent.ACTION_MOVE == event.getAction()) && ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {
            float left_axis_x = event.getAxisValue(MotionEvent.AXIS_X);
            float left_axis_y = -event.getAxisValue(MotionEvent.AXIS_Y);
            float right_axis_x = event.getAxisValue(MotionEvent.AXIS_Z);
            float right_axis_y = -event.getAxisValue(MotionEvent.AXIS_RZ);

            float l2 = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
            float r2 = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

            float dpad_x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float dpad_y = -event.getAxisValue(MotionEvent.AXIS_HAT_Y);

            // Each call sends one axis pair as an index: 0 is the left stick, 1 the right stick, 2
            // the hat (d-pad), and 3 puts the left trigger in x and the right trigger in y.
            nativeDraggedEvent(event.getDeviceId(), 0, left_axis_x, left_axis_y);
            nativeDraggedEvent(event.getDeviceId(), 1, right_axis_x, right_axis_y);
            nativeDraggedEvent(event.getDeviceId(), 2, dpad_x, dpad_y);
            nativeDraggedEvent(event.getDeviceId(), 3, l2, r2);

            // Returning true consumes the event; any other generic motion event returns false.
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // -1 marks a key that is not a gamepad key. Mapped keys get dense ids from 1 to 20 in the
        // order of the chain below, e.g. BUTTON_A becomes 1, BUTTON_START becomes 7 and
        // DPAD_CENTER becomes 20.
        int keyCode = -1;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
            keyCode = 1;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
            keyCode = 2;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_C) {
            keyCode = 3;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X) {
            keyCode = 4;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y) {
            keyCode = 5;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Z) {
            keyCode = 6;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) {
            keyCode = 7;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
            keyCode = 8;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_MODE) {
            keyCode = 9;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            keyCode = 10;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL) {
            keyCode = 11;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
            keyCode = 12;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1) {
            keyCode = 13;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2) {
            keyCode = 14;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2) {
            keyCode = 15;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            keyCode = 16;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyCode = 17;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            keyCode = 18;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keyCode = 19;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            keyCode = 20;
        }
        // A mapped key is consumed even when the native library is missing. ACTION_DOWN, including
        // auto-repeat downs, sends pressed = true; every other action sends false.
        if (keyCode >= 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (m_NativeLibLoaded) {
                    nativePressedEvent(event.getDeviceId(), keyCode, true);
                }
            } else {
                if (m_NativeLibLoaded) {
                    nativePressedEvent(event.getDeviceId(), keyCode, false);
                }
            }
            return true;
        }
        // Unmapped keys go to the normal dispatch, which is how the back key still reaches
        // onBackPressed.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Read only when CreateGLView constructs the GL view, so Set32bitsRendering must be called
     * before onCreate to make a difference.
     */
    private boolean m32bitsRendering = false;

    public void Set32bitsRendering(boolean new_32bitRendering) {
        m32bitsRendering = new_32bitRendering;
    }

    /**
     * Detects an Android emulator from the build product name.
     */
    private static boolean isAndroidEmulator() {
        // Matches build products such as "sdk", names ending in "_sdk" or names containing "sdk_";
        // a null product counts as a real device.
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    }


    // activity class to enable
    protected static void setActivityExtendedClass(Class<? extends Activity> classVal) {
        // Used by subclasses to pick the class that getActivityClass returns.
        m_activityClass = classVal;
    }


    private GameGLSurfaceView mGLView = null;

    public GameGLSurfaceView getGLSurfaceView() {
        return mGLView;
    }

    public static MobiActivity getInstance() {
        return mInstance;
    }

    public static Class<? extends Activity> getActivityClass() {
        // Falls back to MobiActivity.class while nothing has been set.
        if(m_activityClass != null)
        return m_activityClass;
        else
            return MobiActivity.class;
    }

    /**
     * Null means the accelerometer is off. startAccelerometer creates it and stopAccelerometer
     * clears it; MobiActivityResume and onPause register and unregister the listener only while it
     * is non-null.
     */
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer;


    // Use a frame layout to add new view to main view
    protected FrameLayout mFrameLayout = null;

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    /**
     * Worker that scheduleLocalNotification enqueues; while it is null, notifications are skipped.
     */
    private static Class<? extends Worker> m_NotifyingWorkerClass = null;

    public static void SetNotifyingWorkerClass(Class<? extends Worker> notifyingWorkerClass) {
        m_NotifyingWorkerClass = notifyingWorkerClass;
    }

    public static Class<? extends Worker> GetLocalNotifAlarmReceiverClass() {
        // Only logs when the class is missing; callers still receive null.
        if (m_NotifyingWorkerClass == null)
            LogError("m_NotifyingWorkerClass is not set!");
        return m_NotifyingWorkerClass;
    }


    /**
     * These helpers write to logcat only when MobiBuildConfig.DEBUG is set; in other builds they
     * do nothing.
     */
    public static void LogError(String PMessage) {
        LogError("MobiActivity", PMessage);
    }

    public static void LogDebug(String PMessage) {
        LogDebug("MobiActivity", PMessage);
    }


    public static void LogInfo(String PMessage) {
        LogInfo("MobiActivity", PMessage);
    }


    public static void LogError(String PTag, String PMessage) {
        if (MobiBuildConfig.DEBUG) {
            Log.e(PTag, PMessage);
        }
    }

    public static void LogDebug(String PTag, String PMessage) {
        if (MobiBuildConfig.DEBUG) {
            Log.d(PTag, PMessage);
        }
    }


    public static void LogInfo(String PTag, String PMessage) {
        if (MobiBuildConfig.DEBUG) {
            Log.i(PTag, PMessage);
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Crash-reporter breadcrumbs are dropped unless a subclass overrides
        // InternalLogMessageToCrashReporter.
        LogMessageToCrashReporter("MobiActivity onCreate start");
        // The device ANDROID_ID reaches logcat only in debug builds, since LogDebug is gated.
        LogDebug("onCreate UUID=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // requestFeature has to come before super.onCreate and setContentView; the framework
        // throws if it is requested after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Registers the activity with the application object; a missing application only logs and
        // start-up continues.
        if (MobiApplication.getInstance() != null) {
            MobiApplication.getInstance().AttachMobiActivity(this); // keep the activity at app level
        } else {
            LogError("MobiApplication instance is null, can't attach MobiActivity!!");
        }

        // When library loading failed, onCreate returns after showing the dialog. mGLView then
        // stays null, so the later lifecycle paths that check it do nothing, and OK finishes the
        // activity.
        if (!m_NativeLibLoaded) {
            // display dialog and exit!

            AlertDialog logAlert = new AlertDialog.Builder(mInstance).create();
            logAlert.setTitle("Loading Error");
            logAlert.setMessage("Your device failed to load Zombie Tsunami\nTry to clean up some memory, update everything and restart your device.\n\nWe hope you will be able to play Zombie Tsunami");
            logAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitThisGame();
                }
            });
            logAlert.show();
            return;

        } else {
            // Makes sure getActivityClass returns something concrete from here on.
            if (m_activityClass == null) {
                LogError("the activity class is not set!!!! revert to default");
                setActivityExtendedClass(MobiActivity.class);

            }
            // CreateGLView must run first: listenLayoutChange below dereferences mFrameLayout,
            // which CreateGLView creates.
            CreateGLView();

            getInstance().listenLayoutChange();


            getInstance().listenSystemUiVisibilityChange();
            // prepare files dir for use when creating the folders for game files
            if(getFilesDir() != null) {
                getFilesDir().mkdirs();
                nativeSetFilesDir(getFilesDir().getAbsolutePath());
            }
            else{
                LogError("can't find data path with getFilesDir, creating it at : " + getMobiDefaultFilesDir());
                File filesdir = new File(getMobiDefaultFilesDir() + "/");
                filesdir.mkdirs();
                nativeSetFilesDir(getMobiDefaultFilesDir());
            }

            // The external directory is sent only when storage is mounted. Any exception is
            // recorded as a breadcrumb and swallowed, so start-up goes on without an external
            // path.
            String state = Environment.getExternalStorageState();
            try {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (getExternalFilesDir(null) != null) {
                        getExternalFilesDir(null).mkdirs();
                        nativeSetExternalFilesDir(getExternalFilesDir(null).getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                LogMessageToCrashReporter("MobiActivity getExternalFilesDir failed " + e);
            }
            // Runs after both directory paths have been handed to native code.
            nativeMakeFilesDirIfNeeded();

            // Only the Google vendor builds a billing object; the ZPLAY branch does nothing, and
            // other vendors log. setIabPublicKey has to be called before this point, because the
            // key is read once in setupGoogleInAppPurchase.
            if (MobiBuildConfig.TARGET_VENDOR == MobiBuildConfig.TARGET_VENDOR_GOOGLE) {
                setupGoogleInAppPurchase();
            } else if (MobiBuildConfig.TARGET_VENDOR == MobiBuildConfig.TARGET_VENDOR_ZPLAY) {
            } else {
                LogError("No In App Purchase system initialized!");
            }
        }
        LogMessageToCrashReporter("MobiActivity onCreate done");
    }


    /**
     * Builds a full-screen frame layout holding the GL view. The GL view ignores the
     * Set32bitsRendering flag it is given; multitouch starts off until SetMultitouchEnabled.
     */
    public void CreateGLView() {
        LogMessageToCrashReporter("MobiActivity CreateGLView start");

        // The density is sent to native code before the GL view exists.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        nativeSetDisplayDpi(displayMetrics.densityDpi);

        // Passes the current 32-bit flag, which is why it must be set before this call.
        mGLView = new GameGLSurfaceView(this, m32bitsRendering);
        sAssetManager = getAssets();
        // Hides the status bar through a window flag; setImmersive below also hides the navigation
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The frame layout fills the window and becomes the content view, so other views can later
        // be stacked over the GL view through getFrameLayout.
        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);

        ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Only the GL view is added to the frame layout; the single-line edit text, which uses the
        // Done IME action, is handed to the GL view through setCocos2dxEditText.
        Cocos2dxEditText edittext = new Cocos2dxEditText(this);
        edittext.setLayoutParams(edittext_layout_params);
        edittext.setSingleLine();
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setFocusableInTouchMode(true);

        mFrameLayout.addView(mGLView);

        mGLView.setCocos2dxEditText(edittext);
        setContentView(mFrameLayout);


        // Calls the override below, which applies sticky immersive flags.
        setImmersive(true);

        LogMessageToCrashReporter("MobiActivity CreateGLView done");
    }

    /**
     * On KitKat and later, hides the system bars again whenever they reappear. A visibility mask
     * without SYSTEM_UI_FLAG_FULLSCREEN means the bars came back, e.g. after the user swiped from
     * the edge.
     */
    public void listenSystemUiVisibilityChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        setImmersive(true);
                    }
                }
            });

        }
    }

    /**
     * Creates and enables a new listener on each call. It forwards the raw device angle (0 to 359,
     * or ORIENTATION_UNKNOWN) to the GL view whenever that view exists.
     */
    public static void listenOrientationChange() {
        if (mInstance == null) {
            LogError("listenOrientationChange with null instance!");
            return;
        }
        OrientationEventListener orientationEventListener = new OrientationEventListener(mInstance.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                GameGLSurfaceView glView = mInstance.getGLSurfaceView();
                if (glView != null) {
                    glView.onOrientationChanged(orientation);
                }

            }
        };
        // Without a usable sensor the listener is never enabled and no angles arrive.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    @Override
    public void setImmersive(boolean fullScreen) {
        LogDebug("setImmersive " + fullScreen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            // Sets the flags for immersive sticky fullscreen mode
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Changes declared in the manifest come here and are only logged, so the activity is not
        // recreated for them.
        LogDebug("onConfigurationChanged(" + newConfig + ")");
        super.onConfigurationChanged(newConfig);

    }

    // called when the activity lifecycle callbacks are not used
    public void CallNativeOnStop() {
        LogDebug("CallNativeOnStop");
        // native mGLView may be null since initialization loading may be still in progress...

        if (m_NativeLibLoaded) {
            if (mGLView != null)
                mGLView.handleOnStop();
        }
    }

    public static int GetAndroidSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String GetAndroidSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * True while the keyguard restricts input, for example when the lock screen is shown.
     */
    private static boolean isDeviceLocked() {
        KeyguardManager myKM = (KeyguardManager) getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode();
    }

    @SuppressWarnings("deprecation")
    private static boolean isDeviceAsleep() {
        PowerManager powerManager = (PowerManager) getInstance().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            // Isn't possible to know if the device is sleeping (this is the default case)
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return !powerManager.isInteractive();
            } else {
                return !powerManager.isScreenOn();
            }
        }
    }

    /**
     * Called from both onResume and onWindowFocusChanged, so the GL view runs only with focus on
     * an unlocked, awake device. For example, a resume behind the lock screen pauses the view
     * until focus returns after unlock. The accelerometer is registered again here at
     * SENSOR_DELAY_NORMAL, while startAccelerometer uses SENSOR_DELAY_GAME.
     */
    private void MobiActivityResume() {
        if (mGLView == null)
            return;
        // Prevent the application from running when the screen is locked or in sleep mode
        boolean isResumeNeeded = (!isDeviceLocked()) && (!isDeviceAsleep());
        if (m_hasFocus && isResumeNeeded) {
            setImmersive(true);
            if (mSensorManager != null) {
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
            mGLView.onResume();
        } else {
            mGLView.onPause();
        }

    }

    /**
     * Calls CallNativeOnStop only when an application object exists and reports no activity
     * lifecycle callbacks.
     */
    private void MobiActivityStop() {
        // Without the lifecycle callbacks, native onStop is called from here
        if (MobiApplication.getInstance() != null && !MobiApplication.getInstance().HasMobiActivityLifecycleCallbacks()) {
            CallNativeOnStop();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Focus is stored before MobiActivityResume reads it.
        m_hasFocus = hasFocus;
        MobiActivityResume();
    }

    @Override
    protected void onResume() {
        LogDebug("onResume()");

        LogMessageToCrashReporter("MobiActivity onResume start");
        // Cleared before super.onResume, then immersive mode is applied again and the resume check
        // runs.
        m_isPaused = false;
        super.onResume();
        setImmersive(true);
        MobiActivityResume();
        LogMessageToCrashReporter("MobiActivity onResume done");

    }

    @Override
    protected void onPause() {
        LogMessageToCrashReporter("MobiActivity onPause start");
        LogDebug("onPause()");

        // Unregisters the sensor and pauses the GL view before super.onPause; nothing happens to
        // either while the GL view was never created.
        m_isPaused = true;
        if (mGLView != null) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            mGLView.onPause();
        }
        LogMessageToCrashReporter("MobiActivity onPause done");
        super.onPause();
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        LogMessageToCrashReporter("MobiActivity onStart start");
        LogDebug("onStart()");
        super.onStart();
        LogMessageToCrashReporter("MobiActivity onStart done");

    }


    @Override
    public void onStop() {
        LogMessageToCrashReporter("MobiActivity onStop start");
        LogDebug("onStop()");

        // The native stop runs before super.onStop.
        MobiActivityStop();
        LogMessageToCrashReporter("MobiActivity onStop done");

        super.onStop();
    }


    @Override
    public void onDestroy() {
        LogMessageToCrashReporter("MobiActivity onDestroy start");
        LogDebug("onDestroy()");


        LogMessageToCrashReporter("MobiActivity onDestroy done");

        // The process is killed right after super.onDestroy. Anything not yet saved is lost, and
        // the next launch starts a new process that loads the native libraries again.
        super.onDestroy();
        // kill the process
        Utils.kill(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // if game lib is loaded, use the Native method to check if we can do something
        // with the current back pressed event (e.g : closing slider window in the game)
        if (!m_NativeLibLoaded || !nativeOnBackPressed()) {
            super.onBackPressed();
        }
    }

    public static native void nativeMakeFilesDirIfNeeded();

    public static native void nativeExit();

    private static native void nativeOnButton1Pressed();

    private static native void nativeOnButton2Pressed();

    private static native void nativeOnButton3Pressed();

    // if method return true, game has handled the back pressed event
    private static native boolean nativeOnBackPressed();

    private static native void nativeSetAcceleration(float x, float y, float z);

    /**
     * button is one of the ids 1 to 20 assigned in dispatchKeyEvent; down is false for every
     * non-down action.
     */
    private static native void nativePressedEvent(int deviceID, int button, boolean down);

    /**
     * axis is 0 to 3 as sent by dispatchGenericMotionEvent.
     */
    private static native void nativeDraggedEvent(int deviceID, int axis, float x, float y);

    private static native void nativeSetDisplayDpi(int p_dpi);

    /**
     * Called from onCreate with the internal files path before nativeMakeFilesDirIfNeeded.
     */
    public static native void nativeSetFilesDir(String p_dir);

    public static native void nativeSetExternalFilesDir(String p_dir);


    public static void setServerParams(String data) {
    }

    /**
     * Does nothing when no activity has been constructed.
     */
    public static void exitGame() {
        if (mInstance != null)
            mInstance.exitThisGame();
    }

    /**
     * From Lollipop, finishAndRemoveTask also removes the task from recents. Either way onDestroy
     * follows, and it kills the process.
     */
    public void exitThisGame() {
        LogMessageToCrashReporter("MobiActivity exitThisGame");
        LogDebug("call finish()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }


    /**
     * Needs a constructed activity whose GL view already exists.
     */
    public static void SetMultitouchEnabled(boolean enabled) {
        getInstance().getGLSurfaceView().SetMultitouchEnabled(enabled);
    }


    /**
     * values[0..2] are the accelerometer x, y and z in m/s²; readings are dropped while the
     * libraries are not loaded.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (m_NativeLibLoaded) {
            nativeSetAcceleration(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Only the first call while the manager is null registers a listener, so repeated calls do not
     * stack registrations.
     */
    public static void startAccelerometer() {
        if (mInstance.mSensorManager == null) {
            mInstance.mSensorManager = (SensorManager) mInstance.getSystemService(Context.SENSOR_SERVICE);
            mInstance.mAccelerometer = mInstance.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mInstance.mSensorManager.registerListener(mInstance, mInstance.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }
    /**
     * Clearing the manager also stops MobiActivityResume from registering the listener again on
     * later resumes.
     */
    public static void stopAccelerometer() {
        if (mInstance.mSensorManager != null) {
            mInstance.mSensorManager.unregisterListener(mInstance);
            mInstance.mSensorManager = null;
        }
    }


    public static String getCountry() {
        // Country code from the default locale, e.g. "FR"; it can be an empty string.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns versionName, or "0.0.1" when the package lookup fails.
     */
    public static String getBundleVersion() {
        String version;
        try {
            PackageInfo pInfo = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
            Utils.filterPackageInfo(pInfo);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogError(Log.getStackTraceString(e));
            version = "0.0.1";
        }
        return version;
    }

    /**
     * Returns versionCode, or 0 when the package lookup fails.
     */
    public static int getBuildNumber() {
        int version;
        try {
            PackageInfo pInfo = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
            Utils.filterPackageInfo(pInfo);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogError(Log.getStackTraceString(e));
            version = 0;
        }
        return version;
    }

    public static String getBuildNumberAsString() {
        return String.valueOf(getBuildNumber());
    }

    /**
     * Any URI the system can view is opened; with no matching app, a dialog is shown.
     */
    public static void openUrl(String url) {
        Intent browse_click = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            mInstance.startActivity(browse_click);
        } catch (ActivityNotFoundException e) {
            // There is not a browser installed
            gameAlert("No browser found", "There is no browser applications installed.");
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The only button just dismisses
     * the dialog.
     */
    public static void gameAlert(final String title, final String message) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog logAlert = new AlertDialog.Builder(mInstance).create();
                logAlert.setTitle(title);
                logAlert.setMessage(message);
                logAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                logAlert.show();
            }
        });
    }

    /**
     * Request code passed to requestPermissions in askPermissionNotification.
     */
    private static final int MY_PERMISSIONS_REQUEST_NOTIFICATION = 1;

    /**
     * Each null button is left out, and a null title or message is simply not set. Buttons 1, 2
     * and 3 become the positive, neutral and negative dialog buttons, and each click calls the
     * matching native callback.
     */
    public static void threeButtonsAlert(final String title, final String message, final String button1, final String button2, final String button3, final boolean is_modal) {
        LogMessageToCrashReporter("MobiActivity threeButtonsAlert title : " + title + ", message : " + message);
        if (mInstance == null) {
            LogMessageToCrashReporter("MobiActivity threeButtonsAlert instance is null");
            return;
        }
        // Starts with zero permits, so acquire below blocks until a modal button's click handler
        // releases one.
        final Semaphore threeButtonsSemaphore = new Semaphore(0, true);
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert_builder = new AlertDialog.Builder(mInstance);
                // A modal dialog cannot be cancelled with back or an outside touch, so it can only
                // close through a button, which is also what releases the waiting caller.
                if (is_modal)
                    alert_builder.setCancelable(false); // modal, no way to dismiss it
                if (title != null)
                    alert_builder.setTitle(title);
                if (message != null)
                    alert_builder.setMessage(message);
                AlertDialog logAlert = alert_builder.create();
                // generate button 1
                if (button1 != null) {
                    logAlert.setButton(DialogInterface.BUTTON_POSITIVE, button1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nativeOnButton1Pressed();
                            if (is_modal)
                                threeButtonsSemaphore.release();
                        }
                    });
                }
                // button 2
                if (button2 != null) {
                    logAlert.setButton(DialogInterface.BUTTON_NEUTRAL, button2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nativeOnButton2Pressed();
                            if (is_modal)
                                threeButtonsSemaphore.release();
                        }
                    });
                }
                // button 3
                if (button3 != null) {
                    logAlert.setButton(DialogInterface.BUTTON_NEGATIVE, button3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nativeOnButton3Pressed();
                            if (is_modal)
                                threeButtonsSemaphore.release();
                        }
                    });
                }
                logAlert.show();
            }
        });
        // For a modal alert the calling thread blocks until a button is pressed. An interrupt
        // returns early and leaves the dialog on screen.
        if (is_modal) {
            try {
                threeButtonsSemaphore.acquire();
            } catch (InterruptedException e) {
            }
        }
    }


    /**
     * From Android P, each layout pass of the frame layout recomputes the cutout insets and pushes
     * them to native code.
     */
    private void listenLayoutChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mFrameLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    UpdateSafeAreaInsets();

                }
            });
        }
    }

    public static boolean isScreenRound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isScreenRound exists from API 23; older devices report false.
            return mInstance.getResources().getConfiguration().isScreenRound();
        } else
            return false;
    }

    public static boolean isCutoutEnabled() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // True only when the window's cutout mode is SHORT_EDGES; the default mode reports
            // false.
            return mInstance.getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else return false;
    }

    /**
     * One shared array is returned by every getSafeInsets call and overwritten on the next one.
     * Its order is bottom, left, right, top, unlike nativeSetSafeAreaInsets, which takes top,
     * right, bottom, left.
     */
    static final int[] m_SafeInsets = new int[]{0, 0, 0, 0};

    public static int[] getSafeInsets() {

        // Reset first, so every early return below reports all zeros.
        m_SafeInsets[0] = m_SafeInsets[1] = m_SafeInsets[2] = m_SafeInsets[3] = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getInstance().getWindow();

            if (mInstance == null) return m_SafeInsets;
            Window window = mInstance.getWindow();
            if (window == null) return m_SafeInsets;

            View decorView = window.getDecorView();
            if (decorView == null) return m_SafeInsets;

            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets == null) return m_SafeInsets;

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) return m_SafeInsets;


            if (displayCutout != null) {
                @SuppressLint("NewApi") List<Rect> list = displayCutout.getBoundingRects();
                // Insets are copied only when the cutout has bounding rects. For example, a top
                // notch with safe inset 80 gives {0, 0, 0, 80}.
                if (list != null && list.size() != 0) {
                    m_SafeInsets[0] = displayCutout.getSafeInsetBottom();
                    m_SafeInsets[1] = displayCutout.getSafeInsetLeft();
                    m_SafeInsets[2] = displayCutout.getSafeInsetRight();
                    m_SafeInsets[3] = displayCutout.getSafeInsetTop();
                }
            }
            return m_SafeInsets;
        } else {
            return m_SafeInsets;
        }
    }

    /**
     * Returns a Surface rotation constant (0 to 3, for 0, 90, 180 and 270 degrees), or -1 when no
     * activity, window service or display is available.
     */
    public static int getDisplayRotation() {

        if (mInstance == null)
            return -1;
        if (mInstance.getSystemService(WINDOW_SERVICE) == null)
            return -1;
        if (((WindowManager) mInstance.getSystemService(WINDOW_SERVICE)).getDefaultDisplay() == null)
            return -1;
        return ((WindowManager) mInstance.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Uses the same lookup as getSafeInsets but sends the values straight to native code in top,
     * right, bottom, left order. Without a cutout with bounding rects it returns without calling
     * native code.
     */
    public void UpdateSafeAreaInsets() {

        int top, right, bottom, left;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return;

        getInstance().getWindow();

        if (mInstance == null) return;
        Window window = mInstance.getWindow();
        if (window == null) return;

        View decorView = window.getDecorView();
        if (decorView == null) return;

        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) return;

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) return;


        if (displayCutout != null) {
            @SuppressLint("NewApi") List<Rect> list = displayCutout.getBoundingRects();
            if (list != null && list.size() != 0) {
                bottom = displayCutout.getSafeInsetBottom();
                left = displayCutout.getSafeInsetLeft();
                right = displayCutout.getSafeInsetRight();
                top = displayCutout.getSafeInsetTop();
                if (MobiBuildConfig.DEBUG) {
                    Log.e(TAG, "UpdateSafeAreaInsets top : " + top + ", left : " + left + ", bottom : " + bottom + ", righgt " + right);
                }
                nativeSetSafeAreaInsets(top, right, bottom, left);
            }
        }
    }

    public static native void nativeSetSafeAreaInsets(int top, int right, int bottom, int left);


    /**
     * Requests POST_NOTIFICATIONS only on Android 13 and later, and only while it is not yet
     * granted; earlier versions have no runtime permission for notifications.
     */
    public static void askPermissionNotification() {
        if (mInstance == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissionNotification()) {
                ActivityCompat.requestPermissions(mInstance, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        MY_PERMISSIONS_REQUEST_NOTIFICATION);
            }
        }
    }


    /**
     * Reports true when no activity exists or the system is older than Android 13, because there
     * is nothing to check there.
     */
    public static boolean hasPermissionNotification() {
        if (mInstance == null)
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionGranted = ContextCompat.checkSelfPermission(mInstance, Manifest.permission.POST_NOTIFICATIONS);
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else return true;
        } else
            return true;
    }

    /**
     * Skips the request when there is no activity or worker class, when the title is null or
     * longer than 255 chars, or when the message is null or longer than 512 chars. p_package
     * travels under the LONG_MESSAGE key.
     */
    public static void scheduleLocalNotification(String p_title, String p_message, String p_package, double p_offset) {
        try {
            if (mInstance == null || m_NotifyingWorkerClass == null || p_title == null || p_title.length() > 255 || p_message == null || p_message.length() > 512) {
                LogError("scheduleLocalNotification problem, skip");
                return;
            }

            Data data = new Data.Builder()
                    .putString("TITLE", p_title)
                    .putString("MESSAGE", p_message)
                    .putString("LONG_MESSAGE", p_package)
                    .build();

            // The delay is truncated to whole seconds, e.g. 90.9 becomes 90.
            int offset = (int) p_offset;
            LogInfo("Scheduling notification in " + offset + ": " + p_title + "/" + p_message);
            // The work is tagged with getGameJobsTag, so clearLocalNotifications can cancel every
            // scheduled request together.
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(m_NotifyingWorkerClass)
                            .setInitialDelay(offset, TimeUnit.SECONDS)
                            .addTag(mInstance.getGameJobsTag())
                            .setInputData(data)
                            .build();

            WorkManager.getInstance(mInstance.getApplicationContext()).enqueue(workRequest);
        } catch (Exception e) {
            LogError("scheduleLocalNotification crash");
            LogError(Log.getStackTraceString(e));
        }
    }


    /**
     * Subclasses may override this, but the same value has to be used by scheduling and clearing,
     * or earlier requests are never cancelled.
     */
    protected String getGameJobsTag() {
        return "EvrabexJobTag";
    }

    public static void clearLocalNotifications() {
        if (mInstance == null) {
            LogDebug("clearLocalNotifications error, instance is null");
            return;
        }
        LogDebug("clearLocalNotifications, tag:" + mInstance.getGameJobsTag());
        // Cancels every unfinished work request with the game tag.
        WorkManager.getInstance(mInstance.getApplicationContext()).cancelAllWorkByTag(mInstance.getGameJobsTag());
    }

    /**
     * Called from the constructor. The flag starts true and each result is ANDed in, so one failed
     * library leaves it false. The &= does not short-circuit, so the game library is still
     * attempted after an fmod failure. Debug builds load the "L" variants of the two fmod
     * libraries.
     */
    protected void LoadNativeLibraries() {
        try {
            m_NativeLibLoaded = true;
            // load the fmod libs first, then the game lib
            if (MobiBuildConfig.DEBUG) {
                m_NativeLibLoaded &= MobiLoadLibrary("fmodL");
                m_NativeLibLoaded &= MobiLoadLibrary("fmodstudioL");
            } else {
                m_NativeLibLoaded &= MobiLoadLibrary("fmod");
                m_NativeLibLoaded &= MobiLoadLibrary("fmodstudio");
            }
            if (MobiBuildConfig.DEBUG)
                Log.i("mobi-info", "fmod loaded");
            m_NativeLibLoaded &= MobiLoadLibrary("cgame");

            if (MobiBuildConfig.DEBUG)
                Log.d(TAG, "lib loaded result m_NativeLibLoaded = " + m_NativeLibLoaded);
        } catch (Exception e) {
            Log.e(TAG, "Error while loading library " + Log.getStackTraceString(e));
        }
    }

    // tries ReLinker, then ReLinker recursively, then System.loadLibrary
    protected boolean MobiLoadLibrary(String libName) {
        try {
            if (MobiBuildConfig.DEBUG)
                Log.i("mobi-info", "Loading game lib : " + libName);
            ReLinker.loadLibrary(this, libName);
            if (MobiBuildConfig.DEBUG)
                Log.i("mobi-info", "Loading done for game lib : " + libName);
            return true;
        } catch (Exception e) {
            if (MobiBuildConfig.DEBUG)
                Log.e("mobi-info", "Loading error for game lib : " + libName + " : " + Log.getStackTraceString(e));
            try {
                // ReLinker's recursive mode also loads the library's dependencies before the
                // library itself.
                ReLinker.recursively().loadLibrary(this, libName);
                if (MobiBuildConfig.DEBUG)
                    Log.i("mobi-info", "Loading done recursively for game lib : " + libName);
                return true;
            } catch (Exception e2) {
                if (MobiBuildConfig.DEBUG)
                    Log.e("mobi-info", "Loading error again (2nd try) for game lib : " + libName + " : " + Log.getStackTraceString(e2));
                try {
                    System.loadLibrary(libName);
                    return true;
                } catch (UnsatisfiedLinkError e3) {
                    if (MobiBuildConfig.DEBUG)
                        Log.e("mobi-info", "Loading error again and again (3rd try with default System.loadLibrary) for game lib : " + libName + " : " + Log.getStackTraceString(e3));
                    return false;
                } catch (Exception e3) {
                    if (MobiBuildConfig.DEBUG)
                        Log.e("mobi-info", "Loading error again and again (3rd try with default System.loadLibrary) for game lib : " + libName + " : " + Log.getStackTraceString(e3));
                    return false;
                }
            }
        }
    }

    /**
     * Static entry that native code can call; it is ignored while no activity exists.
     */
    public static void setNativeLoadingDone(boolean p_loadDone) {
        if(mInstance == null) return;
        mInstance.InternalSetNativeLoadingDone(p_loadDone);
    }

    public void InternalSetNativeLoadingDone(boolean p_loadDone) {

        if (MobiBuildConfig.DEBUG)
            Log.d(TAG, "setNativeLoadingDone : " + p_loadDone);
        m_NativeGameLoaded = p_loadDone;
    }

    /**
     * Every LogMessageToCrashReporter call ends here, so without an override those messages are
     * dropped.
     */
    protected void InternalLogMessageToCrashReporter(String PMessage) {
        // to redefine in new class
    }

    public static void LogMessageToCrashReporter(String p_Message) {
        LogMessageToCrashReporter(p_Message, true);
    }

    /**
     * Messages sent before any activity exists are dropped. With thread info, e.g. "MobiActivity
     * onStop start" gains " (thread : main, id : N)" where N is the current thread id.
     */
    public static void LogMessageToCrashReporter(String p_Message, boolean p_WithThreadInfo) {

        if (getInstance() != null) {
            if (p_WithThreadInfo) {
                String currentThreadName = "";
                long threadId = -1;
                if (Thread.currentThread() != null) {
                    currentThreadName = Thread.currentThread().getName();
                    threadId = Thread.currentThread().getId();
                }
                p_Message += " (thread : " + currentThreadName + ", id : " + threadId + ")";
                getInstance().InternalLogMessageToCrashReporter(p_Message);
            } else
                getInstance().InternalLogMessageToCrashReporter(p_Message);
        }
    }

    /**
     * Needs the billing object, which exists only in Google vendor builds after onCreate. The
     * final setup runs on the UI thread.
     */
    public static void verifyPurchaseAtInit() {
        LogDebug("verifyPurchaseAtInit");
        if (mInstance == null || mInstance.m_GooglePlayBilling == null) {
            LogError("m_GooglePlayBilling is null!");

            return;
        }

        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstance.m_GooglePlayBilling.FinalSetupSkuAndPurchase(true);
            }
        });
    }

    /**
     * Handed to MobiGooglePlayBilling when onCreate calls setupGoogleInAppPurchase.
     */
    protected String iabPublicKey;

    public void setupGoogleInAppPurchase() {
        LogDebug("setupGoogleInAppPurchase()");
        m_GooglePlayBilling = new MobiGooglePlayBilling(this, iabPublicKey);
    }

    public MobiGooglePlayBilling m_GooglePlayBilling;
    /**
     * Empty until PurchaseLauncher stores the SKU just before it starts a billing flow.
     */
    String m_trackingLastPurchaseSku = "";

    public String GetTrackingLastPurchaseSku() {
        return m_trackingLastPurchaseSku;
    }

    /**
     * Results are only logged; super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogDebug("onActivityResult()");
    }


    /**
     * data is a JSON object string; null or the literal "null" starts from an empty object, then
     * "consumable" is added. For example {"a":1} with isConsumable true becomes
     * {"a":1,"consumable":true}. A parse error leaves the payload "". The SKU is lowercased, e.g.
     * "Gems_100" becomes "gems_100".
     */
    public static void purchase(final String prodId, final boolean isConsumable, final String data) {
        if (MobiBuildConfig.TARGET_VENDOR == MobiBuildConfig.TARGET_VENDOR_GOOGLE) {
            String v_data = "";
            try {
                JSONObject params;
                if (data != null && !data.equals("null")) {
                    params = new JSONObject(data);
                } else {
                    params = new JSONObject();
                }
                params.put("consumable", isConsumable);

                v_data = params.toString();
            } catch (Exception e) {
                if (MobiBuildConfig.DEBUG)
                    Log.e("mobi-activity", Log.getStackTraceString(e));
            }
            purchaseWithGoogle(prodId.toLowerCase(), isConsumable, v_data);
        } else if (MobiBuildConfig.TARGET_VENDOR == MobiBuildConfig.TARGET_VENDOR_ZPLAY) {
        } else {
            Log.e("mobi-activity", "purchase: no vendor specified (" + MobiBuildConfig.TARGET_VENDOR + "), can't purchase " + prodId + (isConsumable ? " (consumable)" : " (not consumable)"));
        }
    }

    /**
     * Does nothing while billing is not set up; otherwise the flow is launched on the UI thread.
     */
    public static void purchaseWithGoogle(String sku, boolean isConsumable, String data) {
        if (mInstance.m_GooglePlayBilling != null) {
            mInstance.runOnUiThread(new PurchaseLauncher(sku, isConsumable));
        }
    }

    public static String getSkuPrice(String prodId){
        if (mInstance != null && mInstance.m_GooglePlayBilling != null) {
            // Lowercased like addproductID and purchase, so lookups match however the caller cases
            // the id; "" comes back without billing.
            return mInstance.m_GooglePlayBilling.getSkuPrice(prodId.toLowerCase());
        }
        else return "";
    }


    public static void addproductID(String prodId) {
        if (mInstance != null && mInstance.m_GooglePlayBilling != null) {
            // Registration is lowercased too, so registering and querying agree.
            mInstance.m_GooglePlayBilling.addInAppSku(prodId.toLowerCase());
        }

    }

    // Tracking
    public static void onPurchaseVerificationSucceedForTracking(String data) {
        if (mInstance != null && mInstance.m_GooglePlayBilling != null) {
            mInstance.m_GooglePlayBilling.onPurchaseVerificationSucceedForTracking(data);
        }
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "Maker" with model "M1" gives "Maker M1",
        // while model "Maker M1" is returned unchanged.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static int getMemoryClass() {
        // Approximate per-app heap limit in megabytes.
        return ((ActivityManager) mInstance.getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Returns {width, height} in pixels for the current rotation, as Display.getSize reports it;
     * on some devices this leaves out the navigation bar area.
     */
    public static int[] getScreenSize() {

        Display display = getInstance().getWindowManager().getDefaultDisplay();
        Point screen_size = new Point();

        display.getSize(screen_size);

        int[] screensize = new int[2];
        screensize[0] = screen_size.x;
        screensize[1] = screen_size.y;

        return screensize;
    }

    public int notificationIcon;

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(int icon) {
        notificationIcon = icon;
    }

    public static void vibrate(int nbVibrate, int duration) {
        Vibrator vibrator = (Vibrator) mInstance.getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, nbVibrate is used as the amplitude, clamped to 1..255 (e.g. 300
            // becomes 255, 0 becomes 1). duration is in milliseconds. Older versions ignore the
            // amplitude.
            nbVibrate = Math.max(1, Math.min(255, nbVibrate));
            vibrator.vibrate(VibrationEffect.createOneShot(duration, nbVibrate));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * From Android O, cancels any vibration in progress; failures are only logged.
     */
    public static void HapticStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Vibrator haptic = getInstance().getSystemService(Vibrator.class);
                if (haptic == null) {
                    LogError("HapticFeedback vibrator is null");
                    return;
                }
                haptic.cancel();
            } catch (Exception e) {
                LogError("HapticWaveForm exception : " + e.toString());
            }
        }
    }

    public static void HapticFeedback(float amplitude, float frequency, float duration, float delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator haptic = getInstance().getSystemService(Vibrator.class);
            if (haptic == null) {
                LogError("HapticFeedback vibrator is null");
                return;
            }

            // amplitude 0..1 is scaled to 1..255, e.g. 0.5 gives 127. duration and delay are in
            // seconds, e.g. 0.02 gives 20 ms, and a duration that truncates to 0 ms becomes 10 ms.
            int amplitudeNormalizedAsInt = Math.max(1, Math.min(255, (int) (255.f * amplitude)));
            long durationNormalizedAsInt = (long) (duration * 1000);
            if (durationNormalizedAsInt == 0) {
                // Default duration for impact is 10 ms
                durationNormalizedAsInt = 10;
            }
            VibrationEffect vibEffect = null;
            // pause for the delay, then vibrate for the duration
            long[] pattern = {(long) (delay * 1000), durationNormalizedAsInt};
            // The first pattern step is the delay at amplitude 0, the second is the vibration;
            // repeat -1 plays it once.
            int[] patternAmplitude = {0, amplitudeNormalizedAsInt};
            try {
                if (haptic.hasAmplitudeControl()) {
                    vibEffect = VibrationEffect.createWaveform(pattern, patternAmplitude, -1);
                } else if (amplitude >= 0.9f) {
                    vibEffect = VibrationEffect.createWaveform(pattern, -1);
                }
                if (vibEffect != null) {
                    haptic.vibrate(vibEffect);
                }
            } catch (Exception e) {
                LogError("HapticFeedback exception : " + e.toString());
            }
        }
    }

    /**
     * True only from Android O on a vibrator with amplitude control.
     */
    public static boolean IsHapticWaveFormSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Vibrator haptic = getInstance().getSystemService(Vibrator.class);
                if (haptic == null) {
                    LogError("CanPlayHapticWaveForm vibrator is null");
                    return false;
                }
                if (haptic.hasAmplitudeControl()) {
                    return true;
                }
            } catch (Exception e) {
                LogError("IsHapticWaveFormSupported exception : " + e.toString());
            }
        }
        return false;
    }

    /**
     * pattern and amplitude must have the same length, and repeat is an index into them or -1 for
     * no repeat. Without amplitude control nothing vibrates, and invalid arrays are caught and
     * logged.
     */
    public static void HapticWaveForm(long[] pattern, int[] amplitude, int repeat) {
        // Only for haptic waveform supported devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Vibrator haptic = getInstance().getSystemService(Vibrator.class);
                if (haptic == null) {
                    LogError("HapticFeedback vibrator is null");
                    return;
                }
                VibrationEffect vibEffect = null;
                if (haptic.hasAmplitudeControl()) {
                    vibEffect = VibrationEffect.createWaveform(pattern, amplitude, repeat);
                }

                if (vibEffect != null) {
                    haptic.vibrate(vibEffect);
                }
            } catch (Exception e) {
                LogError("HapticWaveForm exception : " + e.toString());
            }
        }
    }


    /**
     * style 0 to 4 selects light, medium, heavy, rigid or soft. Composition primitives are used
     * when all three are supported (Android R+). Otherwise predefined effects are used when
     * supported and the device has no amplitude control, and failing that an amplitude waveform.
     */
    public static void HapticImpactFeedback(int style, float intensity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                Vibrator haptic = getInstance().getSystemService(Vibrator.class);
                if (haptic == null) {
                    LogError("HapticFeedback vibrator is null");
                    return;
                }

                VibrationEffect vibEffect = null;

                long durationNormalizedAsInt = 10;
                int primitive = VibrationEffect.Composition.PRIMITIVE_TICK;
                boolean hasPrimitives = false;
                boolean hasEffects = false;
                int effect = VibrationEffect.EFFECT_TICK;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Both support checks exist only from Android R, so older devices always fall
                    // through to the waveform path.
                    hasPrimitives = haptic.areAllPrimitivesSupported(VibrationEffect.Composition.PRIMITIVE_CLICK, VibrationEffect.Composition.PRIMITIVE_TICK, VibrationEffect.Composition.PRIMITIVE_LOW_TICK);
                    if (haptic.areAllEffectsSupported(VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_CLICK, VibrationEffect.EFFECT_HEAVY_CLICK, VibrationEffect.EFFECT_DOUBLE_CLICK) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES) {
                        hasEffects = true;
                    }
                }
                switch (style) {
                    // That one, using style, is imagined based on iOS style.
                    case 0: // = Light
                        durationNormalizedAsInt = 4;
                        primitive = VibrationEffect.Composition.PRIMITIVE_LOW_TICK;
                        effect = VibrationEffect.EFFECT_TICK;
                        break;
                    case 1: // Medium
                        // Medium keeps the default TICK primitive and sets only duration and
                        // effect.
                        durationNormalizedAsInt = 8;
                        effect = VibrationEffect.EFFECT_CLICK;
                        break;
                    case 2: // Heavy
                        durationNormalizedAsInt = 10;
                        primitive = VibrationEffect.Composition.PRIMITIVE_CLICK;
                        effect = VibrationEffect.EFFECT_HEAVY_CLICK;
                        break;
                    case 3: // Rigid
                        durationNormalizedAsInt = 10;
                        primitive = VibrationEffect.Composition.PRIMITIVE_LOW_TICK;
                        effect = VibrationEffect.EFFECT_CLICK;
                        break;
                    case 4: // Soft
                        durationNormalizedAsInt = 5;
                        primitive = VibrationEffect.Composition.PRIMITIVE_TICK;
                        effect = VibrationEffect.EFFECT_TICK;
                        break;
                    default:
                        // Any other style clears duration, primitive and effect.
                        durationNormalizedAsInt = 0;
                        primitive = -1;
                        effect = -1;
                        break;
                }

                if (hasPrimitives) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        vibEffect = VibrationEffect.startComposition().addPrimitive(primitive, intensity).compose();
                    }
                } else {
                    if (hasEffects && !haptic.hasAmplitudeControl()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            vibEffect = VibrationEffect.createPredefined(effect);
                        }
                    } else if (haptic.hasAmplitudeControl()) {
                        // Boosts low intensities before scaling: 0.5 becomes 1 - 0.5^1.5 ≈ 0.646,
                        // then ×255 gives 164. The result is clamped to 1..255. The primitive path
                        // above uses the raw intensity.
                        intensity = 1.0f - (float) Math.pow(1.0f - intensity, 1.5f);
                        int intensityNormalizedInt = Math.max(1, Math.min(255, (int) (intensity * 255.f)));
                        long[] patternArray = new long[2];
                        patternArray[0] = 0;
                        patternArray[1] = durationNormalizedAsInt;

                        int[] patternAmplitudeArray = new int[2];
                        patternAmplitudeArray[0] = 0;
                        patternAmplitudeArray[1] = intensityNormalizedInt;

                        vibEffect = VibrationEffect.createWaveform(patternArray, patternAmplitudeArray, -1);
                    }
                }
                if (vibEffect != null) {
                    haptic.vibrate(vibEffect);
                }

            } catch (Exception e) {
                LogError("HapticImpactFeedback exception : " + e.toString());
            }
        }
    }

    /**
     * Type 0 plays REJECT, types 1 and 2 both play CONFIRM, and any other type does nothing. The
     * feedback goes through the GL view, so no view means no effect.
     */
    public static void HapticNotificationFeedback(int type) {
        if (getInstance() == null || getInstance().mGLView == null)
            return;

        try {
            if (type == 0) {
                getInstance().mGLView.performHapticFeedback(HapticFeedbackConstants.REJECT);
            } else if (type == 1) {
                getInstance().mGLView.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            } else if (type == 2) {
                getInstance().mGLView.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
            }
        } catch (Exception e) {
            LogError("HapticNotificationFeedback exception : " + e.toString());
        }
    }

    public static void HapticSelectionFeedback() {
        if (getInstance() == null || getInstance().mGLView == null)
            return;

        try {
            // A text-handle-move tick on the GL view serves as selection feedback.
            getInstance().mGLView.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE);
        } catch (Exception e) {
            LogError("HapticSelectionFeedback exception : " + e.toString());
        }
    }

    /**
     * Uses the same test as IsHapticWaveFormSupported, amplitude control from Android O, but also
     * logs why it reports false.
     */
    public static boolean IsHapticFeedbackFullySupported() {
        // Only for haptic waveform supported devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Vibrator haptic = getInstance().getSystemService(Vibrator.class);
                if (haptic == null) {
                    LogError("IsHapticFeedbackSupportedWithAmplitudeControl vibrator is null");
                    return false;
                }
                if (haptic.hasAmplitudeControl()) {
                    return true;
                } else {
                    LogError("IsHapticFeedbackSupportedWithAmplitudeControl vibrator does not have amplitude control");
                }

            } catch (Exception e) {
                LogError("IsHapticFeedbackFullySupported exception : " + e.toString());
            }
        }
        return false;
    }

    public String encodeXor(String value, String key) {
        // The bytes of value are XORed with the repeating key bytes, then Base64-encoded. For
        // example, key "ab" and value "abc" give bytes 00 00 02, which encodes to "AAAC".
        return base64Encode(xorWithKey(value.getBytes(), key.getBytes()));
    }

    public String decodeXor(String value, String key) {
        // Reverses encodeXor: Base64-decodes, then XORs with the same key, since XOR with the same
        // byte twice restores the input.
        return new String(xorWithKey(base64Decode(value), key.getBytes()));
    }

    /**
     * The output has the same length as data, and the key index wraps with i % key.length, so the
     * key repeats over longer data.
     */
    private byte[] xorWithKey(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    /**
     * Returns null when the input is not valid Base64, after printing the stack trace.
     */
    private byte[] base64Decode(String value) {
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String base64Encode(byte[] data) {
        // Base64.DEFAULT breaks lines every 76 characters; stripping whitespace gives a
        // single-line string.
        return new String(Base64.encode(data, Base64.DEFAULT)).replaceAll("\\s", "");
    }

    public void setIabPublicKey(String key) {
        iabPublicKey = key;
    }

    /**
     * Used by onCreate only when getFilesDir() returns null; subclasses can supply another path.
     */
    protected String getMobiDefaultFilesDir() {
        return "/data/data";
    }

    public String getIabPublicKey() {
        return iabPublicKey;
    }


    // call the market with package id
    // if not store available, fallback with browser
    public static void goToMarket() {
        // get package id
        String packageName = mInstance.getPackageName();
        // Opens the store page for this app's own package through the market: scheme; if no app
        // handles it, the same page is opened over http instead.
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store activity out of the back stack, and MULTIPLE_TASK lets it
        // start in a separate task.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            mInstance.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // no store app, open the store page in the browser
            mInstance.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mInstance.getPackageName())));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu stays empty.
        return true;
    }


}
