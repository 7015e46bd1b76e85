/*
 * Crops a bitmap for Picasso so that chosen corners are rounded and the rest stay square. The
 * constructor takes a corner bit mask and a radius in pixels; transform then builds one path from
 * four corner pieces, four edge strips and a centre rectangle. It fills that path with the source
 * image through a shader, so pixels outside the path stay transparent.
 */
package com.evtator.smartcampus.mainui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

// 部分角可圆
public class RoundTransform implements Transformation {
    /**
     * type_param is a combination of the corner flags below, and radius_param is the corner radius
     * in pixels; a radius of at most half the width and height keeps the strips from overlapping.
     */
    public RoundTransform(int type_param, int radius_param) {
        mType = type_param;
        mRadius = radius_param;

    }

    /**
     * Each corner has its own bit, so side and ALL values are ORs of corners: TOP is 0x01|0x04 =
     * 0x05, and LEFT (0x03) is LEFT_TOP|LEFT_BOTTOM.
     */
    public static final int LEFT_TOP = 0x01;
    public static final int LEFT_BOTTOM = 0x02;
    public static final int LEFT = 0x03;
    public static final int RIGHT_TOP = 0x04;
    public static final int TOP = LEFT_TOP|RIGHT_TOP;   // 上面的方向
    public static final int RIGHT_BOTTOM = 0x08;
    public static final int RIGHT = RIGHT_TOP|RIGHT_BOTTOM;// 右侧的方向
    public static final int BOTTOM = LEFT_BOTTOM|RIGHT_BOTTOM;// 下方的方向
    public static final int ALL = 0x0F;
    private static final String TAG = "RoundTransform";

    /**
     * The ALL default is always replaced, because the only constructor assigns mType.
     */
    private int mType = ALL; // 圆角的方向
    private int mRadius; // 圆角的弧度

    // 转换图像
    @Override
    public Bitmap transform(Bitmap source) {
        // A null source gives a null result instead of an empty bitmap.
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();

        // ARGB_8888 gives the result an alpha channel, so the area the path leaves out, such as
        // the part of a rounded corner outside the arc, stays transparent.
        Bitmap squaredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);


        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // With the bitmap shader, the fill paints the source pixel at the same coordinates, so the
        // paint colour never shows.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);


        Path p = new Path();

        // A selected corner gets a wedge: moveTo the arc centre, then arcTo with forceMoveTo
        // false, which draws a line to the arc start and sweeps 90 degrees; the fill closes the
        // wedge. An unselected corner gets a full radius-by-radius square. For example, with type
        // TOP, the two top corners are wedges and the two bottom corners are squares.
        if((mType & LEFT_TOP) == LEFT_TOP) {
            p.moveTo(mRadius, mRadius);
            p.arcTo(new RectF(0, 0, mRadius *2, mRadius *2), 180, 90, false);
        } else {
            p.addRect(0, 0, mRadius, mRadius, Path.Direction.CW);
        }
        // The top strip lies between the corners. With radius 10 and width 100 it spans x 10 to 90
        // and y 0 to 10.
        p.addRect(mRadius,0, width- mRadius, mRadius, Path.Direction.CW);

        if((mType & RIGHT_TOP) == RIGHT_TOP) {
            p.moveTo(width- mRadius, mRadius);
            p.arcTo(new RectF(width- mRadius *2,0, width, mRadius *2), 270, 90, false);
        } else {
            p.addRect(width- mRadius,0, width, mRadius, Path.Direction.CW);
        }
        p.addRect(width- mRadius, mRadius, width, height- mRadius, Path.Direction.CW);

        if((mType & RIGHT_BOTTOM) == RIGHT_BOTTOM) {
            p.moveTo(width- mRadius, height- mRadius);
            p.arcTo(new RectF(width- mRadius *2, height- mRadius *2, width, height), 0, 90, false);
        } else {
            p.addRect(width- mRadius, height- mRadius, width, height, Path.Direction.CW);
        }
        p.addRect(mRadius, height- mRadius, width- mRadius, height, Path.Direction.CW);

        if((mType & LEFT_BOTTOM) == LEFT_BOTTOM) {
            p.moveTo(mRadius, height- mRadius);
            p.arcTo(new RectF(0, height- mRadius *2, mRadius *2, height), 90, 90, false);
        } else {
            p.addRect(0, height- mRadius, mRadius, height, Path.Direction.CW);
        }
        p.addRect(0, mRadius, mRadius, height- mRadius, Path.Direction.CW);
        // The centre rectangle fills what the four strips and corners leave uncovered.
        p.addRect(mRadius, mRadius, width- mRadius, height- mRadius, Path.Direction.CW);

        Path path = new Path();
        RectF rectF = new RectF(0, 0, width, height);
        path.addRect(rectF, Path.Direction.CW);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        // The new bitmap holds the result.
        canvas.drawPath(p, paint);
        return squaredBitmap;
    }


    /**
     * The key is the same string for every instance, whatever its corner type or radius.
     */
    @Override
    public String key() {
        return "roundtransform";
    }
}
