/*
 * Lists MusicPlaylist entries as rows with a title, a tick for the selected playlist, a separator
 * and a link button, and reports title taps to a registered listener. onCreateViewHolder gives
 * each row its own PlaylistClickListener. onBindViewHolder stores the row position in it, so a tap
 * calls OnItemClickListener.onItemClick with that position. setSelectedItem decides by id which
 * row shows the tick on the next bind, and setListener must be called for taps to reach anyone.
 * Row decorations depend on ids compared with string resources, such as the day-of-week id that
 * shows the separator.
 */
package com.selroza.timerSetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.IntervalTimer;

import com.selroza.R;
import com.selroza.general.MyApplication;
import com.selroza.music.MusicPlaylist;

import app.util2.AppUtils;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    private List<MusicPlaylist> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Matched against rows by id, not by reference, when deciding where the tick goes.
     */
    private MusicPlaylist selectedItem = null;
    private boolean hasSelection = false;
    private Context context;
    private IntervalTimer settings;

    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_ADDBUTTON = 1;

    PlaylistAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.settings = MyApplication.getActiveTimer();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to the playlist row, so onCreateViewHolder only receives
        // ITEM_TYPE_ITEM from here.
        return ITEM_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ITEM_TYPE_ITEM:
                PlaylistItemViewHolder item = (PlaylistItemViewHolder) holder;
                // Stored per holder so the listener reports the position of the row it was last
                // bound to.
                item.clickListener.setPosition(position);
                if (!items.get(position).equals("")) {
                    item.titleView.setText(items.get(position).getTitle());
                } else {
                    item.titleView.setText("");
                }

                // With no selection the tick is left untouched, so it keeps the hidden state set
                // in the holder constructor or whatever its previous bind left.
                if (selectedItem != null) {
                    if (selectedItem.getId().equals(items.get(position).getId())) {
                        item.tickView.setVisibility(View.VISIBLE);
                    } else {
                        item.tickView.setVisibility(View.INVISIBLE);
                    }
                }

                // Only the playlist whose id matches the day-of-week resource draws the separator
                // line.
                if (items.get(position).getId().equals(AppUtils.getString(R.string.music_id_dayofweek))) {
                    item.separatorView.setVisibility(View.VISIBLE);
                } else {
                    item.separatorView.setVisibility(View.INVISIBLE);
                }

                // A new listener is made on every bind; openLink reads the adapter position at
                // click time.
                item.linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(item);
                    }
                });
                // The link is hidden for the none entry, the same-as-main entry and a custom entry
                // whose url is empty; a custom entry with a non-empty url, like every other entry,
                // shows it.
                if (items.get(position).getId().equals(AppUtils.getString(R.string.music_id_none))
                        || (items.get(position).getId().equals(AppUtils.getString(R.string.music_id_custom)) && items.get(position).getUrl().equals(""))
                        || items.get(position).getId().equals(AppUtils.getString(R.string.music_id_sameasmain))
                ) {
                    item.linkButton.setVisibility(View.INVISIBLE);
                } else {
                    item.linkButton.setVisibility(View.VISIBLE);
                }
                break;
            case ITEM_TYPE_ADDBUTTON:
                PlaylistAddViewHolder add = (PlaylistAddViewHolder) holder;
                add.clickListener.setPosition(position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case ITEM_TYPE_ITEM:
                view = inflater.inflate(R.layout.music_playlists_list_item, parent, false);
                return new PlaylistItemViewHolder(view, new PlaylistClickListener());
            case ITEM_TYPE_ADDBUTTON:
                view = inflater.inflate(R.layout.timer_setup_labels_list_add, parent, false);
                return new PlaylistAddViewHolder(view, new PlaylistClickListener());
        }

        return null;
    }

    /**
     * Takes effect on the next bind; nothing here notifies the adapter, so callers must refresh
     * the rows themselves.
     */
    public void setSelectedItem(MusicPlaylist item) {
        selectedItem = item;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private void openLink(RecyclerView.ViewHolder holder) {
        // Reads the position at click time, so a row that moved since binding still opens its own
        // playlist's url.
        String url = items.get(holder.getAdapterPosition()).getUrl();
        AppUtils.openUrl(context, url);
    }

    /**
     * Until a listener is set, PlaylistClickListener drops taps on titles.
     */
    void setListener(PlaylistAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView tickView;
        View separatorView;
        public PlaylistClickListener clickListener;
        ImageView linkButton;

        PlaylistItemViewHolder(View view, PlaylistClickListener clickListener) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.playlistItemText);
            tickView = (ImageView) view.findViewById(R.id.image_tick);
            tickView.setVisibility(View.INVISIBLE);
            separatorView = view.findViewById(R.id.separatorLine);
            separatorView.setVisibility(View.INVISIBLE);
            this.clickListener = clickListener;
            // Only the title takes row taps; the link button gets its own listener in
            // onBindViewHolder.
            titleView.setOnClickListener(this.clickListener);
            linkButton = (ImageView) view.findViewById(R.id.button_music_link);
        }
    }

    private class PlaylistClickListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    public class PlaylistAddViewHolder extends RecyclerView.ViewHolder {
        final ImageView addButton;
        final TextView addText;
        public PlaylistClickListener clickListener;

        PlaylistAddViewHolder(View view, PlaylistClickListener clickListener) {
            super(view);
            this.addButton = (ImageView) view.findViewById(R.id.button_add);
            this.addText = (TextView) view.findViewById(R.id.text_add_exercise);
            this.clickListener = clickListener;
            this.clickListener.setPosition(getAdapterPosition());

            this.addButton.setOnClickListener(this.clickListener);
            this.addText.setOnClickListener(this.clickListener);
        }
    }
}
