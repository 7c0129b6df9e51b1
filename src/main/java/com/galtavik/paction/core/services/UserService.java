/*
 * Keeps the signed-in user in memory and in default SharedPreferences, and fetches user and
 * customer records from the backend through `PActionAPI`. `getInstance` lazily creates a single
 * instance whose `init` reloads the last saved user JSON. `getCurrentUser` first makes sure a
 * Cognito session exists, then either serves the cached user or calls `refreshUser`, which fetches
 * the record by the Cognito sub. Each user served or fetched passes through `updateUserdata`,
 * which copies profile fields into the `ProfileUtils` model and saves the user. `logout` removes
 * the saved user and drops the instance, so the next `getInstance` starts with no user and fresh
 * flags.
 */
package com.galtavik.paction.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.galtavik.paction.GetStarted;
import com.galtavik.paction.GetStartedAnytimeChallenge;
import com.galtavik.paction.GetStartedTrueNorth;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.MainApplication;
import com.galtavik.paction.Utils;
import com.galtavik.paction.boarding.boardingApi.BoardingInterface;
import com.galtavik.paction.boarding.boardingApi.BoardingService;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.core.entities.PactionCoreCustomer;
import com.galtavik.paction.core.entities.PactionCoreCustomerObject;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.dashboard.take10.TakeTenPrefModel;
import com.galtavik.paction.dashboard.take10.TakeTenUtil;
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity;
import com.galtavik.paction.profile.ProfileUtils;
import com.google.gson.Gson;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserService {
    private static final String TAG = "UserService";
    /**
     * Preference key for the id of the last saved user; `saveUser` compares it with the incoming
     * user to decide whether to reset sync times.
     */
    private static final String USER_ID_FOR_GOOGLE_FIT = "user_id";
    /**
     * Preference key under which the user JSON is stored; `saveUser` writes the same literal
     * `"User"`.
     */
    private static final String USER_PREF_TAG = "User";
    private Context context;
    private User currentUser;
    private Gson gson;
    private static UserService mUserService;
    private String USER_PREF_KEY = "com.galtavik.paction.UserService.User";
    /**
     * Set only when a customer response holds at least one object; otherwise the previous value is
     * kept.
     */
    public PactionCoreCustomer pactionCoreCustomer = null;
    /**
     * Makes `checkUserData` run its body once per `UserService` instance; a new instance after
     * `logout` starts with it `false` again.
     */
    private boolean isTake10ProfileDataSaved = false;

    /**
     * Private so instances come only from `getInstance`, and construction immediately loads any
     * saved user.
     */
    private UserService() {
        init();
    }

    public void setUser(User user){
        this.currentUser = user;
    }

    public User getUser() {
        return currentUser;
    }



    /**
     * Takes the first customer in the list; a null response or an empty list sets the
     * email-verified flag to `false` and leaves `pactionCoreCustomer` unchanged.
     */
    public void setPactionCoreCustomer(PactionCoreCustomerObject response) {
        if(response != null && response.getObjects().size() > 0){
            MainActivity.isUsersEmailVerified = true;
            this.pactionCoreCustomer = response.getObjects().get(0);
        }
        else{
            MainActivity.isUsersEmailVerified = false;
        }
    }
    private void init(){
        context = MainApplication.getContext();
        gson = new Gson();
        currentUser = loadUser();
    }

    public static UserService getInstance() {
        if (mUserService == null) {
            mUserService = new UserService();
        }

        return mUserService;
    }



    /**
     * Fetches the user by sub, then caches it in memory and preferences before invoking the
     * callback, so the callback can read `getUser()` or stored preferences.
     */
    public void  refreshUser(final CallbackResult<User> callback) {

        getUserBySub(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                saveUser(result);
                currentUser = result;
                setUser(result);
                updateUserdata(currentUser);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

        });

    }
    /**
     * On success only the first non-null of `groupDetailActivity`, `teamMessagePrechallenge`,
     * `getStarted`, `getStartedAnytimeChallenge` and `getStartedTrueNorth` is notified;
     * `mainActivity` is consulted only on failure.
     */
    public void getPactionCoreCustomer(int appId, MainActivity mainActivity,
                                       GroupDetailActivity groupDetailActivity,
                                       TeamMessagePrechallenge teamMessagePrechallenge,
                                       GetStarted getStarted,
                                       GetStartedAnytimeChallenge getStartedAnytimeChallenge,
                                       GetStartedTrueNorth getStartedTrueNorth) {

        Retrofit retrofit  = RetrofitUtil.getInstanceForGroups();
        PActionAPI api = retrofit.create(PActionAPI.class);

        api.getPactionCoreCustomer(appId)
                .enqueue(new Callback<PactionCoreCustomerObject>() {
                    @Override
                    public void onResponse(Call<PactionCoreCustomerObject> call, Response<PactionCoreCustomerObject> response) {
                        // A non-2xx response reaches neither branch, so no screen is notified for
                        // it.
                        if (response.isSuccessful()) {

                            // The field is updated before any screen is notified, so the listeners
                            // read the new customer.
                            setPactionCoreCustomer(response.body());
                            if (groupDetailActivity != null)
                                groupDetailActivity.onPactionCoreCustomerLoaded(pactionCoreCustomer);
                            else if (teamMessagePrechallenge != null)
                                teamMessagePrechallenge.onPactionCoreCustomerLoaded(pactionCoreCustomer);
                            else if (getStarted != null)
                                getStarted.onPactionCoreCustomerLoaded();
                            else if (getStartedAnytimeChallenge != null)
                                getStartedAnytimeChallenge.onPactionCoreCustomerLoaded();
                            else if (getStartedTrueNorth != null)
                                getStartedTrueNorth.onPactionCoreCustomerLoaded();
                        }
                    }

                    @Override
                    public void onFailure(Call<PactionCoreCustomerObject> call, Throwable t) {
                        // Only transport-level failures land here, and they go to the first
                        // non-null screen in this order, passing the throwable's message.
                        if (mainActivity != null)
                            mainActivity.onFailedFetchPactionCustomer(t.getMessage());
                        else if (groupDetailActivity != null)
                            groupDetailActivity.onFailedFetchPactionCustomer(t.getMessage());
                        else if (teamMessagePrechallenge != null)
                            teamMessagePrechallenge.onFailedFetchPactionCustomer(t.getMessage());
                        else if (getStarted != null)
                            getStarted.onFailedFetchPactionCustomer(t.getMessage());
                        else if (getStartedAnytimeChallenge != null)
                            getStartedAnytimeChallenge.onFailedFetchPactionCustomer(t.getMessage());
                        else if (getStartedTrueNorth != null)
                            getStartedTrueNorth.onFailedFetchPactionCustomer(t.getMessage());
                    }
                });

    }

    /**
     * A valid Cognito session is required first; with a cached user, `checkUserData` runs before
     * the callback, otherwise the user is fetched and saved.
     */
    public void getCurrentUser(final CallbackResult<User> result) {

        CognitoService.getSession(new CallbackResult<CognitoUserSession>() {
            @Override
            public void onSuccess(CognitoUserSession data) {
                if (currentUser != null) {
                    checkUserData(currentUser);
                    result.onSuccess(currentUser);
                    setUser(currentUser);
                } else {
                    refreshUser(result);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                result.onFailure(exception);
            }
        });
    }

    /**
     * The session refresh must succeed before the sub is read, because the sub is taken from
     * `CognitoService` inside the success callback.
     */
    public void getUserBySub(final CallbackResult<User> result) {
        CognitoService.getSession(new CallbackResult<CognitoUserSession>() {
            @Override
            public void onSuccess(CognitoUserSession data) {
                    Retrofit retrofit = RetrofitUtil.getInstance();
                    PActionAPI api = retrofit.create(PActionAPI.class);

                    api.userBySub(CognitoService.getSub()).enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            if (response.isSuccessful()) {
                                // The user is saved and the profile model is updated before the
                                // caller's `onSuccess` sees the body.
                                updateUserdata(response.body());
                                result.onSuccess(response.body());
                            } else {
                                // Non-2xx statuses become a failure whose message carries the
                                // code, for example `code=404`.
                                String msg = String.format("HTTP Request failed: code=%s body=%s", response.code(), response.errorBody());
                                result.onFailure(new Exception(msg));
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable exception) {
                            result.onFailure(new Exception(exception));
                        }
                    });


            }

            @Override
            public void onFailure(Exception exception) {
                // The Cognito exception is replaced with a fixed message, so its original details
                // do not reach the caller.
                String msg = "Cognito Session Refresh Failed";
                result.onFailure(new Exception(msg));
            }
        });
    }

    /**
     * Resolves the current user first; only then does onboarding checking start, and any failure
     * to get the user is reported through `onQAFailed`.
     */
    public void checkQAFlow(final BoardingInterface result) {

        getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User data) {

                    BoardingService.checkBoarding(data, result);

            }

            @Override
            public void onFailure(Exception exception) {
                result.onQAFailed(exception);
            }
        });
    }

    /**
     * Preferences are keyed by the user's email; a stored model whose `remindToday` is true is
     * deleted, and the flag stops a repeat within the same instance.
     */
    private void checkUserData(User user) {
        //check take 10 data from local
        if (isTake10ProfileDataSaved)
            return;
        isTake10ProfileDataSaved = true;
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("take_10_preferences", Context.MODE_PRIVATE);

        // Passes `null` to `stringToModel` when nothing is stored under this email.
        String take10Model = sharedPreferences.getString(user.getEmail(), null);
        TakeTenPrefModel prefModel = TakeTenUtil.Companion.stringToModel(take10Model);
        if (prefModel != null) {
            if (prefModel.getRemindToday())
                sharedPreferences.edit().remove(user.getEmail()).apply();
        }

        updateUserdata(user);


    }

    /**
     * Copies name, email and member-since into the shared profile model, then persists the user.
     */
    private void updateUserdata(User user) {
        ProfileUtils.Companion.getModel().setFirstName(user.getFirstName());
        ProfileUtils.Companion.getModel().setLastName(user.getLastName());
        ProfileUtils.Companion.getModel().setEmail(user.getEmail());
        ProfileUtils.Companion.getModel().setMember_since(user.getMemberSince());
        saveUser(user);
    }

    /**
     * The stored id defaults to 0 when absent, so saving user 17 on a fresh install, or after a
     * different user, removes both sync-time keys before writing 17.
     */
    private void saveUser(User user) {
        SharedPreferences.Editor editor
                = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String json = gson.toJson(user);
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        // Read through a separate preferences handle before `apply`, so it still sees the previous
        // user's id rather than the one being written.
        int userId = prefs.getInt(USER_ID_FOR_GOOGLE_FIT, 0);
        // a different user invalidates the stored sync times
        if (userId != user.getId()) {
            editor.remove("first_permission_time");
            editor.remove("last_query_time");
        }
        editor.putInt(USER_ID_FOR_GOOGLE_FIT, user.getId());
        // The member-since value is converted to epoch milliseconds with Joda's `DateTime` and
        // stored beside the JSON.
        Long memberSinceToLong = new DateTime(user.getMemberSince()).getMillis();
        editor.putString("User", json);
        // One `apply` commits the removals, the id, the JSON and the timestamp together.
        editor.putLong("User_firstTime", memberSinceToLong).apply();
    }

    /**
     * Returns `null` when no user JSON has been saved; otherwise Gson rebuilds the `User` from it.
     */
    private User loadUser() {
        String json
                = PreferenceManager.getDefaultSharedPreferences(context).getString(USER_PREF_TAG, null);
        if (json != null) {
            return gson.fromJson(json, User.class);
        }
        return null;
    }

    /**
     * Removes only the user JSON; the stored user id and `User_firstTime` remain in preferences.
     */
    public void removeSavedUser() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(USER_PREF_TAG)) {
            prefs.edit().remove(USER_PREF_TAG).apply();
        }

        currentUser = null;
    }

    /**
     * Nulling the instance makes the next `getInstance` run `init` again, which finds no saved
     * user and resets the once-only Take 10 check.
     */
    public void logout() {
        Utils.clearContentIds();
        removeSavedUser();
        mUserService = null;
        MainActivity.isTrueNorthInfoPageOpened = false;
    }
}
