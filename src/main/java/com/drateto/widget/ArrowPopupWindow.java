/*
 * Shows a popup holding a two-part description read from the configuration, placed above or below
 * an anchor view with an arrow pointing at the anchor's centre. The constructor inflates the
 * layout through setContentLayout, which keeps the root, scroller and both arrows in fields.
 * showAt then measures that root and picks the side with more free space, capping the scroller's
 * width or height where needed. It passes the arrow offset to showArrow and the chosen side to
 * applyAnimation before calling showAtLocation. The context must be an Activity, since it is cast
 * to one while styling the text.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

public class ArrowPopupWindow extends BasePopup implements PopupWindow.OnDismissListener
{
	private ScrollView scroller;

	/**
	 * Picks the animation in applyAnimation: 1 to 4 fix it to left, right, center or reflect, 5
	 * chooses from where the anchor sits across the screen, and any other value leaves the style
	 * unchanged.
	 */
	private int arrowMode;

	private View layoutRoot;

	private ViewGroup body;

	private ImageView arrowDown;

	private ImageView arrowUp;

	private int textSizeDp = 16;

	public ArrowPopupWindow(Context context)
	{
		super(context);
		setContentLayout(LayoutIds.popup_dialog);
		arrowMode = 5;
	}

	@Override
	public void onDismiss()
	{
	}

	public void setContentLayout(int id)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a null root drops the layout root's own layout parameters, which is why
		// WRAP_CONTENT parameters are set on it further down.
		layoutRoot = (ViewGroup) inflater.inflate(id, null);

		body = (ViewGroup) layoutRoot.findViewById(IdRes2.body);

		// Each configured item is indented by an ideographic space and the two are joined by a
		// newline; a missing key contributes only the indent.
		String description = "\u3000";
		description += ConfigLoader.getProperties(context).getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1", "");
		description += "\n";
		description += "\u3000";
		description += ConfigLoader.getProperties(context).getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2", "");

		TextView descriptionView = new TextView(context);
		descriptionView.setTextColor(Color.BLACK);
		DisplayUtil.applyTextStyle(descriptionView, "", (int) DisplayUtil.getScreenWidth((Activity) context), DisplayUtil.toDp((Activity) context, textSizeDp));
		descriptionView.setText(description);
		descriptionView.setPadding(10, 10, 10, 10);

		body.addView(descriptionView);

		arrowDown = (ImageView) layoutRoot.findViewById(IdRes2.arrow_down);
		arrowUp = (ImageView) layoutRoot.findViewById(IdRes2.arrow_up);
		scroller = (ScrollView) layoutRoot.findViewById(IdRes2.scroller);

		layoutRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layoutRoot);
	}

	@SuppressWarnings("deprecation")
	public void showAt(View anchor)
	{
		this.show();

		// fetch anchor information
		int location[] = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		boolean onTop = true;
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// measure width and height
		layoutRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = layoutRoot.getMeasuredHeight();
		int width = layoutRoot.getMeasuredWidth();

		int x;
		int y;

		// if the popup would overflow the right edge, shift it left
		if ((anchorRect.left + width) > screenWidth)
		{
			// Aligns the popup's right edge with the anchor's right edge: screen 1080, anchor left
			// 900 and width 100, popup width 400 gives x = 900 - 300 = 600, so the popup ends at
			// 1000.
			x = anchorRect.left - (width - anchor.getWidth());

			if (x < 0)
				x = 0;

			// Once clamped to zero, the scroller is narrowed to 15/16 of the screen and centred: a
			// 1080-pixel screen gives a width of 1012 and x = 34.
			if (x == 0)
			{
				int w = screenWidth * 15 / 16;
				this.scroller.getLayoutParams().width = w;
				x = (screenWidth - w) / 2;
			}
		}
		else
		{
			if (anchor.getWidth() > width)
				x = anchorRect.centerX() - (width / 2);
			else
				x = anchorRect.left;
		}
		// Anchor centre relative to the popup's left edge; showArrow uses it to put the arrow over
		// the anchor.
		int leftMargin = anchorRect.centerX() - x;

		// if popup window is too long, then scale and up shift
		int yTopSpace = anchorRect.top;
		int yBottomSpace = screenHeight - anchorRect.bottom;

		// Equal space above and below puts the popup below.
		onTop = yTopSpace > yBottomSpace;

		if (onTop)
		{
			if (height > yTopSpace)
			{
				// Too tall for the space above, the popup starts 15 pixels from the top and the
				// scroller is capped at that space minus the anchor's height.
				y = 15;
				this.scroller.getLayoutParams().height = yTopSpace - anchor.getHeight();
			}
			else
			{
				y = anchorRect.top - height;
			}
		}
		else
		{ // on bottom
			// Below the anchor the popup starts at its bottom edge and the scroller is capped at
			// the space left down to the screen's bottom.
			y = anchorRect.bottom;
			if (height > screenHeight - anchorRect.bottom)
			{
				this.scroller.getLayoutParams().height = yBottomSpace;
			}
			else
			{
				this.scroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT; // avoid scroller view height = 0
			}
		}

		int arrowId = (onTop) ? IdRes2.arrow_down : IdRes2.arrow_up;
		showArrow(arrowId, leftMargin);

		applyAnimation(screenWidth, anchorRect.centerX(), onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * In mode 5 the anchor centre, moved left by half the arrow width, decides: on a 1080-pixel
	 * screen the quarter is 270, so 270 or less slides from the left, 271 to 809 from the centre
	 * and 810 or more from the right; onTop picks the up or down variant.
	 */
	private void applyAnimation(int displayWidth, int anchorCentralX, boolean onTop)
	{
		int myCentralX = anchorCentralX - arrowUp.getMeasuredWidth() / 2;

		switch (arrowMode)
		{
			case 1:
				popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Left : DialogStyles.Animations_PopDownMenu_Left);
				break;
			case 2:
				popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Right : DialogStyles.Animations_PopDownMenu_Right);
				break;
			case 3:
				popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Center : DialogStyles.Animations_PopDownMenu_Center);
				break;
			case 4:
				popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Reflect : DialogStyles.Animations_PopDownMenu_Reflect);
				break;
			case 5:
				int displayW = displayWidth / 4;
				if (myCentralX <= (displayW))
					popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Left : DialogStyles.Animations_PopDownMenu_Left);
				else if (myCentralX > displayW && myCentralX < (displayW * 3))
					popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Center : DialogStyles.Animations_PopDownMenu_Center);
				else
					popupWindow.setAnimationStyle(onTop ? DialogStyles.Animations_PopUpMenu_Right : DialogStyles.Animations_PopDownMenu_Right);
				break;
		}
	}

	private void showArrow(int whichArrow, int requestedX)
	{
		final View showArrow = (whichArrow == IdRes2.arrow_up) ? arrowUp : arrowDown;
		final View hideArrow = (whichArrow == IdRes2.arrow_up) ? arrowDown : arrowUp;

		// Both arrows are positioned with the up arrow's measured width, so the two images need
		// the same width.
		final int arrowWidth = arrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		// The cast needs the arrow's parent to supply MarginLayoutParams; this margin puts the
		// arrow's centre at requestedX.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}
}
