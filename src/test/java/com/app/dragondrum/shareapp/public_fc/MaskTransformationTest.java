/*
 * Checks that MaskTransformation changes only what a TextView lays out. The first n characters are
 * shown, every later one appears as an asterisk, and getText still returns the original.
 */
package com.app.dragondrum.shareapp.public_fc;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contract screen masks the lessee's details on a TextView; the text itself stays as it is. */
@RunWith(RobolectricTestRunner.class)
public class MaskTransformationTest {

    /**
     * Measures the view at exactly 1000 px wide and lays it out, then reads the layout's text.
     * That text is the transformed one, unlike getText.
     */
    private static String shown(TextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getLayout().getText().toString();
    }

    @Test
    public void showsTheFirstCharactersAndMasksTheRest() {
        TextView phone = new TextView(RuntimeEnvironment.getApplication());
        phone.setTransformationMethod(new MaskTransformation(3));
        phone.setText("0912345678");
        // With n = 3 on ten characters, 3 are kept and 7 are masked.
        assertEquals("091*******", shown(phone));
        assertEquals("0912345678", phone.getText().toString());

        TextView name = new TextView(RuntimeEnvironment.getApplication());
        name.setTransformationMethod(new MaskTransformation(0));
        name.setText("王小明");
        // n = 0 masks every character.
        assertEquals("***", shown(name));
    }

    @Test
    public void laterEditsShowMaskedToo() {
        TextView address = new TextView(RuntimeEnvironment.getApplication());
        address.setTransformationMethod(new MaskTransformation(6));
        // An EDITABLE buffer lets the append change the view's own text. The four appended
        // characters are masked too, so the mask follows the text as it is now.
        address.setText("台北市大安區", TextView.BufferType.EDITABLE);
        ((Editable) address.getText()).append("忠孝東路");
        assertEquals("台北市大安區****", shown(address));
    }
}
