// Stand-in for HorizontalCalendar's CalendarItemStyle (the library is not served here): text colours and background of a day cell.
package devs.mulham.horizontalcalendar.model;

import android.graphics.drawable.Drawable;

/** A colour left unset is null: the cell then keeps the colour another style gives it. */
public class CalendarItemStyle {
    private Integer colorTopText;
    private Integer colorMiddleText;
    private Integer colorBottomText;
    private Drawable background;

    public CalendarItemStyle() {
    }

    public Integer getColorTopText() {
        return colorTopText;
    }

    public CalendarItemStyle setColorTopText(int color) {
        colorTopText = color;
        return this;
    }

    public Integer getColorMiddleText() {
        return colorMiddleText;
    }

    public CalendarItemStyle setColorMiddleText(int color) {
        colorMiddleText = color;
        return this;
    }

    public Integer getColorBottomText() {
        return colorBottomText;
    }

    public CalendarItemStyle setColorBottomText(int color) {
        colorBottomText = color;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public CalendarItemStyle setBackground(Drawable background) {
        this.background = background;
        return this;
    }
}
