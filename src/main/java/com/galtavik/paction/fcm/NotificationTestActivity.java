/*
 * Test screen that shows a dashboard header layout and fills each of its tabs with a custom view.
 * Every tab gets the same two text lines, "M" and "1". A tab selection listener is registered but
 * does nothing.
 */
package com.galtavik.paction.fcm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galtavik.paction.R;
import com.google.android.material.tabs.TabLayout;

public class NotificationTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab count comes from this layout, so the loop below covers whatever tabs the layout
        // declares.
        setContentView(R.layout.vh_dashboard_header_lpa_new);

        initTab();
    }

    private void initTab() {
        TabLayout tabs = findViewById(R.id.tabs);
        int tabsCount = tabs.getTabCount();

        for (int i = 0; i < tabsCount; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);

            // Replaces each tab's default view with the lpa_tab_tem layout, whose tv_top and
            // tv_bottom are then found inside that custom view.
            tab.setCustomView(R.layout.lpa_tab_tem);
            TextView tvTop = tab.getCustomView().findViewById(R.id.tv_top);
            TextView tvBottom = tab.getCustomView().findViewById(R.id.tv_bottom);

            // Fixed sample text, identical for every tab.
            tvTop.setText("M");
            tvBottom.setText("1");
        }

        // All three callbacks are empty, so selecting or reselecting a tab changes nothing in the
        // custom views.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
