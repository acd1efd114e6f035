package com.tordeno.android.golfer.clientforms;

import com.tordeno.android.util.ApiResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Club form endpoints: a form by its code, and a filled-in form sent with an optional picture.
 */
public interface ClientFormService {

    @GET("clients/{clientId}/forms/{formCode}")
    Call<List<ClientForm>> get(@Path("clientId") String clientId, @Path("formCode") String formCode);

    /**
     * picture is the "picture" file part; a null picture sends no part.
     */
    @Multipart
    @POST("clients/{clientId}/forms")
    Call<ApiResponse> postWithImage(@Path("clientId") String clientId,
                                    @Part("message") RequestBody message,
                                    @Part("notify") RequestBody notify,
                                    @Part("details") RequestBody details,
                                    @Part("form") RequestBody form,
                                    @Part MultipartBody.Part picture);
}
