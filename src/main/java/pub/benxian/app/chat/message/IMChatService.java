package pub.benxian.app.chat.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 聊天服务, started by IMJobService to keep the process alive; the chat itself runs in IMClient.
 */
public class IMChatService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
