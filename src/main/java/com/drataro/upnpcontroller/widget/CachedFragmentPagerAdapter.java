/*
 * Supplies pager pages by building each fragment from an ObjectBuilder in items, and remembers
 * every fragment it builds or gets back from the fragment manager in a position-keyed map of weak
 * references, so callers can reach live pages without keeping them alive. getItem builds and
 * caches a fragment. instantiateItem re-caches a fragment the manager hands back when its entry is
 * absent or cleared, and may notify it with onPageShown. setPrimaryItem tracks the current page,
 * while getCachedFragment and forEachCachedFragment read the shared cache and may yield null.
 */
package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.model.Listener;
import app.model.ObjectBuilder;
import util.log.Logger2;

/**
 * FragmentPagerAdapter에서 Fragment를 생성한 후 HashMap에 저장하고 WeakReference로 접근할 수 있도록 처리.
 */
public class CachedFragmentPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public ArrayList items;

    /**
     * Keys are boxed Integer positions and values are WeakReference<Fragment>; an entry can
     * outlive its fragment, so every read must check get() for null.
     */
    public HashMap fragmentCache = new HashMap();

    public static final String TAG = "k";
    /**
     * Last Fragment passed to setPrimaryItem; stays null until the pager reports a primary page.
     */
    public Fragment primaryFragment = null;

    public CachedFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList items) {
        // 현재 페이지의 fragment만 RESUMED 상태가 된다.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        // items holds one ObjectBuilder per page, and its size is the page count reported by
        // getCount.
        this.items = items;
    }

    /**
     * primary page를 반환.
     */
    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    /**
     * 캐시된 fragment를 반환.
     */
    public Fragment getCachedFragment(int position) {
        // get(position) boxes the int to Integer, which matches the keys put by getItem and
        // instantiateItem.
        WeakReference<Fragment> fragmentWeakReference = (WeakReference<Fragment>)fragmentCache.get(position);
        if (fragmentWeakReference != null) {
            return fragmentWeakReference.get();
        }
        return null;
    }

    public interface FragmentCallback {
        void onFragment(int position, Fragment fragment);
    }

    /**
     * 생성된 fragment에 콜백으로 전달한다.
     */
    public void forEachCachedFragment(FragmentCallback callback) {
        if (callback != null) {
            // Positions never built, or whose fragment has been collected, are passed a null
            // fragment, so callbacks must handle null.
            for (int position = 0; position < getCount(); position++) {
                callback.onFragment(position, getCachedFragment(position));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions fall back to builder 0 while the cache still uses the requested
        // position; e.g. with 3 items, position 5 builds item 0 and caches it under key 5.
        int index = position;
        if (index < 0 || index >= items.size()) {
            index = 0;
        }

        // create a fragment item
        ObjectBuilder builder = (ObjectBuilder) items.get(index);
        Fragment fragment = (Fragment)builder.build();

        // cache the fragment item
        fragmentCache.put(position, new WeakReference<>(fragment));

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger2.log(TAG, "instantiateItem:" + position);
        // The base class can return a fragment it already finds in the FragmentManager without
        // calling getItem, so the cache may lack it at this point.
        Object fragment = super.instantiateItem(container, position);

        WeakReference<Fragment> weak_fragment = (WeakReference<Fragment>) fragmentCache.get(position);
        // Only a missing or collected entry is refreshed, so a fragment that getItem has just
        // cached is not notified here.
        if ((weak_fragment == null || weak_fragment.get() == null) && (fragment instanceof Fragment)) {
            Fragment fm = (Fragment)fragment;

            fragmentCache.put(position, new WeakReference<>((Fragment)fragment));

            // 액티비티가 RESUMED 상태이면 새로 캐시된 fragment에 onPageShown()을 호출한다.
            if (fragment instanceof Listener) {
                ComponentActivity activity = fm.getActivity();
                // onPageShown is delivered only while the activity is at least RESUMED; in earlier
                // states the fragment is cached without the call.
                if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    ((Listener)fragment).onPageShown();
                }
            }
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A non-Fragment object leaves the previous primary fragment in place.
        if (getPrimaryFragment() != object) {
            if (object instanceof Fragment) {
                primaryFragment = (Fragment) object;
            }
        }

        super.setPrimaryItem(container, position, object);
    }
}
