/*
 * Packs one or more interval timers into a JSON file in the app cache directory and hands it to
 * the system share chooser. shareTimer wraps a single timer in a list for shareTimers, which
 * converts each timer with TimerJsonParser, writes the file, logs an analytics event and only then
 * opens the chooser.
 */
package app.share;

import app.settings.IntervalTimer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShareHelper {
    /**
     * Sends the timer count plus the first timer's serialized parameters and labels, each passed
     * through AppUtils.truncate with limit 100; only the first timer is described whatever the
     * list size, and nothing is logged when analytics is unavailable.
     */
    private static void logTimerShare(ArrayList<IntervalTimer> timers) {
        Bundle bundle = new Bundle();

        bundle.putString("timer_share_number_v01",
                AppUtils.truncate(Integer.toString(timers.size()), 100));
        bundle.putString("timer_parameters_v01",
                AppUtils.truncate(timers.get(0).serialize(), 100));
        bundle.putString("exercise_names_v01",
                AppUtils.truncate(timers.get(0).joinLabels(";"), 100));

        final FirebaseAnalytics firebaseAnalytics = MyApplication.getAnalytics();
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("timer_share", bundle);
        }
    }

    public static void shareTimer(Context context, IntervalTimer timer) {
        ArrayList<IntervalTimer> intervalTimers = new ArrayList<>();
        intervalTimers.add(timer);
        shareTimers(context, intervalTimers);
    }

    /**
     * The list must not be empty: with no timers, get(0) throws inside the try, so the toast
     * appears and nothing is shared.
     */
    public static void shareTimers(Context context, ArrayList<IntervalTimer> timers) {
        File file = null;
        File baseDir = MyApplication.getAppContext().getCacheDir();
        try {
            JSONObject fileToShare = new JSONObject();
            JSONArray timersJson = new JSONArray();
            for (int k = 0; k < timers.size(); k++) {
                timersJson.put(TimerJsonParser.toJson(timers.get(k)));
            }
            // File name is the first timer's name plus a count of the rest, e.g. three timers
            // named "Tabata" give "Tabata + 2.selroza".
            String filename = timers.get(0).getName();
            if (timers.size() > 1) {
                filename = filename + " + " + Integer.toString(timers.size() - 1);
            }
            // A separator in the name would point into a folder, so it becomes "_" and the file
            // stays in the cache dir.
            filename = filename.replace(File.separatorChar, '_') + ".selroza";
            // The wrapper tags the content with filetype 1 and fileversion 2 beside the timers
            // array.
            fileToShare.put("filetype", 1);
            fileToShare.put("fileversion", 2);
            fileToShare.put("timers", timersJson);
            String fileContent = fileToShare.toString();
            file = new File(baseDir, filename);
            // The writer is closed even when writing fails, and a file with the same name is
            // overwritten.
            try (Writer writer = new FileWriter(file)) {
                writer.write(fileContent);
                writer.flush();
            }
            // Logging sits inside the try, so an exception here also cancels the share.
            logTimerShare(timers);
        }
        catch (Exception exception) {
            // Nothing is shared when the file could not be written.
            Log.e("share", exception.getMessage(), exception);
            AppUtils.showToast(AppUtils.getString(R.string.snackbar_something_went_wrong));
            return;
        }
        // The stream extra carries a FileProvider content URI for the cache file rather than a
        // plain file path.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/octet-stream");
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(MyApplication.getAppContext(), "com.selroza.fileprovider", file));
        context.startActivity(Intent.createChooser(share,
                MyApplication.getAppContext().getResources().getString(R.string.share_share_using)));
    }
}
