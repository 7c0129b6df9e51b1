/*
 * Logs a manual workout of a chosen length. onCreate reads the activity type sent by ManualDialog,
 * picks a layout, and sets the icon, the workout type string and the display label. A horizontal
 * snapping picker offers 10 to 180 minutes in steps of 5. Submit builds one workout ending now and
 * starting that many minutes earlier and uploads it through HealthDataUtil with this activity as
 * the listener. On success the activity returns the lowercased label and the minutes as RESULT_OK;
 * on failure it shows a toast and stays open.
 */
package com.galtavik.paction.dashboard.manualentry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.HealthDataUtil;
import com.galtavik.paction.R;
import com.galtavik.paction.Utils;
import com.galtavik.paction.boarding.PickerAdapter;
import com.galtavik.paction.customview.numberpicker.PickerLayoutManager;
import com.galtavik.paction.dataModel.HealthData;
import com.galtavik.paction.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ManualEntryActivity extends BaseActivity implements HealthDataUtil.UploadListener {

    /**
     * Kept for TYPE_OTHER and for any type the switch does not match, such as the -1 fallback.
     */
    private String mWorkoutType = "paction.other";
    /**
     * Display label, also returned to the caller; it is empty for TYPE_OTHER, so activity_type
     * comes back as "".
     */
    private String mReturnType;
    /**
     * Matches the picker's first entry and stays 10 until the picker reports that scrolling has
     * stopped.
     */
    private int mMins = 10;
    private int mType;
    private TextView mTvGreat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is not TYPE_OTHER, so it takes the normal layout and the
        // switch's default branch.
        mType = getIntent().getIntExtra(ManualDialog.TYPE_ACTIVITY, -1);
        // TYPE_OTHER has its own layout without the activity icon.
        setContentView(mType == ManualDialog.TYPE_OTHER ? R.layout.activity_manual_entry_other : R.layout.activity_manual_entry);
        // Both layouts must contain tv_great_work, since either one may be inflated here.
        mTvGreat = findViewById(R.id.tv_great_work);
        if(mType != ManualDialog.TYPE_OTHER){
            initActivityIv();
        }else {
            mReturnType = "";
            mTvGreat.setText(R.string.how_long);
        }
        initMinsPick();
        changeFont();
    }

    private void changeFont() {
        Utils.changeFont(findViewById(R.id.tv_great_work));
    }

    private void initMinsPick() {
        RecyclerView rv = findViewById(R.id.rv);
        PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(this, LinearLayout.HORIZONTAL, false);
        pickerLayoutManager.setChangeAlpha(true);
        pickerLayoutManager.setScaleDownBy(0.3f);
        pickerLayoutManager.setScaleDownDistance(0.6f);
        // getData(10, 180) yields 35 strings: "10", "15", …, "180".
        PickerAdapter pickerAdapter = new PickerAdapter(this, getData(10, 180), rv, true);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        // The snap helper settles the list with one item centred, and that item is the one
        // reported when scrolling stops.
        linearSnapHelper.attachToRecyclerView(rv);
        rv.setLayoutManager(pickerLayoutManager);
        rv.setAdapter(pickerAdapter);
        rv.smoothScrollToPosition(0);
        pickerLayoutManager.setOnScrollStopListener(new PickerLayoutManager.onScrollStopListener() {
            @Override
            public void selectedView(View view) {
                String minStr = ((TextView) view).getText().toString();
                // Relies on each snapped item being a TextView whose text is one of the getData
                // numbers; other text would make parseInt throw.
                mMins = Integer.parseInt(minStr);
            }
        });
    }

    /**
     * Steps by 5 up to end inclusive; if end - start is not a multiple of 5 the last value stays
     * below end, for example (10, 182) ends at 180, and start greater than end gives an empty
     * list.
     */
    public List<String> getData(int start, int end) {
        List<String> list = new ArrayList<>();
        for (int i = start; i <= end; i += 5) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private void initActivityIv() {
        AppCompatImageView mIvActivity = findViewById(R.id.iv_type);
        // 0 means no case matched, so the layout's own image is left in place.
        int resId = 0;
        // Default label, so an unmatched type still shows walking/wheeling while its workout type
        // stays "paction.other".
        mReturnType = getString(R.string.walking_wheeling);
        switch (mType) {
            case ManualDialog.TYPE_WALKING:
                resId = R.drawable.ic_walking_wheeling_detail;
                mWorkoutType = getString(R.string.paction_walking);
                mReturnType = getString(R.string.walking_wheeling);
                break;
            case ManualDialog.TYPE_RUNNING:
                resId = R.drawable.ic_running_wheeling_detail;
                mWorkoutType = getString(R.string.paction_running);
                mReturnType = getString(R.string.running_wheeling);
                break;
            case ManualDialog.TYPE_CYCLING:
                resId = R.drawable.ic_cycling_detail;
                mWorkoutType = getString(R.string.paction_cycling);
                mReturnType = getString(R.string.cycling);
                break;
            case ManualDialog.TYPE_SWIMMING:
                resId = R.drawable.ic_swimming_detail;
                mWorkoutType = getString(R.string.paction_swimming);
                mReturnType = getString(R.string.swimming);
                break;
            case ManualDialog.TYPE_SPORT:
                resId = R.drawable.ic_sport_detail;
                mWorkoutType = getString(R.string.paction_sports);
                mReturnType = getString(R.string.sport);
                break;
            case ManualDialog.TYPE_STRENGTH:
                resId = R.drawable.ic_weight_training_detail;
                mWorkoutType = getString(R.string.paction_weight_training);
                mReturnType = getString(R.string.strength_training);
                break;
            case ManualDialog.TYPE_GROUP:
                resId = R.drawable.ic_group_exercise_detail;
                mWorkoutType = getString(R.string.paction_group_excercise);
                mReturnType = getString(R.string.group_exercise);
                break;
            case ManualDialog.TYPE_HOUSEWORK:
                resId = R.drawable.ic_housework_detail;
                mWorkoutType = getString(R.string.paction_housework);
                mReturnType = getString(R.string.housework);
                break;
            case ManualDialog.TYPE_WHEELING:
                resId = R.drawable.wheeling_white;
                mWorkoutType = getString(R.string.paction_wheeling);
                mReturnType = getString(R.string.wheeling);
                break;
            case ManualDialog.TYPE_YOGA_PILATES:
                resId = R.drawable.yoga_detail;
                mWorkoutType = getString(R.string.paction_yoga_pilates);
                mReturnType = getString(R.string.yoga_pilates);
                break;
            case ManualDialog.TYPE_DANCE:
                resId = R.drawable.dance_detail;
                mWorkoutType = getString(R.string.paction_dance);
                mReturnType = getString(R.string.dance);
                break;
            case ManualDialog.TYPE_GARDENING:
                resId = R.drawable.gardening_detail;
                mWorkoutType = getString(R.string.paction_gardening);
                mReturnType = getString(R.string.gardening);
                break;
            default:
                break;
        }
        if (resId != 0) {
            mIvActivity.setImageResource(resId);
        }
        // The lowercased label is inserted into the how_long_activity text.
        mTvGreat.setText(getString(R.string.how_long_activity, mReturnType.toLowerCase()));
    }

    public void onClickSubmit(View view) {
        // The spinner is hidden again in both upload callbacks.
        showSpinner();
        HealthData data = prepareUploadData();
        HealthDataUtil.INSTANCE.uploadHealthData(data, this, true);
    }

    private HealthData prepareUploadData() {
        HealthData data = new HealthData();
        List<HealthData.WorkoutsBean> workouts = new ArrayList<>();
        workouts.add(prepareWorkoutBean());
        data.setWorkouts(workouts);
        return data;
    }

    private HealthData.WorkoutsBean prepareWorkoutBean() {
        HealthData.WorkoutsBean workoutBean = new HealthData.WorkoutsBean();
        long endTime = System.currentTimeMillis();
        // For 30 minutes this is 30 × 60 × 1000 = 1,800,000 ms before now; the largest picker
        // value, 180, gives 10,800,000, which fits in an int.
        long startTime = endTime - mMins * 60 * 1000;
        workoutBean.setWorkoutType(mWorkoutType);
        workoutBean.setEndDate(Utils.timeCovert(endTime));
        workoutBean.setStartDate(Utils.timeCovert(startTime));
        return workoutBean;
    }

    public void onClickClose(View view) {
        finish();
    }

    @Override
    public void onUploadSuccess(boolean isSuccess) {
        disappearSpinner();
        Intent intent = new Intent();
        // Keys read by DashBoardFragment's onActivityResult for ACTIVITY_REQUEST.
        intent.putExtra("activity_type", mReturnType.toLowerCase());
        intent.putExtra("activity_mins", mMins);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onUploadFailed() {
        disappearSpinner();
        // The screen stays open with the same selection, so the user can submit again.
        Toast.makeText(this, R.string.please_try_again, Toast.LENGTH_SHORT).show();
    }
}
