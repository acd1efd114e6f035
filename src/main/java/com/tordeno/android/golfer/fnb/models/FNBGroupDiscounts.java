package com.tordeno.android.golfer.fnb.models;

import java.math.BigDecimal;

/**
 * A discount the member's group gets, in percent of the subtotal. calculatedDiscount is the amount
 * the cart worked out.
 */
public class FNBGroupDiscounts {
    public String groupName;
    public BigDecimal discount;
    public BigDecimal calculatedDiscount = BigDecimal.ZERO;

    public FNBGroupDiscounts() { }

    public BigDecimal getDiscount() {
        return discount != null ? discount : BigDecimal.ZERO;
    }
}
