/*
 * Lets the user edit a list of up to ten free-text rules in a RecyclerView, where each row has an
 * EditText, a length label and a delete button. The fragment owns `rules`, and the adapter reads
 * that list on every count and bind. Row edits, deletes and the add button change it in place, and
 * a result from act_copy_rule replaces it. Starting rules come from the "rules" argument in
 * onCreate and the views are built in onCreateView. updateCounter must run after each size change
 * to refresh the "n/10" label and the add control.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.Rule;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.ui_upload.act_copy_rule;

import java.util.ArrayList;

public final class RuleFragment extends cus_fragment
{
    /**
     * Adapter over the enclosing fragment's rules list; it keeps no copy, so changing or replacing
     * rules and then calling a notify method is enough to refresh it.
     */
    public final class RuleAdapter extends RecyclerView.Adapter
    {

        @Override
        public final int getItemCount()
        {
            return rules.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
        {
            // Listeners are attached once per holder here, not per bind, so they find their row
            // through getAdapterPosition when the event fires rather than through i.
            final RuleHolder ruleholder = new RuleHolder(LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.view_holder_item_note, viewgroup, false));
            ruleholder.root.setTag(ruleholder);
            ruleholder.deleteButton.setTag(ruleholder);
            ruleholder.editText.setTag(ruleholder);
            // Every text change is written straight back into rules, so the list mirrors what the
            // fields show without a separate save step.
            ruleholder.editText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public final void afterTextChanged(Editable editable)
                {
                    // A lone newline is discarded
                    if (editable.length() == 1 && editable.charAt(0) == '\n')
                    {
                        // Clearing fires onTextChanged again with an empty sequence, which stores
                        // "" for this row in rules.
                        editable.clear();
                        ruleholder.lengthLabel.setText(Integer.toString(-1));
                    }
                }

                @Override
                public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
                {
                }

                @Override
                public final void onTextChanged(CharSequence sequence, int start, int before, int count)
                {
                    String s = sequence.length() == 0 ? Integer.toString(-1) : Integer.toString(-1 - sequence.length());
                    // Uses the holder's current adapter position, so after deletes shift rows the
                    // edit still lands on the matching entry.
                    rules.set(ruleholder.getAdapterPosition(), sequence.toString());
                    ruleholder.lengthLabel.setText(s);
                }
            });
            ruleholder.lengthLabel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // The keyboard is requested 50 ms later, and only if the rule's field actually
                    // took focus.
                    if (ruleholder.editText.requestFocus())
                    {
                        ruleholder.lengthLabel.postDelayed(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                ((InputMethodManager)getContext().getSystemService("input_method")).showSoftInput(ruleholder.editText, 0);
                            }
                        }, 50L);
                    }
                }
            });
            ruleholder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // Removes nothing when the holder is no longer bound to a position
                    // (RecyclerView reports -1) or when the list is empty.
                    if (ruleholder.getAdapterPosition() >= 0 && rules.size() > 0)
                    {
                        int position = ((RuleHolder)view.getTag()).getAdapterPosition();
                        rules.remove(position);
                        rules.trimToSize();
                        // A full refresh rebinds every row so the numbered hints follow the new
                        // order: deleting the 2nd of 3 rules turns the old third row's hint from
                        // "3." into "2.".
                        notifyDataSetChanged();
                        // Brings the add control back once the list drops below ten.
                        updateCounter();
                    }
                }
            });
            return ruleholder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder u, int i)
        {
            // setText also notifies the row's TextWatcher, which stores the shown text into rules;
            // a null entry left by the add button is displayed as an empty field, and the hint
            // numbers rows from 1, so i = 0 shows "1.".
            u = (RuleHolder)u;
            ((RuleHolder) (u)).editText.setText(rules.get(i));
            ((RuleHolder) (u)).editText.setHint((new StringBuilder()).append(i + 1).append(".").toString());
        }

        /**
         * Caches one row's views; the same holder is set as the tag on root, field and delete
         * button so handlers can recover it from the view.
         */
        public final class RuleHolder extends RecyclerView.ViewHolder
        {

            public View root;
            public EditText editText;
            public TextView lengthLabel;
            public ImageView deleteButton;

            public RuleHolder(View root)
            {
                super(root);
                this.root = root;
                editText = (EditText)root.findViewById(R.id.editText);
                lengthLabel = (TextView)root.findViewById(R.id.textLength);
                deleteButton = (ImageView)root.findViewById(R.id.delete);
            }
        }

        public RuleAdapter()
        {
        }
    }


    BaseCallback callbacks;
    RecyclerView.Adapter adapter;
    private ImageButton addButton;
    /**
     * Appends a null placeholder at the end and notifies only that insertion; trimRules later
     * treats such null entries as blank.
     */
    private View.OnClickListener addRuleListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            rules.add(null);
            adapter.notifyItemInserted(rules.size() - 1);
            updateCounter();
        }
    };
    private TextView counter;
    /**
     * Opens act_copy_rule with request code 48, which onActivityResult matches to take the chosen
     * Rule's list.
     */
    private View.OnClickListener copyRulesListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            Intent intent = new Intent(getContext(), act_copy_rule.class);
            startActivityForResult(intent, 48);
            ((Activity)getContext()).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };
    /**
     * Copy of the rules passed in through the arguments, filled once in onCreate; adds and removes
     * on rules do not change it.
     */
    private ArrayList<String> initialRules;
    int page;
    /**
     * Live, ordered rule texts shown by the adapter; entries may be null for newly added rows, or
     * blank.
     */
    ArrayList<String> rules;

    public RuleFragment()
    {
        initialRules = new ArrayList<>();
        rules = new ArrayList<>();
    }

    /**
     * Needs counter and addButton, which exist only after onCreateView. It shows the count over a
     * fixed cap of ten, so 3 rules gives "3/10". At 10 or more, the add button and its parent
     * become INVISIBLE (4), which keeps their space; below 10 they become VISIBLE (0).
     */
    final void updateCounter()
    {
        counter.setText((new StringBuilder()).append(rules.size()).append("/10").toString());
        if (rules.size() >= 10)
        {
            addButton.setVisibility(4);
            ((View) addButton.getParent()).setVisibility(4); // its word 新增規則 with it
            return;
        } else
        {
            addButton.setVisibility(0);
            ((View) addButton.getParent()).setVisibility(0);
            return;
        }
    }

    /**
     * Drops every entry that is null or only whitespace, walking from the end so a removal never
     * shifts an index still to be visited; e.g. ["a", " ", null, "b"] becomes ["a", "b"]. A null
     * list is replaced by an empty one.
     */
    final void trimRules()
    {
        if (rules == null)
        {
            rules = new ArrayList<>();
        } else
        {
            for (int i = rules.size() - 1; i >= 0; i--)
            {
                if (rules.get(i) == null || rules.get(i).trim().equals(""))
                {
                    rules.remove(i);
                    rules.trimToSize();
                }
            }

        }
        rules.trimToSize();
        if (rules == null)
        {
            rules = new ArrayList<>();
        }
    }

    @Override
    public final void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Only RESULT_OK (-1) is handled; for request 48 a non-null Rule replaces the whole rules
        // list, and the adapter and counter are refreshed from it.
        if (j == -1)
        {
            switch (i)
            {
            case 48:
                Rule rule = (Rule)intent.getParcelableExtra("Rule");
                if (rule != null)
                {
                    rules = rule.rules;
                    adapter.notifyDataSetChanged();
                    updateCounter();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            callbacks = (BaseCallback)getActivity();
            // Keeps the field's current value, 0 on a fresh instance, when no page argument is
            // given.
            page = getArguments().getInt("page", page);
            rules = getArguments().getStringArrayList("rules");
            if (rules == null)
            {
                rules = new ArrayList<>();
            } else
            {
                // Copies each element so initialRules is its own list.
                for (int i = 0; i < rules.size(); i++)
                {
                    initialRules.add(rules.get(i));
                }

            }
        }
        catch (ClassCastException classcastexception)
        {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.frg_select_rule, null);
        addButton = (ImageButton)view.findViewById(R.id.addRule);
        addButton.setOnClickListener(addRuleListener);
        ((TextView)view.findViewById(R.id.copyRules)).setOnClickListener(copyRulesListener);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RuleAdapter();
        recyclerView.setAdapter(adapter);
        // The list neither dispatches nested scrolling to a parent nor takes focus itself, leaving
        // focus to the row fields.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        counter = (TextView)view.findViewById(R.id.Counter);
        // Runs last, after counter and addButton are assigned, to reflect the rules loaded in
        // onCreate.
        updateCounter();
        return view;
    }

}
