// Stand-in for cz.intik.overflowindicator.OverflowPagerIndicator (the overflow-pager-indicator library is not served): a row of dots, one a page of the attached RecyclerView, the selected one filled.
package cz.intik.overflowindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one dot for every item with no limit, where the library shows a capped window of dots that
 * shrink toward the ends.
 */
public class OverflowPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int selected;

    public OverflowPagerIndicator(Context context) {
        this(context, null);
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    requestLayout();
                    invalidate();
                }
            });
        }
        requestLayout();
        invalidate();
    }

    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    private int count() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    private float dot() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count() * dot() * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (dot() * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = dot();
        float left = (getWidth() - count() * dot * 2) / 2f;
        for (int i = 0; i < count(); i++) {
            paint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + dot + i * dot * 2, getHeight() / 2f, dot / 2f, paint);
        }
    }
}
