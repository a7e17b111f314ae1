/*
 * Shows a read-only preview of an item's comments. Each bind builds a new adapter capped at two
 * rows and switches between the list and a no-message hint. When there are more than two comments,
 * it also offers a view-more button. View-more and leave-message taps both go to the
 * MessageListener. itemId must be set before bindData, because it is passed to the adapter.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.fragment.message.MessageAdapter;

import java.util.ArrayList;

public final class MessageSection extends BaseLayoutHolder {

  private LinearLayout layout;
  private TextView noMessageHint;
  private RecyclerView messageList;
  private TextView viewMoreButton;
  private TextView leaveMessageButton;
  private Context context;
  /**
   * Public, and never assigned in this class. Callers set it before binding.
   */
  public String itemId;
  MessageListener listener;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // HOOKS
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public MessageSection(Context context, MessageListener listener) {
    super(context);
    this.context = context;
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frg_description_view_message;
  }

  @Override
  protected void initViews(View root) {
    layout = (LinearLayout) root.findViewById(R.id.RecyclerViewLayout);
    noMessageHint = (TextView) root.findViewById(R.id.NoMessageHint);
    messageList = (RecyclerView) root.findViewById(R.id.MessageRecyclerView);
    viewMoreButton = (TextView) root.findViewById(R.id.ViewMoreMessage);
    leaveMessageButton = (TextView) root.findViewById(R.id.LeaveMessage);
  }

  @Override
  protected void bindData(Object data) {
    // An empty list shows the hint instead of the list. comments.size() is called below, so a null
    // list throws.
    ArrayList comments = (ArrayList) data;
    messageList.setHasFixedSize(true);
    LinearLayoutManager lm = new LinearLayoutManager(context);
    messageList.setLayoutManager(lm);
    // A zero change duration stops the default change animation when rows update.
    messageList.getItemAnimator().setChangeDuration(0L);
    MessageAdapter adapter = new MessageAdapter(context, itemId);
    adapter.readOnly = true;
    adapter.setMessages(comments);
    // The cap of 2 matches the size check below. For example, with 5 comments the button to view
    // more appears.
    adapter.maxItems = 2;
    messageList.setAdapter(adapter);
    // Nested scrolling is turned off so the list moves with its scrolling parent rather than on
    // its own.
    messageList.setNestedScrollingEnabled(false);

    if (comments.size() > 0) {
      noMessageHint.setVisibility(View.GONE);
      layout.setVisibility(View.VISIBLE);
      if (comments.size() > 2) {
        viewMoreButton.setVisibility(View.VISIBLE);
        viewMoreButton.setText(context.getString(R.string.ViewMoreMessage));
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onViewMore();
          }
        });
      } else {
        viewMoreButton.setVisibility(View.GONE);
        // Cleared so a rebind with two or fewer comments drops a handler set by an earlier bind.
        viewMoreButton.setOnClickListener(null);
      }
    } else {
      noMessageHint.setVisibility(View.VISIBLE);
      layout.setVisibility(View.GONE);
      // The button is hidden here, but any listener on it is left in place.
      viewMoreButton.setVisibility(View.GONE);
    }
    // Leave-message is wired in every case, including when there are no comments.
    leaveMessageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onLeaveMessage();
      }
    });
  }

  public interface MessageListener {
    void onViewMore();

    void onLeaveMessage();
  }
}
