/*
 * Offers a list of activity kinds for manual logging. Tapping one puts its TYPE_ constant in an
 * intent for ManualEntryActivity, reports the chosen label to analytics, scrolls the host fragment
 * to the top, launches the activity for a result from that fragment and closes the dialog.
 * ManualEntryActivity reads the same constant through TYPE_ACTIVITY to choose its layout, icon and
 * workout type. Clicks only work after onCreate has inflated the layout and attached the
 * listeners.
 */
package com.galtavik.paction.dashboard.manualentry;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galtavik.paction.R;
import com.galtavik.paction.Utils;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.dashboard.DashBoardFragment;

public class ManualDialog extends Dialog implements View.OnClickListener {

    /**
     * These values travel as the TYPE_ACTIVITY extra.
     */
    public static final int TYPE_WALKING = 0;
    public static final int TYPE_RUNNING = 1;
    public static final int TYPE_CYCLING = 2;
    public static final int TYPE_SWIMMING = 3;
    public static final int TYPE_SPORT = 4;
    public static final int TYPE_STRENGTH = 5;
    public static final int TYPE_GROUP = 6;
    public static final int TYPE_HOUSEWORK = 7;
    public static final int TYPE_WHEELING = 8;
    public static final int TYPE_YOGA_PILATES = 9;
    public static final int TYPE_DANCE = 10;
    public static final int TYPE_GARDENING = 11;
    /**
     * ManualEntryActivity gives this value its own layout and an empty return label.
     */
    public static final int TYPE_OTHER= 12;

    /**
     * Intent extra key read by ManualEntryActivity, which falls back to -1 when it is absent.
     */
    public static final String TYPE_ACTIVITY = "type_activity";

    /**
     * Host fragment: it supplies the dialog's context, launches ManualEntryActivity and receives
     * its result.
     */
    public DashBoardFragment mFragment;

    public ManualDialog(DashBoardFragment fragment) {
        // The fragment must already be attached, or getContext has no context to give the dialog.
        super(fragment.getContext());
        this.mFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_manual);
        // Runs after setContentView because the font change and the listeners look up views in the
        // inflated layout.
        changeFont();
        initListener();

    }

    private void changeFont() {
        Utils.changeFont(findViewById(R.id.tv_activity));
    }

    /**
     * Thirteen views share this listener; a view added here also needs its own case in onClick, or
     * it launches the activity without a type extra.
     */
    private void initListener() {
        findViewById(R.id.cl_walking).setOnClickListener(this);
        findViewById(R.id.cl_running).setOnClickListener(this);
        findViewById(R.id.cl_cycling).setOnClickListener(this);
        findViewById(R.id.cl_swimming).setOnClickListener(this);
        findViewById(R.id.cl_sport).setOnClickListener(this);
        findViewById(R.id.cl_strength).setOnClickListener(this);
        findViewById(R.id.cl_group).setOnClickListener(this);
        findViewById(R.id.cl_house).setOnClickListener(this);
        findViewById(R.id.cl_wheeling).setOnClickListener(this);
        findViewById(R.id.cl_yoga_pilates).setOnClickListener(this);
        findViewById(R.id.cl_dance).setOnClickListener(this);
        findViewById(R.id.cl_gardening).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mFragment.getActivity(), ManualEntryActivity.class);
        // Fallback label for an id with no case; such a click still launches the activity, but
        // with no TYPE_ACTIVITY extra, so ManualEntryActivity reads -1.
        String value = getContext().getString(R.string.walking_wheeling);
        switch (view.getId()) {
            case R.id.cl_walking:
                // For example, tapping the walking row sends 0 and reports the walking/wheeling
                // label.
                intent.putExtra(TYPE_ACTIVITY, TYPE_WALKING);
                value = getContext().getString(R.string.walking_wheeling);
                break;
            case R.id.cl_running:
                intent.putExtra(TYPE_ACTIVITY, TYPE_RUNNING);
                value = getContext().getString(R.string.running_wheeling);
                break;
            case R.id.cl_cycling:
                intent.putExtra(TYPE_ACTIVITY, TYPE_CYCLING);
                value = getContext().getString(R.string.cycling);
                break;
            case R.id.cl_swimming:
                intent.putExtra(TYPE_ACTIVITY, TYPE_SWIMMING);
                value = getContext().getString(R.string.swimming);
                break;
            case R.id.cl_sport:
                intent.putExtra(TYPE_ACTIVITY, TYPE_SPORT);
                value = getContext().getString(R.string.sport);
                break;
            case R.id.cl_strength:
                intent.putExtra(TYPE_ACTIVITY, TYPE_STRENGTH);
                value = getContext().getString(R.string.strength_training);
                break;
            case R.id.cl_group:
                intent.putExtra(TYPE_ACTIVITY, TYPE_GROUP);
                value = getContext().getString(R.string.group_exercise);
                break;
            case R.id.cl_house:
                intent.putExtra(TYPE_ACTIVITY, TYPE_HOUSEWORK);
                value = getContext().getString(R.string.housework);
                break;
            case R.id.cl_wheeling:
                // Wheeling (8) is reported with its own label, separate from the walking/wheeling
                // label used for 0.
                intent.putExtra(TYPE_ACTIVITY, TYPE_WHEELING);
                value = getContext().getString(R.string.wheeling);
                break;
            case R.id.cl_yoga_pilates:
                intent.putExtra(TYPE_ACTIVITY, TYPE_YOGA_PILATES);
                value = getContext().getString(R.string.yoga_pilates);
                break;
            case R.id.cl_dance:
                intent.putExtra(TYPE_ACTIVITY, TYPE_DANCE);
                value = getContext().getString(R.string.dance);
                break;
            case R.id.cl_gardening:
                intent.putExtra(TYPE_ACTIVITY, TYPE_GARDENING);
                value = getContext().getString(R.string.gardening);
                break;
            // The "other" choice is found by the id tv_other, not a cl_ row id like the rest.
            case R.id.tv_other:
                intent.putExtra(TYPE_ACTIVITY, TYPE_OTHER);
                value = getContext().getString(R.string.other);
                break;
            default:
                break;
        }
        // getString returns the localized text, so the reported value follows the device language.
        AnalyticsHelper.INSTANCE.reportClick(value);
        mFragment.scrollToTop();
        // Started from the fragment, not the dialog, so the fragment's onActivityResult gets
        // ACTIVITY_REQUEST with the activity_type and activity_mins extras.
        mFragment.startActivityForResult(intent, DashBoardFragment.ACTIVITY_REQUEST);
        // Dismissed after the launch; the result still reaches the fragment because the fragment
        // started the activity.
        dismiss();
    }
}
