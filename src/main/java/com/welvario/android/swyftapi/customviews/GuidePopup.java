package com.welvario.android.swyftapi.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends GuidePopupWindow and provides a simple popup menu. 
 */
public class GuidePopup extends GuidePopupWindow implements PopupWindow.OnDismissListener {

	private ImageView mArrowDown;
    private ImageView mArrowUp;
    private LayoutInflater inflater;
	private ViewGroup mTrack;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;
	private List<TextView> mActionItemList = new ArrayList<TextView>();
	private boolean mDidAction;
	private RelativeLayout mRelativeLayout;
	
	private TextView mGuideText;
	
	private Context mContext;
	private int mChildPos;
	private int mAnimStyle;
	
	private boolean mAnimateTrack;
	private Animation mTrackAnim;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;
	
	/**
	 * Constructor.
	 * 
	 * @param context Context
	 */
	public GuidePopup(Context context) {
		// The inflater has to be assigned before setRootViewId runs, because that method uses it
		// to inflate the layout.
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		this.mContext = context;
		setRootViewId(R.layout.new_pack_popup);
		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;
		mChildPos = 0;
	}
	
	/**
	 * Get action item at an index
	 * 
	 * @param index  Index of item (position from callback)
	 * 
	 * @return  Action Item at the position
	 */
	public TextView getActionItem(int index) {
		return mActionItemList.get(index);
	}
	
	/**
	 * Set root view.
	 * 
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id) {
		// Inflating with a null parent means the layout's own root params are dropped, so
		// WRAP_CONTENT is set explicitly below.
		mRootView = inflater.inflate(id, null);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        mGuideText = (TextView) mRootView.findViewById(R.id.guide_text);
		mRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.relative_help_layout);
		
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
		setContentView(mRootView);
	}
	
	/**
	 * Toggle track animation
	 */
	public void mAnimateTrack(boolean mAnimateTrack) {
		this.mAnimateTrack = mAnimateTrack;
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle  animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}
	
	/**
	 * Set help text
	 *
	 * @param help Help text
	 */
	public void setmGuideText(String help) {
        // Only the first two lines are kept, and the first one is shown in bold. A third line or
        // any later line is dropped. The limit -1 keeps a trailing empty part, so a text ending
        // with its only "\n" still has a splitString[1].
        if (help.contains("\n")) {
            String[] splitString = help.split("\n", -1);
            SpannableStringBuilder sb = new SpannableStringBuilder(splitString[0] + "\n" + splitString[1]);
            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            sb.setSpan(bss, 0, splitString[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mGuideText.setText(sb);
        }
        else {
            mGuideText.setText(help);
        }
	}
	
	/**
	 * Set listener on an item.
	 * @param listener {@link OnActionItemClickListener}
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	/**
	 * Show guide popup window.
	 * 
	 * @param anchor {@link View} on will view the popup window.
	 */
	public void show (View anchor) {

		preShow();
	
		int xPos, yPos;
		
		int[] location 		= new int[2];
		
		mDidAction 			= false;
		
		anchor.getLocationOnScreen(location);
		Rect anchorRect 	= 	new Rect(location[0], location[1], location[0] 
		        		+ anchor.getWidth(), location[1] 
		        		+ anchor.getHeight());

		// The view is measured here so that the height, and the text width read below, are known
		// before the popup is placed.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mRootView.getMeasuredWidth();
		int rootHeight 		= mRootView.getMeasuredHeight();
		
		int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();
		int textViewWidth = mGuideText.getMeasuredWidth();

		// If there is room to the right of the anchor centre, the popup is offset right by half
		// the text width. Otherwise it is offset left when there is room there, and otherwise it
		// starts at the centre.
		if ((screenWidth -anchorRect.centerX()) > textViewWidth )
			xPos = (anchorRect.centerX() + textViewWidth/2);
        else if ((anchorRect.centerX() - textViewWidth) > 0)
			xPos = (anchorRect.centerX() - textViewWidth/2);
        else
			xPos = anchorRect.centerX();

		boolean onTop 		= true;
		yPos 				= anchorRect.top - rootHeight;
		
		// If the popup plus a 20 dp margin does not fit above the anchor, it is placed below,
		// overlapping the anchor bottom by 30 dp, and gets the up arrow.
		if ((rootHeight + Util.dpToPx(mContext, 20)) > anchorRect.top){
			yPos 			= anchorRect.bottom - Util.dpToPx(mContext, 30);
			onTop 			= false;
		}

        // The text width is capped at 308 dp only for computing the arrow start. The xPos above
        // uses the uncapped width.
        if (textViewWidth > Util.dpToPx(mContext,308))
            textViewWidth = Util.dpToPx(mContext,308);
        int offset = 18;
        // The right inset is 18 dp, except on 1080 px wide displays, where it is 15 dp for anchors
        // in the right half and 25 dp otherwise.
        if (Util.displayWidth == 1080)
        {
            if (anchorRect.centerX() > Util.displayWidth/2)
                offset = 15;
            else
                offset = 25;
        }
        // This assumes the text sits against the right edge of the display. For example, 1080 − 45
        // px (15 dp at 3×) − 600 = 435.
        int startPosition = Util.displayWidth - Util.dpToPx(mContext, offset) - textViewWidth;

        // showArrow has to run before the popup is shown, because it sets the arrow margin inside
        // mRootView.
        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX(), startPosition);
		
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop, startPosition);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	/**
	 * Show guide popup window.
	 * 
	 * @param anchor {@link View} on will view the popup window.
	 * @param escapedArea area on screen the popup is positioned against.
	 */
	public void show (View anchor, Rect escapedArea) {
		// This does the same placement as show(View), but measures against escapedArea instead of
		// the anchor's bounds. The anchor is used only as the window token.
		preShow();

		int xPos, yPos;
		
		int[] location 		= new int[2];
		
		mDidAction 			= false;
		
		anchor.getLocationOnScreen(location);

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mRootView.getMeasuredWidth();
		int rootHeight 		= mRootView.getMeasuredHeight();
		
		int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();
		int textViewWidth = mGuideText.getMeasuredWidth();

        if ((screenWidth -escapedArea.centerX()) > textViewWidth )
            xPos = (escapedArea.centerX() + textViewWidth/2);
        else if ((escapedArea.centerX() - textViewWidth) > 0)
            xPos = (escapedArea.centerX() - textViewWidth/2);
        else
            xPos = escapedArea.centerX();

		boolean onTop 		= true;
		yPos 				= escapedArea.top - rootHeight;
		
		if ((rootHeight + Util.dpToPx(mContext, 20)) > escapedArea.top){
			yPos 			= escapedArea.bottom - Util.dpToPx(mContext, 30);
			onTop 			= false;
		}
        if (textViewWidth > Util.dpToPx(mContext,308))
            textViewWidth = Util.dpToPx(mContext,308);

        int offset = 18;
        if (Util.displayWidth == 1080)
        {
            if (escapedArea.centerX() > Util.displayWidth/2)
                offset = 15;
            else
                offset = 25;
        }
        int startPosition = Util.displayWidth - Util.dpToPx(mContext, offset) - textViewWidth;

        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, escapedArea.centerX(), startPosition);

        setAnimationStyle(screenWidth, escapedArea.centerX(), onTop, startPosition);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX horizontal center of the anchor
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor and vice versa
	 * @param startposition start position  for popup arrow. Its used to determine animation style. 
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop, int startposition) {
		int popUpLeftStyle = R.style.Animations_PopUpMenu_Left;
		int popUpCenterStyle = R.style.Animations_PopUpMenu_Center;
		int popDownRightStyle = R.style.Animations_PopDownMenu_Right;
		int arrowPos = requestedX - startposition - mArrowUp.getMeasuredWidth()/2;

		switch (mAnimStyle) {
			case ANIM_GROW_FROM_LEFT:
				mWindow.setAnimationStyle((onTop) ? popUpLeftStyle : R.style.Animations_PopDownMenu_Left);
				break;
			
			case ANIM_GROW_FROM_RIGHT:
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				break;
				
			case ANIM_GROW_FROM_CENTER:
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
				break;
				
			case ANIM_AUTO:
				// ANIM_AUTO chooses left, centre or right by where the arrow falls in quarters of
				// the screen width. For example, with a screen of 1080 and an arrow at 200, 200 ≤
				// 270 gives the left style.
				if (arrowPos <= screenWidth/4) {
					mWindow.setAnimationStyle((onTop) ? popUpLeftStyle : R.style.Animations_PopDownMenu_Left);
				} else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
					mWindow.setAnimationStyle((onTop) ? popUpCenterStyle : R.style.Animations_PopDownMenu_Center);
				} else {
					mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : popDownRightStyle);
				}
				
				break;
		}
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 * @param startPosition start position  for popup arrow. Its used to determine a proper margin between
	 * the popup arrow and guide text.
	 */
	private void showArrow(int whichArrow, int requestedX, int startPosition) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		showArrow.setVisibility(View.VISIBLE);
		// The width of the up arrow is used for both arrows, so the two images are assumed to be
		// the same width.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		final ViewGroup.MarginLayoutParams arrowParam = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		final ViewGroup.MarginLayoutParams helpTextParam = (ViewGroup.MarginLayoutParams)mGuideText.getLayoutParams();
		helpTextParam.rightMargin = Util.dpToPx(mContext, 10);
		// This places the arrow centre at requestedX, measured relative to startPosition.
		arrowParam.leftMargin = requestedX - startPosition - arrowWidth / 2;
		hideArrow.setVisibility(View.GONE);
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener {@link OnDismissListener}
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		// The popup registers itself as the window's dismiss listener and then forwards to the
		// caller's listener.
		setOnDismissListener(this);  
		
		mDismissListener = listener;
	}
	
	@Override
	public void onDismiss() {
		// The caller is notified only when no action was taken. mDidAction is reset to false on
		// each show.
		if (!mDidAction && mDismissListener != null)
			mDismissListener.onDismiss();
	}
	 
	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(GuidePopup source, int pos, int actionId);
	}
	
	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
