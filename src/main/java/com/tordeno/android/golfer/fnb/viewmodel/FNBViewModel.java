/*
 * Holds the state of one menu screen: the menu, a displayed item list, the golfer's favorites and
 * past orders for that menu, and a shopping cart. Favorites and past orders come from
 * FNBRepository as LiveData that fill in once their requests finish. Cart and favorite changes
 * mutate the held object in place and rerun cart totals where needed. They then call setValue with
 * that same object so observers are notified. Instances must come from getFactory, since the
 * constructor is private and needs the golfer id and the menu.
 */
package com.tordeno.android.golfer.fnb.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tordeno.android.golfer.fnb.models.FNBCart;
import com.tordeno.android.golfer.fnb.models.FNBHistoricalOrder;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.models.FNBOrder;
import com.tordeno.android.golfer.fnb.repository.FNBRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * view model for fnb menu
 * holds values for list of menu items and the shopping cart
 */
public class FNBViewModel extends AndroidViewModel {
    /**
     * Filled only by the screen through setItems; nothing in this class loads it.
     */
    private MutableLiveData<ArrayList<FNBItem>> mItems;
    private MutableLiveData<ArrayList<FNBItem>> mFavoriteItems;
    private MutableLiveData<ArrayList<FNBHistoricalOrder>> mHistoricalOrders;
    private String mGolferId, mMenuId;
    private MutableLiveData<FNBCart> mCart;
    private FNBMenu mMenu;

    private FNBRepository mRepository;

    /**
     * menu must not be null, since its menuId is read at once. Both repository requests start
     * here, so each new view model fetches favorites and past orders once. The repository's
     * LiveData replace the empty ones created just above.
     */
    private FNBViewModel(@NonNull Application application, String golferId, FNBMenu menu) {
        super(application);
        mItems = new MutableLiveData<>();
        mFavoriteItems = new MutableLiveData<>();
        mHistoricalOrders = new MutableLiveData<>();
        mCart = new MutableLiveData<>();
        // This is a separate repository, not the shared one from getInstance.
        mRepository = new FNBRepository(application);

        mGolferId = golferId;
        mMenu = menu;
        mMenuId = mMenu.menuId;
        mFavoriteItems = mRepository.getFavorites(mGolferId, mMenuId);
        mHistoricalOrders = mRepository.getHistoricalOrders(mGolferId, mMenuId);

        // The cart starts with its menu set and an empty item list.
        FNBCart cart = new FNBCart();
        cart.menu = mMenu;
        mCart.setValue(cart);
    }

    public static ViewModelProvider.Factory getFactory(final Application application, final String golferId, final FNBMenu menu) {
        // The factory ignores modelClass and always builds an FNBViewModel through an unchecked
        // cast, so it must only be used to request that class.
        return new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new FNBViewModel(application, golferId, menu);
            }
        };
    }

    public FNBMenu getMenu() {
        return mMenu;
    }

    public void setItems(ArrayList<FNBItem> items) {
        mItems.setValue(items);
    }

    public LiveData<ArrayList<FNBItem>> getItems() {
        return mItems;
    }

    public LiveData<FNBCart> getCart() {
        return mCart;
    }

    /**
     * Each call appends a new entry, so adding an equal item twice gives two entries rather than a
     * higher quantity. If the cart has no value, nothing happens.
     */
    public void addItemToCart(FNBItem item) {
        FNBCart cart = mCart.getValue();
        if (cart != null) {
            if (cart.items == null) {
                cart.items = new ArrayList<>();
            }
            cart.items.add(item);
            cart.updateCartCalculations();
            mCart.setValue(cart);
        }
    }

    /**
     * Removes only the first entry equal to item. The loop returns right after the removal, so the
     * list is never iterated past the change. With no match, totals are still recalculated but
     * observers are not notified.
     */
    public void removeItemFromCart(FNBItem item) {
        if (mCart.getValue() == null) return;

        for (FNBItem cartItem: mCart.getValue().items) {
            if (cartItem.equals(item)) {
                mCart.getValue().items.remove(item);
                mCart.getValue().updateCartCalculations();
                mCart.setValue(mCart.getValue());
                return;
            }
        }
        mCart.getValue().updateCartCalculations();
    }

    /**
     * Changes only the first equal entry. The quantity is stored as given, so zero keeps the item
     * in the cart with that quantity.
     */
    public void updateItemQuantityFromCart(FNBItem item, int quantity) {
        if (mCart.getValue() == null) return;

        Iterator<FNBItem> iterator = mCart.getValue().items.iterator();
        while (iterator.hasNext()) {
            FNBItem cartItem = iterator.next();
            if (cartItem.equals(item)) {
                cartItem.quantity = quantity;
                mCart.getValue().updateCartCalculations();
                mCart.setValue(mCart.getValue());
                return;
            }
        }
    }

    public LiveData<ArrayList<FNBItem>> getFavorites() {
        return mFavoriteItems;
    }

    public void addFavoriteItem(final FNBItem item) {
        // The item is marked and the favorites list updated only after a successful response. An
        // error status or a failure leaves both unchanged.
        mRepository.addFavoriteItem(mGolferId, mMenuId, String.valueOf(item.itemId), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    item.isFavorite = true;
                    updateFavoriteItems(item);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public void removeFavoriteItem(final FNBItem item) {
        mRepository.removeFavoriteItem(mGolferId, mMenuId, String.valueOf(item.itemId), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    item.isFavorite = false;
                    updateFavoriteItems(item);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing until favorites have loaded, and also if they loaded as null. Adding appends
     * the item object itself, while removing matches by itemId and drops the first match. For
     * example, with favorites holding items 3 and 5, unfavoriting 5 removes it and observers get a
     * list with only 3.
     */
    private void updateFavoriteItems(FNBItem item) {
        if (mFavoriteItems.getValue() == null) return;

        if (item.isFavorite) {
            mFavoriteItems.getValue().add(item);
            mFavoriteItems.setValue(mFavoriteItems.getValue());
            return;
        }

        for (FNBItem fav: mFavoriteItems.getValue()) {
            if (fav.itemId == item.itemId) {
                mFavoriteItems.getValue().remove(fav);
                mFavoriteItems.setValue(mFavoriteItems.getValue());
                return;
            }
        }
    }

    public LiveData<ArrayList<FNBHistoricalOrder>> getHistoricalOrders() {
        return mHistoricalOrders;
    }

    /**
     * Recalculates the cart with the new percentage. If the cart has no value, the call is
     * ignored.
     */
    public void updateGratuity(BigDecimal gratuityPercentage) {
        FNBCart cart = mCart.getValue();
        if (cart != null) {
            cart.gratuityPercentage = gratuityPercentage;
            cart.updateCartCalculations();
            mCart.setValue(cart);
        }
    }

    /**
     * The order is passed in rather than built from the cart here, and the callback receives the
     * raw result.
     */
    public void submitFnbOrder(FNBOrder order, Callback<ResponseBody> callback) {
        mRepository.submitFnbOrder(mGolferId, mMenuId, order, callback);
    }
}
