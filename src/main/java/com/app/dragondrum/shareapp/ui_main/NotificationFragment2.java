/*
 * Shows one category of the user's notifications in a paged list, picked by the "page" argument (0
 * contract, 1 instant, 2 marketing, 3 system). loadPage posts a request through ApiAdapter, and
 * the reply comes back as a broadcast that resultReceiver handles only while the fragment is
 * started. A reply to route 0 replaces the list, and a reply to route 1 appends to it. pageIndex,
 * loadingMore and allLoaded are shared between the receiver, refresh and the adapter's bind step,
 * which asks for the next page when the last row is shown. Each row's JSON content is parsed into
 * a typed object before the adapter binds or clicks it.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ApiAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.NotificationContractContent;
import com.app.dragondrum.shareapp.object.NotificationInstantContent;
import com.app.dragondrum.shareapp.object.NotificationMarketingContent;
import com.app.dragondrum.shareapp.object.NotificationParent;
import com.app.dragondrum.shareapp.object.NotificationSystemContent;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.ReadNotification;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_web.act_web;
import com.app.dragondrum.shareapp.ui_wish.act_view_wish;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 通知
public final class NotificationFragment2 extends cus_fragment {
  /**
   * Base tag for requests; onCreate adds the page type, and replies carrying any other tag are
   * ignored.
   */
  private String requestTag = "frg_notification";

  private NotificationAdapter adapter;
  private RecyclerView recyclerView;

  private LoadingDialog loadingDialog;

  /**
   * Number of items asked for per request.
   */
  private int pageSize = 20;
  /**
   * Offset sent as "index", counted in items rather than pages: 20 items from a refresh set it to
   * 20, and a further 20 appended make it 40.
   */
  private int pageIndex = 0;
  /**
   * Category from the "page" argument; it chooses the server type, the JSON content class, the row
   * layout and the click action.
   */
  private int pageType;

  /**
   * Set when the fragment becomes visible, so that onCreateView can run a refresh that
   * setUserVisibleHint could not start before the adapter existed.
   */
  private boolean pendingLoad = false;

  /**
   * Guards against several load-more requests at once; set by the bind step and cleared by any
   * reply, any error and onStart.
   */
  private boolean loadingMore = false;
  /**
   * Set when a load-more reply is empty; stops further paging until refresh clears it.
   */
  private boolean allLoaded = false;

  private application_variable appVariable;

  private ApiAdapter requester;

  int extraCount;

  /**
   * Rows created after this time and not yet marked read get a highlighted background; a value of
   * 0 turns highlighting off.
   */
  private long lastReadTime;

  /**
   * Stores the current epoch milliseconds, so rows bound afterwards are highlighted only if they
   * are newer than this moment.
   */
  public final void markReadTime() {
    lastReadTime = Calendar.getInstance().getTimeInMillis();
  }

  // 網路資源回傳
  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    // Handles replies by tag and route: route 0 is a first page or refresh, route 1 is load-more.
    // Any non-200 response or API error dismisses the dialog, clears loadingMore and shows a
    // toast.
    @Override
    public void onReceive(Context context, Intent data) {
      ResultParams result = (ResultParams) data.getSerializableExtra("ResultParams");
      // All fragments share one broadcast action, so the tag (for example "frg_notification_2")
      // keeps each category's replies separate.
      if (result == null || !result.getTag().equals(requestTag))
        return;
      if (result.getHttp_response_code().equals(200)) {
        GenericRsp rsp = (GenericRsp) result.getData();
        if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
          // Both routes share the parsing below; any other route falls through the switch and the
          // dialog stays up.
          switch (result.getRoute()) {
            case 0:
            case 1:
              ReadNotification readResult = (ReadNotification) rsp.getData();
              // Only a full reload takes the server's last-read time; load-more pages keep the
              // current value.
              if (result.getRoute() == 0) {
                lastReadTime = readResult.getLast_read_time();
              }
              ArrayList<NotificationParent> notifications = readResult.getNotifications();

              // 轉換內容為物件
              if (notifications != null) {
                Gson gson = new Gson();
                for (int i = 0; i < notifications.size(); i++) {
                  // Raw content is a JSON string whose shape depends on the category; an unknown
                  // pageType leaves contentObj unset.
                  switch (pageType)
                  {
                    case 0:
                      notifications.get(i).setContentObj(gson.fromJson(notifications.get(i).getContent(), NotificationContractContent.class));
                      break;

                    case 1:
                      notifications.get(i).setContentObj(gson.fromJson(notifications.get(i).getContent(), NotificationInstantContent.class));
                      break;

                    case 2:
                      notifications.get(i).setContentObj(gson.fromJson(notifications.get(i).getContent(), NotificationMarketingContent.class));
                      break;

                    case 3:
                      notifications.get(i).setContentObj(gson.fromJson(notifications.get(i).getContent(), NotificationSystemContent.class));
                      break;
                  }

                }
              }

              // For a refresh, a non-empty list puts NotificationAdapter back if the empty-state
              // adapter had replaced it. The list is then swapped in and the offset is reset to
              // its size.
              if (result.getRoute() == 0) {
                if (notifications != null && notifications.size() != 0) {
                  if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NotificationAdapter))
                    recyclerView.setAdapter(adapter);
                  adapter.updateDataSet(notifications);
                  pageIndex = notifications.size();
                } else if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                  NoItemAdapter noItemAdapter = new NoItemAdapter();
                  noItemAdapter.emptyType = 9;
                  recyclerView.setAdapter(noItemAdapter);
                }
              } else {
                // A load-more reply always frees the guard. An empty page marks the end, so the
                // bind step stops asking.
                loadingMore = false;
                if (notifications != null && notifications.size() != 0) {
                  adapter.appendDataSet(notifications);
                  pageIndex += notifications.size();
                } else
                  allLoaded = true;
              }

              // Route 1 never shows the dialog, but dismissing it here is harmless and covers both
              // routes.
              loadingDialog.dismiss();
              break;
          }
        } else {
          loadingDialog.dismiss();
          loadingMore = false;
          CommonUtil.showToast(getContext(), rsp.getError().getErrorCode().getMessage());
        }
      } else {
        loadingDialog.dismiss();
        loadingMore = false;
        CommonUtil.showToast(getContext(), "網路錯誤");
      }
    }
  };

  /**
   * loadType is passed on as the request route, so the receiver can tell a reload (0) from a
   * load-more (1).
   */
  private void loadPage(int loadType) {
    switch (loadType) {
      // No break: case 0 shows the dialog and then falls through into case 1 to send the same
      // request.
      case 0: {
        loadingDialog.show();
      }
      case 1: {
        int type = 1;
        // Maps the category to the server's notification type: 0→1, 1→4, 2→0, 3→6; any other value
        // keeps 1.
        switch (pageType)
        {
          case 0:
            type = 1;
            break;

          case 1:
            type = 4;
            break;

          case 2:
            type = 0;
            break;

          case 3:
            type = 6;
            break;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("uid", GlobalState.userProfile.uid);
        params.put("type", type);
        params.put("size", pageSize);
        // The item offset from pageIndex, not a page number.
        params.put("index", pageIndex);

        requester.postJson(
                "client/sync/notification/read",
                loadType,
                params,
                ReadNotification.class);
        break;
      }
    }
  }

  /**
   * Restarts paging from offset 0. It does nothing until onCreateView has built the adapter.
   */
  public final void refresh() {
    if (adapter == null)
      return;
    pageIndex = 0;
    allLoaded = false;
    loadingMore = false;
    loadPage(0);
  }

  /**
   * Requires arguments to be set; getArguments() returning null would fail at getInt.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    appVariable = (application_variable) getActivity().getApplication();

    appVariable.ensureReady();

    Bundle b = getArguments();
    pageType = b.getInt("page", 0);
    // Makes the tag unique per category, for example "frg_notification_3". The ApiAdapter built
    // next stamps its requests with it.
    requestTag = requestTag + "_" + pageType;

    requester = new ApiAdapter(getActivity(), requestTag);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frg_notification, null);

    // The adapter starts empty; data arrives only through the receiver after a refresh.
    adapter = new NotificationAdapter();

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // 載入進度
    loadingDialog = new LoadingDialog(getActivity());

    // Runs a load that was asked for by setUserVisibleHint before the view existed.
    if (pendingLoad)
      refresh();

    return view;
  }

  /**
   * The receiver is registered only between onStart and onStop, so replies that arrive while
   * stopped are lost.
   */
  @Override
  public void onStart() {
    super.onStart();

    // Clears a load-more flag whose reply may have been missed while stopped, so that paging is
    // not blocked for good.
    loadingMore = false;
    IntentFilter f = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
    CommonUtil.registerAppReceiver(getActivity(), resultReceiver, f);
  }

  @Override
  public void onStop() {
    getActivity().unregisterReceiver(resultReceiver);
    super.onStop();
  }

  /**
   * Becoming visible marks a load as pending. A refresh is tried only after onCreate, and refresh
   * itself still waits for the adapter.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      pendingLoad = true;
      if (appVariable != null)
        refresh();
    }
  }

  /**
   * Shows the notifications; rows are bound by each item's server type, and layouts are chosen by
   * the fragment's category.
   */
  private final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the list from a refresh reply, and grown in place by appendDataSet.
     */
    List<NotificationParent> notifications = new ArrayList<>();

    @Override
    public int getItemCount() {
      return notifications.size();
    }

    /**
     * The layout is picked from pageType, not viewType: categories 0 and 1 get the image row, all
     * others get the plain row. Bind casts rely on this pairing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      View view;
      switch (pageType) {
        case 0:
        case 1:
          view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_fcm, parent, false);
          holder = new ImageViewHolder(view);
          break;

        default:
          view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_fcm2, parent, false);
          holder = new PlainViewHolder(view);
      }
      // The holder is stored on the view so the shared click listener can get back the current
      // adapter position.
      view.setTag(holder);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          RecyclerView.ViewHolder clickedHolder = (RecyclerView.ViewHolder) v.getTag();

          switch (pageType) {
            // 契約
            case 0:
            {

              // Contract and instant clicks mark the item read and rebind it, which drops the
              // highlight before the next screen opens.
              NotificationParent notificationParent = notifications.get(clickedHolder.getAdapterPosition());
              notifications.get(clickedHolder.getAdapterPosition()).setRead(true);
              notifyItemChanged(clickedHolder.getAdapterPosition());

              Intent intent = new Intent(getActivity(), act_contract.class);
              // The contract screen receives the contract id as a string.
              intent.putExtra("cid", java.lang.Integer.toString(((NotificationContractContent) notificationParent.getContentObj()).getCid()));
              startActivity(intent);
              getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
              break;
            }

            // 即時
            case 1:
            {
              NotificationParent notificationParent = notifications.get(clickedHolder.getAdapterPosition());
              notifications.get(clickedHolder.getAdapterPosition()).setRead(true);
              notifyItemChanged(clickedHolder.getAdapterPosition());

              // Branches on the notification's server type. Type 4 opens a product description
              // only when its content type is 2; type 7 opens the wish view. Any other type only
              // marks the item read.
              switch (notificationParent.getType())
              {
                case 4:
                  switch (((NotificationInstantContent) notificationParent.getContentObj()).getType())
                  {
                    case 2:
                    {
                      Intent intent = new Intent(getActivity(), act_description.class);
                      intent.putExtra("pid", ((NotificationInstantContent) notificationParent.getContentObj()).getPid());
                      startActivityForResult(intent, 2);
                      getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                      break;
                    }
                  }
                  break;

                case 7:
                {
                  Intent intent = new Intent(getActivity(), act_view_wish.class);
                  intent.putExtra("id", ((NotificationInstantContent) notificationParent.getContentObj()).getId());
                  startActivityForResult(intent, 47);
                  getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                  break;
                }
              }
              break;
            }

            case 2:
              // Marketing and system clicks do not mark items read. They open the web screen in
              // mode 4 only for content type 1 with a non-null url.
              NotificationParent notificationParent = notifications.get(clickedHolder.getAdapterPosition());
              switch (((NotificationMarketingContent)notificationParent.getContentObj()).getType()){
                case 1: // open url
                  if(((NotificationMarketingContent)notificationParent.getContentObj()).getUrl() != null) {
                    Intent intent = new Intent(getActivity(), act_web.class);
                    intent.putExtra("mode", 4);
                    intent.putExtra("name", ((NotificationMarketingContent)notificationParent.getContentObj()).getName());
                    intent.putExtra("url", ((NotificationMarketingContent)notificationParent.getContentObj()).getUrl());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                  }
                  break;

              }
              break;

            case 3:
              NotificationParent notificationParentSystem = notifications.get(clickedHolder.getAdapterPosition());
              switch (((NotificationSystemContent)notificationParentSystem.getContentObj()).getType()){
                case 1: // open url
                  if(((NotificationSystemContent)notificationParentSystem.getContentObj()).getUrl() != null) {
                    Intent intent = new Intent(getActivity(), act_web.class);
                    intent.putExtra("mode", 4);
                    intent.putExtra("name", ((NotificationSystemContent)notificationParentSystem.getContentObj()).getName());
                    intent.putExtra("url",  ((NotificationSystemContent)notificationParentSystem.getContentObj()).getUrl());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                  }
                  break;

              }
              break;

          }

        }
      });

      return holder;
    }

    /**
     * Binds by the item's server type (4 instant, 1 contract, 7 wish, 6 system, 0 marketing). Any
     * other type leaves the row unbound but still checks for paging.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch (getItemViewType(position)) {
        // 即時
        case 4:
          NotificationParent notificationParent = notifications.get(holder.getAdapterPosition());
          ((ImageViewHolder) holder).messageView.setText(((NotificationInstantContent) notificationParent.getContentObj()).getContent());
          ((ImageViewHolder) holder).dateView.setText(CommonUtil.formatDate(notificationParent.getCreate_time()));

          // Instant items with a content type above 0 show the item image, and the others show the
          // app icon.
          if (((NotificationInstantContent) notificationParent.getContentObj()).getType() > 0) {
            // The small image is picked by rewriting ".jpg" to "s.jpg" ("p.jpg" becomes "ps.jpg").
            // A null image loads "" and shows the placeholder.
            Glide.with(getContext())
                    .load(((NotificationInstantContent) notificationParent.getContentObj()).getItem_img() == null ? "" : ((NotificationInstantContent) notificationParent.getContentObj()).getItem_img()
                            .replace(".jpg", "s.jpg"))
                    .placeholder(R.drawable.err_pic)
                    .into(((ImageViewHolder) holder).imageView);
          } else {
            Glide.with(getContext()).load(R.mipmap.ic_launcher).into(((ImageViewHolder) holder).imageView);
          }

          // Highlighted only when a last-read time is known, the item is newer than it, and it has
          // not been clicked this session.
          if (lastReadTime > 0 && notificationParent.getCreate_time() > lastReadTime && !notificationParent.isRead())
            ((ImageViewHolder) holder).rootView.setBackgroundColor(0xFFFFF2E9);
          else
            ((ImageViewHolder) holder).rootView.setBackgroundColor(0xFFFFFFFF);
          break;

        // 契約
        case 1:
          notificationParent = notifications.get(holder.getAdapterPosition());
          ((ImageViewHolder) holder).messageView.setText(((NotificationContractContent) notificationParent.getContentObj()).getContent());
          ((ImageViewHolder) holder).dateView.setText(CommonUtil.formatDate(notificationParent.getCreate_time()));

          // Same thumbnail rewrite as instant items. Here the rewrite is applied to the ""
          // fallback too, which leaves it unchanged.
          Glide.with(getContext())
                  .load((((NotificationContractContent) notificationParent.getContentObj()).getItem_img() == null ? "" : ((NotificationContractContent) notificationParent.getContentObj()).getItem_img())
                          .replace(".jpg", "s.jpg"))
                  .placeholder(R.drawable.err_pic)
                  .into(((ImageViewHolder) holder).imageView);

          if (lastReadTime > 0 && notificationParent.getCreate_time() > lastReadTime && !notificationParent.isRead())
            ((ImageViewHolder) holder).rootView.setBackgroundColor(0xFFFFF2E9);
          else
            ((ImageViewHolder) holder).rootView.setBackgroundColor(0xFFFFFFFF);
          break;

        // 願望
        case 7:
          notificationParent = notifications.get(holder.getAdapterPosition());
          ((ImageViewHolder) holder).messageView.setText(((NotificationInstantContent) notificationParent.getContentObj()).getContent());
          ((ImageViewHolder) holder).dateView.setText(CommonUtil.formatDate(notificationParent.getCreate_time()));

          // Wish notifications show the sender's picture cut to a circle instead of an item image.
          Glide.with(getContext())
                  .load(((NotificationInstantContent) notificationParent.getContentObj()).getUser_img() == null ? "" : ((NotificationInstantContent) notificationParent.getContentObj()).getUser_img())
                  .placeholder(R.drawable.icon_user)
                  .transform(new CircleCrop(getContext()))
                  .into(((ImageViewHolder) holder).imageView);

          if (lastReadTime > 0 && notificationParent.getCreate_time() > lastReadTime && !notificationParent.isRead())
            ((ImageViewHolder) holder).rootView.setBackgroundColor(0xFFFFF2E9);
          else
            ((ImageViewHolder) holder).rootView.setBackgroundColor(0xFFFFFFFF);
          break;


        // 系統
        case 6:
          // System rows hide the name line and use a fixed system icon.
          notificationParent = notifications.get(holder.getAdapterPosition());
          ((PlainViewHolder) holder).nameView.setVisibility(View.GONE);
          ((PlainViewHolder) holder).messageView.setText(((NotificationSystemContent) notificationParent.getContentObj()).getContent());
          ((PlainViewHolder) holder).dateView.setText(CommonUtil.formatDate(notificationParent.getCreate_time()));

          Glide.with(getContext()).load(R.drawable.icon_noti_system).into(((PlainViewHolder) holder).icon);

          break;

        // 行銷
        case 0:
          // Marketing rows show the campaign name above the message.
          notificationParent = notifications.get(holder.getAdapterPosition());
          ((PlainViewHolder) holder).messageView.setText(((NotificationMarketingContent) notificationParent.getContentObj()).getContent());
          ((PlainViewHolder) holder).nameView.setText(((NotificationMarketingContent) notificationParent.getContentObj()).getName());
          ((PlainViewHolder) holder).dateView.setText(CommonUtil.formatDate(notificationParent.getCreate_time()));

          Glide.with(getContext()).load(R.drawable.icon_noti_promotion).into(((PlainViewHolder) holder).icon);
          break;
      }

      // Binding the last row triggers the next page, once at a time and only while more may exist.
      // For example, with 20 items, binding position 19 sends index 20.
      if ((position + 1) == notifications.size() && !loadingMore && !allLoaded) {
        loadingMore = true;
        loadPage(1);
      }
    }

    /**
     * The server's notification type doubles as the view type that drives the bind switch.
     */
    @Override
    public int getItemViewType(int position) {
      return notifications.get(position).getType();
    }

    /**
     * Keeps the given list itself, so later appends go into the list from the refresh reply.
     */
    public void updateDataSet(List<NotificationParent> notifications) {
      this.notifications = notifications;
      this.notifyDataSetChanged();
    }

    /**
     * A full change notice rebinds every visible row, not just the new ones.
     */
    public void appendDataSet(List<NotificationParent> notifications) {
      this.notifications.addAll(notifications);
      this.notifyDataSetChanged();
    }

    /**
     * Row for marketing and system items: icon, name, message and date.
     */
    private final class PlainViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView nameView;
      TextView messageView;
      TextView dateView;

      public PlainViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.Bell);
        nameView = (TextView) itemView.findViewById(R.id.Name);
        messageView = (TextView) itemView.findViewById(R.id.Message);
        dateView = (TextView) itemView.findViewById(R.id.Date);
      }
    }

    /**
     * Row for contract and instant items: an image, plus the root view whose background shows
     * unread state.
     */
    private final class ImageViewHolder extends RecyclerView.ViewHolder {
      View rootView;
      ImageView imageView;
      TextView messageView;
      TextView dateView;

      public ImageViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        imageView = (ImageView) itemView.findViewById(R.id.Img);
        messageView = (TextView) itemView.findViewById(R.id.Message);
        dateView = (TextView) itemView.findViewById(R.id.Date);
      }
    }
  }

}
