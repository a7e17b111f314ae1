/*
 * Shows the detail page for one listed item and wires every action on it. onCreate builds a
 * placeholder Item from the intent's pid and attaches the header panel. On the first onStart,
 * route 0 requests the full item. Results arrive as broadcasts tagged "act_description" and are
 * dispatched by route number: 17 rebuilds all sections and then fires 18 (owner info), 19 (ongoing
 * contracts, logged-in only), 20 (messages) and 21 (related items). User actions funnel through
 * route(bundle, type), which either issues another request or opens an activity; the result is
 * handled in onActivityResult. pidHistory acts as a back stack when the user jumps between related
 * items.
 */
package com.app.dragondrum.shareapp.ui_description;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.ExtendedScrollView;
import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.SelectionBar.DesPanel;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.object.SearchCategoryFilterHolder;
import com.app.dragondrum.shareapp.object.act_base_search;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.ContractComment;
import com.app.dragondrum.shareapp.rsp.GeneralUserInfo;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.rsp.ItemMessage;
import com.app.dragondrum.shareapp.rsp.RelativeItem;
import com.app.dragondrum.shareapp.rsp.SimpleContract;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_contract_comment.act_contract_comment;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;
import com.app.dragondrum.shareapp.ui_description.top_panel.CategorySection;
import com.app.dragondrum.shareapp.ui_description.top_panel.DescriptionSection;
import com.app.dragondrum.shareapp.ui_description.top_panel.DescriptionTopPanel;
import com.app.dragondrum.shareapp.ui_description.top_panel.ItemTitleSection;
import com.app.dragondrum.shareapp.ui_description.top_panel.MessageSection;
import com.app.dragondrum.shareapp.ui_description.top_panel.OwnerSection;
import com.app.dragondrum.shareapp.ui_description.top_panel.PriceSection;
import com.app.dragondrum.shareapp.ui_description.top_panel.RelativeItemView;
import com.app.dragondrum.shareapp.ui_description.top_panel.RulesInfoView;
import com.app.dragondrum.shareapp.ui_description.top_panel.ScoreInfoView;
import com.app.dragondrum.shareapp.ui_description.top_panel.ShippingTypeView;
import com.app.dragondrum.shareapp.ui_description.top_panel.TagsView;
import com.app.dragondrum.shareapp.ui_description.top_panel.ThirdPartyPayView;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_request.act_request;
import com.app.dragondrum.shareapp.ui_search.act_search;
import com.app.dragondrum.shareapp.ui_text_detail.act_text_detail;
import com.app.dragondrum.shareapp.ui_upload.act_upload;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements FacebookCallback so that the ShareDialog registered in onCreate reports its outcome
 * to onSuccess, onCancel and onError below.
 */
public class act_description extends AppCompatActivity implements FacebookCallback{

	// --------------------------- Section
	private BaseLayoutHolder<Item> headerAdapter;
	/**
	 * Except for the header, these section holders are created only inside the route 17 handler,
	 * so they are null before the first item arrives. leaseAdapter, bookingAdapter (lease items)
	 * and farmAdapter (top category 1) are created only for matching items, which is why their
	 * setData calls are null-checked.
	 */
	private BaseLayoutHolder<Item> descriptionAdapter;
	private BaseLayoutHolder<Item> leaseAdapter;
	private BaseLayoutHolder<Item> sellerAdapter;
	private BaseLayoutHolder<Item> textAdapter;
	private BaseLayoutHolder<Item> searchAdapter;
    private BaseLayoutHolder<Item> categoryAdapter;
	private BaseLayoutHolder<Item> farmAdapter;
	/**
	 * Filled by the route 18 response. Its data also goes into userInfo, which routes 5 and 11
	 * read.
	 */
	private BaseLayoutHolder<GeneralUserInfo> sharerAdapter;
	/**
	 * Receives item.getComments() when an item loads.
	 */
	private BaseLayoutHolder<ArrayList<ContractComment>> commentAdapter;
	private BaseLayoutHolder<Item> bookingAdapter;
	/**
	 * Receives the route 20 message list, which is never null because the handler substitutes an
	 * empty list.
	 */
	private BaseLayoutHolder<ArrayList<ItemMessage>> messageAdapter;
	/**
	 * Receives the route 21 related-item list.
	 */
	private BaseLayoutHolder<ArrayList<RelativeItem>> relatedAdapter;
	
	/**
	 * Ongoing contracts for this item and user, from route 19. It stays null for logged-out users;
	 * bookClickListener treats null the same as an empty list.
	 */
	private ArrayList<SimpleContract> contracts; 
	private application_variable application;
	private UserApi userApi;
	private ContractAdapter contractApi;
	private ItemAdapter relativeItemApi;
	private FavoriteAdapter favoriteApi;
	/**
	 * The route 17 handler resets this to false before testing it, so the section views are
	 * rebuilt for every item loaded, including related-item jumps.
	 */
	private boolean viewsAdded = false;
	/**
	 * Starts as a placeholder holding only the pid, an optional img1 and top category "1". It is
	 * replaced by the server's Item on each route 17 response, and every listener reads it at
	 * click time.
	 */
	Item item;
	private GeneralUserInfo userInfo;
	/**
	 * Re-read in both onCreate and onStart, so returning from the login screen picks up the new
	 * state.
	 */
	private boolean loggedIn;
	/**
	 * True only between onCreate and the first onStart, so the item is fetched once per instance
	 * and not on every return from another screen.
	 */
	private boolean needsLoad;
	private boolean liked;
	/**
	 * Set only by relatedItemListener, so route 9 pushes the new pid onto pidHistory. goBack
	 * clears it so that stepping back does not push the same pid again.
	 */
	private boolean fromRelatedItem; 
	/**
	 * Back stack of viewed pids. Its first entry is the pid from the launching intent, and goBack
	 * finishes the activity once only that entry remains.
	 */
	private ArrayList<Long> pidHistory;
	
	private ExtendedScrollView scrollView;
	private DesPanel desPanel;
	private CallbackManager callbackManager;
	ShareDialog shareDialog;
	private RelativeLayout contactSharerLayout;
	private RelativeLayout contactSharer2Layout;
	private TextView bottomText;
	private LinearLayout topContainer;
	private LinearLayout bottomPanel;
	private LinearLayout linearContainer;
	private LoadingDialog loadingDialog;
	private PopupWindow popupDialog;
	/**
	 * Built lazily by showShareMenuRunnable on the first share and reused after that.
	 */
	PopupWindow facebookPopup;
	private Tracker tracker;

	/**
	 * Receives every HTTP result broadcast while the activity is started. A response is acted on
	 * only when its tag matches the one given to the four API adapters in onCreate.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts without a ResultParams extra are ignored entirely.
			ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");

			if (params != null) {
				// Results meant for other screens only close this screen's loading dialog.
				if (!params.getTag().equals("act_description")) {
					loadingDialog.dismiss();
				} else {
					// Anything other than HTTP 200 closes the loading dialog and shows a generic
					// connection-failure toast.
					if (params.getHttp_response_code().intValue() == HttpURLConnection.HTTP_OK) {

						@SuppressWarnings("unchecked")
						GenericRsp rsp = ((GenericRsp) params.getData());

						// A server error code of 0 means success. Any other code shows the
						// server's own error message instead.
						if (rsp.getError().getErrorCode().getCode().intValue() == 0) {
							// The route number is the request code passed when the call was made,
							// so each case matches one outgoing request in this class.
							switch (params.getRoute()) {
                                // Message-board preview, requested after each item load and again
                                // when the message board returns RESULT_OK.
                                case 20: {
                                    @SuppressWarnings("unchecked")
                                    ArrayList<ItemMessage> messages = (ArrayList<ItemMessage>) rsp.getData();
                                    if (messages == null) messages = new ArrayList<ItemMessage>();
                                    messageAdapter.setData(messages);
                                } break;

                                // Owner info. It must arrive before chat (route 5) or the comment
                                // list (route 11) can read the owner's profile.
                                case 18:
                                    userInfo = (GeneralUserInfo) rsp.getData();
                                    sharerAdapter.setData(userInfo);
                                    break;

                                // Full item load, triggered by route 0 on start, after login or
                                // edit, and by route 9 on related-item navigation.
                                case 17:
                                    loadingDialog.dismiss();
                                    item = (Item) rsp.getData();
                                    // Runs after item is replaced because the event-14 bundle
                                    // reads the new item's category id and pid.
                                    logFbEvent(14, null);

                                    viewsAdded = false;
                                    // Drops the previous item's sections, so navigating between
                                    // related items does not stack duplicate views.
                                    linearContainer.removeAllViews();

                                    if(!viewsAdded) {
                                        viewsAdded = true;
                                        // These lookups repeat on every load; scrollView and
                                        // desPanel must be set here before the listeners are
                                        // attached below.
                                        scrollView = (ExtendedScrollView) findViewById(R.id.scrollView);
                                        desPanel = (DesPanel) findViewById(R.id.desPanel);
                                        contactSharerLayout = (RelativeLayout) findViewById(R.id.contact_sharer);
                                        contactSharer2Layout = (RelativeLayout) findViewById(R.id.contact_sharer2);
                                        bottomText = (TextView) findViewById(R.id.text);
                                        bottomPanel = (LinearLayout) findViewById(R.id.BottomPanelContent);

                                        // The order of the attachTo calls sets the top-to-bottom
                                        // order of the sections in linearContainer.
                                        descriptionAdapter = new ItemTitleSection(act_description.this);
                                        descriptionAdapter.attachTo(linearContainer);

                                        // The price section exists only for lease items, just like
                                        // the rules section added further down.
                                        if (def_type_sell_item.LEASE.equals(item.getType())) {
                                            leaseAdapter = new PriceSection(act_description.this);
                                            leaseAdapter.attachTo(linearContainer);
                                        }
                                        sellerAdapter = new ThirdPartyPayView(act_description.this);
                                        sellerAdapter.attachTo(linearContainer);
                                        textAdapter = new DescriptionSection(act_description.this, descriptionListener);
                                        textAdapter.attachTo(linearContainer);
                                        searchAdapter = new TagsView(act_description.this, searchListener);
                                        searchAdapter.attachTo(linearContainer);
                                        categoryAdapter = new CategorySection(act_description.this, categoryListener);
                                        categoryAdapter.attachTo(linearContainer);

                                        // The top category is a numeric string. Only category 1
                                        // gets the shipping section.
                                        if (Integer.valueOf(item.getTop_category()) == 1) {
                                            farmAdapter = new ShippingTypeView(act_description.this);
                                            farmAdapter.attachTo(linearContainer);
                                        }

                                        sharerAdapter = new OwnerSection(act_description.this, userInfoListener);
                                        sharerAdapter.attachTo(linearContainer);
                                        ((OwnerSection) sharerAdapter).sellType = item.getType();

                                        commentAdapter = new ScoreInfoView(act_description.this, commentListener);
                                        commentAdapter.attachTo(linearContainer);
                                        ((ScoreInfoView) commentAdapter).scoreType = item.getType();

                                        if (def_type_sell_item.LEASE.equals(item.getType())) {
                                            bookingAdapter = new RulesInfoView(act_description.this);
                                            bookingAdapter.attachTo(linearContainer);
                                        }

                                        messageAdapter = new MessageSection(act_description.this, messageBoardListener);
                                        messageAdapter.attachTo(linearContainer);

                                        relatedAdapter = new RelativeItemView(act_description.this, relatedItemListener);
                                        relatedAdapter.attachTo(linearContainer);
                                    }

                                    headerAdapter.setData(item);
                                    ScreenInfo.getInstance(act_description.this);
                                    // The threshold scales the stored count by 1.1; for example,
                                    // firstCount 400 gives 440.0. It is passed to the scroll view
                                    // together with the direction listener that shows or hides
                                    // desPanel.
                                    int firstCount = ServiceCounters.getFirstCount(act_description.this);
                                    scrollView.listener = scrollListener;
                                    scrollView.threshold = 1.1f * firstCount;
                                    desPanel.setDesPanelListener(panelListener);

                                    headerAdapter.setData(item);
                                    descriptionAdapter.setData(item);
                                    if (leaseAdapter != null) {
                                        leaseAdapter.setData(item);
                                    }
                                    textAdapter.setData(item);
                                    searchAdapter.setData(item);
                                    categoryAdapter.setData(item);
                                    if (farmAdapter != null) {
                                        farmAdapter.setData(item);
                                    }
                                    if (bookingAdapter != null) {
                                        bookingAdapter.setData(item);
                                    }

                                    commentAdapter.setData(item.getComments());
                                    ((MessageSection) messageAdapter).itemId = item.getUid();

                                    // GlobalState.intMap holds the pids the user has favourited,
                                    // keyed by the pid cast to int, and routes 2 and 3 keep it up
                                    // to date. A hit marks both the panel and the header as liked.
                                    if (loggedIn) {
                                        if (GlobalState.intMap.get((int) item.getPid()) != null) {
                                            liked = true;
                                            desPanel.setPlike(true);
                                            ((DescriptionTopPanel) headerAdapter).setLiked(true);
                                        }
                                    }

                                    // Owner info comes back as route 18 and fills sharerAdapter
                                    // and userInfo.
                                    userApi.getGeneralUserInfo(18, item.getUid(), false);

                                    // Logged-in users get the bottom button only after route 19
                                    // reports existing contracts. Logged-out users have it set up
                                    // at once.
                                    if (loggedIn) {
                                        Map<String, Object> contractParams = new HashMap<>();
                                        contractParams.put("pid", item.getPid());
                                        contractParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                                        contractApi.postJson("client/contract/is_item_exist_in_ongoing_contract", 19,
                                                contractParams, SimpleContract.class);
                                    } else {
                                        refreshBottomButton();
                                    }

                                    // The same call route 20 makes, passing the pid with 0 and 3.
                                    relativeItemApi.fetchItemMessages(20, item.getPid(), 0, 3);
                                    // Related items are requested with the category id, a count of
                                    // 5 and the current pid, and come back as route 21.
                                    Map<String, Object> relativeParams = new HashMap<>();
                                    relativeParams.put("catId", item.getCat_id());
                                    relativeParams.put("count", 5);
                                    relativeParams.put("pid", item.getPid());
                                    relativeItemApi.postJson("client/item/relative_item", 21, relativeParams, RelativeItem.class);
                                    break;

                                // Ongoing contracts. A null list becomes empty, and the bottom
                                // button is refreshed with the contract state now known.
                                case 19:
                                    contracts = (ArrayList<SimpleContract>) rsp.getData();
                                    if (contracts == null) contracts = new ArrayList<SimpleContract>();
                                    refreshBottomButton();
                                    break;

                                // Reads the list from the same GenericRsp the outer code already
                                // checked for success.
                                case 21: {
                                    ArrayList<RelativeItem> datalist = ((ArrayList<RelativeItem>) ((GenericRsp) params.getData()).getData());
                                    relatedAdapter.setData(datalist);
                                }
                                break;
                            }
                        } else {
                            // Non-zero server error: the loading dialog closes and the server's
                            // message is shown as a toast.
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_description.this, rsp.getError().getErrorCode().getMessage());
                        }
                    } else {
                        loadingDialog.dismiss();
                        CommonUtil.showToast(act_description.this, "連線失敗，請稍後再試");
                    }

				}
			}
		}
	};

	/**
	 * Logged in, it opens chat with the owner through route 5. Otherwise it opens login with
	 * request code 1, whose RESULT_OK reloads the item.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (loggedIn) {
				route(Bundle.EMPTY, 5);
			} else {
				Intent loginIntent = new Intent(act_description.this, act_login.class);
				startActivityForResult(loginIntent, 1);
			}

		}
	};

	/**
	 * Booking button. It checks the service-start rule, then looks at any earlier contracts before
	 * opening the request screen through route 8.
	 */
	private View.OnClickListener bookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (loggedIn) {
                // For top category 2 with a fixed charge and both lease dates set, booking is
                // refused once today (at day precision) is after the start day. On the start day
                // itself compareTo returns 0, so booking is still allowed.
                if (Integer.valueOf(item.getTop_category()) == 2 && item.getCalculate_charge_type().equals("fix") ) {
                    Date date = new Date();
                    if (item.getLeasestart() != 0 && item.getLeaseend() != 0 && DateUtil.truncateToDay(date).compareTo(DateUtil.truncateMillisToDay(item.getLeasestart())) > 0) {
                        new MessageDialog2(act_description.this, null, "服務已經開始，不再接受預訂。").show();
                        return;
                    }
                }
				// submitted turns true if any contract exists, and requested if one is at stage 1;
				// the loop stops at the first stage-1 contract. For example, stages [2, 1] show
				// the waiting message, [2] asks to confirm a new booking, and an empty list goes
				// straight to route 8.
				boolean requested = false;
                boolean submitted = false;
                for (int i = 0; contracts != null && i < contracts.size(); i++) {
                    submitted = true;
                    if(contracts.get(i).getContractstage() == 1){
                        requested = true;
                        break;
                    }
                }

				if (requested) {
					new MessageDialog2(act_description.this, null, "您的預訂正在等待分享人同意").show();
				} else if(submitted){
                    new ConfirmDialog2(act_description.this, null,
                            "您已提過預訂，是否再提出", new ConfirmDialog2.OnAcceptListener() {
                        @Override
                        public void onAccept() {
                            route(Bundle.EMPTY, 8);
                        }
                    }).show();
                }
                else {
					route(Bundle.EMPTY, 8);
				}
			} else {
				Intent loginIntent = new Intent(act_description.this, act_login.class);
				startActivityForResult(loginIntent, 1);
			}

		}
	};

	/**
	 * Scrolling up shows the floating panel and scrolling down hides it. The panel's label view
	 * always copies the panel's visibility.
	 */
	private ExtendedScrollView.ScrollDirectionListener scrollListener = new ExtendedScrollView.ScrollDirectionListener() {
		@Override
		public void onDirectionChanged(boolean isUp) {
			if (isUp) {
				desPanel.setVisibility(View.VISIBLE);
			} else {
				desPanel.setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.desPanelWords).setVisibility(desPanel.getVisibility());
		}
	};

	/**
	 * Type 1 (back) works without login. Every other type needs login; when logged out, the like
	 * toggle is reset and the login screen opens.
	 */
	private DesPanel.DesPanelListener panelListener = new DesPanel.DesPanelListener() {

		@Override
		public void onItemClicked(int type) {
			// 1: back
			if (type == 1) {
				goBack();
			} else {
				if (loggedIn) {
					switch (type) {
					// like
					case 7:
						// A user cannot favourite their own item, so the toggle the panel just
						// flipped is turned back off.
						if (GlobalState.userProfile.uid.equals(item.getUid())) {
							desPanel.setPlike(false);
							CommonUtil.showToast(act_description.this, "不可將自己的商品加入我的最愛");
							break;
						}
						// Reads the state the panel already toggled, then mirrors it on the header
						// and sends an add (route 2) or remove (route 3).
						liked = desPanel.getPlike();
						((DescriptionTopPanel) headerAdapter).setLiked(liked);
						if (liked) {
							route(Bundle.EMPTY, 2);
						} else {
							route(Bundle.EMPTY, 3);
						}
						break;
					// report
					case 8:
					case 9:
						// Reporting opens act_sue with the pid cast to int. Reporting your own
						// item only shows a toast.
						if (!item.getUid().equals(GlobalState.userProfile.uid)) {
							if(loggedIn){
								Intent intent = new Intent(act_description.this,
										act_sue.class);
								intent.putExtra("pid", (int) item.getPid());
								startActivity(intent);
							}else{
								startActivityForResult(new Intent(act_description.this,
										act_login.class), 1);
							}
							
						} else {
							CommonUtil.showToast(getApplicationContext(), "您無法申訴自己");
						}
						break;
					// share to facebook
					case 6:
						// Logs the share event, then shows the same share popup as the header's
						// share button.
						AnalyticsTracker.sendEvent(tracker, "商品內容", "商品內容->分享facebook");
                        showShareMenuRunnable.run();
						break;
					}
				} else {
					desPanel.setPlike(false);
					Intent loginIntent = new Intent(act_description.this, act_login.class);
					startActivityForResult(loginIntent, 1);
				}
			}

		}
	};

    /**
     * Builds the share popup only once. The Facebook button reads item when clicked, so after
     * moving to a related item the share uses the item now on screen.
     */
    private Runnable showShareMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if(facebookPopup == null) {
                View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_facebook, null);
                RelativeLayout outerBound = (RelativeLayout)popupView.findViewById(R.id.outerbound);
                // A tap anywhere on the popup's outer area closes it.
                outerBound.setOnClickListener(dismissPopupListener);

                facebookPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageView facebookButton = (ImageView) popupView.findViewById(R.id.icon_facebook);
                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                        builder.setContentTitle(item.getPname());
                        builder.setContentDescription("分享價 $" + item.getPrice() + " ， " + item.getPdes());
                        // The shared link is built from the item's pid; the description combines
                        // the price and the item text.
                        Uri imgUri = Uri.parse("https://www.item-board.example/?pid=" + item.getPid());
                        builder.setContentUrl(imgUri);

                        builder.setImageUrl(Uri.parse(item.getImg1()));

                        ShareLinkContent content = builder.build();
                        shareDialog.show(content);

                        if(facebookPopup != null) facebookPopup.dismiss();
                    }
                });
            }
            // Runs on both first creation and reuse, centring the full-screen popup over the
            // window's decor view.
            facebookPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    };

    private View.OnClickListener dismissPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(facebookPopup != null) facebookPopup.dismiss();
        }
    };

	/**
	 * Shown only to the item's owner. It opens the uploader in mode 1 with the pid and sell code,
	 * and request 6 returning RESULT_OK reloads the item through route 0.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putInt("CurrentItemType", CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType()));
			Intent uploadIntent = new Intent(act_description.this, act_upload.class);
			uploadIntent.putExtra("mode", 1);
			uploadIntent.putExtra("pid", item.getPid());
			uploadIntent.putExtra("data", bundle);
			startActivityForResult(uploadIntent, 6);
		}
	};

	/**
	 * Callbacks from the header panel. Favourite, share and report map to the same routes and
	 * checks as the floating panel.
	 */
	private DescriptionTopPanel.ActionCallback photoListener = new DescriptionTopPanel.ActionCallback() {

		@Override
		public void onBackClick() {
			goBack();
		}

		@Override
		public void onImageClick(int position) {
			// Passes every image URL plus the tapped index, so the photo viewer opens on the
			// picture that was touched.
			Intent intent = new Intent(act_description.this, act_view_photos.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("PhotoUrls", item.getImgs());
			bundle.putInt("CurrentPosition", position);
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 35);
			overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
		}

		@Override
		public void onUnfavoriteClick() {
			route(Bundle.EMPTY, 3);
		}

		@Override
		public void onFavoriteClick() {
			route(Bundle.EMPTY, 2);
		}

		// Opens login with request code 1, so a successful login reloads the item.
		@Override
		public void onLoginRequired() {
			Intent loginIntent = new Intent(act_description.this, act_login.class);
			startActivityForResult(loginIntent, 1);
		}

		@Override
		public void onShareClick() {
			AnalyticsTracker.sendEvent(tracker, "商品內容", "商品內容->分享facebook");
            showShareMenuRunnable.run();
        }

		@Override
		public void onReportClick() {
			// Same rules as the floating panel's report action: the owner gets a toast, and a
			// logged-out user is sent to login.
			if (!item.getUid().equals(GlobalState.userProfile.uid)) {
				if(loggedIn){
					Intent intent = new Intent(act_description.this,
							act_sue.class);
					intent.putExtra("pid", (int) item.getPid());
					startActivity(intent);
				}else{
					startActivityForResult(new Intent(act_description.this,
							act_login.class), 1);
				}
			} else {
				CommonUtil.showToast(getApplicationContext(), "您無法申訴自己");
			}
		}

	};

	/**
	 * A tapped tag becomes a keyword search through route 10.
	 */
	private TagsView.TagSelectListener searchListener = new TagsView.TagSelectListener() {
		@Override
		public void onTagSelect(String tag) {
			Bundle b = new Bundle();
			b.putString("SearchKeyWord", tag);
			route(b, 10);
		}
	};

	/**
	 * Opens the owner's profile through route 6.
	 */
	private OwnerSection.OwnerListener userInfoListener = new OwnerSection.OwnerListener() {
		@Override
		public void onOwnerClick() {
			route(Bundle.EMPTY, 6);
		}
	};

	/**
	 * Opens the owner's comment list through route 11, which reads userInfo from route 18.
	 */
	private ScoreInfoView.ViewMoreListener commentListener = new ScoreInfoView.ViewMoreListener() {

		@Override
		public void onViewMore() {
			route(Bundle.EMPTY, 11);
		}
	};

	/**
	 * Opens the full description in a text-detail screen, with a fallback string for when the
	 * description is empty.
	 */
	private DescriptionSection.ReadMoreListener descriptionListener = new DescriptionSection.ReadMoreListener() {

		@Override
		public void onReadMore() {
			Intent intent = new Intent(act_description.this, act_text_detail.class);
			Bundle bundle = new Bundle();
			bundle.putString("sub_title", "敘述詳情");
			bundle.putString("content", item.getPdes());
			bundle.putString("empty_content", getResources().getString(
					R.string.empty_content_description));
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
		}
	};

	private MessageSection.MessageListener messageBoardListener = new MessageSection.MessageListener() {

		// Viewing more and leaving a message both open the message board with request 46. Its
		// RESULT_OK refreshes the preview through route 20.
		@Override
		public void onViewMore() {
            if (loggedIn) {
                Intent intent = new Intent(act_description.this, FragmentViewActivity.class);
                intent.putExtra("type", FragmentViewActivity.FragmentType.MESSAGE_BOARD);
                intent.putExtra("pid", item.getPid());
                intent.putExtra("uid", item.getUid());
                startActivityForResult(intent, 46);
            } else {
                Intent intent = new Intent(act_description.this, act_login.class);
                startActivityForResult(intent, 1);
            }
		}

		@Override
		public void onLeaveMessage() {
            if (loggedIn) {
                Intent intent = new Intent(act_description.this, FragmentViewActivity.class);
                intent.putExtra("type", FragmentViewActivity.FragmentType.MESSAGE_BOARD);
                intent.putExtra("pid", item.getPid());
                intent.putExtra("uid", item.getUid());
                startActivityForResult(intent, 46);
            } else {
                Intent intent = new Intent(act_description.this, act_login.class);
                startActivityForResult(intent, 1);
            }
		}
	};

	/**
	 * Marks the jump as coming from a related item so route 9 pushes the pid onto pidHistory.
	 */
	private RelativeItemView.ItemSelectListener relatedItemListener = new RelativeItemView.ItemSelectListener() {
		@Override
		public void onSelect(long pid) {
			Bundle bundle = new Bundle();
			bundle.putLong("pid", pid);
			fromRelatedItem = true;
			route(bundle, 9);
		}
	};

    /**
     * Opens a category search through route 14 with the category's code and name.
     */
    private CategorySection.CategoryListener categoryListener = new CategorySection.CategoryListener() {
        @Override
        public void onCategoryClick(int pCode, String cName) {
           Bundle bundle = new Bundle();
            bundle.putInt("CategoryId", pCode);
            bundle.putString("CategoryName", cName);
            route(bundle, 14);
        }
    };

	/**
	 * Event types 4 and 14 log the current item's category, pid and currency. Type 11 logs the
	 * URL-decoded search keyword. Any other type sends an empty bundle. Any exception, such as a
	 * failed decode, is caught and printed, so logging never interrupts the caller.
	 */
	private void logFbEvent(int eventType, String keyword){
		try{
			FbEventLogger logger = new FbEventLogger(this);
			Bundle logData = new Bundle();
			
			if(eventType == 4 || eventType == 14){
				logData.putString("fb_content_type", item.getCat_id());
				logData.putString("fb_content_id",
						Long.toString(item.getPid()));
				logData.putString("fb_currency", "TWD");
			}else if(eventType == 11){
				logData.putString("fb_content_type", "product");
				logData.putString("fb_search_string", URLDecoder.decode(keyword, "UTF-8"));
				logData.putInt("fb_success", 1);
			}
			
			logger.logEvent(eventType, logData);
		}catch(Exception ex){
            ex.printStackTrace();
		}
	}

	/**
	 * Dispatches every user action by type code. Request-based cases pass a route number that the
	 * receiver handles. Activity launches use request codes that onActivityResult handles. Any
	 * exception in a branch is logged and the action is dropped.
	 */
	private void route(Bundle bundle, int type) {
		new StringBuilder("route : ").append(type).append(", 0");
		try {
			switch (type) {
			// Reloads the current item; its result arrives as route 17.
			case 0:
				relativeItemApi.viewItem(17, item.getPid());
				break;
            // Loads another item into this same activity and scrolls to the top. Its pid is pushed
            // onto the history only for a fresh related-item jump, not when goBack revisits a pid.
            case 9:
                AnalyticsTracker.sendEvent(tracker, "商品內容", "商品內容->其他商品");
                loadingDialog.show();
                if (fromRelatedItem) pidHistory.add(bundle.getLong("pid"));
                relativeItemApi.viewItem(17, bundle.getLong("pid"));
                scrollView.fullScroll(View.FOCUS_UP);
                break;
			// Opens the booking request screen in mode 0; its RESULT_OK arrives as request code 9.
			case 8:
				AnalyticsTracker.sendScreen(tracker, "提出需求");
				Intent addReservationIntent = new Intent(act_description.this, act_request.class);
				addReservationIntent.putExtra("pid", item.getPid());
				addReservationIntent.putExtra("mode", 0);
				startActivityForResult(addReservationIntent, 9);
				break;
			// Needs userInfo from route 18 for the owner's name and picture.
			case 5:
				AnalyticsTracker.sendEvent(tracker, "商品內容", "商品內容->聊天室");
				Intent chatIntent = new Intent(act_description.this, act_chat.class);
				chatIntent.putExtra("uid", item.getUid());
				chatIntent.putExtra("name", userInfo.getUser_profile().getName());
				chatIntent.putExtra("picture", userInfo.getUser_profile().getPicture());
				startActivityForResult(chatIntent, 10);
				overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
				break;
			// Updates the local favourite map before the server call, so a reload of this item in
			// the same session already shows it as liked.
			case 2:
				GlobalState.intMap.put((int) item.getPid(), 0);
				favoriteApi.addFavorite(2, GlobalState.userProfile.uid, item.getPid());
				desPanel.setPlike(true);
				AnalyticsTracker.sendEvent(tracker, "商品內容", "商品內容->加入我的最愛");
				break;
			case 3:
				GlobalState.intMap.remove(Integer.valueOf((int) item.getPid()));
				favoriteApi.removeFavorite(3, GlobalState.userProfile.uid, item.getPid());
				desPanel.setPlike(false);
				AnalyticsTracker.sendEvent(tracker, "商品內容", "商品內容->移除我的最愛");
				break;
			// Logs a search event (type 11) before opening the search screen with the keyword.
			case 10:
                logFbEvent(11, bundle.getString("SearchKeyWord"));
                Intent searchIntent = new Intent(act_description.this, act_search.class);
                searchIntent.putExtra("SearchKeyWord", bundle.getString("SearchKeyWord"));
                startActivityForResult(searchIntent, 5);
				break;

            case 20:
                relativeItemApi.fetchItemMessages(20, item.getPid(), 0, 3);
                break;

            // Shows the comments left on the owner, identified by the uid inside userInfo.
            case 11:
                Intent intent = new Intent(act_description.this, act_contract_comment.class);
                intent.putExtra("uid", userInfo.getUser_profile().getUid());
                intent.putExtra("name", userInfo.getUser_profile().getName());
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
                break;

            // The loading dialog shown here is dismissed in onStop once the profile screen covers
            // this one.
            case 6:
                loadingDialog.show();
                Intent viewUserIntent = new Intent(act_description.this, FragmentViewActivity.class);
                viewUserIntent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
                viewUserIntent.putExtra("uid", item.getUid());
                startActivity(viewUserIntent);
                break;

            // display_type 3 plus a filter holder carrying the category tells the search screen to
            // open filtered to that category.
            case 14:
                Intent searchCatIntent = new Intent(act_description.this, act_base_search.class);
                searchCatIntent.putExtra("display_type", 3);
                SearchCategoryFilterHolder filterHolder = new SearchCategoryFilterHolder();
                filterHolder.CategoryId = bundle.getInt("CategoryId");
                filterHolder.CategoryName = bundle.getString("CategoryName");
                searchCatIntent.putExtra("searchCategoryFilterHolder", filterHolder);
                startActivityForResult(searchCatIntent, 34);
                break;

			// Opens one contract, passing cid as a string.
			case 22:
                Intent contractIntent = new Intent(act_description.this, act_contract.class);
                contractIntent.putExtra("cid", Long.toString(bundle.getLong("cid")));
                startActivity(contractIntent);
                overridePendingTransition(
                        R.anim.act_slide_right_in, R.anim.act_slide_left_out);
				break;
			// Opens the contract list in mode 1 for this item's sell code, asking it to refresh.
			case 15:
                Intent rentOutIntent = new Intent(act_description.this,
                        act_contract_list.class);
                rentOutIntent.putExtra("mode", 1);
                rentOutIntent.putExtra("ContractItemType",
                        CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType()));
                rentOutIntent.putExtra("RefreshList", true);
                startActivity(rentOutIntent);
				break;

		}
		} catch (Exception e) {
			Log.e("act_description", Log.getStackTraceString(e));
		}
	}

    /**
     * With only the starting pid left, the activity finishes with RESULT_CANCELED. Otherwise it
     * pops the current pid and reloads the previous one. For example, history [10, 42, 57] removes
     * 57 and loads 42, leaving [10, 42].
     */
    private void goBack(){
        if(pidHistory.size() <= 1){
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        } else{
            pidHistory.remove(pidHistory.size() - 1);
            Bundle bundle = new Bundle();
            bundle.putLong("pid", pidHistory.get(pidHistory.size() - 1));
            fromRelatedItem = false;
            route(bundle, 9);
        }
    }

	/**
	 * The owner gets an edit button and the contact button is hidden. Other logged-in users get
	 * contact plus either an active booking button or a disabled, greyed label.
	 */
	private void refreshBottomButton() {
		if (loggedIn) {
			if (item.getUid() != null && item.getUid().equals(GlobalState.userProfile.uid)) {
				bottomText.setText("編輯商品");
				contactSharerLayout.setVisibility(View.GONE);
				contactSharer2Layout.setOnClickListener(editClickListener);
				contactSharer2Layout.setBackgroundColor(ActivityCompat.getColor(act_description.this,R.color.gray2));
			} else {
				contactSharerLayout.setVisibility(View.VISIBLE);
				contactSharerLayout.setOnClickListener(loginClickListener);
				// Bookable when units remain, when the top category is 3, or when it is 2 with a
				// fixed charge. For example, unit 0 with category 2 and "fix" still shows the
				// booking button.
				if (item.getUnit() > 0 || item.getTop_category().equals(Integer.toString(3)) || (item.getTop_category().equals(Integer.toString(2)) && item.getCalculate_charge_type().equals("fix"))) {
					bottomText.setText("馬上預訂");
					contactSharer2Layout.setOnClickListener(bookClickListener);
					contactSharer2Layout.setBackgroundColor(ActivityCompat.getColor(act_description.this,R.color.theme));
				} else {
					if (item.getType().equals(def_type_sell_item.LEASE)) {
						bottomText.setText("目前已被分享");
					} else {
						bottomText.setText("目前無存貨");
					}
					// Clearing the listener makes the grey label inert.
					contactSharer2Layout.setOnClickListener(null);
					contactSharer2Layout.setBackgroundColor(ActivityCompat.getColor(act_description.this,R.color.hint));
				}
			}
			bottomPanel.setVisibility(View.VISIBLE);
		} else {
			// Logged out, both buttons are active, and their listeners send the user to login.
			// bottomText keeps the text from the layout.
			contactSharerLayout.setVisibility(View.VISIBLE);
			contactSharerLayout.setOnClickListener(loginClickListener);
			contactSharer2Layout.setOnClickListener(bookClickListener);
			bottomPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A share that is cancelled or succeeds closes popupDialog if one is set.
	 */
	@Override
	public void onCancel() {
		if(popupDialog !=null) popupDialog.dismiss();
	}

	@Override
	public void onError(FacebookException exception) {
		Log.getStackTraceString(exception);
	}

	@Override
	public void onSuccess(Object type) {
		if(popupDialog !=null) popupDialog.dismiss();
	}

    /**
     * Only RESULT_OK results are handled; anything else does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode){
                case 46:
                    route(Bundle.EMPTY, 20);
                    break;

                // Returning from login (code 1) or from editing (code 6) reloads the item through
                // route 0.
                case 1:
                    route(Bundle.EMPTY, 0);
                    break;

                case 6:
                    route(new Bundle(), 0);
                    break;

                // After a booking request succeeds, the buttons are refreshed. Sell codes 1 to 3
                // open the contract list. Code 4 opens the new contract only when the result
                // carries a positive cid. goBack then steps back through the history or finishes.
                case 9:
                    refreshBottomButton();
                    if (loggedIn) {
                        switch(CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType())) {
                            case 1:
                            case 2:
                            case 3:
                                route(Bundle.EMPTY, 15);
                            break;

                            case 4: {
                                long cid = data.getLongExtra("cid", 0);
                                if (cid > 0) {
                                    Bundle ex_val = new Bundle(); ex_val.putLong("cid", cid);
                                    route(ex_val, 22);
                                }
                            }
                            break;
                        }
                        goBack();
                    } else {
                        Intent loginIntent = new Intent(act_description.this, act_login.class);
                        startActivity(loginIntent);
                    }
                    break;
            }
        }
    }

	/**
	 * The system back key follows pidHistory like the on-screen back buttons.
	 */
	@Override
	public void onBackPressed(){
		goBack();
	}

	/**
	 * Every API adapter gets the tag "act_description", which is the tag resultReceiver accepts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loggedIn = AccountPrefs.getInstance().isLoggedIn(getApplicationContext());
        // The SDK is initialised before the ShareDialog is created and gets this activity as its
        // callback.
        FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, this);
		setContentView(R.layout.frg_description);

		application = (application_variable) getApplication();
		application.ensureReady();
		tracker = application.getTracker();
		contractApi = new ContractAdapter(act_description.this, "act_description");
		relativeItemApi = new ItemAdapter(act_description.this, "act_description");
		userApi = new UserApi(act_description.this, "act_description");
        favoriteApi = new FavoriteAdapter(act_description.this, "act_description");

		item = new Item();
		item.setPid(getIntent().getLongExtra("pid", 0));
		if(getIntent().getStringExtra("img1") != null){
			item.setImg1(getIntent().getStringExtra("img1"));
		}
		// The placeholder's top category of "1" lets the header render before the real item
		// arrives.
		item.setTop_category(Integer.toString(1));

		// Seeded with the starting pid, so goBack finishes the activity when the user backs out of
		// the first item.
		pidHistory = new ArrayList<>();
		pidHistory.add(item.getPid());

		needsLoad = true;

		loadingDialog = new LoadingDialog(act_description.this);

		topContainer = (LinearLayout) findViewById(R.id.TopLinearLayoutContainer);
		linearContainer = (LinearLayout) findViewById(R.id.LinearLayoutContainer);

		headerAdapter = new DescriptionTopPanel(act_description.this, photoListener);
		headerAdapter.attachTo(topContainer);
		headerAdapter.setData(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	/**
	 * The receiver is registered for the HTTP service's broadcast action. It is unregistered in
	 * onStop, so results that arrive while the activity is stopped are not received here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loggedIn = AccountPrefs.getInstance().isLoggedIn(getApplicationContext());
		IntentFilter filter = new IntentFilter(
				"com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		CommonUtil.registerAppReceiver(this, resultReceiver, filter);

		// Only the first start after onCreate loads the item. Later reloads come from
		// onActivityResult or related-item navigation.
		if (needsLoad) {
			loadingDialog.show();
			route(Bundle.EMPTY, 0);
			needsLoad = false;
		}

	}

	@Override
	protected void onStop() {
		// Closes any open dialogs so they do not outlive the visible activity.
		if(popupDialog != null) popupDialog.dismiss();
		if(loadingDialog != null) loadingDialog.dismiss();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught here.
		try {
			unregisterReceiver(resultReceiver);
		} catch (IllegalArgumentException e) {
			Log.getStackTraceString(e);
		}
		super.onStop();
	}

}
