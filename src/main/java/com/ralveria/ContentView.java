/*
 * Home screen panel with a start button, an optional time button, a gamepad button, remaining-time
 * and user text, and a scrolling banner. One button at a time holds focus, tracked in
 * mCurrentView, and D-pad keys move it: left and right switch between the start (or time) button
 * and the gamepad button, and up and down switch between start and time. Clicks on the three
 * buttons all pass through mClickProxy to the single listener set with setButtonClickListener.
 * Dialog methods drive the shared dialog helper, and showTimeFreeButton shows or hides the time
 * button, moving the start button to make room.
 */
package com.ralveria;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.IView;
import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.baseUi.MView;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.module.utils.R;
import com.ralveria.module.utils.UtilHelper;
import com.ralveria.widget.CustomButton;
import com.ralveria.widget.ScrollingTextView;

public class ContentView extends MAbsoluteLayout {

    /**
     * Button that currently holds focus. It is never null after initView and is one of the three
     * buttons.
     */
    private IView           mCurrentView;

    private MTextView       mTextViewRemainTime;
    private MTextView       mTextViewUser;

    /**
     * Layout params of the remaining-time text. showTimeLeft edits and reapplies this same object.
     */
    AbsoluteLayout.LayoutParams mRemainTimeParams;
    /**
     * Size read from the inflated layout. showTimeLeft rebuilds the width and height from these
     * values on each call instead of from the already adjusted params.
     */
    private int mRemainTimeWidth;
    private int mRemainTimeHeight;

    private String        TAG = "xlh*ContentView";

    private ScrollingTextView mScrollingView;

     private MView mViewBannerBg;

    private InterfaceDefine.IClickListener  mClickUser;

    private CustomButton    mButtonStart;

    private CustomButton    mButtonGamepad;

    private CustomButton    mButtonTime;

    /**
     * Y position of the start button while the time button is shown below it.
     */
    private int             YButton = 618;


    /**
     * Y position of the start button while the time button is hidden.
     */
    private int             YButtonOriginal = 708;

    /**
     * Forwards a click only when it came from one of the three buttons, and only when a user
     * listener is set. Clicks from other views, and all clicks before setButtonClickListener, are
     * dropped.
     */
    private InterfaceDefine.IClickListener  mClickProxy = new InterfaceDefine.IClickListener() {

                                            @Override
                                            public void onViewClick(IView v) {
                                                LogHelper.debugLog(TAG, "onViewClick v="+ v);
                                                
                                                if (v == mButtonStart) {
                                                    if (mClickUser != null) {
                                                        mClickUser.onViewClick(mButtonStart);
                                                    }
                                              } else if (v == mButtonGamepad) {
                                                  if (mClickUser != null) {
                                                      mClickUser.onViewClick(mButtonGamepad);
                                                  }
                                              } else if (v == mButtonTime) {
                                                  if (mClickUser != null) {
                                                      mClickUser.onViewClick(mButtonTime);
                                                  }
                                              }
                                            }
    };

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContentView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates the layout into this view, then looks up each child and configures the buttons. The
     * text size and view lookups all depend on the inflate having run first. Start is focused at
     * the end so key handling always has a current view.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.getLayoutRes(getContext(), "view_content"), this, true);

        mTextViewRemainTime = findViewById(R.getIdRes(getContext(),
                "view_content_text_remaining_time"));
       
        mTextViewUser = findViewById(R.getIdRes(getContext(),
                "view_content_text_user"));

        // Keeps the inflated width and height as the base size that showTimeLeft divides by the
        // view scale.
        mRemainTimeParams = (AbsoluteLayout.LayoutParams)mTextViewRemainTime.getLayoutParams();
        mRemainTimeWidth = mRemainTimeParams.width;
        mRemainTimeHeight = mRemainTimeParams.height;
        mButtonStart = findViewById(R.getIdRes(getContext(), "view_content_btn_start"));
        // Four image entries. Start and time repeat the normal image for the first two and the
        // selected image for the last two, and each also gets a separate focused image.
        mButtonStart.setImageSource(new int[] {
                R.getBitmapRes(getContext(), "button_game_start_normal"),
                R.getBitmapRes(getContext(), "button_game_start_normal"),
                R.getBitmapRes(getContext(), "button_game_start_selected"),
                R.getBitmapRes(getContext(), "button_game_start_selected"),
        });
        mButtonStart.setImageFocused(R.getBitmapRes(getContext(), "button_game_start_focused"));
        mButtonStart.setButtonClickListener(mClickProxy);
        
        mButtonTime = findViewById(R.getIdRes(getContext(), "view_content_btn_time"));
        mButtonTime.setImageSource(new int[] {
                R.getBitmapRes(getContext(), "button_game_common_normal"),
                R.getBitmapRes(getContext(), "button_game_common_normal"),
                R.getBitmapRes(getContext(), "button_game_common_selected"),
                R.getBitmapRes(getContext(), "button_game_common_selected"),
        });
        mButtonTime.setImageFocused(R.getBitmapRes(getContext(), "button_game_common_focused"));
        mButtonTime.setButtonText(getResources().getString(R.getStringRes(getContext(), "button_game_time")));
        mButtonTime.setButtonTextSize(54);
        mButtonTime.setButtonClickListener(mClickProxy);

        mButtonGamepad = findViewById(R.getIdRes(getContext(), "view_content_btn_gamepad"));
        // The gamepad button's last two entries use its focused image, and it gets no separate
        // setImageFocused call.
        mButtonGamepad.setImageSource(new int[] {
                R.getBitmapRes(getContext(), "button_gamepad_normal"),
                R.getBitmapRes(getContext(), "button_gamepad_normal"),
                R.getBitmapRes(getContext(), "button_gamepad_focused"),
                R.getBitmapRes(getContext(), "button_gamepad_focused"),
        });
        mButtonGamepad.setButtonClickListener(mClickProxy);

        // Start holds focus first. The time button may still be hidden at this point.
        mCurrentView = mButtonStart;
        mCurrentView.setMFocus(true);

        mScrollingView = findViewById(R.getIdRes(getContext(), "view_content_text_scroll"));
        mViewBannerBg = findViewById(R.getIdRes(getContext(), "view_content_img_bg_banner"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        LogHelper.debugLog(TAG, "dispatchKeyEvent keyCode="+ event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = KeyCode.getKeyCode(event);
            if (mCurrentView.dispatchKeyEvent(event)) {
                return true;
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                       // Right from start or time goes to gamepad only while gamepad is visible.
                       // Otherwise focus stays put.
                       if (mCurrentView == mButtonStart || mCurrentView == mButtonTime) {
                           if (mButtonGamepad.getVisibility() == View.VISIBLE) {
                            mCurrentView.setMFocus(false);
                            mCurrentView = mButtonGamepad;
                            mCurrentView.setMFocus(true);
                            return true;
                           }
                       }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left from gamepad always lands on start, even when focus reached gamepad
                        // from the time button.
                        if (mCurrentView == mButtonGamepad) {
                            mCurrentView.setMFocus(false);
                            mCurrentView = mButtonStart;
                            mCurrentView.setMFocus(true);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up and down move between start and time only while time is visible, so a
                        // hidden time button can never take focus.
                        if (mButtonTime.getVisibility() == View.VISIBLE && mCurrentView==mButtonTime) {
                            mCurrentView.setMFocus(false);
                            mCurrentView = mButtonStart;
                            mCurrentView.setMFocus(true);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if ( mCurrentView == mButtonStart && mButtonTime.getVisibility() == View.VISIBLE) {
                            mCurrentView.setMFocus(false);
                            mCurrentView = mButtonTime;
                            mCurrentView.setMFocus(true);
                            return true;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        return false;
    }

    public CustomButton getButtonGamepad() {
        return mButtonGamepad;
    }

    public CustomButton getButtonStart() {
        return mButtonStart;
    }

    public CustomButton getButtonTime() {
        return mButtonTime;
    }

    public void setBackground(int res) {
        this.setBackgroundResource(res);
    }

    /**
     * A null or empty text leaves the banner unchanged. It does not hide a banner that is already
     * shown. A non-empty text shows both the scrolling text and its background and gives the
     * scroller focus.
     */
    public void setBanner(String bannerContent) {
        if (!TextUtils.isEmpty(bannerContent)) {
            mScrollingView.setText(bannerContent);
            mScrollingView.setMFocus(true);
            mScrollingView.setVisibility(View.VISIBLE);
            mViewBannerBg.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonClickListener(InterfaceDefine.IClickListener l) {
        mClickUser = l;
    }

    /**
     * Passes the value to the shared dialog helper, so it only shows on a progress dialog opened
     * through that helper.
     */
    public void setDownloadProgress(int p) {
        StaticFunction.getDialogHelper().setProgress(p);
    }

    /**
     * Clears item and key listeners before showing, so callbacks left on the shared helper by an
     * earlier dialog do not fire here.
     */
    public void showDialogPopup(String title, String url ) {
        StaticFunction.getDialogHelper().setContext(getContext());
        StaticFunction.getDialogHelper().setDialogItemClickListener(null);
        StaticFunction.getDialogHelper().setDialogKeyListener(null);
        StaticFunction.getDialogHelper().showDialogImg(title, url);
    }

    public void showDialogProgress(String version, String content) {
        StaticFunction.getDialogHelper().setContext(getContext());
        StaticFunction.getDialogHelper().setDialogItemClickListener(null);
        StaticFunction.getDialogHelper().setDialogKeyListener(null);
        // Passes a fixed 10 as the third argument, after clearing the listeners as showDialogPopup
        // does.
        StaticFunction.getDialogHelper().showDialogProgress(version, content,10);
    }

    /**
     * Showing raises the start button to y 618 so the time button fits below it. Hiding puts start
     * back at y 708.
     */
    public void showTimeFreeButton(boolean isShow) {
        if (isShow) {
            mButtonTime.setVisibility(View.VISIBLE);
            AbsoluteLayout.LayoutParams layoutSetting = (AbsoluteLayout.LayoutParams)mButtonStart.getLayoutParams();
            layoutSetting.y = YButton;
            mButtonStart.setMLayoutParams(layoutSetting);
        } else {
            mButtonTime.setVisibility(View.GONE);
            AbsoluteLayout.LayoutParams layoutSetting = (AbsoluteLayout.LayoutParams)mButtonStart.getLayoutParams();
            layoutSetting.y = YButtonOriginal;
            mButtonStart.setMLayoutParams(layoutSetting);
            
            // Focus moves back to start when time is hidden, so it is not left on a gone view
            // where up and down could not reach it.
            mCurrentView.setMFocus(false);
            mCurrentView = mButtonStart;
            mCurrentView.setMFocus(true);
        }
    }

    public void showTimeLeft(String remaingTime) {
        // A null time is shown as empty text.
        if (remaingTime == null) {
            remaingTime = "";
        }
        // Width of the text at size 42. A result of 0, as for an empty string, takes the other
        // branch.
        int w = UtilHelper.getStringWidth(remaingTime, 42);
        mTextViewRemainTime.setText(remaingTime);
        // right-align the text against the 1920-wide screen
        if (w > 0) {
            // For example, w = 300 gives x = 1920 - 300 - 45 = 1575, a 45-pixel right margin.
            mRemainTimeParams.x = 1920 - w - 45;
        }
        else {
            // With no measurable text the view is placed at x 1920, the right edge.
            mRemainTimeParams.x = 1920;
        }
        // The layout's own width and height are divided by the view scale, so repeated calls give
        // the same size.
        mRemainTimeParams.width =(int)(mRemainTimeWidth / getScaleX());
        mRemainTimeParams.height =(int)(mRemainTimeHeight / getScaleY());
        mTextViewRemainTime.setMLayoutParams(mRemainTimeParams);
    }

    public void showUserId(String uid) {
        mTextViewUser.setText(uid);
    }    
}
