/*
 * Runs on the UI thread after a group range arrives. It puts the group name into the title, fits
 * it to a third of the screen width, and hides the fragment's normal views. It reaches the
 * fragment only through the callback that posted it.
 */
package com.pellaza;

import android.widget.TextView;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.DisplayUtil;

class RangeTitleUpdater implements Runnable {
    final GroupRangeCallback callback;

    RangeTitleUpdater(GroupRangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // With refreshCount 3 the title is the view tagged "Text". For a 1080-pixel screen the
        // fitted width is 360 pixels, with a 15 dp size passed alongside.
        if (AppSettings.refreshCount == 3) {
            ((TextView) this.callback.fragment.rootView.findViewWithTag("Text")).setText(this.callback.groupName);
            DisplayUtil.fitText((TextView) this.callback.fragment.rootView.findViewWithTag("Text"), this.callback.groupName, (int) DisplayUtil.getScreenWidth(this.callback.fragment.activity) / 3, DisplayUtil.dpToPx(this.callback.fragment.activity, 15));
            // 8 is View.GONE, so the right button is removed from the layout.
            this.callback.fragment.rootView.findViewWithTag("BtnRight").setVisibility(8);
        } else {
            ((TextView) this.callback.fragment.rootView.findViewById(R.id.actionbar_title)).setText(this.callback.groupName);
            DisplayUtil.fitText((TextView) this.callback.fragment.rootView.findViewById(R.id.actionbar_title), this.callback.groupName, (int) DisplayUtil.getScreenWidth(this.callback.fragment.activity) / 3, DisplayUtil.dpToPx(this.callback.fragment.activity, 15));
            // The "Custom" argument is set to the opposite of whether the page is a custom page.
            this.callback.fragment.arguments.putBoolean("Custom", !this.callback.fragment.pageController.isCustomPage());
        }
        // The normal views are hidden in both title layouts.
        if (this.callback.fragment.normalViewA != null) {
            this.callback.fragment.normalViewA.setVisibility(8);
        }
        if (this.callback.fragment.normalViewB != null) {
            this.callback.fragment.normalViewB.setVisibility(8);
        }
    }
}
