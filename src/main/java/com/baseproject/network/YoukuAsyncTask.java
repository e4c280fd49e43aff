package com.baseproject.network;

import android.os.AsyncTask;

/**
 * android.os.AsyncTask under the library's name.
 */
public abstract class YoukuAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
