package com.tordeno.android.util;

import com.tordeno.android.golfer.entities.ExecutableAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A launchable entry of the home screen or the sliding menu, with the attributes its title carries (see ExecutableAction). */
public class MenuItem {
    public final String title;
    public final String subtitle;
    public final String action;
    public final ArrayList<String> args;
    private final JSONObject attributes;

    private MenuItem(ExecutableAction executableAction, JSONObject attributes) {
        this.title = executableAction.getTitle();
        this.subtitle = executableAction.getSubtitle();
        this.action = executableAction.getAction();
        this.args = executableAction.getArgs();
        this.attributes = attributes;
    }

    /** Throws when the title's attributes are not well formed. */
    public static MenuItem CreateFromExecutableAction(ExecutableAction executableAction) throws JSONException {
        return new MenuItem(executableAction, parseAttributes(executableAction.getTitle()));
    }

    /** The title without its attributes: "Dining{bg=#2E7D32}" gives "Dining". */
    public static String stripAttributes(String title) {
        int brace = title.indexOf('{');
        return (brace < 0 ? title : title.substring(0, brace)).trim();
    }

    /** The title's attributes; none when they are not well formed. */
    public static JSONObject attributes(String title) {
        try {
            return parseAttributes(title);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject parseAttributes(String title) throws JSONException {
        JSONObject attributes = new JSONObject();
        int open = title.indexOf('{');
        if (open < 0)
            return attributes;
        int close = title.lastIndexOf('}');
        if (close < open)
            throw new JSONException("Unclosed attributes in " + title);
        for (String attribute : title.substring(open + 1, close).split(";")) {
            if (attribute.trim().isEmpty())
                continue;
            int eq = attribute.indexOf('=');
            attributes.put((eq < 0 ? attribute : attribute.substring(0, eq)).trim(), eq < 0 ? "" : attribute.substring(eq + 1).trim());
        }
        return attributes;
    }

    /** The requirements to meet before launching ({req=login,location}). */
    public JSONArray getLaunchRequirements() {
        JSONArray requirements = new JSONArray();
        String req = attributes.optString("req", "");
        for (String r : req.split(","))
            if (!r.trim().isEmpty())
                requirements.put(r.trim());
        return requirements;
    }

    public String[] argsArray() {
        return args == null ? null : args.toArray(new String[0]);
    }
}
