/*
 * Text view that counts like taps and draws a red circle behind an "x<count>" label. Each tap
 * cancels the running animation and starts a new two-stage one: the radius grows to half of 42 dp
 * over 300 ms, pauses 400 ms, then shrinks to 0 over 2300 ms. When the shrink ends without being
 * cancelled and at least one tap was counted, the view hides itself and reports the total to
 * OnDianZanListener. reset() zeroes the count between rounds.
 */
package net.bravivan.yilive.live.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import net.bravivan.library.utils.ScreenUtil;

/**
 * 点赞按钮
 */
public class DianZanButton extends AppCompatTextView implements View.OnClickListener {
    //圆的画笔
    private Paint mPaint;
    //文本的画笔
    private Paint mTextPaint;
    //圆的最大直径
    private int mWidth;
    //默认是0
    private float currentRadius = 0;
    //点赞次数
    private int mClick = 0;
    //动画组
    private ObjectAnimator animatorBefore;
    private ObjectAnimator animatorAfter;
    //点赞的点击
    private OnDianZanListener onDianZanListener;

    //获取view的矩形
    final Rect bounds = new Rect();
    //缩小动画是否被取消
    private boolean isRight = false;

    /**
     * Each constructor runs initialPaint after super, so it copies the text colour and size that
     * super has already applied, and then init.
     */
    public DianZanButton(Context context) {
        super(context);
        initialPaint();
        init();
    }


    public DianZanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialPaint();
        init();
    }

    public DianZanButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialPaint();
        init();
    }


    /**
     * 设置paint的样式
     */
    private void initialPaint() {
        // 实例化画笔并打开抗锯齿
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //圆的颜色
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);

        //获取文本的画笔
        mTextPaint = getPaint();
        // getPaint returns the TextView's own Paint object, so the colour, alignment and size set
        // here change that Paint too.
        mTextPaint.setColor(getCurrentTextColor());
        //抗锯齿
        mTextPaint.setAntiAlias(true);
        //文本居中显示
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //文本尺寸
        mTextPaint.setTextSize(getTextSize());
    }

    /**
     * 一些初始化
     */
    private void init() {
        //初始化view的宽度
        mWidth = ScreenUtil.dip2px(getContext(), 42);
        //view的点击
        setOnClickListener(this);
    }


    /**
     * 点赞
     */
    @Override
    public void onClick(View v) {
        startDianZan();
    }

    public void setOnDianZanListener(OnDianZanListener onDianZanListener) {
        this.onDianZanListener = onDianZanListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		/*
		 * 得到view的可绘制矩形
		 */
        getDrawingRect(bounds);
        //设置动画的效果
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentRadius, mPaint);
        //绘制文本
        float baseline = bounds.centerY() - ((mTextPaint.descent() + mTextPaint.ascent()) / 2);
        // The baseline centres the text vertically: centerY minus the midpoint of descent and
        // ascent. For example centerY 50, ascent -20, descent 6 gives 50 - (-7) = 57.
        canvas.drawText("x" + mClick, bounds.centerX(), baseline, mTextPaint);
    }

    /**
     * 开启动画
     */
    public void start() {
        //合理分配两个动画的开始时间和结束时间
        animatorBefore = ObjectAnimator.ofFloat(this, "currentRadius", currentRadius, mWidth / 2);
        // mWidth / 2 is integer division, so for mWidth 85 the peak radius is 42, not 42.5. The
        // grow stage starts from the current radius, which startDianZan sets to 80% of that peak.
        animatorAfter = ObjectAnimator.ofFloat(this, "currentRadius", mWidth / 2, 0f);
        animatorBefore.setDuration(300);
        animatorAfter.setDuration(2300);
        animatorBefore.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentRadius((float) animation.getAnimatedValue());
            }
        });
        animatorBefore.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The shrink stage starts only if isRight is false, that is, only if the shrink
                // animator's cancel callback has not run since the last reset.
                if (!isRight)
                    animatorAfter.start();
            }
        });
        animatorAfter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentRadius((float) animation.getAnimatedValue());
            }
        });

        animatorAfter.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides and reports only when at least one tap was counted and the end was not
                // caused by cancel(), since cancelling calls onAnimationCancel, which sets
                // isRight, before onAnimationEnd.
                if (onDianZanListener != null && mClick != 0 && !isRight) {
                    setVisibility(View.GONE);
                    onDianZanListener.onDianZanEnd(mClick);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isRight = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorBefore.start();
        // Set after the grow stage has started but before its end listener starts the shrink, so
        // it gives a 400 ms pause at full size.
        animatorAfter.setStartDelay(400);
        // The count rises on every tap, even in the middle of a running animation, and onDianZan
        // fires once per tap.
        mClick++;
        if (onDianZanListener != null) {
            onDianZanListener.onDianZan();
        }
    }


    /**
     * 重置赞的数量
     */
    public DianZanButton reset() {
        // Returns this for chaining; the displayed number changes on the next redraw.
        mClick = 0;
        return this;
    }


    /**
     * 点赞的时候要处理的东西
     */
    public void startDianZan() {
        // Both stages of the previous tap are cancelled before new animators are built, and their
        // listeners are removed afterwards. Cancelling the shrink sets isRight, which is reset to
        // false below so the new run can finish normally.
        invalidate();
        if (animatorBefore != null) {
            animatorBefore.cancel();
            animatorBefore.removeAllListeners();
        }
        if (animatorAfter != null) {
            animatorAfter.cancel();
            animatorAfter.removeAllListeners();
        }
        isRight = false;
        // Visibility is restored because a run that finishes hides the view.
        setVisibility(VISIBLE);
        // Starts from 80% of the peak, e.g. 42 / 2 = 21 and 21 * 0.8 = 16.8 when mWidth is 42 px.
        currentRadius = mWidth / 2 * 0.8f;
        start();
    }

    /**
     * Setter reached by both ObjectAnimators through the "currentRadius" property name; invalidate
     * redraws the circle at the new size.
     */
    public void setCurrentRadius(float currentRadius) {
        this.currentRadius = currentRadius;
        invalidate();
    }

    /**
     * 监听
     */
    public interface OnDianZanListener {
        /**
         * 点赞
         */
        void onDianZan();

        /**
         * 结束动画
         *
         * @param num 当前点赞总数
         */
        void onDianZanEnd(int num);
    }
}
