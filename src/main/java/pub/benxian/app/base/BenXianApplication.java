/*
 * Sets up process-wide services when the app starts. MultiDex is enabled before anything else
 * loads. Creation then stores the instance as a static singleton, points the core BenXian client
 * at the API host, and initializes OpenInstall (main process only), Tiny, ARouter and JPush. It
 * also records the screen size and registers activity lifecycle callbacks. A video
 * HttpProxyCacheServer is built lazily on first request and kept on the instance.
 */
package pub.benxian.app.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.fm.openinstall.OpenInstall;
import com.zxy.tiny.Tiny;

import pub.benxian.core.app.BenXian;
import pub.benxian.core.base.BaseActivityLifecycleCallbacks;

public class BenXianApplication extends Application {

    public static final String ROOT_URL = "https://api.dating.example";

    private static BenXianApplication application;

    private boolean isDeBug = false;

    public int screenWidth, screenHeight;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate touches classes that may sit in
        // secondary dex files.
        MultiDex.install(this);
    }

    //ARouter需要在Application中初始化
    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this assignment has run.
        application = this;
        BenXian.init(this)
                .withApiHost(ROOT_URL);

        // onCreate runs once in every process of the app, so this check keeps OpenInstall from
        // initializing in any secondary process.
        if (isMainProcess()) OpenInstall.init(this);

        //初始化Tiny
        Tiny.getInstance().init(this);

        //ARouter
        ARouter.init(this);

        // 设置调试模式
        JPushInterface.setDebugMode(isDeBug);
        JPushInterface.init(this);

        initScreen();

        this.registerActivityLifecycleCallbacks(new BaseActivityLifecycleCallbacks());
    }

    private void initScreen() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel size of the display configuration at startup, read once; nothing here updates it
        // afterwards, for example on rotation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static BenXianApplication getInstance() {
        return application;
    }

    private HttpProxyCacheServer proxy;

    /**
     * Accepts any Context because it goes through the application context; the first call builds
     * the proxy and later calls reuse the same one.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        BenXianApplication app = (BenXianApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ARouter.getInstance().destroy();
    }

    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's entry by pid and compares its name with the package name, which
        // only the main process carries unchanged; if no entry matches the pid, the result is
        // false.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }
}
