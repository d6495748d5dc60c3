/*
 * Shows one editable text row per list entry, labels each row's hint with the localized full name
 * of a weekday, and writes typed text straight back into that list. onCreateViewHolder gives each
 * row its own click listener and text watcher. onBindViewHolder then points both at the row's
 * position before filling the field, so edits land in the right slot. The link button opens the
 * row's current text as a url through AppUtils. The list passed to the constructor is the shared
 * state: it is read when binding and overwritten item by item while the user types.
 */
package com.selroza.timerSetup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.selroza.R;
import com.selroza.music.MusicPlaylist;
import com.selroza.utilities.ClearableEditText;

import app.util2.AppUtils;

import java.util.List;
import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

public class LabelsAdapter extends RecyclerView.Adapter {
    /**
     * Entries are cast to CharSequence when bound and to String when opened as a link, so the list
     * holds strings; index 0 belongs to Monday.
     */
    private List items;
    private LayoutInflater inflater;
    private MusicPlaylist selectedItem = null;
    private Context context;

    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_ADDBUTTON = 1;

    public interface LabelsCallback {
    }

    LabelsAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Each entry gives one row, and rows are named through DayOfWeek.of(position + 1), which
        // throws for values outside 1 to 7, so more than seven entries make binding fail.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to the text-field row, so onCreateViewHolder only receives
        // ITEM_TYPE_ITEM from here.
        return ITEM_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ITEM_TYPE_ITEM:
                LabelViewHolder labelHolder = (LabelViewHolder) holder;
                // Positions are set before setText below because setText fires the watcher, which
                // must already point at this row; otherwise a recycled holder would write this
                // row's text into the slot it showed before.
                labelHolder.deleteListener.setPosition(position);
                labelHolder.textWatcher.setPosition(position);

                // Position 0 gives Monday and position 6 gives Sunday, in the device locale's
                // standalone full form, and the name becomes the field's hint.
                String item = DayOfWeek.of(position + 1).getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault());

                labelHolder.urlLayout.setHint(item);
                labelHolder.urlInput.setText((CharSequence) items.get(position));

                // A new listener is made on every bind; openLink reads the adapter position at
                // click time, not the position bound here.
                labelHolder.linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(labelHolder);
                    }
                });
                break;
            case ITEM_TYPE_ADDBUTTON:
                LabelAddViewHolder add = (LabelAddViewHolder) holder;
                add.clickListener.setPosition(position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case ITEM_TYPE_ITEM:
                view = inflater.inflate(R.layout.music_playlists_list_item_day_of_week, parent, false);
                // Each holder gets fresh listener objects, so the position each one stores belongs
                // to that holder alone.
                return new LabelViewHolder(view, new DeleteClickListener(), new LabelTextWatcher());
            case ITEM_TYPE_ADDBUTTON:
                view = inflater.inflate(R.layout.timer_setup_labels_list_add, parent, false);
                return new LabelAddViewHolder(view, new DeleteClickListener());
        }

        return null;
    }

    private void openLink(RecyclerView.ViewHolder holder) {
        // The url is whatever the row currently holds in the list, as trimmed by the text watcher.
        String url = (String) items.get(holder.getAdapterPosition());
        AppUtils.openUrl(context, url);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        TextInputLayout urlLayout;
        ClearableEditText urlInput;
        View separatorView;
        public DeleteClickListener deleteListener;
        ImageView linkButton;
        LabelTextWatcher textWatcher;

        LabelViewHolder(View view, DeleteClickListener deleteListener, LabelTextWatcher textWatcher) {
            super(view);
            this.deleteListener = deleteListener;
            this.textWatcher = textWatcher;
            urlLayout = (TextInputLayout) view.findViewById(R.id.input_layout_url);
            urlInput = (ClearableEditText) view.findViewById(R.id.input_url);
            // The watcher is attached once per holder and reused across rebinds; only its stored
            // position changes.
            urlInput.addTextChangedListener(textWatcher);
            separatorView = view.findViewById(R.id.separatorLine);
            // The separator line from the shared row layout stays hidden in this list.
            separatorView.setVisibility(View.INVISIBLE);
            linkButton = (ImageView) view.findViewById(R.id.button_music_link);

        }
    }

    private class DeleteClickListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // No callback is registered, so clicks are not forwarded.
        }
    }

    public class LabelAddViewHolder extends RecyclerView.ViewHolder {
        final ImageView addButton;
        final TextView addText;
        public DeleteClickListener clickListener;

        LabelAddViewHolder(View view, DeleteClickListener clickListener) {
            super(view);
            this.addButton = (ImageView) view.findViewById(R.id.button_add);
            this.addText = (TextView) view.findViewById(R.id.text_add_exercise);
            this.clickListener = clickListener;
            this.clickListener.setPosition(getAdapterPosition());

            this.addButton.setOnClickListener(this.clickListener);
            this.addText.setOnClickListener(this.clickListener);
        }
    }

    private class LabelTextWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes on every keystroke and trims, so a field showing "  abc " is stored as "abc"
            // while the field itself keeps the spaces.
            items.set(position, s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
