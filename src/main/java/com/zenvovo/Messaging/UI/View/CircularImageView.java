/*
 * Draws the view's drawable as a circle. invalidate() turns the current drawable into a bitmap.
 * onDraw() then fills a circle with a BitmapShader built from that bitmap, scaled to a square the
 * size of the canvas's shorter side. canvasSize and shader are shared between the two methods, and
 * the shader is rebuilt whenever that side length changes.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {
    private int 		        canvasSize;
    private BitmapShader 		shader;
    private Bitmap 				image;
    private Paint 				paint;
    private Paint 				paintBorder;
    private Paint 				paintSelectorBorder;

    public CircularImageView(Context context) {
        this(context, null);
        init(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * super.onDraw is not called, so ImageView's own drawable painting is skipped. Without a
     * bitmap of positive size, nothing is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (image == null){
            return;
        }

        if (this.image.getHeight() == 0 || this.image.getWidth() == 0){
            return;
        }

        int oldCanvasSize = canvasSize;
        canvasSize = canvas.getWidth();
        if (canvas.getHeight() < canvasSize){
            canvasSize = canvas.getHeight();
        }

        if (oldCanvasSize != canvasSize) {
            refreshBitmapShader();
        }

        paint.setShader(shader);

        // The circle sits in the top-left square. A 200x120 canvas gives size 120, centre (60,60)
        // and radius 60. Integer division turns a size of 101 into centre 50 and radius 50.
        canvas.drawCircle(canvasSize / 2, canvasSize / 2, canvasSize / 2, paint);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (null == getDrawable()){
            return;
        }

        image = drawableToBitmap(getDrawable());

        // Before the first draw, canvasSize is 0 and the shader is built in onDraw instead, since
        // scaling to 0 pixels would fail.
        if (shader == null && canvasSize <= 0){
            return;
        }else{
            refreshBitmapShader();
        }
    }
    
    public Bitmap drawableToBitmap(Drawable drawable) {
    	// as well `drawable` could be transformed into:
		// ColorDrawable, InsetDrawable, BitmapDrawable, NinePatchDrawable, VectorDrawable

        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        
        // Other drawables are rendered at their intrinsic size, which has to be positive for
        // createBitmap to accept it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        
        return bitmap;
    }
    
    public void refreshBitmapShader() {
        shader = new BitmapShader(Bitmap.createScaledBitmap(image, canvasSize, canvasSize, true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }
    
    
}
