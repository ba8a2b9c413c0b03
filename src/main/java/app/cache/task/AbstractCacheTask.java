/*
 * Base background task whose doInBackground throws AbstractMethodError unless a subclass overrides
 * it.
 */
package app.cache.task;

import android.os.AsyncTask;

public class AbstractCacheTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
