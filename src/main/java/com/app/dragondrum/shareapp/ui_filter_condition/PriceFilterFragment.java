/*
 * Lets the user pick a price range with a range bar and two text inputs that are kept in sync.
 * Moving the bar writes both pin values into the inputs and the summary text. Each input's watcher
 * then rewrites its text as the prefix plus at most five characters. When an input loses focus,
 * the typed values are parsed back into the bar, and once neither input has focus the keyboard is
 * hidden and the activity's outer touch area is removed. The host must be act_filter_condition,
 * which reads priceRangeBar directly on accept and reset.
 */
package com.app.dragondrum.shareapp.ui_filter_condition;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeBar4;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.static_constant.application_variable;

public final class PriceFilterFragment extends cus_fragment
{
	private application_variable appVariables;
	act_filter_condition activity;
	EditText minPriceInput;
	EditText maxPriceInput;
	RangeBar4 priceRangeBar;
	private TextView priceRangeText;
	ExpandableLayout priceExpandable;
	@Override
	public String getTagName()
	{
		return "frg_filter_price";
	}

	public PriceFilterFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			appVariables = (application_variable) getActivity().getApplication();
			// The cast to act_filter_condition is required because the focus listener calls its
			// showOuterBound and getSystemService; any other host makes the cast fail here.
			activity = (act_filter_condition) getActivity();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frg_filter_price, null);
		minPriceInput = (EditText) view.findViewById(R.id.minPrice);
		maxPriceInput = (EditText) view.findViewById(R.id.maxPrice);
		minPriceInput.setOnFocusChangeListener(focusListener);
		maxPriceInput.setOnFocusChangeListener(focusListener);
		// The Done key only clears focus, so finishing an edit goes through focusListener, which
		// parses the text into the bar.
		minPriceInput.setOnEditorActionListener(editorActionListener);
		maxPriceInput.setOnEditorActionListener(editorActionListener);

		// Each input gets its own watcher instance, because the watcher detaches and reattaches
		// itself on that particular EditText.
		minPriceInput.addTextChangedListener(new PriceTextWatcher(minPriceInput));
		maxPriceInput.addTextChangedListener(new PriceTextWatcher(maxPriceInput));
		priceRangeText = (TextView) view.findViewById(R.id.PriceRangeText);
		priceRangeBar = (RangeBar4) view.findViewById(R.id.PriceRangeBar);
		priceRangeBar.setOnValueChangeListener(rangeChangeListener);

		//Create expandable layout toggle.
		RelativeLayout priceTitleBar = (RelativeLayout) view.findViewById(R.id.PriceTitleBar);
		priceExpandable = (ExpandableLayout) view.findViewById(R.id.PriceExpandableLayout);
		priceTitleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				priceExpandable.toggleExpansion();
			}
		});
		priceExpandable.setExpanded(true);

		//Get start price from calling activity and update ui.
		int startPrice = getArguments().getInt("StartPrice", -1);
		int endPrice = getArguments().getInt("EndPrice", -1);
		// Both arguments default to -1 when absent, so a missing or negative bound falls back to
		// 100 or 99999, the same range the activity's reset applies; for example StartPrice -1
		// with EndPrice 5000 gives setRange(100, 5000).
		if (startPrice < 0)
			startPrice = 100;
		if (endPrice < 0)
			endPrice = 99999;
		priceRangeBar.setRange(startPrice, endPrice);
		return view;
	}

	private RangeBar4.RangeChangedListener rangeChangeListener = new RangeBar4.RangeChangedListener() {
		@Override
		public void onRangeChanged(String leftPinValue, String rightPinValue)
		{
			// Setting the text fires that input's PriceTextWatcher, which normalizes the value
			// again.
			minPriceInput.setText("NTD$" + leftPinValue);
			maxPriceInput.setText("NTD$" + rightPinValue);

			//update filter text
			priceRangeText.setText("NTD$" + leftPinValue + " ~ " + "NTD$" + rightPinValue);
		}
	};

	/**
	 * Normalizes every edit of one price input to the prefix followed by at most five characters,
	 * and keeps the suffix 以上 when it was present.
	 */
	private final class PriceTextWatcher implements TextWatcher
	{
		private EditText editText;

		PriceTextWatcher(EditText editText)
		{
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Boolean greaterThan10K = s.toString().contains("以上");
			// The regex is a character class, so it deletes every N, T, D and $ character anywhere
			// in the text, not only the prefix; for example "NTD$12345678" becomes "12345678" and
			// is then cut to "12345", giving "NTD$12345".
			s = s.toString().replace("以上", "").toString().replaceAll("[NTD$]", "");
			if(s.length() > 5){
				s = s.subSequence(0,5);
			}
			s = "NTD$" + String.valueOf(greaterThan10K ? (s + "以上") : s);
			// The listener is detached before setText because setText fires onTextChanged again
			// and would otherwise recurse without end.
			editText.removeTextChangedListener(this);
			editText.setText(s);
			// This moves the cursor to the end, since replacing the text would otherwise leave it
			// at the start.
			editText.setSelection(editText.length());
			editText.addTextChangedListener(this);
		}
		@Override
		public void afterTextChanged(Editable s) { }
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		// Tracks focus per input, because one callback serves both fields and each call reports
		// only the view whose focus changed.
		boolean minFocus;
		boolean maxFocus;
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			switch (v.getId())
			{
				case R.id.minPrice:
					minFocus = hasFocus;
					break;
				case R.id.maxPrice:
					maxFocus = hasFocus;
					break;
				default:
					break;
			}

			if(!minFocus || !maxFocus) {
				String minPrice = minPriceInput.getText().toString().replace("NTD$","");
				String maxPrice = maxPriceInput.getText().toString().replace("NTD$","");
				try{
					// An empty min maps to 100, and an empty max or "10000以上" maps to 99999; for
					// example "" and "5000" give setRange(100, 5000). If the text cannot be
					// parsed, Integer.valueOf throws, the exception is caught and the bar keeps
					// its range.
					priceRangeBar.setRange(minPrice.equals("10000以上") ? 99999 :minPrice.equals("") ? 100:Integer.valueOf(minPrice), maxPrice.equals("10000以上") || maxPrice.equals("") ?99999:Integer.valueOf(maxPrice));
				}catch (Exception ex){

				}
			}

			// The keyboard is hidden and the outer area removed only when neither input has focus;
			// while either one has focus the outer area stays visible, so a touch outside clears
			// focus.
			if(!minFocus && !maxFocus){
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				activity.showOuterBound(false);
			}else{
				activity.showOuterBound(true);
			}
		}
	};

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				handled = true;
			}
			return handled;
		}
	};
}
