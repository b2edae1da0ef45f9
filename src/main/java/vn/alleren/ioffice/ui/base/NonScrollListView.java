/*
 * ListView that measures itself tall enough to hold every row and stores that height in its layout
 * params, so it can sit inside a scrolling parent without scrolling itself.
 */
package vn.alleren.ioffice.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NonScrollListView extends ListView {
    public NonScrollListView(@NonNull Context context) {
        super(context);
    }

    public NonScrollListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an effectively unbounded height so every row is laid out
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Writing the full measured height into the layout params makes later layout passes keep
        // it.
        params.height = getMeasuredHeight();
    }
}
