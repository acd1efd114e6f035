/*
 * Declares the Retrofit endpoints for menus. Menus and categories are read per client, while
 * checkout info, favorites and orders are per golfer and menu. Each method returns a Call that
 * sends nothing until it is executed or enqueued.
 */
package com.tordeno.android.golfer.fnb.services;

import com.tordeno.android.golfer.fnb.models.FNBCategory;
import com.tordeno.android.golfer.fnb.models.FNBCheckoutInfo;
import com.tordeno.android.golfer.fnb.models.FNBHistoricalOrder;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.models.FNBOrder;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FNBService {
    /**
     * Paths start with a slash, so Retrofit resolves them from the host root and drops any path
     * segment of the base URL.
     */
    @GET("/clients/{clientId}/menus")
    Call<ArrayList<FNBMenu>> getMenus(@Path("clientId") String clientId, @Query(value = "tags", encoded = true) String tags);

    @GET("/clients/{clientId}/menus/{menuId}/categories")
    Call<ArrayList<FNBCategory>> getMenuCategories(@Path("clientId")String clientId, @Path("menuId") String menuId);

    @GET("/golfers/{golferId}/menus/{menuId}/checkoutInfo")
    Call<FNBCheckoutInfo> getCheckoutInfo(@Path("golferId")String golferId, @Path("menuId") String menuId, @Query("getReceivalTimes") boolean getReceivalTimes);

    @GET("/golfers/{golferID}/menus/{menuID}/favorites")
    Call<ArrayList<FNBItem>> getFavoritesForMenu(@Path("golferID")String golferID, @Path("menuID") String menuID);

    /**
     * Adding and removing a favorite share one URL and differ only in the method, POST versus
     * DELETE.
     */
    @POST("/golfers/{golferId}/menus/{menuId}/favorites/{itemId}")
    Call<ResponseBody> addFavoriteItem(@Path("golferId")String golferId, @Path("menuId")String menuId, @Path("itemId")String itemId);

    @DELETE("/golfers/{golferId}/menus/{menuId}/favorites/{itemId}")
    Call<ResponseBody> removeFavoriteItem(@Path("golferId")String golferId, @Path("menuId")String menuId, @Path("itemId")String itemId);

    @GET("/golfers/{golferID}/menus/{menuID}/orders")
    Call<ArrayList<FNBHistoricalOrder>> getMenuHistoricalOrders(@Path("golferID")String golferID, @Path("menuID") String menuID);

    /**
     * Past orders are read with GET and new ones posted, with the order as body, on the same URL.
     */
    @POST("/golfers/{golferId}/menus/{menuId}/orders")
    Call<ResponseBody> submitFNBOrder(@Path("golferId")String golferId, @Path("menuId")String menuId, @Body FNBOrder order);
}
