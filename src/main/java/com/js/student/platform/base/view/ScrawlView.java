package com.js.student.platform.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.js.student.platform.base.bean.PaintStroke;
import com.js.student.platform.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Finished strokes live in an off-screen bitmap, and only the stroke in progress is drawn live.
 * Undo and redo rebuild the bitmap by replaying drawnPaths from the first stroke.
 */
public class ScrawlView extends View {
    // 绘画模式
    public static final int MODE_DRAW = 1;

    private int paintColor = -1 , paintWidth = -1;// 画笔的 颜色、宽度
    private int currentState = MODE_DRAW; // 当前的 状态
    private Paint paint; // 画笔
    private Canvas cacheCanvas; // 虚拟画布
    private List<PaintStroke> drawnPaths; // 已绘制的 Path（用于 撤销）
    private List<PaintStroke> undonePaths; // 撤销的 Path（用于 反-撤销）
    private PaintStroke currentPath; // 当前 正在画的 Path
    private float lastX = 0, lastY = 0; // 最后 触碰点坐标
    private Bitmap cacheBitmap;
    private int screenWidth, screenHeight; // 屏幕的 宽、高
    private Path path;// 存贮路径

    public void setmPaintColor(int mPaintColor) {
        if (paint != null)
            paint.setColor(mPaintColor);
    }

    public void setmPaintWidth(int mPaintWidth) {
        if (paint != null)
            paint.setStrokeWidth(mPaintWidth);
    }

    public int getmCurrentState() {
        return currentState;
    }

    public void setmCurrentState(int mCurrentState) {
        currentState = mCurrentState;
    }

    public ScrawlView(Context context) {
        super(context);
        initLists();
        initCanvas();
        initPaint();
    }

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists();
        initCanvas();
        initPaint();
    }

    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLists();
        initCanvas();
        initPaint();
    }

    private void initLists() {
        drawnPaths = new ArrayList<PaintStroke>();
        undonePaths = new ArrayList<PaintStroke>();
    }

    private void initCanvas() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The bitmap is sized to the screen, not to the view, and strokes beyond it are clipped.
        // Each call allocates a new blank bitmap, which is how undo, redo and clear reset it.
        cacheBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        cacheCanvas = new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿效果
        paint.setStyle(Paint.Style.STROKE); // 样式：边际
        if (paintColor < 0) {
            paint.setColor(Color.BLACK); // 默认 黑色
        } else {
            paint.setColor(paintColor);
        }
        if (paintWidth < 0) {
            paint.setStrokeWidth(5); // 默认 线宽：5
        } else {
            paint.setStrokeWidth(paintWidth);
        }
    }

    /**
     * 重写：绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, null); // 绘制 缓冲屏幕
        if (path != null) { // 当前 Path
            canvas.drawPath(path, paint); // 绘制 新手势镜像
        }
    }

    /**
     * 重写：处理 用户相应的 触碰事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so MOVE and UP keep arriving. In any state other than MODE_DRAW,
        // touches are consumed and ignored.
        switch (currentState) {
            case MODE_DRAW:
                handleTouch(event);
                break;
        }
        return true;
    }

    /**
     * 撤销上一画笔
     */
    public void undo() {
        // 重置 缓冲区
        initCanvas();
        postInvalidate();
        if (!drawnPaths.isEmpty() && drawnPaths.size() > 0) { // 已经绘制的 Path
            undonePaths.add(drawnPaths.get(drawnPaths.size() - 1)); // 撤销的 Path 队列 添加 最新 撤销的 Path
            // 从已绘制的 Path 中 删除 最新的 Path
            drawnPaths.remove(drawnPaths.size() - 1);
            for (int i = 0; i < drawnPaths.size(); ++i) {
                PaintStroke paths = drawnPaths.get(i);
                cacheCanvas.drawPath(paths.getPath(), paths.getPaint()); // 重绘 从 最新撤销的前一 Path -- 第 0 个 Path
            }
            postInvalidate(); // 指： view 的内容 改变 刷新UI
        }
    }

    /**
     * 反撤销，即 上一次撤销前的 最新画笔
     */
    public void redo() {
        if (!undonePaths.isEmpty() && undonePaths.size() > 0) { // 队列非空，并且 非0
            // 重置 缓冲区
            initCanvas();
            postInvalidate(); // 指： view 的内容 改变 刷新UI
            // 添加 最新一撤销的 Path
            drawnPaths.add(undonePaths.get(undonePaths.size() - 1));
            undonePaths.remove(undonePaths.size() - 1); // 撤销的 Path 队列 删去 最新 撤销的 Path
            for (int i = 0; i < drawnPaths.size(); ++i) { // 重绘
                PaintStroke paths = drawnPaths.get(i);
                // 重绘 从 最新撤销的前一 Path -- 第 0 个 Path
                cacheCanvas.drawPath(paths.getPath(), paths.getPaint());
            }
            postInvalidate(); // 指： view 的内容 改变 刷新UI
        }
    }

    /**
     * 清空已绘制的 Path 并重置画布
     */
    public void clear() {
        // undonePaths is kept, so redo after clear brings strokes back one at a time onto the
        // empty canvas.
        drawnPaths.clear(); // 删除 已绘制的 Path
        initCanvas(); // 重置 缓冲区
        postInvalidate(); // 指： view 的内容 改变 刷新UI
    }

    /**
     * 处理绘画模式下的触碰事件
     *
     * @param event 屏幕触碰事件
     */
    private void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Logger.logInfo("onDraw", "x:" + x + " y:" + y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下，绘画初始
                // Each stroke gets its own Path, which onDraw draws live until UP.
                currentPath = new PaintStroke();
                path = new Path();// 过程路径
                currentPath.setPaint(paint);
                currentPath.setPath(path);
                currentPath.setIndex(paint.getColor());
                currentPath.setMaskFilter(paint.getMaskFilter());
                currentPath.setStrokeWidth(paint.getStrokeWidth());
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE: // 拖动的过程，绘画中
                // 画一次：源点 到 终点 的线
                path.quadTo(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP: // 绘画结束
            case MotionEvent.ACTION_CANCEL:
                // 画缓存画布：源路徑 、画笔 根据
                cacheCanvas.drawPath(currentPath.getPath(), currentPath.getPaint());
                // 初始 已绘制的 Path 队列 添加 当前 最新笔迹、路线， 然后重置
                drawnPaths.add(currentPath);
                // The stroke is now in the bitmap, and clearing the live path stops onDraw from
                // drawing it a second time.
                path = null;
                break;
        }
        postInvalidate(); // 指： view 的内容 改变 刷新UI
        lastX = x; // 原来 触碰点x
        lastY = y; // 原来 触碰点 y
    }
}
