package com.tordeno.android.golfer.entities;

import android.content.Context;
import android.graphics.Color;

import com.tordeno.android.util.Common;
import com.tordeno.android.util.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One entry of the config's PacesetterHomeDetails / PacesetterMainMenuDetails "default" lists, in one of two forms:
 * - a string "Title|Subtitle|launcher|arg0|arg1|...": the title shown, a subtitle (may be empty), the launcher key
 *   of LauncherFactory and the launcher's arguments. The title may end with attributes in braces,
 *   "Title{bg=#2E7D32;fg=#FFFFFF;group=Board;req=login,location;inactive}": button colours, the member group that
 *   may see it, launch requirements (Common.processViewRequirements) and "not available yet" (see MenuItem).
 * - an array ["Title{...}|Subtitle", "Sub one|...|launcher|args", ...]: a button whose sub-items are offered in a
 *   chooser.
 */
public class ExecutableAction {
    private final String title;
    private final String subtitle;
    private final String action;
    private final ArrayList<String> args;
    private final ArrayList<ExecutableAction> subDetails = new ArrayList<>();

    public ExecutableAction(String actionString) {
        String[] parts = actionString.split("\\|", -1);
        title = parts[0];
        subtitle = parts.length > 1 ? parts[1] : "";
        action = parts.length > 2 ? parts[2] : "";
        args = parts.length > 3 ? new ArrayList<>(Arrays.asList(parts).subList(3, parts.length)) : null;
    }

    public static ExecutableAction createFromArray(JSONArray array) throws JSONException {
        if (array.length() == 0)
            return null;
        ExecutableAction parent = new ExecutableAction(array.getString(0));
        for (int i = 1; i < array.length(); i++)
            parent.subDetails.add(new ExecutableAction(array.getString(i)));
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAction() {
        return action;
    }

    public ArrayList<String> getArgs() {
        return args;
    }

    public int getButtonBackgroundColor() {
        return color("bg", Color.WHITE);
    }

    public int getButtonTitleColor() {
        return color("fg", Color.BLACK);
    }

    /** The sub-items the signed-in member may see. */
    public ArrayList<ExecutableAction> getPermissionedSubDetailsWithContext(Context context) {
        ArrayList<ExecutableAction> permitted = new ArrayList<>();
        for (ExecutableAction sub : subDetails)
            if (Common.hasViewPermission(context, sub.getTitle()))
                permitted.add(sub);
        return permitted;
    }

    private int color(String attribute, int fallback) {
        String value = MenuItem.attributes(title).optString(attribute, null);
        return value == null ? fallback : Common.getColorFromString(value, true);
    }
}
