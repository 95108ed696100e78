/*
 * Fragment that inflates the fake-page layout and, on API 31 and later, blurs its background
 * image. On older versions the image is shown unblurred.
 */
package com.drataro.upnpcontroller.view;

import app.resource.LayoutIds;
import app.resource.ViewIds;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FakePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.fragment_fake_page, container, false);
        if (Build.VERSION.SDK_INT >= 31 /* VERSION_CODES.S */) {
            final View iv = root.findViewById(ViewIds.iv_fake_bg_page);
            // A blur radius of 100 on both axes with CLAMP edges, so border pixels stretch instead
            // of fading to transparent.
            iv.setRenderEffect(RenderEffect.createBlurEffect(100, 100, Shader.TileMode.CLAMP));
        }
        return root;
    }

    /**
     * Implemented by classes that expose a primary and a secondary view.
     */
    public interface FakePageViews {
        View getPrimaryView();
        View getSecondaryView();
    }
}
