package com.selroza.timerSetup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.IntervalTimer;

import com.selroza.R;
import com.selroza.general.MyApplication;
import com.selroza.utilities.ClearableEditText;

import java.util.Observable;
import java.util.Observer;

/**
 * Exercises page of the timer setup: the mode selector (one label per interval or per set) and one
 * editable label for each interval or set. Adding a label adds an interval or set; deleting an
 * empty label (the delete icon of its field) removes that interval or set. Like
 * TimerSetupFragment it observes the shared settings object from onAttach to onDetach.
 */
public class ExercisesFragment extends Fragment implements Observer {

    /**
     * Label rows take positions 0 to getLabelCount() - 1; the add row, when shown, is always last.
     */
    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_ADDBUTTON = 1;

    private IntervalTimer settings;
    private ExercisesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timer_setup_labels, container, false);
        // Read again on every new view; update works on this object, not on the one registered in
        // onAttach.
        settings = MyApplication.getActiveTimer();
        // Labels are padded so there is one for every interval or set shown below.
        settings.padLabels();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewLabels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ExercisesAdapter(inflater);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an active timer at attach, no observer is added and update never runs for this
        // fragment.
        if (MyApplication.getActiveTimer() != null) {
            MyApplication.getActiveTimer().addObserver(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (MyApplication.getActiveTimer() != null) {
            MyApplication.getActiveTimer().deleteObserver(this);
        }
    }

    /**
     * Counts, mode and labels may change on the other pages, so the list is rebuilt on every
     * change of the settings object.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Null until onCreateView, and settings with it; onCreateView pads the labels anyway.
        if (adapter != null) {
            settings.padLabels();
            adapter.notifyDataSetChanged();
        }
    }

    private int getLabelCount() {
        return settings.isLabelPerSet() ? settings.getSets() : settings.getIntervals();
    }

    /**
     * Removes the interval or set of the label at this position, unless the minimum is reached.
     */
    private void deleteLabel(int position) {
        // The label is removed only when this first call returns true; the second call comes after
        // the label list has shrunk.
        if (settings.tryRemoveIntervalOrSet(false)) {
            settings.getLabels().remove(position);
            settings.tryRemoveIntervalOrSet(true);
        }
    }

    private class ExercisesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        ExercisesAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // The add row is shown only while another interval or set may be added.
            return getLabelCount() + (settings.canAddMore() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position < getLabelCount() ? ITEM_TYPE_ITEM : ITEM_TYPE_ADDBUTTON;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_ITEM) {
                return new LabelViewHolder(inflater.inflate(R.layout.timer_setup_labels_list_item, parent, false));
            }
            return new AddViewHolder(inflater.inflate(R.layout.timer_setup_labels_list_add, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LabelViewHolder) {
                LabelViewHolder labelHolder = (LabelViewHolder) holder;
                // The position is set before setText, whose watcher call writes to this position.
                labelHolder.position = position;
                labelHolder.numberView.setText(String.valueOf(position + 1));
                // setText calls onTextChanged, which writes the text back trimmed, so binding a
                // label with outer spaces stores it trimmed.
                labelHolder.labelInput.setText((String) settings.getLabels().get(position));
            }
        }
    }

    /**
     * One holder per visible label row; rows are recycled, so position is reassigned on every
     * bind.
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder implements TextWatcher, ClearableEditText.DeleteListener {
        final TextView numberView;
        final ClearableEditText labelInput;
        int position;

        LabelViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.label_number);
            labelInput = (ClearableEditText) view.findViewById(R.id.input_label);
            labelInput.setDeletableMode(ClearableEditText.DeletableMode.DELETABLE);
            labelInput.setDeleteListener(this);
            labelInput.addTextChangedListener(this);
        }

        @Override
        public void onDelete() {
            // Uses the position of the last bind.
            deleteLabel(position);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stored trimmed, as the other label lists do.
            if (position < settings.getLabels().size()) {
                // A row may still be bound to a position the shortened label list no longer has;
                // that write is dropped.
                settings.setLabel(position, s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        AddViewHolder(View view) {
            super(view);
            View.OnClickListener addListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings object notifies this fragment, which redraws the list.
                    settings.addIntervalOrSet();
                }
            };
            // The button and its text both add an interval or set.
            view.findViewById(R.id.button_add).setOnClickListener(addListener);
            view.findViewById(R.id.text_add_exercise).setOnClickListener(addListener);
        }
    }
}
