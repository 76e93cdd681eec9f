/*
 * Draws a half-circle gauge made of an arc, major and minor ticks, scale labels that follow the
 * arc, a unit caption, a needle and the current value in large text. onMeasure has to run before
 * onDraw, because it fixes the radius, the centre, the arc and label rectangles and the needle
 * length that drawing reads. setValue stores a new reading and requests a redraw. One Paint and
 * one Path are reused for every element, so each drawing step sets the paint state it needs.
 */
package com.fenbezo.mep;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

public class DashboardView1 extends View {

    private int startAngle = 180;      // 该两个参数限定了这是一个半圆仪表盘
    private int sweepAngle = 180;

    private int minValue = 0;           // 最小值
    private int maxValue = 2000;        // 最大值
    private int majorTickCount = 10;    // 大刻度的个数
    private int minorTicksPerMajor = 10; // 每个大刻度之间小刻度个数
    private String unit = "Lux";          // 单位字符
    private String[] scaleLabels;       // 刻度值标签（由minValue、maxValue和majorTickCount设置）
    private int value = minValue;          // 仪表的指针当前值
    private int radius;                 // 大弧半径（忽略paint.stroke的一半）
    private int padding;                // 四边内边距中的最大值
    private int strokeWidth;            // 大弧线宽
    private int tickInset;              // 大刻度向圆弧内缩进多少（小刻度为一半）
    private int textInset;              // 刻度值标签向圆弧内缩进多少
    private int needleTailLength;       // 指针尾部长度（从圆心往后）
    private int needleRadius;           // 指针最长半径（忽略paint.stroke的一半）

    private float centerX, centerY;     // 圆弧所在圆的中心（忽略paint.stroke的一半）
    /**
     * Shared by every drawing step. onDraw sets black again at its start because the pivot and the
     * value text leave the paint white or colorPrimary.
     */
    private Paint paint;
    private RectF arcBounds;            // 大弧外围矩形
    private Rect textBounds;            // 用于文本测量
    private Path path;
    private RectF textPathBounds;       // 放置刻度值标签的矩形
    /**
     * When true, onDraw prints the value under the centre and onMeasure measures a digit to
     * reserve height for it.
     */
    private boolean showValue = true;

    public DashboardView1(Context context) {
        this(context, null);
    }

    public DashboardView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The insets build on one another: major ticks reach strokeWidth + 8dp into the arc, and
        // labels start 2dp further in.
        strokeWidth = dpToPx(1);
        tickInset = strokeWidth + dpToPx(8);
        textInset = tickInset + dpToPx(2);
        needleTailLength = dpToPx(10);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        arcBounds = new RectF();
        path = new Path();
        textPathBounds = new RectF();
        textBounds = new Rect();

        // The labels use integer steps: (2000 - 0) / 10 = 200 gives the 11 strings 0, 200, ...,
        // 2000, one for each major tick with both ends included.
        scaleLabels = new String[majorTickCount + 1];
        for (int i = 0; i < scaleLabels.length; i++) {
            scaleLabels[i] = String.valueOf(minValue + i * ((maxValue - minValue) / majorTickCount));
        }
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Converts with the system display metrics rather than the view's context, and truncates
     * toward zero.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Angles are degrees measured clockwise from the positive x axis in screen coordinates, where
     * y grows downward. Every branch gives centerX + radius·cos(deg), centerY + radius·sin(deg),
     * so 270 gives the point straight above the centre. The result depends on centerX and centerY
     * as onMeasure last set them.
     */
    public float[] pointOnArc(int radius, float deg) {
        float[] ret = new float[2];
        double radian = Math.toRadians(deg);
        if (deg < 90) {
            ret[0] = (float) (centerX + Math.cos(radian) * radius);
            ret[1] = (float) (centerY + Math.sin(radian) * radius);
        } else if (deg == 90) {
            ret[0] = centerX;
            ret[1] = centerY + radius;
        } else if (deg > 90 && deg < 180) {
            radian = (180 - deg) * Math.PI / 180;
            ret[0] = (float) (centerX - Math.cos(radian) * radius);
            ret[1] = (float) (centerY + Math.sin(radian) * radius);
        } else if (deg == 180) {
            ret[0] = centerX - radius;
            ret[1] = centerY;
        } else if (deg > 180 && deg < 270) {
            radian = (deg - 180) * Math.PI / 180;
            ret[0] = (float) (centerX - Math.cos(radian) * radius);
            ret[1] = (float) (centerY - Math.sin(radian) * radius);
        } else if (deg == 270) {
            ret[0] = centerX;
            ret[1] = centerY - radius;
        } else {
            radian = (360 - deg) * Math.PI / 180;
            ret[0] = (float) (centerX + Math.cos(radian) * radius);
            ret[1] = (float) (centerY - Math.sin(radian) * radius);
        }
        return ret;
    }

    public int getRealTimeValue() {
        return this.value;
    }

    /**
     * Repeats and values below minValue are ignored. Values above maxValue clamp and show a toast
     * on every such call. postInvalidate, and posting the toast, allow calls from non-UI threads.
     */
    public void setValue(final Context context, int value) {
        if (this.value == value || value < minValue)
            return;

        if (value > maxValue) {
            this.value = maxValue;
            postInvalidate();
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "超過最大設定值", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        this.value = value;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // paint settings for the arc
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.black));

        // Android angles run clockwise from 3 o'clock, so starting at 180° and sweeping 180°
        // traces the upper half, from the left end over the top to the right end.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // 計算大刻度的起點、終點的xy座標
        double cosRetval = Math.cos(Math.toRadians(startAngle - 180));
        double sinRetval = Math.sin(Math.toRadians(startAngle - 180));

        float xStart = (float) (padding + strokeWidth + radius * (1 - cosRetval));
        float yStart = (float) (padding + strokeWidth + radius * (1 - sinRetval));
        float xStop = (float) (padding + strokeWidth + radius - (radius - tickInset) * cosRetval);
        float yStop = (float) (padding + strokeWidth + radius - (radius - tickInset) * sinRetval);

        // Each tick is not computed separately: the same segment is redrawn after the canvas is
        // rotated about the centre, and restore undoes the rotation before the next step.
        canvas.save();

        canvas.drawLine(xStart, yStart, xStop, yStop, paint);

        // 180 / 10 = 18° per major step, so the first line plus ten rotations gives 11 major ticks
        // with both ends included.
        float sweepPerTick = 1.0f * sweepAngle / majorTickCount;

        for (int i = 0; i < majorTickCount; i++) {
            canvas.rotate(sweepPerTick, centerX, centerY);
            canvas.drawLine(xStart, yStart, xStop, yStop, paint);
        }

        canvas.restore();

        // 畫各個精細刻度

        canvas.save();

        paint.setStrokeWidth(1);

        // single small ticks
        xStop = (float) (padding + strokeWidth + radius - (radius - tickInset / 2.0f) * cosRetval);
        yStop = (float) (padding + strokeWidth + radius - (radius - tickInset / 2.0f) * sinRetval);
        canvas.drawLine(xStart, yStart, xStop, yStop, paint);       // 畫了第一條

        // 180 / (10·10) = 1.8° per minor step. Positions 1 to 99 are visited and every tenth is
        // skipped, which leaves 90 minor lines between the majors.
        float sweepPerSmallTick = 1.0f * sweepAngle / (majorTickCount * minorTicksPerMajor);

        for (int i = 1; i < majorTickCount * minorTicksPerMajor; i++) {
            canvas.rotate(sweepPerSmallTick, centerX, centerY);
            if (i % minorTicksPerMajor != 0) { // if not a major tick
                canvas.drawLine(xStart, yStart, xStop, yStop, paint);
            }
        }

        canvas.restore();

        // 畫所有字

        paint.setTextSize(spToPx(11));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < scaleLabels.length; i++) {
            paint.getTextBounds(scaleLabels[i], 0, scaleLabels[i].length(), textBounds);

            // 將標籤寬度的一半換算成圓心角，使標籤居中對齊刻度
            float textAngle = (float) (180 * textBounds.width() / 2 / (Math.PI * (radius - textInset - textBounds.height())));
            path.reset();
            // sweepAngle / majorTickCount is integer division, 180 / 10 = 18, so label i starts at
            // 180 + 18·i minus its half-angle.
            path.addArc(textPathBounds, startAngle + i * (sweepAngle / majorTickCount) - textAngle, sweepAngle);

            canvas.drawTextOnPath(scaleLabels[i], path, 0, 0, paint);
        }

        if (!TextUtils.isEmpty(unit)) {
            paint.setTextSize(spToPx(18));// 單位字體的尺寸
            paint.setTextAlign(Paint.Align.CENTER);

            paint.getTextBounds(unit, 0, unit.length(), textBounds);
            // Centred horizontally, with the baseline a quarter of the width down plus the
            // caption's own height.
            canvas.drawText(unit, centerX, centerY / 2 + textBounds.height(), paint);
        }

        // 畫指針
        // draw the needle
        float valueAngle = startAngle + 1.0f * sweepAngle * (value - minValue) / (maxValue - minValue);
        int needleWidth = dpToPx(5);

        // The needle is a four-point polygon: two base points needleWidth to each side of the
        // centre, the tip at needleRadius, and a tail point behind the centre. It comes out filled
        // black because the label step left the paint in FILL style and nothing has changed the
        // colour since the arc.
        path.reset();
        float[] xy = pointOnArc(needleWidth, valueAngle - 90); // 左边
        path.moveTo(xy[0], xy[1]);
        xy = pointOnArc(needleRadius, valueAngle); // 尖端处
        path.lineTo(xy[0], xy[1]);
        xy = pointOnArc(needleWidth, valueAngle + 90); // 右边
        path.lineTo(xy[0], xy[1]);
        xy = pointOnArc(needleTailLength, valueAngle - 180);
        path.lineTo(xy[0], xy[1]);
        path.close();
        canvas.drawPath(path, paint);

        // draw the needle pivot.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, dpToPx(2), paint);

        if (showValue) {
            // show value below the center
            paint.setTextSize(spToPx(40));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            String valueTxt = String.valueOf(value);

            paint.getTextBounds(valueTxt, 0, valueTxt.length(), textBounds);

            // The baseline sits below the needle tail by twice the text height, so the number
            // clears the pivot.
            canvas.drawText(valueTxt, centerX, centerY + needleTailLength + textBounds.height() * 2, paint);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // All four paddings are set to the largest one, so the drawing area stays centred
        // horizontally.
        padding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(padding, padding, padding, padding);

        int desiredWidth = dpToPx(300);
        int width = resolveSize(desiredWidth, widthMeasureSpec);

        // For example, a width of 900px with padding 0 and strokeWidth 3px gives a radius of (900
        // - 0 - 6) / 2 = 447.
        radius = (width - padding * 2 - strokeWidth * 2) / 2;

        paint.setTextSize(spToPx(30));
        if (showValue){
            paint.getTextBounds("0", 0, "0".length(), textBounds);
        }else{
            // With showValue false, zero characters are measured, so the value text's height is
            // left out of desiredHeight.
            paint.getTextBounds("0", 0, 0, textBounds);
        }

        int desiredHeight = radius + strokeWidth * 2 + needleTailLength + textBounds.height() * 3;

        // 高度需容納圓弧的起點與終點
        // pointOnArc adds the centre of the last pass, so it is taken off to leave the offset.
        float[] xyStart = pointOnArc(radius, startAngle); // 起點
        float[] xyEnd = pointOnArc(radius, startAngle + sweepAngle); // 終點
        // For the 180° to 360° arc both ends lie level with the centre, so this gives radius +
        // 2·strokeWidth and desiredHeight is the larger value.
        float xyY = Math.max(xyStart[1] - centerY + radius + strokeWidth * 2, xyEnd[1] - centerY + radius + strokeWidth * 2);

        setMeasuredDimension(width, (int) Math.max(desiredHeight, xyY) + getPaddingTop() + getPaddingBottom());

        // 圓心
        centerX = centerY = getMeasuredWidth() / 2f;

        // Built from the width on both axes, so this square stays concentric with centerX and
        // centerY.
        arcBounds.set(getPaddingLeft() + strokeWidth,
                getPaddingTop() + strokeWidth,
                getMeasuredWidth() - getPaddingRight() - strokeWidth,
                getMeasuredWidth() - getPaddingBottom() - strokeWidth);

        paint.setTextSize(spToPx(10));
        paint.getTextBounds("0", 0, "0".length(), textBounds);

        // 刻度值标签所在的矩形
        textPathBounds.set(getPaddingLeft() + textInset + textBounds.height(),
                getPaddingTop() + textInset + textBounds.height(),
                getMeasuredWidth() - getPaddingRight() - textInset - textBounds.height(),
                getMeasuredWidth() - getPaddingBottom() - textInset - textBounds.height());

        // 指针长=大弧半径-内缩-刻度值标签本身高度-间隔
        needleRadius = radius - (textInset + textBounds.height() + dpToPx(5));
    }


}
