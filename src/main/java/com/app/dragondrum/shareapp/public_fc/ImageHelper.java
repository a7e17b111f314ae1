/*
 * Prepares images picked from the gallery or taken with the camera. Picking and capture check
 * runtime permissions first, then start activities for result with request codes 8 and 7. Returned
 * intents or URIs are resolved to readable file paths, which the resolving methods record in the
 * instance field currentPath in most branches; takePhoto stores its capture target there too.
 * compressImage decodes a path with loadRotatedBitmap (bounded sampling plus EXIF orientation),
 * scales it with resizeBitmap so the long side is 650 pixels, and writes a JPEG into the app's
 * files/crop folder. saveBitmap writes a given bitmap to the same folder, and clearCacheFiles
 * empties crop and filter.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageHelper {
    /**
     * Holds the last path produced by takePhoto, getPathFromIntent or getPathFromUri. Reading it
     * needs the same ImageHelper instance that ran the operation. It starts empty and may be set
     * to null.
     */
    public String currentPath = "";

    /**
     * Finds the largest power of two that keeps both halved sides above their limits. The long
     * side is compared with maxLongSide and the short side with maxShortSide, whatever the
     * orientation. Example: a 4000x3000 image with limits 1080 and 1920 gives halves of 2000 and
     * 1500. At 1 both exceed, so the size becomes 2; at 2, 1000 is not above 1920, so 2 is
     * returned and the decode is about 2000x1500. Images within both limits keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxShortSide, int maxLongSide) {
        int inSampleSize = 1;
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int longSide;
        int shortSide;
        if (outHeight > outWidth) {
            longSide = outHeight;
            shortSide = outWidth;
        } else {
            longSide = outWidth;
            shortSide = outHeight;
        }
        if (longSide > maxLongSide || shortSide > maxShortSide) {
            int halfLong = longSide / 2;
            int halfShort = shortSide / 2;
            // The loop body is empty. Because the condition needs both sides over their limits, a
            // side that is already small enough stops the doubling.
            for (; halfLong / inSampleSize > maxLongSide && halfShort / inSampleSize > maxShortSide; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight, which calculateInSampleSize needs before the real sampled decode. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap loadRotatedBitmap(Activity activity, String path) {

        ScreenInfo.getInstance(activity);
        int maxShortSide = ServiceCounters.getFirstCount(activity);
        int maxLongSide = ServiceCounters.getSecondCount(activity);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageHelper.calculateInSampleSize(options, maxShortSide, maxLongSide);
        // This flag must be reset, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        Bitmap decodeFile = BitmapFactory.decodeFile(path, options);
        // The suffix check is case-insensitive, so "a.PNG" also skips EXIF. Every other suffix
        // gets an ExifInterface attempt when the decode produced a bitmap.
        if (decodeFile != null && !path.toLowerCase().endsWith("png")) {
            ExifInterface exifInterface=null;
            try {
                exifInterface = new ExifInterface(path);
            } catch (IOException e) {

                Log.getStackTraceString(e);
                exifInterface=null;

            }
            if (exifInterface !=null) {
                // A missing tag yields the default 0, which, like the value 1, falls to the
                // default branch and leaves the identity matrix.
                int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                // The cases follow the EXIF orientation values. 2 mirrors horizontally, 3 turns
                // 180 degrees and 4 is 180 plus a mirror, which is a vertical flip. 6 and 8 turn
                // 90 degrees clockwise and counter-clockwise, and 5 and 7 combine those turns with
                // a mirror.
                switch (attributeInt) {
                    case 2:
                        matrix.setScale(-1.0f, 1.0f);
                        break;
                    case 3:
                        matrix.setRotate(180.0f);
                        break;
                    case 4:
                        matrix.setRotate(180.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    case 5:
                        matrix.setRotate(90.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    case 6:
                        matrix.setRotate(90.0f);
                        break;
                    case 7:
                        matrix.setRotate(-90.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    case 8:
                        matrix.setRotate(-90.0f);
                        break;
                    default:
                        break;
                }
                // A 90-degree rotation swaps width and height in the result. Filtering is enabled
                // so the rotated pixels come out smoother.
                decodeFile = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), matrix, true);
            }
        }
        return decodeFile;
    }

    /**
     * Scales the bitmap so the longer side becomes 650 pixels and the shorter side keeps the
     * aspect ratio; small images are enlarged too. For 1300x650, the else branch sets the target
     * height to 650/1300*650 = 325 and the width stays 650, so both scales are 0.5. For 650x1300,
     * the target width becomes 325 and the height 650. kMaxLongSize is reused as the target
     * height, and the float-to-int casts truncate.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int kMaxLongSize = 650;
        int kMaxShortSize = 650;
        int targetWidth=kMaxShortSize;
        if (height > width) {
            targetWidth = (int) ((((float) kMaxShortSize) / ((float) height)) * ((float) width));
        } else {
            kMaxLongSize = (int) ((((float) kMaxShortSize) / ((float) width)) * ((float) height));
        }
        Matrix matrix = new Matrix();
        float width2 = ((float) targetWidth) / ((float) width);
        float height2 = ((float) kMaxLongSize) / ((float) height);
        matrix.postScale(width2, height2);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // createBitmap can return the same object when nothing changes, so recycling only a
        // distinct source avoids freeing the result. Once a new bitmap is made, the caller's input
        // is recycled and must not be used again.
        if (bitmap != createBitmap) {
            bitmap.recycle();
            Runtime.getRuntime().gc();
        }

        return createBitmap;
    }

    /**
     * Tries setReadable(true), then returns the absolute file only if it is readable. Null input,
     * an unreadable file or any exception gives null.
     */
    private static File getReadableFile(String filePath) {
        File file = null;
        if (filePath != null) {
            try
            {
                File file2 = new File(filePath);
                file2.setReadable(true);
                if (file2.canRead()) {
                    file = file2.getAbsoluteFile();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Called from finally blocks. Closing a FileOutputStream that is already closed has no effect,
     * so the explicit close in the try block does not conflict with this one.
     */
    private static void closeQuietly(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap at JPEG quality 100 into files/crop under a millisecond-timestamp name and
     * returns that absolute path. Exceptions are only logged, so the path is returned whether or
     * not the write succeeded. The bitmap is recycled afterwards, so the caller must not draw it
     * again.
     */
    public static String saveBitmap(Activity activity, Bitmap bitmap) {
        File file = new File(activity.getFilesDir().getAbsolutePath() + "/crop");
        if (!file.exists()) {
            // mkdir creates only the last folder. One level is enough because getFilesDir returns
            // an existing directory.
            file.mkdir();
        }
        file = new File(file, (new String() + Long.valueOf(System.currentTimeMillis()).toString()) + ".jpg");
        // Two calls in the same millisecond produce the same name; the earlier file is then
        // deleted and replaced.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception exception) {

            Log.getStackTraceString(exception);
        } finally {
            closeQuietly(fileOutputStream);
        }
        if (!(bitmap == null || bitmap.isRecycled())) {
            bitmap.recycle();
        }

        Runtime.getRuntime().gc();
        return file.getAbsolutePath();
    }

    /**
     * Returns the input path unchanged when the file does not exist or cannot be decoded.
     * Otherwise it returns a new JPEG in files/crop holding the rotated image scaled to a
     * 650-pixel long side. The source file is left in place.
     */
    public static String compressImage(Activity activity, String str) {
        if (new File(str).exists()) {
            Runtime.getRuntime().gc();
            Bitmap rotatedBitmap = loadRotatedBitmap(activity, str);
            if (rotatedBitmap == null) {
                return str;
            }
            // resizeBitmap recycles rotatedBitmap whenever it makes a new bitmap, so only
            // resizeBitmap is used and recycled below.
            Bitmap resizeBitmap = resizeBitmap(rotatedBitmap);
            File file = new File(activity.getFilesDir().getAbsolutePath() + "/crop");
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(file, (new String() + Long.valueOf(System.currentTimeMillis()).toString()) + ".jpg");
            FileOutputStream fileOutputStream = null;
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception exception) {

                Log.getStackTraceString(exception);
            } finally {
                closeQuietly(fileOutputStream);
                // Recycling in finally frees the pixels even when writing throws, before the path
                // is returned.
                resizeBitmap.recycle();
            }
            Runtime.getRuntime().gc();
            return file.getAbsolutePath();
        }
        return str;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, null,
                    null, null);
            // Only the first row is read. No rows, a null cursor or any exception, such as a
            // missing _data column, gives null, and the cursor is closed in finally whenever it
            // was opened.
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * When storage permission is missing, it only requests it with code 101 and returns, so the
     * caller has to invoke pickImage again once permission is granted. Both branches start the
     * chooser with request code 8.
     */
    public static void pickImage(Activity activity){

        final String[] permissions = PermissionUtil.getDeniedPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions,
                    101);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Intentの生成
            Intent i = new Intent();
            i.setType("image/*");//MIMEタイプの指定
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(i, "Select Picture"),
                    8);
        }else{
            // ACTION_OPEN_DOCUMENT with the persistable flag lets getPathFromIntent take a lasting
            // read grant on the returned URI. EXTRA_LOCAL_ONLY limits the choices to data on the
            // device.
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            //永続的にパーミッションを取得
            i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(i,"Select Picture"),
                    8);
        }
    }

    /**
     * Deletes the files directly inside files/crop and files/filter but keeps the folders. Nested
     * folders are left in place, because File.delete fails on a non-empty directory.
     */
    public static void clearCacheFiles(Activity activity){
        File file = new File(activity.getFilesDir().getAbsolutePath() + "/crop");
        if (file.isDirectory()) {
            for (String str : file.list()) {
                new File(file, str).delete();
            }
        }
        file = new File(activity.getFilesDir().getAbsolutePath() + "/filter");
        if (file.isDirectory()) {
            for (String str : file.list()) {
                new File(file, str).delete();
            }
        }
    }

    /**
     * Starts the capture with request code 7, then stores the target file path in currentPath and
     * returns it; the camera writes the photo to the file named in EXTRA_OUTPUT. Returns null and
     * clears currentPath when no camera activity resolves or the file cannot be created.
     */
    private String takePhoto( Activity activity) {
        // 静止画保存のIntent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {

                String imageFileName =
                        "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                // Falls back to the app's own crop folder when the public Pictures folder is missing
                if(storageDir==null || !storageDir.exists()) {
                    storageDir =  new File(activity.getFilesDir().getAbsoluteFile()+"/crop");
                    if (!storageDir.exists()) {
                        storageDir.mkdir();
                    }
                }
                // createTempFile inserts random digits between the prefix and ".jpg", so two
                // captures in the same second still get distinct files.
                photoFile = File.createTempFile(
                        imageFileName,
                        ".jpg",
                        storageDir
                );
                String mCurrentPhotoPath = "mCurrentPhotoPath = " + photoFile.getAbsolutePath();


            } catch (IOException ex) {
                // Error occurred while creating the File
                StringBuilder csb = new StringBuilder("ShareApp Error");
                csb.append(ex.getMessage().toString());

            }
            if(photoFile!=null){
                // Before API 24 a plain file URI is passed. From API 24 a FileProvider content URI
                // is used, and its authority, the package name plus ".provider", must match a
                // provider declared for this app that covers the chosen folder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    Uri photoURI = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }

                activity.startActivityForResult(intent, 7);// 画像取得
                currentPath=photoFile.getAbsolutePath();
                return photoFile.getAbsolutePath();
            }else{
                currentPath=null;
                return null;
            }
        }else{
            currentPath=null;
            return null;
        }
    }
    /**
     * Returns "" when permissions had to be requested with code 100, and null when capture could
     * not start, so callers can tell the two cases apart.
     */
    public final  String openCamera(Activity activity) {
        final String[] permissions = PermissionUtil.getDeniedPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, 100);
            return "";
        }
        return takePhoto(activity);
    }


    /**
     * Resolves a picker result to a readable file path and stores it in currentPath. It first
     * tries to keep a persistable read grant, then branches on the document authority or the URI
     * scheme. Any path that is not readable according to getReadableFile becomes null. A null
     * intent returns null without touching currentPath.
     */
    @SuppressLint("NewApi")
    public final String getPathFromIntent(Context context, Intent intent) {
        String str = null;
        String readablePath = null;
        if (intent != null) {
            String[] split;
            Uri data = intent.getData();
            context.grantUriPermission(context.getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Only the read bit from the returned intent's flags is passed on.
            // takePersistableUriPermission throws SecurityException when the URI offers no
            // persistable grant; the exception is caught so resolving continues.
            int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    context.getContentResolver().takePersistableUriPermission(data, takeFlags);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            // A document URI from any authority not handled below falls through with a null result
            // and leaves currentPath unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, data)) {
                String authority = data.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // External-storage document IDs have the form volume:relative/path.
                    // "primary:DCIM/a.jpg" becomes the external storage directory plus
                    // /DCIM/a.jpg. Any other volume, such as "1234-ABCD:Pictures/b.jpg", becomes
                    // /storage/1234-ABCD/Pictures/b.jpg.
                    split = DocumentsContract.getDocumentId(data).split(":");
                    String volume = split[0];
                    if ("primary".equals(volume)) {
                        File readableFile = ImageHelper.getReadableFile(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/").concat(split[1]));
                        if (readableFile != null) {
                            readablePath = readableFile.getAbsolutePath();
                        }
                        str=  readablePath;
                        currentPath = str;
                    }else{
                        File readableFile = ImageHelper.getReadableFile("/storage/".concat(volume).concat("/").concat(split[1]));
                        if (readableFile != null) {
                            readablePath = readableFile.getAbsolutePath();
                        }
                        str= readablePath;
                        currentPath = str;
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    String documentId = DocumentsContract.getDocumentId(data);
                    // Numeric download document IDs map to a row of the public downloads table.
                    // "raw:" IDs carry the file path, and other IDs are queried as they are.
                    String downloadPath;
                    if (documentId.startsWith("raw:")) {
                        downloadPath = documentId.substring(4);
                    } else {
                        try {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                            downloadPath = ImageHelper.getDataColumn(context, contentUri);
                        } catch (NumberFormatException e) {
                            downloadPath = ImageHelper.getDataColumn(context, data);
                        }
                    }
                    File readableFile = getReadableFile(downloadPath);
                    if (readableFile != null) {
                        readablePath = readableFile.getAbsolutePath();
                    }
                    str=  readablePath;
                    currentPath = str;
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    // Media document IDs have the form type:rowId, so "image:57" is queried as row
                    // 57 of the external images table. A type other than image, video or audio
                    // returns null at once and leaves currentPath as it was.
                    split = DocumentsContract.getDocumentId(data).split(":");
                    String mediaType = split[0];
                    Uri contentUri;
                    if ("image".equals(mediaType)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(mediaType)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }else if ("audio".equals(mediaType)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }else{
                        return str;
                    }
                    File readableFile = getReadableFile(ImageHelper.getDataColumn(context,
                            ContentUris.withAppendedId(contentUri, Long.parseLong(split[1]))));
                    if (readableFile != null) {
                        readablePath = readableFile.getAbsolutePath();
                    }
                    str=  readablePath;
                    currentPath = str;
                }
            } else {
                // For plain URIs, content URIs are resolved through the _data column and file URIs
                // give their path directly. Any other scheme leaves the path null.
                String scheme = data.getScheme();
                if ("content".equals(scheme)) {
                    str = ImageHelper.getDataColumn(context, data);
                }else  if("file".equals(scheme)) {
                    str = data.getPath();
                }
                File readableFile = getReadableFile(str);
                if (readableFile != null) {
                    readablePath = readableFile.getAbsolutePath();
                }
                str = readablePath;
                currentPath = str;
            }

        }
        return str;
    }


    /**
     * Queries the _data column through CursorLoader.loadInBackground, which runs the query
     * synchronously on the calling thread, so this should not be called on the main thread. Stores
     * the first row's value, or null when there is none, in currentPath. A provider without _data
     * throws IllegalArgumentException, which propagates after the cursor is closed.
     */
    @SuppressLint("NewApi")
    public final String getPathFromUri(Context context, Uri uri) {
        String path=null;
        String[] projection = { "_data" };

        Cursor cursor = new android.support.v4.content.CursorLoader(context, uri, projection, null, null, null).loadInBackground();
        if(cursor!=null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                new StringBuilder("cursor size = ").append(cursor.getCount());

                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                new StringBuilder("path = [").append(path).append("]");
            } finally {
                cursor.close();
            }
        }
        currentPath = path;
        return path;
    }

}
