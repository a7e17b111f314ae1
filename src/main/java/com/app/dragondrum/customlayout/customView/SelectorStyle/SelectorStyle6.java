/*
 * Draws a three-option tab selector: three labels across the width, a thin divider along the
 * bottom edge, a bar under the chosen option, and a dot beside any label flagged by a setter. On
 * touch-up it picks the third of the width under the finger, sets status, recomputes the bar ends
 * in updateBarLayout and starts a 200 ms animator. The animator's updates step animFrame from 5
 * down to 0, and onDraw shifts the bar by animFrame fifths of distance so it slides from the old
 * slot to the new one. onMeasure derives every coordinate from the view size, and the state
 * round-trips through a Bundle on save and restore.
 */
package com.app.dragondrum.customlayout.customView.SelectorStyle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

/**
 * status is 0, 1 or 2 for left, middle or right; the chosen label is drawn in the front colour,
 * the same colour as the bar, and the other labels in the text colour.
 */
public class SelectorStyle6 extends View implements
		ValueAnimator.AnimatorUpdateListener {

	/* 觸發動畫後 狀態改變的監聽器 */
	private OnStatusChangeListener listener;

	/***********************
	 * 控件的 物件參數 & 相關參數配置
	 */

	/* 載點按鈕 畫筆、顏色 、大小 */
	private Paint dotPaint;

	/**
	 * 控制選項 顯示的文字
	 */
	private String leftText, middleText, rightText;

	/**
	 * 文字、車輪、捲軸 的顏色
	 */
	private int shadowColor, frontColor, textColor;

	/**
	 * 點點的顏色
	 */
	private int dotColor;

	/**
	 * 設定選項標籤 點點的存在
	 */
	private boolean hasLeftDot = false,

	hasRightDot = false,

	hasMiddleDot = false;

	/* 選項字體大小 */
	private float stringSize;

	/**
	 * 1dp 所代表的px值
	 */
	private float density;

	/** 控件的尺寸 */
	private int viewHeight, viewWidth;

	/** 切換項目時 移動 一格選項的長度 */
	private int distance;

	/** 切換項目時，捲軸開始移動的上次與下次的座標，起始X終點X */
	private int lastStart, lastEnd;

	/** 捲軸的尺寸座標 */
	private int barTop, barThickness, dividerTop;
	/**
	 * barThickness = 捲軸長條的厚度 <br>
	 * barTop = 捲軸的Ｙ坐標 <br>
	 * dividerTop = 底部分隔線的Ｙ坐標<br>
	 */

	/** 文字的位移 */
	private int textBaseline, leftTextX, middleTextX, rightTextX;
	/**
	 * textBaseline = 選項字體的Ｙ坐標 <br>
	 * leftTextX = 左邊選項的X坐標<br>
	 * middleTextX = 中間選項的X坐標<br>
	 * rightTextX = 右邊選項的X坐標<br>
	 */

	private int status;// 現在的狀態

	/** 分隔位置，產生三等分 */
	private int twoThird;
	/**
	 * These are the boundaries of the three equal slots, set in onMeasure; with a 300 px width
	 * they are 100 and 200.
	 */
	private int oneThird;

	/** 畫筆 */
	private Paint shadowPaint, frontPaint, textPaint, dimTextPaint;

	/** 底部分隔線 */
	private Rect bottomRect;

	/* 紀錄 渲染時的當前幀數 */
	private int animFrame;

	/* 判斷 更新動畫 有無被 觸發 */
	private boolean animating;

	public SelectorStyle6(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The indices passed to the getters below are positions within the
		// Styles.Styleable.SelectorStyle6 array, not attribute ids.
		TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
				attrs, Styles.Styleable.SelectorStyle6, 0, 0);

		try {
			// 取得配置參數(顏色、文字、初始位置)
			shadowColor = styledAttrs.getColor(1, Color.BLACK);

			frontColor = styledAttrs.getColor(0, Color.WHITE);

			dotColor = ActivityCompat.getColor(getContext(), R.color.black2);

			leftText = styledAttrs.getString(3);
			middleText = styledAttrs.getString(4);

			rightText = styledAttrs.getString(5);

			// The text colour falls back to the shadow colour when unset, and status defaults to
			// the left option.
			textColor = styledAttrs.getColor(2, shadowColor);
			status = styledAttrs.getInteger(6, 0);

		} finally {
			// The array is recycled in finally so it is released even when a getter throws.
			styledAttrs.recycle();
		}

		// density must be set before initPaints, because the text size is 15 times it.
		density = GlobalState.scaleFactor;
		initPaints();
	}

	private void initPaints() {
		stringSize = 15f * density;// 預設字體大小
		animating = false;// 無切換動畫
		// All text paints centre text on its x, so the label x values computed in onMeasure are
		// label centres.
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(shadowColor);
		shadowPaint.setTextSize(stringSize);
		shadowPaint.setTextAlign(Paint.Align.CENTER);

		frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		frontPaint.setColor(frontColor);
		frontPaint.setTextSize(stringSize);
		frontPaint.setTextAlign(Paint.Align.CENTER);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(stringSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		dimTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimTextPaint.setColor(frontColor);
		dimTextPaint.setTextSize(stringSize);
		dimTextPaint.setTextAlign(Paint.Align.CENTER);

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(0xfff45d6f);

	}

	/***
	 * 更新 當前的捲軸位置
	 */
	private void updateBarLayout() {
		switch (status) {
		case 0:
			// The bar is inset by viewWidth / 11 from both edges of its slot; with width 330 it
			// spans 30 to 80, 140 to 190 or 250 to 300. A status outside 0 to 2 leaves the
			// previous ends in place.
			lastStart = viewWidth / 11;
			lastEnd = oneThird - (viewWidth / 11);
			break;
		case 1:
			lastStart = oneThird + (viewWidth / 11);
			lastEnd = twoThird - (viewWidth / 11);
			break;
		case 2:
			lastStart = twoThird + (viewWidth / 11);
			lastEnd = viewWidth - (viewWidth / 11);
			break;
		}
	}

	public int getStatus() {// 取得狀態
		return status;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator arg0) {// 監聽動畫
		// 更新目前的動畫第幾扭，5扭到0扭，由0到100來算出是第幾扭
		int index = 5 - ((int) ((Float) arg0.getAnimatedValue()).floatValue() / 20);
		// The view redraws only when the frame number changes, so at most six times per animation.
		if (animFrame != index) {
			animFrame = index;// 更新動畫扭數
			new StringBuilder().append(distance).append(" ").append(animFrame);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(bottomRect, shadowPaint);
		// While animating, the bar is drawn before the labels; otherwise it is drawn after them.
		if (animating) {
			// distance points from the new slot back to the old one, so frame 5 draws the bar
			// where it was and frame 0 where it now belongs; going from status 0 to 2 with
			// oneThird 100, distance is -200 and frame 5 shifts the bar by -200.
			int extraDistance = animFrame * distance / 5;

			canvas.drawRect(lastStart + extraDistance, barTop, lastEnd
					+ extraDistance, viewHeight, frontPaint);

			switch (status) {

			case 0:
				canvas.drawText(rightText, rightTextX, textBaseline, textPaint);
				canvas.drawText(middleText, middleTextX, textBaseline,
						textPaint);
				canvas.drawText(leftText, leftTextX, textBaseline, dimTextPaint);

				break;
			case 1:
				canvas.drawText(rightText, rightTextX, textBaseline, textPaint);
				canvas.drawText(middleText, middleTextX, textBaseline,
						dimTextPaint);
				canvas.drawText(leftText, leftTextX, textBaseline, textPaint);
				break;
			case 2:
				canvas.drawText(rightText, rightTextX, textBaseline,
						dimTextPaint);
				canvas.drawText(middleText, middleTextX, textBaseline,
						textPaint);
				canvas.drawText(leftText, leftTextX, textBaseline, textPaint);
				break;
			}
		} else {
			switch (status) {
			case 0:
				canvas.drawText(rightText, rightTextX, textBaseline, textPaint);
				canvas.drawText(middleText, middleTextX, textBaseline,
						textPaint);
				canvas.drawText(leftText, leftTextX, textBaseline, dimTextPaint);

				break;
			case 1:
				canvas.drawText(rightText, rightTextX, textBaseline, textPaint);
				canvas.drawText(middleText, middleTextX, textBaseline,
						dimTextPaint);
				canvas.drawText(leftText, leftTextX, textBaseline, textPaint);
				break;
			case 2:
				canvas.drawText(rightText, rightTextX, textBaseline,
						dimTextPaint);
				canvas.drawText(middleText, middleTextX, textBaseline,
						textPaint);
				canvas.drawText(leftText, leftTextX, textBaseline, textPaint);
				break;
			}
			canvas.drawRect(lastStart, barTop, lastEnd, viewHeight, frontPaint);
		}
		// Each dot is centred 5 dp past its label's right edge (the centre x plus half the
		// measured width) and 3 dp above baseline + ascent + descent, near the top of the text,
		// with a 4 dp radius.
		float standardX = density * 5.0f;
		float standardY = density * 3.0f;
		// 左邊有點
		if (hasLeftDot) {
			float width = textPaint.measureText(leftText);
			float height = textPaint.ascent() + textPaint.descent();
			canvas.drawCircle(width / 2.0f + leftTextX + standardX, height
					+ textBaseline - standardY, 4.0f * density, dotPaint);
		}
		if (hasRightDot) {
			float width = textPaint.measureText(rightText);
			float height = textPaint.ascent() + textPaint.descent();
			canvas.drawCircle(width / 2.0f + rightTextX + standardX, height
					+ textBaseline - standardY, 4.0f * density, dotPaint);
		}

		if (hasMiddleDot) {
			float width = textPaint.measureText(middleText);
			float height = textPaint.ascent() + textPaint.descent();
			canvas.drawCircle(width / 2.0f + middleTextX + standardX, height
					+ textBaseline - standardY, 4.0f * density, dotPaint);
		}

	}

	@Override
	protected void onMeasure(int W, int H) {

		int measureWidth = MeasureSpec.getSize(W);
		int measureHeight = MeasureSpec.getSize(H);
		// Coordinates are recomputed only when the size changes, so repeated measure passes at the
		// same size keep the bar where updateBarLayout last put it.
		if (viewWidth != measureWidth || viewHeight != measureHeight) {
			viewHeight = measureHeight;
			viewWidth = measureWidth;
			barThickness = (int) (3 * density);
			barTop = viewHeight - barThickness;
			dividerTop = viewHeight - 1;
			bottomRect = new Rect(0, dividerTop, viewWidth, viewHeight);

			// This starts from the bar's top, subtracts the descent and adds the negative ascent,
			// so the baseline sits a full line height above the bar.
			textBaseline = viewHeight - barThickness
					- (int) shadowPaint.descent()
					+ (int) shadowPaint.ascent(); // textBaseline is the bottom
													// of text
			oneThird = viewWidth / 3;
			twoThird = viewWidth * 2 / 3;
			leftTextX = viewWidth / 6;// 1/6位置
			middleTextX = viewWidth / 2;// 1/2位置
			// The label centres fall at 1/6, 1/2 and 5/6 of the width, the middles of the three
			// slots.
			rightTextX = viewWidth - leftTextX;
			updateBarLayout();
		}
		// The given sizes are reported as they are, whatever the spec mode.
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/* 還原 View 的狀態 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle is unpacked; any other state passes straight to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			viewWidth = bundle.getInt("vWidth"); // 寬度
			viewHeight = bundle.getInt("vHeight"); // 高度

			status = bundle.getInt("status");
			shadowColor = bundle.getInt("shadowColor");
			frontColor = bundle.getInt("frontColor");
			textColor = bundle.getInt("textColor");
			barThickness = bundle.getInt("barThickness");
			stringSize = bundle.getInt("StringSize");
			leftText = bundle.getString("leftString");
			middleText = bundle.getString("middleString");
			rightText = bundle.getString("rightString");
			barTop = bundle.getInt("barPosH");
			dividerTop = bundle.getInt("dividerPosH");
			textBaseline = bundle.getInt("textY");
			leftTextX = bundle.getInt("textL");
			middleTextX = bundle.getInt("textM");
			rightTextX = bundle.getInt("textR");
			animFrame = (int) bundle.getFloat("FPS_index");
			oneThird = bundle.getInt("oneThird");
			twoThird = bundle.getInt("twoThird");
			distance = bundle.getInt("distance");// 移動距離
			lastStart = bundle.getInt("lastStart");
			lastEnd = bundle.getInt("lastEnd");
			density = bundle.getFloat("DP1");
			animating = bundle.getBoolean("anime_update");

			bottomRect = new Rect(0, dividerTop, viewWidth, viewHeight);

			// The paints are rebuilt from the restored colours and density; initPaints also sets
			// animating back to false, overriding the restored flag.
			initPaints();// 初始畫筆
			// The superclass receives its own saved state, not the wrapping Bundle.
			state = bundle.getParcelable("superState");
		}
		super.onRestoreInstanceState(state);// 恢復原始狀態
	}

	/* 紀錄View的狀態改變 */
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Each key here must match the one read back in onRestoreInstanceState.
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putInt("vWidth", viewWidth);
		bundle.putInt("vHeight", viewHeight);
		bundle.putInt("status", status);
		bundle.putInt("shadowColor", shadowColor);
		bundle.putInt("frontColor", frontColor);
		bundle.putInt("textColor", textColor);
		bundle.putInt("barThickness", barThickness);
		bundle.putFloat("StringSize", stringSize);
		bundle.putString("leftString", leftText);
		bundle.putString("middleString", middleText);
		bundle.putString("rightString", rightText);
		bundle.putInt("barPosH", barTop);
		bundle.putInt("dividerPosH", dividerTop);
		bundle.putInt("textY", textBaseline);
		bundle.putInt("textL", leftTextX);
		bundle.putInt("textM", middleTextX);
		bundle.putInt("textR", rightTextX);
		bundle.putFloat("FPS_index", animFrame);
		bundle.putInt("oneThird", oneThird);
		bundle.putInt("twoThird", twoThird);
		bundle.putInt("distance", distance);
		bundle.putInt("lastStart", lastStart);
		bundle.putInt("lastEnd", lastEnd);
		bundle.putFloat("DP1", density);
		bundle.putBoolean("anime_update", animating);

		return bundle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		// Claiming the down event is what lets this view receive the matching up event.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:

			float x = e.getX();
			// x is mapped to a slot and clamped to 0..2, so touches at or beyond the edges still
			// pick an end slot; x 250 with oneThird 100 gives slot 2.
			int indexStatus = Math.max(0, Math.min(2, (int) Math.floor(x / oneThird)));

			new StringBuilder("status = ").append(status);
			new StringBuilder("oneThird = ").append(oneThird);

			// Tapping the current slot starts no animation and fires no callback.
			if (status != indexStatus) {
				// 計算偏移量
				distance = (status - indexStatus) * oneThird;

				new StringBuilder("distance = ").append(distance);

				// status and the bar ends switch to the new slot first; the animation then offsets
				// the bar back toward the old one.
				status = indexStatus;
				updateBarLayout();
				// Frame 5 makes the first draw show the bar still under the old slot.
				animFrame = 5;// 將當前筆從第5筆開始（發動第一次）
				animating = true;
				ValueAnimator anime = ValueAnimator.ofFloat(0.0f, 100.0f);
				anime.addUpdateListener(this);
				anime.setDuration(200);
				anime.start();
				invalidate();

				if (listener != null) {
					// The listener hears the new status when the animation starts, not when it
					// ends.
					listener.onStatusChanged(status);
				}
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			return false;
		}
		return true;
	}

	public void setHasLeftDot(boolean has) {
		hasLeftDot = has;
		invalidate();
	}

	public void setHasMiddleDot(boolean has) {
		hasMiddleDot = has;
		invalidate();
	}

	public void setHasRightDot(boolean has) {
		hasRightDot = has;
		invalidate();

	}

	/**
	 * This changes only status; the bar ends follow it when onMeasure next sees a new size, as on
	 * first layout, and no redraw is requested.
	 */
	public void setInitStatus(int initStatus) {// 設置初始位置
		status = initStatus;
	}

	public void setLeftString(String nString) {// 修改 左選項的文字
		// No redraw is requested, so the new text appears on the next draw.
		leftText = nString;
	}

	/**
	 * 外部呼叫 設置狀態
	 * 
	 * @param newStatus
	 */
	public void setStatus(int newStatus) {
		// The bar moves straight to the slot without animation and without notifying the listener.
		status = newStatus;
		updateBarLayout();
		animating = false;
		invalidate();
	}

	public void setmSS6Listener(OnStatusChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 狀態監聽器，判斷出現的 現在所在的狀態，如果有變就呼叫
	 * 
	 */
	public interface OnStatusChangeListener {
		public void onStatusChanged(int status);
	}

}
