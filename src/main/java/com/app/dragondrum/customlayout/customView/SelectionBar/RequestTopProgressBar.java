/*
 * Shows a three-step progress header whose children come from an inflated layout. The attribute
 * constructor inflates that layout into this LinearLayout, binds each step's icon, text and line,
 * and starts at step 0. setStep first resets every step to its normal look, then marks the given
 * step and every step before it as active.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

public class RequestTopProgressBar extends LinearLayout {

    private ImageView stepOneIcon, stepTwoIcon, stepThreeIcon;
    private TextView stepOneText, stepTwoText, stepThreeText;
    private View progressOneLine, progressTwoLine, progressThreeLine;

    /**
     * Neither inflates nor binds the children; only the attribute constructor does, and setStep
     * relies on them.
     */
    public RequestTopProgressBar(Context context) {
        super(context);
    }

    public RequestTopProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's views directly to the bar, so the
        // findViewById calls below find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frg_request_top_progress_bar,this);

        stepOneIcon = (ImageView) findViewById(R.id.icon_step1);
        stepTwoIcon = (ImageView) findViewById(R.id.icon_step2);
        stepThreeIcon = (ImageView) findViewById(R.id.icon_step3);

        stepOneText = (TextView) findViewById(R.id.text_step1);
        stepTwoText = (TextView) findViewById(R.id.text_step2);
        stepThreeText = (TextView) findViewById(R.id.text_step3);

        progressOneLine = (View) findViewById(R.id.progress_step1);
        progressTwoLine = (View) findViewById(R.id.progress_step2);
        progressThreeLine = (View) findViewById(R.id.progress_step3);

        setStep(0);
    }

    /**
     * Steps count from 0. The cases have no break, so each also runs the ones below it: setStep(1)
     * resets all three, then activates steps two and one while step three stays normal. Values
     * other than 0, 1 and 2 leave every step normal.
     */
    public final void setStep(int step) {
        stepOneIcon.setImageResource(R.drawable.icon_step1_information_normal);
        stepTwoIcon.setImageResource(R.drawable.icon_step2_pay_normal);
        stepThreeIcon.setImageResource(R.drawable.icon_step3_confirm_normal);

        stepOneText.setTextColor(0xff888888);
        stepTwoText.setTextColor(0xff888888);
        stepThreeText.setTextColor(0xff888888);

        progressOneLine.setBackgroundColor(0xff999999);
        progressTwoLine.setBackgroundColor(0xff999999);
        progressThreeLine.setBackgroundColor(0xff999999);

        switch (step) {
            case 2:
                stepThreeIcon.setImageResource(R.drawable.icon_step3_confirm_active);
                stepThreeText.setTextColor(0xff31abba);
                progressThreeLine.setBackgroundColor(0xff31abba);
            case 1:
                stepTwoIcon.setImageResource(R.drawable.icon_step2_pay_active);
                stepTwoText.setTextColor(0xff31abba);
                progressTwoLine.setBackgroundColor(0xff31abba);
            case 0:
                stepOneIcon.setImageResource(R.drawable.icon_step1_information_active);
                stepOneText.setTextColor(0xff31abba);
                progressOneLine.setBackgroundColor(0xff31abba);
        }
    }
}
