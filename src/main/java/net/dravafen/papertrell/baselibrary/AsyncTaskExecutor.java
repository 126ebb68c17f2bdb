package net.dravafen.papertrell.baselibrary;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks side by side on the thread pool instead of AsyncTask's serial queue.
 */
public class AsyncTaskExecutor {

	/**
	 * Tasks started here run in parallel, so they must not depend on finishing in any order.
	 */
	@SafeVarargs
	public static <T> void executeConcurrently(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
