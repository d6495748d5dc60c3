/*
 * Chooses the first screen to open. onStart schedules the home screen 500 ms ahead, then sends a
 * local PING broadcast. If a PONG answer with TimerControllerService's action arrives first, the
 * pending launch is cancelled and the countdown screen opens instead. The system splash stays up
 * the whole time, because its keep-on-screen condition always returns true, until the activity
 * finishes. onStop cancels the pending launch and unregisters the receiver, so the race starts
 * over if the activity is started again.
 */
package com.selroza.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selroza.R;
import com.selroza.countdown.CountdownActivity;
import com.selroza.countdown.TimerControllerService;
import com.selroza.timerList.HomeActivityTabs;

public class SplashActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final FinishRunnable finishRunnable = new FinishRunnable();

    private BroadcastReceiver startReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Splash screen is installed before super.onCreate()
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        splashScreen.setKeepOnScreenCondition(() -> keepSplashOnScreen());
    }

    private static boolean keepSplashOnScreen() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 500 ms is how long a PONG has to arrive before the home screen is opened.
        handler.postDelayed(finishRunnable, 500);

        startReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(TimerControllerService.PONG_ACTION)) {
                    // Cancel the delayed home launch, the countdown screen opens instead
                    handler.removeCallbacks(finishRunnable);

                    Intent startCountdown = new Intent(
                            MyApplication.getAppContext(), CountdownActivity.class);

                    // REORDER_TO_FRONT brings an existing countdown activity forward instead of
                    // stacking a second one.
                    startCountdown.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(startCountdown);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    finish();
                }
            }
        };

        // The receiver is registered before the PING goes out, so an answer cannot arrive with no
        // receiver in place.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcastManager.registerReceiver(
                startReceiver,
                new IntentFilter(TimerControllerService.PONG_ACTION)
        );

        broadcastManager.sendBroadcast(
                new Intent(TimerControllerService.PING_ACTION)
        );
    }

    @Override
    protected void onStop() {

        handler.removeCallbacks(finishRunnable);

        // getInstance returns one process-wide instance, so unregistering through this activity
        // reaches the receiver registered via the application context.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(startReceiver);

        super.onStop();
    }

    private void openHomeAndFinish() {


        // Prevents a second launch when the countdown path has already finished the activity.
        if (!isFinishing()) {
            startActivity(new Intent(this, HomeActivityTabs.class));

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            finish();
        }
    }

    private class FinishRunnable implements Runnable {
        @Override
        public void run() {

            openHomeAndFinish();
        }
    }
}
