/*
 * Base for the app's background fetch tasks. It holds the context, a log tag, progress title and
 * message resource ids, and a Delegate built from the context. onPreExecute shows a ProgressDialog
 * and onPostExecute dismisses it, so subclasses that override onPostExecute must call super or the
 * dialog stays up. onException logs at warn level under the tag, and one overload also shows a
 * long toast.
 */
package com.selvilio.racingyearbook2013.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.service.Delegate;

public abstract class GetAsyncTask<T> extends AsyncTask<Object, String, T> {
    private final String tag;
    private final int progressMessageResId;
    private final int progressTitleResId;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @SuppressLint("StaticFieldLeak")
    private Delegate delegate;
    private ProgressDialog progressDialog;


    /**
     * Uses the default progress message and title resources.
     */
    public GetAsyncTask(Context context, String tag) {
        this(context, tag, R.string.progress_default_message);
    }
    
    /**
     * Logs under an empty tag.
     */
    public GetAsyncTask(Context context) {
        this(context, "", R.string.progress_default_message);
    }
    
    public GetAsyncTask(Context context, String tag, int progressMessageResId) {
        this(context, tag, progressMessageResId, R.string.progress_default_title);
    }

    /**
     * The Delegate is created eagerly, so getDelegate never returns null.
     */
    public GetAsyncTask(Context context, String tag, int progressMessageResId,
                        int progressTitleResId) {
        this.context = context;
        this.tag = tag;
        this.progressMessageResId = progressMessageResId;
        this.progressTitleResId = progressTitleResId;

        delegate = new Delegate(context);
    }


    protected Context getContext() {
        return context;
    }


    protected Delegate getDelegate() {
        return delegate;
    }


    /**
     * Runs on the UI thread before doInBackground, keeping the dialog so onPostExecute can dismiss
     * it.
     */
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(
                context, context.getString(progressTitleResId),
                context.getString(progressMessageResId));
    }


    /**
     * The null check covers a task whose onPreExecute never assigned the dialog.
     */
    protected void onPostExecute(T object) {
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    protected void onException(String logMessage, Throwable e) {
        Log.w(getTag(), logMessage, e);
    }


    /**
     * Shows a Toast, so it must be called on the UI thread, such as from onPostExecute.
     */
    protected void onException(String logMessage, Throwable e, int toastResId) {
        Log.w(getTag(), logMessage, e);
        showErrorToast(toastResId);
    }


    protected void showErrorToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }


    protected String getTag() {
        return tag;
    }
}
