/*
 * Base for the app's screens, built on RxAppCompatActivity so streams can be tied to lifecycle
 * events. It fixes portrait orientation and turns each back press into an emission on a subject
 * that is consumed only between onStart and onStop. It also supplies helpers for dialogs, a
 * spinner overlay, the soft keyboard, status-bar styling and task-clearing navigation. Subclasses
 * adjust behaviour by overriding exitTransition and onKeyboardDone.
 */
package com.galtavik.paction.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.MainApplication;
import com.galtavik.paction.R;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.splash.SplashActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class BaseActivity extends RxAppCompatActivity {
    private final String TAG = getClass().getName();

    /**
     * Back requests are pushed here; being a PublishSubject, any request made while no subscriber
     * is attached, after onStop and before the next onStart, is dropped rather than replayed.
     */
    private final PublishSubject<RxUtils.Ignore> back = PublishSubject.create();
    private final BehaviorSubject<ActivityEvent> lifecycle = BehaviorSubject.create();

    /**
     * Fires on the IME Done action or an Enter key event; returning false leaves the event
     * unconsumed, so the widget's default handling still runs after focus is cleared and the
     * keyboard hidden.
     */
    private TextView.OnEditorActionListener keyboardActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            v.clearFocus();
            hideKeyboard(v);
            onKeyboardDone(v);
        }
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, so every subclass starts locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh subscription is made on each start and disposed at STOP, so one goBack runs per
        // back request while started; observeOn moves it to the main thread even if back() is
        // called from another thread.
        back.compose(bindUntilEvent(ActivityEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignore -> goBack());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes directly, bypassing the back subject and any exitTransition animation.
     */
    public void onClickBack(View v) {
        finish();
    }

    @Deprecated
    @Override
    public void onBackPressed() {
        // System back is not handled here but queued through the subject, so it obeys the onStart
        // to onStop window.
        back();
    }

    public void back() {
        back.onNext(RxUtils.IGNORE);
    }

    /**
     * Calls the superclass onBackPressed rather than this class's override, which would only emit
     * on the subject again and loop.
     */
    private void goBack() {
        super.onBackPressed();

        Pair<Integer, Integer> transitionAnimIds = exitTransition();
        if (transitionAnimIds != null) {
            overridePendingTransition(transitionAnimIds.first, transitionAnimIds.second);
        }
    }

    /**
     * Null keeps the default animation; an override returns enter and exit animation resource ids,
     * in that order, which goBack applies.
     */
    protected Pair<Integer, Integer> exitTransition() {
        return null;
    }

    protected MainApplication application() {
        return (MainApplication)getApplication();
    }

    protected void showDialog(String title, String message) {
        if (!isFinishing()) {
            // Passes a null listener, so the OK button only dismisses the dialog.
            showDialog(title, message, null);
        }
    }

    protected void showDialog(String title, String message, DialogInterface.OnClickListener onClickListener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton(android.R.string.ok, onClickListener);
            builder.show();
        }
    }

    /**
     * The current layout must contain views with ids spinner and layer, otherwise findViewById
     * returns null and this throws.
     */
    protected void showSpinner() {
        findViewById(R.id.spinner).setVisibility(View.VISIBLE);
        findViewById(R.id.layer).setVisibility(View.VISIBLE);
    }

    protected void disappearSpinner() {
        findViewById(R.id.spinner).setVisibility(View.GONE);
        findViewById(R.id.layer).setVisibility(View.GONE);
    }

    protected void setKeyboardActionListenerTo(TextView editText) {
        editText.setOnEditorActionListener(keyboardActionListener);
    }

    /**
     * Does nothing when the view is null, the input service is unavailable, or the view has no
     * window token because it is not attached.
     */
    protected void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) return;
        IBinder binder = view.getWindowToken();
        if (binder != null) {
            inputManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    protected void changeStatusBarColor(int colorId) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorId is a color resource id that is resolved here to its value, not a raw color int.
        window.setStatusBarColor(this.getResources().getColor(colorId));
    }

    protected void setLightStatusBar() {
        // The light status bar flag exists from API 23 on; on older versions the bar is left
        // unchanged. OR-ing the bit keeps the other visibility flags intact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    protected void clearLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // Clears only that bit, so the icons turn light again and all other flags stay as they
            // were.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * QUESTION opens boarding, FITNESS opens boarding at the fitness page, and any other value,
     * null included, opens the main screen.
     */
    protected void goToNext(SplashActivity.NEXT next) {
        if (next == SplashActivity.NEXT.QUESTION)
            goToBoarding();
        else if (next == SplashActivity.NEXT.FITNESS)
            goToFitness();
        else
            goToMainActivity();
    }

    protected void goToFitness() {
        Intent intent = new Intent(this, BoardingFlowActivity.class);
        // Extras from the intent that started this screen are forwarded to the next one.
        if (this.getIntent().getExtras() != null)
            intent.putExtras(this.getIntent().getExtras());
        intent.putExtra("pageKey", 2); // open the boarding flow at the fitness page
        // NEW_TASK with CLEAR_TASK wipes the current task, so the new screen is alone on the stack
        // and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void goToBoarding() {
        Intent intent = new Intent(this, BoardingFlowActivity.class);
        if (this.getIntent().getExtras() != null)
            intent.putExtras(this.getIntent().getExtras());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
            intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Empty hook, run after Done or Enter on a field registered through
     * setKeyboardActionListenerTo.
     */
    protected void onKeyboardDone(TextView view) {}
}
