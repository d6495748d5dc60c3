package app.timerlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per TimerListItem: a round icon in the timer's colour holding the row number, the
 * name, the total time and the exercise labels. Rows can be selected for the action mode; a
 * selected row is activated and its icon turns over to show a tick. The list is the caller's own
 * object and is never copied, so the caller changes it in place and then calls notifyDataChanged.
 */
public class TimerListAdapter extends RecyclerView.Adapter<TimerListAdapter.TimerViewHolder> {
  private static final int FLIP_DURATION = 150;
  private static final int SELECTED_ICON_COLOR = Color.GRAY;

  private final LayoutInflater inflater;
  /**
   * Elements must be TimerListItem; onBindViewHolder casts each one.
   */
  private final List items;
  private final ItemListener listener;
  /**
   * Keyed by adapter position, not by timer.
   */
  private final SparseBooleanArray selectedItems = new SparseBooleanArray();
  /**
   * Positions whose icon currently shows the tick. A row whose selection differs from this turns
   * its icon over on the next bind.
   */
  private final SparseBooleanArray tickShown = new SparseBooleanArray();

  public interface ItemListener {
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onIconClick(int position);
  }

  public TimerListAdapter(Context context, List items, ItemListener listener) {
    this.inflater = LayoutInflater.from(context);
    this.items = items;
    this.listener = listener;
  }

  @Override
  public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new TimerViewHolder(inflater.inflate(R.layout.timer_list_item, parent, false));
  }

  @Override
  public void onBindViewHolder(TimerViewHolder holder, int position) {
    TimerListItem item = (TimerListItem) items.get(position);
    boolean selected = selectedItems.get(position, false);

    holder.nameView.setText(item.getName());
    holder.totalView.setText(item.getTotalText());
    holder.labelsView.setText(item.getLabels());
    // A timer without labels hides the line instead of leaving it blank.
    holder.labelsView.setVisibility(item.getLabels().isEmpty() ? View.GONE : View.VISIBLE);
    // An unread timer is drawn faded, a selected one activated (the row background shows it). The
    // row's own alpha is left to the item animator.
    float alpha = item.isActive() ? 1f : 0.5f;
    holder.nameView.setAlpha(alpha);
    holder.totalView.setAlpha(alpha);
    holder.labelsView.setAlpha(alpha);
    holder.iconView.setAlpha(alpha);
    holder.itemView.setActivated(selected);

    GradientDrawable circle = new GradientDrawable();
    circle.setShape(GradientDrawable.OVAL);
    circle.setColor(selected ? SELECTED_ICON_COLOR : item.getColor());
    holder.iconView.setBackground(circle);
    holder.iconView.setText(selected ? "\u2713" : String.valueOf(item.getNumber()));

    // A recycled holder may still be turning from its last bind; cancelling keeps that animation
    // from overwriting the rotation set below.
    holder.iconView.animate().cancel();
    // Flips once per change: tickShown is updated here, so binding a row again with the same
    // selection shows the icon flat at once.
    if (selected != tickShown.get(position, false)) {
      if (selected) {
        tickShown.put(position, true);
      } else {
        tickShown.delete(position);
      }
      // Starts edge-on at 90° and turns to 0° over 150 ms, so the new face appears as it turns in.
      holder.iconView.setRotationY(90f);
      holder.iconView.animate().rotationY(0f).setDuration(FLIP_DURATION);
    } else {
      holder.iconView.setRotationY(0f);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void toggleSelection(int position) {
    if (selectedItems.get(position, false)) {
      selectedItems.delete(position);
    } else {
      selectedItems.put(position, true);
    }
    notifyItemChanged(position);
  }

  public int getSelectedCount() {
    return selectedItems.size();
  }

  /**
   * Selected positions in ascending order.
   */
  public List<Integer> getSelectedPositions() {
    ArrayList<Integer> positions = new ArrayList<>(selectedItems.size());
    for (int i = 0; i < selectedItems.size(); i++) {
      // SparseBooleanArray keeps its keys sorted, which gives the ascending order.
      positions.add(selectedItems.keyAt(i));
    }
    return positions;
  }

  /**
   * Deselects every row; icons that show a tick turn back over when the rows are bound again.
   */
  public void clearSelection() {
    selectedItems.clear();
    // Rebinds every row, which turns back each icon still showing a tick.
    notifyDataSetChanged();
  }

  /**
   * Forgets which icons show a tick, so no row turns its icon over on its next bind. The selection
   * itself is kept.
   */
  public void resetTickState() {
    // Nothing is rebound here; the change shows on later binds.
    tickShown.clear();
  }

  public void removeItem(int position) {
    items.remove(position);
    notifyItemRemoved(position);
  }

  public void notifyDataChanged() {
    notifyDataSetChanged();
  }

  public class TimerViewHolder extends RecyclerView.ViewHolder {
    final TextView iconView;
    final TextView nameView;
    final TextView totalView;
    final TextView labelsView;

    TimerViewHolder(View view) {
      super(view);
      iconView = view.findViewById(R.id.timer_icon);
      nameView = view.findViewById(R.id.timer_name);
      totalView = view.findViewById(R.id.timer_total_time);
      labelsView = view.findViewById(R.id.timer_labels);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // NO_POSITION when the row has no current adapter position, e.g. while it is being
          // removed; such clicks are dropped.
          int position = getBindingAdapterPosition();
          if (position != RecyclerView.NO_POSITION) {
            listener.onItemClick(position);
          }
        }
      });
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          int position = getBindingAdapterPosition();
          if (position != RecyclerView.NO_POSITION) {
            listener.onItemLongClick(position);
          }
          // Returning true consumes the long press, so no click follows it.
          return true;
        }
      });
      // The icon's own listener takes its taps, so they reach onIconClick and not onItemClick.
      iconView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = getBindingAdapterPosition();
          if (position != RecyclerView.NO_POSITION) {
            listener.onIconClick(position);
          }
        }
      });
    }
  }
}
