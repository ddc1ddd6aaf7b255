/*
 * Click listener that finishes the activity a NavBar was built for; the bar uses it for its back,
 * cancel and close actions.
 */
package com.bellatro.client.android.news.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final NavBar navBar;

    FinishClickListener(NavBar navBar) {
        this.navBar = navBar;
    }

    @Override
    public void onClick(View view) {
        this.navBar.activity.finish();
    }
}
