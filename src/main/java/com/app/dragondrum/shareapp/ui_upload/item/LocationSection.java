/*
 * Shows the item's location row and sends taps to one of two listener callbacks. The click target
 * and the displayed text are both decided by the same sell code, which CommonUtil.resolveSellCode
 * derives from the numeric top category and the item type. Codes 1 and 4 use the item's city and
 * area, and code 3 uses the assign city, area and address. Code 2 chooses between these by whether
 * the assign address type contains "0".
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class LocationSection extends BaseLayoutHolder {
    /**
     * onLocationClick serves the city-and-area routes; onAssignLocationClick serves the
     * assigned-address routes.
     */
    public interface LocationListener2 {
        void onLocationClick();

        void onAssignLocationClick();
    }

    private TextHintHolder locationHolder;
    LocationListener2 listener;

    public LocationSection(Context context, LocationListener2 listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_area;
    }

    @Override
    protected void initViews(View rootView) {
        locationHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderItemArea);
    }

    @Override
    protected void bindData(final Object data) {
        final Item item = (Item) data;
        // The handler is set here rather than in initViews because it reads the bound item.
        // Android keeps only the most recently set click listener, so each bind replaces the
        // previous one.
        locationHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code outside 1 to 4 makes a tap do nothing.
                switch (CommonUtil.resolveSellCode(Integer.valueOf(item.getTop_category()), item.getType())) {
                    case 1:
                        listener.onLocationClick();
                        break;
                    case 2:
                        // an assign address type containing "0" uses the assigned address
                        if (item.getAssign_address_type() != null && item.getAssign_address_type().contains("0")) {
                            listener.onAssignLocationClick();
                        } else {
                            listener.onLocationClick();
                        }
                        break;
                    case 3:
                        listener.onAssignLocationClick();
                        break;
                    case 4:
                        listener.onLocationClick();
                        break;
                }
            }
        });

        // This display branch mirrors the click branch, so the text shown matches the callback a
        // tap will fire. Codes outside 1 to 4 leave the hint unchanged.
        switch (CommonUtil.resolveSellCode(Integer.valueOf(item.getTop_category()), item.getType())) {
            case 1:
                // If either city or area is blank, the hint is cleared. Otherwise the two are
                // joined with no separator; for example, city "A" and area "B" give "AB".
                if (CommonUtil.isBlank(item.getCity()) || CommonUtil.isBlank(item.getArea())) {
                    locationHolder.setHint(null);
                } else {
                    locationHolder.setHintWithColor(item.getCity() + item.getArea(), 0xFF31ABBA);
                }
                break;
            case 2:
                if (item.getAssign_address_type() != null && item.getAssign_address_type().contains("0")) {
                    // All three assign fields are required; if any one is blank, the hint is
                    // cleared.
                    if (CommonUtil.isBlank(item.getAssign_city()) || CommonUtil.isBlank(item.getAssign_area()) || CommonUtil.isBlank(item.getAssign_address())) {
                        locationHolder.setHint(null);
                    } else {
                        // Code 2 puts the street address on a second line.
                        locationHolder.setHintWithColor(item.getAssign_city() + item.getAssign_area() + "\n" + item.getAssign_address(), 0xFF31ABBA);
                    }
                } else {
                    if (CommonUtil.isBlank(item.getCity()) || CommonUtil.isBlank(item.getArea())) {
                        locationHolder.setHint(null);
                    } else {
                        locationHolder.setHintWithColor(item.getCity() + item.getArea(), 0xFF31ABBA);
                    }
                }
                break;
            case 3:
                if (CommonUtil.isBlank(item.getAssign_city()) || CommonUtil.isBlank(item.getAssign_area()) || CommonUtil.isBlank(item.getAssign_address())) {
                    locationHolder.setHint(null);
                } else {
                    // Code 3 joins all three assign fields on one line, with no separator.
                    locationHolder.setHintWithColor(item.getAssign_city() + item.getAssign_area() + item.getAssign_address(), 0xFF31ABBA);
                }
                break;
            case 4:
                if (CommonUtil.isBlank(item.getCity()) || CommonUtil.isBlank(item.getArea())) {
                    locationHolder.setHint(null);
                } else {
                    locationHolder.setHintWithColor(item.getCity() + item.getArea(), 0xFF31ABBA);
                }
                break;
        }
    }
}
