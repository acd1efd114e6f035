package com.tordeno.android.golfer.versionupdate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VersionUpdateService {

    /** Asks whether a version newer than this one exists for the platform; compare "true" compares the numbers. */
    @GET("clients/{clientId}/app_version")
    Call<VersionUpdateResponse> checkAppVersion(@Path("clientId") String clientId,
                                                @Query("platform") String platform,
                                                @Query("version") String version,
                                                @Query("compare") String compare);
}
