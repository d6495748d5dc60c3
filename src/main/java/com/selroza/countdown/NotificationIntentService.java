package com.selroza.countdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selroza.general.MyApplication;

/**
 * Started by the buttons of the countdown notification with the actions TimerControllerService
 * puts on their intents ("next", "togglePlayPause", "previous"). Each one is handed to the
 * running TimerControllerService, on the main thread as the countdown screen's buttons are;
 * with no service running nothing happens. The service stops itself after each request.
 */
public class NotificationIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TimerControllerService timerService = MyApplication.getTimerService();
        // A null intent, null action, unknown action or missing service is ignored; the service
        // still stops below.
        String action = (intent != null) ? intent.getAction() : null;
        if (timerService != null && action != null) {
            switch (action) {
                case "next":
                    timerService.next();
                    break;
                case "togglePlayPause":
                    timerService.togglePlayPause();
                    break;
                case "previous":
                    timerService.previous();
                    break;
            }
        }
        // stopSelf(startId) stops only if no later start has arrived, so a second quick tap is
        // still handled.
        stopSelf(startId);
        // Not restarted after being killed.
        return START_NOT_STICKY;
    }
}
