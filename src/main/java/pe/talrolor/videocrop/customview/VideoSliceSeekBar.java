/*
 * Draws a time bar with two draggable thumbs marking a start and an end in milliseconds, plus a
 * line at the current play position. Values are longs in 0..maxValue; they map to x positions
 * between barStart and barEnd for drawing, and back again for touches. Setters and drags keep left
 * <= right, and thumb changes go through notifyListener. A touch picks a thumb on ACTION_DOWN, and
 * if both thumbs sit on one spot the direction of the first move decides. Drags turn the finger x,
 * less the grab offset, into progress.
 */
package pe.talrolor.videocrop.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal bar over 0..max milliseconds with two thumbs, the clip's start (left) and end
 * (right), and a mark at the current play position.
 */
public class VideoSliceSeekBar extends View {

    public interface OnSeekChangeListener {
        void onSeekChanged(long leftProgress, long rightProgress);
    }

    // Which thumb a touch is dragging.
    private static final int THUMB_NONE = 0;
    private static final int THUMB_LEFT = 1;
    private static final int THUMB_RIGHT = 2;
    // Both thumbs sit on the same spot; the first move picks one.
    private static final int THUMB_UNDECIDED = 3;

    /**
     * The setters and moveThumb keep 0 <= leftProgress <= rightProgress <= maxValue.
     */
    private long maxValue = 0;
    private long leftProgress = 0;
    private long rightProgress = 0;
    private long currentPosition = 0;
    private boolean sliceBlocked = false;

    private OnSeekChangeListener seekChangeListener;

    private int selectedThumb = THUMB_NONE;
    /**
     * touchOffset is the finger's distance from the grabbed thumb's centre, so the thumb doesn't
     * jump under the finger; downX is the down position used to settle THUMB_UNDECIDED.
     */
    private float touchOffset;
    private float downX;

    private float density;
    private float thumbWidth;
    private float thumbHeight;
    private float barHeight;
    private float touchSlop;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();

    public VideoSliceSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Sizes are in dp times density; touchSlop is the extra reach beyond each side of a thumb
        // that still grabs it.
        density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1;
        }
        thumbWidth = 12 * density;
        thumbHeight = 32 * density;
        barHeight = 6 * density;
        touchSlop = 24 * density;

        barPaint.setColor(Color.parseColor("#66FFFFFF"));
        barPaint.setStyle(Paint.Style.FILL);

        rangePaint.setColor(Color.parseColor("#FF03A9F4"));
        rangePaint.setStyle(Paint.Style.FILL);

        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);

        thumbBorderPaint.setColor(Color.parseColor("#FF0288D1"));
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2 * density);

        positionPaint.setColor(Color.parseColor("#FFFF5722"));
        positionPaint.setStyle(Paint.Style.STROKE);
        positionPaint.setStrokeWidth(3 * density);
    }

    public void setSeekBarChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    /**
     * Sets the length of the bar in ms. Thumbs beyond the new max are pulled back to it.
     */
    public void setMaxValue(long max) {
        // Negative lengths become 0. The listener is told only if a thumb had to move, e.g.
        // shrinking max from 10000 to 6000 pulls a right thumb at 8000 back to 6000.
        maxValue = Math.max(0, max);
        long newLeft = clamp(leftProgress, 0, maxValue);
        long newRight = clamp(rightProgress, 0, maxValue);
        boolean changed = newLeft != leftProgress || newRight != rightProgress;
        leftProgress = newLeft;
        rightProgress = newRight;
        if (changed) {
            notifyListener();
        }
        invalidate();
    }

    /**
     * Moves the left thumb, kept within 0..max and never past the right thumb.
     */
    public void setLeftProgress(long progress) {
        // Unlike drags, the setters notify even when the value did not change.
        leftProgress = clamp(progress, 0, Math.min(rightProgress, maxValue));
        notifyListener();
        invalidate();
    }

    /**
     * Moves the right thumb, kept within 0..max and never before the left thumb.
     */
    public void setRightProgress(long progress) {
        rightProgress = clamp(progress, Math.max(leftProgress, 0), maxValue);
        notifyListener();
        invalidate();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    // Moves the play position mark.
    public void setCurrentPosition(long position) {
        // Stored without clamping; progressToX clamps it only for drawing, and setting it never
        // notifies the listener.
        currentPosition = position;
        invalidate();
    }

    // While blocked, touches move nothing.
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
        // Dropping the selection ends any drag in progress, and onTouchEvent also refuses touches
        // while the bar is blocked.
        if (blocked) {
            selectedThumb = THUMB_NONE;
        }
    }

    public void refreshSlices() {
        invalidate();
    }

    private void notifyListener() {
        if (seekChangeListener != null) {
            seekChangeListener.onSeekChanged(leftProgress, rightProgress);
        }
    }

    private static long clamp(long value, long min, long max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    // The bar runs between these x positions, leaving room for half a thumb at each end.
    private float barStart() {
        // The thumb centres travel this range, so a thumb at 0 or at max sits fully inside the
        // padding.
        return getPaddingLeft() + thumbWidth / 2f;
    }

    private float barEnd() {
        float end = getWidth() - getPaddingRight() - thumbWidth / 2f;
        // Never less than barStart, so a view narrower than one thumb gives a zero-length bar
        // rather than a reversed one.
        return Math.max(end, barStart());
    }

    private float progressToX(long progress) {
        // With no length every value maps to the start, which avoids dividing by zero.
        if (maxValue <= 0) {
            return barStart();
        }
        long p = clamp(progress, 0, maxValue);
        // Linear mapping, e.g. start 6, end 206 and max 10000 put 2500 at x 56.
        return barStart() + (barEnd() - barStart()) * ((float) p / (float) maxValue);
    }

    private long xToProgress(float x) {
        float width = barEnd() - barStart();
        if (width <= 0 || maxValue <= 0) {
            return 0;
        }
        // Inverse of progressToX with the fraction held to 0..1, so a finger past either end gives
        // 0 or max; with start 6 and width 200, x 106 is 0.5, which rounds to 5000 of 10000.
        float fraction = (x - barStart()) / width;
        if (fraction < 0) {
            fraction = 0;
        } else if (fraction > 1) {
            fraction = 1;
        }
        return Math.round((double) fraction * maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 200 dp of width and a thumb's height plus 8 dp, then lets resolveSize honour
        // the parent's spec.
        int desiredWidth = (int) (200 * density) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (thumbHeight + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float start = barStart();
        float end = barEnd();
        float leftX = progressToX(leftProgress);
        float rightX = progressToX(rightProgress);

        // Whole bar.
        drawRect.set(start, centerY - barHeight / 2f, end, centerY + barHeight / 2f);
        // Drawing order sets the layering: bar, then range, then thumbs, then the play mark over
        // everything.
        canvas.drawRoundRect(drawRect, barHeight / 2f, barHeight / 2f, barPaint);

        // Selected range.
        drawRect.set(leftX, centerY - barHeight / 2f, rightX, centerY + barHeight / 2f);
        canvas.drawRect(drawRect, rangePaint);

        // Thumbs.
        float halfThumbH = Math.min(thumbHeight, bottom - top) / 2f;
        float corner = 3 * density;
        drawRect.set(leftX - thumbWidth / 2f, centerY - halfThumbH, leftX + thumbWidth / 2f, centerY + halfThumbH);
        canvas.drawRoundRect(drawRect, corner, corner, thumbPaint);
        canvas.drawRoundRect(drawRect, corner, corner, thumbBorderPaint);
        drawRect.set(rightX - thumbWidth / 2f, centerY - halfThumbH, rightX + thumbWidth / 2f, centerY + halfThumbH);
        canvas.drawRoundRect(drawRect, corner, corner, thumbPaint);
        canvas.drawRoundRect(drawRect, corner, corner, thumbBorderPaint);

        // Play position mark.
        if (maxValue > 0) {
            float positionX = progressToX(currentPosition);
            canvas.drawLine(positionX, top, positionX, bottom, positionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing the selection means a drag cut off by blocking cannot resume later.
        if (sliceBlocked || !isEnabled()) {
            selectedThumb = THUMB_NONE;
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedThumb = pickThumb(x);
                // A miss returns false so the parent or sibling views can take the gesture.
                if (selectedThumb == THUMB_NONE) {
                    return false;
                }
                downX = x;
                // For THUMB_UNDECIDED the right thumb's position is used, which equals the left
                // one's because the two overlap.
                if (selectedThumb == THUMB_LEFT) {
                    touchOffset = x - progressToX(leftProgress);
                } else {
                    touchOffset = x - progressToX(rightProgress);
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Pressed state is for state-dependent drawables; onDraw itself does not check it.
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == THUMB_UNDECIDED) {
                    // Both thumbs overlap: moving left takes the left one, right the right one.
                    if (x < downX) {
                        selectedThumb = THUMB_LEFT;
                    } else if (x > downX) {
                        selectedThumb = THUMB_RIGHT;
                    } else {
                        // No horizontal movement yet, so wait for a move that shows a direction.
                        return true;
                    }
                }
                moveThumb(x - touchOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied on lift or cancel so the last step isn't lost; an
                // undecided touch that never moved changes nothing.
                if (selectedThumb != THUMB_NONE && selectedThumb != THUMB_UNDECIDED) {
                    moveThumb(x - touchOffset);
                }
                selectedThumb = THUMB_NONE;
                setPressed(false);
                return true;
            default:
                return selectedThumb != THUMB_NONE;
        }
    }

    // Finds the thumb near x, or THUMB_NONE.
    private int pickThumb(float x) {
        float leftX = progressToX(leftProgress);
        float rightX = progressToX(rightProgress);
        float leftDistance = Math.abs(x - leftX);
        float rightDistance = Math.abs(x - rightX);
        // A touch counts if it lands within touchSlop of a thumb's edge, e.g. within 24 + 6 = 30
        // px of its centre at density 1.
        float reach = touchSlop + thumbWidth / 2f;
        if (leftDistance > reach && rightDistance > reach) {
            return THUMB_NONE;
        }
        // Equal progress values always give equal x values, since both come from the same mapping.
        if (leftX == rightX) {
            // The first move decides which thumb is dragged.
            return THUMB_UNDECIDED;
        }
        // Otherwise the nearer thumb wins, with ties going to the left.
        return leftDistance <= rightDistance ? THUMB_LEFT : THUMB_RIGHT;
    }

    private void moveThumb(float thumbX) {
        long progress = xToProgress(thumbX);
        if (selectedThumb == THUMB_LEFT) {
            // Each thumb is clamped by the other, so a dragged thumb stops at the other rather
            // than crossing it, and the listener fires only on a real change.
            long newLeft = clamp(progress, 0, rightProgress);
            if (newLeft != leftProgress) {
                leftProgress = newLeft;
                notifyListener();
                invalidate();
            }
        } else if (selectedThumb == THUMB_RIGHT) {
            long newRight = clamp(progress, leftProgress, maxValue);
            if (newRight != rightProgress) {
                rightProgress = newRight;
                notifyListener();
                invalidate();
            }
        }
    }
}
