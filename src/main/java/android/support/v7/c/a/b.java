package android.support.v7.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

/**
 * Stroked-path drawable that morphs three bars into an arrow as the progress k_2 goes from 0 to 1.
 * Every length and angle is a linear mix made by a(start, end, fraction).
 */
public class b
    extends Drawable
{
    /**
     * 45 degrees in radians. The arrow-head bars reach this angle at full progress.
     */
    private static final float b = (float)Math.toRadians(45D);
    private float c;
    private float e;
    private float d;
    private float l;
    private final Path h = new Path();
    private final Paint a_3 = new Paint();
    private float f;
    private final int i;
    private boolean g;
    private boolean j_2 = false;
    private int m = 2;
    private float k_2;

    public b(Context context)
    {
        a_3.setStyle(android.graphics.Paint.Style.STROKE);
        a_3.setStrokeJoin(android.graphics.Paint.Join.MITER);
        a_3.setStrokeCap(android.graphics.Paint.Cap.BUTT);
        a_3.setAntiAlias(true);
        // Values come from the theme's drawerArrowStyle, with the base style as fallback. Missing
        // attributes read as 0, except spinBars, which reads as true.
        TypedArray array = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        a(array.getColor(R.styleable.DrawerArrowToggle_color, 0));
        a(array.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F));
        a(array.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        b(Math.round(array.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
        // The same size is returned for intrinsic width and height, so the drawable is square.
        i = array.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        d = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
        c = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
        e = array.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
        array.recycle();
    }

    /**
     * Linear interpolation without clamping: a(2, 10, 0.25) = 4. Fractions outside 0..1
     * extrapolate.
     */
    private static float a(float start, float end, float fraction)
    {
        return ((end - start) * fraction + start);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect rect = getBounds();
        // whether the arrow is drawn mirrored (pointing to the right)
        boolean mirrored;
        // m = 0 is never mirrored and 1 is always mirrored. 3 mirrors in LTR (direction 0), and
        // any other value, including the default 2, mirrors in RTL.
        switch (m) {
        case 0:
            mirrored = false;
            break;

        case 1:
            mirrored = true;
            break;

        case 3:
            mirrored = DrawableCompat.getLayoutDirection(this) == 0;
            break;

        default:
            mirrored = DrawableCompat.getLayoutDirection(this) == 1;
            break;
        }
        // Diagonal of a square with side c: c = 6 gives about 8.49. The 45-degree head bar then
        // spans c horizontally and vertically.
        float headLength = (float)Math.sqrt(c * c * 2.0F);
        float headBarLength = a(d, headLength, k_2);
        float shaftLength = a(d, e, k_2);
        // At full progress the shaft is cut short by l at each end so its butt ends stay under the
        // head bars' stroke.
        float shaftInset = Math.round(a(0.0F, l, k_2));
        float headAngle = a(0.0F, b, k_2);
        float canvasRotation = a(mirrored ? 0.0F : -180F, mirrored ? 180F : 0.0F, k_2);
        float headDx = Math.round(headBarLength * Math.cos(headAngle));
        float headDy = Math.round(headBarLength * Math.sin(headAngle));
        h.rewind();
        // At progress 0 the outer bars sit gap + stroke width from the middle bar. At 1 they reach
        // -l, just across the centre line, so the head bars meet at the tip.
        float barOffset = a(this.f + a_3.getStrokeWidth(), -l, k_2);
        float arrowEdge = -shaftLength / 2.0F;
        h.moveTo(arrowEdge + shaftInset, 0.0F);
        h.rLineTo(shaftLength - shaftInset * 2.0F, 0.0F);
        h.moveTo(arrowEdge, barOffset);
        h.rLineTo(headDx, headDy);
        h.moveTo(arrowEdge, -barOffset);
        h.rLineTo(headDx, -headDy);
        h.close();
        // Paired with restore below so the translation and rotation do not leak into later drawing
        // on the canvas.
        canvas.save();
        float strokeWidth = a_3.getStrokeWidth();
        // Free height (height minus three strokes and two gaps) is integer-divided by 4 and
        // doubled to keep the bars on whole pixels. Height 48, stroke 2, gap 6: 30/4 = 7, times 2
        // is 14, plus 3 + 6 gives 23.
        float yOffset = (float)((float)((int)(rect.height() - 3F * strokeWidth - this.f * 2.0F) / 4 * 2)
                + (strokeWidth * 1.5D + this.f));
        canvas.translate(rect.centerX(), yOffset);
        // With spinning on, the canvas turns with progress; j_2 reverses the direction relative to
        // the mirrored case. Without spinning, a mirrored arrow is only flipped 180 degrees.
        if (g) {
            canvas.rotate((mirrored ^ j_2 ? -1 : 1) * canvasRotation);
        } else
        if (mirrored) {
            canvas.rotate(180F);
        }
        canvas.drawPath(h, a_3);
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return i;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return i;
    }

    @Override
    public int getOpacity()
    {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public void setAlpha(int i)
    {
        if (i != a_3.getAlpha()) {
            a_3.setAlpha(i);
            invalidateSelf();
        }
    }

    /**
     * Also recomputes l, which the shaft inset and bar offset depend on. Each setter skips
     * invalidation when the value is unchanged.
     */
    public void a(float f)
    {
        if (a_3.getStrokeWidth() != f) {
            a_3.setStrokeWidth(f);
            // Half the stroke times cos 45: a 4px stroke gives about 1.41px.
            l = (float)((double)(f / 2.0F) * Math.cos(b));
            invalidateSelf();
        }
    }

    public void a(int i)
    {
        if (i != a_3.getColor()) {
            a_3.setColor(i);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter)
    {
        a_3.setColorFilter(colorfilter);
        invalidateSelf();
    }

    public void b(boolean flag)
    {
        if (j_2 != flag) {
            j_2 = flag;
            invalidateSelf();
        }
    }

    public void b(float f)
    {
        if (f != this.f) {
            this.f = f;
            invalidateSelf();
        }
    }

    /**
     * Progress value, not clamped. Values beyond 0..1 extrapolate every interpolation in draw.
     */
    public void c(float f)
    {
        if (k_2 != f) {
            k_2 = f;
            invalidateSelf();
        }
    }

    public void a(boolean flag)
    {
        if (g != flag) {
            g = flag;
            invalidateSelf();
        }
    }
}
