package co.prilevia.secco.commons;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then onPostExecute on the main thread. Progress
 * published from the background reaches onProgressUpdate on the main thread, in order and before
 * onPostExecute. A task may be started from the main thread or from another task's background.
 */
public abstract class MyAsyncTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute() {
        EXECUTOR.execute(() -> {
            doInBackground();
            mainHandler.post(this::onPostExecute);
        });
    }

    protected void publishProgress(int progress) {
        mainHandler.post(() -> onProgressUpdate(progress));
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    protected abstract void onProgressUpdate(int progress);
}
