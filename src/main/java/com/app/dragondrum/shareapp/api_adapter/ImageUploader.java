/*
 * Packs an upload request into a Bundle and passes it to the shared AWS service from
 * application_variable. The bucket, file paths and file names go under fixed keys, and the
 * dispatch uses this instance's activity and token.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;

final public class ImageUploader {
    private application_variable application;
    private AppCompatActivity activity;
    private String token;

    /**
     * The constructor has the same ClassCastException risk as the other contexts if the
     * application context is not an application_variable.
     */
    public ImageUploader(AppCompatActivity activity, String token)
    {
        this.application = (application_variable)activity.getApplicationContext();
        this.activity = activity;
        this.token = token;
    }

    final public void uploadFiles(final String bucket, final ArrayList<String> filePaths, final ArrayList<String> fileNames)
    {
        // The ArrayLists go into the Bundle as given, and the dispatch reads them from there under
        // these string keys.
        Bundle extraData = new Bundle();
        extraData.putString("bucket", bucket);
        extraData.putStringArrayList("file_paths", filePaths);
        extraData.putStringArrayList("file_names", fileNames);
        // action 5 starts the multi-file upload
        application_variable.getAwsService().dispatch(this.activity, extraData, 5, 0, this.token);
    }
}
