/*
 * Wraps the Retrofit FNBService for favorites, past orders and order submission on one golfer's
 * menu. Read calls return a new MutableLiveData at once and fill it later from an enqueued
 * callback. Write calls hand the caller's Callback straight to the enqueued request. getInstance
 * keeps one shared instance, but the constructor is public, so other code can still build more.
 */
package com.tordeno.android.golfer.fnb.repository;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.tordeno.android.golfer.fnb.models.FNBHistoricalOrder;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBOrder;
import com.tordeno.android.golfer.fnb.services.FNBService;
import com.tordeno.android.util.Common;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FNBRepository {

    /**
     * Created lazily by getInstance, so only the Context of the first call decides how the shared
     * service is built.
     */
    private static FNBRepository fnbRepository;

    private FNBService fnbService;

    /**
     * Synchronized so that two threads racing on first use cannot each build an instance.
     */
    public static synchronized FNBRepository getInstance(Context context) {
        if (fnbRepository == null) {
            fnbRepository = new FNBRepository(context);
        }
        return fnbRepository;
    }

    public FNBRepository(Context context) {
        fnbService = Common.getRetrofit(context).create(FNBService.class);
    }

    /**
     * Returns before the request finishes. Observers see the list on success and null on a network
     * failure. They see no value at all when the server answers with an error status.
     */
    public MutableLiveData<ArrayList<FNBItem>> getFavorites(String golferId, String menuId) {
        final MutableLiveData<ArrayList<FNBItem>> favorites = new MutableLiveData<>();
        fnbService.getFavoritesForMenu(golferId, menuId).enqueue(new Callback<ArrayList<FNBItem>>() {
            @Override
            public void onResponse(Call<ArrayList<FNBItem>> call, Response<ArrayList<FNBItem>> response) {
                if (response.isSuccessful()) {
                    // setValue must run on the main thread. This holds while Retrofit delivers
                    // callbacks on Android's main thread, as it does by default.
                    favorites.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FNBItem>> call, Throwable t) {
                favorites.setValue(null);
            }
        });
        return favorites;
    }

    /**
     * Only enqueues the request, so the given callback must handle success, an error status and a
     * failure itself.
     */
    public void addFavoriteItem(String golferId, String menuId, String itemId, Callback<ResponseBody> callback) {
        fnbService.addFavoriteItem(golferId, menuId, itemId).enqueue(callback);
    }

    public void removeFavoriteItem(String golferId, String menuId, String itemId, Callback<ResponseBody> callback) {
        fnbService.removeFavoriteItem(golferId, menuId, itemId).enqueue(callback);
    }

    /**
     * Follows the same pattern as getFavorites: null on failure and no value on an error status.
     */
    public MutableLiveData<ArrayList<FNBHistoricalOrder>> getHistoricalOrders(String golferId, String menuId) {
        final MutableLiveData<ArrayList<FNBHistoricalOrder>> orders = new MutableLiveData<>();
        fnbService.getMenuHistoricalOrders(golferId, menuId).enqueue(new Callback<ArrayList<FNBHistoricalOrder>>() {
            @Override
            public void onResponse(Call<ArrayList<FNBHistoricalOrder>> call, Response<ArrayList<FNBHistoricalOrder>> response) {
                if (response.isSuccessful()) {
                    orders.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FNBHistoricalOrder>> call, Throwable t) {
                orders.setValue(null);
            }
        });

        return orders;
    }

    /**
     * The order goes out as the request body, and the response body reaches the callback unparsed.
     */
    public void submitFnbOrder(String golferId, String menuId, FNBOrder order, Callback<ResponseBody> callback) {
        fnbService.submitFNBOrder(golferId, menuId, order).enqueue(callback);
    }
}
