/*
 * Base class for loading a token off the main thread. loadTokenTo starts an AsyncTask whose
 * background step calls the subclass's loadSpecificToken. Its completion step then hands the
 * result, which may be null, to the Receiver.
 */
package com.quatato.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

public abstract class AsyncTokenLoader {

    interface Receiver {
        void onTokenLoaded(@Nullable String token);
    }


    protected Context context;

    public AsyncTokenLoader(@NonNull Context context) {
        this.context = context;
    }

    void loadTokenTo(@NonNull Receiver receiver) {
        AsyncLoader asyncLoader = new AsyncLoader(receiver);
        asyncLoader.execute(new Object());
    }

    @Nullable
    @WorkerThread
    protected abstract String loadSpecificToken();

    /**
     * An inner, non-static class, so it can call the outer loader's loadSpecificToken.
     */
    private class AsyncLoader extends AsyncTask<Object, Object, String> {
        private final Receiver receiver;

        AsyncLoader(@NonNull Receiver receiver) {
            this.receiver = receiver;
        }

        @Override
        protected String doInBackground(Object... objects) {
            // Runs on a worker thread, matching the @WorkerThread contract of loadSpecificToken.
            return loadSpecificToken();
        }

        @Override
        protected void onPostExecute(String token) {
            // AsyncTask runs this on the main thread, so the receiver may touch the UI.
            receiver.onTokenLoaded(token);
        }
    }
}
