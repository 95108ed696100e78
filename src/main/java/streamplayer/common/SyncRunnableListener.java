/*
 * Callback that SyncRunnable runs on the UI thread while its caller waits.
 */
package streamplayer.common;

public interface SyncRunnableListener {
	public abstract void onRunOnUIThread();
}
