/*
 * Holds the free-text remark of the request: input is capped at 500 characters, a counter shows
 * the current length, and every change is reported to the RemarkListener as the full text.
 * bindData loads the contract's saved note into the field.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;

public final class RemarkView extends BaseLayoutHolder {

    public interface RemarkListener {
        void onRemarkChanged(String remark);
    }

    private EditText remark;
    TextView counter;
    
    RemarkListener listener;
    
    public RemarkView(Context context, RemarkListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_remark;
    }

    @Override
    protected void initViews(View view) {
        remark = (EditText) view.findViewById(R.id.Remark);
        counter = (TextView) view.findViewById(R.id.Counter);

        // The length filter stops typing or pasting past 500 characters, which keeps the counter's
        // "/ 500" accurate.
        remark.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(500)});
        // The watcher is attached once here, so every later text change, including those from
        // bindData, goes through it.
        remark.addTextChangedListener(textWatcher);
    }

    @Override
    protected void bindData(Object object) {
        ContractRequest request = (ContractRequest) object;

        // setText fires the attached watcher, so binding a note also refreshes the counter and
        // reports the note to the listener.
        remark.setText(request.mContract.getNote());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, final int before, int count) {
            // The counter shows the current length against the limit, e.g. 42 characters give "42
            // / 500", and the listener receives the whole text on each change, not just the edit.
            counter.setText(s.length() + " / " + "500");
            listener.onRemarkChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };
}
