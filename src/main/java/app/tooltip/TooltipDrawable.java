package app.tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.shape.MarkerEdgeTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.OffsetEdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearance;

/**
 * Tooltip background shape with an arrow on its bottom edge and centred text. It tracks an anchor
 * view's screen position so the body can be shifted to stay inside the anchor window's visible
 * frame.
 */
public class TooltipDrawable extends MaterialShapeDrawable implements TextDrawableHelper.TextDrawableDelegate {

  private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_Tooltip;
  private static final int DEF_STYLE_ATTR = R.attr.tooltipStyle;

  // Appearance
  private final Context context;
  private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
  private final TextDrawableHelper textDrawableHelper =
      new TextDrawableHelper(this);
  /**
   * Re-reads the anchor's screen position after every layout of the anchor view. detachFromView
   * must be given the same view to stop these updates.
   */
  private final View.OnLayoutChangeListener layoutChangeListener =
      new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
          updateAnchorPosition(view);
        }
      };

  private int horizontalPadding;
  private int minWidth;
  private int minHeight;
  private int edgePadding;
  private int arrowSize;

  // Horizontal position of the anchor view on screen
  private int anchorX;

  // Visible display frame of the anchor's window
  private final Rect displayFrame = new Rect();

  // Text
  private CharSequence text;

  /**
   * Pivots are fractions of the bounds; draw converts them to pixels on every call.
   */
  private float scaleX = 1f;
  private float scaleY = 1f;
  private final float pivotX = 0.5f;
  private float pivotY = 0.5f;
  private float alpha = 1f;

  private TooltipDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    this.context = context;

    // Initiate text
    textDrawableHelper.getTextPaint().density = context.getResources().getDisplayMetrics().density;
    // Centre alignment makes the x passed to drawText the middle of the text, so drawTooltipText
    // can pass bounds.centerX().
    textDrawableHelper.getTextPaint().setTextAlign(Paint.Align.CENTER);
  }

  /**
   * Returns the horizontal offset for the arrow. May be used to calculate the triangle anchor's
   * position.
   */
  private float getHorizontalOffset() {
    // The tooltip's screen edges are anchorX plus the bounds edges. A negative value means the
    // right edge passes the frame's right side minus edgePadding. For example, frame right 1080,
    // anchorX 900, bounds right 200 and edgePadding 16 give -36, a 36 px shift left.
    int anchorOffsetToRightEdge = displayFrame.right - getBounds().right - anchorX - edgePadding;
    int anchorOffsetToLeftEdge = displayFrame.left - getBounds().left - anchorX + edgePadding;
    // The right edge is checked first, so a tooltip wider than the frame is aligned to the right
    // limit.
    if (anchorOffsetToRightEdge < 0) {
      return anchorOffsetToRightEdge;
    } else if (anchorOffsetToLeftEdge > 0) {
      return anchorOffsetToLeftEdge;
    }
    return 0;
  }

  private float getTextVerticalCenterOffset() {
    textDrawableHelper.getTextPaint().getFontMetrics(fontMetrics);
    // ascent is negative and descent positive, so this is the middle of the glyph box relative to
    // the baseline. For example, ascent -28 and descent 8 give -10, putting the baseline 10 px
    // below centerY.
    return (fontMetrics.descent + fontMetrics.ascent) / 2.0f;
  }

  private float getCenteredTextY(Rect bounds) {
    return bounds.centerY() - getTextVerticalCenterOffset();
  }

  /**
   * Creates an TooltipDrawable from attributes specified in an XML file.
   *
   * @param context The Context the TooltipDrawable is associated with.
   * @param attrs The attributes of the XML tag that is inflating the TooltipDrawable.
   * @param defStyleAttr An attribute in the current theme that contains a reference to a style
   *     resource that supplies default values for the TooltipDrawable. Can be 0 to not look for
   *     defaults.
   * @param defStyleRes A resource identifier of a style resource that supplies default values for
   *     the TooltipDrawable, used only if defStyleAttr is 0 or can not be found in the theme. Can
   *     be 0 to not look for defaults.
   * @return The TooltipDrawable.
   */
  public static TooltipDrawable create(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TooltipDrawable tooltip = new TooltipDrawable(context, attrs, defStyleAttr, defStyleRes);
    // loadAttributes uses the context field set in the constructor, so it can only run after
    // construction.
    tooltip.loadAttributes(attrs, defStyleAttr, defStyleRes);
    return tooltip;
  }

  private EdgeTreatment createArrowEdgeTreatment() {
    // The arrow moves opposite to the body shift so its tip stays over the anchor.
    float arrowOffset = -getHorizontalOffset();
    float maxArrowOffset =
        (float) (getBounds().width() - arrowSize * Math.sqrt(2.0)) / 2.0f;
    // Keeps arrowSize·√2 of the width clear of the arrow offset: width 200 and arrowSize 10 allow
    // about ±92.9. When the width is below arrowSize·√2, as with empty bounds, the range inverts
    // and the result is maxArrowOffset, which is negative.
    arrowOffset = Math.min(Math.max(arrowOffset, -maxArrowOffset), maxArrowOffset);
    return new OffsetEdgeTreatment(new MarkerEdgeTreatment(arrowSize), arrowOffset);
  }

  private void drawTooltipText(Canvas canvas) {
    if (text == null) {
      return;
    }

    Rect bounds = getBounds();
    int centerY = (int) getCenteredTextY(bounds);

    if (textDrawableHelper.getTextAppearance() != null) {
      textDrawableHelper.getTextPaint().drawableState = getState();
      textDrawableHelper.updateTextPaintDrawState(context);

      // Applied after updateTextPaintDrawState, which sets the paint colour from the appearance
      // and would overwrite an earlier alpha.
      textDrawableHelper.getTextPaint().setAlpha((int) (255 * alpha));
    }

    canvas.drawText(text, 0, text.length(), bounds.centerX(), centerY, textDrawableHelper.getTextPaint());
  }

  private float getTextWidth() {
    // Null text measures 0, so the intrinsic width falls back to padding or minWidth.
    return text == null ? 0 : textDrawableHelper.getTextWidth(text.toString());
  }

  private void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray attributes =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            R.styleable.Tooltip,
            defStyleAttr,
            defStyleRes);

    // Must be read before createArrowEdgeTreatment below. Bounds are usually still empty here, and
    // onBoundsChange rebuilds the edge later.
    arrowSize = context.getResources().getDimensionPixelSize(R.dimen.mtrl_tooltip_arrowSize);

    setShapeAppearanceModel(getShapeAppearanceModel().toBuilder().setBottomEdge(createArrowEdgeTreatment()).build());

    setText(attributes.getText(R.styleable.Tooltip_android_text));

    TextAppearance textAppearance =
        MaterialResources.getTextAppearance(context, attributes, R.styleable.Tooltip_android_textAppearance);
    // The textColor override only takes effect when a text appearance was resolved.
    if (textAppearance != null && attributes.hasValue(R.styleable.Tooltip_android_textColor)) {
      textAppearance.setTextColor(
          MaterialResources.getColorStateList(context, attributes, R.styleable.Tooltip_android_textColor));
    }
    setTextAppearance(textAppearance);

    int foregroundColor = MaterialColors.getColor(context, R.attr.colorOnBackground, TooltipDrawable.class
            .getCanonicalName());
    int tooltipBgColor = MaterialColors.getColor(context, android.R.attr.colorBackground, TooltipDrawable.class
            .getCanonicalName());
    // Default fill is colorBackground at alpha 229 (0.9·255 truncated) layered with
    // colorOnBackground at alpha 153. It is used only when backgroundTint is absent.
    int defaultBackgroundTint =
        MaterialColors.layer(
            ColorUtils.setAlphaComponent(tooltipBgColor, (int) (0.9f * 255)),
            ColorUtils.setAlphaComponent(foregroundColor, (int) (0.6f * 255)));
    ColorStateList backgroundFillColor =
        ColorStateList.valueOf(
            attributes.getColor(
                R.styleable.Tooltip_backgroundTint,
                defaultBackgroundTint));
    setFillColor(backgroundFillColor);

    int surfaceContrastColor =
            MaterialColors.getColor(context, R.attr.colorSurface, TooltipDrawable.class
                    .getCanonicalName());
    ColorStateList strokeColor = ColorStateList.valueOf(surfaceContrastColor);
    setStrokeColor(strokeColor);

    horizontalPadding =
        attributes.getDimensionPixelSize(
            R.styleable.Tooltip_android_padding, 0);
    minWidth =
        attributes.getDimensionPixelSize(
            R.styleable.Tooltip_android_minWidth, 0);
    minHeight =
        attributes.getDimensionPixelSize(
            R.styleable.Tooltip_android_minHeight, 0);
    edgePadding =
        attributes.getDimensionPixelSize(
            R.styleable.Tooltip_android_layout_margin, 0);

    // The TypedArray must not be read after recycling, so every attribute is fetched above.
    attributes.recycle();
  }

  private void updateAnchorPosition(View parent) {
    int[] windowLocation = new int[2];
    parent.getLocationOnScreen(windowLocation);
    anchorX = windowLocation[0];

    // Recalculate the visible display frame of the window.
    parent.getWindowVisibleDisplayFrame(displayFrame);
  }

  @Override
  public void onTextSizeChange() {
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();

    float horizontalOffset = this.getHorizontalOffset();
    // Raises the drawing by arrowSize·(√2−1), about 4.14 px for arrowSize 10.
    float verticalOffset = (float) -(arrowSize * Math.sqrt(2.0) -
        arrowSize);

    float pivotX = getBounds().left + getBounds().width() * this.pivotX;
    float pivotY = getBounds().top + getBounds().height() * this.pivotY;

    // Scaling comes before the translation, so the offsets shrink with the reveal scale. save and
    // restore keep both transforms off the caller's canvas.
    canvas.scale(scaleX, scaleY, pivotX, pivotY);
    canvas.translate(horizontalOffset, verticalOffset);
    super.draw(canvas);
    drawTooltipText(canvas);
    canvas.restore();
  }

  @Override
  public int getIntrinsicHeight() {
    // No vertical padding is added: the height is the text size or minHeight, whichever is larger.
    return (int) Math.max(textDrawableHelper.getTextPaint().getTextSize(), minHeight);
  }

  @Override
  public int getIntrinsicWidth() {
    // Padding counts on both sides: padding 16, text width 100 and minWidth 88 give 132.
    return (int) Math.max(2 * horizontalPadding + getTextWidth(), minWidth);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // The arrow clamp depends on the width, so the edge is rebuilt for every new bounds.
    EdgeTreatment arrowEdgeTreatment = createArrowEdgeTreatment();
    setShapeAppearanceModel(getShapeAppearanceModel().toBuilder().setBottomEdge(arrowEdgeTreatment).build());
  }

  @Override
  public boolean onStateChange(int[] state) {
    return super.onStateChange(state);
  }

  /**
   * Detaches the drawable from the view.
   *
   * @param view The view from which this drawable should be detached.
   */
  public void detachFromView(View view) {
    if (view == null) {
      return;
    }
    view.removeOnLayoutChangeListener(layoutChangeListener);
  }

  /**
   * Attaches the drawable to its anchor view.
   *
   * @param view The anchor view to which the tooltip is attached; ignored if null.
   */
  public void attachToView(View view) {
    if (view == null) {
      return;
    }

    // Reads the position at once so drawing before the first layout pass does not use stale anchor
    // values.
    updateAnchorPosition(view);
    view.addOnLayoutChangeListener(layoutChangeListener);
  }

  public void setRevealProgress(float progress) {
    // Moves the vertical pivot below the bottom edge, towards the arrow; it is not reset
    // afterwards. Scale follows progress linearly, so 0 draws nothing and 1 is full size.
    pivotY = 1.2f;
    scaleX = progress;
    scaleY = progress;
    alpha = AnimationUtils.lerp(0, 1, .19f, 1, progress);
    invalidateSelf();
  }

  public void setText(CharSequence text) {
    if (!TextUtils.equals(this.text, text)) {
      this.text = text;
      // Forces the helper to remeasure so getIntrinsicWidth sees the new text width.
      textDrawableHelper.setTextWidthDirty(true);
      invalidateSelf();
    }
  }

  public void setTextAppearance(TextAppearance textAppearance) {
    textDrawableHelper.setTextAppearance(textAppearance, context);
  }

}
