/*
 * A process-wide singleton Context that forwards to the Android Application and tracks activity
 * lifecycle. setContext must run first: it builds the one instance, registers lifecycle callbacks
 * on the application and starts network monitoring, and later calls only swap the application used
 * for forwarding. The callbacks keep a static list of live activities and a started-activity
 * count. When the count moves from 0 to 1, registered listeners are told the app is in the
 * foreground, and when it returns to 0, that it is in the background. Many Context methods forward
 * to the stored application, while the display-related ones return fixed values.
 */
package com.galrenex.basic.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.view.Display;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.basic.common.interfaces.QuecOnAppStateChangeListener;
import com.galrenex.basic.common.utils.QuecNetworkDetector;
import com.galrenex.basic.queclog.QLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主应用上下文（Application）管理
 */
public class QuecBaseApp extends ContextWrapper implements QuecBaseModel {

    private static final String TAG = "QuecBaseApp";
    /**
     * Static and shared across the process. It holds each activity from onActivityCreated until
     * onActivityDestroyed, in creation order, including activities that are stopped but not yet
     * destroyed.
     */
    private static final List<Activity> activityList = new ArrayList<>();
    /**
     * The singleton, which stays null until the first setContext call.
     */
    private static QuecBaseApp mContext;
    /**
     * Number of activities started but not yet stopped. Zero means background, and this is also
     * the value before any activity has started.
     */
    private static int activityCount = 0;
    /**
     * Target of every forwarding method below. It is replaced on each setContext call and is not
     * set by the constructor.
     */
    private Application application;

    /**
     * Held weakly so it does not keep a finished activity alive. It is set in onActivityStarted
     * and never cleared on stop, so it can still point at the last activity after the app goes to
     * the background.
     */
    private WeakReference<Activity> mCurrentActivityRef;
    /**
     * Only one listener is kept, and a later setter call replaces the previous one.
     */
    private ReactNativeHostListener mReactNativeHostListener;

    /**
     * Listeners in the order they were added, with no duplicates thanks to the contains check in
     * addOnAppStateChangeListener.
     */
    private final List<QuecOnAppStateChangeListener> onAppStateChangeListenerList = new ArrayList<>();

    /**
     * Private so instances come only from setContext. The callbacks registered here go to the
     * first application passed in, and nothing keeps a reference that could unregister them.
     */
    private QuecBaseApp(Application application) {
        super(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each activity is removed again in onActivityDestroyed, so the list tracks
                // creation and destruction, not visibility.
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                QLog.i(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
                activityCount++;
                QLog.i(TAG, "activityCount = " + activityCount);
                // Set before the foreground dispatch below, so a listener calling getActivity
                // inside onAppForeground already sees this activity.
                mCurrentActivityRef = new WeakReference<>(activity);
                // Example: A starts (count 1, foreground fires), B starts (2, nothing fires), A
                // stops (1), B stops (0, background fires). A switch between activities therefore
                // fires nothing, as long as the next one starts before the previous one stops.
                if (activityCount == 1) {
                    QLog.i(TAG, "onAppForeground");
                    // Iterating a copy lets a listener add or remove listeners during dispatch
                    // without a ConcurrentModificationException. The per-listener try/catch makes
                    // one failing listener log its error without stopping the others.
                    for (QuecOnAppStateChangeListener listener : new ArrayList<>(onAppStateChangeListenerList)) {
                        try {
                            listener.onAppForeground();
                        } catch (Exception e) {
                            QLog.e(TAG, e);
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                QLog.i(TAG, "onActivityStop: " + activity.getClass().getSimpleName());
                // Mirrors the increment in onActivityStarted. The background event fires only on
                // the transition to exactly 0.
                activityCount--;
                QLog.i(TAG, "activityCount = " + activityCount);
                if (activityCount == 0) {
                    QLog.i(TAG, "onAppBackground");
                    // Same copy-and-catch dispatch as the foreground case.
                    for (QuecOnAppStateChangeListener listener : new ArrayList<>(onAppStateChangeListenerList)) {
                        try {
                            listener.onAppBackground();
                        } catch (Exception e) {
                            QLog.e(TAG, e);
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Uses equals, so only the destroyed activity's own entry is dropped.
                activityList.remove(activity);
            }
        });

        // Runs once per instance. Because setContext builds the instance only once, network
        // monitoring is registered only for the first application.
        QuecNetworkDetector.INSTANCE.registerNetworkCallback(application);
    }

    /**
     * Returns null until setContext has been called.
     */
    public static QuecBaseApp getInstance() {
        return mContext;
    }

    public static Application getApplication() {
        // Throws NullPointerException if setContext has not run yet.
        return mContext.application;
    }

    /**
     * The first call creates the singleton. Later calls keep that instance and its registered
     * callbacks and only swap the application used for forwarding.
     */
    public static void setContext(Application application) {
        if (mContext == null) {
            mContext = new QuecBaseApp(application);
        }
        // Needed even on the first call, because the constructor does not assign this field.
        // Before this line, getApplication and every forwarding method would see null.
        mContext.application = application;
    }

    public static List<Activity> getActivityList() {
        // Returns the live static list itself, not a copy, so callers see later changes and any
        // edits they make affect the tracking.
        return activityList;
    }

    public Activity getActivity() {
        if (mCurrentActivityRef != null) {
            // Can be null if the activity has been garbage collected, and the method also returns
            // null before any activity has started.
            return mCurrentActivityRef.get();
        }
        return null;
    }

    public Context getContext() {
        // Prefers the most recently started activity, so the context carries that activity's theme
        // and window when one is still reachable.
        Activity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        // Falls back to the static getApplication, which still requires setContext to have run.
        return getApplication();
    }

    public static boolean isBackground() {
        QLog.i("isBackground count = " + activityCount);
        // Static and based only on the counter, so it reports true both before the first activity
        // starts and after the last one stops.
        return activityCount == 0;
    }

    public void setReactNativeHost(Object reactNativeHost) {
        if (mReactNativeHostListener != null) {
            // The host object is passed through without being stored. A listener set after this
            // call never receives earlier hosts, and the call does nothing while no listener is
            // set.
            mReactNativeHostListener.onSet(reactNativeHost);
        }
    }

    public void setReactNativeHostListener(ReactNativeHostListener reactNativeHostListener) {
        mReactNativeHostListener = reactNativeHostListener;
    }

    /**
     * registerActivityLifecycleCallbacks
     */
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Goes to the currently stored application, which after a second setContext may differ
        // from the one holding this class's own callbacks.
        application.registerActivityLifecycleCallbacks(callback);
    }

    /**
     * unregisterActivityLifecycleCallbacks
     */
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * 添加app状态监听器
     *
     * @param onAppStateChangeListener 监听器
     */
    public void addOnAppStateChangeListener(QuecOnAppStateChangeListener onAppStateChangeListener) {
        // contains uses equals, so adding an equal listener twice keeps a single entry. Dispatch
        // order follows the order of addition.
        if (!onAppStateChangeListenerList.contains(onAppStateChangeListener)) {
            onAppStateChangeListenerList.add(onAppStateChangeListener);
        }
    }

    /**
     * 移除app状态监听器
     *
     * @param onAppStateChangeListener 监听器
     */
    public void removeOnAppStateChangeListener(QuecOnAppStateChangeListener onAppStateChangeListener) {
        // Removing a listener from inside its own callback is allowed, since dispatch iterates
        // over a copy of the list.
        onAppStateChangeListenerList.remove(onAppStateChangeListener);
    }

    /**
     * This and the following overrides forward to the application field rather than
     * ContextWrapper's base context. After a later setContext they follow the newly stored
     * application, while the base stays the first one.
     */
    @Override
    public AssetManager getAssets() {
        return application.getAssets();
    }

    @Override
    public Resources getResources() {
        return application.getResources();
    }

    public PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    @Override
    public ContentResolver getContentResolver() {
        return application.getContentResolver();
    }

    @Override

    public Looper getMainLooper() {
        return application.getMainLooper();
    }


    /**
     * Returns the application's own application context, not this wrapper.
     */
    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public void setTheme(int resid) {
        application.setTheme(resid);
    }


    public Resources.Theme getTheme() {
        return application.getTheme();
    }


    public ClassLoader getClassLoader() {
        return application.getClassLoader();
    }


    public String getPackageName() {
        return application.getPackageName();
    }


    public ApplicationInfo getApplicationInfo() {
        return application.getApplicationInfo();
    }


    public String getPackageResourcePath() {
        return application.getPackageResourcePath();
    }


    public String getPackageCodePath() {
        return application.getPackageCodePath();
    }


    /**
     * Preferences are opened through the application, so they are the same files whichever
     * activity is current.
     */
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return application.getSharedPreferences(name, mode);
    }


    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return application.moveSharedPreferencesFrom(sourceContext, name);
    }


    public boolean deleteSharedPreferences(String name) {
        return application.deleteSharedPreferences(name);
    }


    /**
     * Names are resolved inside the application's private files directory, not as arbitrary paths.
     */
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return application.openFileInput(name);
    }


    public FileOutputStream openFileOutput(String name, int mode)
            throws FileNotFoundException {
        return application.openFileOutput(name, mode);
    }


    public boolean deleteFile(String name) {
        return application.deleteFile(name);
    }


    public File getFileStreamPath(String name) {
        return application.getFileStreamPath(name);
    }


    public File getDataDir() {
        return application.getDataDir();
    }


    public File getFilesDir() {
        return application.getFilesDir();
    }


    public File getNoBackupFilesDir() {
        return application.getNoBackupFilesDir();
    }


    public File getExternalFilesDir(String type) {
        return application.getExternalFilesDir(type);

    }


    public File[] getExternalFilesDirs(String type) {
        return application.getExternalFilesDirs(type);
    }


    public File getObbDir() {
        return application.getObbDir();
    }


    public File[] getObbDirs() {
        return application.getObbDirs();
    }


    public File getCacheDir() {
        return application.getCacheDir();
    }


    public File getCodeCacheDir() {
        return application.getCodeCacheDir();
    }


    public File getExternalCacheDir() {
        return application.getExternalCacheDir();
    }


    public File[] getExternalCacheDirs() {
        return application.getExternalCacheDirs();
    }


    public File[] getExternalMediaDirs() {
        return application.getExternalMediaDirs();
    }


    public String[] fileList() {
        return application.fileList();
    }


    public File getDir(String name, int mode) {
        return application.getDir(name, mode);
    }


    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return application.openOrCreateDatabase(name, mode, factory);
    }


    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return application.openOrCreateDatabase(name, mode, factory, errorHandler);
    }


    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return application.moveDatabaseFrom(sourceContext, name);
    }


    public boolean deleteDatabase(String name) {
        return application.deleteDatabase(name);
    }


    public File getDatabasePath(String name) {
        return application.getDatabasePath(name);
    }


    public String[] databaseList() {
        return application.databaseList();
    }


    public Drawable getWallpaper() {
        return application.getWallpaper();
    }


    public Drawable peekWallpaper() {
        return application.peekWallpaper();
    }


    public int getWallpaperDesiredMinimumWidth() {
        return application.getWallpaperDesiredMinimumWidth();
    }


    public int getWallpaperDesiredMinimumHeight() {
        return application.getWallpaperDesiredMinimumHeight();
    }


    public void setWallpaper(Bitmap bitmap) throws IOException {
        application.setWallpaper(bitmap);
    }


    public void setWallpaper(InputStream data) throws IOException {
        application.setWallpaper(data);
    }


    public void clearWallpaper() throws IOException {
        application.clearWallpaper();
    }


    public void startActivity(Intent intent) {
        // Starts from the application rather than the current activity. Android expects
        // FLAG_ACTIVITY_NEW_TASK on the intent when starting from a non-Activity context.
        application.startActivity(intent);
    }


    public void startActivity(Intent intent, Bundle options) {
        application.startActivity(intent, options);
    }


    public void startActivities(Intent[] intents) {
        application.startActivities(intents);
    }


    public void startActivities(Intent[] intents, Bundle options) {
        application.startActivities(intents, options);
    }


    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        application.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }


    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        application.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }


    public void sendBroadcast(Intent intent) {
        // Broadcasts go out from the application context whether or not an activity is in the
        // foreground.
        application.sendBroadcast(intent);
    }


    public void sendBroadcast(Intent intent,
                              String receiverPermission) {
        application.sendBroadcast(intent, receiverPermission);
    }


    public void sendOrderedBroadcast(Intent intent,
                                     String receiverPermission) {
        application.sendOrderedBroadcast(intent, receiverPermission);
    }


    public void sendOrderedBroadcast(Intent intent,
                                     String receiverPermission, BroadcastReceiver resultReceiver,
                                     Handler scheduler, int initialCode, String initialData,
                                     Bundle initialExtras) {
        application.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        application.sendBroadcastAsUser(intent, user);
    }


    public void sendBroadcastAsUser(Intent intent, UserHandle user,
                                    String receiverPermission) {
        application.sendBroadcastAsUser(intent, user, receiverPermission);
    }


    public void sendOrderedBroadcastAsUser(Intent intent,
                                           UserHandle user, String receiverPermission,
                                           BroadcastReceiver resultReceiver, Handler scheduler,
                                           int initialCode, String initialData, Bundle initialExtras) {
        application.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver,
                scheduler, initialCode, initialData, initialExtras);
    }


    public void sendStickyBroadcast(Intent intent) {
        application.sendStickyBroadcast(intent);
    }


    public void sendStickyOrderedBroadcast(Intent intent,
                                           BroadcastReceiver resultReceiver, Handler scheduler,
                                           int initialCode, String initialData, Bundle initialExtras) {
        application.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    public void removeStickyBroadcast(Intent intent) {
        application.removeStickyBroadcast(intent);
    }


    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        application.sendStickyBroadcastAsUser(intent, user);
    }


    public void sendStickyOrderedBroadcastAsUser(Intent intent,
                                                 UserHandle user, BroadcastReceiver resultReceiver,
                                                 Handler scheduler, int initialCode, String initialData,
                                                 Bundle initialExtras) {
        application.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        application.removeStickyBroadcastAsUser(intent, user);
    }


    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers are registered on the stored application. unregisterReceiver must later reach
        // that same application, which fails to hold if setContext has swapped it in between.
        return application.registerReceiver(receiver, filter);
    }


    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return application.registerReceiver(receiver, filter, flags);
    }


    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return application.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }


    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return application.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }


    public void unregisterReceiver(BroadcastReceiver receiver) {
        application.unregisterReceiver(receiver);
    }


    public ComponentName startService(Intent service) {
        return application.startService(service);
    }


    public ComponentName startForegroundService(Intent service) {
        return application.startForegroundService(service);
    }


    public boolean stopService(Intent name) {
        return application.stopService(name);
    }


    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // The binding belongs to the stored application, so unbindService must also go through it.
        return application.bindService(service, conn, flags);
    }


    public void unbindService(ServiceConnection conn) {
        application.unbindService(conn);
    }


    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return application.startInstrumentation(className, profileFile, arguments);
    }


    public Object getSystemService(String name) {
        // Services come from the application context, so services that depend on an activity's
        // theme or window are the application-level versions.
        return application.getSystemService(name);
    }


    public String getSystemServiceName(Class<?> serviceClass) {
        return application.getSystemServiceName(serviceClass);
    }


    public int checkPermission(String permission, int pid, int uid) {
        return application.checkPermission(permission, pid, uid);
    }


    public int checkCallingPermission(String permission) {
        return application.checkCallingPermission(permission);
    }


    public int checkCallingOrSelfPermission(String permission) {
        return application.checkCallingOrSelfPermission(permission);
    }


    public int checkSelfPermission(String permission) {
        return application.checkSelfPermission(permission);
    }


    public void enforcePermission(String permission, int pid, int uid, String message) {
        application.enforcePermission(permission, pid, uid, message);
    }


    public void enforceCallingPermission(String permission, String message) {
        application.enforceCallingPermission(permission, message);
    }


    public void enforceCallingOrSelfPermission(String permission, String message) {
        application.enforceCallingOrSelfPermission(permission, message);
    }


    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        application.grantUriPermission(toPackage, uri, modeFlags);
    }


    public void revokeUriPermission(Uri uri, int modeFlags) {
        application.revokeUriPermission(uri, modeFlags);
    }

    public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
        application.revokeUriPermission(toPackage, uri, modeFlags);
    }


    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return application.checkUriPermission(uri, pid, uid, modeFlags);
    }


    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return application.checkCallingUriPermission(uri, modeFlags);
    }


    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return application.checkCallingOrSelfUriPermission(uri, modeFlags);
    }


    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return application.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }


    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        application.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }


    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        application.enforceCallingUriPermission(uri, modeFlags, message);
    }


    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        application.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }


    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        application.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }


    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The returned context comes straight from the application and is not wrapped by this
        // class.
        return application.createPackageContext(packageName, flags);
    }


    public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
        return application.createContextForSplit(splitName);
    }


    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return application.createConfigurationContext(overrideConfiguration);
    }


    public Context createDisplayContext(Display display) {
        return application.createDisplayContext(display);
    }


    public Context createDeviceProtectedStorageContext() {
        return application.createDeviceProtectedStorageContext();
    }


    public boolean isDeviceProtectedStorage() {
        return application.isDeviceProtectedStorage();
    }


    public String getOpPackageName() {
        // Returns the package name rather than forwarding a separate op package name.
        return application.getPackageName();
    }


    public Display getDisplay() {
        // Returns null instead of forwarding, so no Display is ever obtained through this context.
        return null;
    }

    public int getDisplayId() {
        // Always 0 as a fixed value, not read from any display.
        return 0;
    }

    @Override
    public Display getDisplayNoVerify() {
        // Returns null without forwarding, matching getDisplay.
        return null;
    }


    public boolean isConfigurationContext() {
        // Always false, even though the class forwards createConfigurationContext.
        return false;
    }

    @Override
    public boolean isUiContext() {
        return false;
    }

    /**
     * The host arrives typed as Object, so an implementation must cast it to the type it expects.
     */
    public interface ReactNativeHostListener {
        void onSet(Object reactNativeHost);
    }
}
