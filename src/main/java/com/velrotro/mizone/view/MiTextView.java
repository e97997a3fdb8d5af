/*
 * Draws outlined text by stacking two TextViews in a RelativeLayout. The back copy is painted with
 * a thick fill-and-stroke in the back colour, and the front copy sits on top in the front colour.
 * XML attributes are read before initUI, because initUI takes its size, colours and text from the
 * fields they set. Each setter applies to both copies so they stay aligned.
 */
package com.velrotro.mizone.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.mizone.R;

public class MiTextView extends RelativeLayout {

	private TextView frontText;
	private TextView backText;

	/**
	 * In sp, since TextView.setTextSize(float) takes sp; it stays 20 unless the XML gives a size.
	 */
	private float textSize = 20.0f;
	private int frontColor = Color.WHITE;
	private int backColor = Color.BLACK;

	// 字间距
	private static final float FONT_SPACE = 1.0f;
	// 前后留空
	private static final String PADDING_SPACE = " ";

	/**
	 * Text from the XML, applied only once inside initUI.
	 */
	private String txt;
	private Context context;

	public MiTextView(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public MiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setAttrs(attrs);
		initUI();
	}

	public MiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setAttrs(attrs);

		initUI();
	}

	private void setAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray tp = getContext().obtainStyledAttributes(attrs,
					R.styleable.MiTextView, 0, 0);

			// Indices follow the attribute order in R.styleable.MiTextView: 0 size, 1 text, 2 back
			// color, 3 front color. getDimension returns pixels, which are turned back into the sp
			// that setTextSize reads.
			float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			textSize = tp.getDimension(0, textSize * scaledDensity) / scaledDensity;
			CharSequence text = tp.getText(1);
			if (text != null)
				txt = text.toString();
			frontColor = tp.getColor(3, Color.WHITE);
			backColor = tp.getColor(2, Color.BLACK);
			
			tp.recycle();
		}
	}

	private void initUI() {
		frontText = new TextView(context);
		frontText.setTextColor(frontColor);
		frontText.setTextSize(textSize);
		// Both copies get the same 3.4 px extra line spacing and padding, so their lines sit
		// exactly on top of each other.
		frontText.setLineSpacing(3.4f, 1.0f);
		frontText.setPadding(5, 0, 5, 0);

		backText = new TextView(context);
		backText.setTextColor(backColor);
		backText.setTextSize(textSize);
		backText.setLineSpacing(3.4f, 1.0f);
		// 描边效果
		TextPaint tp = backText.getPaint();
		// A 6 px stroke around each glyph makes the back copy wider than the front, leaving a rim
		// that reads as an outline.
		tp.setStrokeWidth(6);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);
		tp.setFakeBoldText(true);
		backText.setPadding(5, 0, 5, 0);

		if (txt != null) {
			setText(txt);
		}

		backText.setTextScaleX(1.0f);
		frontText.setTextScaleX(1.01f);

		// Added first so it is drawn underneath the front copy.
		addView(backText);
		addView(frontText);
	}

	public void setTextViewWidth() {
		int mScreenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Three quarters of the screen width, multiplied before dividing, so 1080 px gives 810.
		// This needs an Activity context.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth * 3 / 4, LayoutParams.WRAP_CONTENT);
		frontText.setLayoutParams(lp);
		backText.setLayoutParams(lp);
	}

	public void setText(String txt) {
		StringBuffer txtEdit = new StringBuffer();
		// One space on each side, so "abc" becomes " abc "; setTextHtml adds no padding.
		txtEdit.append(PADDING_SPACE).append(txt).append(PADDING_SPACE);
		frontText.setText(txtEdit.toString());
		backText.setText(txtEdit.toString());
	}

	@SuppressWarnings("deprecation")
	public void setTextHtml(String txt) {
		frontText.setText(Html.fromHtml(txt));
		backText.setText(Html.fromHtml(txt));
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		// Stored so that getTextSize matches; the value is in sp.
		this.textSize = textSize;
		frontText.setTextSize(textSize);
		backText.setTextSize(textSize);
	}

	/**
	 * The colours go straight to the views, so frontColor and backColor keep their old values.
	 */
	public void setTextColor(int frontColor, int backgroundColor) {
		this.frontText.setTextColor(frontColor);
		this.backText.setTextColor(backgroundColor);
	}

	public void setLink() {
		frontText.setMovementMethod(LinkMovementMethod.getInstance());
		backText.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
