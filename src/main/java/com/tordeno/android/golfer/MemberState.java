package com.tordeno.android.golfer;

import android.content.Context;

import com.google.gson.Gson;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in member's state on the server (golfers/{id}/appstate), and the groups the member is in. */
public class MemberState {
    /** How long a loaded state stays fresh. */
    static final long REFRESH_INTERVAL_MS = 60 * 60 * 1000;

    public String firstName;
    public String lastName;
    public String memberNumber;

    private static MemberState current;
    private static long refreshedAt;

    public static MemberState getCurrent() {
        return current;
    }

    /** Reloads the state and the groups when they are older than the refresh interval; true when it did. */
    public static boolean refreshConditionally(Context context) {
        String memberId = Common.getMemberID(context);
        if (!Common.isStringValid(memberId) || System.currentTimeMillis() - refreshedAt < REFRESH_INTERVAL_MS)
            return false;
        refreshedAt = System.currentTimeMillis();
        Common.getRetrofit(context).create(MemberService.class).loadMemberState(memberId).enqueue(new Callback<MemberState>() {
            @Override
            public void onResponse(Call<MemberState> call, Response<MemberState> response) {
                if (response.body() != null)
                    current = response.body();
                refreshGroups(context, null);
            }

            @Override
            public void onFailure(Call<MemberState> call, Throwable t) {
                refreshedAt = 0;
            }
        });
        return true;
    }

    /** Loads the member's groups, keeps them ("group_list") and hands them to the app, which rebuilds the menu on a change. */
    public static void refreshGroups(Context context, Runnable onLoaded) {
        String memberId = Common.getMemberID(context);
        if (!Common.isStringValid(memberId))
            return;
        Common.getRetrofit(context).create(MemberService.class).loadMemberGroups(memberId).enqueue(new Callback<HashMap<String, String>>() {
            @Override
            public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                if (response.body() == null)
                    return;
                keepGroups(context, response.body());
                if (onLoaded != null)
                    onLoaded.run();
            }

            @Override
            public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
            }
        });
    }

    /** Keeps the groups (id to name) the server gave for the member. */
    public static void keepGroups(Context context, HashMap<String, String> groups) {
        String groupList = new Gson().toJson(groups);
        new SecurePreferences(context, "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).put("group_list", groupList);
        ApplicationPS.getInstance().setCurrentGolferGroups(context, groupList);
    }
}
