/*
 * Shows a single-choice list of delivery methods and reports the chosen one to the hosting
 * activity. onCreate reads the page, an "Option" string whose characters are method codes, and the
 * current "Type". onCreateView turns each known code into a SendTypeItem in items and preselects
 * the one equal to Type. Row taps move the selection within items. submitSelection sends the
 * selected code back through BaseCallback.onResult, or shows a dialog when nothing is selected.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;

import java.util.ArrayList;

public final class SendTypeFragment extends cus_fragment
{
    private BaseCallback callbacks;
    private int page;
    /**
     * Rebuilt in each onCreateView with one entry per recognised code, in option order; both the
     * adapter and submitSelection read it.
     */
    ArrayList<SendTypeItem> items;
    private String option;
    private String type;

    /**
     * Takes the code of the first selected item, and an empty result means nothing is selected.
     * E.g. with items B (unselected) and C (selected), it sends "C" under key "Type" with result
     * code 0 for this page; with no selection, a ConfirmDialog is shown and nothing is sent.
     */
    public final void submitSelection()
    {
        int i;
        i = 0;
        String s;
        Bundle bundle;
label0:
        {
            for (s = ""; i < items.size(); i++)
            {
                if (!items.get(i).selected)
                {
                    continue;
                }
                s = items.get(i).code;
                break label0;
            }

        }
        if (!s.equals(""))
        {
            bundle = new Bundle();
            bundle.putString("Type", s);
            callbacks.onResult(page, 0, bundle);
        } else
        {
            (new ConfirmDialog(getActivity(), "\u597D\u50CF\u6709\u554F\u984C", "\u8ACB\u9078\u64C7\u4E00\u7A2E\u65B9\u5F0F", null)).setIcon(R.drawable.topbar_icon_appeal).setAcceptText("\u6211\u77E5\u9053\u4E86").show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            callbacks = (BaseCallback)getActivity();
            page = getArguments().getInt("page", page);
            // Both default to empty strings, so a missing Option yields an empty list and a
            // missing Type preselects nothing.
            option = getArguments().getString("Option", "");
            type = getArguments().getString("Type", "");
        }
        catch (ClassCastException classcastexception)
        {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.frg_select_request_shipping_type, null);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        items = new ArrayList<>();
        // Each character of the option string is one delivery method code
        for (int i = 0; i < option.length(); i++)
        {
            // Characters that are not keys of ShippingText.deliveryMethodNames are skipped; e.g.
            // option "AXB" with only A and B known gives two rows.
            String s = option.substring(i, i + 1);
            if (ShippingText.deliveryMethodNames.containsKey(s))
            {
                SendTypeItem sendtypeitem = new SendTypeItem();
                sendtypeitem.code = s;
                boolean flag;
                // Preselects the row matching the incoming Type; if the option string repeats that
                // code, every copy starts selected and submitSelection uses the first.
                if (sendtypeitem.code.equals(type))
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                sendtypeitem.selected = flag;
                items.add(sendtypeitem);
            }
        }

        // The item count does not change after this point; only the selection flags do.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SendTypeAdapter());
        return view;
    }

    final class SendTypeAdapter extends RecyclerView.Adapter
    {

        private SendTypeAdapter()
        {
        }

        @Override
        public final int getItemCount()
        {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
        {
            SendTypeHolder sendtypeholder = new SendTypeHolder(LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.view_holder_send_type, viewgroup, false));
            // The holder is stored as the root's tag so the click handler can find its row's
            // position.
            sendtypeholder.root.setTag(sendtypeholder);
            sendtypeholder.root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    SendTypeHolder tag = (SendTypeHolder)view.getTag();
                    // Only the tapped entry stays selected
                    for (int j = 0; j < items.size(); j++)
                    {
                        items.get(j).selected = j == tag.getAdapterPosition();
                    }
                    // Rebinds every row so the icon leaves the previously selected row and appears
                    // on the tapped one.
                    notifyDataSetChanged();
                }
            });
            return sendtypeholder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder u, int i)
        {
            u = (SendTypeHolder)u;
            ((SendTypeHolder) (u)).title.setText(ShippingText.deliveryMethodNames.get(items.get(i).code));
            ((SendTypeHolder) (u)).hint.setText(ShippingText.arrivalDayHints.get(items.get(i).code));
            ((SendTypeHolder) (u)).hint.setVisibility(0);
            // The unselected state uses INVISIBLE (4), so the icon's space is kept and rows keep
            // the same layout either way.
            if (items.get(i).selected)
            {
                ((SendTypeHolder) (u)).selectedIcon.setVisibility(0);
                return;
            } else
            {
                ((SendTypeHolder) (u)).selectedIcon.setVisibility(4);
                return;
            }
        }
    }

    final class SendTypeHolder extends RecyclerView.ViewHolder
    {

        View root;
        TextView title;
        TextView hint;
        ImageView selectedIcon;

        SendTypeHolder(View root)
        {
            super(root);
            this.root = root;
            title = (TextView)this.root.findViewById(R.id.Text);
            hint = (TextView)this.root.findViewById(R.id.Hint);
            selectedIcon = (ImageView)this.root.findViewById(R.id.Selected);
        }
    }

    /**
     * State of one row: a single-character method code and whether it is the current choice; each
     * item starts unselected.
     */
    final class SendTypeItem
    {

        public String code;
        public boolean selected;

        private SendTypeItem()
        {
            selected = false;
        }

    }

}
