/*
 * Job service for API 21 and above; each time a job runs, it starts IMChatService and reports the
 * job as finished.
 */
package pub.benxian.app.chat.message;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * 5.0版本之上的定时器服务,用来启动聊天服务
 */
@TargetApi(21)
public class IMJobService extends JobService
{
    private static final String TAG = "JobService";

    @Override
    public boolean onStartJob(JobParameters params)
    {
        // Any exception from startService is printed, not thrown, so the job still ends normally.
        try {
            startService(new Intent(getApplicationContext(), IMChatService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False tells the scheduler no work continues on another thread, so the job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // False asks the scheduler not to reschedule a stopped job.
        return false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }
}
