/*
 * Adds executeImmediatly to AsyncTask, which starts the task on the platform's shared thread pool
 * on Honeycomb and later, and through plain execute on older releases.
 */
package fr.obderia.eloshop.helper;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * To call execute on AsyncTaskEx to execute Immediatly on Android 3+
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	@SuppressLint("NewApi")
	public AsyncTaskEx<Params, Progress, Result> executeImmediatly(Params... params) {
		// From Honeycomb on, plain execute runs tasks one after another on a single background
		// thread. executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run at the same time
		// as others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
		// Returns the same instance so callers can keep a reference or chain calls; like execute,
		// it may be called only once per instance.
		return this;
	}
}
