package com.tordeno.android.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.location.ApplicationPS;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Builds the sliding menu from the config's PacesetterMainMenuDetails (key "main"): one row per entry the member
 * may see; an entry with sub-items shows as a section header with its sub-items below it.
 */
public class MenuBuilder {

    /** Opens a menu item's screen: the "not available" dialog for an inactive item, else its launcher once its requirements are met. */
    public static class ButtonListener implements View.OnClickListener {
        private final Activity activity;
        private final MenuItem item;

        public ButtonListener(Activity activity, MenuItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (!Common.isMenuItemActive(item.title)) {
                Common.showFeatureUnavailableDialog(activity);
                return;
            }
            Common.processViewRequirements(activity, item.getLaunchRequirements(), new Common.RequirementsMetListener() {
                @Override
                public void onRequirementsMet() {
                    LauncherFactory.CreateLauncher(activity, v, true, item.title, item.subtitle, item.action, item.argsArray()).run();
                }

                @Override
                public void onRequirementsNotMet() {
                }
            });
        }
    }

    public static SlidingMenu makeMenu(Activity activity, String key, SlidingMenu.OnOpenListener onOpenListener) {
        SlidingMenu menu = new SlidingMenu(activity);
        menu.setMenu(getMenuContentView(activity, key, 0));
        if (onOpenListener != null)
            menu.setOnOpenListener(onOpenListener);
        return menu;
    }

    /** The menu's content; headerLayout (0 for none) is shown above the entries. */
    public static View getMenuContentView(Activity activity, String key, int headerLayout) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.sliding_menu, null);
        LinearLayout entries = content.findViewById(R.id.menu_entries);
        if (headerLayout != 0)
            entries.addView(inflater.inflate(headerLayout, entries, false));
        ArrayList<ExecutableAction> details = "main".equals(key) ? ApplicationPS.getInstance().getMainMenuDetails() : new ArrayList<>();
        int sectionColor = ApplicationPS.getInstance().getMenuSectionColor();
        int sectionFontColor = ApplicationPS.getInstance().getMenuSectionFontColor();
        for (ExecutableAction detail : details) {
            if (!Common.hasViewPermission(activity, detail.getTitle()))
                continue;
            TextView row = (TextView) inflater.inflate(R.layout.sliding_menu_item, entries, false);
            row.setText(MenuItem.stripAttributes(detail.getTitle()));
            entries.addView(row);
            ArrayList<ExecutableAction> subDetails = detail.getPermissionedSubDetailsWithContext(activity);
            if (subDetails.isEmpty()) {
                listen(activity, row, detail);
                continue;
            }
            row.setBackgroundColor(sectionColor);
            row.setTextColor(sectionFontColor);
            for (ExecutableAction sub : subDetails) {
                TextView subRow = (TextView) inflater.inflate(R.layout.sliding_menu_item, entries, false);
                subRow.setText(MenuItem.stripAttributes(sub.getTitle()));
                entries.addView(subRow);
                listen(activity, subRow, sub);
            }
        }
        return content;
    }

    private static void listen(Activity activity, View row, ExecutableAction action) {
        try {
            row.setOnClickListener(new ButtonListener(activity, MenuItem.CreateFromExecutableAction(action)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
