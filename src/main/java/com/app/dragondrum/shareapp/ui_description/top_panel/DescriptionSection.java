/*
 * Shows an item's description under a heading chosen from its top category. A read-more control
 * appears only when the laid-out text differs from the full description. The check waits for
 * layout through a one-shot global layout listener, registered before the text is set. A tap on
 * the container then calls the ReadMoreListener.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class DescriptionSection extends BaseLayoutHolder {

  LinearLayout descContainer;
  TextView descriptionText;
  TextView readMoreButton;
  private TextView title;
  ReadMoreListener listener;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // HOOKS
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public DescriptionSection(Context activity, ReadMoreListener listener) {
    super(activity);
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frg_description_view_desc;
  }

  @Override
  protected void initViews(View root) {
    title = (TextView) root.findViewById(R.id.Title);
    descContainer = (LinearLayout) root.findViewById(R.id.DescContainer);
    descriptionText = (TextView) root.findViewById(R.id.ItemDescription);
    readMoreButton = (TextView) root.findViewById(R.id.ReadMore);
  }

  @Override
  protected void bindData(Object data) {
    final Item item = (Item) data;
    // title
    switch (Integer.valueOf(item.getTop_category())) {
      case 1:
        title.setText("物品敘述");
        break;
      case 2:
        title.setText("服務敘述");
        break;
      case 3:
        title.setText("空間敘述");
        break;
    }
    final ViewTreeObserver observer = descriptionText.getViewTreeObserver();
    // Registered before setText, so the layout pass after the text change is the one measured.
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Layout layout = descriptionText.getLayout();
        String text = layout.getText().toString();
        // A mismatch is treated as cut-off text, which enables the read-more control and the
        // container tap. A match clears both, so a rebind does not keep a handler from an earlier
        // item.
        if (!text.equals(item.getPdes())) {
          readMoreButton.setVisibility(View.VISIBLE);
          descContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.onReadMore();
            }
          });
        } else {
          readMoreButton.setVisibility(View.GONE);
          descContainer.setOnClickListener(null);
        }
        // Removes itself so it runs once per bind, because every bind adds a fresh listener.
        descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
    descriptionText.setText(item.getPdes());
  }

  public interface ReadMoreListener {
    void onReadMore();
  }
}
