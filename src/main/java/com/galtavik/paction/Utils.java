/*
 * Collects static helpers used across the app: locale and time-zone values, dialogs and share
 * intents, checks for email, password and postal code, date and gzip helpers, a preferences-backed
 * set of viewed content IDs, and analytics and backend error reporting. Public static flags carry
 * health-sync state between MainActivity, which sets them around the Google Fit upload, and the
 * dashboard. The content-ID helpers read MainApplication's static context, so they need
 * MainApplication.onCreate to have run first.
 */
package com.galtavik.paction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.ConfigurationCompat;

import com.galtavik.paction.analytics.AnalyticsConstant;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.dataModel.MobileAppLogger;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {

    private static final String TAG = "Utils";
    private static final String VIEWED_CONTENT_IDS = "viewed_content_ids";
    private static final String FONT_ASSET = "cooper_black_pro_poster.otf";

    /**
     * Letter digit letter, an optional space, digit letter digit, e.g. "K1A 0B1" or "k1a0b1".
     */
    private static final Pattern POSTAL_CODE = Pattern.compile("^([A-Za-z]\\d[A-Za-z]) ?(\\d[A-Za-z]\\d)$");

    /**
     * Each pattern is a lookahead anchored at the start, so find() succeeds when the character
     * class occurs anywhere in the string; none of them limits length, which isValidPassword
     * checks separately.
     */
    private static final Pattern UPPER_CASE = Pattern.compile("^(?=.*[A-Z])");
    private static final Pattern LOWER_CASE = Pattern.compile("^(?=.*[a-z])");
    private static final Pattern NUMBER = Pattern.compile("^(?=.*[0-9])");
    /**
     * The second lookahead requires every character from the start to the end to be
     * non-whitespace, which is how isValidPassword rejects spaces, e.g. "Abc def1!" fails here.
     */
    private static final Pattern SPECIAL_CHARACTER = Pattern.compile("^(?=.*[@#$%^&+=!.?,*~_/|:;{}()-])(?=\\S+$)");
    private static final int PASSWORD_MIN_LENGTH = 8;
    private static final int PASSWORD_MAX_LENGTH = 32;

    /**
     * Content type of the Gson body that mobileAppLogger posts.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static boolean isEmailVerificationDismissed = false;
    /**
     * MainActivity.syncHealthData sets shouldSyncHealthData to true and isDoneHealthSyncing to
     * false; isDoneHealthSyncing turns true when the user lookup fails, the source is not a
     * granted Google Fit, or the upload ends either way, and MainActivity.onUploadSuccess
     * collapses the dashboard sync bar only when isSyncProgressComplete is true.
     */
    public static boolean shouldSyncHealthData = false;
    public static boolean shouldShowHealthTracker = false;
    public static boolean isSyncProgressComplete = false;
    public static boolean isDoneHealthSyncing = false;

    /**
     * Upper case with one space, from the last code that passed isValidPostalCode.
     */
    private static String validPostalCode = "";

    private Utils() {
    }

    /**
     * CMS language code, also sent as Accept-Language: "fr-ca" on French devices, else "en-ca".
     */
    public static String getPrismicLocal() {
        // Only the language is compared, so a French device in any country, e.g. fr_FR, also gets
        // "fr-ca".
        return "fr".equals(Locale.getDefault().getLanguage()) ? "fr-ca" : "en-ca";
    }

    /**
     * Device locale, e.g. "fr_CA".
     */
    public static String getLocal() {
        return Locale.getDefault().toString();
    }

    public static Locale getCurrentLocale(Context context) {
        // Reads the first locale of the context's configuration, which can differ from the JVM
        // default that getLocal and getCurrentLanguageForUser use.
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public static String getCurrentLanguageForUser() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Device offset from UTC in minutes at the current time, e.g. -240 in Toronto in summer.
     */
    public static int getTimeZoneOffset() {
        // The offset includes daylight saving for the current instant; e.g. -14400000 ms divided
        // by 60000 gives -240.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        // Skips the dialog when there is no activity or it is finishing, so no dialog is attached
        // to a window that is going away.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Cannot be dismissed by the user, so the caller must keep the returned dialog and dismiss
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the system default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares the text followed by the image URL.
     */
    public static void shareImage(Activity activity, String url, String text) {
        // The image itself is not attached; the receiving app gets plain text with the URL on its
        // own line.
        shareText(activity, text + "\n" + url);
    }

    /**
     * Shares the text followed by the GIF URL.
     */
    public static void shareGif(Activity activity, String url, String text) {
        shareText(activity, text + "\n" + url);
    }

    public static void goToChrome(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void changeFont(TextView textView) {
        // A new Typeface is loaded from the assets on every call.
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), FONT_ASSET));
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 8 to 32 characters with an upper case letter, a lower case letter, a digit and a special
     * character, and no whitespace: the rules of the sign-up checklist.
     */
    public static boolean isValidPassword(String password) {
        // Length is checked first; e.g. "Abcdef1!" has 8 characters, an upper case A, lower case
        // letters, the digit 1 and the special character !, so it passes, while "abcdef1!" fails
        // the upper-case check.
        return password != null
                && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH
                && UPPER_CASE.matcher(password).find()
                && LOWER_CASE.matcher(password).find()
                && NUMBER.matcher(password).find()
                && SPECIAL_CHARACTER.matcher(password).find();
    }

    public static void passwordValidationImageChecker(ImageView imageView, boolean isValid) {
        imageView.setImageResource(isValid
                ? android.R.drawable.checkbox_on_background
                : R.drawable.ic_invalid_crossmark);
    }

    public static boolean isValidPostalCode(String postalCode) {
        if (postalCode == null) {
            return false;
        }
        // Surrounding whitespace is ignored but a space inside the code may only sit between the
        // two halves.
        Matcher matcher = POSTAL_CODE.matcher(postalCode.trim());
        if (!matcher.matches()) {
            return false;
        }
        // Only on a match; e.g. " k1a0b1 " gives groups "k1a" and "0b1" and stores "K1A 0B1",
        // while a failing code leaves the previous value in place.
        validPostalCode = (matcher.group(1) + " " + matcher.group(2)).toUpperCase(Locale.ROOT);
        return true;
    }

    public static String getValidPostalCode() {
        return validPostalCode;
    }

    public static String checkGreeting(String firstName) {
        // Uses the device's current hour in its default time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting;
        // Ranges are 5 to 11 morning and 12 to 16 afternoon; anything else, such as 4 or 17, falls
        // to evening.
        if (hour >= 5 && hour < 12) {
            greeting = "Good morning";
        } else if (hour >= 12 && hour < 17) {
            greeting = "Good afternoon";
        } else {
            greeting = "Good evening";
        }
        // E.g. hour 9 and "Ana" give "Good morning, Ana!", and a null or empty name gives "Good
        // morning!".
        return TextUtils.isEmpty(firstName) ? greeting + "!" : greeting + ", " + firstName + "!";
    }

    /**
     * True when the screen is narrower than 360dp.
     */
    public static boolean isSmallScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics; e.g. 1080 px at density 3 is exactly 360dp and is not
        // small.
        return metrics.widthPixels / metrics.density < 360;
    }

    public static float dpToPx(int dp) {
        // E.g. 16 dp at density 2.625 gives 42.0 px; the result is not rounded.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isLeapYear(int year) {
        // GregorianCalendar applies Julian rules before its 1582 cutover, so 1900 is not a leap
        // year, 2000 is, and 1500 is too.
        return new GregorianCalendar().isLeapYear(year);
    }

    /**
     * Formats epoch milliseconds as ISO-8601 in UTC, e.g. "2021-03-01T12:00:00.000Z".
     */
    public static String timeCovert(long millis) {
        // A new formatter each call because SimpleDateFormat keeps mutable state; Locale.US keeps
        // the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Gzips the UTF-8 bytes of the string.
     */
    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(string.getBytes(StandardCharsets.UTF_8));
        // Closing writes the gzip trailer; reading the bytes before it would give an incomplete
        // stream.
        gzip.close();
        return out.toByteArray();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
    }

    public static void saveContentId(String id) {
        // The set returned by SharedPreferences is copied before adding, because it must not be
        // modified in place and an edited instance may not be saved; a duplicate ID leaves the set
        // unchanged.
        Set<String> ids = new HashSet<>(preferences().getStringSet(VIEWED_CONTENT_IDS, new HashSet<String>()));
        ids.add(id);
        preferences().edit().putStringSet(VIEWED_CONTENT_IDS, ids).apply();
    }

    public static boolean isIdViewd(String id) {
        return preferences().getStringSet(VIEWED_CONTENT_IDS, new HashSet<String>()).contains(id);
    }

    public static void clearContentIds() {
        preferences().edit().remove(VIEWED_CONTENT_IDS).apply();
    }

    /**
     * Logs a failed call and reports it under app_pac_exception, with the API tag as the key of
     * the error.
     */
    public static void reportExceptionOnFailure(Throwable throwable, String tag) {
        // The throwable is passed to Log.e as well, so the stack trace is logged, while analytics
        // gets only its toString under the tag key.
        Log.e(TAG, tag + ": " + throwable, throwable);
        Bundle bundle = new Bundle();
        bundle.putString(tag, throwable.toString());
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.APP_PAC_EXCEPTION, bundle);
    }

    /**
     * Logs the error body of an unsuccessful response and reports it under app_pac_exception_log,
     * with the API tag as its key. The body is consumed.
     */
    public static void reportErrorWithErrorBody(ResponseBody errorBody, String tag) {
        String error = "";
        // A null body is reported as an empty message, and a read failure reports the exception
        // text instead.
        if (errorBody != null) {
            try {
                error = errorBody.string();
            } catch (IOException e) {
                error = e.toString();
            }
        }
        Log.e(TAG, tag + ": " + error);
        Bundle bundle = new Bundle();
        bundle.putString(tag, error);
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.APP_PAC_EXCEPTION_LOG, bundle);
    }

    /**
     * Posts the message to the backend's mobile log; a failure is reported, not retried.
     */
    public static void mobileAppLogger(MobileAppLogger logger) {
        // The logger object is serialised to JSON with Gson and sent asynchronously; this method
        // returns before any response.
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(logger));
        RetrofitUtil.getInstance().create(PActionAPI.class).mobileAppLogger(body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An unsuccessful status reports the error body, and a network failure
                        // goes to reportExceptionOnFailure under the same API tag.
                        if (!response.isSuccessful()) {
                            reportErrorWithErrorBody(response.errorBody(), AnalyticsConstant.API_MOBILE_LOGGING);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        reportExceptionOnFailure(t, AnalyticsConstant.API_MOBILE_LOGGING);
                    }
                });
    }

    public static void challengeRulesAndRegulationsAnalyticReport() {
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_RULES_REGULATIONS, new Bundle());
    }

    public static void shareCodeAnalyticReport(String code) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsConstant.TEAM_CODE, code);
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_SHARE_CODE, bundle);
    }

    public static void leaveTeamAnalyticReport() {
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_LEAVE_GROUP, new Bundle());
    }

    public static void anytimeLeaveTeamAnalyticReport(String code) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsConstant.TEAM_CODE, code);
        // The challenge name is fixed here, unlike the other challenge reports, which take it from
        // the caller.
        bundle.putString(AnalyticsConstant.CHALLENGE_NAME, "anytime");
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_LEAVE_GROUP, bundle);
    }

    public static void anytimeChallengeCreateButtonAnalyticReport(String code) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsConstant.TEAM_CODE, code);
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_CREATE_TEAM_CHALLENGE, bundle);
    }

    public static void anytimeChallengeLearnMoreAnalyticReportForTrueNorth(String code, String challengeName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsConstant.TEAM_CODE, code);
        bundle.putString(AnalyticsConstant.CHALLENGE_NAME, challengeName);
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_BANNER_LEARN_MORE, bundle);
    }

    public static void anytimeChallengeLearnMoreAnalyticReport(String code, String challengeName, String status, String type) {
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_LEARN_MORE,
                challengeBundle(code, challengeName, status, type));
    }

    public static void anytimeChallengeFaqAnalyticReport(String code, String challengeName, String status, String type) {
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CHALLENGE_FAQ,
                challengeBundle(code, challengeName, status, type));
    }

    public static void anytimeChallengeCancelAnalyticReport(String code, String challengeName, String status, String type) {
        AnalyticsHelper.INSTANCE.reportAnalytics(AnalyticsConstant.CANCEL_CHALLENGE,
                challengeBundle(code, challengeName, status, type));
    }

    /**
     * Shared by the learn-more, FAQ and cancel reports so they send the same four keys; null
     * arguments are put as null values.
     */
    private static Bundle challengeBundle(String code, String challengeName, String status, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsConstant.TEAM_CODE, code);
        bundle.putString(AnalyticsConstant.CHALLENGE_NAME, challengeName);
        bundle.putString(AnalyticsConstant.CHALLENGE_STATUS, status);
        bundle.putString(AnalyticsConstant.CHALLENGE_TYPE, type);
        return bundle;
    }
}
