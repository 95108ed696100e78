package jobs;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import app.resource.ViewIds;

/** The settings as the user reaches them: the settings button, the rows of the page shown, its back arrow. */
final class SettingsPages {
    private SettingsPages() {
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the settings button of the browse page. */
    static Fragment open(FragmentActivity activity) {
        activity.findViewById(ViewIds.iv_setting).performClick();
        idle();
        return page(activity);
    }

    /** The settings page shown now, or null when settings are closed. */
    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fl_setting);
    }

    static void back(FragmentActivity activity) {
        page(activity).requireView().findViewById(ViewIds.iv_back).performClick();
        idle();
    }

    /** Scrolls the page's list to the row that shows the text and taps it. */
    static void row(FragmentActivity activity, String text) {
        View view = find(activity, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners()) {
            view = view.findViewById(ViewIds.v_data_bk); // a device row
        }
        view.performClick();
        idle();
    }

    static View find(FragmentActivity activity, String text) {
        View root = page(activity).requireView();
        RecyclerView list = root.findViewById(ViewIds.rv_list);
        View found = find(root, text);
        // a row that waits for the device's answer shows a little later: look again from the top
        for (int look = 0; found == null && look < 10; look++) {
            for (int step = 0; found == null && list.canScrollVertically(1) && step < 50; step++) {
                list.scrollBy(0, list.getHeight() / 2);
                idle();
                found = find(root, text);
            }
            if (found == null) {
                list.scrollToPosition(0);
                idle();
                found = find(root, text);
            }
        }
        assertNotNull(text + " in " + texts(root), found);
        return found;
    }

    /** The shown view with that text under this one, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
