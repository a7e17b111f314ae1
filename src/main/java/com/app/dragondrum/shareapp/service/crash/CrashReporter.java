/*
 * Handles an uncaught exception in four steps. It prints the stack trace to standard error and
 * posts it, with the user id and a fixed version string, to an error-log endpoint. It then starts
 * the given activity class with the trace as extras and ends the process.
 */
package com.app.dragondrum.shareapp.service.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.api_adapter.SpareApiAdapter;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private SpareApiAdapter httpAdapter;
    private final Context context;
    private final Class<?> activityClass;

    /**
     * The context is cast to AppCompatActivity for the adapter. Passing any other Context type throws
     * ClassCastException at construction.
     */
    public CrashReporter(Context context, Class<?> clsActivity) {
        this.httpAdapter = new SpareApiAdapter((AppCompatActivity) context, "ErrorCatcher");

        this.context = context;
        activityClass = clsActivity;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {

        final StringWriter result = new StringWriter();
        e.printStackTrace(new PrintWriter(result));
        System.err.println(result);


        Intent intent = new Intent(context, activityClass);
        String stackTrace = result.toString();

        Map<String, Object> params = new HashMap<>();
        // GlobalState.userProfile must be set when the crash happens, or building the report
        // throws inside the handler itself.
        params.put("uid", GlobalState.userProfile.uid);
        params.put("ver", "1.5.2");
        params.put("error", result.toString());
        this.httpAdapter.post("client/other/log/error_msg", Integer.valueOf(0), params);

        result.toString();
        intent.putExtra("uncaughtException", "Exception is: " + result.toString());
        intent.putExtra("stacktrace", stackTrace);
        // The activity launch is requested before killProcess, because no code in this method runs
        // once the process is gone.
        context.startActivity(intent);

        Process.killProcess(Process.myPid());
        System.exit(0);
    }

}
