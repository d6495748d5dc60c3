package com.selroza.database;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.settings.ExerciseItem;

import dao.HistoryDao;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * The history of finished runs for the screens. Writes run on AsyncTask's serial executor, in the
 * order they were called.
 */
public class HistoryViewModel extends AndroidViewModel {

    private final HistoryDao historyDao;
    private final LiveData<List<ExerciseItem>> allHistory;

    public HistoryViewModel(Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        // The query is issued once here, so every observer of this model shares the one LiveData.
        historyDao = TimerRoomDatabase.getInstance(application).historyDao();
        allHistory = historyDao.getAllHistory();
    }

    public LiveData<List<ExerciseItem>> getAllHistory() {
        return allHistory;
    }

    /**
     * Stores the entry; a stored entry with the same start time is replaced.
     */
    public void update(final ExerciseItem item) {
        AsyncTask.execute(() -> historyDao.insert(item));
    }

    /**
     * Removes the stored entry with this entry's start time; the callers use it to delete an entry.
     */
    public void delete(final ExerciseItem item) {
        // Room matches the stored row by primary key, the start time; other fields of the item are
        // not compared.
        AsyncTask.execute(() -> historyDao.delete(item));
    }

    public void deleteAll() {
        // Runs after any update or delete queued earlier on the same serial executor, so those
        // entries are removed as well.
        AsyncTask.execute(() -> historyDao.deleteAll());
    }
}
