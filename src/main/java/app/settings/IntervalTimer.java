/*
 * Holds one saved interval-workout configuration and turns it into a flat list of timed segments
 * that a player walks through. Each rebuild pads the labels. It then replays the phase rules in
 * advancePhase from the starting phase until FINISHED, recording each phase with its round, set,
 * duration and label and summing the planned total and work time, and it ends by rewinding the
 * cursor to the first segment. Navigation methods move segmentIndex and copy that segment's phase,
 * round and set into the live fields that getCurrentDuration and isFinished read. Edits made
 * through setByKey and the three toggle setters rebuild and notify observers, while the plain
 * setters only store the value and leave the segments stale until the next rebuild.
 */
package app.settings;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selroza.R;
import com.selroza.general.MyApplication;
import com.selroza.music.MusicConfig;
import com.selroza.music.MusicPlaylist;
import com.selroza.timerSetup.PlaylistSelector;

import app.util2.AppUtils;
import app.util2.GsonUtils;

import java.util.ArrayList;
import java.util.Observable;

// One row of word_table. The columns keep the names the migrations gave them; Observable's own
// fields are not columns.
@Entity(tableName = "word_table", ignoredColumns = {"changed", "obs"})
public class IntervalTimer extends Observable {
    
    // FINISHED has no duration and only closes the segment list; advancePhase has no case for it,
    // so the phase stays FINISHED.
    public enum Phase { PREPARE, WARMUP, WORK, REST, BREAK, COOLDOWN, FINISHED }
    
    // === CONFIGURABLE FIELDS ===
    
    // Identification
    @PrimaryKey
    @NonNull
    private String name;
    
    //Timing Parameters
    @ColumnInfo(name = "work")
    private int workTime;
    @ColumnInfo(name = "rest")
    private int restTime;
    // Rounds per set; the add and remove helpers keep it between minIntervals and maxIntervals,
    // but setIntervals and setByKey do not.
    private int intervals;
    
    //Sets
    @ColumnInfo(name = "setsEnable")
    private boolean setsEnabled;
    private int sets;
    // Pause between sets; when it is 0 a BREAK still lasts restTime (see getBreakOrRestTime), and
    // the break is skipped only when restTime is 0 as well.
    @ColumnInfo(name = "setsBreak")
    private int breakTime;
    @ColumnInfo(name = "labelsForSets")
    private boolean labelPerSet;
    
    //Warmup/Cooldown
    @ColumnInfo(name = "warmupCooldownEnable")
    private boolean cooldownEnabled;
    // Warmup and cooldown share the cooldownEnabled switch; rebuildSegments only starts with
    // WARMUP when that switch is on and warmupTime is above 0.
    @ColumnInfo(name = "warmup")
    private int warmupTime;
    @ColumnInfo(name = "cooldown")
    private int cooldownTime;
    
    //Appearance
    private int color;
    // Label text per round, or per set when labelPerSet is on; padLabels and trimLabels size it to
    // intervals or sets, and entries are read back as Strings.
    @ColumnInfo(name = "intervalNames")
    private ArrayList labels;
    
    // Playback / config
    @ColumnInfo(name = "unreadFlag")
    private boolean unread;
    @ColumnInfo(name = "videoEnable")
    private boolean videoEnabled;
    @ColumnInfo(name = "videoUrl")
    @NonNull
    private String videoUrl;
    @ColumnInfo(name = "videoSyncEnable")
    private boolean videoSyncEnabled;
    // setByKey ignores the videoOffset key, so this only changes through setVideoOffset.
    @ColumnInfo(name = "videoOffset")
    private int videoOffset;
    @ColumnInfo(name = "musicParameters")
    @NonNull
    private MusicConfig music;

    //Prepare counter
    @ColumnInfo(name = "prepare")
    private int prepareTime;

    // Defaults give 4 rounds of 40 s work and 20 s rest after a 10 s prepare, with no sets, warmup
    // or cooldown. The rebuild at the end pads labels to 4 empty strings and plans 230 s in total,
    // 160 s of it work.
    public IntervalTimer(String name) {
        this.name = name;
        this.workTime = 40;
        this.restTime = 20;
        this.intervals = 4;

        this.setsEnabled = false;
        this.sets = 1;
        this.breakTime = 0;
        this.labelPerSet = false;
        
        this.cooldownEnabled = false;
        this.warmupTime = 5 * 60;
        this.cooldownTime = 5 * 60;
        
        // defaultColor is assigned by its field initializer, which Java runs before this
        // constructor body, so it already holds the resource color here.
        this.color = defaultColor;

        labels = new ArrayList<>();
        
        this.unread = false;
        this.videoEnabled = false;
        this.videoUrl = "";
        this.videoSyncEnabled = false;
        this.videoOffset = 0;
        this.music = createDefaultPlaylist();
        this.prepareTime = 10;

        // Both constructors end with a rebuild, so segments is filled and the cursor is on segment
        // 0 once construction returns.
        refreshState();
    }

    // Copies every configured field from another timer; playback state is not copied and starts
    // again at the first segment after the final rebuild.
    public IntervalTimer(IntervalTimer original) {
        this.name = original.getName();
        this.workTime = original.getWorkTime();
        this.restTime = original.getRestTime();
        this.intervals = original.getIntervals();
        
        this.setsEnabled = original.isSetsEnabled();
        this.sets = original.getSets();
        this.breakTime = original.getBreakTime();
        this.labelPerSet = original.isLabelPerSet();
        
        this.cooldownEnabled = original.isCooldownEnabled();
        this.warmupTime = original.getWarmupTime();
        this.cooldownTime = original.getCooldownTime();
        
        this.color = original.getColor();

        // Labels are copied item by item, and the music config through its JSON form, so later
        // edits to the copy do not change the original's.
        labels = new ArrayList<>(original.getLabels().size());
        for (String label : (ArrayList<String>)original.getLabels()){
            labels.add(label);
        }
        // Runs after intervals, sets and labelPerSet are copied, since the trim target depends on
        // them; the rebuild below pads the list again if it is short.
        trimLabels();
        
        this.unread = original.isUnread();
        this.videoEnabled = original.isVideoEnabled();
        this.videoUrl = original.getVideoUrl();
        this.videoSyncEnabled = original.isVideoSyncEnabled();
        this.videoOffset = original.getVideoOffset();
        this.music = GsonUtils.jsonToPlaylist(GsonUtils.playlistToJson(original.getMusic()));
        this.prepareTime = original.getPrepareTime();

        refreshState();
    }
    
    // Not a column; read from the color resource each time an instance is created.
    @Ignore
    private int defaultColor = ContextCompat.getColor(MyApplication.getAppContext(), R.color.color02);


    // === SEGMENT DATA ===
    public class Segment {
        /**
         * These defaults are what the closing FINISHED segment keeps, since rebuildSegments sets
         * only its phase: round 0, set 0, duration 0 and an empty label.
         */
        public Phase phase = Phase.PREPARE;
        public int round = 0;
        public int set = 0;
        public int duration = 0;
        public String label = "";
    }
    
    // Sized by rebuildSegments for the longest possible session; entries after lastSegment stay
    // null.
    @Ignore
    private Segment[] segments;
    // Cumulative work seconds at each round or set boundary, filled by buildMarks.
    @Ignore
    ArrayList marks;
    
    // === TIMER STATE ===
    @Ignore
    private int remainingTime = 45;
    // Like remainingTime above, these starting values are overwritten during each constructor's
    // rebuild, first by the replay and then by resetToStart.
    @Ignore
    private int round = 1;
    @Ignore
    private int set = 1;
    @Ignore
    private Phase phase = Phase.WARMUP;
    @Ignore
    private String clock = "00:00";
    // Cleared by every rebuild through resetToStart.
    @Ignore
    private boolean running = false;
    @Ignore
    private int segmentIndex = 0;
    // Set by rebuildSegments to the index of the closing FINISHED segment, whose duration is 0.
    @Ignore
    private int lastSegment = 0;    // index of last item in array
    
    // Both totals are sums taken during rebuildSegments and go stale after a plain setter until
    // the next rebuild.
    @Ignore
    private int totalTime = 0;      // planned total duration (seconds)
    @Ignore
    private int totalWorkTime = 0;  // planned total work duration (seconds)

    // === SETTINGS ===
    @Ignore
    private int extraTime = 0;
    
    //Options
    @Ignore
    private int maxIntervals = 99;
    // The min and max bounds are used by canAddMore, addIntervalOrSet and tryRemoveIntervalOrSet;
    // the plain setters do not check them.
    @Ignore
    private int maxSets = 99;
    
    @Ignore
    private int minIntervals = 1;
    @Ignore
    private int minSets = 1;



    // === SETTER METHODS ===
    
    // Timing
    public void setWorkTime(int seconds) { workTime = seconds; }
    // The plain timing setters store the value without rebuilding; setByKey wraps them with a
    // rebuild.
    public void setRestTime(int seconds) { restTime = seconds; }
    public void setVideoOffset(int num) { videoOffset = num; }
    public void setIntervals(int num) { intervals = num; }
    
    // Turning sets off forces sets back to 1, so the segment array and the label padding then plan
    // a single set.
    public void setSetsEnabled(boolean state){ setsEnabled = state; if (!state) this.sets = 1; refreshState(); }
    public void setSets(int num) { sets = num; }
    public void setBreakTime(int seconds) { breakTime = seconds; }
    // Switches the label count that padLabels aims for between intervals and sets.
    public void setLabelPerSet(boolean state) { labelPerSet = state; refreshState(); }
    
    // Warmup/Cooldown
    public void setCooldownEnabled(boolean state) { cooldownEnabled = state; refreshState(); }
    public void setWarmupTime(int seconds) { warmupTime = seconds; }
    public void setCooldownTime(int seconds) { cooldownTime = seconds; }
    
    // Appearance
    public void setColor(int newColor) { color = newColor; }
    
    
    // === GETTER METHODS ===
    
    // Timing
    public int getWorkTime() { return workTime; }
    public int getRestTime() { return restTime; }
    
    // Sets/buffers
    public int getVideoOffset(){ return videoOffset; }
    public int getIntervals() { return intervals; }
    
    public boolean isSetsEnabled(){ return setsEnabled; }
    public int getSets() { return sets; }
    public int getBreakTime() { return breakTime; }
    public boolean isLabelPerSet() {return labelPerSet; }
    
    // Warmup/Cooldown
    public boolean isCooldownEnabled() { return cooldownEnabled; }
    public int getWarmupTime() { return warmupTime; }
    public int getCooldownTime() { return cooldownTime; }
    
    // Appearance
    public int getColor() { return color; }
    // Returns the live list, not a copy, so a caller's edits change this timer's labels.
    public ArrayList getLabels() { return labels; }
    public boolean isVideoEnabled() { return videoEnabled; }
    public String getVideoUrl() { return videoUrl; }
    public boolean isVideoSyncEnabled() { return videoSyncEnabled; }

    public String getName() { return name; }
    public boolean isUnread() { return unread; }
    public MusicConfig getMusic(){ return music; }

    public int getPrepareTime() { return prepareTime; }


    /**
     * Calculates whether two IntervalTimer objects are equal
     * @param other IntervalTimer object to compare with this one
     * @return True if objects are identical
     */
    public boolean isEqualTo(IntervalTimer other) {
        if (!name.equals(other.name)) return false;
        if (workTime != other.workTime) return false;
        if (restTime != other.restTime) return false;
        if (intervals != other.intervals) return false;
        
        if (setsEnabled != other.setsEnabled) return false;
        if (sets != other.sets) return false;
        if (breakTime != other.breakTime) return false;
        if (labelPerSet != other.labelPerSet) return false;
        
        if (cooldownEnabled != other.cooldownEnabled) return false;      
        if (warmupTime != other.warmupTime) return false;
        if (cooldownTime != other.cooldownTime) return false;

        if (color != other.color) return false;

        trimLabels(); other.trimLabels(); // drop labels beyond the current count
        // Because of the trim above, lists that differ only past the round or set count compare
        // equal. A shorter list is not padded, so [a] and [a, "", "", ""] differ. Both timers'
        // lists are changed by the call.
        if (!labels.equals(other.labels)) return false;

        if (videoEnabled != other.videoEnabled) return false;
        if (!videoUrl.equals(other.getVideoUrl())) return false;
        if (videoSyncEnabled != other.videoSyncEnabled) return false;
        if (videoOffset != other.videoOffset) return false;
        // Music is compared by equivalence rather than identity. The unread flag is not part of the
        // comparison.
        if (!music.isEquivalentTo(other.getMusic())) return false;
        if (prepareTime != other.prepareTime) return false;

        return true;
    }

    // Delegates to isEqualTo for any IntervalTimer; any other type, or null, gives false.
    @Override
    public boolean equals(Object other) {
        if (other instanceof IntervalTimer) {
            return isEqualTo((IntervalTimer) other);
        }
        return false;
    }

    /**
     * Adds empty labels to match the number of rounds or sets
     */
    public void padLabels() {
        // Grows the list with empty strings up to intervals, or up to sets when labelPerSet is on,
        // and never removes entries. Example: 4 intervals and [Squat] become [Squat, "", "", ""].
        if (labelPerSet == false) {
            if (labels.size() < intervals) {
                for (int i = labels.size(); i < intervals; i++) {
                    labels.add("");
                }
            }
        } else if (labelPerSet == true) {
            if (labels.size() < sets) {
                for (int i = labels.size(); i < sets; i++) {
                    labels.add("");
                }
            }
        }
    }

    /**
     * Remove extra items from labels
     */
    public void trimLabels() {
        // Removes entries from the end until the size equals the same target, so entries below the
        // target keep their text. Example: 2 intervals and [a, b, c, d] remove index 3, then index
        // 2.
        if (labelPerSet == false) {
            if (labels.size() > intervals) {
                for (int i = labels.size(); i > intervals; i--) {
                    labels.remove(i - 1);
                }
            }
        } else if (labelPerSet == true) {
            if (labels.size() > sets) {
                for (int i = labels.size(); i > sets; i--) {
                    labels.remove(i - 1);
                }
            }
        }
    }

    // Copies the items into a fresh list, so later edits to the passed list do not reach this
    // timer. No rebuild runs, so segment labels stay stale until the next one.
    public void setLabels(ArrayList labels) {
        this.labels = new ArrayList();
        for (String label : (ArrayList<String>)labels){
            this.labels.add(label);
        }
    }
    
    
    public void setName(String n) { name = n; }
    public void setVideoUrl(String s) { videoUrl = s; }
    public void setUnread(boolean state) { unread = state; }
    public void setVideoEnabled(boolean state) { videoEnabled = state; }
    public void setVideoSyncEnabled(boolean state) { videoSyncEnabled = state; }
    // Changes the flag on the current MusicConfig object in place; serialize writes this flag.
    public void setMusicEnabled(boolean state) { music.setEnabled(state); }
    public void setMusic(MusicConfig musicConfig){
        this.music = musicConfig;
    }
    public void setPrepareTime(int seconds) { this.prepareTime = seconds; }
    // ArrayList.set throws for an index at or past the size, and each rebuild pads only up to the
    // round or set count. The rebuild here also rewinds the cursor to the first segment and does
    // not notify observers.
    public void setLabel(int i, String s) {
        labels.set(i, s);
        rebuildSegments();
    }

    
    // Checks the count that addIntervalOrSet would raise: rounds in per-round label mode, sets in
    // per-set mode, each capped at 99.
    public boolean canAddMore(){
        if (isLabelPerSet() == false) {
            if (getIntervals() < getMaxIntervals()) {
                return true;
            }
        } else {
            if (getSets() < getMaxSets()) {
                return true;
            }
        }
        return false;
    }




    /* ==========
       STATE AND SEGMENTS
       ========== */

    /**
     * Global function for refreshing all states
     */
    private void refreshState() {
        // Observable only notifies after setChanged, so the order matters; observers run after the
        // segments are rebuilt and can read the new totals.
        rebuildSegments();
        setChanged();
        notifyObservers(); // lets observers redraw
    }
    
    /**
     * Calculates the total work duration of a single block of sets or rounds
     * @return Work time, multiplied by the number of intervals (if using sets)
     */
    private int getBlockDuration(){
        // Without sets a block is one round's work; with sets it is a whole set's work. Example:
        // 40 s work and 4 intervals give 40, or 160 with sets on.
        if (!setsEnabled) {
            return workTime;
        }
        if (setsEnabled) {
            return workTime * intervals;
        }
        return 0;
    }

    // Places a cumulative work mark between blocks, one fewer than the rounds or sets, counting
    // work time only, and leaves the list empty above 10 of them. Example: 4 rounds of 40 s give
    // marks 40, 80 and 120; 3 sets of 4 such rounds give 160 and 320.
    private void buildMarks() {
        marks = new ArrayList<>();
        int accumulated = 0;

        if (!setsEnabled && intervals <= 10) {
            for (int i = 1; i < intervals; i++) {
                accumulated += getBlockDuration();
                marks.add(accumulated);
            }
        } else if (setsEnabled && sets <= 10) {
            for (int i = 1; i < sets; i++) {
                accumulated += getBlockDuration();
                marks.add(accumulated);
            }
        }
    }


    // Gives a new timer one playlist entry for each of the main, warmup and cooldown types, with
    // ids read from string resources and an empty third argument.
    private MusicConfig createDefaultPlaylist(){
        MusicPlaylist mainPlaylist = new MusicPlaylist(
                PlaylistSelector.PlaylistType.MAIN,
                AppUtils.getString(R.string.music_id_dayofweek),
                ""
        );
        MusicPlaylist warmUpPlaylist = new MusicPlaylist(
                PlaylistSelector.PlaylistType.WARMUP,
                AppUtils.getString(R.string.music_id_sameasmain),
                ""
        );
        MusicPlaylist cooldownPlaylist = new MusicPlaylist(
                PlaylistSelector.PlaylistType.COOLDOWN,
                AppUtils.getString(R.string.music_id_sameasmain),
                ""
        );

        ArrayList<MusicPlaylist> playlists = new ArrayList<>();
        playlists.add(mainPlaylist); playlists.add(warmUpPlaylist); playlists.add(cooldownPlaylist);

        return new MusicConfig(
                false,
                playlists
        );
    }
    
    

    // Cooldown only counts when it is enabled and longer than 0 s; otherwise the session ends
    // directly.
    private void goToCooldownOrFinish() {
        phase = (cooldownEnabled && cooldownTime > 0)
                ? Phase.COOLDOWN
                : Phase.FINISHED;
    }
    
    // After the last round it hands over to nextSet, which either starts the next set or goes to
    // cooldown or finish.
    private void nextRound() {
        if (round < intervals) {
            round++;
            phase = Phase.WORK;
        } else {
            nextSet();
        }
    }
    
    // Performs one transition of the session rules; rebuildSegments calls it repeatedly to
    // generate the segment list. It reads round, set and phase and may change all three. A zero
    // rest skips REST, and zero rest and break together skip BREAK, so neither phase appears as a
    // 0 s segment.
    private void advancePhase() {
        switch (phase) {
            case PREPARE:
                phase = Phase.WORK;
                break;

            case WARMUP:
                // start countdown after warmup
                phase = prepareTime > 0 ? Phase.PREPARE : Phase.WORK;
                break;

            case WORK:
                if (round == intervals) {
                    if (setsEnabled && set < sets) {
                        // end of a set (do we have a break?)
                        if (restTime == 0 && breakTime == 0) {
                            nextSet();
                        } else {
                            phase = Phase.BREAK;
                        }
                    } else {
                        // end of final set/round
                        goToCooldownOrFinish();
                    }
                } else {
                    if (restTime == 0) {
                        nextRound();
                    } else {
                        phase = Phase.REST;
                    }
                }
                break;

            case REST:
                nextRound();
                break;

            case BREAK:
                nextSet();
                break;

            case COOLDOWN:
                phase = Phase.FINISHED;
                break;
        }

        // The new phase starts at its full length, which is 0 for FINISHED.
        remainingTime = getCurrentDuration();
    }


    // Starts round 1 of the next set while sets remain; with sets off it goes to cooldown or
    // finish whatever the sets count is.
    private void nextSet() {
        if (setsEnabled && set < sets) {
            set++;
            round = 1;
            phase = Phase.WORK;
        } else {
            goToCooldownOrFinish();
        }
    }
    
    // Puts the cursor on segment 0 and stops the run. Because every rebuild ends here, any rebuild
    // during a session restarts it from the beginning.
    private void resetToStart() {
        segmentIndex = 0;
        Segment start = segments[0];
        phase = start.phase;
        round = start.round;
        set = start.set;
        remainingTime = getCurrentDuration();
        running = false;
    }
    


    /* ==========
       DURATIONS AND TIME
       ========== */
    
    /**
     * Gets the full duration of the current phase
     * @return Full duration in seconds
     */
    public int getCurrentDuration() {
        // Reads the live phase field, not the current segment, so it matches the cursor only while
        // navigation keeps the two in sync. BREAK falls back to restTime when breakTime is 0;
        // FINISHED gives 0.
        switch (phase) {
            case WARMUP: return warmupTime;
            case PREPARE: return prepareTime;
            case WORK: return workTime;
            case REST: return restTime;
            case BREAK: return getBreakOrRestTime();
            case COOLDOWN: return cooldownTime;
            default: return 0;
        }
    }
    
    // BREAK shows breakTime as stored, without the restTime fallback that getCurrentDuration uses.
    // PREPARE and FINISHED return the text status not specified instead of a duration.
    public String formatPhaseDuration(Phase phase) {
        int duration;
        switch (phase) {
            case WARMUP: duration = warmupTime; break;
            case WORK: duration = workTime; break;
            case REST: duration = restTime; break;
            case BREAK: duration = breakTime; break;
            case COOLDOWN: duration = cooldownTime; break;
            default: return "status not specified";
        }
        return AppUtils.formatDuration(duration);
    }
    
    public int getTotalTime() { return totalTime; }
    public int getTotalWorkTime() { return totalWorkTime; }
    public int getRemainingTime() { return remainingTime; }
    // The time-left sums below use this value as the rest of the current segment.
    public void setRemainingTime(int seconds) { remainingTime = seconds; }
    // Adds the full durations of all later segments, with the FINISHED one counting 0, to what is
    // left of the current one. Example with the defaults at the start: 220 s of later segments
    // plus 10 s of prepare give 230.
    public int getTimeLeft() {
        int time = 0;
        for (int i = segmentIndex + 1; i <= lastSegment; i++) {
            time += segments[i].duration;
        }
        return time + remainingTime;
    }
    // Derived from the planned total, so it is 0 at the start and equals totalTime once the
    // FINISHED segment is reached.
    public int getElapsedTime() { return totalTime - getTimeLeft(); }
    public int getElapsedInSegment() { return getCurrentDuration() - remainingTime; }

    public String getTimeLeftText() {
        return AppUtils.formatTime(getTimeLeft());
    }
    public String getTotalText() {
        return AppUtils.formatTime(getTotalTime());
    }
    public String getRemainingTimeText() {
        return AppUtils.formatDuration(remainingTime);
    }

    public String getElapsedText() {
        return AppUtils.formatTime(getElapsedTime());
    }

    // Rebuilds first so the total reflects changes made by plain setters; this also rewinds the
    // cursor to the first segment and does not notify observers.
    public String rebuildTotalText(){
        rebuildSegments();
        return getTotalText();
    }


    // Mirrors getElapsedTime but counts only WORK seconds. Example with the defaults, at round 2's
    // work with 15 s left: later work is 80 s, plus 15 gives 95 left, so 65 of 160 have elapsed.
    public int getElapsedWorkTime() { return totalWorkTime - getWorkTimeLeft(); }
    public int getWorkTimeLeft() {
        int time = 0;

        for (int i = segmentIndex + 1; i <= lastSegment; i++) {
            Segment seg = segments[i];
            if (seg.phase == Phase.WORK) {
                time += seg.duration;
            }
        }

        // add remaining part of the current segment
        if (segments[segmentIndex].phase == Phase.WORK) {
            time += remainingTime;
        }

        return time;
    }


    // A BREAK lasts breakTime when that is above 0, otherwise restTime. Example: break 0 and rest
    // 20 give 20.
    public int getBreakOrRestTime() {
        if (breakTime > 0) {
            return breakTime;
        }
        return restTime;
    }


    /* ==========
       SEGMENT NAVIGATION
       ========== */
    
    public void nextSegment() {
        // Stops on the FINISHED segment instead of moving past it. The new segment starts at its
        // full length, discarding any time left in the old one.
        if (segmentIndex < lastSegment) {
            segmentIndex++;
        }
        Segment seg = segments[segmentIndex];
        phase = seg.phase;
        round = seg.round;
        set = seg.set;

        updateRemaining();
    }
    
    // At segment 0 it stays put and only resets the remaining time to the full first phase.
    public void previousSegment() {
        if (segmentIndex > 0) {
            segmentIndex--;
        }
        Segment seg = segments[segmentIndex];
        phase = seg.phase;
        round = seg.round;
        set = seg.set;
        
        updateRemaining();
    }

    // Jumps to the last real segment, or to FINISHED if already on or past it. Example with the
    // defaults, where FINISHED is at 8: from 3 it goes to 7, the last work round, and from 7 it
    // goes to 8.
    public void stepBackToEnd() {
        if (segmentIndex < lastSegment - 1) {
            segmentIndex = lastSegment - 1;
        } else { segmentIndex = lastSegment; }

        Segment seg = segments[segmentIndex];
        phase = seg.phase;
        round = seg.round;
        set = seg.set;

        updateRemaining();
    }

    /**
     * Builds the segments of the session from the IntervalTimer fields (including label text)
     * 
     * Segments are the phases that the user will go through in the session, including warmups,
     * work/rest periods, breaks (if set timers), prepare times, and cooldowns. The planned total
     * time and total work time are summed up along the way.
     */
    public void rebuildSegments() {
        // Padding first ensures the label lookups below find an entry at every round or set index
        // they use.
        padLabels();

        totalTime = 0;
        totalWorkTime = 0;
        lastSegment = 0;

        // advancePhase drives these live fields, so they start from round 1 of set 1; resetToStart
        // restores them from segment 0 at the end.
        round = 1;
        set = 1;
        
        // Longest case: one warmup and one prepare; per set, all work rounds with a rest between
        // them; a break between sets; one cooldown; and the FINISHED entry. That adds up to 2
        // times intervals times sets plus 3. Example: 4 rounds and 1 set give 11 slots.
        int estimatedSegmentCount = (intervals * sets * 2) + 3;
        segments = new Segment[estimatedSegmentCount];

        // cumulative work time at each block boundary
        buildMarks();

        // The start phase follows the same zero-skipping as advancePhase: warmup needs
        // cooldownEnabled and a positive time, and prepare needs a positive time.
        if (cooldownEnabled && warmupTime > 0) {
            phase = Phase.WARMUP;
        } else if (prepareTime > 0) {
            phase = Phase.PREPARE;
        } else {
            phase = Phase.WORK;
        }

        // Each pass records the live phase as one segment, then advancePhase moves the live fields
        // on to the next phase.
        while (phase != Phase.FINISHED) {
            segments[lastSegment] = new Segment();
            segments[lastSegment].phase = phase;
            segments[lastSegment].round = round;
            segments[lastSegment].set = set;

            segments[lastSegment].duration = getCurrentDuration();

            if (phase == Phase.WARMUP) {
                totalTime += getCurrentDuration();
            } else if (phase == Phase.PREPARE) {
                // PREPARE carries labels[0], the label of the first work segment.
                if (!labels.get(0).equals("")) {
                    segments[lastSegment].label = (String) labels.get(0);
                } else { segments[lastSegment].label = ""; }
                totalTime += getCurrentDuration();
            } else if (phase == Phase.WORK) {
                // Work takes the label of its round, or of its set in per-set mode; rounds and
                // sets are 1-based, hence the minus one.
                if (!labelPerSet) {
                    segments[lastSegment].label = (String) labels.get(round - 1);
                } else {
                    segments[lastSegment].label = (String) labels.get(set - 1);
                }
                totalTime += getCurrentDuration();
                totalWorkTime += getCurrentDuration();
            } else if (phase == Phase.REST || phase == Phase.BREAK) {
                // Rests and breaks carry the label of the work that follows, and an empty label
                // leaves the default. A round equal to intervals only happens for BREAK, where the
                // next work is round 1, so per-round mode uses labels[0] and per-set mode uses
                // labels[set], the next set's label. Otherwise it is a REST before round + 1,
                // stored at index round, or in per-set mode the current set's label.
                if (round == intervals) {
                    if (!labelPerSet) {
                        if (!labels.get(0).equals("")) {
                            segments[lastSegment].label = (String) labels.get(0);
                        }
                    } else if (!labels.get(set).equals("")) {
                        segments[lastSegment].label = (String) labels.get(set);
                    }
                } else {
                    if (!labelPerSet) {
                        if (!labels.get(round).equals("")) {
                            segments[lastSegment].label = (String) labels.get(round);
                        }
                    } else if (!labels.get(set - 1).equals("")) {
                        segments[lastSegment].label = (String) labels.get(set - 1);
                    }
                }
                totalTime += getCurrentDuration();
            } else if (phase == Phase.COOLDOWN) {
                segments[lastSegment].label = "";
                totalTime += getCurrentDuration();
            }

            advancePhase();
            lastSegment++;
        }

        // lastSegment now points at this FINISHED entry; navigation never moves the cursor past
        // it.
        segments[lastSegment] = new Segment();
        segments[lastSegment].phase = phase;

        resetToStart();
    }

    public void updateRemaining() {
        remainingTime = getCurrentDuration();
    }

    // At segment 0 the index is -1 and the array access throws; the exception is sent to
    // Crashlytics and the current phase is returned instead.
    public Phase getPreviousPhase(){
        try {
            return segments[segmentIndex - 1].phase;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return getCurrentPhase();
        }
    }

    // From the FINISHED entry, the next slot is either null or past the array end. Either
    // exception is recorded and the current phase, FINISHED, is returned.
    public Phase getNextPhase(){
        try {
            return segments[segmentIndex + 1].phase;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return getCurrentPhase();
        }
    }

    // Gives the label of the upcoming segment, which for rests, breaks and prepare is already the
    // label of the next work. Past the end it records the exception and returns an empty string.
    public String getNextLabel(){
        try{
            return segments[segmentIndex + 1].label;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }
    public int getSegmentIndex(){
        return this.segmentIndex;
    }
    // Moves only the index; the live phase, round, set and remainingTime are not updated from the
    // new segment here.
    public void setSegmentIndex(int segmentIndex){
        this.segmentIndex = segmentIndex;
    }
    // Reads the segment under the cursor, unlike isFinished and getCurrentDuration, which read the
    // live phase field.
    public Phase getCurrentPhase(){
        return segments[segmentIndex].phase;
    }
    public String getSegmentLabel(){
        return segments[segmentIndex].label;
    }
    // Round and set come from the segment, so both read 0 on the FINISHED entry.
    public int getRound(){
        return segments[segmentIndex].round;
    }
    public int getSegmentSet(){
        return segments[segmentIndex].set;
    }

    /**
     * Gets the localized name of the current segment's phase
     */
    public String getPhaseLabel(){
        int textId;
        switch (segments[segmentIndex].phase) {
            case WARMUP: textId = R.string.label_warmup; break;
            case PREPARE: textId = R.string.label_prepare; break;
            case WORK: textId = R.string.label_work; break;
            case REST: textId = R.string.label_rest; break;
            case BREAK: textId = R.string.label_break; break;
            case COOLDOWN: textId = R.string.label_cooldown; break;
            case FINISHED: textId = R.string.label_finished; break;
            default: return "";
        }
        return MyApplication.getAppContext().getString(textId);
    }


    /* ==========
       RUN STATE
       ========== */
    
    public boolean isRunning() { return running; }
    public void setRunning(boolean state) { running = state; }
    // Reads the live phase, which becomes FINISHED when navigation reaches the closing segment;
    // right after a rebuild it holds the first segment's phase.
    public boolean isFinished() { return phase == Phase.FINISHED; }
    

    /* ==========
       USER INTERFACE/DISPLAY
       ========== */

    public ArrayList getMarks() { return marks; }
    
    public int getMinIntervals() { return minIntervals; }
    public int getMaxIntervals() { return maxIntervals; }
    public int getMinSets() { return minSets; }
    public int getMaxSets() { return maxSets; }

    // With perform false it only reports whether the count is above its minimum of 1. With perform
    // true, setByKey rebuilds and notifies first, and trimLabels then drops the now surplus label;
    // the segments were built with indices below the new count, so that trim does not affect them.
    public boolean tryRemoveIntervalOrSet(boolean perform){
        /*  Checks if we can remove the last interval/set
            Provide boolean 'perform' to actually perform the removal too.
         */
        if (isLabelPerSet() == false) {
            if (getIntervals() > getMinIntervals()) {
                if (perform) {
                    setByKey("intervals", getIntervals() - 1);
                    trimLabels();
                }
                return true;
            }
        } else if (getSets() > getMinSets()) {
            if (perform) {
                setByKey("sets", getSets() - 1);
                trimLabels();
                if (getSets() == 1) { // this would leave sets disabled
                    // setSetsEnabled rebuilds and notifies a second time.
                    setSetsEnabled(false);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Adds an interval or a set, depending on whether labels are per set.
     */
    public void addIntervalOrSet(){
        // In per-set mode, sets are switched on first, which rebuilds once; then the count goes up
        // by one through setByKey, which rebuilds again. Example: sets off with a count of 1 end
        // up on with a count of 2. At the cap of 99 nothing is added, but the enabling still
        // happens.
        if (isLabelPerSet() == false) {
            if (getIntervals() < getMaxIntervals()) {
                int intervalNum = getIntervals() + 1;
                setByKey("intervals", intervalNum);
            }
        } else {
            if (isSetsEnabled() == false) {
                setSetsEnabled(true);
            }
            if (getSets() < getMaxSets()) {
                int setNum = getSets() + 1;
                setByKey("sets", setNum);
            }
        }
    }

    public void setByKey(String key, int value) {
        // Sets a value by its key and rebuilds; unknown keys and "videoOffset" change nothing
        switch(key) {
            // Each known key calls its plain setter, then refreshState below rebuilds, notifies
            // observers and rewinds the cursor; values are not range-checked.
            case "prepare":
                setPrepareTime((value));
                break;
            case "work":
                setWorkTime(value);
                break;
            case "rest":
                setRestTime(value);
                break;
            case "intervals":
                setIntervals(value);
                break;

            case "sets":
                setSets(value);
                break;
            case "break":
                setBreakTime(value);
                break;

            case "warmup":
                setWarmupTime(value);
                break;
            case "cooldown":
                setCooldownTime(value);
                break;

            case "videoOffset":
                return;

            default:
                // The log tag is empty, and the value is dropped without a rebuild.
                Log.e("", "no case");
                return;
        }

        refreshState();
    }

    /**
     * The fields are semicolon-separated in a fixed order, with booleans as 1 or 0 and the name
     * last. Labels, videoUrl, videoOffset and the flags other than music are not included. A name
     * containing ";" would add extra fields.
     */
    public String serialize() {
        // Example with the constructor defaults: 40;20;4;0;1;0;0;0;300;300, followed by the color,
        // 10, the music flag and the name.
        String serializedSettings = "";
        serializedSettings += getWorkTime();
        serializedSettings += ";"; serializedSettings +=getRestTime();
        serializedSettings += ";"; serializedSettings +=getIntervals();
        serializedSettings += ";"; serializedSettings += (isSetsEnabled() ? 1 : 0);
        serializedSettings += ";"; serializedSettings +=getSets();
        serializedSettings += ";"; serializedSettings +=getBreakTime();
        serializedSettings += ";"; serializedSettings += (isLabelPerSet() ? 1 : 0);
        serializedSettings += ";"; serializedSettings += (isCooldownEnabled() ? 1 : 0);
        serializedSettings += ";"; serializedSettings +=getWarmupTime();
        serializedSettings += ";"; serializedSettings +=getCooldownTime();
        serializedSettings += ";"; serializedSettings +=getColor();
        serializedSettings += ";"; serializedSettings +=getPrepareTime();
        serializedSettings += ";"; serializedSettings += (getMusic().isEnabled() ? 1 : 0);
        serializedSettings += ";"; serializedSettings +=getName();

        return serializedSettings;
    }

    // Joins only the non-empty labels with the delimiter, so gaps never produce doubled or leading
    // delimiters. Example: ["", Push, "", Pull] with a comma gives Push,Pull; an empty or
    // all-empty list gives an empty string.
    public String joinLabels(String delimiter) {
        String joinedString = "";

        /*  Need to trim the beginning or end of the label list until we reach
            a label that exists
         */

        int firstLabelIndex = 0;

        if (labels.isEmpty() == false) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).equals("") == false) {
                    firstLabelIndex = i;
                    joinedString = (String) labels.get(i);
                    break;
                }
            }
            // The first loop leaves firstLabelIndex at 0 when every label is empty, and this loop
            // then finds nothing more to add.
            if (firstLabelIndex < (labels.size() - 1)) {
                for (int i = firstLabelIndex + 1; i < labels.size(); i++) {
                    if (labels.get(i).equals("") == false) {
                        joinedString += (delimiter + (String) labels.get(i));
                    }
                }
            }
        }

        return joinedString;
    }

    // Uses the same fallback as getBreakOrRestTime, but returns 0 unless sets are on and there are
    // at least two. Example: 3 sets, break 0 and rest 20 give 20.
    public int getSetGapTime() {
        /*
            Calculate the amount of time with no workouts, if we're using a multi-set setup.
        */
        if (hasMultipleSets() && getBreakTime() >0) {
            return breakTime;
        } else if (hasMultipleSets() && getBreakTime() == 0) {
            return restTime;
        }
        return 0;
    }

    // Sets switched on with a count of 1 still count as a single set.
    public boolean hasMultipleSets(){
        return (setsEnabled && (sets > 1));
    }
    

}
