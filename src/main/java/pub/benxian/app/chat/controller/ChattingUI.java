/*
 * Process-wide entry point of the chat UI layer, reached through getInstance. init runs once, and
 * only in the main process. It sets up IMClient, gives its chat manager a FileTransporter, creates
 * the notifier, registers a listener that passes received messages to EaseAtMessageHelper, and
 * falls back to a default settings provider. The class also tracks pushed activities and holds the
 * user-profile, settings and emojicon providers that other chat code reads back.
 */
package pub.benxian.app.chat.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pub.benxian.app.chat.message.IMClient;
import pub.benxian.app.chat.message.IMMessage;
import pub.benxian.app.chat.message.IMMessageListener;
import pub.benxian.app.chat.message.IMOptions;
import pub.benxian.app.chat.module.EaseEmojicon;
import pub.benxian.app.chat.module.EaseUser;
import pub.benxian.core.util.log.LogUtils;

public class ChattingUI {

    /**
     * Set only at the end of a successful init. After that, every call to init returns true at
     * once without repeating any setup.
     */
    private boolean            mIsInit           = false;
    private ChattingNotifer         mNotifier         = null;//消息通知
    private ChattingUserProfileProvider    mUserProfileProvider    = null;
    private ChattingSettingsProvider mSettingsProvider = null;
    private ChattingEmojiconInfoProvider   emojiconInfoProvider;
    private Context         appContext        = null;

    private static ChattingUI instance = null;

    /**
     * Ordered newest first: pushActivity inserts at index 0.
     */
    private List<Activity> activityList = new ArrayList<>();

    /**
     * Activity入栈
     */
    public void pushActivity(Activity activity) {
        // Duplicates are skipped, so an activity pushed twice is still removed by a single pop.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    /**
     * Activity出栈
     */
    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 判断当前应用程序处于前台
     */
    public boolean hasForegroundActivities() {
        // True while at least one pushed activity has not been popped.
        return activityList.size() != 0;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Creates the single instance lazily. The method is synchronized so that two threads cannot
     * each create an instance.
     */
    public static synchronized ChattingUI getInstance() {
        if (instance == null) {
            instance = new ChattingUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context, IMOptions options) {

        // return if already inited
        if (mIsInit) {
            return true;
        }
        // Stored before the process check because getAppName reads it. It stays stored even when
        // init then returns false.
        appContext = context;
        String processAppName = getAppName(android.os.Process.myPid());
        LogUtils.e("process app name----->  " + processAppName);
        // 只在主进程中初始化
        if (processAppName == null ||
            !processAppName.equalsIgnoreCase(appContext.getPackageName())) {

            LogUtils.e("enter the service process!----->");
            // 非主进程（如service进程）中调用，直接返回
            return false;
        }

        IMClient.getInstance().init(context, options); // 必须先调用

        IMClient.getInstance().chatManager().setFileTransporter(new FileTransporter(context));
        // notification manager
        initNotifier();
        registerMessageListener();
        // A provider set earlier through setSettingsProvider is kept. The permissive default is
        // installed only when none exists.
        if (mSettingsProvider == null) {
            mSettingsProvider = new DefaultSettingsProvider();
        }

        mIsInit = true;
        return true;
    }

    private void initNotifier() {
        mNotifier = new ChattingNotifer();
        mNotifier.init(appContext);
    }

    public ChattingNotifer getNotifier() {
        return mNotifier;
    }

    private void registerMessageListener() {
        // Of all the callbacks, only onMessageReceived does any work; the others are empty.
        IMClient.getInstance().chatManager().addMessageListener(new IMMessageListener() {
            @Override
            public void onMessageDelivered(List<IMMessage> message) {
            }

            @Override
            public void onMessageChanged(IMMessage message, Object change) {
            }

            @Override
            public void onMessageReceived(List<IMMessage> messages) {
                // 解析@消息
                EaseAtMessageHelper.get().parseMessages(messages);
            }

            @Override
            public void onCmdMessageReceived(List<IMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<IMMessage> messages) {
            }
        });
    }

    /**
     * Scans the running processes for the given pid and returns that process's name. It returns
     * null when no process matches or when the match fails the installed-package check.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) appContext
                                                         .getSystemService(Context.ACTIVITY_SERVICE);


        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = appContext.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                // If getApplicationInfo throws for the matching process, the exception is
                // swallowed and the loop moves on. No other entry can share the pid, so the method
                // returns null and init treats the process as not the main one.
                if (info.pid == pID) {
                    // 进程名不是已安装的应用时抛出异常，继续查找
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
                                                                 PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * 设置用户属性提供者
     */
    public void setUserProfileProvider(ChattingUserProfileProvider provider) {
        // There is no default. getUserProfileProvider returns null until this is called.
        mUserProfileProvider = provider;
    }

    /**
     * 获取用户属性提供者
     */
    public ChattingUserProfileProvider getUserProfileProvider() {
        return mUserProfileProvider;
    }

    /**
     * 设置用户设置提供者（声音是否开启，震动等等）
     */
    public void setSettingsProvider(ChattingSettingsProvider settingsProvider) {
        mSettingsProvider = settingsProvider;
    }

    /**
     * 获取设置提供者
     */
    public ChattingSettingsProvider getSettingsProvider() {
        return mSettingsProvider;
    }

    /**
     * 获取表情库
     */
    public ChattingEmojiconInfoProvider getEmojiconInfoProvider() {
        // Returns null until setEmojiconInfoProvider is called, because init installs no emojicon
        // provider.
        return emojiconInfoProvider;
    }

    /**
     * 设置表情库以提供消息列表
     */
    public void setEmojiconInfoProvider(ChattingEmojiconInfoProvider emojiconInfoProvider) {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }

    /**
     * 表情信息提供者
     *
     */
    public interface ChattingEmojiconInfoProvider {
        EaseEmojicon getEmojiconInfo(String emojiconId);

        Map<String, Object> getTextEmojiconMapping();
    }

    /**
     * 用户属性提供者
     *
     */
    public interface ChattingUserProfileProvider {
        EaseUser getUser(String username);
    }

    /**
     * 用户设置提供者（声音是否开启，震动等等）
     *
     */
    public interface ChattingSettingsProvider {
        boolean isMsgNotifyAllowed(IMMessage message);

        boolean isMsgSoundAllowed(IMMessage message);

        boolean isMsgVibrateAllowed(IMMessage message);

        boolean isSpeakerOpened();
    }

    /**
     * Answers true to every query whatever the message, so notification, sound, vibration and
     * speaker are all reported as on.
     */
    protected class DefaultSettingsProvider implements ChattingSettingsProvider {

        @Override
        public boolean isMsgNotifyAllowed(IMMessage message) {
            return true;
        }

        @Override
        public boolean isMsgSoundAllowed(IMMessage message) {
            return true;
        }

        @Override
        public boolean isMsgVibrateAllowed(IMMessage message) {
            return true;
        }

        @Override
        public boolean isSpeakerOpened() {
            return true;
        }

    }

}
