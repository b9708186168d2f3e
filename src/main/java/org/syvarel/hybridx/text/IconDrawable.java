/*
 * A Drawable that draws a text string, such as icon-font glyphs, with its own TextPaint. The
 * constructor reads the theme's textAppearance for the starting size, typeface, style and colour.
 * Setters change the paint and rebuild a single StaticLayout sized to the text's natural width.
 * That size also serves as the intrinsic size. The current drawable state picks the colour from a
 * ColorStateList, and a separately set alpha replaces the colour's own alpha.
 */
package org.syvarel.hybridx.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class IconDrawable extends Drawable {
    private Resources resources;
    private TextPaint paint;
    private Path path;
    private CharSequence text;
    private Rect textBounds;
    private Layout.Alignment alignment;
    private StaticLayout layout;
    private static final int[] TEXT_ATTRS = new int[]{android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor};
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{android.R.attr.textAppearance};
    private ColorStateList textColors;
    /** The alpha given to setAlpha, or -1 for the text colour's own. */
    private int alpha = -1;

    public IconDrawable(Context context) {
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.text = "";
        this.resources = context.getResources();
        this.textBounds = new Rect();
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paint.density = this.resources.getDisplayMetrics().density;
        this.paint.setDither(true);
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // A value of -1 means the theme names no textAppearance, so every attribute keeps the
        // default set below.
        int textAppearanceId = styledAttrs.getResourceId(0, -1);
        styledAttrs.recycle();
        styledAttrs = null;
        if (textAppearanceId != -1) {
            styledAttrs = context.obtainStyledAttributes(textAppearanceId, TEXT_ATTRS);
        }

        // Defaults when the appearance leaves an attribute out: 15 raw pixels, no style and no
        // typeface index.
        int textSize = 15;
        int textStyle = -1;
        int typefaceIndex = -1;
        ColorStateList textColor = null;
        if (styledAttrs != null) {
            for (int i = 0; i < styledAttrs.getIndexCount(); ++i) {
                int attr = styledAttrs.getIndex(i);
                // getIndex gives positions in TEXT_ATTRS, so 0 to 3 stand for textSize, typeface,
                // textStyle and textColor.
                switch (attr) {
                    case 0:
                        textSize = styledAttrs.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        typefaceIndex = styledAttrs.getInt(attr, typefaceIndex);
                        break;
                    case 2:
                        textStyle = styledAttrs.getInt(attr, textStyle);
                        break;
                    case 3:
                        textColor = styledAttrs.getColorStateList(attr);
                        break;
                }
            }

            styledAttrs.recycle();
        }

        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }

        this.setTextColor(textColor);
        this.applyTextSize(textSize);
        // Index 1 maps to sans serif, 2 to serif and 3 to monospace. Any other value passes null,
        // which leaves the typeface choice to style alone.
        this.setTypeface(typefaceIndex == 1 ? Typeface.SANS_SERIF : (typefaceIndex == 2 ? Typeface.SERIF : (typefaceIndex == 3 ? Typeface.MONOSPACE : null)), textStyle);
    }

    public void setText(CharSequence text) {
        // A null text is stored as "", so layout and drawing always have a CharSequence.
        this.text = text == null ? "" : text;
        this.updateLayout();
    }

    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        int saveCount = canvas.save();
        // Drawing is shifted to the bounds' top-left, so the layout and path are drawn at the
        // drawable's bounds, not the canvas origin.
        canvas.translate(bounds.left, bounds.top);
        if (this.path == null) {
            this.layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(this.text.toString(), this.path, 0.0F, 0.0F, this.paint);
        }

        canvas.restoreToCount(saveCount);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getIntrinsicHeight() {
        // -1 is the Drawable signal for having no intrinsic size, returned while textBounds is
        // empty.
        return this.textBounds.isEmpty() ? -1 : this.textBounds.bottom - this.textBounds.top;
    }

    public int getIntrinsicWidth() {
        return this.textBounds.isEmpty() ? -1 : this.textBounds.right - this.textBounds.left;
    }

    public boolean isStateful() {
        return this.textColors.isStateful();
    }

    /**
     * New bounds overwrite textBounds, so from then on the intrinsic size follows the bounds until
     * updateLayout resets it to the text size.
     */
    protected void onBoundsChange(Rect bounds) {
        this.textBounds.set(bounds);
    }

    protected boolean onStateChange(int[] state) {
        return this.applyState(state);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // The value is also stored in alpha, so applyState keeps using it when the state or colour
        // changes later.
        if (this.paint.getAlpha() != alpha) {
            this.paint.setAlpha(alpha);
        }

    }

    public void setColorFilter(ColorFilter colorFilter) {
        if (this.paint.getColorFilter() != colorFilter) {
            this.paint.setColorFilter(colorFilter);
        }

    }

    public void setTextSize(int unit, float size) {
        // The unit and size become pixels using the display metrics. For example, 24 in
        // TypedValue.COMPLEX_UNIT_SP at scaledDensity 2 gives 48 px.
        float px = TypedValue.applyDimension(unit, size, this.resources.getDisplayMetrics());
        this.applyTextSize(px);
    }

    private void applyTextSize(float px) {
        // An unchanged size skips the layout rebuild and the invalidation.
        if (px != this.paint.getTextSize()) {
            this.paint.setTextSize(px);
            this.updateLayout();
        }

    }

    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            this.updateLayout();
        }

    }

    public void setTypeface(Typeface typeface) {
        if (this.paint.getTypeface() != typeface) {
            this.paint.setTypeface(typeface);
            this.updateLayout();
        }

    }

    public void setTypeface(Typeface typeface, int style) {
        // With a style set, the typeface is derived from it, and only the style bits the resulting
        // font lacks are faked. For BOLD_ITALIC (3) on a font whose style is BOLD (1), need is 3 &
        // ~1 = 2, so italic gets a -0.25 skew and bold is not faked.
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }

            this.setTypeface(typeface);
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            this.paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            this.paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
        } else {
            // Without a style, any earlier fake bold or skew is cleared before the plain typeface
            // is applied.
            this.paint.setFakeBoldText(false);
            this.paint.setTextSkewX(0.0F);
            this.setTypeface(typeface);
        }

    }

    public void setTextColor(int color) {
        this.setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList colors) {
        this.textColors = colors;
        // The new colours are applied at once for the drawable's current state.
        this.applyState(this.getState());
    }

    private void updateLayout() {
        if (this.path != null) {
            // Drawing along a path needs no layout, so the bounds are cleared and the intrinsic
            // size becomes -1.
            this.layout = null;
            this.textBounds.setEmpty();
        } else {
            // The layout width is the rounded-up natural width of the text, so a line only breaks
            // where the text has line breaks. textBounds then matches the layout's size.
            int width = (int) Math.ceil(Layout.getDesiredWidth(this.text, this.paint));
            this.layout = new StaticLayout(this.text, this.paint, width, this.alignment, 1.0F, 0.0F, false);
            this.textBounds.set(0, 0, this.layout.getWidth(), this.layout.getHeight());
        }

        this.invalidateSelf();
    }

    private boolean applyState(int[] state) {
        // If no colour matches the state, -1 (opaque white, 0xFFFFFFFF) is used.
        int color = this.textColors.getColorForState(state, -1);
        if (this.alpha >= 0) {
            // The stored alpha replaces the top byte. For example, 0x80FF0000 with alpha 255
            // becomes 0xFFFF0000.
            color = (color & 0xFFFFFF) | (this.alpha << 24);
        }
        if (this.paint.getColor() != color) {
            this.paint.setColor(color);
            // true tells onStateChange that the colour changed and the drawable needs redrawing.
            return true;
        } else {
            return false;
        }
    }
}
