/*
 * Binds DashBoardFragment's view fields to views found in the inflated layout and wires three
 * click targets, in ButterKnife's binder style. The constructor looks up each required id, and
 * ButterKnife throws if an id is missing or its view is of the wrong class. The take10 icon and
 * the manual icon both call target.onClick(View), so that method must tell them apart by the view
 * it receives; the connect button calls clickConnectFitDevice. unbind clears every field and
 * listener, and a second call throws IllegalStateException.
 */
package com.galtavik.paction.dashboard;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galtavik.paction.R;
import com.galtavik.paction.SyncProgressBar;
import com.galtavik.paction.customview.emailverification.EmailVerificationView;
import com.google.android.material.appbar.AppBarLayout;

public class DashBoardFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private DashBoardFragment target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * fragment's own fields are cleared; the manual icon has no fragment field at all.
   */
  private View take10IconView;

  private View connectFitnessView;

  private View manualView;

  @UiThread
  public DashBoardFragment_ViewBinding(final DashBoardFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, since such a view is needed both as a field value and as a
    // listener host.
    View view;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mPb = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mPb'", ProgressBar.class);
    target.mBtnLayer = Utils.findRequiredViewAsType(source, R.id.layer, "field 'mBtnLayer'", Button.class);
    // The description string appears only in the exception message when the id is missing.
    view = Utils.findRequiredView(source, R.id.ivTake10, "field 'take10Icon' and method 'onClick'");
    target.take10Icon = Utils.castView(view, R.id.ivTake10, "field 'take10Icon'", ImageView.class);
    take10IconView = view;
    // ButterKnife's debouncing listener collapses rapid repeat clicks, so a double tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.layoutFitnessSyncBar = Utils.findRequiredViewAsType(source, R.id.layout_fitness_sync_bar, "field 'layoutFitnessSyncBar'", ConstraintLayout.class);
    target.ivFitnessDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_fit_device_icon, "field 'ivFitnessDeviceIcon'", ImageView.class);
    target.ivSyncWheel = Utils.findRequiredViewAsType(source, R.id.iv_sync_wheel, "field 'ivSyncWheel'", ProgressBar.class);
    target.tvLastUpdatedDevice = Utils.findRequiredViewAsType(source, R.id.tv_last_updated_device, "field 'tvLastUpdatedDevice'", TextView.class);
    target.tvFitnessDeviceTitle = Utils.findRequiredViewAsType(source, R.id.tv_fit_device_title, "field 'tvFitnessDeviceTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_fit_device_connect_btn, "field 'btnConnectFitness' and method 'clickConnectFitDevice'");
    target.btnConnectFitness = Utils.castView(view, R.id.tv_fit_device_connect_btn, "field 'btnConnectFitness'", TextView.class);
    connectFitnessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConnectFitDevice();
      }
    });
    target.tvNoDeviceConnected = Utils.findRequiredViewAsType(source, R.id.tv_no_device_connected, "field 'tvNoDeviceConnected'", TextView.class);
    target.tvUpdating = Utils.findRequiredViewAsType(source, R.id.tv_updating, "field 'tvUpdating'", TextView.class);
    target.pbSyncProgress = Utils.findRequiredViewAsType(source, R.id.pb_sync_progress, "field 'pbSyncProgress'", SyncProgressBar.class);
    // Bound as a plain View with no class check, unlike the other fields.
    target.cordinatorView = Utils.findRequiredView(source, R.id.dashboard_coordinator_layout, "field 'cordinatorView'");
    target.emailVerificationView = Utils.findRequiredViewAsType(source, R.id.email_verification, "field 'emailVerificationView'", EmailVerificationView.class);
    // Only a listener is bound here; the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.iv_manual, "method 'onClick'");
    manualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DashBoardFragment target = this.target;
    // Reading target into a local and nulling the field first makes any later unbind fail at this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mPb = null;
    target.mBtnLayer = null;
    target.take10Icon = null;
    target.appBarLayout = null;
    target.layoutFitnessSyncBar = null;
    target.ivFitnessDeviceIcon = null;
    target.ivSyncWheel = null;
    target.tvLastUpdatedDevice = null;
    target.tvFitnessDeviceTitle = null;
    target.btnConnectFitness = null;
    target.tvNoDeviceConnected = null;
    target.tvUpdating = null;
    target.pbSyncProgress = null;
    target.cordinatorView = null;
    target.emailVerificationView = null;

    // The anonymous listeners capture the fragment, so removing them stops these views from
    // keeping it reachable.
    take10IconView.setOnClickListener(null);
    take10IconView = null;
    connectFitnessView.setOnClickListener(null);
    connectFitnessView = null;
    manualView.setOnClickListener(null);
    manualView = null;
  }
}
