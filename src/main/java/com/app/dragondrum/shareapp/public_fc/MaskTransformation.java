package com.app.dragondrum.shareapp.public_fc;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows the first visibleChars characters of a TextView as they are and every later character as
 * '*', so "0912345678" with 3 visible shows "091*******". The text itself is not changed.
 */
public final class MaskTransformation implements TransformationMethod {
    private final int visibleChars;

    public MaskTransformation(int visibleChars) {
        this.visibleChars = visibleChars;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    /**
     * The mask stays the same whether or not the view has focus.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    /**
     * A live view of the source text, so later edits to it show masked too.
     */
    private final class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return index < visibleChars ? source.charAt(index) : '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringBuilder builder = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                builder.append(charAt(i));
            }
            return builder;
        }

        @Override
        public String toString() {
            return subSequence(0, length()).toString();
        }
    }
}
