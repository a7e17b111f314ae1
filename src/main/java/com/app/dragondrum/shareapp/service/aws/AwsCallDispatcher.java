/*
 * Starts an S3 job for a screen. When the device is online, it stamps the job bundle with
 * api_type, api_number, sender and an attend count of 0, wraps it under "data" in an Intent for
 * sys_aws_s3_service, and hands that Intent to a background AsyncTask. The task checks the shared
 * flag in application_variable, which the service sets while it works; if the flag is set, it
 * broadcasts a retry code instead of starting a second job. When offline, result code 12 is
 * broadcast at once with receiver "NO_CONN".
 */
package com.app.dragondrum.shareapp.service.aws;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.static_constant.application_variable;

public final class AwsCallDispatcher
{
    /**
     * Set in dispatch before the task is executed, because AttemptTask reads it on its background
     * thread to broadcast or start the service.
     */
    application_variable app;

    public final boolean dispatch(AppCompatActivity activity, Bundle extras, int apiType, int apiNumber, String receiver)
    {
        Intent s3Intent;
        new StringBuilder("aws call connect ").append(apiType).append(" ").append(receiver);

        boolean success = false;
        NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService(Service.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected())
        {
            app = (application_variable)activity.getApplication();
            extras.putInt("api_type", apiType);
            extras.putInt("api_number", apiNumber);
            extras.putString("sender", receiver);
            extras.putInt("attend", 0);

            AttemptTask attempt = new AttemptTask();
            s3Intent = new Intent(activity, sys_aws_s3_service.class);
            s3Intent.putExtra("data", extras);
            attempt.execute(new Intent[] { s3Intent });
            success = true;
        }
        else
        {
            s3Intent = new Intent();
            s3Intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
            // 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in stopped packages also
            // get this broadcast.
            s3Intent.addFlags(32);
            s3Intent.putExtra("resultData", Bundle.EMPTY);
            s3Intent.putExtra("receiver", "NO_CONN");
            s3Intent.putExtra("resultCode", 12);
            activity.sendBroadcast(s3Intent);
        }
        // True only when a background attempt was queued; false means the offline result was
        // already broadcast.
        return success;
    }

    @SuppressWarnings("rawtypes")
	private final class AttemptTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] params)
        {
            Intent[] intent = (Intent[])params;
            // While the upload service is busy, ask the receiver to retry (code 13) up to 5 times
            if (application_variable.getFlagN())
            {
                // Waits one second on the background thread before answering while the running job
                // holds the flag.
                SystemClock.sleep(1000L);
                Intent statusIntent = new Intent();
                statusIntent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                statusIntent.addFlags(32);
                statusIntent.putExtra("resultData", intent[0].getBundleExtra("data"));
                statusIntent.putExtra("receiver", intent[0].getBundleExtra("data").getString("sender"));
                // attend is read from the job bundle: below 5 it is bumped and code 13 is sent,
                // and at 5 or more code 12 is sent. For example, attend 4 becomes 5 with code 13,
                // while a bundle already at 5 gets 12.
                if (intent[0].getBundleExtra("data").getInt("attend") < 5)
                {
                    intent[0].getBundleExtra("data").putInt("attend", intent[0].getBundleExtra("data").getInt("attend") + 1);
                    statusIntent.putExtra("resultCode", 13);
                }
                else
                {
                    statusIntent.putExtra("resultCode", 12);
                }
                app.sendBroadcast(statusIntent);
            }
            else
            {
            	app.startService(intent[0]);
            }
            
            return 0;
        }

        @Override
        protected final void onPostExecute(Object obj)
        {
        }
    }
}
