// Stand-in for HorizontalCalendar's HorizontalCalendar (the library is not served here): one cell per day of a range in a HorizontalCalendarView.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

/**
 * Each cell shows month (top), day of month (middle) and weekday (bottom). Days the predicate
 * disables take its style and ignore clicks; a click on another day selects it and tells the
 * listener. Styles are read when cells are bound, so changes show after refresh().
 */
public class HorizontalCalendar {

    private final HorizontalCalendarView calendarView;
    private final List<Calendar> dates = new ArrayList<>();
    private final int numberOfDatesOnScreen;
    private final boolean showTopText;
    private final HorizontalCalendarPredicate disablePredicate;
    private final CalendarItemStyle defaultStyle = new CalendarItemStyle();
    private final CalendarItemStyle selectedItemStyle = new CalendarItemStyle();
    private HorizontalCalendarListener calendarListener;
    private int selectedPosition = -1;

    private HorizontalCalendar(Builder builder, HorizontalCalendarView view) {
        calendarView = view;
        numberOfDatesOnScreen = builder.numberOfDatesOnScreen;
        showTopText = builder.config.showTopText;
        disablePredicate = builder.disablePredicate;
        if (builder.config.textColorNormal != null) {
            int c = builder.config.textColorNormal;
            defaultStyle.setColorTopText(c).setColorMiddleText(c).setColorBottomText(c);
        }
        if (builder.config.textColorSelected != null) {
            int c = builder.config.textColorSelected;
            selectedItemStyle.setColorTopText(c).setColorMiddleText(c).setColorBottomText(c);
        }

        Calendar day = startOfDay(builder.startDate);
        Calendar last = startOfDay(builder.endDate);
        while (!day.after(last)) {
            dates.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar selected = startOfDay(builder.defaultSelectedDate != null
                ? builder.defaultSelectedDate : Calendar.getInstance());
        for (int i = 0; i < dates.size(); i++) {
            if (dates.get(i).equals(selected)) {
                selectedPosition = i;
                break;
            }
        }

        calendarView.setAdapter(new DaysAdapter());
        calendarView.clearOnScrollListeners();
        calendarView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (calendarListener != null) {
                    calendarListener.onCalendarScroll(calendarView, dx, dy);
                }
            }
        });
        if (selectedPosition >= 0) {
            // Here the selected day is only scrolled into view, not centred, unlike the
            // HorizontalCalendar library, which keeps the selected day in the middle of the
            // screen.
            calendarView.scrollToPosition(selectedPosition);
        }
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public CalendarItemStyle getDefaultStyle() {
        return defaultStyle;
    }

    public CalendarItemStyle getSelectedItemStyle() {
        return selectedItemStyle;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        calendarListener = listener;
    }

    public HorizontalCalendarView getCalendarView() {
        return calendarView;
    }

    /** The selected day, or null when the default date was outside the range. */
    public Calendar getSelectedDate() {
        return selectedPosition >= 0 ? (Calendar) dates.get(selectedPosition).clone() : null;
    }

    /** Re-binds every cell, so style and predicate changes show. */
    public void refresh() {
        RecyclerView.Adapter<?> adapter = calendarView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isDisabled(int position) {
        return disablePredicate != null && disablePredicate.test((Calendar) dates.get(position).clone());
    }

    private static final class DayHolder extends RecyclerView.ViewHolder {
        final TextView top;
        final TextView middle;
        final TextView bottom;

        DayHolder(LinearLayout cell, TextView top, TextView middle, TextView bottom) {
            super(cell);
            this.top = top;
            this.middle = middle;
            this.bottom = bottom;
        }
    }

    private final class DaysAdapter extends RecyclerView.Adapter<DayHolder> {
        private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            TextView top = new TextView(context);
            TextView middle = new TextView(context);
            middle.setTextSize(20f);
            TextView bottom = new TextView(context);
            cell.addView(top);
            cell.addView(middle);
            cell.addView(bottom);
            cell.setLayoutParams(new RecyclerView.LayoutParams(cellWidth(parent), ViewGroup.LayoutParams.MATCH_PARENT));
            return new DayHolder(cell, top, middle, bottom);
        }

        private int cellWidth(ViewGroup parent) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            return width > 0 && numberOfDatesOnScreen > 0 ? width / numberOfDatesOnScreen
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            Calendar date = dates.get(position);
            holder.top.setText(monthFormat.format(date.getTime()));
            holder.top.setVisibility(showTopText ? View.VISIBLE : View.GONE);
            holder.middle.setText(dayFormat.format(date.getTime()));
            holder.bottom.setText(weekdayFormat.format(date.getTime()));

            boolean disabled = isDisabled(position);
            CalendarItemStyle style = disabled ? disablePredicate.style()
                    : position == selectedPosition ? selectedItemStyle : defaultStyle;
            applyColor(holder.top, style.getColorTopText(), defaultStyle.getColorTopText());
            applyColor(holder.middle, style.getColorMiddleText(), defaultStyle.getColorMiddleText());
            applyColor(holder.bottom, style.getColorBottomText(), defaultStyle.getColorBottomText());
            Drawable background = style.getBackground() != null ? style.getBackground() : defaultStyle.getBackground();
            holder.itemView.setBackground(background);

            holder.itemView.setEnabled(!disabled);
            holder.itemView.setOnClickListener(disabled ? null : v -> {
                int clicked = holder.getBindingAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION || isDisabled(clicked)) {
                    return;
                }
                // A click selects the day where it stands, with no scroll. The HorizontalCalendar
                // library instead scrolls the clicked day to the centre and reports the selection.
                selectedPosition = clicked;
                notifyDataSetChanged();
                if (calendarListener != null) {
                    calendarListener.onDateSelected((Calendar) dates.get(clicked).clone(), clicked);
                }
            });
        }

        private void applyColor(TextView view, Integer color, Integer fallback) {
            if (color != null) {
                view.setTextColor(color);
            } else if (fallback != null) {
                view.setTextColor(fallback);
            }
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private final ConfigBuilder config = new ConfigBuilder(this);
        private Calendar startDate;
        private Calendar endDate;
        private int numberOfDatesOnScreen = 5;
        private HorizontalCalendarPredicate disablePredicate;
        private Calendar defaultSelectedDate;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int numberOfItemsOnScreen) {
            this.numberOfDatesOnScreen = numberOfItemsOnScreen;
            return this;
        }

        public ConfigBuilder configure() {
            return config;
        }

        public Builder disableDates(HorizontalCalendarPredicate predicate) {
            this.disablePredicate = predicate;
            return this;
        }

        public Builder defaultSelectedDate(Calendar date) {
            this.defaultSelectedDate = date;
            return this;
        }

        public HorizontalCalendar build() {
            if (startDate == null || endDate == null) {
                throw new IllegalStateException("range(startDate, endDate) must be set");
            }
            HorizontalCalendarView view = activity.findViewById(viewId);
            if (view == null) {
                throw new IllegalStateException("No HorizontalCalendarView with the given id in the activity");
            }
            return new HorizontalCalendar(this, view);
        }
    }
}
