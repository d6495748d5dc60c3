/*
 * Binds a list of TimerHistoryElement objects to RecyclerView rows, one row per element, showing
 * the timer name, a start timestamp and a line with duration, hardness label and optional note.
 * The list passed to the constructor is kept by reference, so the owner can refill it and call
 * notifyDataSetChanged to refresh the rows. Row taps go to an OnItemClickListener with the row's
 * adapter position, which the owner maps back into the same list.
 */
package app.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;
import app.common.Clock;

import com.selroza.R;

import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

public class HistoryAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Raw List; every element is cast to TimerHistoryElement when a row is bound.
     */
    private List items;

    HistoryAdapter(Context context, List items, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public void bindItem(final HistoryViewHolder holder, int position) {
        LocalDateTime currentTime = Clock.now();
        LocalDateTime itemTime = ((TimerHistoryElement) this.items.get(position)).getStart();
        ((TimerHistoryElement) this.items.get(position)).getEnd();
        ChronoUnit daysUnit = ChronoUnit.DAYS;
        // Both times are truncated to midnight before taking the difference, so days counts
        // calendar-day boundaries: 23:50 yesterday against 00:10 now gives 1, not 0.
        Duration diff = Duration.between(itemTime.truncatedTo(daysUnit), currentTime.truncatedTo(daysUnit));
        long days = diff.toDays();
        int currentYear = LocalDate.now().getYear();

        String date;
        // A start on today's date shows only the time; a start in the current year shows the day
        // and short month, such as 5-Mar; older starts use the locale's short date style.
        if(days == 0) {
            date = ((TimerHistoryElement) this.items.get(position)).formatTime();
        } else if (itemTime.getYear() == currentYear) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d-MMM");
            date = itemTime.format(formatter);
        } else {
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

            date = itemTime.format(formatter);
        }

        String timerName = ((TimerHistoryElement) this.items.get(position)).getTimer().getName();
        String secondaryText = ((TimerHistoryElement) this.items.get(position)).formatDuration() + " - "
                + AppUtils.getHardnessLabel(((TimerHistoryElement) this.items.get(position)).getHardness());

        String note = ((TimerHistoryElement) this.items.get(position)).getNote();

        // With an empty note the secondary line stays as "duration - hardness".
        if(!note.isEmpty()) {
            secondaryText += " - " + note;
        }

        holder.nameText.setText(timerName);
        holder.timestampText.setText(date);
        holder.primaryText.setText(secondaryText);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind time,
                // so a holder that has moved after an update reports its current index.
                HistoryAdapter.this.listener.onItemClick(view, holder.getAdapterPosition());

            }
        });
        holder.container.setContentDescription(timerName);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.statistics_history_list_item, viewGroup, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    /**
     * Looks up the four row views once per inflated row so that binding does not repeat
     * findViewById.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        HistoryViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.timer_history_element_container);
            this.nameText = (TextView) itemView.findViewById(R.id.timer_name);
            this.timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            this.primaryText = (TextView) itemView.findViewById(R.id.txt_primary);
        }

        RelativeLayout container;
        TextView nameText;
        TextView timestampText;
        TextView primaryText;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }
}
