package com.velvavan.ZombieBooth;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {

	/**
	 * 最小テキストサイズ
	 */
	private static final float MIN_TEXT_SIZE = 10;

	private static final String TAG = "FontFitTextView";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public FontFitTextView(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** (非 Javadoc)
	 * 
	 * レイアウトした後の処理
	 * 
	 * @param changed
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @see android.widget.TextView#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The size is refitted to the current width after every layout pass.
		resize();

	}

	/**
	 *
	 * フォントサイズ設定
	 *
	 */
	private void resize() {

		// テキストを描画するペインの生成
		Paint paint = new Paint();

		// テキストを表示する枠サイズ
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// 初期テキストサイズの取得
		float textSize = getTextSize();

		// ペインにテキストサイズを設定
		paint.setTextSize(textSize);

		// 枠にフィットするテキストを取得
		String targetString = getLongestSentence(getText().toString());

		// 空のテキストは幅が変わらないため調整しない
		if (targetString.length() == 0) {
			// Empty text, or text made only of newlines, keeps its current size.
			return;
		}

		// 枠にフィットするテキストの全長を決定
		float textWidth = paint.measureText(targetString);

		// テキストが枠よりも大きい場合
		if (viewWidth < textWidth) {
			// テキストを縮小
			textSize = reduceTextSize(viewWidth, textWidth, textSize, paint,
					targetString);

		} else {
			// テキストを拡大
			textSize = expandTextSize(viewWidth, textWidth, textSize, paint,
					targetString);
		}

		// 決定したテキストサイズを設定
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	}

	/**
	 *
	 * テキストを縮小して適切なサイズを求める
	 *
	 * @param viewWidth
	 * @param initialTextWidth
	 * @param initialTextSize
	 * @param paint
	 * @param targetString
	 * @return
	 */
	private float reduceTextSize(int viewWidth, float initialTextWidth,
			float initialTextSize, Paint paint, String targetString) {
		// サイズを縮小後のテキストサイズ（初期値に縮小しないテキストの大きさを代入）
		float retTextSize = initialTextSize;
		// テキスト幅は初期値の幅になる
		float textWidth = initialTextWidth;

		// テキストの幅が枠よりも大きい場合
		while (viewWidth < textWidth) {
			// The size never goes below MIN_TEXT_SIZE, even if the text is still wider than the
			// view. A starting size under the minimum is raised to it.
			if (MIN_TEXT_SIZE >= retTextSize) {
				retTextSize = MIN_TEXT_SIZE;
				break;
			}
			// テキストを縮小
			retTextSize = retTextSize - 1f;
			// ペインに縮小したテキストサイズを設定
			paint.setTextSize(retTextSize);
			// 縮小したテキストの幅を求める
			textWidth = paint.measureText(targetString);
		}

		return retTextSize;
	}

	/**
	 *
	 * テキストを拡大して適切なサイズを求める
	 *
	 * @param viewWidth
	 * @param initialTextWidth
	 * @param initialTextSize
	 * @param paint
	 * @param targetString
	 * @return
	 */
	private float expandTextSize(int viewWidth, float initialTextWidth,
			float initialTextSize, Paint paint, String targetString) {
		// サイズを拡大後のテキストサイズ（初期値に拡大しないテキストの大きさを代入）
		float retTextSize = initialTextSize;
		// テキスト幅は初期値の幅になる
		float textWidth = initialTextWidth;

		// テキストの幅が枠よりも小さい場合
		// (and while one line of text is still lower than the view)
		while (viewWidth > textWidth && getHeight() > paint.getFontSpacing()) {
			// テキストを拡大
			retTextSize = retTextSize + 1f;
			// ペインに拡大したテキストサイズを設定
			paint.setTextSize(retTextSize);
			// 拡大したテキストの幅を求める
			textWidth = paint.measureText(targetString);
		}

		// The loop stops at the first size whose width reaches the view's width, or whose line
		// reaches the view's height, so one is subtracted to return the last size that still fit.
		// Example: view 100 wide, size 20 at width 90, size 21 at 95, size 22 at 101, so 21 is
		// returned. If the first size already does not fit, the result is one below it.
		return retTextSize - 1;

	}

	/**
	 *
	 * 最長のセンテンスを探す
	 *
	 * @param text
	 * @return
	 */
	private String getLongestSentence(String text) {

		// 改行で分割
		String[] sentenceArray = text.split("\n");

		// 最大の長さ
		int maxLength = 0;
		// 対象となるテキスト
		String targetString = "";

		// 配列を検索
		for (String sentence : sentenceArray) {
			// Lines are compared by character count, not measured width. On a tie the earlier line
			// wins.
			if (maxLength < sentence.length()) {
				// 最大の長さを更新
				maxLength = sentence.length();
				// 対象のテキストを更新
				targetString = sentence;
			}
		}
		return targetString;
	}

}
