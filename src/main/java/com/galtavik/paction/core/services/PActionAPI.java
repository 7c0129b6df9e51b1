/*
 * Declares the app's HTTP endpoints as a Retrofit interface; `retrofit.create(PActionAPI.class)`
 * returns an implementation whose methods build `Call` objects that send nothing until `execute`
 * or `enqueue` runs. `@Path` arguments fill the `{...}` placeholders, and `@Query` and `@QueryMap`
 * arguments are appended to the query string. Request bodies arrive as ready-made `RequestBody`
 * values, so callers do their own JSON encoding. Typed results are decoded by the converter of
 * whichever Retrofit instance created the proxy, while `ResponseBody` and `Void` results need no
 * converter.
 */
package com.galtavik.paction.core.services;

import com.galtavik.paction.core.entities.PactionCoreCustomerObject;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.dataModel.ActiveMinutesModel;
import com.galtavik.paction.dataModel.AnytimeChallenges;
import com.galtavik.paction.dataModel.BadgeModel;
import com.galtavik.paction.dataModel.BoardingQAModel;
import com.galtavik.paction.dataModel.ChallengeObjects;
import com.galtavik.paction.dataModel.Challenges;
import com.galtavik.paction.dataModel.DrawModel;
import com.galtavik.paction.dataModel.FeedModel;
import com.galtavik.paction.dataModel.GroupCodeModel;
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray;
import com.galtavik.paction.dataModel.RefModel;
import com.galtavik.paction.dataModel.RewardModel;
import com.galtavik.paction.dataModel.UrlModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PActionAPI {

    @GET("users/sub/{subId}")
    Call<User> userBySub(@Path("subId") String subId);

    @PUT("users/{userId}/onboarding")
    Call<ResponseBody> sendBoardingQuestions(@Path("userId") int userId, @Body RequestBody body);

    /**
     * Uses the same method and path as `updateUser`; the two calls differ only in the body the
     * caller builds.
     */
    @POST("users/{userId}")
    Call<ResponseBody> sendFCMToken(@Path("userId") int userId, @Body RequestBody body);

    @GET("users/{userId}/onboarding")
    Call<List<BoardingQAModel>> getBoardingQa(@Path("userId") int userId);

    @GET("groups/all/groups")
    Call<GroupModelWithChallengeArray> getGroups(@Query("app_user_id") int id);

    @GET("users/{userId}/draws")
    Call<List<DrawModel>> getUserDraws(@Path("userId") int id);

    /**
     * The fixed `confirmEmail=true` query stays part of the relative URL, so user 42 requests
     * `users/42?confirmEmail=true`.
     */
    @POST("users/{userId}?confirmEmail=true")
    Call<ResponseBody> updateUserEmail(@Path("userId") int id,
                                       @Body RequestBody body);

    @POST("users/{userId}")
    Call<ResponseBody> updateUser(@Path("userId") int id,
                                  @Body RequestBody body);


    @DELETE("groups/challenge/{challengeId}")
    Call<ResponseBody> cancelChallenge(@Path("challengeId") String challengeId);

    @DELETE("groups/members/{customerId}")
    Call<ResponseBody> leaveGroup(@Path("customerId") String customerId);

    @POST("groups/invite")
    Call<GroupCodeModel> generateInviteCode(@Body RequestBody body);

    @POST("mobile-log/app/logs")
    Call<ResponseBody> mobileAppLogger(@Body RequestBody body);


    @GET("users/{userId}/prizes")
    Call<List<RewardModel>> getUserRewards(@Path("userId") int id);

    @GET("users/{userId}/health/activeMinutes")
    Call<List<ActiveMinutesModel>> getActiveMinutes(@Path("userId") int id);

    /**
     * The fixed `post_fall_2020=true` query is always sent, and no argument can remove it.
     */
    @GET("users/{userId}/badges?post_fall_2020=true")
    Call<List<BadgeModel>> getUserBadges(@Path("userId") int id);

    @POST("groups/all/groups")
    Call<GroupModelWithChallengeArray> createGroup(@Body RequestBody body);

    @POST("groups/members")
    Call<ResponseBody> joinGroup(@Body RequestBody body);

    @GET("challenges/{challengeId}")
    Call<Challenges> getChallenge(@Path("challengeId") String id,
                                  @Query("lang") String lang);

    @GET("challenges/all/challenges")
    Call<ChallengeObjects> getAllChallenge(@Query("lang") String lang);



    @GET("users/{userId}/feed")
    Call<FeedModel> getFeedNew(@Path("userId") int id,
                            @Query("page") int page);


    /**
     * The `from` value goes out as a query parameter, so `from="x"` for user 5 requests
     * `users/5/getFitbitAuthURL?from=x`.
     */
    @GET("users/{userId}/getFitbitAuthURL")
    Call<UrlModel>getFitbitAuthURL(@Path("userId") int id,
                                   @Query("from") String from);
    @GET("users/{userId}/getGarminAuthURL")
    Call<UrlModel>getGarminAuthURL(@Path("userId") int id,
                                   @Query("from") String from);



    @GET("customers/all/customers")
    Call<PactionCoreCustomerObject> getPactionCoreCustomer(@Query("clearbridge_appuser_id") int id);

    @POST("users/{userId}/events")
    Call<ResponseBody> sendEvent(@Path("userId") int id,
                                 @Body RequestBody body);


    @GET("users/{userId}/notifications/{sectionType}")
    Call<ResponseBody> getNotifcation(@Path("userId") int id,@Path("sectionType") String sectionType);

    @GET("api/v2")
    Call<RefModel> getRef();

    /**
     * The map entries are added first, then each element of `category` becomes its own `q`
     * parameter, so a two-element list yields `q=a&q=b`.
     */
    @GET("api/v2/documents/search")
    Call<ResponseBody> getContentFilter(@QueryMap Map<String, String> options,
                                        @Query(value = "q") List<String> category);

    /**
     * Same search as `getContentFilter`, with `page` appended after the `q` values.
     */
    @GET("api/v2/documents/search")
    Call<ResponseBody> getContentNew(@QueryMap Map<String, String> options,
                                     @Query(value = "q") List<String> category,
                                     @Query(value = "page") int page);



    @GET("api/v2/documents/search")
    Call<ResponseBody> getContent(@QueryMap Map<String, String> options);


    @POST("groups/challenges")
    Call<AnytimeChallenges> createChallenge(@Body RequestBody body);

    /**
     * `Void` means the response body is discarded and only the status reaches the callback.
     */
    @POST("users/{userId}/badges")
    Call<Void> setViewedBadges(@Path("userId") int id,
                                  @Body RequestBody body);



    @POST("users/{userId}/surveys")
    Call<ResponseBody>submitSurvey(@Path("userId") int id,
                                       @Body RequestBody body);

    /**
     * All data travels in the query string; Retrofit URL-encodes each map key and value because
     * `encoded` is left at its default.
     */
    @GET("logEvent")
    Call<ResponseBody> reportPixelLogEvent(@QueryMap Map<String, String> options);


    @GET("notification")
    Call<ResponseBody> reportPixelNotification(@QueryMap Map<String, String> options);
}
