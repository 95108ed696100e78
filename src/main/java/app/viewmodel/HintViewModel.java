package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;

/**
 * Page state of the start-up hint dialog (HintDialog and its nine pages), shared through the
 * activity. Closing the hints hides the dialog (NowPlayingState.showAppHint) and asks whether
 * they should show again (NowPlayingState.showDisableAppHintPopUp).
 */
public class HintViewModel extends ViewModel {
    /**
     * Number of pages in HintDialog
     */
    public static final int PAGE_COUNT = 9;

    /**
     * Index of the page shown
     */
    public final MutableLiveData<Integer> currentPage = new MutableLiveData<>(0);

    // Whether the dialog is in front; clicks that arrive while it is paused are ignored
    private boolean showing;

    private int page() {
        Integer page = currentPage.getValue();
        return page != null ? page : 0;
    }

    public void showNext() {
        if (showing && page() + 1 < PAGE_COUNT) {
            currentPage.setValue(page() + 1);
        }
    }

    public void showPrevious() {
        if (showing && page() > 0) {
            currentPage.setValue(page() - 1);
        }
    }

    public void skip() {
        if (showing) {
            NowPlayingState.getInstance().showAppHint.postValue(false);
            NowPlayingState.getInstance().showDisableAppHintPopUp.postValue(true);
        }
    }

    public void close() {
        skip();
    }

    /**
     * Opens the help page (the about URL) and closes the hints
     */
    public void showMore() {
        String url = ConfigManager.getInstance().getAppConfig().getAboutUrl();
        close();
        if (url != null && url.endsWith(".pdf")) {
            NowPlayingState.getInstance().openExtFile.postValue(url);
        } else {
            NowPlayingState.getInstance().showErrorDialog(url);
        }
    }

    /**
     * Back goes to the previous page; on the first page the dialog is left to close
     */
    public boolean handleBackPressed() {
        if (page() > 0) {
            showPrevious();
            return true;
        }
        return false;
    }

    public void onDialogDismissed() {
        currentPage.setValue(0);
    }

    public void showView() {
        showing = true;
    }

    public void hideView() {
        showing = false;
    }
}
