/*
 * Draws numbered circular beat buttons, in one row or, above seven beats, in two staggered rows,
 * and cycles a button's status when a tap is released over it. The beat list is the shared state:
 * measuring, drawing and hit-testing all derive button positions from its size with the same
 * radius, margin and row-split formula, so they must change together. changeBeats and cloneBeats
 * let outside code replace or snapshot the list under the view's monitor. A tap posts a redraw and
 * an EventListener callback to the UI thread. Sizes, colours and font come from resources and can
 * be overridden by XML attributes.
 */
package app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import app.R;
import app.kit.Assets;
import app.m.Beat;
import app.m.BeatKit;
import app.m.BeatStatus;

import d.res.Ru;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.ceil;
import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.pow;

@SuppressWarnings("ALL")
public final class BeatView extends View {

    @SuppressWarnings("InstanceVariableNamingConvention")
    private static final String ID = BeatView.class.getSimpleName();

    /**
     * Above this many beats the buttons split into two rows; 8 beats become rows of 4 and 4, and 9
     * beats become rows of 5 and 4.
     */
    private static final int MAX_BUTTONS_OF_SINGLE_ROW = 7;

    /**
     * One paint is reused for fills, borders and text, so onDraw resets it at the start of each
     * pass.
     */
    private final Paint paint = new TextPaint();

    /**
     * Scratch bounds reused by drawBeats to measure each label's height without allocating on
     * every frame.
     */
    private final Rect rect = new Rect();

    /**
     * Every button position, hit test and measured size is built from this radius and the
     * horizontal margin.
     */
    private float buttonRadius;

    private float buttonBorderWidth;

    /**
     * Used only with two rows: the second row sits 2 × (radius + this margin) below the first.
     */
    private float buttonVerticalMargin;

    /**
     * Half the gap between neighbouring buttons, so button centres are 2 × (radius + margin)
     * apart.
     */
    private float buttonHorizontalMargin;

    /**
     * Fill, border and text colours come in one trio per BeatStatus; drawBeats picks a trio for
     * each button.
     */
    private int buttonHighBackgroundColor;

    private int buttonHighBorderColor;

    private int buttonHighTextColor;

    private int buttonLowBackgroundColor;

    private int buttonLowBorderColor;

    private int buttonLowTextColor;

    private int buttonOffBackgroundColor;

    private int buttonOffBorderColor;

    private int buttonOffTextColor;

    /**
     * onDraw applies this only when it is non-null; otherwise the paint keeps its default
     * typeface.
     */
    private Typeface buttonTypeface;

    private float buttonTextSize;

    /**
     * A new list holding the BeatKit defaults, so edits here leave that default list alone;
     * guarded by this view's monitor in onDraw, the touch handler, changeBeats and cloneBeats.
     */
    private final List<Beat> beats = new ArrayList<>(BeatKit.DEFAULT_BEATS);

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is set, each event
     * recomputes the hit index and is consumed.
     */
    private boolean touchedDown = false;

    /**
     * -1 means no button; any other value indexes beats as the list stood when the index was last
     * computed.
     */
    private int touchedButtonIndex = -1;

    /**
     * Set without locking; the posted tap callback reads it once into a local.
     */
    private EventListener eventListener;

    /**
     * Every constructor ends in init; without attrs only the resource defaults apply.
     */
    public BeatView(Context context) {
        super(context);
        init(context, null);
    }

    public BeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BeatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Loads the resource defaults first, then lets each styled XML attribute that is present
     * override the matching default. A missing or empty font attribute falls back to the font
     * named by the string resource. The TypedArray is recycled in finally, so it is released even
     * if a lookup throws.
     */
    @SuppressWarnings("resource")
    private void init(Context context, AttributeSet attrs) {
        final Resources resources = context.getResources();

        buttonRadius = resources.getDimension(R.dimen.beat_view__button__radius);
        buttonBorderWidth = resources.getDimension(R.dimen.beat_view__button__border__width);
        buttonVerticalMargin = resources.getDimension(R.dimen.beat_view__button__vertical_margin);
        buttonHorizontalMargin = resources.getDimension(R.dimen.beat_view__button__horizontal_margin);

        buttonHighBackgroundColor = Ru.getColor(context, R.color.beat_view__button__high__background_color);
        buttonHighBorderColor = Ru.getColor(context, R.color.beat_view__button__high__border_color);
        buttonHighTextColor = Ru.getColor(context, R.color.beat_view__button__high__text_color);

        buttonLowBackgroundColor = Ru.getColor(context, R.color.beat_view__button__low__background_color);
        buttonLowBorderColor = Ru.getColor(context, R.color.beat_view__button__low__border_color);
        buttonLowTextColor = Ru.getColor(context, R.color.beat_view__button__low__text_color);

        buttonOffBackgroundColor = Ru.getColor(context, R.color.beat_view__button__off__background_color);
        buttonOffBorderColor = Ru.getColor(context, R.color.beat_view__button__off__border_color);
        buttonOffTextColor = Ru.getColor(context, R.color.beat_view__button__off__text_color);

        final String defaultFont = context.getString(R.string.beat_view__button__font);
        buttonTextSize = resources.getDimension(R.dimen.beat_view__button__text_size);

        if (attrs == null) {
            buttonTypeface = Assets.getTypeface(context, defaultFont);
        } else {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BeatView);
            try {
                buttonRadius = a.getDimension(R.styleable.BeatView_beatViewButtonRadius, buttonRadius);
                buttonBorderWidth = a.getDimension(R.styleable.BeatView_beatViewButtonBorderWidth, buttonBorderWidth);
                buttonVerticalMargin = a.getDimension(R.styleable.BeatView_beatViewButtonVerticalMargin, buttonVerticalMargin);
                buttonHorizontalMargin = a.getDimension(R.styleable.BeatView_beatViewButtonHorizontalMargin, buttonHorizontalMargin);

                buttonHighBackgroundColor = a.getColor(R.styleable.BeatView_beatViewButtonHighBackgroundColor, buttonHighBackgroundColor);
                buttonHighBorderColor = a.getColor(R.styleable.BeatView_beatViewButtonHighBorderColor, buttonHighBorderColor);
                buttonHighTextColor = a.getColor(R.styleable.BeatView_beatViewButtonHighTextColor, buttonHighTextColor);

                buttonLowBackgroundColor = a.getColor(R.styleable.BeatView_beatViewButtonLowBackgroundColor, buttonLowBackgroundColor);
                buttonLowBorderColor = a.getColor(R.styleable.BeatView_beatViewButtonLowBorderColor, buttonLowBorderColor);
                buttonLowTextColor = a.getColor(R.styleable.BeatView_beatViewButtonLowTextColor, buttonLowTextColor);

                buttonOffBackgroundColor = a.getColor(R.styleable.BeatView_beatViewButtonOffBackgroundColor, buttonOffBackgroundColor);
                buttonOffBorderColor = a.getColor(R.styleable.BeatView_beatViewButtonOffBorderColor, buttonOffBorderColor);
                buttonOffTextColor = a.getColor(R.styleable.BeatView_beatViewButtonOffTextColor, buttonOffTextColor);

                final String font = a.getString(R.styleable.BeatView_beatViewButtonFont);
                if (TextUtils.isEmpty(font)) {
                    buttonTypeface = Assets.getTypeface(context, defaultFont);
                } else {
                    buttonTypeface = Assets.getTypeface(context, font);
                }
                buttonTextSize = a.getDimension(R.styleable.BeatView_beatViewButtonTextSize, buttonTextSize);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Width and height are each derived from the beat count, which is why changeBeats must request
     * a new layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec)
        );
    }

    /**
     * Below API 17 there is no relative padding, so start falls back to left padding;
     * getPaddingEnd does the same with right.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public int getPaddingStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.getPaddingStart();
        } else {
            return getPaddingLeft();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public int getPaddingEnd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.getPaddingEnd();
        } else {
            return getPaddingRight();
        }
    }

    /**
     * EXACTLY keeps the parent's size, AT_MOST caps the content width at the parent's limit, and
     * UNSPECIFIED uses the content width. Example: 300 px of content under AT_MOST 250 measures
     * 250.
     */
    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            final int measuredMinWidth = measureMinWidth();
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(measuredMinWidth, size);
            } else {
                size = measuredMinWidth;
            }
        }

        return size;
    }

    /**
     * Content width plus start and end padding, rounded up. Example with r=20, m=5 and 8 beats:
     * each row holds 4, the row width is (80+15)×2 = 190, and the shifted second row adds 5+20,
     * giving 215. With 9 beats the first row holds 5 (width 240) and the four-button second row
     * ends at 25+190 = 215, so only the first row counts.
     */
    private int measureMinWidth() {
        final int count = beats.size();

        final float width;
        if (count <= MAX_BUTTONS_OF_SINGLE_ROW) {
            width = measureRowWidth(count);
        } else {
            // Two rows; the second one is shifted by half a button step.
            final int count0 = (int) ceil(count / 2F);
            final float width0 = measureRowWidth(count0);
            if (count % 2 == 0) {
                width = width0 + buttonHorizontalMargin + buttonRadius;
            } else {
                width = width0;
            }
        }

        return (int) ceil(width + getPaddingStart() + getPaddingEnd());
    }

    /**
     * Left edge of the first button to right edge of the last: count diameters plus count-1 gaps
     * of 2 × margin; max keeps a count of 0 at width 0.
     */
    private float measureRowWidth(int count) {
        return (buttonRadius * count + buttonHorizontalMargin * max(0, count - 1)) * 2;
    }

    /**
     * Same mode handling as measureWidth, applied to the content height.
     */
    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            final int measuredMinHeight = measureMinHeight();
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(measuredMinHeight, size);
            } else {
                size = measuredMinHeight;
            }
        }

        return size;
    }

    /**
     * One row is one diameter tall; a second row adds its offset of 2 × (radius + vertical
     * margin), giving 4r + 2vm in total. Example r=20, vm=6: 40 for one row and 92 for two, before
     * padding.
     */
    private int measureMinHeight() {
        final int count = beats.size();

        float height = buttonRadius * 2;

        if (count > MAX_BUTTONS_OF_SINGLE_ROW) {
            height = height * 2 + buttonVerticalMargin * 2;
        }

        height += getPaddingTop() + getPaddingBottom();

        return (int) ceil(height);
    }

    // Synchronized like changeBeats, so a draw never reads the list while it is refilled.
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The previous pass can leave the paint in STROKE style or with the last button's colour
        // and text settings.
        paint.reset();
        paint.setAntiAlias(true);

        if (buttonTypeface != null) {
            paint.setTypeface(buttonTypeface);
        }

        final float startX = getPaddingStart();
        final float startY = getPaddingTop();

        final int count = beats.size();
        if (count <= MAX_BUTTONS_OF_SINGLE_ROW) {
            drawBeats(canvas, 0, beats, startX, startY);
        } else {
            // The first row takes the extra button when the count is odd, matching measureMinWidth
            // and findTouchedButtonIndex. Passing count0 as startIndex keeps labels continuous, so
            // with 9 beats the second row shows 6 to 9.
            final int count0 = (int) ceil(count / 2F);
            drawBeats(canvas, 0, beats.subList(0, count0), startX, startY);
            drawBeats(canvas, count0, beats.subList(count0, count),
                startX + buttonRadius + buttonHorizontalMargin,
                startY + (buttonRadius + buttonVerticalMargin) * 2
            );
        }
    }

    /**
     * Draws one row. Here beats is that row's sublist, and startIndex is its offset in the full
     * list, used only for the labels.
     */
    private void drawBeats(Canvas canvas, int startIndex, List<Beat> beats, float startX, float startY) {
        final int count = beats.size();

        final float cy = startY + buttonRadius;

        for (int i0 = 0; i0 < count; i0++) {
            final int backgroundColor;
            final int borderColor;
            final int textColor;

            switch (beats.get(i0).status) {
                case Off: {
                    backgroundColor = buttonOffBackgroundColor;
                    borderColor = buttonOffBorderColor;
                    textColor = buttonOffTextColor;
                    break;
                }

                case Low: {
                    backgroundColor = buttonLowBackgroundColor;
                    borderColor = buttonLowBorderColor;
                    textColor = buttonLowTextColor;
                    break;
                }

                case High: {
                    backgroundColor = buttonHighBackgroundColor;
                    borderColor = buttonHighBorderColor;
                    textColor = buttonHighTextColor;
                    break;
                }

                // A status outside these three skips the button and leaves an empty slot, because
                // cx depends on the index rather than on the buttons drawn.
                default: {
                    continue;
                }
            }

            // One radius in from the row start plus one step of 2 × (radius + margin) per earlier
            // button; with r=20 and m=5, button 2 is centred at startX+120.
            final float cx = startX + buttonRadius * (1 + i0 * 2) + buttonHorizontalMargin * i0 * 2;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(cx, cy, buttonRadius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(buttonBorderWidth);
            paint.setColor(borderColor);
            // A stroke is centred on its path, so pulling the radius in by half the border width
            // keeps the border inside the filled circle's edge.
            canvas.drawCircle(cx, cy, buttonRadius - buttonBorderWidth / 2F, paint);

            // Labels are 1-based positions in the whole list, not within the row.
            final String text = Integer.toString(startIndex + i0 + 1);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(buttonTextSize);
            paint.setColor(textColor);
            paint.getTextBounds(text, 0, text.length(), rect);
            // Align.CENTER centres the label on cx, and dropping the baseline by half the measured
            // glyph height centres the digits roughly on cy.
            canvas.drawText(text, 0, text.length(), cx, (cy + rect.height() / 2F), paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean up = false;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                touchedDown = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                touchedDown = false;
                up = true;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                touchedDown = false;
                break;
            }
        }

        // The hit index is refreshed on every event while the pointer is down, including moves,
        // and on release. Only the button under the release point changes. It is found under the
        // same lock as the lookup, so changeBeats cannot shrink the list in between.
        synchronized (this) {
            if (touchedDown || up) {
                this.touchedButtonIndex = findTouchedButtonIndex(event.getX(), event.getY());
            }

            if (up && touchedButtonIndex >= 0) {
                Beat newBeat = null;
                switch (beats.get(touchedButtonIndex).status) {
                    case Off: {
                        newBeat = new Beat(BeatStatus.High);
                        break;
                    }

                    case Low: {
                        newBeat = new Beat(BeatStatus.Off);
                        break;
                    }

                    case High: {
                        newBeat = new Beat(BeatStatus.Low);
                        break;
                    }
                }

                // The list changes under the lock, but the redraw, listener callback and
                // performClick are posted, so they run later on the UI thread, outside the lock
                // and after this event returns.
                if (newBeat != null) {
                    beats.set(touchedButtonIndex, newBeat);

                    post(() -> {
                        invalidate();

                        final EventListener listener = eventListener;
                        if (listener != null) {
                            listener.beatsChanged(this);
                        }

                        performClick();
                    });
                }

                // A release over a button is consumed here; a release that misses falls through to
                // super, because touchedDown is already false.
                return true;
            }
        }

        // The view must return true from ACTION_DOWN to receive the later moves and the ACTION_UP
        // of the same gesture.
        if (touchedDown) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Maps a point to an index in beats, or -1, using the same row split and second-row offset as
     * onDraw. In one row, a column past the last button is rejected, and -1 also passes the check
     * unchanged. In two rows the first row is tried first, then the shifted row, whose local index
     * is offset by count0.
     */
    private int findTouchedButtonIndex(float x, float y) {
        final float paddingStartX = getPaddingStart();
        final float paddingStartY = getPaddingTop();
        final int count = beats.size();

        if (count <= MAX_BUTTONS_OF_SINGLE_ROW) {
            final int buttonIndex = findTouchedButtonIndexFromXy(paddingStartX, paddingStartY, x, y);
            return buttonIndex < count ? buttonIndex : -1;
        }

        final int count0 = (int) ceil(count / 2F);

        final int buttonIndex0 = findTouchedButtonIndexFromXy(paddingStartX, paddingStartY, x, y);
        if (buttonIndex0 >= 0 && buttonIndex0 < count0) {
            return buttonIndex0;
        }

        final float x1 = paddingStartX + buttonRadius + buttonHorizontalMargin;
        final float y1 = paddingStartY + (buttonRadius + buttonVerticalMargin) * 2;

        final int buttonIndex1 = findTouchedButtonIndexFromXy(x1, y1, x, y);
        if (buttonIndex1 >= 0 && count0 + buttonIndex1 < count) {
            return count0 + buttonIndex1;
        }

        return -1;
    }

    /**
     * Chooses the column from the step width 2 × (radius + margin), then accepts the point only if
     * it lies strictly inside that column's circle, so touches in gaps or above or below the row
     * give -1. Example r=20, m=5: x = rowStartX+70 gives column floor(70/50) = 1, centred at
     * rowStartX+70, a hit.
     */
    private int findTouchedButtonIndexFromXy(float rowStartX, float rowStartY, float x, float y) {
        final float indexX = (float) floor((x - rowStartX) / ((buttonRadius + buttonHorizontalMargin) * 2));
        // Points left of the row start give a negative column and miss.
        if (indexX < 0) {
            return -1;
        }

        final float cx = rowStartX + buttonRadius * (1 + indexX * 2) + buttonHorizontalMargin * indexX * 2;
        final float cy = rowStartY + buttonRadius;

        if (pow(x - cx, 2) + pow(y - cy, 2) < pow(buttonRadius, 2)) {
            return (int) indexX;
        }

        return -1;
    }

    /**
     * Null lists and sizes outside BeatKit's minimum and maximum counts are ignored without
     * notice. Otherwise the elements are copied into the view's own list under the lock, and
     * requestLayout is posted with the redraw because a new count can switch between one and two
     * rows and change the measured size.
     */
    public void changeBeats(List<Beat> beats) {
        if (beats == null || beats.size() < BeatKit.MIN_BEAT_COUNT || beats.size() > BeatKit.MAX_BEAT_COUNT) {
            return;
        }

        synchronized (this) {
            this.beats.clear();
            this.beats.addAll(beats);

            post(() -> {
                invalidate();
                requestLayout();
            });
        }
    }

    /**
     * Returns a new list built under the lock, so callers can iterate it while the view keeps
     * changing its own; the Beat elements are the same references.
     */
    public synchronized List<Beat> cloneBeats() {
        return new ArrayList<>(beats);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Notified after a tap changed one beat, from a runnable posted to the UI thread; changeBeats
     * does not trigger it.
     */
    public interface EventListener {

        void beatsChanged(BeatView beatView);

    }

}
