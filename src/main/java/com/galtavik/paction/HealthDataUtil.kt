/*
 * Reads the user's recent activity from Google Fit and posts it, compressed, to the backend for
 * the signed-in user. getGoogleFitData sets a time window from the saved sync point up to now. It
 * reads step counts in day-long chunks, then reads workout sessions, heart points and move minutes
 * for the whole window in parallel, and merges every result into shared lists. When all reads
 * finish, the lists become one HealthData that uploadHealthData posts as an application/gzip body
 * after a Cognito session and user lookup. The object's fields hold the state of one run (window
 * bounds, accumulators, the isUploading guard, latest data end time), and a successful automatic
 * upload saves that end time as the next run's start.
 */
package com.galtavik.paction

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.CognitoService
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.HealthData
import com.galtavik.paction.dataModel.HealthData.MoveMinutesBean
import com.galtavik.paction.dataModel.HealthData.WorkoutsBean
import com.galtavik.paction.utils.GoogleSignInUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.SessionReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.fitness.result.SessionReadResponse
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.floor

import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object HealthDataUtil {
    private val LOG_TAG = this::class.java.name
    /**
     * Passed to requestPermissions, so the activity's permission result callback receives this
     * code; getGoogleFitData then has to be called again to start the fetch.
     */
    const val ACTIVITY_RECOGNITION_PERMISSIONS_REQUEST_CODE = 222
    const val DEVICE_ANDROID = "android"
    /**
     * Used only to format timestamps in log lines.
     */
    private var dateFormat = DateFormat.getDateInstance()
    private var timeFormat = DateFormat.getTimeInstance()
    /**
     * Accumulators for the current run: cleared at the start of handleDataObservableRequests,
     * filled by the handle*Success methods and read by prepareUploadData.
     */
    private val allStepBean = ArrayList<HealthData.StepsBean>()
    private val allHeartPointsBean = ArrayList<HealthData.HeartPointsBean>()
    private val allMoveMinutesBean = ArrayList<HealthData.MoveMinutesBean>()
    /**
     * Written as sampleType on each step bean, while CALORIES and DISTANCE are matched against Fit
     * field names in dumpWorkoutDataSet.
     */
    private const val STEPS = "steps"
    private const val CALORIES = "calories"
    private const val DISTANCE = "distance"
    private var allWorkoutBean = ArrayList<WorkoutsBean>()
    /**
     * Window of the current run, set by getGoogleFitData; the heart point and move minute
     * observables read these fields when subscribed, not when built.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Set once the final step chunk answers; it only gates a log line in handleStepSuccess.
     */
    private var isLast = false

    /**
     * Counts of step chunk requests issued and answered successfully; this object only increments
     * them and never resets them.
     */
    var queryTimes = 0
    var querySuccessTimes = 0

    /**
     * Holds the step stream subscription and then the combined stream subscription; replaced on
     * every run and disposed by cleanDisposables.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Looked up again on each access rather than cached.
     */
    private val prefs: SharedPreferences
        get() = MainApplication.getContext().getSharedPreferences("com.galtavik.paction_preferences", Context.MODE_PRIVATE)!!
    /**
     * Every Fit client is created from this activity; if the activity has been collected, the read
     * requests are not sent.
     */
    private var activityWeakReference: WeakReference<Activity>? = null

    /**
     * Requires the last signed-in Google account to hold all four read scopes at once.
     */
    fun isGoogleFitGranted(): Boolean {
        return GoogleSignIn.hasPermissions(
            GoogleSignIn.getLastSignedInAccount(MainApplication.getContext()),
            Fitness.SCOPE_ACTIVITY_READ,
            Fitness.SCOPE_BODY_READ,
            Fitness.SCOPE_LOCATION_READ,
            Fitness.SCOPE_NUTRITION_READ
        )
    }

    /**
     * Only consulted on Android 10 and above, where reading step data needs this runtime
     * permission.
     */
    private fun isActivityRecognitionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            MainApplication.getContext(),
            "android.permission.ACTIVITY_RECOGNITION"
        ) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun isAndroid10OrAbove(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
    }

    /**
     * One day in milliseconds; the step query range is split into chunks of at most this length.
     */
    private const val ONE_DAY_TIME = 24 * 60 * 60 * 1000
    /**
     * Preference keys: LAST_QUERY_TIME holds the end of the last synced data,
     * FIRST_PERMISSION_TIME the moment permission was first granted.
     */
    private const val LAST_QUERY_TIME = "last_query_time"
    private const val FIRST_PERMISSION_TIME = "first_permission_time"

    /**
     * Start of the next fetch window: the saved sync point, or else the 'User_firstTime' value,
     * clamped so the window reaches back at most four weeks. Only when both are zero does it fall
     * back to FIRST_PERMISSION_TIME, which is returned unclamped and may itself be zero. Example:
     * a sync point six weeks old yields now minus four weeks, while one from yesterday is returned
     * as is.
     */
    fun getLastQueryTime(): Long {
        val firstSavedQueryTime = prefs.getLong("User_firstTime", 0L)
        val currentTime = Calendar.getInstance()
        currentTime.time = Date()
        currentTime.add(Calendar.WEEK_OF_YEAR, -4)
        val fourWeeksAgo = currentTime.timeInMillis

        val lastSyncTime = prefs.getLong(LAST_QUERY_TIME, 0L)
        val lastQueryTime = if (lastSyncTime != 0L) lastSyncTime else firstSavedQueryTime
        if (lastQueryTime == 0L) {
            val firstPermissionTime = prefs.getLong(FIRST_PERMISSION_TIME, 0L)
            return firstPermissionTime
        } else if (lastQueryTime < fourWeeksAgo) {
            return fourWeeksAgo
        }
        return lastQueryTime
    }

    /**
     * Disposing stops both stream subscriptions from delivering further results; the reference is
     * dropped only when it was not already disposed.
     */
    fun cleanDisposables() {
        compositeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                compositeDisposable = null
            }
        }

    }

    /**
     * Latest end time among the fetched data points; saved as the last query time after a
     * successful automatic upload.
     */
    private var queryTime: Long = 0
    /**
     * Called after a successful non-manual upload. queryTime is only ever raised, so the saved
     * point never moves back while the process lives, and a saved zero makes getLastQueryTime fall
     * back to its other keys.
     */
    internal fun saveQueryTime() {
        Log.e(LOG_TAG, "\t------ saveQueryTime: $queryTime")
        prefs.edit()
            .putLong(LAST_QUERY_TIME, queryTime).apply()
    }


    private fun requestActivityRecognitionPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf("android.permission.ACTIVITY_RECOGNITION"),
            ACTIVITY_RECOGNITION_PERMISSIONS_REQUEST_CODE
        )
    }


    private fun getLastQueryTimeFromWorkoutData() {
        getWorkoutObservable(startTime, endTime)
    }

    /**
     * Entry point for an automatic sync. On Android 10+ without the activity-recognition grant, it
     * only asks for the grant and returns. A call made while isUploading is true is dropped.
     */
    fun getGoogleFitData(activity: Activity) {
        if (isAndroid10OrAbove() && !isActivityRecognitionGranted()) {
            requestActivityRecognitionPermission(activity)
            return
        }

        if(isUploading) {
            return
        }
        isUploading = true
        activityWeakReference = WeakReference(activity)
        // The window ends at the current minute boundary, e.g. 10:42:37.5 becomes 10:42:00.000.
        endTime = roundDownNearestMin(System.currentTimeMillis())
        startTime = getLastQueryTime()
        // Keeps the window at least 1 ms wide when the saved start is at or after now, so chunking
        // still yields one range and the run goes on to upload.
        if (startTime >= endTime) {
            startTime = endTime - 1
        }

        Log.e(LOG_TAG, "\t------ queryTime: $queryTime ${dateFormat.format(queryTime)} ${timeFormat.format(queryTime)}")
        Log.e(LOG_TAG, "\t------ Start: ${dateFormat.format(startTime)} ${timeFormat.format(startTime)}")
        Log.e(LOG_TAG, "\t------ End: ${dateFormat.format(endTime)} ${timeFormat.format(endTime)}")

        // Only MainActivity is passed on as the listener, so other activities get no success or
        // failure callbacks.
        handleDataObservableRequests(if (activity is MainActivity) activity else null)
    }

    /**
     * Guards against overlapping runs; cleared when the fetch completes, fails, finds an empty
     * window or hits a Fit API error.
     */
    private var isUploading = false

    /**
     * Truncates to the start of the minute through double division; e.g. 125,999 ms is 2.09998
     * minutes, floored to 2, giving 120,000 ms.
     */
    private fun roundDownNearestMin(timeStamp: Long): Long {
        val millisPerSecond = 1000.0
        val secondsPerMinute = 60.0
        return (floor(timeStamp / millisPerSecond / secondsPerMinute) * millisPerSecond * secondsPerMinute).toLong()
    }

    /**
     * Runs one fetch over the window: step reads per day-long chunk first, then the other three
     * reads in parallel, then the upload. The listener hears onUploadFailed when a step or
     * combined read fails, and onUploadSuccess(false) when the window is empty.
     */
    private fun handleDataObservableRequests(uploadListener: UploadListener?) {
        // Setup Step count observable
        val stepTimeList = ArrayList<Pair<Long, Long>>()
        val start = startTime
        var end = endTime

        // Chunks are cut from the end backwards. Example: a 2.5-day window gives [end-1d, end] and
        // [end-2d, end-1d], then the leftover [start, end-2d] is added below.
        while ((end - start) > ONE_DAY_TIME) {
            val chunkStart = end - ONE_DAY_TIME
            Log.e(LOG_TAG, "Time added: start: ${dateFormat.format(chunkStart)}($chunkStart)    end: ${dateFormat.format(end)}($end)")

            // end starts minute-aligned and a day is a whole number of minutes, so this rounding
            // leaves the bounds unchanged when endTime came from roundDownNearestMin.
            stepTimeList.add(Pair(roundDownNearestMin(chunkStart), roundDownNearestMin(end)))
            end = chunkStart
        }
        // The leftover range keeps the unrounded start, so no time between start and the first
        // chunk is skipped.
        if ((end - start) > 0) {
            Log.e(LOG_TAG, "Time added: start: ${dateFormat.format(start)}($start)    end: ${dateFormat.format(end)}($end)")

            stepTimeList.add(Pair(start, end))
        }

        if (stepTimeList.size == 0) {
            isUploading = false
            uploadListener?.onUploadSuccess(false)
            return
        }

        // Cleared before any read so results from a previous run never enter this upload.
        allStepBean.clear()
        allHeartPointsBean.clear()
        allMoveMinutesBean.clear()
        allWorkoutBean.clear()

        // Aggregates step counts from the derived estimated_steps stream owned by Google Play
        // services, not from any single app's raw data.
        val stepSource: DataSource = DataSource.Builder()
            .setAppPackageName("com.google.android.gms")
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_DERIVED)
            .setStreamName("estimated_steps")
            .build()

        compositeDisposable = CompositeDisposable()
        // Emits once, after every chunk has answered. Each success adds its points to allStepBean
        // right away, and only the last response to arrive is passed on. The first failing chunk
        // ends the stream with an error; later failures go through tryOnError, which ignores them
        // once the stream has terminated.
        compositeDisposable?.add(Observable.create<DataReadResponse> { subscriber ->
            var answered = 0
            // The Fit task listeners run on the main thread, so the shared answered counter is
            // only touched from there.
            stepTimeList.forEachIndexed { _, pair ->
                queryTimes++
                val stepReadRequest: DataReadRequest = DataReadRequest.Builder()
                    .aggregate(stepSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.MINUTES)
                    .setTimeRange(pair.first, pair.second, TimeUnit.MILLISECONDS)
                    .enableServerQueries()
                    .build()

                // Build a step count observable, and execute the STEPS data request
                activityWeakReference?.get()?.let {
                    // Requires a signed-in Google account; the !! throws otherwise.
                    Fitness.getHistoryClient(
                        it,
                        GoogleSignIn.getLastSignedInAccount(MainApplication.getContext())!!
                    )
                        .readData(stepReadRequest)
                        .addOnSuccessListener { dataReadResponse ->
                            querySuccessTimes++
                            if (++answered == stepTimeList.size) {
                                isLast = true
                                handleStepSuccess(dataReadResponse)
                                subscriber.onNext(dataReadResponse)
                                subscriber.onComplete()
                            } else {
                                handleStepSuccess(dataReadResponse)
                            }
                        }
                        .addOnFailureListener { throwable ->
                            if (throwable is ApiException) {
                                // Sign-in problems sign the user out and clear isUploading; the
                                // failure is still reported below.
                                handleGoogleFitnessAPIError(throwable, it)
                            }
                            // Each failing chunk reports onUploadFailed, so a listener can hear it
                            // more than once in one run.
                            uploadListener?.onUploadFailed()

                            Log.e(LOG_TAG, throwable.message)
                            subscriber.tryOnError(throwable)
                        }
                }
            }

        }.subscribeOn(Schedulers.io()).subscribe({ stepResponse ->
            compositeDisposable?.add( Observable.zip(getWorkoutObservable(startTime, endTime), Observable.just(stepResponse),
                getHeartPointsObservable(),
                getMoveMinutesObservable(),
                Function4<SessionReadResponse, DataReadResponse, DataReadResponse, DataReadResponse, CombinedHealthData> { workouts, steps, heartPoints, moveMinutes ->
                    CombinedHealthData(workouts, steps, heartPoints, moveMinutes)
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete({
                    // doOnComplete runs after the onNext handler below has filled the lists, so
                    // the upload sees all four data types.
                    checkToUploadData(uploadListener)
                    // Cleared as soon as the upload request is handed off, so a new run can start
                    // before the server has answered.
                    isUploading = false
                })
                .subscribe({ combinedHealthData ->
                    handleWorkoutSuccess(combinedHealthData.workoutData)
                    // Steps are not handled here; handleStepSuccess already added every chunk as
                    // it arrived.
                    handleHeartPointsSuccess(combinedHealthData.heartPointData)
                    handleMoveMinutesSuccess(combinedHealthData.moveMinuteData)
                }, { throwable ->
                    isUploading = false
                    // A failure in any of the three parallel reads cancels the others and skips
                    // the upload.
                    uploadListener?.onUploadFailed()
                }))
        }, { t ->
            isUploading = false

            // A step failure skips the other three reads and the upload.
            uploadListener?.onUploadFailed()
        }))

    }

    /**
     * Holder for the one item the zip produces; stepData is only the last step chunk's response,
     * whose points are already in allStepBean.
     */
    data class CombinedHealthData(
        val workoutData: SessionReadResponse,
        val stepData: DataReadResponse,
        val heartPointData: DataReadResponse,
        val moveMinuteData: DataReadResponse
    )

    /**
     * Reads sessions from all apps within the window, together with their calorie, distance, step
     * and exercise data. The request is made only when subscribed, and the stream emits a single
     * response and then completes.
     */
    internal fun getWorkoutObservable(
        startTime: Long,
        endTime: Long
    ): Observable<SessionReadResponse> {
        val workoutObservable = Observable.create<SessionReadResponse> { subscriber ->
            val readRequest = SessionReadRequest.Builder()
                .read(DataType.TYPE_CALORIES_EXPENDED)
                .read(DataType.TYPE_DISTANCE_DELTA)
                .read(DataType.TYPE_STEP_COUNT_DELTA)
                .read(DataType.TYPE_WORKOUT_EXERCISE)
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .readSessionsFromAllApps()
                .enableServerQueries()
                .build()

            activityWeakReference?.get()?.let {
                Fitness.getSessionsClient(
                    it,
                    GoogleSignIn.getLastSignedInAccount(MainApplication.getContext())!!
                )
                    .readSession(readRequest)
                    .addOnSuccessListener { sessionReadResponse ->
                        Log.e(LOG_TAG, "\t------ WorkoutSuccess: ")
                        // The complete listener also fires after a failure. The error has already
                        // ended the stream, so that later onComplete has no effect.
                        subscriber.onNext(sessionReadResponse)
                    }
                    .addOnFailureListener { throwable ->
                        Log.e(LOG_TAG, "\t------ TYPE_WORKOUT onFailure: $throwable")
                        subscriber.tryOnError(throwable)
                    }.addOnCompleteListener({
                        subscriber.onComplete()
                    })
            }
        }

        return workoutObservable
    }

    /**
     * Same shape as getWorkoutObservable, but the range comes from the startTime and endTime
     * fields as they stand at subscription, and it returns raw heart point entries, not buckets.
     */
    internal fun getHeartPointsObservable(): Observable<DataReadResponse> {

        val heartPointsObservable = Observable.create<DataReadResponse> { subscriber ->
            val readRequest = DataReadRequest.Builder()
                .read(DataType.TYPE_HEART_POINTS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build()

            activityWeakReference?.get()?.let {
                Fitness.getHistoryClient(
                    it,
                    GoogleSignIn.getLastSignedInAccount(MainApplication.getContext())!!
                )
                    .readData(readRequest)
                    .addOnSuccessListener { dataReadResponse ->
                        Log.e(LOG_TAG, "\t------ HeartPointsSuccess: ")
                        subscriber.onNext(dataReadResponse)
                    }
                    .addOnFailureListener { throwable ->
                        Log.e(LOG_TAG, "\t------ TYPE_HEART_POINTS onFailure: ")
                        subscriber.tryOnError(throwable)
                    }.addOnCompleteListener({
                        subscriber.onComplete()
                    })
            }

        }

        return heartPointsObservable
    }

    /**
     * Move minutes counterpart of getHeartPointsObservable, with the same reliance on the
     * startTime and endTime fields.
     */
    internal fun getMoveMinutesObservable(): Observable<DataReadResponse> {
        val moveMinutesObservable = Observable.create<DataReadResponse> { subscriber ->
            val readRequest = DataReadRequest.Builder()
                .read(DataType.TYPE_MOVE_MINUTES)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build()

            activityWeakReference?.get()?.let {
                Fitness.getHistoryClient(
                    it,
                    GoogleSignIn.getLastSignedInAccount(MainApplication.getContext())!!
                )
                    .readData(readRequest)
                    .addOnSuccessListener { dataReadResponse ->
                        Log.e(LOG_TAG, "\t------ TYPE_MOVE_MINUTES Success: ")
                        subscriber.onNext(dataReadResponse)
                    }
                    .addOnFailureListener { throwable ->
                        Log.e(LOG_TAG, "\t------ TYPE_MOVE_MINUTES onFailure: ")
                        subscriber.tryOnError(throwable)
                    }
                    .addOnCompleteListener {
                        Log.e(LOG_TAG, "\t------ TYPE_MOVE_MINUTES onSyncProgressComplete: ")
                        subscriber.onComplete()
                    }
            }
        }

        return moveMinutesObservable
    }

    /**
     * first time to accept permission, which will be used if no historical data existed
     */
    fun saveFirstLaunchTime() {
        val firstLaunchTime = prefs.getLong(FIRST_PERMISSION_TIME, 0L)
        // Zero means no time was saved yet; later calls leave the first value in place.
        if (firstLaunchTime == 0L) {
            prefs.edit()
                .putLong(FIRST_PERMISSION_TIME, System.currentTimeMillis()).apply()
        }
    }

    /**
     * Appends one bean per session to allWorkoutBean, and queryTime advances through dumpSession.
     */
    internal fun handleWorkoutSuccess(sessionReadResponse: SessionReadResponse) {
        val workoutsBeans: List<WorkoutsBean> = getWorkoutsBeans(sessionReadResponse)
        allWorkoutBean.addAll(workoutsBeans)
    }

    /**
     * Takes Any and ignores values that are not a DataReadResponse. It is called once per step
     * chunk in the order answers arrive, so allStepBean follows arrival order rather than time
     * order.
     */
    internal fun handleStepSuccess(response: Any) {
        if (isLast) {
            Log.e(LOG_TAG, "\t------ StepSuccess: ")
        }
        if (response is DataReadResponse) {
            val steps: List<HealthData.StepsBean> = getStepsBeans(response)
            allStepBean.addAll(steps)
        }
    }

    /**
     * Turns the heart point response into beans and appends them, and queryTime advances inside
     * dumpHeartPointsDataSet.
     */
    internal fun handleHeartPointsSuccess(response: Any) {
        if (response is DataReadResponse) {
            val dataSet: DataSet = response.getDataSet(DataType.TYPE_HEART_POINTS)
            val heartPointsBeans: List<HealthData.HeartPointsBean> = dumpHeartPointsDataSet(dataSet)
            allHeartPointsBean.addAll(heartPointsBeans)
        }
    }

    internal fun handleMoveMinutesSuccess(response: Any) {
        if (response is DataReadResponse) {
            val dataSet: DataSet = response.getDataSet(DataType.TYPE_MOVE_MINUTES)
            val moveMinutesBeans: List<HealthData.MoveMinutesBean> = dumpMoveMinutesDataSet(dataSet)
            allMoveMinutesBean.addAll(moveMinutesBeans)
        }
    }

    // Sign the user out of Google when the account has to sign in or authorize again.
    internal fun handleGoogleFitnessAPIError(e: ApiException, context: Context) {
        // Other status codes only clear isUploading, which happens for every code so a later call
        // can start again.
        when (e.statusCode) {
            CommonStatusCodes.SIGN_IN_REQUIRED -> GoogleSignInUtils.signOutOfClient(context)
            com.google.android.gms.fitness.FitnessStatusCodes.NEED_OAUTH_PERMISSIONS -> GoogleSignInUtils.signOutOfClient(
                context
            )
        }

        isUploading = false
    }

    /**
     * Upload step of an automatic run: isManual is false, so a successful post also saves
     * queryTime.
     */
    internal fun checkToUploadData(listener: UploadListener?) {
            Log.e(LOG_TAG, "\t------ all data Success: ")
            val healthData = prepareUploadData()
            uploadHealthData(healthData, listener, false)
    }

    /**
     * Posts the data for the current Cognito user. The body is compressed before the session
     * lookup. hasNewData is true when any of the four lists is non-empty and is passed to
     * onUploadSuccess. Both outcomes reach the listener on the UI thread, and only non-manual
     * uploads save queryTime, so manual ones leave the sync point alone.
     */
    fun uploadHealthData(healthData: HealthData, listener: UploadListener?, isManual: Boolean) {
        val compressed = compressHealthData(healthData)
        val hasNewData =
            !healthData.heartPoints.isNullOrEmpty() || !healthData.moveMinutes.isNullOrEmpty() || !healthData.steps.isNullOrEmpty() || !healthData.workouts.isNullOrEmpty()

        // The session value is not used; a successful lookup is what leads on to the user lookup
        // and the post.
        CognitoService.getSession(object : CallbackResult<CognitoUserSession> {
            override fun onSuccess(value: CognitoUserSession?) {
                UserService.getInstance().getCurrentUser(object: CallbackResult<User> {
                    override fun onSuccess(value: User) {
                        // The path is built from the current user's id under the base URL from
                        // RetrofitUtil.
                        val url: String = ((RetrofitUtil.url("https://api-gateway.example/v3/")
                                + "users/" + value.id.toString()
                                + "/health/dataFile"))
                        val gzipMediaType: MediaType? =
                            MediaType.parse("application/gzip")
                        val body: RequestBody =
                            RequestBody.create(gzipMediaType, compressed!!)
                        val logging: HttpLoggingInterceptor =
                            RetrofitUtil.providesLoggingInterceptor()
                        // A fresh client per upload, with 180 s connect, read and write timeouts,
                        // a pool that keeps no idle connections, and HTTP/1.1 only.
                        val clientBuilder: OkHttpClient.Builder =
                            OkHttpClient.Builder().addInterceptor(logging)
                                .connectTimeout(180, TimeUnit.SECONDS)
                                .readTimeout(180, TimeUnit.SECONDS)
                                .writeTimeout(180, TimeUnit.SECONDS).connectionPool(
                                    ConnectionPool(
                                        0,
                                        2,
                                        TimeUnit.MINUTES
                                    )
                                ).protocols(listOf(Protocol.HTTP_1_1))
                        // Authorization carries the Cognito JWT, and User-Timezone carries the
                        // offset from Utils as text.
                        val request: Request = Request.Builder().addHeader(
                            "Authorization",
                            CognitoService.getJWTToken()!!
                        ).addHeader("User-Timezone", "" + Utils.getTimeZoneOffset())
                            .url(url).method("POST", body).build()
                        clientBuilder.build().newCall(request).enqueue(
                            object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    // OkHttp calls back on its own thread, so both outcomes are
                                    // posted to the UI thread before the listener runs.
                                    ThreadUtils.runOnUiThread(Runnable {
                                        Log.e(LOG_TAG, "\t------ data upload failed: ")
                                        listener?.onUploadFailed()
                                    })
                                }

                                @Throws(IOException::class)
                                override fun onResponse(call: Call, response: Response) {
                                    ThreadUtils.runOnUiThread(
                                        Runnable {
                                            // Any status outside 200 to 299 counts as a failure
                                            // and leaves the saved sync point unchanged.
                                            if (response.isSuccessful) {
                                                Log.e(
                                                    LOG_TAG,
                                                    "\t------ data upload Success: $hasNewData"
                                                )
                                                listener?.onUploadSuccess(hasNewData)
                                                if (!isManual)
                                                    saveQueryTime()
                                            } else {
                                                Log.e(
                                                    LOG_TAG,
                                                    "\t------ data upload failed: "
                                                )
                                                listener?.onUploadFailed()
                                            }
                                        })
                                }
                            })
                    }

                    // Failing to load the current user ends the app session through MainActivity,
                    // when the fetch was started there, and the upload is not attempted.
                    override fun onFailure(e: java.lang.Exception) {
                        activityWeakReference?.get()?.let {
                            (it as? MainActivity)?.performSessionOut()

                        }
                    }
                })
            }

            // Only logged; the listener gets no callback in this case.
            override fun onFailure(e: java.lang.Exception) {
                Log.e("Panda", "Getting New Session Failed")
            }
        })
    }

    /**
     * Hands the four accumulated lists to a new HealthData for serialising.
     */
    private fun prepareUploadData(): HealthData {
        val healthData = HealthData()
        healthData.steps = allStepBean
        healthData.workouts = allWorkoutBean
        healthData.heartPoints = allHeartPointsBean
        healthData.moveMinutes = allMoveMinutesBean

        return healthData
    }

    /**
     * Serialises with Gson and compresses through Utils.compress; an IOException is printed and
     * yields null.
     */
    private fun compressHealthData(healthData: HealthData): ByteArray? {
        val gson: Gson = Gson()
        val jsonString: String = gson.toJson(healthData)
        var compressed: ByteArray? = null
        try {
            compressed = Utils.compress(jsonString)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return compressed
    }


    /**
     * With one-minute buckets each day-long chunk holds up to 1,440 buckets, and every data point
     * in every bucket becomes a bean.
     */
    private fun getStepsBeans(response: DataReadResponse): List<HealthData.StepsBean> {
        val stepsBeans: MutableList<HealthData.StepsBean> = ArrayList<HealthData.StepsBean>()
        for (bucket in response.buckets) {
            for (ds in bucket.dataSets) {
                stepsBeans.addAll(dumpStepDataSet(ds))
            }
        }

        return stepsBeans
    }

    /**
     * One bean per session, filled first from the session's own fields and then from each data set
     * attached to that session.
     */
    private fun getWorkoutsBeans(sessionReadResponse: SessionReadResponse): List<WorkoutsBean> {
        val workoutsBeans: MutableList<WorkoutsBean> = ArrayList<WorkoutsBean>()
        for (session in sessionReadResponse.sessions) {
            val workoutsBean: WorkoutsBean = HealthData.WorkoutsBean()
            //Dump session
            dumpSession(session, workoutsBean)
            val dataSets = sessionReadResponse.getDataSet(session)
            for (dataSet in dataSets) {
                dumpWorkoutDataSet(dataSet, workoutsBean)
            }

            workoutsBeans.add(workoutsBean)
        }

        return workoutsBeans
    }

    /**
     * Session end times move queryTime forward too, as the data point dumps do.
     */
    private fun dumpSession(session: Session, workoutsBean: WorkoutsBean) {
        workoutsBean.workoutType = session.activity
        workoutsBean.startDate =
            Utils.timeCovert(session.getStartTime(TimeUnit.MILLISECONDS))
        if (queryTime < session.getEndTime(TimeUnit.MILLISECONDS)) {
            queryTime = session.getEndTime(TimeUnit.MILLISECONDS)
        }
        workoutsBean.endDate =
            Utils.timeCovert(session.getEndTime(TimeUnit.MILLISECONDS))
    }

    /**
     * Each field's value overwrites stepQuantity, so the last field of the point's type wins.
     * Values are parsed through text and truncated, e.g. 12.7 becomes 12.
     */
    private fun dumpStepDataSet(dataSet: DataSet): List<HealthData.StepsBean> {
        val stepsBeans: MutableList<HealthData.StepsBean> = ArrayList<HealthData.StepsBean>()
        for (dp in dataSet.dataPoints) {
            var stepQuantity = 0
            for (field in dp.dataType.fields) {
                stepQuantity = dp.getValue(field).toString().toFloat().toInt()
            }
            val stepsBean: HealthData.StepsBean = HealthData.StepsBean()
            stepsBean.startDate =
                Utils.timeCovert(dp.getStartTime(TimeUnit.MILLISECONDS))
            if (queryTime < dp.getEndTime(TimeUnit.MILLISECONDS)) {
                queryTime = dp.getEndTime(TimeUnit.MILLISECONDS)
            }
            stepsBean.endDate =
                Utils.timeCovert(dp.getEndTime(TimeUnit.MILLISECONDS))
            stepsBean.sampleType = STEPS
            stepsBean.quantity = stepQuantity

            stepsBeans.add(stepsBean)
        }

        return stepsBeans
    }

    /**
     * Calories and distance are overwritten, not summed: with calorie points 100.4 and then 50.9,
     * the bean ends with 50. Other fields are ignored, and distance is truncated to a whole number
     * in the same way.
     */
    private fun dumpWorkoutDataSet(
        dataSet: DataSet,
        workoutsBean: HealthData.WorkoutsBean
    ) {
        for (dataPoint in dataSet.dataPoints) {
            for (field in dataPoint.dataType.fields) {
                val fieldName = field.name
                val value = dataPoint.getValue(field).toString()
                if (TextUtils.equals(CALORIES, fieldName)) {
                    workoutsBean.calories = value.toFloat().toInt()
                } else if (TextUtils.equals(DISTANCE, fieldName)) {
                    workoutsBean.distance = value.toFloat().toInt()
                }
            }
        }
    }

    /**
     * Reads the intensity field of each heart point entry; a point without it is still kept, with
     * 0.
     */
    private fun dumpHeartPointsDataSet(dataSet: DataSet): List<HealthData.HeartPointsBean> {
        val dataType = dataSet.dataType
        Log.e(LOG_TAG, "Data returned for Data type: " + dataType.name)
        val heartPointsBeans: MutableList<HealthData.HeartPointsBean> =
            ArrayList<HealthData.HeartPointsBean>()
        for (dp in dataSet.dataPoints) {
            var intensity = 0
            for (field in dp.dataType.fields) {
                if (TextUtils.equals(field.name, "intensity")) {
                    intensity = dp.getValue(field).toString().toFloat().toInt()
                }
            }
            val heartPointsBean: HealthData.HeartPointsBean = HealthData.HeartPointsBean()
            heartPointsBean.startDate =
                Utils.timeCovert(dp.getStartTime(TimeUnit.MILLISECONDS))
            if (queryTime < dp.getEndTime(TimeUnit.MILLISECONDS)) {
                queryTime = dp.getEndTime(TimeUnit.MILLISECONDS)
            }
            heartPointsBean.endDate =
                Utils.timeCovert(dp.getEndTime(TimeUnit.MILLISECONDS))
            heartPointsBean.heartPoints = intensity

            heartPointsBeans.add(heartPointsBean)
        }

        return heartPointsBeans
    }

    /**
     * Reads the duration field of each move minutes entry into quantity, with 0 when the field is
     * absent.
     */
    private fun dumpMoveMinutesDataSet(dataSet: DataSet): List<HealthData.MoveMinutesBean> {
        val dataType = dataSet.dataType
        Log.e(LOG_TAG, "Data returned for Data type: " + dataType.name)
        val moveMinutesBeans: MutableList<HealthData.MoveMinutesBean> =
            ArrayList<HealthData.MoveMinutesBean>()
        for (dp in dataSet.dataPoints) {
            var duration = 0
            for (field in dp.dataType.fields) {
                if (TextUtils.equals(field.name, "duration")) {
                    duration = dp.getValue(field).toString().toFloat().toInt()
                }
            }
            val moveMinutesBean: MoveMinutesBean = HealthData.MoveMinutesBean()
            moveMinutesBean.startDate =
                Utils.timeCovert(dp.getStartTime(TimeUnit.MILLISECONDS))
            if (queryTime < dp.getEndTime(TimeUnit.MILLISECONDS)) {
                queryTime = dp.getEndTime(TimeUnit.MILLISECONDS)
            }
            moveMinutesBean.endDate =
                Utils.timeCovert(dp.getEndTime(TimeUnit.MILLISECONDS))
            moveMinutesBean.quantity = duration

            moveMinutesBeans.add(moveMinutesBean)
        }

        return moveMinutesBeans
    }

    /**
     * Callbacks for a sync run; onUploadSuccess(false) also comes when there is nothing to fetch.
     */
    interface UploadListener {
        fun onUploadSuccess(hasNewData: Boolean)
        fun onUploadFailed()
    }
}
