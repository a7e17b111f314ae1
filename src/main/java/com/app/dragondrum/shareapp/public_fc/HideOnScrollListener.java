/*
 * Turns RecyclerView scroll deltas into onHide and onShow calls for on-screen controls. While the
 * first item is at the top, the controls are always shown. Elsewhere, dy is summed only in the
 * direction that would flip the state, and the state toggles once the sum passes 20 pixels.
 * controlsVisible ensures each callback fires only on a real change.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    public abstract void onHide();

    public abstract void onShow();

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItem = 0;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch. Other managers
        // leave firstVisibleItem at 0, which keeps the controls shown.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
            StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
            int[] firstVisibleItemPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
            // Reads span 0's first completely visible item. It is -1 when none is fully visible,
            // which counts as not at the top.
            firstVisibleItem = firstVisibleItemPositions[0];
        }
        if(firstVisibleItem == 0){
            if(!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
        }
        else {
            // The threshold is checked before dy is added, so a toggle lags one event. Example:
            // with controls shown, dy of 15 then 10 sums to 25, and the next callback hides them
            // and resets the sum.
            if (scrolledDistance > 20 && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -20 && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Only accumulate scrolling in the direction that would toggle the controls
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        }
    }
}
