package com.tordeno.android.golfer.clientforms;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A club form as the server sends it. Its elements and confirmation come in "config", a JSON text
 * {"confirm": "...", "elements": [...]}, which parseConfig reads into parsedElements.
 */
public class ClientForm {

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("header")
    public String header;

    @SerializedName("center_form_name")
    public int centerFormName;

    @SerializedName("notify")
    public String notify;

    @SerializedName("available")
    public boolean available;

    @SerializedName("next_available")
    public String nextAvailable;

    @SerializedName("config")
    public String config;

    /** Set by the form screen from its "provided_values" extra. */
    public transient String[] providedValues;

    public transient List<ClientFormElement> parsedElements = new ArrayList<>();

    private transient String confirm;

    private static class Config {
        String confirm;
        List<ClientFormElement> elements;
    }

    public void parseConfig() {
        parsedElements = new ArrayList<>();
        confirm = null;
        if (config == null || config.isEmpty()) return;

        Config parsed = new Gson().fromJson(config, Config.class);
        if (parsed == null) return;
        confirm = parsed.confirm;
        if (parsed.elements != null) parsedElements = parsed.elements;
    }

    /** The form's confirmation, or a plain one when its config has none. */
    public String getConfirm() {
        return confirm != null && !confirm.isEmpty() ? confirm : "Your form has been submitted.";
    }
}
