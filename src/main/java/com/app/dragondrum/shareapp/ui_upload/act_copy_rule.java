/*
 * Lets the user pick one of their existing rule sets and return it to the calling screen. onCreate
 * posts a request for the user's rules on route 0 under the tag act_copy_rule. The receiver
 * registered in onStart picks up the HttpAdapterService broadcast and either fills the nested
 * RuleAdapter or swaps in a NoItemAdapter when nothing comes back. RuleAdapter keeps one selected
 * position, and the accept button confirms the overwrite before returning the selected Rule as the
 * "Rule" extra with RESULT_OK. The loading flag and loadingDialog are shared by the request in
 * onCreate and by both outcomes in the receiver.
 */
package com.app.dragondrum.shareapp.ui_upload;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.object.Rule;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.MessageDialog;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.app.dragondrum.shareapp.ui_track.TrackAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class act_copy_rule extends android.support.v7.app.AppCompatActivity {
    /**
     * Every screen that uses the shared HttpAdapterService action gets this broadcast, so the
     * ResultParams tag must equal the tag passed to ItemAdapter in onCreate before anything is
     * handled.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            ResultParams serializable = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (serializable != null && serializable.getTag().equals("act_copy_rule")) {
                // Any status other than 200 falls to the else branch, which ends loading and shows
                // an error dialog.
                if (serializable.getHttp_response_code().intValue() == 200) {
                    ArrayList arrayList;
                    // Route 0 is the only request this screen sends (see the num passed to
                    // postJson), so other routes are ignored and leave loading set.
                    switch (serializable.getRoute()) {
                        case 0:
                            act_copy_rule.this.loadingDialog.dismiss();
                            arrayList = (ArrayList) ((GenericRsp) serializable.getData()).getData();
                            // A null or empty list shows the empty-state adapter instead of an
                            // empty rule list.
                            if (arrayList == null || arrayList.size() == 0) {
                                // The NoItemAdapter is only created when one isn't already
                                // installed, so a repeated empty response doesn't replace it.
                                if (act_copy_rule.this.recyclerView.getAdapter() == null || !(act_copy_rule.this.recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                    NoItemAdapter noItemAdapter = new NoItemAdapter();
                                    noItemAdapter.emptyType = 20;
                                    act_copy_rule.this.recyclerView.setAdapter(noItemAdapter);
                                }
                            } else {
                                if (act_copy_rule.this.recyclerView.getAdapter() == null || !(act_copy_rule.this.recyclerView.getAdapter() instanceof TrackAdapter)) {
                                    act_copy_rule.this.recyclerView.setAdapter(act_copy_rule.this.ruleAdapter);
                                }
                                // clear() empties the old list object before the field is
                                // repointed at the response list, so later reads of rules see only
                                // this response.
                                act_copy_rule.this.ruleAdapter.rules.clear();
                                act_copy_rule.this.ruleAdapter.rules = arrayList;
                                // A full refresh is needed because the whole list was replaced.
                                act_copy_rule.this.ruleAdapter.notifyDataSetChanged();
                            }
                            // Cleared only after the adapter is updated, so the guard in onCreate
                            // can't start a second request while this one is still being applied.
                            act_copy_rule.this.loading = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    // The failure path also dismisses the dialog and resets loading, so the screen
                    // isn't left blocked behind the spinner.
                    act_copy_rule.this.loadingDialog.dismiss();
                    act_copy_rule.this.loading = false;
                    MessageDialog2 messageDialog2 = new MessageDialog2(act_copy_rule.this, null, "載入失敗，請稍後再試");
                    messageDialog2.show();
                }
            }
        }
    };
    private ItemAdapter apiClient;
    private LinearLayout acceptButton;
    private LinearLayout backButton;
    private LoadingDialog loadingDialog;
    /**
     * True while the rules request is in flight; onCreate checks it before posting and both
     * receiver outcomes reset it.
     */
    private boolean loading = false;
    /**
     * Package-private so the anonymous listeners and the receiver can read its rules and
     * selection. It stays the source of truth even when the RecyclerView shows a NoItemAdapter.
     */
    RuleAdapter ruleAdapter;
    private RecyclerView recyclerView;

    /**
     * Joins rule texts with a blank line between them, e.g. ["A", "B"] gives "A\n\nB". A null or
     * empty list returns null rather than an empty string.
     */
    public static String joinRules(ArrayList<String> rules) {
        String r = null;
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                if (r == null) {
                    r = rules.get(i);
                } else {
                    r += "\n\n" + rules.get(i);
                }
            }
        }
        return r;
    }

    /**
     * Sets up the views and listeners and installs an empty RuleAdapter, so the accept button can
     * read ruleAdapter.rules before any response arrives. It then fires the single rules request.
     */
    protected void onCreate(Bundle person) {
        super.onCreate(person);
        setContentView(R.layout.act_copy_rule);
        loadingDialog=new LoadingDialog(this);

        // The tag given here is the one the receiver matches, so the two strings must stay equal.
        apiClient = new ItemAdapter(this, "act_copy_rule");
        backButton = (LinearLayout) findViewById(R.id.back);
        // Back returns result 0 (RESULT_CANCELED) with a slide-out animation.
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                act_copy_rule.this.finish();
                act_copy_rule.this.setResult(0);
                act_copy_rule.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });

        acceptButton = (LinearLayout) findViewById(R.id.accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // getSelectedRule returns null until a row has been tapped.
                Rule rule = act_copy_rule.this.ruleAdapter.getSelectedRule();
                // With no rules loaded there is nothing to copy, so accept simply closes with
                // result 0 like the back button.
                if (act_copy_rule.this.ruleAdapter.rules.size() > 0) {
                    if (rule == null) {
                        MessageDialog2 messageDialog2 = new MessageDialog2(act_copy_rule.this, null, "請選擇守則");
                        messageDialog2.show();
                    } else {
                        // The confirm dialog warns that copying overwrites rules already edited.
                        // Only its accept callback returns a result, so cancelling keeps the user
                        // on this screen.
                        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(act_copy_rule.this, "覆蓋守則內容？", "若您已編輯過守則，複製後將會覆蓋已編輯的守則內容", new ConfirmDialog2.OnAcceptListener() {
                            public final void onAccept() {
                                Intent intent = new Intent();
                                // The Rule is sent as a Parcelable extra; the cast fails at
                                // runtime unless Rule implements Parcelable. The caller reads it
                                // under the key "Rule" with result -1 (RESULT_OK).
                                intent.putExtra("Rule", (Parcelable) act_copy_rule.this.ruleAdapter.getSelectedRule());
                                act_copy_rule.this.setResult(-1, intent);
                                act_copy_rule.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                                act_copy_rule.this.finish();
                            }
                        });
                        confirmDialog2.acceptText = "覆蓋";
                        confirmDialog2.cancelText = "取消";
                        confirmDialog2.show();
                    }
                } else {
                    act_copy_rule.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                    act_copy_rule.this.finish();
                    act_copy_rule.this.setResult(0);
                    act_copy_rule.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Removing the item animator stops the two rows changed by a selection tap from fading.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        ruleAdapter = new RuleAdapter(this);
        recyclerView.setAdapter(ruleAdapter);

        // loading is false on a fresh create, so this posts the request once and shows the loading
        // dialog until the receiver answers.
        if (!this.loading) {
            this.loadingDialog.show();
            this.loading = true;
            // The request body is a map holding only the stored profile's uid, posted to
            // client/item/rules on route 0. Responses are parsed as Rule.
            String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
            ItemAdapter itemAdapter = this.apiClient;
            Integer num = Integer.valueOf(0);
            Map hashMap = new HashMap();
            hashMap.put("uid", uid);
            itemAdapter.postJson("client/item/rules", num, hashMap, Rule.class);
        }
    }

    /**
     * Dismisses the dialog so it isn't left attached to a destroyed activity.
     */
    protected void onDestroy() {
        this.loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The receiver is registered only between onStart and onStop. A response that arrives while
     * the screen is stopped is not seen, and loading stays true.
     */
    public void onStart() {
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, this.receiver, intentFilter);
        super.onStart();
    }

    public void onStop() {
        unregisterReceiver(this.receiver);
        super.onStop();
    }

    /**
     * Shows each rule's thumbnail and name with a check mark on the single selected row. Its view
     * button opens a dialog with the rule texts.
     */
    final class RuleAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<Rule> rules = new ArrayList();
        /**
         * -1 means nothing is selected; otherwise it is the adapter position of the checked row.
         */
        int selectedPosition = -1;

        public RuleAdapter(Context context) {
            this.context = context;
        }

        public final int getItemCount() {
            return this.rules.size();
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_copy_rule, parent, false);
            RuleViewHolder ruleViewHolder = new RuleViewHolder(inflate);
            // The holder is stored as the view tag so the shared click listeners can find the
            // row's current position from the clicked view.
            ruleViewHolder.root.setTag(ruleViewHolder);
            ruleViewHolder.lookButton.setTag(ruleViewHolder);
            ruleViewHolder.root.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    RuleViewHolder holder = (RuleViewHolder) view.getTag();
                    // Both the previously selected row and the new one are refreshed, so the check
                    // mark moves and at most one row shows it.
                    int i = RuleAdapter.this.selectedPosition;
                    RuleAdapter.this.selectedPosition = holder.getAdapterPosition();
                    RuleAdapter.this.notifyItemChanged(i);
                    RuleAdapter.this.notifyItemChanged(RuleAdapter.this.selectedPosition);
                }
            });
            ruleViewHolder.lookButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    RuleViewHolder holder = (RuleViewHolder) view.getTag();
                    // The rule is looked up by the holder's current adapter position, not by the
                    // position it had when it was created.
                    Rule rule = RuleAdapter.this.rules.get(holder.getAdapterPosition());
                    Activity activity = (Activity) RuleAdapter.this.context;
                    String str = null;
                    // A rule with no texts shows a fixed notice instead of the null that joinRules
                    // would return.
                    if (rule.rules.size() == 0) {
                        str = "無自訂任何分享人守則";
                    } else {
                        str = joinRules(rule.rules);
                    }
                    MessageDialog messageDialog = new MessageDialog(activity, "分享人守則", str);
                    messageDialog.show();
                }
            });
            return ruleViewHolder;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder rulesViewHolder, int i) {
            RuleViewHolder ruleViewHolder = (RuleViewHolder) rulesViewHolder;
            Rule rule = (Rule) this.rules.get(i);
            // The thumbnail URL comes from replacing ".jpg" with "s.jpg", e.g. ".../a.jpg" becomes
            // ".../as.jpg". err_pic shows while the image loads or when it fails.
            Glide.with(this.context).load(rule.img.replace(".jpg", "s.jpg")).placeholder((int) R.drawable.err_pic).dontAnimate().into(ruleViewHolder.image);
            ruleViewHolder.nameText.setText(rule.name);
            // The check mark is set on every bind because holders are reused. INVISIBLE (4) keeps
            // the icon's space so the row layout doesn't shift.
            if (i == this.selectedPosition) {
                ruleViewHolder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                ruleViewHolder.checkedIcon.setVisibility(4);
            }
        }

        /**
         * Returns null when selectedPosition is -1; otherwise it indexes the current rules list.
         */
        public final Rule getSelectedRule() {
            return this.selectedPosition >= 0 ? (Rule) this.rules.get(this.selectedPosition) : null;
        }

        final class RuleViewHolder extends RecyclerView.ViewHolder {
            public View root;
            ImageView checkedIcon;
            ImageView image;
            TextView lookButton;
            TextView nameText;

            RuleViewHolder(View root) {
                super(root);
                this.root = root;
                this.image = (ImageView) root.findViewById(R.id.ItemImg);
                this.nameText = (TextView) root.findViewById(R.id.ItemName);
                this.lookButton = (TextView) root.findViewById(R.id.LookRule);
                this.checkedIcon = (ImageView) root.findViewById(R.id.ItemChecked);
            }
        }
    }
}
