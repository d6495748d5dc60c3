/*
 * Imports and exports the app's backup file through content Uris and hands the JSON work to
 * TimerJsonParser. Import takes two steps that share one cache file named "import": detectFileType
 * copies the chosen document there and reports its kind, then restoreBackup reads that same file
 * and applies it. So detectFileType must run first for the Uri being restored. Results come back
 * as strings: a digit code from detection, or a localized message for display.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selroza.R;
import com.selroza.database.HistoryViewModel;
import com.selroza.database.TimerViewModel;
import com.selroza.general.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONObject;

public abstract class BackupHelper {

    public static String detectFileType(Context context, Uri importUri) {

        // Opening the cache file with append set to false replaces whatever an earlier import left
        // there.
        try (InputStream in = context.getContentResolver().openInputStream(importUri);
             OutputStream out = new FileOutputStream(new File(MyApplication.getAppContext().getCacheDir(), "import"), false)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Closed here already, so the copy is complete before detectBackupType reads it back.
            in.close();
            out.close();

            return detectBackupType();

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            // access problems are reported with result code 3
            String err = e.toString().toLowerCase();
            // The match runs on the lowercased exception text, so a message containing "EACCES" or
            // "ENOENT" in any case yields "3". Any other failure returns the error message instead
            // of a code.
            if (err.contains("permission") || err.contains("enoent") || err.contains("eacces")) {

                return Integer.toString(3);
            }

            return MyApplication.getAppContext().getResources().getString(R.string.snackbar_something_went_wrong) +
                    ": " +
                    e.getMessage();
        }

    }

    public static String exportBackupFile(List<IntervalTimer> timers, List<ExerciseItem> history, SharedPreferences sPref, Intent data) {

        String resultText;

        // Only the intent, its Uri and the timer list are checked here. When any of them is null,
        // nothing is written and the plain failure message is returned.
        if (data != null && data.getData() != null && timers != null) {

            //get the document's OutputStream
            try (OutputStream out = MyApplication.getAppContext().getContentResolver().openOutputStream(data.getData());
                 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out))) {

                // The whole backup is built as one string in memory and written in a single call
                // before the flush.
                bw.write(TimerJsonParser.buildBackupString(timers,history,sPref));
                bw.flush();

                resultText = MyApplication.getAppContext().getResources().getString(R.string.snackbar_backup_created);

            } catch (Exception e) {

                Log.e("backup", e.getMessage(), e);

                FirebaseCrashlytics.getInstance().recordException(e);

                resultText = MyApplication.getAppContext().getResources().getString(R.string.snackbar_backup_creation_failed) +
                        ": " +
                        e.getMessage();
            }

        } else {

            resultText = MyApplication.getAppContext().getResources().getString(R.string.snackbar_backup_creation_failed);
        }

        return resultText;
    }

    /**
     * On success every line gets a newline appended, so a file without a trailing newline gains
     * one. On failure the error message is returned in place of the file content. That text then
     * fails JSON parsing, giving "0" in detectBackupType and false in restoreFromJson.
     */
    public static String readImportFile() {

        String returnString = "";

        StringBuilder stringBuilder = new StringBuilder();

        File fileCache = new File(MyApplication.getAppContext().getCacheDir(), "import");

        try (BufferedReader reader = new BufferedReader(new FileReader(fileCache))) {

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }

            returnString = stringBuilder.toString();

        } catch (Exception e) {

            Log.e("backup", e.getMessage(), e);

            FirebaseCrashlytics.getInstance().recordException(e);

            returnString = MyApplication.getAppContext().getResources().getString(R.string.snackbar_something_went_wrong) +
                    ": " +
                    e.getMessage();
        }

        return returnString;
    }

    public static String detectBackupType() {

        String fileString = readImportFile();

        // 0: unknown content, 1: timers only, 2: timers with history or preferences
        int resultFlag = 0;

        try {
            JSONObject jsonObject = new JSONObject(fileString);

            // History or preferences take precedence: an object with both "timers" and
            // "preferences" yields 2, and "{}" yields 0. Text that is not a JSON object also ends
            // at 0 through the catch.
            if (jsonObject.has("timersHistory") || jsonObject.has("preferences")) {
                resultFlag = 2;
            } else if (jsonObject.has("timers")) {
                resultFlag = 1;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("trying to open wrong or corrupt file"));
        }

        return Integer.toString(resultFlag);
    }

    public static String restoreBackup(TimerViewModel mTimerViewModel, HistoryViewModel mHistoryViewModel, SharedPreferences sPref) {

        String fileString = readImportFile();

        // The failure message carries no detail because restoreFromJson reports only true or
        // false.
        if (!TimerJsonParser.restoreFromJson(fileString,mTimerViewModel,mHistoryViewModel,sPref)) {
            return MyApplication.getAppContext().getResources().getString(R.string.snackbar_something_went_wrong);
        }

        return MyApplication.getAppContext().getResources().getString(R.string.snackbar_backup_restored);
    }
}
