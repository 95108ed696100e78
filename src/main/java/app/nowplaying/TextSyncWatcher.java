/*
 * Copies text set on the alternate bit-rate view onto the main bit-rate view through the
 * fragment's pendingText field and a posted runnable, caching the text under the original text and
 * grid item width.
 */
package app.nowplaying;

import android.text.Editable;
import android.text.TextWatcher;

import app.ConfigManager;

import com.drataro.upnpcontroller.widget.LruValueCache;

import util.log.Logger2;

public class TextSyncWatcher implements TextWatcher {

    private final NowPlayingFragment2 fragment;

    public TextSyncWatcher(NowPlayingFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stores the newest text first; the posted runnable reads it when it runs, so a quick
        // series applies the last value. Errors are logged.
        NowPlayingFragment2.setPendingText(fragment, s != null ? s.toString() : null);
        NowPlayingFragment2.getBitRateText(fragment).post(() -> {
            try {
                String pending = NowPlayingFragment2.getPendingText(fragment);
                String key = NowPlayingFragment2.getBitRateTextAlt(fragment)
                        .getOriginalText().toString();
                int w = ConfigManager.getInstance().getAppConfig().getGridItemWidth();
                NowPlayingFragment2.getBitRateText(fragment).setText(pending);
                LruValueCache.getInstance().putString(key, pending, w);
            } catch (Exception e) {
                Logger2.error(NowPlayingFragment2.TAG, e.toString());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }
}
