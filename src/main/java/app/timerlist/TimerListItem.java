package app.timerlist;

/**
 * One row of the timer list as TimerListAdapter shows it: the row number, the timer's name, total
 * time text, joined exercise labels and colour, and whether the timer is active (not unread).
 */
public class TimerListItem {
  /**
   * Number and colour start at 0 until set; 0 as a colour is fully transparent.
   */
  private int number;
  /**
   * Strings start empty rather than null, so the adapter's isEmpty check on labels works for a
   * fresh item.
   */
  private String name = "";
  private String totalText = "";
  private String labels = "";
  private int color;
  private boolean active = true;

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTotalText() {
    return totalText;
  }

  public void setTotalText(String totalText) {
    this.totalText = totalText;
  }

  public String getLabels() {
    return labels;
  }

  public void setLabels(String labels) {
    this.labels = labels;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
