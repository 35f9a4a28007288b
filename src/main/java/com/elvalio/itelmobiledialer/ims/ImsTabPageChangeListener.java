/*
 * Keeps the three IMS tabs of the host IMSFragmentActivity in step with its ViewPager. When a page
 * is selected, its tab gets the selected background and white text, and the other two get plain
 * backgrounds and black text. The selected page also decides whether the activity's action buttons
 * are shown. When the pager's scroll state changes, the listener calls the activity's history
 * fragments to leave their edit or selection modes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class ImsTabPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Every handler reads this activity's tab views, resources and fragments, so those fields must
     * be set before the pager reports events.
     */
    final IMSFragmentActivity activity;

    ImsTabPageChangeListener(IMSFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll offsets are not used.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
        // Pages 0 and 1 both show the action buttons, and page 2 hides them. Any other index
        // changes nothing.
        switch (index) {
            // Messages tab: the left tab uses its selected background.
            case 0:
                activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

                activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.black));

                IMSFragmentActivity.showActionButtons(activity);
                break;

            // Group messages tab: the middle tab uses its selected background.
            case 1:
                activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

                activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.black));

                IMSFragmentActivity.showActionButtons(activity);
                break;

            // Status tab: the right tab is selected, and this is the only page that hides the
            // action buttons.
            case 2:
                activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);

                activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.white));

                IMSFragmentActivity.hideActionButtons(activity);
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // State 0 leaves history selection mode and state 1 clears groupHistoryFragment's selection.
        // Other states are ignored.
        switch (state) {
            // ViewPager reports 0 as SCROLL_STATE_IDLE and 1 as SCROLL_STATE_DRAGGING, so the
            // modes are left when a swipe starts or ends. SCROLL_STATE_SETTLING (2) is ignored.
            case 0:
                activity.historyFragment.exitEditMode();
                break;
            case 1:
                activity.groupHistoryFragment.exitSelectionMode();
                break;
        }
    }
}
