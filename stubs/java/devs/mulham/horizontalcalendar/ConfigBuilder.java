// Stand-in for HorizontalCalendar's ConfigBuilder (the library is not served here): text settings of the days, back to the Builder.
package devs.mulham.horizontalcalendar;

public class ConfigBuilder {
    private final HorizontalCalendar.Builder builder;
    boolean showTopText = true;
    Integer textColorNormal;
    Integer textColorSelected;

    ConfigBuilder(HorizontalCalendar.Builder builder) {
        this.builder = builder;
    }

    /** The top line holds the month name. */
    public ConfigBuilder showTopText(boolean show) {
        showTopText = show;
        return this;
    }

    public ConfigBuilder textColor(int textColorNormal, int textColorSelected) {
        this.textColorNormal = textColorNormal;
        this.textColorSelected = textColorSelected;
        return this;
    }

    public HorizontalCalendar.Builder end() {
        return builder;
    }
}
