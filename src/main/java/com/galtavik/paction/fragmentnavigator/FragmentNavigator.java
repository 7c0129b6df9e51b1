package com.galtavik.paction.fragmentnavigator;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts fragments into one container: the adapter's tab fragments through showFragment, and any
 * other screen through the replace methods.
 */
public class FragmentNavigator {

    private static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    private final FragmentManager mFragmentManager;
    private final FragmentNavigatorAdapter mAdapter;
    @IdRes
    private final int mContainerViewId;

    private int mCurrentPosition = -1;
    private int mDefaultPosition;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, @IdRes int containerViewId) {
        mFragmentManager = fragmentManager;
        mAdapter = adapter;
        mContainerViewId = containerViewId;
    }

    /**
     * Restores the position saved by onSaveInstanceState. The fragments themselves are restored
     * by the fragment manager.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION, mDefaultPosition);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_POSITION, mCurrentPosition);
    }

    /**
     * The position getCurrentPosition returns until a tab is shown.
     */
    public void setDefaultPosition(int defaultPosition) {
        mDefaultPosition = defaultPosition;
        if (mCurrentPosition == -1) {
            mCurrentPosition = defaultPosition;
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Clears the back stack, then puts the tab's fragment in the container. A tab fragment that
     * still exists is reused; otherwise the adapter creates a new one.
     */
    public void showFragment(int position) {
        mCurrentPosition = position;
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        String tag = mAdapter.getTag(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = mAdapter.onCreateFragment(position);
        }
        mFragmentManager.beginTransaction()
                .replace(mContainerViewId, fragment, tag)
                .commit();
    }

    /**
     * Back returns to what the container showed before.
     */
    public void replace(Fragment fragment, String tag) {
        mFragmentManager.beginTransaction()
                .replace(mContainerViewId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Same as replace, but the transaction is not added to the back stack.
     */
    public void replaceForNoStackSaveNeeded(Fragment fragment, String tag) {
        mFragmentManager.beginTransaction()
                .replace(mContainerViewId, fragment, tag)
                .commit();
    }
}
