/*
 * A process-wide client that connects the app to a chat server through the shared
 * IMWebSocketClient and hands out the chat, contact, group and chatroom managers. init must run
 * first. It fills in the app key, builds the worker pool, points the socket at server and port and
 * connects, registers for connectivity broadcasts and activity lifecycle events, and creates the
 * managers. Login saves the user and password in IMSessionManager and, on success, a token.
 * Whenever the socket reports Open while all three are saved, the client logs in again and rejoins
 * chatrooms. Foreground and background transitions reconnect the socket or drop it after an idle
 * delay, and every state change is passed to the registered connection listeners.
 */
package pub.benxian.app.chat.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.benxian.app.chat.utils.CryptoUtils;
import pub.benxian.app.chat.utils.IMLog;
import pub.benxian.app.chat.utils.NetUtils;
import pub.benxian.app.chat.utils.PathUtil;
import pub.benxian.app.chat.utils.Utils;
import pub.benxian.app.base.DataConstants;

public class IMClient implements IMWebSocketClient.IMWebSocketClientDelegate {
    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static IMClient instance;

    private Context mContext;
    private IMOptions mOptions;

    private IMChatManager chatManager;
    private IMContactManager contactManager;
    private IMGroupManager groupManager;
    private IMChatroomManager chatroomManager;

    private CryptoUtils cryptoUtils = new CryptoUtils();
    /**
     * Null until init creates a cached thread pool, so execute, and every path that uses it such
     * as the connectivity receiver and addConnectionListener, needs init to have run.
     */
    private ExecutorService executor = null;
    /**
     * A single worker thread: tasks passed to executeOnMainQueue run one at a time in submission
     * order, and not on the Android UI thread.
     */
    private ExecutorService mainQueue = Executors.newSingleThreadExecutor();
    /**
     * A synchronized list, so single adds and removes from any thread are atomic;
     * addConnectionListener also locks it around contains plus add so a listener is stored once.
     */
    private List<IMConnectionListener> connectionListeners = Collections.synchronizedList(new ArrayList<IMConnectionListener>());
    /**
     * The last network type forwarded to the socket; because it starts at NETWORK_NONE, a first
     * report of no network is not forwarded.
     */
    private NetworkState currentNetworkState = NetworkState.NETWORK_NONE;

    /**
     * The pending idle-disconnect timer from onBackground; it is read and replaced only while
     * holding the IMClient monitor.
     */
    private Timer backgroundCheckTimer = null;
    /**
     * Tracks whether the connectivity receiver is registered, so onNewLogin can register it again
     * after logout removed it without registering it twice.
     */
    private volatile boolean connectivityReceiverRegistered = false;

    private AppStateListener appStateListener;
    private BroadcastReceiver connectivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                IMLog.d("EMClient", "skip no connectivity action");
                return;
            }

            IMLog.d("EMClient", "connectivity receiver onReceiver");
            // The network probe runs on the worker pool rather than on the broadcast thread.
            execute(new Runnable() {
                @Override
                public void run() {
                    onNetworkChanged();
                }
            });
        }
    };

    IMClient() {
    }

    /**
     * Creates the client on the first call and returns the same one afterwards; the managers and
     * executor still exist only after init.
     */
    public static IMClient getInstance() {
        if (instance == null) {
            instance = new IMClient();
        }

        return instance;
    }

    public void init(Context context, IMOptions options) {
        IMLog.d("IMClient", "imclient init called:" + options.getAppKey());
        // When the options carry no app key (null or empty), it is read from the application's
        // manifest meta-data entry named below; a missing bundle or entry leaves it null, and a
        // lookup failure is only printed.
        if (options.getAppKey() == null || TextUtils.isEmpty(options.getAppKey())) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String id = appInfo.metaData != null ? appInfo.metaData.getString("EASEMOB_APPKEY") : null;
                IMLog.d("IMClient", "get appkey id" + id);
                options.setAppKey(id);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        mOptions = options;
        IMMessageBase.registerApp(options.getAppKey());
        // Only the application context is kept, and registerActivityLifecycleCallbacks casts it to
        // Application, so this assignment must come before that call.
        mContext = context.getApplicationContext();
        executor = Executors.newCachedThreadPool();

        // Server and port are joined with a colon, so a port of 8080 makes the URL end in ":8080";
        // the delegate is set before connect so the first state change already reaches this
        // client.
        IMWebSocketClient.getInstance().setUrl(options.getImServer() + ":" + options.getImPort());
        IMWebSocketClient.getInstance().setDelegate(this);
        IMWebSocketClient.getInstance().connect();

        // Maps the IMMessage class to the request name ChatReq and the incoming NotifyChatMsg back
        // to IMMessage, so chat messages are encoded and decoded by these names.
        IMMessageBase.setRequestNameForRequestClassName("pub.benxian.app.chat.message.IMMessage", "ChatReq");
        IMMessageBase.setResponseClassNameForResponseName("NotifyChatMsg", "pub.benxian.app.chat.message.IMMessage");
        registerActivityLifecycleCallbacks();
        chatManager = new IMChatManager(this);
        contactManager = new IMContactManager(this);
        groupManager = new IMGroupManager(this);
        chatroomManager = new IMChatroomManager(this);
        cryptoUtils.init(0);
        // Registered here and flagged, so that logout can unregister it and onNewLogin can
        // register it again.
        mContext.registerReceiver(connectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connectivityReceiverRegistered = true;
        setAppStateListener(new AppStateListener() {
            @Override
            public void onForeground() {
                // Coming to the foreground cancels any pending idle disconnect, then connects only
                // if the socket is neither Connecting nor Open, so repeated foreground events do
                // not start parallel connects.
                synchronized (IMClient.this) {
                    if (backgroundCheckTimer != null) {
                        backgroundCheckTimer.cancel();
                        backgroundCheckTimer = null;
                    }
                }
                IMLog.d("IMClient", "on foreground");
                if (IMWebSocketClient.getInstance().getState() == IMConnectionState.Connecting ||
                        IMWebSocketClient.getInstance().getState() == IMConnectionState.Open) {
                    return;
                }
                IMWebSocketClient.getInstance().connect();
            }

            @Override
            public void onBackground() {
                IMLog.d("IMClient", "on background");
                // Each background event replaces any earlier timer, so only one countdown exists
                // at a time.
                synchronized (IMClient.this) {
                    if (backgroundCheckTimer != null) {
                        backgroundCheckTimer.cancel();
                        backgroundCheckTimer = null;
                    }
                    final Timer timer = new Timer();
                    backgroundCheckTimer = timer;
                    // The first run fires 30000 ms (30 seconds) after the app goes to the
                    // background and then repeats at the given period; while the chat manager
                    // still has messages sending, a run just returns and waits for the next tick.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (chatManager().hasSendingMessage()) {
                                return;
                            }
                            synchronized (IMClient.this) {
                                // A timer that was cancelled or replaced in the meantime may still
                                // be mid-run; comparing it with the current field makes such a
                                // stale timer do nothing instead of disconnecting.
                                if (backgroundCheckTimer != timer) {
                                    return;
                                }
                                backgroundCheckTimer.cancel();
                                backgroundCheckTimer = null;
                                IMWebSocketClient.getInstance().disConnect();
                            }
                        }
                    }, 30000, DataConstants.REQUEST_CODE);
                }
            }
        });
    }

    public IMOptions getOptions() {
        return mOptions;
    }

    public void setDebugMode(boolean enable) {
        IMLog.debugMode = enable;
    }


    /**
     * Only the exact Open state counts as connected; Connecting and Closing do not.
     */
    public boolean isConnected() {
        return IMWebSocketClient.getInstance().getState() == IMConnectionState.Open;
    }

    /**
     * True whenever a token is held, which _login sets on success and which logout or a kick
     * notification clears.
     */
    public boolean isLoggedInBefore() {
        return IMSessionManager.getInstance().getToken() != null;
    }

    public void addConnectionListener(final IMConnectionListener listener) {
        if (listener == null) {
            return;
        }
        List<IMConnectionListener> listeners = connectionListeners;
        synchronized (connectionListeners) {
            if (!connectionListeners.contains(listener)) {
                connectionListeners.add(listener);
            }
        }

        // The new listener is told the current state at once, on the worker pool: onConnected if
        // Open, otherwise onDisconnected(2), the same value as
        // IMConnectionState.Closing.ordinal().
        execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected(2);
                }
            }
        });
    }

    public void removeConnectionListener(IMConnectionListener listener) {
        if (listener == null) {
            return;
        }
        List<IMConnectionListener> listeners = connectionListeners;
        synchronized (connectionListeners) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * init installs the one listener that the lifecycle callbacks call.
     */
    void setAppStateListener(AppStateListener appStateListener) {
        this.appStateListener = appStateListener;
    }

    @TargetApi(14)
    private void registerActivityLifecycleCallbacks() {
        // Callbacks are registered only on SDK 14 or later; on older systems no foreground or
        // background events are produced.
        if (Utils.isSdk14()) {
            Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                // Counts activities started but not yet stopped across the app: 0 to 1 means
                // foreground, 1 to 0 means background. Example: A starts (1, foreground), B starts
                // (2), A stops (1), B stops (0, background).
                private int activitySize = 0;
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    activitySize++;
                    if (activitySize == 1) {//foreground
                        if (appStateListener != null) {
                            appStateListener.onForeground();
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
                    activitySize--;
                    if (activitySize == 0) { //background
                        if (appStateListener != null) {
                            appStateListener.onBackground();
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            ((Application) mContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * Picks one network type, with Wi-Fi first, then mobile, then Ethernet, else none. It forwards
     * the type to the socket only when it differs from the last one forwarded, and it prints and
     * swallows errors so the receiver task never throws.
     */
    void onNetworkChanged() {
        try {
            NetworkState state = NetworkState.NETWORK_NONE;
            if (NetUtils.isWifiConnected(mContext)) {
                IMLog.d("EMClient", "has wifi connection");
                state = NetworkState.NETWORK_WIFI;

            } else if (NetUtils.isMobileConnected(mContext)) {
                IMLog.d("EMClient", "has mobile connection");
                state = NetworkState.NETWORK_MOBILE;

            } else if (NetUtils.isEthernetConnected(mContext)) {
                IMLog.d("EMClient", "has ethernet connection");
                state = NetworkState.NETWORK_CABLE;

            } else {
                IMLog.d("EMClient", "no data connection");
            }

            if (state != currentNetworkState) {
                IMWebSocketClient.getInstance().onNetworkChanged(state);
                currentNetworkState = state;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentUser() {
        return IMSessionManager.getInstance().getLoginUserName();
    }

    CryptoUtils getCryptoUtils() {
        return cryptoUtils;
    }

    public Context getContext() {
        return mContext;
    }

    public IMChatManager chatManager() {
        return chatManager;
    }

    public IMContactManager contactManager() {
        return contactManager;
    }

    public IMGroupManager groupManager() {
        return groupManager;
    }

    public IMChatroomManager chatroomManager() {
        return chatroomManager;
    }

    /**
     * Runs work on the cached pool created in init; before init the pool is null and this call
     * throws NullPointerException.
     */
    void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    void executeOnMainQueue(Runnable runnable) {
        mainQueue.submit(runnable);
    }

    /**
     * Called after a successful login: it prepares directories for the last login user, registers
     * the connectivity receiver again if logout removed it, and schedules the background job.
     */
    void onNewLogin() {
        IMLog.d("EMClient", "on new login created");
        String user = IMSessionManager.getInstance().getLastLoginUser();
        PathUtil.getInstance().initDirs("appkey", user, mContext);
        if (!connectivityReceiverRegistered) {
            mContext.registerReceiver(connectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            connectivityReceiverRegistered = true;
        }
        scheduleJob();
    }

    @SuppressLint("MissingPermission")
    @TargetApi(value = 21)
    void scheduleJob() {
        // JobScheduler needs API 21; on older systems nothing is scheduled.
        if (!Utils.isSdk21()) {
            return;
        }
        try {
            // The service is started directly and also backed by job id 11, the id cancelJob uses
            // to cancel it. The period is 1 * 60 * 1000 = 60,000 ms, any network type is allowed,
            // and the job is persisted across reboots; any exception is swallowed and leaves no
            // job.
            Intent intent = new Intent(getContext(), IMJobService.class);
            mContext.startService(intent);
            JobInfo.Builder builder = new JobInfo.Builder(11, new ComponentName(getContext(), IMJobService.class));
            builder.setPeriodic(1 * 60 * 1000);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);

            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {

        }
    }

    @TargetApi(value = 21)
    void cancelJob() {
        if (!Utils.isSdk21()) {
            return;
        }

        // Undoes scheduleJob by cancelling job 11 and stopping the directly started service;
        // errors are ignored.
        try {
            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(11);
            Intent intent = new Intent(mContext, IMJobService.class);
            mContext.stopService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The shared login path after login's checks; errors go through the callback, with code 1 when
     * the options or app key are missing and 101 for a null user name.
     */
    void _login(final String userName, String password, final IMCallBack callback,
                boolean isPassword) {
        if (mOptions == null || mOptions.getAppKey() == null) {
            IMLog.e("IMClient", "-----------chat manager failed to get appkey");
            callback.onError(1, "");
            return;
        }

        IMLog.e("EMClient", "-----------imchat manager login in process:" + android.os.Process.myPid());

        if (userName == null) {
            callback.onError(101, "Invalid user name");
            return;
        }

        IMLoginReq req = new IMLoginReq();
        req.setAccount(userName);
        req.setPassword(password);
        // User and password are saved before the request is sent, so didConnectionStateChanged can
        // log in again on a later reconnect.
        IMSessionManager.getInstance().setLastLoginUser(userName);
        IMSessionManager.getInstance().setLastLoginPwd(password);

        IMWebSocketClient.getInstance().sendMessage(req, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage message) {
                // Code 0 is success, and the response is then treated as IMLoginRsp; a null token
                // keeps any token already stored.
                if (message.getRespCode() == 0) {
                    IMLoginRsp rsp = (IMLoginRsp) message;
                    if (rsp.getToken() != null) {
                        IMSessionManager.getInstance().setToken(rsp.getToken());
                    }

                    onNewLogin();

                    callback.onSuccess();
                } else {
                    callback.onError(message.getRespCode(), null);
                    // On 202 the saved user and password are cleared, so reconnects stop retrying
                    // them; other error codes keep them.
                    if (message.getRespCode() == 202) {
                        IMSessionManager.getInstance().clearLastLoginPwd();
                        IMSessionManager.getInstance().clearLastLoginUser();
                    }
                }
            }
        });
    }

    public void login(String userName, String password, IMCallBack callback) {
        IMLog.d("IMClient", "login called");
        // Unlike _login, invalid input here throws instead of reaching the callback.
        if (mOptions == null || mOptions.getAppKey() == null) {
            IMLog.d("IMClient", "failed to get options.appkey");
            throw new RuntimeException("please setup your appkey either in AndroidManifest.xml or through the EMOptions");
        }

        if (callback == null) {
            IMLog.d("IMClient", "login callback is null");
            throw new IllegalArgumentException("callback is null!");
        }

        if (userName == null || password == null || userName.equals("") || password.equals("")) {
            IMLog.d("IMClient", "username or password is null or empty!");
            throw new IllegalArgumentException("username or password is null or empty!");
        }

        // User names are lowercased before they are sent and saved, so "Alice" logs in and is
        // stored as "alice".
        String _userName = userName.toLowerCase();

        _login(_userName, password, callback, false);
    }

    public void logout(boolean unbindToken) {
        logout(unbindToken, null);
    }

    /**
     * Local state is torn down first, in this order: connectivity receiver, saved credentials and
     * token, each manager's onLogout, then the background job. Only then is the logout request
     * sent, and the optional callback reports its response code.
     */
    public void logout(boolean unbindToken, final IMCallBack callback) {
        try {
            if (connectivityBroadcastReceiver != null) {
                // The flag is cleared before unregistering, so even if unregistering throws,
                // onNewLogin will register the receiver again.
                connectivityReceiverRegistered = false;
                mContext.unregisterReceiver(connectivityBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMSessionManager.getInstance().clearLastLoginUser();
        IMSessionManager.getInstance().clearLastLoginPwd();
        // With the token null, later reconnects no longer trigger an automatic login.
        IMSessionManager.getInstance().setToken(null);

        if (chatManager != null) {
            chatManager.onLogout();
        }

        if (groupManager != null) {
            groupManager.onLogout();
        }

        if (contactManager != null) {
            contactManager.onLogout();
        }

        if (chatroomManager != null) {
            chatroomManager.onLogout();
        }

        cancelJob();
        IMLogoutReq req = new IMLogoutReq();
        IMWebSocketClient.getInstance().sendMessage(req, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage message) {
                if (message.getRespCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(message.getRespCode(), null);
                    }
                }
            }
        });
    }

    public void createAccount(String userName, String password) throws Exception {
        throw new Exception();
    }

    @Override
    public void didConnectionStateChanged(IMConnectionState newState) {
        IMLog.d("websocketclient", "connection state changed:" + newState);
        // Each listener gets onConnected for Open, or onDisconnected with the new state's ordinal:
        // 0 for Connecting, 2 for Closing, 3 for Closed.
        for (IMConnectionListener listener : connectionListeners) {
            if (newState == IMConnectionState.Open) {
                listener.onConnected();
            } else {
                listener.onDisconnected(newState.ordinal());
            }
        }

        // Automatic login needs an Open socket plus a stored token, user and password; on success
        // it rejoins all chatrooms, and failures are ignored.
        if (newState == IMConnectionState.Open && IMSessionManager.getInstance().getToken() != null &&
                IMSessionManager.getInstance().getLastLoginUser() != null &&
                IMSessionManager.getInstance().getLastLoginPwd() != null) {
            login(IMSessionManager.getInstance().getLastLoginUser(), IMSessionManager.getInstance().getLastLoginPwd(), new IMCallBack() {
                @Override
                public void onSuccess() {
                    chatroomManager.rejoinAllChatrooms();
                }

                @Override
                public void onError(int code, String error) {

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
    }

    @Override
    public void didFailWithError(IMConnectionError error) {
        IMLog.d("websocketclient", "connection failed:" + error);

        // Every connection failure is reported to listeners as Closed.ordinal(), 3, whatever the
        // error value.
        for (IMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(IMConnectionState.Closed.ordinal());
        }
    }

    @Override
    public void didReceiveMessage(IMMessage message) {
        // Incoming chat messages go straight to the chat manager that init creates.
        chatManager.receiveMessage(message);
    }

    @Override
    public void didReceiveNotify(IMNotifyMessage notify) {
        // A kick notification clears the token, so isLoggedInBefore turns false and the next Open
        // does not log in automatically.
        if (notify instanceof IMKickUserMsg) {
            IMSessionManager.getInstance().setToken(null);
            for (IMConnectionListener listener : connectionListeners) {
            }
        }
    }

    @Override
    public void didReceiveResponse(IMResponseMessage response) {

    }

    /**
     * Foreground and background hooks driven by the activity counter; init supplies the
     * implementation used here.
     */
    interface AppStateListener {
        void onForeground();
        void onBackground();
    }
}
