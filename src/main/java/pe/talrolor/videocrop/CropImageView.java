/*
 * Draws a crop rectangle over the image an ImageView displays, lets the user move or resize it by
 * touch, and keeps its edges in static fields that other code reads. init builds the paints and
 * density-scaled sizes, then computes the image area. setImageDrawable, onSizeChanged and onLayout
 * recompute that area, and a changed area resets the rectangle. A touch picks a handle on
 * ACTION_DOWN, and each move goes through drag into a move, a free resize or a fixed-ratio resize,
 * then is trimmed to the bounds. Every change ends in publishCropRect, so the statics, shared by
 * all instances, always hold the last rectangle.
 */
package pe.talrolor.videocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Shows its bitmap with a crop rectangle over it. The rectangle can be moved by dragging inside
 * it and resized by dragging a corner or an edge, optionally with a fixed aspect ratio.
 *
 * The rectangle's edges, relative to the top-left of the displayed image and in view pixels,
 * are mirrored into the static fields below so the activity can map them onto the video.
 */
public class CropImageView extends ImageView {

    // Crop edges in view pixels, relative to the image area's top-left.
    public static float cropLeft;
    public static float cropTop;
    public static float cropRight;
    public static float cropBottom;

    // Size of the image area in view pixels.
    private static float cropViewWidth;
    private static float cropViewHeight;

    // Parts of the rectangle a touch can grab; corners combine two edges.
    private static final int HANDLE_NONE = 0;
    /**
     * Edges are single bits so a corner is their OR, e.g. top-left is EDGE_LEFT | EDGE_TOP = 3;
     * HANDLE_MOVE is its own bit and is never combined with an edge.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int HANDLE_MOVE = 16;

    // The crop rectangle in view coordinates.
    private RectF cropRect;
    // The displayed image in view coordinates.
    private RectF imageRect;
    // The visible part of the image; the rectangle always stays inside it.
    private RectF boundsRect;

    /**
     * Read by resetCropRect and drag; the two ratio parts stay positive because setAspectRatio
     * rejects anything else.
     */
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; the offsets hold the finger's
     * distance from the grabbed edges, so drag receives edge positions rather than finger
     * positions.
     */
    private int activeHandle = HANDLE_NONE;
    private float touchOffsetX;
    private float touchOffsetY;

    private Paint dimPaint;
    private Paint borderPaint;
    private Paint cornerPaint;

    /**
     * Set in init: minCropSize is the smallest side a resize allows, and touchRadius is how far
     * outside an edge a touch still grabs it.
     */
    private float minCropSize;
    private float touchRadius;
    private float cornerLength;
    private float cornerThickness;

    // False while the ImageView constructor runs, before our fields exist.
    private boolean initialized;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Sizes are given in dp and multiplied by density, so at density 2 minCropSize is 80 px; a
        // non-positive density falls back to 1 so the sizes never collapse to zero.
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1;
        }
        minCropSize = 40 * density;
        touchRadius = 24 * density;
        cornerLength = 20 * density;
        cornerThickness = 4 * density;

        cropRect = new RectF();
        imageRect = new RectF();
        boundsRect = new RectF();

        dimPaint = new Paint();
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        dimPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(cornerThickness);

        // Must come before updateImageRect, which does nothing while the flag is false.
        initialized = true;
        // Forced, so the rectangle starts out covering the area even when that area equals the
        // empty initial imageRect.
        updateImageRect(true);
    }

    // Width of the image area in view pixels.
    public static float getCropViewWidth() {
        return cropViewWidth;
    }

    // Height of the image area in view pixels.
    public static float getCropViewHeight() {
        return cropViewHeight;
    }

    /**
     * Fixing the ratio refits the rectangle at once; freeing it leaves the rectangle where it is.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        // Before init has run there is no rectangle to refit, so only the flag is stored.
        if (fixed && initialized) {
            resetCropRect();
        }
    }

    /**
     * Sets the ratio width:height = x:y, used while the ratio is fixed.
     */
    public void setAspectRatio(int x, int y) {
        // Ignoring non-positive parts keeps x / y finite and positive for resetCropRect and
        // resizeFixed.
        if (x <= 0 || y <= 0) {
            return;
        }
        aspectRatioX = x;
        aspectRatioY = y;
        if (fixedAspectRatio && initialized) {
            resetCropRect();
        }
    }

    // setImageBitmap comes through here too.
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Forced, so a new image always starts with a fresh rectangle, even if it fills the same
        // area as the previous image.
        updateImageRect(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image matrix is not updated yet, so take the content area for now; onLayout
        // refines it once ImageView has set up the matrix.
        updateImageRect(w, h, false, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The later updateImageRect call is not forced: the rectangle survives re-layouts and is
        // reset only if the image area moved or changed size.
        super.onLayout(changed, left, top, right, bottom);
        // ImageView sets up the image matrix in setFrame, so it is current here.
        updateImageRect(false);
    }

    /**
     * Recomputes the image area. The rectangle is reset when forced or when the area changed.
     */
    private void updateImageRect(boolean forceReset) {
        // Uses the current view size and the image matrix.
        updateImageRect(getWidth(), getHeight(), true, forceReset);
    }

    private void updateImageRect(int viewWidth, int viewHeight, boolean useMatrix, boolean forceReset) {
        if (!initialized) {
            return;
        }
        RectF newImage = computeImageRect(viewWidth, viewHeight, useMatrix);
        // Compared before imageRect is overwritten; RectF.equals checks all four edges exactly, so
        // any float difference counts as a change and resets the rectangle.
        boolean changed = !newImage.equals(imageRect);
        imageRect.set(newImage);

        // boundsRect is the image area clipped to the padded content box, because a scale type can
        // draw the image past the padding; intersect clips content in place and returns false when
        // there is no overlap, which leaves the bounds empty and turns off drawing and touch.
        if (viewWidth > 0 && viewHeight > 0) {
            RectF content = new RectF(getPaddingLeft(), getPaddingTop(),
                    viewWidth - getPaddingRight(), viewHeight - getPaddingBottom());
            if (content.intersect(imageRect)) {
                boundsRect.set(content);
            } else {
                boundsRect.setEmpty();
            }
        } else {
            // Before layout there is no content box, so the bounds are the intrinsic-size area
            // from computeImageRect.
            boundsRect.set(imageRect);
        }

        // Otherwise the rectangle is kept as it is but republished relative to the new imageRect.
        if (forceReset || changed) {
            resetCropRect();
        } else {
            publishCropRect();
        }
    }

    // The displayed drawable's area in view coordinates.
    private RectF computeImageRect(int viewWidth, int viewHeight, boolean useMatrix) {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (viewWidth <= 0 || viewHeight <= 0) {
            // Not laid out yet: the drawable's own size at the top-left.
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return rect;
        }
        Rect bounds = drawable == null ? null : drawable.getBounds();
        // Without the matrix (from onSizeChanged) or without drawable bounds, the whole padded
        // content box stands in for the image area.
        if (!useMatrix || bounds == null || bounds.isEmpty()) {
            rect.set(getPaddingLeft(), getPaddingTop(),
                    viewWidth - getPaddingRight(), viewHeight - getPaddingBottom());
            return rect;
        }
        // Same mapping ImageView.onDraw uses: the image matrix, then the padding.
        rect.set(bounds);
        // Example: if the matrix scales by 4 and moves down by 100, a 100x50 drawable maps to
        // 0..400 across and 100..300 down, and then the padding is added.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    /**
     * Covers the whole area, or the largest centred rectangle with the ratio when it is fixed.
     */
    private void resetCropRect() {
        // Empty bounds give an empty rectangle, which onDraw and onTouchEvent treat as nothing to
        // show or grab.
        if (boundsRect.isEmpty()) {
            cropRect.set(boundsRect);
        } else if (fixedAspectRatio) {
            // The full bounds width is tried first; if the matching height doesn't fit, the height
            // is capped and the width derived from it. Example: bounds 400x300 at 16:9 give width
            // 400 and height 225, which fits, so the rectangle is centred 37.5 px below the bounds
            // top.
            float ratio = (float) aspectRatioX / (float) aspectRatioY;
            float width = boundsRect.width();
            float height = width / ratio;
            if (height > boundsRect.height()) {
                height = boundsRect.height();
                width = height * ratio;
            }
            float left = boundsRect.centerX() - width / 2f;
            float top = boundsRect.centerY() - height / 2f;
            cropRect.set(left, top, left + width, top + height);
            // Float division can leave an edge a fraction past the bounds.
            keepInsideBounds();
        } else {
            cropRect.set(boundsRect);
        }
        publishCropRect();
        invalidate();
    }

    // Mirrors the rectangle and the image size into the statics.
    private void publishCropRect() {
        // Edges are measured from imageRect, the whole drawn image, and paired with its size so a
        // reader can scale them onto the source, e.g. cropLeft 30 over cropViewWidth 600 is 5% of
        // the image width.
        cropLeft = cropRect.left - imageRect.left;
        cropTop = cropRect.top - imageRect.top;
        cropRight = cropRect.right - imageRect.left;
        cropBottom = cropRect.bottom - imageRect.top;
        cropViewWidth = imageRect.width();
        cropViewHeight = imageRect.height();
    }

    // Trims rounding overshoot so the rectangle never leaves the bounds.
    private void keepInsideBounds() {
        // Each edge is trimmed on its own, so this can shrink the rectangle but never shifts it.
        if (cropRect.left < boundsRect.left) {
            cropRect.left = boundsRect.left;
        }
        if (cropRect.top < boundsRect.top) {
            cropRect.top = boundsRect.top;
        }
        if (cropRect.right > boundsRect.right) {
            cropRect.right = boundsRect.right;
        }
        if (cropRect.bottom > boundsRect.bottom) {
            cropRect.bottom = boundsRect.bottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay needs both bounds and a non-empty rectangle; the image itself has already
        // been drawn by super.
        if (!initialized || boundsRect.isEmpty() || cropRect.isEmpty()) {
            return;
        }
        RectF b = boundsRect;
        RectF c = cropRect;

        // Dim everything outside the rectangle.
        canvas.drawRect(b.left, b.top, b.right, c.top, dimPaint);
        // The top and bottom strips span the full bounds width, and the side strips span only the
        // rectangle's height, so no area is dimmed twice.
        canvas.drawRect(b.left, c.bottom, b.right, b.bottom, dimPaint);
        canvas.drawRect(b.left, c.top, c.left, c.bottom, dimPaint);
        canvas.drawRect(c.right, c.top, b.right, c.bottom, dimPaint);

        // Border, drawn just inside the rectangle so it stays visible at the view's edges.
        float half = borderPaint.getStrokeWidth() / 2f;
        canvas.drawRect(c.left + half, c.top + half, c.right - half, c.bottom - half, borderPaint);

        // Corner handles.
        float o = cornerThickness / 2f;
        // Arms are capped at half the shorter side so the two arms along one edge never overlap,
        // e.g. a 30 px tall rectangle at density 1 gets 15 px arms.
        float len = Math.min(cornerLength, Math.min(c.width(), c.height()) / 2f);
        // Each arm is moved inward by half its stroke (o), so the thick line lies inside the
        // rectangle rather than across its edge.
        canvas.drawLine(c.left + o, c.top, c.left + o, c.top + len, cornerPaint);
        canvas.drawLine(c.left, c.top + o, c.left + len, c.top + o, cornerPaint);
        canvas.drawLine(c.right - o, c.top, c.right - o, c.top + len, cornerPaint);
        canvas.drawLine(c.right, c.top + o, c.right - len, c.top + o, cornerPaint);
        canvas.drawLine(c.left + o, c.bottom, c.left + o, c.bottom - len, cornerPaint);
        canvas.drawLine(c.left, c.bottom - o, c.left + len, c.bottom - o, cornerPaint);
        canvas.drawLine(c.right - o, c.bottom, c.right - o, c.bottom - len, cornerPaint);
        canvas.drawLine(c.right, c.bottom - o, c.right - len, c.bottom - o, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when nothing can be cropped leaves the touch to other views.
        if (!initialized || !isEnabled() || boundsRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A miss returns false, so the rest of this gesture is not delivered here.
                activeHandle = findHandle(x, y);
                if (activeHandle == HANDLE_NONE) {
                    return false;
                }
                // Remember where the touch sits relative to the grabbed edges, so they don't jump.
                if ((activeHandle & EDGE_RIGHT) != 0) {
                    touchOffsetX = x - cropRect.right;
                } else {
                    touchOffsetX = x - cropRect.left;
                }
                if ((activeHandle & EDGE_BOTTOM) != 0) {
                    touchOffsetY = y - cropRect.bottom;
                } else {
                    touchOffsetY = y - cropRect.top;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture in the middle of a
                    // drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == HANDLE_NONE) {
                    return false;
                }
                // Subtracting the offset turns the finger position into the target edge position,
                // e.g. a touch 5 px right of the left edge that is dragged to x 105 puts the edge
                // at 100.
                drag(x - touchOffsetX, y - touchOffsetY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeHandle == HANDLE_NONE) {
                    return false;
                }
                activeHandle = HANDLE_NONE;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed while a handle is held.
                return activeHandle != HANDLE_NONE;
        }
    }

    // Works out which part of the rectangle a touch at (x, y) grabs.
    private int findHandle(float x, float y) {
        RectF c = cropRect;
        // Touches more than touchRadius outside the rectangle never grab it.
        if (x < c.left - touchRadius || x > c.right + touchRadius
                || y < c.top - touchRadius || y > c.bottom + touchRadius) {
            return HANDLE_NONE;
        }
        // Inside a small rectangle the grab zones shrink, so it can still be moved.
        float inner = Math.min(touchRadius, Math.min(c.width(), c.height()) / 4f);

        float dLeft = Math.abs(x - c.left);
        float dRight = Math.abs(x - c.right);
        float dTop = Math.abs(y - c.top);
        float dBottom = Math.abs(y - c.bottom);

        // Outside an edge the full touchRadius counts, but inside it only inner does, which leaves
        // the middle free for moving. Example: with touchRadius 24 and a 60x60 rectangle, inner is
        // 15, so a touch 20 px inside the left edge moves the rectangle while a touch 20 px
        // outside it grabs the edge.
        boolean nearLeft = dLeft <= (x < c.left ? touchRadius : inner);
        boolean nearRight = dRight <= (x > c.right ? touchRadius : inner);
        boolean nearTop = dTop <= (y < c.top ? touchRadius : inner);
        boolean nearBottom = dBottom <= (y > c.bottom ? touchRadius : inner);

        int handle = HANDLE_NONE;
        // When both sides qualify the nearer one wins, with ties going to left; the same holds for
        // top over bottom below.
        if (nearLeft && nearRight) {
            handle |= dLeft <= dRight ? EDGE_LEFT : EDGE_RIGHT;
        } else if (nearLeft) {
            handle |= EDGE_LEFT;
        } else if (nearRight) {
            handle |= EDGE_RIGHT;
        }
        if (nearTop && nearBottom) {
            handle |= dTop <= dBottom ? EDGE_TOP : EDGE_BOTTOM;
        } else if (nearTop) {
            handle |= EDGE_TOP;
        } else if (nearBottom) {
            handle |= EDGE_BOTTOM;
        }
        // An edge or corner always takes priority over moving.
        if (handle != HANDLE_NONE) {
            return handle;
        }
        // What remains is a point inside the rectangle and away from its edges.
        if (c.contains(x, y)) {
            return HANDLE_MOVE;
        }
        return HANDLE_NONE;
    }

    // Applies a drag; (tx, ty) is where the grabbed edge (or the top-left, when moving) should go.
    private void drag(float tx, float ty) {
        // A move keeps the size and clamps the top-left so the whole rectangle stays inside, e.g.
        // bounds 0..400 with width 100 allow left from 0 to 300.
        if (activeHandle == HANDLE_MOVE) {
            float width = cropRect.width();
            float height = cropRect.height();
            float left = clamp(tx, boundsRect.left, boundsRect.right - width);
            float top = clamp(ty, boundsRect.top, boundsRect.bottom - height);
            cropRect.set(left, top, left + width, top + height);
        } else if (fixedAspectRatio) {
            resizeFixed(tx, ty);
        } else {
            resizeFree(tx, ty);
        }
        // All three paths share this ending: trim to the bounds, republish, redraw.
        keepInsideBounds();
        publishCropRect();
        invalidate();
    }

    private void resizeFree(float tx, float ty) {
        // The minimum side is capped at the bounds size so a small image can still be cropped;
        // each grabbed edge is clamped between the bounds and the opposite edge less that minimum,
        // so with right at 300 and minWidth 40 a left-edge drag stops at 260.
        float minWidth = Math.min(minCropSize, boundsRect.width());
        float minHeight = Math.min(minCropSize, boundsRect.height());
        if ((activeHandle & EDGE_LEFT) != 0) {
            cropRect.left = clamp(tx, boundsRect.left, cropRect.right - minWidth);
        }
        if ((activeHandle & EDGE_RIGHT) != 0) {
            cropRect.right = clamp(tx, cropRect.left + minWidth, boundsRect.right);
        }
        if ((activeHandle & EDGE_TOP) != 0) {
            cropRect.top = clamp(ty, boundsRect.top, cropRect.bottom - minHeight);
        }
        if ((activeHandle & EDGE_BOTTOM) != 0) {
            cropRect.bottom = clamp(ty, cropRect.top + minHeight, boundsRect.bottom);
        }
    }

    private void resizeFixed(float tx, float ty) {
        // Sizes are worked out as widths, and height is derived as width / ratio so the ratio
        // stays exact.
        float ratio = (float) aspectRatioX / (float) aspectRatioY;
        // Smallest width that keeps both sides at least the minimum size.
        float minWidth = Math.max(minCropSize, minCropSize * ratio);
        boolean horizontal = (activeHandle & (EDGE_LEFT | EDGE_RIGHT)) != 0;
        boolean vertical = (activeHandle & (EDGE_TOP | EDGE_BOTTOM)) != 0;
        boolean fromLeft = (activeHandle & EDGE_LEFT) != 0;
        boolean fromTop = (activeHandle & EDGE_TOP) != 0;

        if (horizontal && vertical) {
            // Corner: the opposite corner stays put.
            float anchorX = fromLeft ? cropRect.right : cropRect.left;
            float anchorY = fromTop ? cropRect.bottom : cropRect.top;
            // Sizes are measured from the anchor and are positive while the finger is on the outer
            // side; dragging past the anchor gives a negative size, which clampSize raises to
            // minWidth.
            float width = fromLeft ? anchorX - tx : tx - anchorX;
            float height = fromTop ? anchorY - ty : ty - anchorY;
            // Follow whichever direction asks for the larger rectangle.
            if (height * ratio > width) {
                width = height * ratio;
            }
            float availWidth = fromLeft ? anchorX - boundsRect.left : boundsRect.right - anchorX;
            float availHeight = fromTop ? anchorY - boundsRect.top : boundsRect.bottom - anchorY;
            // The cap is the tighter of the room beside the anchor and the room above or below it,
            // converted to width. Example: ratio 2, availWidth 300 and availHeight 100 cap the
            // width at 200, so the height becomes 100.
            width = clampSize(width, minWidth, Math.min(availWidth, availHeight * ratio));
            height = width / ratio;
            float left = fromLeft ? anchorX - width : anchorX;
            float top = fromTop ? anchorY - height : anchorY;
            cropRect.set(left, top, left + width, top + height);
        } else if (horizontal) {
            // Left or right edge: the opposite edge stays, the height follows around its centre.
            float anchorX = fromLeft ? cropRect.right : cropRect.left;
            float width = fromLeft ? anchorX - tx : tx - anchorX;
            float availWidth = fromLeft ? anchorX - boundsRect.left : boundsRect.right - anchorX;
            // The height limit is the whole bounds height because the rectangle is re-centred
            // vertically rather than anchored.
            width = clampSize(width, minWidth, Math.min(availWidth, boundsRect.height() * ratio));
            float height = width / ratio;
            // Example: centre 50 and new height 150 in bounds 0..400 give top -25, which is
            // clamped to 0.
            float top = clamp(cropRect.centerY() - height / 2f, boundsRect.top, boundsRect.bottom - height);
            float left = fromLeft ? anchorX - width : anchorX;
            cropRect.set(left, top, left + width, top + height);
        } else if (vertical) {
            // Top or bottom edge: the opposite edge stays, the width follows around its centre.
            float anchorY = fromTop ? cropRect.bottom : cropRect.top;
            float height = fromTop ? anchorY - ty : ty - anchorY;
            float availHeight = fromTop ? anchorY - boundsRect.top : boundsRect.bottom - anchorY;
            // Mirrors the edge case above: the requested height is turned into a width first, so
            // every limit is compared as a width.
            float width = clampSize(height * ratio, minWidth,
                    Math.min(availHeight * ratio, boundsRect.width()));
            height = width / ratio;
            float left = clamp(cropRect.centerX() - width / 2f, boundsRect.left, boundsRect.right - width);
            float top = fromTop ? anchorY - height : anchorY;
            cropRect.set(left, top, left + width, top + height);
        }
    }

    // Clamps to [min, max]; min wins when the range is empty.
    private static float clamp(float value, float min, float max) {
        // drag relies on min winning when the rectangle is wider than the bounds: the top-left
        // pins to the bounds start, and keepInsideBounds then trims the far edge.
        return Math.max(min, Math.min(value, max));
    }

    // Clamps a size to [min, max]; max wins when the area is too small for the minimum.
    private static float clampSize(float value, float min, float max) {
        // Unlike clamp, this lets a fixed-ratio rectangle shrink to fit rather than overflow, e.g.
        // min 80 and max 60 give 60.
        if (max < min) {
            return max;
        }
        return Math.max(min, Math.min(value, max));
    }
}
