/*
 * Fragment that only inflates the fragment_dummy layout, with no logic of its own.
 */
package com.drataro.upnpcontroller.view;

import app.resource.LayoutIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class DummyFragment extends Fragment {

    /**
     * Fixed tag under which this fragment can be added to and found in a FragmentManager.
     */
    public static final String FRAGMENT_TAG = "com.drataro.upnpcontroller.view.a";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_dummy, container, false);
    }
}
