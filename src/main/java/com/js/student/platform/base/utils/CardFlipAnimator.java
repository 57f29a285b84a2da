package com.js.student.platform.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 卡片3D翻转动画：正反两面叠放在同一个容器里，容器绕Y轴转180度，转到一半时切换显示的一面。
 * 背面需事先绕Y轴转180度（调用方用setRotationY(back, 180)），翻过去后文字才不会左右颠倒。
 * 每次start()翻到另一面：正面可见时翻到背面，否则翻回正面。
 */
public class CardFlipAnimator {

    private final View frontView;
    private final View backView;
    /**
     * The common parent of the two faces; it is what rotates.
     */
    private final View flipView;
    private final long durationMillis;
    private final float scale;
    private boolean reversed;

    private AnimatorSet running;

    private CardFlipAnimator(CardFlipBuilder builder) {
        frontView = builder.rootView.findViewById(builder.frontId);
        backView = builder.rootView.findViewById(builder.backId);
        flipView = (View) frontView.getParent();
        durationMillis = builder.duration * 100L;
        scale = builder.scale;
        // A far camera keeps the near edge from growing past the screen during the turn.
        float density = flipView.getResources().getDisplayMetrics().density;
        flipView.setCameraDistance(8000 * density);
    }

    /**
     * 设置翻转方向
     *
     * @param reversed false 顺着Y轴正方向转（从右向左翻），true 反方向
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * 翻到另一面
     */
    public void start() {
        // A flip still running is finished first, so the faces are settled before turning again.
        if (running != null && running.isRunning()) {
            running.end();
        }
        final boolean toBack = frontView.getVisibility() == View.VISIBLE;
        final float from = flipView.getRotationY();
        final float to = from + (reversed ? -180f : 180f);

        ObjectAnimator rotation = ObjectAnimator.ofFloat(flipView, "rotationY", from, to);
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private boolean swapped;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Edge-on at 90 degrees: the face that was turned away becomes the visible one.
                if (!swapped && Math.abs((Float) animation.getAnimatedValue() - from) >= 90f) {
                    swapped = true;
                    showFace(toBack);
                }
            }
        });
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(flipView, "scaleX", 1f, scale, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(flipView, "scaleY", 1f, scale, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, scaleX, scaleY);
        set.setDuration(durationMillis);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Makes sure the right face shows even if no frame crossed 90 degrees, and keeps
                // the angle within one turn (0 or +-180).
                showFace(toBack);
                flipView.setRotationY(to % 360f);
            }
        });
        running = set;
        set.start();
    }

    private void showFace(boolean back) {
        frontView.setVisibility(back ? View.INVISIBLE : View.VISIBLE);
        backView.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 翻转动画的构建器
     */
    public static class CardFlipBuilder {
        private final View rootView;
        private int frontId;
        private int backId;
        private int duration = 3;
        private float scale = 1f;

        /**
         * @param rootView 包含正反两面的视图（如列表的条目视图）
         */
        public CardFlipBuilder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * @param frontId 正面的id
         * @param backId  背面的id，与正面放在同一个父布局里
         */
        public CardFlipBuilder setViews(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
            return this;
        }

        /**
         * @param duration 一次翻转的时长，单位0.1秒（2即200毫秒）
         */
        public CardFlipBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * @param scale 翻到一半时卡片缩放的比例，1为不缩放
         */
        public CardFlipBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public CardFlipAnimator build() {
            return new CardFlipAnimator(this);
        }
    }
}
