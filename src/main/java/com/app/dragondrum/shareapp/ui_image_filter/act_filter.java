/*
 * Runs a photo editing screen for the image whose path arrives in the "image" intent extra, and
 * returns the edited result to the caller. The user can pick a preset tone-curve filter from a
 * horizontal thumbnail list, move brightness, contrast and saturation sliders, or crop. Presets
 * rewrite the bitmap shown in filterImage, always starting from originalBitmap. The sliders only
 * set a color-matrix filter on that view, which is also kept in colorFilter. adjustmentMode
 * decides which controls are visible and which stored value the slider writes. On completion the
 * shown bitmap is redrawn through colorFilter, resized and saved, and its path is returned as the
 * "image" extra with RESULT_OK.
 */
package com.app.dragondrum.shareapp.ui_image_filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeBar3;
import com.app.dragondrum.customlayout.customView.TouchImageView.TouchImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_upload.FilterAdapter;
import com.app.dragondrum.shareapp.ui_upload.FilterCallback;
import com.app.dragondrum.shareapp.ui_upload.FilterItem;
import com.app.dragondrum.shareapp.ui_upload.FilterThumbnails;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;

import java.io.File;
import java.util.List;

public class act_filter extends AppCompatActivity implements FilterCallback
{
    /**
     * Shows the working image; after a preset is chosen its drawable holds the filtered bitmap,
     * not originalBitmap.
     */
    TouchImageView filterImage;
    /**
     * Visible only in crop mode, and it works on a copy of whatever bitmap filterImage shows at
     * that moment.
     */
    private CropImageView cropImage;

    /**
     * Unfiltered source for every preset; it is replaced only when loadImage reads a file, which
     * includes the file written after a crop.
     */
    private Bitmap originalBitmap;

    private LinearLayout filterConditionLayout;
    private LinearLayout progressRangeBarLayout;
    private LinearLayout saveLayout;

    /**
     * Slider value that means "no change". The listener subtracts it, so a slider at 50 yields
     * zero brightness offset and factors of exactly 1 for contrast and saturation.
     */
    private int defaultProgress = 50;
    private int brightness = defaultProgress;
    private int contrast = defaultProgress;
    private int saturation = defaultProgress;

    private RecyclerView filterRecyclerView;
    private TextView adjustmentTypeText;
    private ImageButton brightnessButton;
    private ImageButton contrastButton;
    private ImageButton saturationButton;
    private ImageButton cropButton;

    private ImageButton cancelButton;
    private ImageButton acceptButton;

    /**
     * Value of the active slider when its mode was entered; cancelClickListener writes it back to
     * undo changes made in that mode.
     */
    private int savedValue;

    private application_variable vari = null;

    /**Force Crop to edit image*/
    private boolean forceCrop = true;
    /**Set default aspect ratio*/
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    private AdjustableImageView backIcon;
    private TextView completeText;

    /**
     * Path read from the launching intent; after a crop a local variable of the same name carries
     * the new file's path instead.
     */
    private String imagePath;
    /**
     * Base size passed to FilterThumbnails after integer division by 5, so a value of 1000 gives
     * 200 and 999 gives 199.
     */
    private int thumbnailSize;

    /**
     * 0 = filter list, 1 = brightness, 2 = contrast, 3 = saturation, 4 = crop; read by the slider,
     * cancel and accept listeners.
     */
    private int adjustmentMode;

    private RangeBar3 progressRangeBar;

    static
    {
        // The photo filter library runs Filter.processFilter in native code from this library, so
        // it is loaded once when the class is initialized, before any preset is applied.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * {
     * Brightness: 0 - default
     * Contrast: 1 - default
     * Saturation: 1 - default
     * }
     */
    public static ColorMatrixColorFilter createColorFilter(float brightness, float contrast, float saturation)
    {
        // The brightness argument is a slider offset such as 20 (slider at 70), which becomes 0.2
        // added to each colour's own coefficient on the diagonal.
        float normalizedBrightness = brightness * 0.01f;
        float normalizedContrast;
        float normalizedShift;

        // Saturation is used as passed: 1 leaves colours alone, 0 mixes each output channel from
        // the same weighted sum of R, G and B, giving grey.
        float normalizedSaturation = saturation;
        // Per-channel weights for the saturation mix; they add up to 1.0, so an equal grey input
        // stays the same grey at any saturation.
        float r_Lum = 0.213f;
        float g_Lum = 0.715f;
        float b_Lum = 0.072f;

        // Exactly 1.0f marks neutral contrast, and callers keep it exact by adding nothing while
        // the slider sits at 50. The neutral branch adds no offset to R, G and B.
        if (contrast == 1.0f)
        {
            normalizedShift = 0.0f;
            normalizedContrast = 0.0f;
        }
        else
        {
            // Worked case: a contrast slider at 60 reaches here as 3.0, so normalizedContrast is
            // 0.15 and the shift below is (-0.5 × 1.15 + 0.5) × 255 ≈ -19.1. At slider 0 the input
            // is -9, giving -0.45 and a shift of about +57.4.
            normalizedContrast = contrast * 0.05f;
            // The offset moves the same way as the scaling changes: a larger diagonal gets a
            // negative shift, a smaller one a positive shift.
            normalizedShift = (-0.5f * (normalizedContrast + 1.0f) + 0.5f) * 255.0f;
        }

        // Worked case: saturation 1.2 (slider 60) gives one_min_sat = -0.2, so the red row is
        // about 1.157, -0.143, -0.014. Saturation 0 (slider 0) gives the grey rows 0.213, 0.715,
        // 0.072.
        float one_min_sat = (1 - normalizedSaturation);
        float r_Value = (r_Lum * one_min_sat);
        float g_Value = (g_Lum * one_min_sat);
        float b_Value = (b_Lum * one_min_sat);

        // Android's 4×5 colour matrix in row-major order: each output channel is the row's dot
        // product with R, G, B, A plus the fifth column. Alpha passes through unchanged.
        float matrix[] = {
                ( r_Value + normalizedSaturation + normalizedBrightness + normalizedContrast),  g_Value,  b_Value,  0.0f,  normalizedShift,
                 r_Value,  (g_Value + normalizedSaturation + normalizedBrightness + normalizedContrast),  b_Value,  0.0f,  normalizedShift,
                 r_Value,  g_Value,  (b_Value + normalizedSaturation + normalizedBrightness + normalizedContrast),  0.0f,  normalizedShift,
                 0.0f,  0.0f,  0.0f,  1.0f,  0.0f
        };

        // The array is copied into a ColorMatrix, and that one is copied again into a second
        // ColorMatrix before the filter is built from it.
        ColorMatrix color_matrix = new ColorMatrix();
        color_matrix.set(matrix);

        ColorMatrix color_matrix2 = new ColorMatrix();
        color_matrix2.set(color_matrix);

        ColorMatrixColorFilter color_filter = new ColorMatrixColorFilter(color_matrix2);
        return color_filter;
    }

    /**
     * Last slider filter built by progressListener. It stays null until a slider moves, and then
     * the completion step draws without a colour filter.
     */
    ColorFilter colorFilter;

    /**
     * @param mode 0=Filter list, 1=Brightness, 2=Contrast, 3=Saturation, 4=Crop
     */
    private void setAdjustmentMode(int mode)
    {
        // Every control group is hidden first, then only the ones the new mode needs are shown, so
        // switching modes never leaves an earlier mode's panel visible.
        adjustmentMode = mode;

        completeText.setVisibility(View.GONE);
        progressRangeBarLayout.setVisibility(View.GONE);
        filterRecyclerView.setVisibility(View.GONE);
        filterConditionLayout.setVisibility(View.GONE);
        saveLayout.setVisibility(View.GONE);

        // The image view and the cancel row are restored for every mode because crop mode can hide
        // them. An unknown mode value leaves only these visible.
        filterImage.setVisibility(View.VISIBLE);
        cropImage.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        ((View) cancelButton.getParent()).setVisibility(View.VISIBLE);

        switch (adjustmentMode)
        {
            // Filter-list mode is the resting state that cancel and accept both return to. It is
            // the only mode that shows the "complete" button.
            case 0:
                adjustmentTypeText.setText("");
                completeText.setVisibility(View.VISIBLE);
                filterRecyclerView.setVisibility(View.VISIBLE);
                filterConditionLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                adjustmentTypeText.setText(getString(R.string.Brightness));
                progressRangeBarLayout.setVisibility(View.VISIBLE);

                // Captured before setProgress so a later cancel can restore the value as it was
                // when the mode was entered.
                savedValue = brightness;
                progressRangeBar.setProgress(brightness);

                saveLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                adjustmentTypeText.setText(getString(R.string.Contrast));
                progressRangeBarLayout.setVisibility(View.VISIBLE);

                savedValue = contrast;
                progressRangeBar.setProgress(contrast);

                saveLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                adjustmentTypeText.setText(getString(R.string.Saturation));
                progressRangeBarLayout.setVisibility(View.VISIBLE);

                savedValue = saturation;
                progressRangeBar.setProgress(saturation);

                saveLayout.setVisibility(View.VISIBLE);
                break;
            // Crop mode hides the zoomable view and shows the crop view in its place. The slider
            // panel stays hidden.
            case 4:
                adjustmentTypeText.setText("Crop");
                filterImage.setVisibility(View.GONE);
                cropImage.setVisibility(View.VISIBLE);
                // The crop view gets a mutable ARGB_8888 copy of the bitmap currently shown, so a
                // preset filter already chosen is part of what gets cropped. Slider effects are
                // not included, because they live only in the view's colour filter.
                cropImage.setImageBitmap(((BitmapDrawable) filterImage.getDrawable()).getBitmap().copy(Config.ARGB_8888, true));

                saveLayout.setVisibility(View.VISIBLE);

                // The cancel button is hidden only for the forced crop; the next mode change
                // shows it again.
                if (forceCrop)
                {
                    cancelButton.setVisibility(View.GONE);
                    ((View) cancelButton.getParent()).setVisibility(View.GONE); // its word 取消 with it
                    forceCrop = false;
                }

                break;
            default:
                break;
        }
    }

    private void loadImage(String imagePath)
    {
        // A missing file leaves originalBitmap and the displayed image as they were and only shows
        // a centred toast.
        if (new File(imagePath).exists())
        {
            // The bitmap is loaded through ImageHelper's rotation-aware loader, and the view's
            // zoom is reset so a reloaded crop is shown whole.
            originalBitmap = ImageHelper.loadRotatedBitmap(act_filter.this, imagePath);
            filterImage.setImageBitmap(originalBitmap);
            filterImage.setZoom(1);
        }
        else
        {
            Toast toast = Toast.makeText(getApplicationContext(), "圖片不存在", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void loadFilters(final String imagePath)
    {
        // The application context is captured for generateThumbnails, which runs later inside the
        // posted runnable.
        final Context context = ((Context) getApplicationContext());

        // The Handler is bound to the calling thread's looper. Callers here run on the main
        // thread, so the thumbnail work runs there too, after the current callback returns.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                FilterItem originalFilterItem;
                FilterItem rococoFilterItem;
                FilterItem breezeItem;
                FilterItem darknessItem;
                FilterItem brightItem;
                FilterItem elegantItem;


                // The full image is loaded again from the path, separately from originalBitmap, as
                // the source for the thumbnails.
                final Bitmap filterThumbnailPhoto = ImageHelper.loadRotatedBitmap(act_filter.this, imagePath);

                originalFilterItem = new FilterItem("Original");
                rococoFilterItem = new FilterItem("Rococo");
                breezeItem = new FilterItem("Breeze");
                darknessItem = new FilterItem("Darkness");
                brightItem = new FilterItem("Bright");
                elegantItem = new FilterItem("Elegant");

                // All six items reference this same bitmap object.
                originalFilterItem.thumbnail = filterThumbnailPhoto;
                rococoFilterItem.thumbnail = filterThumbnailPhoto;
                breezeItem.thumbnail = filterThumbnailPhoto;
                darknessItem.thumbnail = filterThumbnailPhoto;
                brightItem.thumbnail = filterThumbnailPhoto;
                elegantItem.thumbnail = filterThumbnailPhoto;

                // The thumbnail size is set before any item is queued or generated.
                FilterThumbnails.setThumbSize(thumbnailSize / 5);
                // The lists are cleared on every call, including the reload after a crop, before
                // the six items are queued in the order written below.
                FilterThumbnails.clearLists();
                // Setup original filter
                {
                    FilterThumbnails.queueFilter(originalFilterItem);
                }

                // Setup Rococo filter
                {
                    // Each curve is a list of (input, output) knots on 0–255 with both ends fixed
                    // at (0,0) and (255,255). This one maps 100 to 58 and 207 to 233, which
                    // darkens mid-shadows and lifts highlights.
                    Point[] rgbKnots;
                    rgbKnots = new Point[8];
                    rgbKnots[0] = new Point(0, 0);
                    rgbKnots[1] = new Point(34, 6);
                    rgbKnots[2] = new Point(69, 23);
                    rgbKnots[3] = new Point(100, 58);
                    rgbKnots[4] = new Point(150, 154);
                    rgbKnots[5] = new Point(176, 196);
                    rgbKnots[6] = new Point(207, 233);
                    rgbKnots[7] = new Point(255, 255);

                    Filter filter = new Filter();
                    filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, null));

                    rococoFilterItem.filter = filter;
                    FilterThumbnails.queueFilter(rococoFilterItem);
                }

                // Setup Breeze filter
                {
                    // Knots that lie below the diagonal, such as 146 → 80, darken that part of the
                    // tone range.
                    Point[] rgbKnots;
                    rgbKnots = new Point[8];
                    rgbKnots[0] = new Point(0, 0);
                    rgbKnots[1] = new Point(86, 34);
                    rgbKnots[2] = new Point(117, 41);
                    rgbKnots[3] = new Point(146, 80);
                    rgbKnots[4] = new Point(170, 151);
                    rgbKnots[5] = new Point(200, 214);
                    rgbKnots[6] = new Point(225, 242);
                    rgbKnots[7] = new Point(255, 255);

                    Filter filter = new Filter();
                    // In ToneCurveSubfilter the arguments are the all-channel, red, green and blue
                    // curves in that order, so this curve changes only the red channel.
                    filter.addSubFilter(new ToneCurveSubfilter(null, rgbKnots, null, null));

                    // Subfilters are added in order, so the brightness and contrast steps act on
                    // the output of the red curve.
                    filter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter(30));

                    filter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter(1.0f));

                    breezeItem.filter = filter;
                    FilterThumbnails.queueFilter(breezeItem);
                }

                // Setup Darkness filter
                {
                    // One knot maps 165 to 114, pulling mid-tones down.
                    Point[] rgbKnots;
                    rgbKnots = new Point[3];
                    rgbKnots[0] = new Point(0, 0);
                    rgbKnots[1] = new Point(165, 114);
                    rgbKnots[2] = new Point(255, 255);

                    Filter filter = new Filter();
                    // Passed in the fourth position, this curve changes only the blue channel.
                    filter.addSubFilter(new ToneCurveSubfilter(null, null, null, rgbKnots));

                    darknessItem.filter = filter;
                    FilterThumbnails.queueFilter(darknessItem);
                }

                // Setup Bright filter
                {
                    // A shared curve that maps 174 to 109 is combined with per-channel curves that
                    // lift red, green and blue in the lower tones (70 → 114, 109 → 138, 113 →
                    // 152).
                    Point[] rgbKnots;
                    rgbKnots = new Point[3];
                    rgbKnots[0] = new Point(0, 0);
                    rgbKnots[1] = new Point(174, 109);
                    rgbKnots[2] = new Point(255, 255);

                    Point[] rgbKnotsR;
                    rgbKnotsR = new Point[4];
                    rgbKnotsR[0] = new Point(0, 0);
                    rgbKnotsR[1] = new Point(70, 114);
                    rgbKnotsR[2] = new Point(157, 145);
                    rgbKnotsR[3] = new Point(255, 255);


                    Point[] rgbKnotsG;
                    rgbKnotsG = new Point[3];
                    rgbKnotsG[0] = new Point(0, 0);
                    rgbKnotsG[1] = new Point(109, 138);
                    rgbKnotsG[2] = new Point(255, 255);

                    Point[] rgbKnotsB;
                    rgbKnotsB = new Point[3];
                    rgbKnotsB[0] = new Point(0, 0);
                    rgbKnotsB[1] = new Point(113, 152);
                    rgbKnotsB[2] = new Point(255, 255);

                    // A single subfilter holds all four curves, the shared one first and then red,
                    // green and blue.
                    Filter filter = new Filter();
                    filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, rgbKnotsR, rgbKnotsG, rgbKnotsB));

                    brightItem.filter = filter;
                    FilterThumbnails.queueFilter(brightItem);
                }

                // Setup Elegant filter
                {
                    // The shared curve darkens mid-tones (149 → 102), while the red, green and
                    // blue curves each raise their channel above the diagonal.
                    Point[] rgbKnots;
                    rgbKnots = new Point[5];
                    rgbKnots[0] = new Point(0, 0);
                    rgbKnots[1] = new Point(80, 43);
                    rgbKnots[2] = new Point(149, 102);
                    rgbKnots[3] = new Point(201, 173);
                    rgbKnots[4] = new Point(255, 255);

                    Point[] rgbKnotsRed;
                    rgbKnotsRed = new Point[5];
                    rgbKnotsRed[0] = new Point(0, 0);
                    rgbKnotsRed[1] = new Point(125, 147);
                    rgbKnotsRed[2] = new Point(177, 199);
                    rgbKnotsRed[3] = new Point(213, 228);
                    rgbKnotsRed[4] = new Point(255, 255);


                    Point[] rgbKnotsGreen;
                    rgbKnotsGreen = new Point[6];
                    rgbKnotsGreen[0] = new Point(0, 0);
                    rgbKnotsGreen[1] = new Point(57, 76);
                    rgbKnotsGreen[2] = new Point(103, 130);
                    rgbKnotsGreen[3] = new Point(167, 192);
                    rgbKnotsGreen[4] = new Point(211, 229);
                    rgbKnotsGreen[5] = new Point(255, 255);

                    Point[] rgbKnotsBlue;
                    rgbKnotsBlue = new Point[7];
                    rgbKnotsBlue[0] = new Point(0, 0);
                    rgbKnotsBlue[1] = new Point(38, 62);
                    rgbKnotsBlue[2] = new Point(75, 112);
                    rgbKnotsBlue[3] = new Point(116, 158);
                    rgbKnotsBlue[4] = new Point(171, 204);
                    rgbKnotsBlue[5] = new Point(212, 233);
                    rgbKnotsBlue[6] = new Point(255, 255);

                    Filter filter = new Filter();
                    // The curves again go in the order shared, red, green, blue.
                    filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, rgbKnotsRed, rgbKnotsGreen, rgbKnotsBlue));

                    elegantItem.filter = filter;
                    FilterThumbnails.queueFilter(elegantItem);
                }

                // The thumbnails are generated only after all six items are queued and the size is
                // set. The adapter reports selections back through onFilterSelected.
                List<FilterItem> filters = FilterThumbnails.generateThumbnails(context);
                FilterAdapter filtersAdapter = new FilterAdapter(filters, act_filter.this);

                // Installing a new adapter replaces any list built by an earlier call, such as the
                // one made before a crop.
                filterRecyclerView.setAdapter(filtersAdapter);
                filtersAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFilterSelected(Filter imageFilter)
    {
        // The filter runs on a fresh mutable ARGB_8888 copy of originalBitmap, so presets do not
        // stack and originalBitmap keeps the unfiltered pixels for the next choice.
        filterImage.setImageBitmap(imageFilter.processFilter(originalBitmap.copy(Config.ARGB_8888,true)));
    }

    /**
     * Leaves without saving and reports RESULT_CANCELED to the caller.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    /**
     * Saves the image exactly as it looks on screen: the bitmap shown, with the current slider
     * colour filter applied, and returns its file path.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent returnIntent = new Intent();

            //Save image


            Drawable drawable = filterImage.getDrawable();
            // The bitmap is taken directly when the view holds a BitmapDrawable. Otherwise the
            // drawable is rendered into a new bitmap.
            Bitmap tBitmap = null;

            if ((drawable instanceof BitmapDrawable) && (((BitmapDrawable) drawable).getBitmap() != null))
                tBitmap = ((BitmapDrawable) drawable).getBitmap();
            else
            {
                Bitmap temp = null;
                // A drawable with no intrinsic size reports zero or a negative value, so it is
                // rendered into a 1×1 bitmap.
                if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
                    temp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.ARGB_8888);
                else
                    temp = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
                Canvas canvas = new Canvas(temp);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                tBitmap = temp;
            }

            // A new ARGB_8888 bitmap of the same size receives the redrawn pixels, because the
            // slider filter is set only on the view and is not in the bitmap itself.
            Bitmap bmpGrayscale = Bitmap.createBitmap(tBitmap.getWidth(), tBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();

            // With no colorFilter, the copy is drawn unchanged.
            if (colorFilter != null)
                paint.setColorFilter(colorFilter);

            c.drawBitmap(tBitmap, 0, 0, paint);

            // The bitmap is passed through ImageHelper.resizeBitmap before saving, and the saved
            // path is returned under the same "image" key the input came in on.
            returnIntent.putExtra("image", ImageHelper.saveBitmap(act_filter.this, ImageHelper.resizeBitmap(bmpGrayscale)));

            setResult(RESULT_OK, returnIntent);
            finish();
            // Called after finish with zeros so the screen closes without an exit animation.
            overridePendingTransition(0, 0);
        }
    };

    // Create change progress listeners
    RangeBar3.ProgressChangedListener progressListener = new RangeBar3.ProgressChangedListener()
    {
        @Override
        public void onProgressChanged(int current)
        {
            // Each case builds all three values: it takes the moving slider from current and the
            // other two from the stored fields, so one adjustment never resets the others.
            float b;
            float c;
            float s;

            // Crop mode and filter-list mode fall through the switch, so a slider event there
            // changes nothing.
            switch (adjustmentMode)
            {
                case 1:
                    // Brightness is the raw offset from 50, for example a slider at 30 gives -20,
                    // which createColorFilter scales to -0.2.
                    b = 1 * (current - defaultProgress);
                    c = 1;
                    s = 1;

                    // Contrast and saturation are added only when they are off 50. Adding nothing
                    // keeps them at exactly 1, which createColorFilter's neutral-contrast test
                    // depends on.
                    if (contrast != 50)
                        c += 1 * 0.2f * (contrast - defaultProgress);

                    if (saturation != 50)
                        s += 1 * 0.02f * (saturation - defaultProgress);

                    // The stored value is updated on every move. A later cancel can undo this only
                    // through savedValue.
                    brightness = current;

                    // One filter object is set on the view and a second one with the same values
                    // is kept in colorFilter for the completion step.
                    filterImage.setColorFilter(createColorFilter(b, c, s));
                    colorFilter = createColorFilter(b, c, s);
                    break;
                case 2:
                    // Contrast scales by 0.2 per step: a slider at 55 gives c = 1 + 0.2 × 5 = 2.0.
                    b = 1 * (brightness - defaultProgress);
                    c = 1;
                    s = 1;

                    if (current != 50)
                        c += 1 * 0.2f * (current - defaultProgress);

                    if (saturation != 50)
                        s += 1 * 0.02f * (saturation - defaultProgress);

                    contrast = current;

                    filterImage.setColorFilter(createColorFilter(b, c, s));
                    colorFilter = createColorFilter(b, c, s);
                    break;
                case 3:
                    // Saturation scales by 0.02 per step: a slider at 0 gives s = 0 (grey) and a
                    // slider at 100 gives s = 2.
                    b = 1 * (brightness - defaultProgress);
                    c = 1;
                    s = 1;

                    if (contrast != 50)
                        c += 1 * 0.2f * (contrast - defaultProgress);

                    if (current != 50)
                        s += 1 * 0.02f * (current - defaultProgress);

                    saturation = current;

                    // b already holds a whole number here, since it comes from an int difference,
                    // so the cast leaves the value unchanged.
                    filterImage.setColorFilter(createColorFilter((int) b, c, s));
                    colorFilter = createColorFilter(b, c, s);
                    break;
            }
        }
    };

    /**
     * Maps each of the four tool buttons to its adjustment mode. Any other view id is ignored.
     */
    View.OnClickListener adjustmentTypeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.brightnessButton:
                    setAdjustmentMode(1);
                    break;
                case R.id.contrastButton:
                    setAdjustmentMode(2);
                    break;
                case R.id.saturationButton:
                    setAdjustmentMode(3);
                    break;
                case R.id.cropButton:
                    setAdjustmentMode(4);
                    break;
            }
        }};

    /**
     * Undoes the active mode's change and returns to the filter list.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (adjustmentMode)
            {
                case 1:
                    // Restores the stored value to savedValue and moves the slider back to it.
                    brightness = savedValue;

                    progressRangeBar.setProgress(brightness);

                    break;
                case 2:
                    contrast = savedValue;

                    progressRangeBar.setProgress(contrast);

                    break;
                case 3:
                    saturation = savedValue;

                    progressRangeBar.setProgress(saturation);
                    break;
                // Crop has nothing to undo: the crop view's copy is simply hidden when the mode
                // changes.
                case 4:
                    break;
            }

            // Runs for every mode, so cancel always ends in the filter list.
            setAdjustmentMode(0);
        }
    };
    /**
     * Only crop mode does extra work on accept. For the slider modes the stored values already
     * hold the new setting, so accept just returns to the filter list.
     */
    View.OnClickListener acceptClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (adjustmentMode)
            {
                case 4:
                    // The cropped bitmap is written to a new file, and that path becomes the
                    // source for later presets.
                    String imagePath = ImageHelper.saveBitmap(act_filter.this, cropImage.getCroppedImage());

                    // Reloading makes the cropped image the new originalBitmap, and rebuilding the
                    // thumbnails makes the presets preview the cropped image.
                    loadImage(imagePath);
                    loadFilters(imagePath);
                    break;
            }

            // Runs after the crop branch, so the filter list shows with the newly loaded image.
            setAdjustmentMode(0);
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application object is prepared before any view setup.
        vari = (application_variable) getApplication();
        vari.ensureReady();

        setContentView(R.layout.frg_filter);

        // On Lollipop and later, setStatusBarColor takes effect only when the window draws system
        // bar backgrounds and is not translucent, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.black));
        }

        imagePath = getIntent().getStringExtra("image");

        // The intent extra replaces the field's initial value: crop is forced only when the caller
        // passes ForceCrop as true.
        forceCrop = getIntent().getBooleanExtra("ForceCrop", false);
        // A missing extra yields -1. Any value that is not positive leaves the crop aspect ratio
        // free (see the check on cropImage below).
        aspectRatioX = getIntent().getIntExtra("AspectRatioX", -1);
        aspectRatioY = getIntent().getIntExtra("AspectRatioY", -1);

        vari = (application_variable) getApplication();
        ScreenInfo.getInstance(this);
        // Sets the base size that loadFilters divides by 5 for the thumbnails.
        thumbnailSize = ServiceCounters.getFirstCount(this);

        completeText = (TextView) findViewById(R.id.complete);
        completeText.setOnClickListener(completeClickListener);

        backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        filterRecyclerView = (RecyclerView) findViewById(R.id.PhotoFiltersRecyclerView);

        // A horizontal list that starts at its first item, so "Original" shows first.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        filterRecyclerView.setLayoutManager(layoutManager);

        filterRecyclerView.setHasFixedSize(true);

        adjustmentTypeText = (TextView) findViewById(R.id.AdjustmentTypeText);

        filterImage = (TouchImageView) findViewById(R.id.FilterImage);

        cropImage = (CropImageView) findViewById(R.id.CropImage);
        // The ratio is fixed only when both sides are positive, for example 1 and 1 gives a square
        // crop.
        if (aspectRatioX > 0 && aspectRatioY > 0)
        {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(aspectRatioX, aspectRatioY);
        }

        filterConditionLayout = (LinearLayout) findViewById(R.id.FilterConditionLayout);
        progressRangeBarLayout = (LinearLayout) findViewById(R.id.ProgressRangeBarLayout);
        saveLayout = (LinearLayout) findViewById(R.id.saveLinearLayout);

        progressRangeBar = (RangeBar3) findViewById(R.id.ProgressRangeBar);
        // The listener is attached here. It acts only once adjustmentMode is 1, 2 or 3.
        progressRangeBar.setProgressChangedListener(progressListener);

        brightnessButton = (ImageButton) findViewById(R.id.brightnessButton);
        brightnessButton.setOnClickListener(adjustmentTypeClickListener);

        contrastButton = (ImageButton) findViewById(R.id.contrastButton);
        contrastButton.setOnClickListener(adjustmentTypeClickListener);

        saturationButton = (ImageButton) findViewById(R.id.saturationButton);
        saturationButton.setOnClickListener(adjustmentTypeClickListener);

        cropButton = (ImageButton) findViewById(R.id.cropButton);
        cropButton.setOnClickListener(adjustmentTypeClickListener);

        cancelButton = (ImageButton) findViewById(R.id.AdjustmentCancelButton);
        cancelButton.setOnClickListener(cancelClickListener);

        acceptButton = (ImageButton) findViewById(R.id.AdjustmentAcceptButton);
        acceptButton.setOnClickListener(acceptClickListener);

        // Entering mode 0 sets the initial visibility of every panel before the image loads.
        setAdjustmentMode(0);

        // The image is loaded before loadFilters posts its runnable, and before the forced crop
        // below, which copies the bitmap that loadImage places in filterImage.
        loadImage(imagePath);
        loadFilters(imagePath);

        // A forced crop opens straight into crop mode and hides cancel, so the user must accept a
        // crop before the other tools appear.
        if (forceCrop)
        {
            setAdjustmentMode(4);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both views drop their bitmaps when the screen is destroyed.
        cropImage.setImageBitmap(null);
        filterImage.setImageBitmap(null);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Requests a garbage collection each time the screen leaves view. The runtime may treat
        // the request only as a hint.
        Runtime.getRuntime().gc();
    }
}
