/*
 * Carries a checkout's receival time choices and the member's group discounts.
 */
package com.tordeno.android.golfer.fnb.models;

import java.util.ArrayList;

public class FNBCheckoutInfo {
    public ArrayList<String> receivalTimes;
    public ArrayList<FNBGroupDiscounts> groupDiscounts;

    public FNBCheckoutInfo() { }
}
