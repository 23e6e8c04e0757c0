// Stand-in for cz.intik.overflowindicator.SimpleSnapHelper (the overflow-pager-indicator library is not served): a PagerSnapHelper that tells the indicator which page it snapped to.
package cz.intik.overflowindicator;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleSnapHelper extends PagerSnapHelper {

    private final OverflowPagerIndicator indicator;

    public SimpleSnapHelper(OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) return;
        // A drag that ends without a fling snaps through findSnapView, so the page is read when
        // the list comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getLayoutManager() != null) {
                    View snapView = findSnapView(rv.getLayoutManager());
                    if (snapView != null) {
                        indicator.onPageSelected(rv.getLayoutManager().getPosition(snapView));
                    }
                }
            }
        });
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (position != RecyclerView.NO_POSITION) {
            indicator.onPageSelected(position);
        }
        return position;
    }
}
