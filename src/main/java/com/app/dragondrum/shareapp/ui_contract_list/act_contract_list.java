/*
 * Shows the signed-in user's contracts grouped into stage tabs, as either the owner or the lessee,
 * and turns actions reported by the tab fragments into API requests and follow-up screens.
 * onCreate picks a set of tab ids from the intent's "mode" and "ContractItemType", builds a pager
 * with one fragment per tab, and fills per-tab lists and unread counts from
 * application_variable.getContracts(). Fragments report actions through onResult, which may ask
 * for confirmation before handleAction runs. API replies arrive as broadcasts to resultReceiver,
 * which is registered between onStart and onStop. Most replies end with a refetch through action
 * 0. A RESULT_OK from a child screen sets refreshPending, so onResume refetches.
 */
package com.app.dragondrum.shareapp.ui_contract_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.NotifyIconStyle.NotifyIconStyle2;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.PaymentApi;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.LogisticsSendType;
import com.app.dragondrum.shareapp.object.PaymentOrder;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.ClipboardUtils;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_contract.act_atm;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_contract.act_score;
import com.app.dragondrum.shareapp.ui_logistics.act_union_order;
import com.app.dragondrum.shareapp.ui_request.act_request;
import com.app.dragondrum.shareapp.ui_web.act_web_payment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 契約列表資訊
 * 以及顯示各種狀態(待收貨、租賃中)
 */
public class act_contract_list extends AppCompatActivity implements BaseCallback {
	private application_variable app;
	private com.google.android.gms.analytics.Tracker tracker;
	private ContractAdapter contractApi;
	private PaymentApi orderApi;
	/**
	 * Set by actions 3 and 4 just before the payment-order request, and read when the route 3 or 4
	 * reply arrives to build the next screen's extras.
	 */
	private Contract selectedContract;

	/**
	 * Maps tab id to title. SparseArray keeps its keys sorted, so pager position i is tab id
	 * keyAt(i). For example, sharedTabIds gives position 0 = id 2 and position 2 = id 6.
	 */
	private SparseArray<String> tabTitles;
	private ContractPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Maps pager position to a fragment made by getItem. notifyFragments walks this map, so only
	 * fragments created so far are told about new data.
	 */
	private HashMap<Integer, cus_fragment> fragments = new HashMap<Integer, cus_fragment>();

	/**
	 * 0 is the owner view and 1 is the lessee view. It decides the title, the tab set, the API
	 * owner_lessee value and which read flag counts as unread.
	 */
	private int listMode;
	/**
	 * Used both as the key into application_variable.getContracts() and as the selector of the tab
	 * set. Values other than 1 to 4 produce no tabs.
	 */
	private int itemType;
	private boolean refreshPending = false;

	private LoadingDialog progressDialog;
	private SparseArray<ArrayList<Contract>> contractsByTab = new SparseArray<>();
	private SparseIntArray unreadCounts = new SparseIntArray();
	/**
	 * Copied from the "showProgressBar" extra on each onResult. It decides whether a list fetch
	 * shows the loading dialog, and it is cleared when the list reply arrives.
	 */
	private boolean showProgress = false;

	/**
	 * Tab id sets: the Main arrays are used for itemType 1, the Sub arrays for 2 and 3, and
	 * sharedTabIds for 4 in either mode. Each id becomes a tab titled by
	 * ContractStatusHelper.getTabTitle.
	 */
	private static final int[] ownerTabIdsMain = {1, 2, 3, 5, 11, 12, 13, 14};

	private static final int[] lesseeTabIdsMain = {1, 2, 5, 9, 11, 12, 13, 14};

	private static final int[] ownerTabIdsSub = {1, 2, 7, 8, 11, 12, 13, 14};

	private static final int[] lesseeTabIdsSub = {1, 2, 7, 8, 11, 12, 13, 14};

	private static final int[] sharedTabIds = {2, 4, 6, 11, 12, 13, 14};

	public final class ContractPagerAdapter extends FragmentPagerAdapter {

		public ContractPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Bundle bundle = new Bundle();
			cus_fragment frag = new ContractListFragment();
			bundle.putInt("page", i);
			// The fragment gets both its position and its tab id. The id is the key used by
			// getContractsForTab and unreadCounts.
			bundle.putInt("TabType", tabTitles.keyAt(i));
			bundle.putInt("ContractItemType", itemType);
			frag.setArguments(bundle);
			fragments.put(i, frag);
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return tabTitles.valueAt(i);
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}

		/**
		 * Reads the badge number by tab id, not by position. SparseIntArray.get returns 0 for a
		 * missing key, so tabs with no unread contracts show 0.
		 */
		public void attachTabBadge(final View view, int position) {
			NotifyIconStyle2 tab;
			tab = (NotifyIconStyle2) view.findViewById(R.id.Tab);
			tab.setNotificationNumber(unreadCounts.get(tabTitles.keyAt(position)));
		}
	}
	
	/**
	 * UI_onClick & Init
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			// Disabling the view keeps a second tap from running finish again during the exit
			// animation.
			view.setEnabled(false);
			act_contract_list.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
			act_contract_list.this.finish();
		}
	};

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			// Runs the same contract fetch as a broadcast reply or onResume, with showProgress
			// left as the last onResult set it.
			handleAction(Bundle.EMPTY, 0);
		}
	};

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultParams resultReceived = (ResultParams) intent.getSerializableExtra(ResultParams.class.getSimpleName());
			// Both API helpers are created with this class's simple name as their tag. Replies
			// meant for other screens on the shared broadcast action are therefore ignored.
			if (resultReceived == null || !resultReceived.getTag().equals(act_contract_list.class.getSimpleName())) {
				return;
			}
			if (resultReceived.getHttp_response_code() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The route is the first argument given to the API call: 0 is the list fetch, 3 and 4
			// are payment orders, 6 is ship, 8 is return, 9 is receive and 10 is end. Cases that
			// break reach the refetch after the switch, while case 0 and unknown routes return.
			switch (resultReceived.getRoute()) {
				// contract list loaded
				case 0:
					GenericRsp<ArrayList<Contract>> genericRspContracts = (GenericRsp<ArrayList<Contract>>) resultReceived.getData();
					if (showProgress) showProgress = false;
					progressDialog.dismiss();
					ArrayList<Contract> arrayList = genericRspContracts.getData();
					// Order matters: the reply is handed to splitContractsByType first, then the
					// tab lists are cleared, rebuilt from the app-wide cache, badged, and the
					// fragments are told.
					ContractAdapter.splitContractsByType(arrayList);
					resetContractLists();
					fillContractLists();
					updateTabViews();
					notifyFragments();
					return;

				// payment order created, continue in the web payment screen
				case 3: {
					progressDialog.dismiss();
					GenericRsp<PaymentOrder> rsp = (GenericRsp<PaymentOrder>) resultReceived.getData();
					PaymentOrder paymentOrder = rsp.getData();
					if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
						Bundle bundle = new Bundle();
						bundle.putString("pname", selectedContract.getPname());
						bundle.putString("pid", Long.toString(selectedContract.getPid()));
						bundle.putInt("unit", selectedContract.getUnit());
						// The category extra is the numeric type from CommonUtil.parseItemType
						// written as a string.
						bundle.putString("category", Integer.toString(CommonUtil.parseItemType(selectedContract.getType())));
						bundle.putString("cid_no", selectedContract.getCid_no());
						bundle.putDouble("price", selectedContract.getLesseepayfee());
						bundle.putSerializable("paymentOrder", paymentOrder);
						Intent paymentIntent = new Intent(act_contract_list.this, act_web_payment.class);
						paymentIntent.putExtra("data", bundle);
						// Request code 14. A RESULT_OK from the payment screen sets refreshPending
						// through onActivityResult.
						startActivityForResult(paymentIntent, 14);
						overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
					} else {
						CommonUtil.showToast(act_contract_list.this, rsp.getError().getErrorCode().getMessage());
					}
					break;
				}

				// payment order created, continue in the ATM screen
				case 4: {
					progressDialog.dismiss();
					GenericRsp<PaymentOrder> rsp = (GenericRsp<PaymentOrder>) resultReceived.getData();
					PaymentOrder paymentOrder = rsp.getData();
					if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
						Bundle bundle = new Bundle();
						Intent atmIntent = new Intent(act_contract_list.this, act_atm.class);
						bundle.putSerializable("paymentOrder", paymentOrder);
						atmIntent.putExtra("data", bundle);
						atmIntent.putExtra("Contract", selectedContract);
						// Started without a result, so returning from the ATM screen never sets
						// refreshPending through onActivityResult.
						startActivity(atmIntent);
						overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
						break;
					}
					CommonUtil.showToast(act_contract_list.this, rsp.getError().getErrorCode().getMessage());
					break;
				}

				case 6:
					progressDialog.dismiss();
					AnalyticsTracker.sendScreen(tracker, "出貨完成");
					break;

				case 8:
					progressDialog.dismiss();
					AnalyticsTracker.sendScreen(tracker, "還貨完成");
					break;

				case 7:
				case 9:
				case 10:
				case 14:
				case 15:
				case 16:
					progressDialog.dismiss();
					break;
				default:
					return;
			}
			// Every handled action reply except the list fetch reloads the list so the tabs
			// reflect the new contract state.
			handleAction(Bundle.EMPTY, 0);
		}
	};

	private void notifyFragments() {
		for (HashMap.Entry<Integer, cus_fragment> next : fragments.entrySet()) {
			next.getKey();
			// Result code 0 with an empty bundle tells each created fragment to reread its list.
			next.getValue().onReceiveResult(0, Bundle.EMPTY);
		}
	}

	private void openScoreScreen(Bundle params) {
		Intent intent = new Intent(this, act_score.class);
		intent.putExtra("data", params);
		// Request code 24. A RESULT_OK from the score screen triggers a refetch on resume.
		this.startActivityForResult(intent, 24);
		overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
	}

	/**
	 * Action codes mostly come from fragments through onResult. Action 0 is also used for refresh
	 * and after replies, and action 1 is also reached from action 5. Any exception is logged and
	 * the loading dialog is dismissed.
	 */
	private void handleAction(final Bundle args, int action) {
		try {
			switch (action) {
				case 0:
					if (showProgress) progressDialog.show();
					// For example, listMode 0 sends 1 (owner) and listMode 1 sends 2 (lessee).
					int owner_lessee = listMode == 0 ? 1 : 2;
					int item_type = 0;
					// Maps the screen's itemType to the API's type: 2 becomes 1, 3 becomes 2, 4
					// becomes 3, and 1 or any other value becomes 0.
					switch (itemType) {
						case 2:
							item_type = 1;
							break;

						case 3:
							item_type = 2;
							break;

						case 4:
							item_type = 3;
							break;

						default:
							break;
					}
					contractApi.fetchMyContracts(0, UserProfileStore.loadUserProfile(this.getApplication()).uid, owner_lessee, item_type);
					break;

				// Rebuilds the tab lists as fillContractLists does, but first marks the contract
				// whose cid matches as read on the user's side. The cache's UnReadNumber drops by
				// at most one, and only if the flag was still unset. The detail screen then opens
				// with request code 21.
				case 1: {
					resetContractLists();
					String cid = args.getString("cid");

					if (application_variable.getContracts().get(itemType) != null) {
						ArrayList<Contract> list = application_variable.getContracts().get(itemType).ContractList;
						int stage;
						for (int i = 0; i < list.size(); i++) {
							stage = ContractStatusHelper.getStage(getApplicationContext(), list.get(i));
							contractsByTab.get(stage).add(list.get(i));
							// The cid argument is a string, so each contract's numeric cid is
							// turned into a string for the comparison.
							if (Long.toString(list.get(i).getCid()).equals(cid)) {
								int addValue = 0;
								if (list.get(i).isOwner()) {
									if (!list.get(i).getOwner_read()) {
										list.get(i).setOwner_read(true);
										addValue = 1;
									}
								} else {
									if (!list.get(i).getLessee_read()) {
										list.get(i).setLessee_read(true);
										addValue = 1;
									}
								}
								application_variable.getContracts().get(itemType).UnReadNumber -= addValue;
							}

							// && binds tighter than ||, so this reads as (owner view and owner and
							// owner unread) or (lessee view and not owner and lessee unread). The
							// test runs after the marking, so a tab with three unread contracts
							// shows 2 once one of them is opened.
							if (listMode == 0 && list.get(i).isOwner() && !list.get(i).getOwner_read() || listMode == 1 && !list.get(i).isOwner() && !list.get(i).getLessee_read()) {
								unreadCounts.put(stage, unreadCounts.get(stage) + 1);
							}
						}
					}
					updateTabViews();
					Intent intent = new Intent(this, act_contract.class);
					intent.putExtra("cid", args.getString("cid"));
					intent.putExtra("action", args.getInt("action", -1));
					startActivityForResult(intent, 21);
					overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
					break;
				}
				// Opens the request screen in mode 1, passing pid and cid as longs along with the
				// whole args bundle, with request code 9.
				case 2:
					Intent intent = new Intent(this, act_request.class);
					intent.putExtra("mode", 1);
					intent.putExtra("pid", args.getLong("pid"));
					intent.putExtra("cid", args.getLong("cid"));
					intent.putExtra("data", args);
					startActivityForResult(intent, 9);
					break;

				// Actions 3 and 4 differ only in the route passed, which decides whether
				// resultReceiver opens the web payment screen or the ATM screen.
				case 3:
					progressDialog.show();
					this.selectedContract = (Contract) args.getSerializable("Contract");
					this.orderApi.getOrder(3, UserProfileStore.loadUserProfile(getApplication()).uid, this.selectedContract.getCid());
					break;
					
				case 4:
					progressDialog.show();
					this.selectedContract = (Contract) args.getSerializable("Contract");
					this.orderApi.getOrder(4, UserProfileStore.loadUserProfile(getApplication()).uid, this.selectedContract.getCid());
					break;

				// Reuses action 1 to open the detail screen for this cid, with "action" set to 9
				// so that screen starts with that action.
				case 5:
					Bundle cancelArgs = new Bundle();
					cancelArgs.putString("cid", args.getString("cid"));
					cancelArgs.putString("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
					cancelArgs.putInt("action", 9);
					handleAction(cancelArgs, 1);
					break;

				case 6:
					progressDialog.show();
					this.contractApi.shipGoods(6, args.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
					break;

				// Actions 7, 9 and 14 all send receiveGoods with route 9, so their replies share
				// the route 9 handling.
				case 7:
				case 9:
					progressDialog.show();
					this.contractApi.receiveGoods(9, args.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
					break;

				case 8:
					progressDialog.show();
					this.contractApi.returnGoods(8, args.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
					break;

				case 10:
					progressDialog.show();
					// The end request depends on the "ItemType" argument: 2 calls endService and 3
					// calls endSpace, both with route 10.
					switch (args.getInt("ItemType", -1)) {
						case 2:
							this.contractApi.endService(10, args.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
							break;
						case 3:
							this.contractApi.endSpace(10, args.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
						default:
							break;
					}
					break;

				case 11:
					// Actions 11 and 12 write "mode" 1 or 2 into the caller's own bundle before
					// passing it to the score screen.
					args.putInt("mode", 1);
					openScoreScreen(args);
					break;

				case 12:
					args.putInt("mode", 2);
					openScoreScreen(args);
					break;

				case 13:
					ClipboardUtils.copyToClipboard(this, args.getString("text"));
					break;

				case 14:
					progressDialog.show();
					this.contractApi.receiveGoods(9, args.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
					break;

				case 15: {
					// Actions 15 and 16 differ only in the LogisticsSendType, owner or lessee
					// send, and both use request code 50.
					intent = new Intent(this, act_union_order.class);
					intent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
					intent.putExtra("cid", args.getString("cid"));
					intent.putExtra("logisticsSendType", LogisticsSendType.OWNER_SEND);
					startActivityForResult(intent, 50);
					overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
					break;
				}

				case 16: {
					intent = new Intent(this, act_union_order.class);
					intent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
					intent.putExtra("cid", args.getString("cid"));
					intent.putExtra("logisticsSendType", LogisticsSendType.LESSEE_SEND);
					startActivityForResult(intent, 50);
					overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
					break;
				}

				default:
					break;
			}
		} catch (Exception e) {
			Log.e("act_contract_list", "handleAction failed", e);
			progressDialog.dismiss();
		}
	}

	@Override
	public final void onResult(final int requestCode, final int code, final Bundle args) {
		String title = null, msg = null;
		showProgress = args.getBoolean("showProgressBar", false);
		switch (code) {
			case 3:
				msg = getApplicationContext().getString(R.string.ContractTip_Pay_Alert);
				break;

			case 6:
				msg = "是否確定出貨";
				break;

			case 7:
				msg = "確認收貨?";
				break;

			case 8:
				// For codes 8 and 9, itemType 1 gets a short question and itemType 2 or 3 gets a
				// title and a message from resources. Any other itemType leaves msg null, so the
				// action runs without asking.
				switch (itemType) {
					case 1:
						msg = "確認寄還?";
						break;
					case 2:
					case 3:
						title = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_1);
						msg = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_2);
						break;
					default:
						break;
				}
				break;

			case 9:
				switch (itemType) {
					case 1:
						msg = "確認收貨?";
						break;
					case 2:
					case 3:
						title = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_1);
						msg = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_2);
						break;
					default:
						break;
				}
				break;

			case 14:
				title = "確認收貨?";
				msg = "確認後即無法退貨";
				break;

			default:
				break;
		}

		// The dialog's accept path runs the same args and code. Declining runs nothing.
		if (msg != null && !msg.equals("")) {
			final String finalTitle = title;
			ConfirmDialog2 dialog = new ConfirmDialog2(this, finalTitle, msg, new ConfirmDialog2.OnAcceptListener() {
				@Override
				public void onAccept() {
					handleAction(args, code);
				}
			});
			dialog.cancelText = "否";
			dialog.acceptText = "是";
			dialog.show();
		} else {
			handleAction(args, code);
		}
	}

	@Override
	public final void onStatusChanged2(Boolean value) {
		if (value) {
			this.progressDialog.show();
		} else {
			this.progressDialog.dismiss();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// -1 is Activity.RESULT_OK. Any other result clears refreshPending, including a refresh
		// that RefreshList had requested but onResume had not yet run.
		refreshPending = (resultCode == -1)? true:false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_contract_list);
		app = (application_variable) getApplication();
		app.ensureReady();
		tracker = app.getTracker();
		contractApi = new ContractAdapter(this, act_contract_list.class.getSimpleName());
		orderApi = new PaymentApi(this, act_contract_list.class.getSimpleName());

		listMode = getIntent().getIntExtra("mode", 0);
		itemType = getIntent().getIntExtra("ContractItemType", 0);
		refreshPending = getIntent().getBooleanExtra("RefreshList", false);
		progressDialog = new LoadingDialog(this);

		((AdjustableImageView) findViewById(R.id.icon_back)).setOnClickListener(backClickListener);
		((LinearLayout) findViewById(R.id.refreshLayout)).setOnClickListener(refreshClickListener);
		((TextView) findViewById(R.id.title)).setText(listMode == 0 ? "商家訂單" : "消費狀態");

		SparseArray<String> titles = new SparseArray<>();
		// Starts empty, so an unknown mode or itemType gives a pager with no tabs.
		int[] tabIdsToUse = new int[0];

		switch (listMode) {
			case 0:
				switch (itemType) {
					case 1:
						tabIdsToUse = ownerTabIdsMain;
						break;
					case 2:
					case 3:
						tabIdsToUse = ownerTabIdsSub;
						break;
					case 4:
						tabIdsToUse = sharedTabIds;
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (itemType) {
					case 1:
						tabIdsToUse = lesseeTabIdsMain;
						break;
					case 2:
					case 3:
						tabIdsToUse = lesseeTabIdsSub;
						break;
					case 4:
						tabIdsToUse = sharedTabIds;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// Insertion order does not matter. The SparseArray sorts the ids, and that sorted order
		// becomes the tab order.
		for (int id : tabIdsToUse) {
			titles.put(id, ContractStatusHelper.getTabTitle(getApplicationContext(), id, listMode == 0, itemType));
		}
		tabTitles = titles;

		pagerAdapter = new ContractPagerAdapter(this.getSupportFragmentManager());
		this.viewPager = ((ViewPager) this.findViewById(R.id.mViewPager));
		this.viewPager.setAdapter(this.pagerAdapter);
		// Keeps up to five pages on each side of the current one alive, so with seven or eight
		// tabs most fragments exist early and receive notifyFragments.
		this.viewPager.setOffscreenPageLimit(5);
		this.tabLayout = (TabLayout) this.findViewById(R.id.Tabs);
		this.tabLayout.setupWithViewPager(this.viewPager);
		
		// Fills the tabs from the cached contracts before any fetch, so existing data shows at
		// once.
		resetContractLists();
		fillContractLists();
		updateTabViews();
		notifyFragments();

		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public final void onPageScrollStateChanged(int state) {}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public final void onPageSelected(int state) {
				// Rebinds the badges whenever a page is chosen, so they show the latest
				// unreadCounts.
				updateTabViews();
			}
		});
	}

	/**
	 * Inflates a custom tab view only the first time a tab has none, and later only updates its
	 * badge. It runs after setupWithViewPager has created the tabs.
	 */
	final void updateTabViews() {
		for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
			TabLayout.Tab e = this.tabLayout.getTabAt(i);
			if (e != null) {
				if (e.getCustomView() == null) {
					ContractPagerAdapter self = pagerAdapter;
					View ret = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_custom_tab, null);
					((NotifyIconStyle2) ret.findViewById(R.id.Tab)).setText(self.getPageTitle(i));
					pagerAdapter.attachTabBadge(ret, i);
					e.setCustomView(ret);
				} else {
					View view = e.getCustomView();
					pagerAdapter.attachTabBadge(view, i);
				}
			}
		}
	}
	
	/**
	 * Gives every id in ContractStatusHelper.TAB_TYPES an empty list and a zero count. This makes
	 * contractsByTab.get(stage) non-null for any stage in that array, including stages with no
	 * visible tab.
	 */
	private void resetContractLists() {
		contractsByTab.clear();
		unreadCounts.clear();
		for (int i = 0; i < ContractStatusHelper.TAB_TYPES.length; i++) {
			contractsByTab.put(ContractStatusHelper.TAB_TYPES[i], new ArrayList<Contract>());
			unreadCounts.put(ContractStatusHelper.TAB_TYPES[i], 0);
		}
	}

	/**
	 * Groups the cached contracts of this itemType by the stage from
	 * ContractStatusHelper.getStage. A contract counts as unread only on the user's own side:
	 * owner contracts with owner_read false in the owner view, and other contracts with
	 * lessee_read false in the lessee view.
	 */
	private void fillContractLists() {
		ArrayList<Contract> list;
		int stage;
		if (application_variable.getContracts().get(itemType) != null) {
			list = application_variable.getContracts().get(itemType).ContractList;
			for (int i = 0; i < list.size(); i++) {
				stage = ContractStatusHelper.getStage(getApplicationContext(), list.get(i));
				contractsByTab.get(stage).add(list.get(i));
				if (listMode == 0 && list.get(i).isOwner() && !list.get(i).getOwner_read() || listMode == 1 && !list.get(i).isOwner() && !list.get(i).getLessee_read()) {
					unreadCounts.put(stage, unreadCounts.get(stage) + 1);
				}
			}
		}
	}

	/**
	 * Returns null for a tab id that is not in ContractStatusHelper.TAB_TYPES.
	 */
	public final ArrayList<Contract> getContractsForTab(int tabType) {
		return contractsByTab.get(tabType);
	}

	protected void onDestroy() {
		// onStop has already unregistered the receiver by this point. onStop checks for null
		// before unregistering.
		resultReceiver = null;
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	protected void onStart() {
		super.onStart();
		// The receiver listens on the broadcast action used by the HTTP service, and the tag check
		// in onReceive narrows it to this screen.
		IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		CommonUtil.registerAppReceiver(this, resultReceiver, filter);
	}

	protected void onResume() {
		super.onResume();

		try {
			// The flag is cleared after the fetch starts. handleAction catches its own exceptions,
			// so a failed fetch still clears it.
			if (refreshPending) {
				handleAction(Bundle.EMPTY, 0);
				refreshPending = false;
			}
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
	}

	protected void onStop() {
		try {
			if (resultReceiver != null) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, and that exception is caught below.
				unregisterReceiver(resultReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.getStackTraceString(e);
		}
		super.onStop();
	}
}
