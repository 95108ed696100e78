package com.drataro.upnpcontroller.view;

import androidx.viewpager.widget.ViewPager;

import app.NowPlayingState;

/**
 * Links the main ViewPager to MainActivity, passing scroll progress to the fake pages, pager dots
 * and now-playing swipe, and turning page selection into a real page index.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final MainActivity mainActivity;

    public PageChangeListener(MainActivity main) {
        this.mainActivity = main;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.mainActivity.pagerScrolled = true;
        // Whole page index plus fraction, for example page 2 scrolled a quarter of the way gives
        // 2.25.
        final float relativePosition = position + positionOffset;
        mainActivity.updateFakePages(relativePosition);
        mainActivity.updatePagerDots(relativePosition);
        mainActivity.updateNowPlayingSwipe(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is mapped to a real index before the view model and the divider are
        // updated.
        final int realPosition = this.mainActivity.toRealPageIndex(position);
        this.mainActivity.vmMain.onIndexChanged(realPosition);
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        this.mainActivity.refreshBottomDivider();

        final int idx = mainActivity.toPagerIndex(realPosition);
        // If mapping the real index back gives a different pager position, the pager jumps there
        // without animation 100 ms later, after the current selection has settled.
        if (idx != position) {
            mainActivity.vpMainPager.postDelayed(() -> mainActivity.vpMainPager.setCurrentItem(idx, false), 100);
        }

        mainActivity.updatePagerDots(position);
    }
}
