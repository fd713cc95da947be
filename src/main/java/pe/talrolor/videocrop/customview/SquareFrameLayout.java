/*
 * Makes the frame square by measuring it with its width constraint for both sides, so the height
 * always follows whatever width the parent gives.
 */
package pe.talrolor.videocrop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height always equals its width. Used for the cells of the video grid.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both sides, so the cell comes out square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
