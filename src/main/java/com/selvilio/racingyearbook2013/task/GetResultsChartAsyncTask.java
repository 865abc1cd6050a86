/*
 * Downloads a race results chart as PDF bytes in the background, then on the UI thread saves it
 * under external storage and opens it with an ACTION_VIEW intent. The seven args are passed
 * straight to Delegate.getResultsChart. A null result, from any download failure, shows an error
 * toast instead. Each outcome ends by dismissing the progress dialog through the base class.
 */
package com.selvilio.racingyearbook2013.task;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selvilio.racingyearbook2013.R;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class GetResultsChartAsyncTask extends GetAsyncTask<byte[]> {
    private static final String TAG = "GetResultsChartAsyncTask";

    public GetResultsChartAsyncTask(Context context) {
        super(context, TAG);
    }

    /**
     * args must be trackKey, year, month, day and race number as Integers, then two Strings. A
     * wrong type or a short array throws inside the try and ends as a null result.
     */
    protected byte[] doInBackground(Object... args) {
        byte[] pdfBytes = null;

        try {
            pdfBytes = getDelegate().getResultsChart((String)args[0],
                                                     (Integer)args[1], (Integer)args[2],
                                                     (Integer)args[3], (Integer)args[4],
                                                     (String)args[5], (String)args[6]);
        } catch (Exception e) {
            onException("Error downloading chart", e);
        }

        return pdfBytes;
    }


    /**
     * Null means the download failed and was already logged, so only the dialog and the toast
     * remain.
     */
    protected void onPostExecute(byte[] pdfData) {
        if (pdfData == null) {
            super.onPostExecute(pdfData);
            showErrorToast(R.string.error_misc_pdf_download);
            return;
        }

        try {
            File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
            // A random UUID name gives each download its own file, so earlier charts are never
            // overwritten.
            File localFile = new File(downloadDir, UUID.randomUUID().toString() + ".pdf");

            //noinspection ResultOfMethodCallIgnored
            downloadDir.mkdirs();
            FileUtils.writeByteArrayToFile(localFile, pdfData);
            
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri outputFileUri;
            // Up to API 23 a file URI is used. From API 24 a file URI given to another app throws
            // FileUriExposedException, so a FileProvider content URI is built instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                outputFileUri = Uri.fromFile(localFile);

            } else {
                outputFileUri = FileProvider.getUriForFile(
                        getContext(), "com.selvilio.racingyearbook2013.fileprovider", localFile);

            }

            intent.setDataAndType(outputFileUri, "application/pdf");
            // The read grant lets the viewer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            onException("Error opening chart", e, R.string.error_no_pdf_application);
        } catch (Exception e) {
            onException("Error saving chart", e, R.string.error_misc_pdf_download);
        } finally {
            super.onPostExecute(pdfData);
        }
    }
}
