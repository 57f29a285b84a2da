/*
 * Scales views and text laid out for a 720x1280 reference to the current screen. init stores the
 * display size, density and derived ratios in static fields that every other method here and
 * CommonUtils' scaling helpers read; until it runs they are 0, and the NaN from dividing by
 * density truncates to 0, so every scaled size becomes 0. adaptViewTree walks a hierarchy, scaling
 * the root's size and padding and each descendant's size, margins, padding, text size and GridView
 * spacing. Each TAG flag picks the height ratio when true and the width ratio when false.
 */
package com.js.student.platform.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class ScreenAdapter {
	/**
	 * Ratios are the actual size divided by these, so a 1080x1920 screen gives 1.5 for both.
	 */
	private static final float DESIGN_WIDTH = 720;
	private static final float DESIGN_HEIGHT = 1280;
	/**
	 * Divided by density to give textScale: density 2 gives 1, density 3 about 0.667.
	 */
	private static final float SCALE_BASE = 2;
	private static final float ROUND_OFFSET = 0.5f;

	/**
	 * Written only by init and kept until the next init, so a rotation or display change isn't
	 * reflected until init runs again.
	 */
	private static int screenWidth;
	private static int screenHeight;
	private static float widthScale;
	private static float heightScale;
	private static float textScale;
	private static float density;

	public static float getTextScale() {
		return textScale;
	}

	public static float getDensity(){
		return density;
	}
	
	public static void init(Context context) {
		// A null context returns early and leaves the previous values, or zeros, in place.
		if (context == null)
			return;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();
		readScreenSize(display, outSize);
		screenWidth = outSize.x;
		screenHeight = outSize.y;
		widthScale = screenWidth / DESIGN_WIDTH;
		heightScale = screenHeight / DESIGN_HEIGHT;
		density = context.getResources().getDisplayMetrics().density;
		textScale = SCALE_BASE / density;
	}

	public static float getWidthScale() {
		return widthScale;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static float getHeightScale() {
		return heightScale;
	}

	@SuppressLint("NewApi")
	private static void readScreenSize(Display display, Point outSize) {
		// getSize exists from API 13; older releases fall back to the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(outSize);
		}
		else {
			outSize.x = display.getWidth();
			outSize.y = display.getHeight();
		}
	}

	/**
	 * Converts pixels to dp, multiplies by the chosen ratio and rounds by adding 0.5 before
	 * truncation: with density 3 and width ratio 1.5, 60 px gives 20 × 1.5 = 30. Negative inputs
	 * truncate toward zero instead.
	 */
	private static int scalePixel(float screenValue, boolean TAG) {
		if (TAG) {
			return (int) ((screenValue / density) * heightScale + ROUND_OFFSET);
		}
		else {
			return (int) ((screenValue / density) * widthScale + ROUND_OFFSET);
		}
	}

	/**
	 * Sets a pixel size of value × ratio × textScale; with ratio 1.5 and density 3, 42 px becomes
	 * 42 × 1.5 × 0.667 = 42.
	 */
	private static void scaleTextSize(TextView textView, float screenValue,
			boolean TAG) {
		if (TAG) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenValue
					* heightScale * textScale);
		}
		else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenValue
					* widthScale * textScale);
		}
	}

	public static void scaleButtonText(Button button, float screenValue,
			boolean TAG) {
		scaleTextSize(button, screenValue, TAG);
	}

	/**
	 * Each call multiplies the stored sizes again, so run it once per inflated layout; a second
	 * pass over the same tree scales twice. The root only gets adaptViewSize, without margins or
	 * text; direct ViewGroup children go through adaptChildren, other children through
	 * adaptViewMargins.
	 */
	public static void adaptViewTree(ViewGroup layout, boolean TAG) {
		adaptViewSize(layout, TAG);
		int c = layout.getChildCount();
		for (int i = 0; i < c; i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				adaptChildren((ViewGroup) child, TAG);
			}
			else {
				adaptViewMargins(child, TAG);
			}
		}
	}

	public static void adaptViewTreeDefault(ViewGroup layout) {
		adaptViewTree(layout, false);
	}

	/**
	 * Null layout params skip width and height, but the padding is still scaled.
	 */
	public static void adaptViewSize(View child, boolean TAG) {
		ViewGroup.LayoutParams layoutparams = child.getLayoutParams();
		if (layoutparams != null) {
			int origHeight = layoutparams.height;
			// FILL_PARENT (-1) and WRAP_CONTENT (-2) are sentinels rather than pixel sizes, so
			// they are left as they are; MATCH_PARENT has the same value as FILL_PARENT.
			if (origHeight != ViewGroup.LayoutParams.FILL_PARENT
					&& origHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
				int reviewHeight = scalePixel(origHeight, TAG);
				layoutparams.height = reviewHeight;
			}
			int origWidth = layoutparams.width;
			if (origWidth != ViewGroup.LayoutParams.FILL_PARENT
					&& origWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
				int reviewWidth = scalePixel(origWidth, TAG);
				layoutparams.width = reviewWidth;
			}
		}
		int origPaddingLeft = child.getPaddingLeft();
		int paddingLeft = origPaddingLeft;
		// Padding is compared only with FILL_PARENT's value -1; any other value, including 0, goes
		// through scalePixel, where 0 stays 0.
		if (origPaddingLeft != ViewGroup.LayoutParams.FILL_PARENT) {
			paddingLeft = scalePixel(origPaddingLeft, TAG);
		}

		int origPaddingRight = child.getPaddingRight();
		int paddingRight = origPaddingRight;
		if (origPaddingRight != ViewGroup.LayoutParams.FILL_PARENT) {
			paddingRight = scalePixel(origPaddingRight, TAG);

		}

		int origPaddingTop = child.getPaddingTop();
		int paddingTop = origPaddingTop;
		if (origPaddingTop != ViewGroup.LayoutParams.FILL_PARENT) {
			paddingTop = scalePixel(origPaddingTop, TAG);
		}

		int origPaddingBottom = child.getPaddingBottom();
		int paddingBottom = origPaddingBottom;
		if (origPaddingBottom != ViewGroup.LayoutParams.FILL_PARENT) {
			paddingBottom = scalePixel(origPaddingBottom, TAG);
		}
		child.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Recurses depth-first: each group is adapted before its children, and every leaf goes to
	 * adaptViewMargins. A null group returns immediately.
	 */
	private static void adaptChildren(ViewGroup view, boolean TAG) {
		if (view == null) {
			return;
		}
		adaptViewMargins(view, TAG);
		int count = view.getChildCount();
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				View vt = view.getChildAt(i);
				if (vt instanceof ViewGroup)
					adaptChildren((ViewGroup) vt, TAG);
				else
					adaptViewMargins(vt, TAG);
			}
		}
	}

	/**
	 * Requires the view to have layout params, since they are read without a null check; width and
	 * height scaling applies to every param type.
	 */
	private static void adaptViewMargins(View child, boolean TAG) {
		ViewGroup.LayoutParams layoutparams = child.getLayoutParams();
		int origHeight = layoutparams.height;
		if (origHeight != ViewGroup.LayoutParams.FILL_PARENT
				&& origHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
			int reviewHeight = scalePixel(origHeight, TAG);
			layoutparams.height = reviewHeight;
		}

		int origWidth = layoutparams.width;
		if (origWidth != ViewGroup.LayoutParams.FILL_PARENT
				&& origWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
			int reviewWidth = scalePixel(origWidth, TAG);
			layoutparams.width = reviewWidth;
		}

		// Only these four param types get margin, padding, text and grid scaling; a view whose
		// params are of another type keeps those values.
		if (layoutparams instanceof RelativeLayout.LayoutParams
				|| layoutparams instanceof LinearLayout.LayoutParams
				|| layoutparams instanceof FrameLayout.LayoutParams
				|| layoutparams instanceof TableLayout.LayoutParams) {
			if (layoutparams instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child
						.getLayoutParams();
				int origLeftMargin = params.leftMargin;
				// -1 is skipped like the size sentinels; every other margin, including 0, is
				// scaled.
				if (origLeftMargin != -1) {
					params.leftMargin = scalePixel(origLeftMargin, TAG);
				}

				int origRightMargin = params.rightMargin;
				if (origRightMargin != -1) {
					params.rightMargin = scalePixel(origRightMargin, TAG);
				}

				int origTopMargin = params.topMargin;
				if (origTopMargin != -1) {
					params.topMargin = scalePixel(origTopMargin, TAG);
				}

				int origBottomMargin = params.bottomMargin;
				if (origBottomMargin != -1) {
					params.bottomMargin = scalePixel(origBottomMargin, TAG);
				}
			}
			else if (layoutparams instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
						.getLayoutParams();
				int origLeftMargin = params.leftMargin;
				if (origLeftMargin != -1) {
					params.leftMargin = scalePixel(origLeftMargin, TAG);
				}

				int origRightMargin = params.rightMargin;
				if (origRightMargin != -1) {
					params.rightMargin = scalePixel(origRightMargin, TAG);
				}

				int origTopMargin = params.topMargin;
				if (origTopMargin != -1) {
					params.topMargin = scalePixel(origTopMargin, TAG);
				}

				int origBottomMargin = params.bottomMargin;
				if (origBottomMargin != -1) {
					params.bottomMargin = scalePixel(origBottomMargin, TAG);
				}
			}
			else if (layoutparams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child
						.getLayoutParams();
				int origLeftMargin = params.leftMargin;
				if (origLeftMargin != -1) {
					params.leftMargin = scalePixel(origLeftMargin, TAG);
				}

				int origRightMargin = params.rightMargin;
				if (origRightMargin != -1) {
					params.rightMargin = scalePixel(origRightMargin, TAG);
				}

				int origTopMargin = params.topMargin;
				if (origTopMargin != -1) {
					params.topMargin = scalePixel(origTopMargin, TAG);
				}

				int origBottomMargin = params.bottomMargin;
				if (origBottomMargin != -1) {
					params.bottomMargin = scalePixel(origBottomMargin, TAG);
				}
			}
			else if (layoutparams instanceof TableLayout.LayoutParams) {
				TableLayout.LayoutParams params = (TableLayout.LayoutParams) child
						.getLayoutParams();
				int origLeftMargin = params.leftMargin;
				if (origLeftMargin != -1) {
					params.leftMargin = scalePixel(origLeftMargin, TAG);
				}

				int origRightMargin = params.rightMargin;
				if (origRightMargin != -1) {
					params.rightMargin = scalePixel(origRightMargin, TAG);
				}

				int origTopMargin = params.topMargin;
				if (origTopMargin != -1) {
					params.topMargin = scalePixel(origTopMargin, TAG);
				}

				int origBottomMargin = params.bottomMargin;
				if (origBottomMargin != -1) {
					params.bottomMargin = scalePixel(origBottomMargin, TAG);
				}
			}
			int origPaddingLeft = child.getPaddingLeft();
			int paddingLeft = origPaddingLeft;
			if (origPaddingLeft != -1) {
				paddingLeft = scalePixel(origPaddingLeft, TAG);
			}

			int origPaddingRight = child.getPaddingRight();
			int paddingRight = origPaddingRight;
			if (origPaddingRight != -1) {
				paddingRight = scalePixel(origPaddingRight, TAG);
			}

			int origPaddingTop = child.getPaddingTop();
			int paddingTop = origPaddingTop;
			if (origPaddingTop != -1) {
				paddingTop = scalePixel(origPaddingTop, TAG);
			}

			int origPaddingBottom = child.getPaddingBottom();
			int paddingBottom = origPaddingBottom;
			if (origPaddingBottom != -1) {
				paddingBottom = scalePixel(origPaddingBottom, TAG);
			}
			child.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);

			// EditText is a subclass of TextView, so this covers every TextView, buttons included;
			// getTextSize returns pixels, which scaleTextSize then rescales.
			if (child instanceof EditText || child instanceof TextView) {
				TextView textView = (TextView) child;
				float textSize = textView.getTextSize();
				scaleTextSize(textView, textSize, TAG);

			}
			// Spacing is scaled only on API 17 and above; older devices keep the original spacing.
			if (Build.VERSION.SDK_INT >= 17 && child instanceof GridView) {
				GridView gridView = (GridView) child;
				int horizontalSpacing = gridView.getHorizontalSpacing();
				int verticalSpacing = gridView.getVerticalSpacing();
				if (horizontalSpacing != -1) {
					gridView.setHorizontalSpacing(scalePixel(horizontalSpacing,
							TAG));
				}
				if (verticalSpacing != -1) {
					gridView.setVerticalSpacing(scalePixel(verticalSpacing,
							TAG));
				}
			}
		}
	}

}
