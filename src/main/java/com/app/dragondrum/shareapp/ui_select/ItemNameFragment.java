/*
 * Builds the name, description and three tag inputs for an item. It fills them from the fragment
 * arguments and chooses the title and hint texts by the item type number. Each tag input gets its
 * own HashtagStripWatcher, which removes a '#' typed at the start of the tag.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.cus_fragment;

import java.util.ArrayList;

public final class ItemNameFragment extends cus_fragment {
    int page;
    com.app.dragondrum.shareapp.callback.BaseCallback callbacks;
    private int itemType;

    private TextView titleView;
    EditTextWithCounter nameInput;
    EditTextWithCounter descInput;
    EditTextWithCounter tag1Input;
    EditTextWithCounter tag2Input;
    EditTextWithCounter tag3Input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the host activity is not a BaseCallback, the ClassCastException is rethrown with
            // a message.
            callbacks = (com.app.dragondrum.shareapp.callback.BaseCallback) getActivity();
            page = getArguments().getInt("page", page);
            // A missing argument yields 0, which matches no case in the title switch, so the
            // layout's own texts remain.
            itemType = getArguments().getInt("CurrentItemType");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_select_item_name, null);

        titleView = (TextView)view.findViewById(R.id.InputTitle);
        nameInput = (EditTextWithCounter) view.findViewById(R.id.EditTextWithCounterName);
        nameInput.setText(getArguments().getString("pname"));

        descInput = (EditTextWithCounter) view.findViewById(R.id.EditTextWithCounterDesc);
        // The description is the only input that allows line breaks.
        descInput.setChangeLineEnable(true);
        descInput.setText(getArguments().getString("pdes"));

        tag1Input = (EditTextWithCounter)view.findViewById(R.id.EditTextWithCounterTag1);
        // Tag fields hide the word counter.
        tag1Input.setCountWordsVisible(false);
        tag1Input.getEditText().addTextChangedListener(new HashtagStripWatcher(tag1Input));

        tag2Input = (EditTextWithCounter)view.findViewById(R.id.EditTextWithCounterTag2);
        tag2Input.setCountWordsVisible(false);
        tag2Input.getEditText().addTextChangedListener(new HashtagStripWatcher(tag2Input));

        tag3Input = (EditTextWithCounter)view.findViewById(R.id.EditTextWithCounterTag3);
        tag3Input.setCountWordsVisible(false);
        tag3Input.getEditText().addTextChangedListener(new HashtagStripWatcher(tag3Input));

        // Case 3 falls through into case 2, so [a, b, c] puts c in tag 3, b in tag 2 and a in tag
        // 1. Two tags fill the first two fields and one tag fills the first. An empty list or one
        // with more than three tags fills nothing.
        ArrayList<String> list = getArguments().getStringArrayList("tags");
        if(list != null){
            switch (list.size()){
                case 3:
                    tag3Input.setText(list.get(2));
                case 2:
                    tag2Input.setText(list.get(1));
                    tag1Input.setText(list.get(0));
                    break;
                case 1:
                    tag1Input.setText(list.get(0));
                    break;
            }
        }

        // Item types 1 to 4 pick the title and hints; any other value changes nothing.
        switch (itemType) {
            case 1:
                titleView.setText("物品名稱與敘述");
                nameInput.setHint("物品名稱 (必填)");
                descInput.setHint("敘述物品 (必填)\n清楚介紹您的物品，描述更多吸引人的細節");
                break;
            case 2:
                titleView.setText("服務名稱與敘述");
                nameInput.setHint("服務名稱 (必填)");
                descInput.setHint("敘述服務 (必填)\n清楚介紹您的服務，描述更多吸引人的細節");
                break;
            case 3:
                titleView.setText("空間名稱與敘述");
                nameInput.setHint("空間名稱 (必填)");
                descInput.setHint("敘述空間 (必填)\n清楚介紹您的空間，描述更多吸引人的細節");
                break;
            case 4:
                titleView.setText("二手商品名稱與敘述");
                nameInput.setHint("二手商品名稱 (必填)");
                descInput.setHint("敘述二手商品 (必填)\n清楚介紹您的商品，描述更多吸引人的細節");
                break;
        }

        return view;
    }

    /**
     *  Removes a leading '#' typed into a tag input.
     * */
    private final class HashtagStripWatcher implements TextWatcher {
        /**
         * The wrapper whose text is checked and rewritten.
         */
        private EditTextWithCounter editText;

        public HashtagStripWatcher(EditTextWithCounter editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                // Only a '#' at the start triggers the rewrite, e.g. "#sale" becomes "sale". The
                // watcher is detached around setText so that the rewrite does not re-enter
                // onTextChanged, then reattached.
                if ((s.length() > 0) && (s.charAt(0) == '#')) {
                    editText.getEditText().removeTextChangedListener(this);
                    editText.setText(editText.getText().replaceFirst("#", ""));
                    editText.getEditText().addTextChangedListener(this);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

}
