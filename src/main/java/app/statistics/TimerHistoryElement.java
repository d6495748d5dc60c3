/*
 * Holds one history record: the timer's JSON, start and end as ISO local date-time strings, a
 * note, a hardness value and a stored duration in seconds. Both constructors store the raw strings
 * first and then run setTimer, setStart and setEnd to parse them into an IntervalTimer and
 * LocalDateTime values. The Parcel form writes back exactly the strings the object was built from.
 * The comparator sorts newest first, and the formatting methods produce the texts shown in history
 * rows.
 */
package app.statistics;

import app.settings.IntervalTimer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import app.share.TimerJsonParser;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class TimerHistoryElement implements Parcelable {
    private IntervalTimer timer;
    private String timerJson;
    private LocalDateTime start;
    private String startString;
    private LocalDateTime end;
    private String endString;
    private int hardness;
    private int duration; // seconds
    private String note;

    /**
     * Orders by start time; an equal start gives 0, and any other pair gives 1 or -1 from the isBefore

     * check.
     */
    public static Comparator CHRONOLOGICAL_COMPARATOR = new Comparator() {
        // Returns 1 when e1 starts earlier, so sorting puts later starts first: starts at 10:00
        // and 12:00 come out as 12:00, then 10:00.
        public int compareElements(TimerHistoryElement e1, TimerHistoryElement e2) {
            LocalDateTime d1 = e1.getStart();
            LocalDateTime d2 = e2.getStart();
            if (d1.isEqual(d2)) {
                return 0;
            } else if (d1.isBefore(d2)) {
                return 1;
            }

            return -1;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareElements((TimerHistoryElement) o1, (TimerHistoryElement) o2);
        }
    };

    /**
     * Fields must be read in the same order that writeToParcel writes them: timer JSON, start,
     * end, note, hardness, duration.
     */
    protected TimerHistoryElement(Parcel in) {
        this.timerJson = in.readString();
        this.startString = in.readString();
        this.endString = in.readString();
        this.note = in.readString();
        this.hardness = in.readInt();
        this.duration = in.readInt();
        setTimer(this.timerJson);
        setStart(this.startString);
        setEnd(this.endString);
    }

    public int getDuration() {
        return this.duration;
    }

    public int calculateDuration() {
        // When duration equals the integer resource duration_legacy_value, the seconds between
        // start and end are used instead; a 10:00 to 10:45 record gives 2700.
        if(this.duration == AppUtils.getInteger(R.integer.duration_legacy_value)) {
            return (int) Duration.between(this.getStart(), this.getEnd()).getSeconds();
        } else {
            return this.duration;
        }
    }

    public String formatDuration() {
        return AppUtils.formatDuration(this.calculateDuration());
    }

    public LocalDateTime getEnd() {
        return this.end;
    }

    public String formatDateTime() {
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
        return this.getStart().format(formatter)
                + " - " + this.formatTime();
    }

    public String formatTime() {
        DateTimeFormatter formatter;
        // The device's 24-hour setting forces HH:mm, such as 18:05; otherwise the locale's short
        // time style is used.
        if(DateFormat.is24HourFormat(MyApplication.getAppContext())) {
            formatter = DateTimeFormatter.ofPattern("HH:mm");
        } else {
            formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);

        }

        return this.getStart().format(formatter);
    }

    public int getHardness() { return this.hardness; }

    public String getNote() { return this.note; }

    public LocalDateTime getStart() {
        return this.start;
    }

    public IntervalTimer getTimer() { return this.timer; }

    public String getJson() {
        // Serializes the parsed timer again rather than returning the stored timerJson string.
        return TimerJsonParser.toJson(this.timer).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEnd(String end) {
        // Throws DateTimeParseException if the string is not in ISO local date-time form.
        this.end = LocalDateTime.parse(end);
        return;
    }

    public void setStart(String start) {
        this.start = LocalDateTime.parse(start);
        return;
    }

    public void setTimer(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IntervalTimer timerFromJson = TimerJsonParser.fromJson(jsonObject);

        timer = new IntervalTimer(timerFromJson);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the original strings rather than the parsed values, so a round trip re-parses
        // identical input.
        dest.writeString(this.timerJson);
        dest.writeString(this.startString);
        dest.writeString(this.endString);
        dest.writeString(this.note);
        dest.writeInt(this.hardness);
        dest.writeInt(this.duration);
    }

    public final static Parcelable.Creator<TimerHistoryElement> CREATOR
            = new Parcelable.Creator<TimerHistoryElement>() {

        @Override
        public TimerHistoryElement createFromParcel(Parcel in) {
            return new TimerHistoryElement(in);
        }

        @Override
        public TimerHistoryElement[] newArray(int size) {return new TimerHistoryElement[size];}
    };

    public TimerHistoryElement(String timerJson, String start, String end, String note, int hardness, int duration) {
        this.timerJson = timerJson;
        this.startString = start;
        this.endString = end;
        this.note = note;
        this.hardness = hardness;
        this.duration = duration;
        setTimer(this.timerJson);
        setStart(this.startString);
        setEnd(this.endString);
    }
}
