package com.selroza.database;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.settings.IntervalTimer;

import dao.TimerDao;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored timers for the screens. Reads come from the LiveData list Room keeps current; writes
 * run on AsyncTask's serial executor, like PopulateDbAsync, so they reach the database one after
 * another in the order they were called.
 */
public class TimerViewModel extends AndroidViewModel {

    private final TimerDao timerDao;
    private final LiveData<List<IntervalTimer>> allTimers;

    // The list as it was at the last refreshTimers call, written back by replaceAll.
    private List<IntervalTimer> savedTimers = new ArrayList<>();

    public TimerViewModel(Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        timerDao = TimerRoomDatabase.getInstance(application).timerDao();
        // Fetched once; observers of getAllTimers all share this LiveData, and getTimerNames reads
        // its last value.
        allTimers = timerDao.getAllTimers();
    }

    public LiveData<List<IntervalTimer>> getAllTimers() {
        return allTimers;
    }

    /**
     * Names of the timers in the loaded list. The list is only loaded while getAllTimers is
     * observed; before that the result is empty.
     */
    public List<String> getTimerNames() {
        List<String> names = new ArrayList<>();
        // Null until the LiveData has an active observer and Room has delivered the first result.
        List<IntervalTimer> timers = allTimers.getValue();
        if (timers != null) {
            for (IntervalTimer timer : timers) {
                names.add(timer.getName());
            }
        }
        return names;
    }

    /**
     * Stores the timer; a stored timer of the same name is replaced.
     */
    public void update(final IntervalTimer timer) {
        // A delete called just before this, for the old name of a renamed timer, reaches the
        // database first because writes are serial.
        AsyncTask.execute(() -> timerDao.insert(timer));
    }

    /**
     * Removes the stored timer of this timer's name. The callers use it to delete a timer, or to
     * clear the name a timer was opened under before the edited timer is stored with update.
     */
    public void delete(final IntervalTimer timer) {
        AsyncTask.execute(() -> timerDao.delete(timer));
    }

    /**
     * Keeps a copy of the loaded list for replaceAll. Throws while the list is not loaded yet.
     */
    public void refreshTimers() {
        // new ArrayList throws NullPointerException on a null value. The copy is a separate list
        // from the one the LiveData hands out.
        savedTimers = new ArrayList<>(allTimers.getValue());
    }

    /**
     * Replaces every stored timer with the list kept by the last refreshTimers call.
     */
    public void replaceAll() {
        // Read on the calling thread, so a later refreshTimers call does not change what this task
        // writes.
        final List<IntervalTimer> timers = savedTimers;
        AsyncTask.execute(() -> {
            // The clear and the inserts run as one task, so no other queued write of this model
            // lands between them.
            timerDao.deleteAll();
            for (IntervalTimer timer : timers) {
                timerDao.insert(timer);
            }
        });
    }
}
