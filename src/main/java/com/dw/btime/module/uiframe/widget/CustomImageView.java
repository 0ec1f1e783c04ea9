/*
 * Draws its image masked to a circle, a rounded rectangle or an oval, with an optional border
 * stroked inside the shape, or as a plain image view when the type is normal. The constructor
 * reads the shape and border from XML attributes, and the setTypeX methods switch shape at runtime
 * and post a redraw. onDraw fills a white mask shape in an offscreen layer and draws the drawable
 * with its paint set to SRC_IN, so only pixels inside the mask remain. It then strokes the border
 * on top, clears the transfer mode from the drawable's paint and merges the layer back.
 */
package com.dw.btime.module.uiframe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dw.btime.module.uiframe.R;

import java.lang.reflect.Field;

public class CustomImageView extends AppCompatImageView {
    /**
     * Values of mType, read from the imgType attribute; any other stored value makes onDraw throw.
     */
    public static final int TYPE_NORMAL=0x0;
    public static final int TYPE_CIRCLE=0x1;
    public static final int TYPE_ROUND_RECT=0x2;
    public static final int TYPE_OVAL=0x3;

    private int mType;
    private Paint mPaint;
    private RectF mRectF;
    /**
     * One SRC_IN mode, put on the drawable's own paint only while onDraw runs.
     */
    private PorterDuffXfermode xfermode;

    /**
     * The value -1 means "not set". For a circle it falls back to half the shorter side. For an
     * oval, a radius of -1 or 0 draws the image unmasked.
     */
    private int mRadius=-1;
    /**
     * Corner radius in pixels; 0 or less masks to a sharp rectangle and draws no border.
     */
    private int mCorner=0;
    /**
     * Oval half-axes measured from the view centre; the oval and its border are drawn only when
     * both are positive, otherwise the mask is the full rectangle.
     */
    private int mVerRadius=-1;
    private int mHorRadius=-1;
    /**
     * Border stroke width in pixels, 0 for none; strokes are inset by half the width so they stay
     * inside the shape.
     */
    private int mBorderWidth;
    private int mBorderColor;

    public CustomImageView(Context context) {
        this(context,null);
    }
    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }
    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the attribute for the chosen type is read, so the other shape fields keep their
        // defaults; the array must be recycled once read.
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.CustomImageView,defStyleAttr,0);
        mType=ta.getInt(R.styleable.CustomImageView_imgType,TYPE_NORMAL);
        switch (mType){
            case TYPE_CIRCLE:
                mRadius=ta.getDimensionPixelOffset(R.styleable.CustomImageView_radius, -1);
                break;
            case TYPE_ROUND_RECT:
                mCorner=ta.getDimensionPixelOffset(R.styleable.CustomImageView_corner,0);
                break;
            case TYPE_OVAL:
                mVerRadius=ta.getDimensionPixelOffset(R.styleable.CustomImageView_vertical_radius,-1);
                mHorRadius=ta.getDimensionPixelOffset(R.styleable.CustomImageView_horizontal_radius,-1);
                break;
        }
        mBorderWidth=ta.getDimensionPixelOffset(R.styleable.CustomImageView_border_width,0);
        mBorderColor=ta.getColor(R.styleable.CustomImageView_border_color, Color.WHITE);
        ta.recycle();
        // One paint serves both the mask fill and the border stroke, so onDraw sets its style and
        // colour before each use.
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        xfermode=new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mType==TYPE_NORMAL){
            super.onDraw(canvas);
        }else{
            int width=getMeasuredWidth();
            int height=getMeasuredHeight();
            float cx=width/2f;
            float cy=height/2f;
            // The offscreen layer makes SRC_IN composite against the mask only, not against
            // whatever lies beneath the view; every exit restores to saveCount.
            int saveCount=canvas.saveLayer(0,0,width,height,null);
            // The rect is reused across draws and reset each time, because the oval and border
            // branches overwrite it.
            if(mRectF==null){
                mRectF=new RectF(0,0,width,height);
            }else{
                mRectF.set(0,0,width,height);
            }
            // draw the mask shape, the drawable is then composited into it with SRC_IN
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            if(mType==TYPE_CIRCLE){
                // For a 200x120 view with radius -1, the radius is min(100, 60) = 60, a circle
                // centred at (100, 60).
                float radius=mRadius==-1?Math.min(cx,cy):mRadius;
                canvas.drawCircle(cx,cy,radius,mPaint);
            }else if(mType==TYPE_ROUND_RECT){
                if(mCorner>0){
                    canvas.drawRoundRect(mRectF,mCorner,mCorner,mPaint);
                }else{
                    canvas.drawRect(mRectF,mPaint);
                }
            }else if(mType==TYPE_OVAL){
                if(mVerRadius>0&&mHorRadius>0){
                    // With horizontal 80 and vertical 50 in a 200x120 view, the oval's bounds are
                    // (20, 10, 180, 110); the layer clips any part past the view.
                    mRectF.set(cx-mHorRadius,cy-mVerRadius,cx+mHorRadius,cy+mVerRadius);
                    canvas.drawOval(mRectF, mPaint);
                }else{
                    canvas.drawRect(mRectF,mPaint);
                }
            }else{
                throw new RuntimeException("Unsupported Type For CustomImageView : "+mType);
            }

            Drawable drawable=getDrawable();
            // With no drawable, only the white mask is left in the layer, so the bare shape shows.
            if(drawable==null){
                canvas.restoreToCount(saveCount);
                return;
            }
            Paint drawablePaint=null;
            // The mask applies only when the drawable's paint can be reached; a ColorDrawable's
            // paint is read from its private field, and if that fails the stack trace is printed
            // and the drawable is drawn without SRC_IN.
            if(drawable instanceof BitmapDrawable){
                drawablePaint=((BitmapDrawable) drawable).getPaint();
                drawablePaint.setXfermode(xfermode);
            }else if(drawable instanceof ColorDrawable){
                try {
                    Field field=ColorDrawable.class.getDeclaredField("mPaint");
                    field.setAccessible(true);
                    drawablePaint=(Paint) field.get(drawable);
                    drawablePaint.setXfermode(xfermode);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // These steps follow ImageView's own drawing of its drawable: clip to padding if
            // asked, shift by the padding, then apply the image matrix.
            Matrix matrix=getImageMatrix();
            final int paddingTop=getPaddingTop();
            final int paddingLeft=getPaddingLeft();
            final int paddingRight=getPaddingRight();
            final int paddingBottom=getPaddingBottom();
            final boolean cropToPadding=getCropToPadding();
            final int scrollX=getScrollX();
            final int scrollY=getScrollY();
            final int left=getLeft();
            final int right=getRight();
            final int bottom=getBottom();
            final int top=getTop();

            canvas.save();
            // With no matrix and no top or left padding, the drawable is drawn at the origin with
            // no transform.
            if (matrix == null &&
                    paddingTop == 0 && paddingLeft == 0) {
                drawable.draw(canvas);
            } else {
                if (cropToPadding) {
                    canvas.clipRect(scrollX + paddingLeft, scrollY + paddingTop,
                            scrollX + right - left - paddingRight,
                            scrollY + bottom - top - paddingBottom);
                }

                canvas.translate(paddingLeft, paddingTop);

                if (matrix != null) {
                    canvas.concat(matrix);
                }
                drawable.draw(canvas);
            }
            canvas.restore();

            // The border is drawn after the canvas.restore, in view coordinates, with mPaint
            // carrying no transfer mode, so it sits on top of the image.
            if(mBorderWidth>0){
                mPaint.setStrokeWidth(mBorderWidth);
                mPaint.setColor(mBorderColor);
                mPaint.setStyle(Paint.Style.STROKE);
                if(mType==TYPE_CIRCLE){
                    float radius=mRadius==-1?Math.min(cx,cy):mRadius;
                    if(radius>mBorderWidth){
                        // With radius 60 and width 4, the stroke is centred on radius 58, so its
                        // outer edge meets 60; no border is drawn unless the radius exceeds the
                        // width.
                        canvas.drawCircle(cx,cy,radius-mBorderWidth/2f,mPaint);
                    }
                }else if(mType==TYPE_ROUND_RECT){
                    if(mCorner>0){
                        mRectF.set(0+mBorderWidth/2f,0+mBorderWidth/2f,width-mBorderWidth/2f,height-mBorderWidth/2f);
                        canvas.drawRoundRect(mRectF, mCorner, mCorner, mPaint);

                    }
                }else if(mType==TYPE_OVAL){
                    if(mVerRadius>0&&mHorRadius>0){
                        mRectF.set(cx-mHorRadius+mBorderWidth/2f,cy-mVerRadius+mBorderWidth/2f,cx+mHorRadius-mBorderWidth/2f,cy+mVerRadius-mBorderWidth/2f);
                        canvas.drawOval(mRectF, mPaint);
                    }
                }
            }

            // The paint belongs to the drawable, so SRC_IN is cleared to keep later draws of that
            // drawable outside this view unmasked.
            if(drawablePaint!=null){
                drawablePaint.setXfermode(null);
            }
            canvas.restoreToCount(saveCount);
        }
    }
    /**
     * postInvalidate may be called from any thread; the other shape fields keep their last values.
     */
    public void setTypeCircle(int radius){
        mType=TYPE_CIRCLE;
        mRadius=radius;
        postInvalidate();
    }
    /**
     * Redraws only when the type actually changes.
     */
    public void setTypeNormal(){
        if(mType!=TYPE_NORMAL){
            mType=TYPE_NORMAL;
            postInvalidate();
        }
    }
    public void setTypeRoundRect(int corner){
        mType=TYPE_ROUND_RECT;
        mCorner=corner;
        postInvalidate();
    }
    public void setTypeOval(int vertical,int horizontal){
        mType=TYPE_OVAL;
        mVerRadius=vertical;
        mHorRadius=horizontal;
        postInvalidate();
    }


}
