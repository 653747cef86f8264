/*
 * Draws two images scaled to the full display size, one over the other, split by a vertical panel
 * that the user drags sideways. Left of the panel the left image shows, across the panel it fades
 * out, and right of the panel the right image shows through. Constructors load and scale the
 * bitmaps, then init centres the panel and builds the masking shader. Touches that start inside
 * the panel feed horizontal deltas to dragAmount, which moves or clamps the panel, tells the
 * listener, rebuilds the shader and redraws.
 */
package vn.talrolor.imageswaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ImageSwapperView extends View {

    private Paint leftPaint;
    private Paint textPaint;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private BitmapShader leftBitmapShader;
    private Rect dragPanelRect;
    private Paint dragPanelPaint;
    private int width;
    private int height;
    /**
     * Last finger x seen during a drag, used to turn each move event into a delta; init starts it
     * at the horizontal centre.
     */
    private int x;

    private String detail;

    public OnSwapperListener getOnSwapperListener() {
        return onSwapperListener;
    }

    public void setOnSwapperListener(OnSwapperListener onSwapperListener) {
        this.onSwapperListener = onSwapperListener;
    }

    private OnSwapperListener onSwapperListener;
    public int getDragSwapperWidth() {
        return dragSwapperWidth;
    }

    /**
     * Panel width in pixels; the attribute constructor may replace it with the swapperWidth
     * dimension.
     */
    private int dragSwapperWidth = 300;

    private boolean isTouchDragPanel = false;

    private Bitmap swapperBitmap;
    private StaticLayout textLayout;
    private TextPaint swapperTextPaint;

    public ImageSwapperView(Context context) {
        super(context);
        width = (int)DensityUtil.getWidthInPx(context);
        height = (int)DensityUtil.getHeightInPx(context);
        Bitmap tmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image1);
        Bitmap tmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image2);
        // Both images are stretched to exactly width by height, so left and right pixels line up
        // at the same coordinates.
        leftBitmap = Bitmap.createScaledBitmap(tmp1, width, height, true);
        rightBitmap = Bitmap.createScaledBitmap(tmp2, width, height, true);
        init();
    }

    public ImageSwapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getRealSize(size);
        width = size.x;
        height = size.y;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageSwapperView, 0, 0);
        int leftResId = a.getResourceId(R.styleable.ImageSwapperView_leftDrawable, R.drawable.image1);
        int rightResId = a.getResourceId(R.styleable.ImageSwapperView_rightDrawable, R.drawable.image2);
        int swapperResId = a.getResourceId(R.styleable.ImageSwapperView_swapperDrawable, R.drawable.logo);

        Bitmap ori = BitmapFactory.decodeResource(context.getResources(), swapperResId);
        dragSwapperWidth = a.getDimensionPixelSize(R.styleable.ImageSwapperView_swapperWidth, 300);
        detail = a.getString(R.styleable.ImageSwapperView_swapperDetail);

        Bitmap tmp1 = BitmapFactory.decodeResource(context.getResources(), leftResId);
        Bitmap tmp2 = BitmapFactory.decodeResource(context.getResources(), rightResId);
        leftBitmap = Bitmap.createScaledBitmap(tmp1, width, height, true);
        rightBitmap = Bitmap.createScaledBitmap(tmp2, width, height, true);

        // Keeps the logo's aspect ratio at the panel width, multiplying before dividing so integer
        // division loses less; a 600x400 logo at width 300 gives 300*400/600 = 200.
        int newHeight = dragSwapperWidth * ori.getHeight() / ori.getWidth();
        swapperBitmap = Bitmap.createScaledBitmap(ori, dragSwapperWidth, newHeight, true);

        a.recycle();
        init();
    }

    public ImageSwapperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        leftPaint = new Paint();
        x = width/2;

        // Centres the panel on the view; with width 1080 and panel width 300 it spans 390 to 690,
        // full height.
        dragPanelRect = new Rect(x-dragSwapperWidth/2, 0, x+dragSwapperWidth/2, height);
        leftBitmapShader = new BitmapShader(leftBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        leftPaint.setShader(makeShader());
        dragPanelPaint = new Paint();
        dragPanelPaint.setColor(Color.BLACK);
        dragPanelPaint.setAlpha(75);
        textPaint = new Paint();
        textPaint.setTextSize(50);
        textPaint.setColor(Color.WHITE);

        swapperTextPaint = new TextPaint();
        swapperTextPaint.setTextSize(50);
        swapperTextPaint.setColor(Color.WHITE);

        // detail is null when no swapperDetail attribute was given
        textLayout = new StaticLayout(detail != null ? detail : "", swapperTextPaint, dragSwapperWidth, Layout.Alignment.ALIGN_CENTER, 1.2f, 1.0f, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int tx = (int) event.getX();
                int ty = (int) event.getY();
                // A drag starts only on a press inside the panel; otherwise later moves are
                // declined.
                if (dragPanelRect.contains(tx, ty)) {
                    isTouchDragPanel = true;
                    x = tx;
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouchDragPanel = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isTouchDragPanel) {
                    int currentX = (int) event.getX();
                    // Delta from the previous event, not from the press, so each move shifts the
                    // panel by the finger's step.
                    int dx =currentX - x;
                    dragAmount(true, dx);
                    // x follows the finger even when the panel is clamped at an edge, so reversing
                    // direction moves the panel again at once.
                    x = currentX;
                } else {
                    // Returning false lets the event go elsewhere when no panel drag is in
                    // progress.
                    return false;
                }
                break;
            }
        }
        return true;
    }
    /**
     * Set while the panel sits clamped at the left or right edge; in that state moves further
     * outward are ignored.
     */
    private boolean isInLeft = false;
    private boolean isInRight = false;
    public void dragAmount(boolean isTouch, int dx) {
        // Calls with isTouch false are skipped while a finger holds the panel, so a drag driven
        // from code cannot fight the user's drag.
        if(!(isTouchDragPanel && !isTouch)){

            // Moving back inward clears the clamp flag and fires the matching out callback before
            // the move is applied below.
            if(isInLeft && dx>0){
                if(onSwapperListener!=null){
                    onSwapperListener.outLeft();
                }
                isInLeft = false;
            }
            if(isInRight && dx<0){
                isInRight = false;
                if(onSwapperListener!=null){
                    onSwapperListener.outRight();
                }
            }
            int nextLeft = dragPanelRect.left + dx;
            int nextRight = dragPanelRect.right + dx;
            // Crossing an edge snaps the panel flush to it rather than moving it partly off
            // screen; with panel 10 to 310 and dx -30, nextLeft is -20, so it snaps to 0 to 300
            // and onDrag gets 150.
            if (!isInLeft && nextLeft < 0) {
                if(onSwapperListener!=null){
                    onSwapperListener.onLeft();
                }
                isInLeft = true;
                dragPanelRect.left = 0;
                dragPanelRect.right = dragSwapperWidth;
                if(onSwapperListener!=null){
                    onSwapperListener.onDrag(dragPanelRect.centerX());
                }
                leftPaint.setShader(makeShader());
                invalidate();
            } else if(!isInRight && nextRight > width){
                isInRight = true;
                if(onSwapperListener!=null){
                    onSwapperListener.onRight();
                }
                dragPanelRect.right = width;
                dragPanelRect.left = width - dragSwapperWidth;
                if(onSwapperListener!=null){
                    onSwapperListener.onDrag(dragPanelRect.centerX());
                }
                leftPaint.setShader(makeShader());
                invalidate();
            } else if(!isInLeft && !isInRight){
                dragPanelRect.left = nextLeft;
                dragPanelRect.right = nextRight;
                if(onSwapperListener != null){
                    onSwapperListener.onDrag(dragPanelRect.centerX());
                }
                leftPaint.setShader(makeShader());
                invalidate();
            }
        }
    }

    /**
     * Returns the same Rect that dragAmount changes, so callers see later moves and any change
     * they make moves the panel.
     */
    public Rect getDragPanelRect() {
        return dragPanelRect;
    }

    /**
     * Masks the left image with a horizontal gradient across the panel. DST_IN keeps the bitmap
     * only where the gradient has alpha, and CLAMP extends the end colours beyond the panel. Left
     * image opaque before the panel, fading to clear across it; clamped left hides the left image
     * entirely and clamped right shows it all.
     */
    private ComposeShader makeShader() {
        Shader gradient;
        if(isInLeft){
            gradient = new LinearGradient(dragPanelRect.left, 0, dragPanelRect.right, 0, 0x00000000, 0x00000000, Shader.TileMode.CLAMP);
        } else if(isInRight){
            gradient = new LinearGradient(dragPanelRect.left, 0, dragPanelRect.right, 0, 0xFF000000, 0xFF000000, Shader.TileMode.CLAMP);
        } else{
            gradient = new LinearGradient(dragPanelRect.left, 0, dragPanelRect.right, 0, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
        }
        return new ComposeShader(leftBitmapShader, gradient, PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right image is painted first and fully; the masked left image is drawn over it.
        canvas.drawBitmap(rightBitmap, 0, 0, null);
        // Covers the whole left bitmap area, so the shader alone decides which left pixels appear.
        canvas.drawRect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight(), leftPaint);
    }

    /**
     * Callbacks from dragAmount: onLeft and onRight when the panel clamps to an edge, outLeft and
     * outRight when it leaves one, and onDrag with the panel's centre x after each change.
     */
    public interface OnSwapperListener{
        void onLeft();
        void onRight();
        void outLeft();
        void outRight();
        void onDrag(float centerX);
    }
}
