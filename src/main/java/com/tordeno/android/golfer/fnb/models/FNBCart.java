package com.tordeno.android.golfer.fnb.models;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * The member's order while it is put together. Amounts are rounded to cents, half up:
 * subtotal = the items' totals; each group discount = subtotal x its percent; each service charge =
 * subtotal x its percent (only with a name); tax = (subtotal - discounts + service charges) x the
 * menu's tax percent; gratuity = subtotal x gratuityPercentage (a fraction, 0.15 for 15%) unless
 * tipping is off or declined; total = subtotal - discounts + service charges + tax + gratuity.
 */
public class FNBCart {
    public FNBMenu menu;
    public ArrayList<FNBItem> items = new ArrayList<>();
    public ArrayList<FNBGroupDiscounts> discounts = new ArrayList<>();

    public BigDecimal subtotal = BigDecimal.ZERO;
    public BigDecimal serviceCharge1 = BigDecimal.ZERO;
    public BigDecimal serviceCharge2 = BigDecimal.ZERO;
    public BigDecimal tax = BigDecimal.ZERO;
    public BigDecimal gratuity = BigDecimal.ZERO;
    public BigDecimal total = BigDecimal.ZERO;
    public BigDecimal gratuityPercentage = BigDecimal.ZERO;
    public boolean customGratuitySelected;
    public boolean declinedGratuity;

    public String deliverySelection;
    public String deliveryDaySelection;
    public String deliveryTimeSelection;
    public String comments;

    public FNBCart() { }

    public int itemCount() {
        int count = 0;
        for (FNBItem item : items) count += item.quantity;
        return count;
    }

    public void updateGroupDiscounts(ArrayList<FNBGroupDiscounts> groupDiscounts) {
        discounts = groupDiscounts != null ? groupDiscounts : new ArrayList<>();
        updateCartCalculations();
    }

    public void updateCartCalculations() {
        subtotal = BigDecimal.ZERO;
        for (FNBItem item : items) subtotal = subtotal.add(item.getTotalPriceAdjustment());

        BigDecimal discountTotal = BigDecimal.ZERO;
        for (FNBGroupDiscounts discount : discounts) {
            discount.calculatedDiscount = percentOf(subtotal, discount.getDiscount());
            discountTotal = discountTotal.add(discount.calculatedDiscount);
        }

        serviceCharge1 = serviceCharge(menu.serviceChargeName, menu.serviceChargePercentage);
        serviceCharge2 = serviceCharge(menu.serviceChargeName2, menu.serviceChargePercentage2);
        BigDecimal taxable = subtotal.subtract(discountTotal).add(serviceCharge1).add(serviceCharge2);
        tax = percentOf(taxable, menu.getTax());

        gratuity = BigDecimal.ZERO;
        if (menu.getTippingEnabled() && !declinedGratuity && gratuityPercentage != null) {
            gratuity = subtotal.multiply(gratuityPercentage).setScale(2, RoundingMode.HALF_UP);
        }
        total = taxable.add(tax).add(gratuity);
    }

    private BigDecimal serviceCharge(String name, BigDecimal percentage) {
        if (name == null || name.length() == 0 || percentage == null) return BigDecimal.ZERO;
        return percentOf(subtotal, percentage);
    }

    private static BigDecimal percentOf(BigDecimal amount, BigDecimal percent) {
        return amount.multiply(percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }
}
