/*
 * Looks up the member's HID mobile key invitation and, when the server returns a code, stores it
 * in SecurePreferences and starts HID mobile access. The call is asynchronous: redeemHIDInvitation
 * returns at once and the callback does the storing.
 */
package com.tordeno.android.golfer.entities;

import android.app.Activity;

import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.SecurePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The member's invitation to a HID mobile key (MemberService.hidCheck). */
public class MemberHIDInvitation {
    public String invitationCode;

    /** Asks the server for the member's invitation; a new one is kept and starts the mobile keys. */
    public static void redeemHIDInvitation(Activity activity) {
        String memberId = Common.getMemberID(activity);
        // Without a member id there is nothing to look up, so no request is made.
        if (!Common.isStringValid(memberId))
            return;
        Common.getRetrofit(activity).create(MemberService.class).hidCheck(memberId).enqueue(new Callback<MemberHIDInvitation>() {
            @Override
            public void onResponse(Call<MemberHIDInvitation> call, Response<MemberHIDInvitation> response) {
                // Any non-empty code is written under "hid_invitation_code", replacing a stored
                // one.
                if (response.body() != null && Common.isStringValid(response.body().invitationCode)) {
                    new SecurePreferences(activity, "secure-preferences", Common.SECURE_PREFERENCES_KEY, true)
                            .put("hid_invitation_code", response.body().invitationCode);
                    HIDMobileAccess.getInstance(activity.getApplicationContext());
                }
            }

            // A failed request leaves any stored code as it was and shows nothing.
            @Override
            public void onFailure(Call<MemberHIDInvitation> call, Throwable t) {
            }
        });
    }
}
