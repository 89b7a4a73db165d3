// Stand-in for the customanalogclockview library (not served by any registry): only what this app calls.
package com.tomerrosenfeld.customanalogclockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Analog clock view drawn from three drawables: a face, an hour hand and a minute hand.
 * The face is scaled into a centered square; each hand is drawn around the center, sized by the
 * same factor as the face (or filling the square when it has no intrinsic size) and rotated
 * to the time. Hand drawables are expected to point to 12 o'clock.
 */
public class CustomAnalogClock extends View {

    /** Fallback size (dp) before scaling when the face has no intrinsic size. */
    private static final int DEFAULT_SIZE_DP = 200;

    private Drawable face;
    private Drawable hourHand;
    private Drawable minuteHand;
    private float scale = 1f;
    private boolean is24;
    private boolean hourOnTop;
    private Calendar time = Calendar.getInstance();

    public CustomAnalogClock(Context context) {
        super(context);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Scales the view's natural size (the face's intrinsic size). */
    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
        invalidate();
    }

    /**
     * Loads the drawables.
     *
     * @param alpha     alpha (1-255) applied to the face; 0 (as the app passes) leaves it opaque
     * @param is24      true: the hour hand turns once a day (15 degrees per hour); false: twice (30 degrees per hour)
     * @param hourOnTop true: hour hand drawn above the minute hand; false: below it
     */
    public void init(Context context, int faceDrawableId, int hourDrawableId, int minuteDrawableId,
                     int alpha, boolean is24, boolean hourOnTop) {
        face = context.getDrawable(faceDrawableId);
        hourHand = context.getDrawable(hourDrawableId);
        minuteHand = context.getDrawable(minuteDrawableId);
        if (face != null && alpha > 0 && alpha < 255) {
            face = face.mutate();
            face.setAlpha(alpha);
        }
        this.is24 = is24;
        this.hourOnTop = hourOnTop;
        requestLayout();
        invalidate();
    }

    public void setTime(Calendar calendar) {
        time = (Calendar) calendar.clone();
        invalidate();
    }

    /** Minute hand angle in degrees clockwise from 12 o'clock. */
    public float getMinuteHandAngle() {
        return time.get(Calendar.MINUTE) * 6f;
    }

    /** Hour hand angle in degrees clockwise from 12 (or 24) o'clock. */
    public float getHourHandAngle() {
        float minuteFraction = time.get(Calendar.MINUTE) / 60f;
        int hour = time.get(Calendar.HOUR_OF_DAY);
        return is24 ? (hour % 24 + minuteFraction) * 15f : (hour % 12 + minuteFraction) * 30f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int natural;
        if (face != null && face.getIntrinsicWidth() > 0 && face.getIntrinsicHeight() > 0) {
            natural = Math.max(face.getIntrinsicWidth(), face.getIntrinsicHeight());
        } else {
            natural = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        }
        int desired = Math.round(natural * scale);
        int w = resolveSize(desired + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(desired + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int side = Math.min(w, h);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) w = side;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) h = side;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        int side = Math.min(availW, availH);
        if (side <= 0) return;
        int cx = getPaddingLeft() + availW / 2;
        int cy = getPaddingTop() + availH / 2;

        // factor from drawable pixels to view pixels, taken from the face
        float factor = 1f;
        if (face != null && face.getIntrinsicWidth() > 0 && face.getIntrinsicHeight() > 0) {
            factor = side / (float) Math.max(face.getIntrinsicWidth(), face.getIntrinsicHeight());
        }

        if (face != null) {
            drawCentered(canvas, face, cx, cy, side, factor, 0f);
        }
        if (hourOnTop) {
            drawCentered(canvas, minuteHand, cx, cy, side, factor, getMinuteHandAngle());
            drawCentered(canvas, hourHand, cx, cy, side, factor, getHourHandAngle());
        } else {
            drawCentered(canvas, hourHand, cx, cy, side, factor, getHourHandAngle());
            drawCentered(canvas, minuteHand, cx, cy, side, factor, getMinuteHandAngle());
        }
    }

    private static void drawCentered(Canvas canvas, Drawable d, int cx, int cy, int side, float factor,
                                     float degrees) {
        if (d == null) return;
        int w = d.getIntrinsicWidth() > 0 ? Math.round(d.getIntrinsicWidth() * factor) : side;
        int h = d.getIntrinsicHeight() > 0 ? Math.round(d.getIntrinsicHeight() * factor) : side;
        d.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        int save = canvas.save();
        canvas.rotate(degrees, cx, cy);
        d.draw(canvas);
        canvas.restoreToCount(save);
    }
}
