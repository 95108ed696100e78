/*
 * Runs the listener's callback on the Android main thread and blocks the calling thread until it
 * finishes, or runs it inline when the caller is already on the main thread.
 */
package streamplayer.common;

import android.app.Activity;
import android.os.Looper;

public class SyncRunnable {
	private Activity activity;
	private Runnable uiRunnable;
	private SyncRunnableListener listener;
	
	public SyncRunnable(Activity activity, SyncRunnableListener listener) {
		this.activity=activity;
		this.listener=listener;
		uiRunnable=new Runnable() {
			@Override
			public void run() {
				if(SyncRunnable.this.listener!=null) 
					SyncRunnable.this.listener.onRunOnUIThread();
				synchronized(this) {
					notify();
				}
			}
		};
	}
	
	public void startOnUiAndWait() {
		if(Looper.myLooper()==(Looper.getMainLooper())) 
			uiRunnable.run();
	    else {
	    	// The caller holds the runnable's monitor from before the post until wait releases it,
	    	// so the UI thread's notify cannot come before the wait starts.
	    	synchronized (uiRunnable) {
	    		activity.runOnUiThread(uiRunnable);
	    		try {
	    			uiRunnable.wait();
	    		}catch(InterruptedException e){
	    			e.printStackTrace();
	    			Thread.currentThread().interrupt();
	    		}
	    	}
	    }
	}
}
