/*
 * Every show method follows the same steps. open dismisses any earlier dialog, resets the choice
 * state and builds a fresh Dialog with the title and text. The method then adds its views, and
 * show displays it. Selectable views go through choice, which keeps two parallel lists, the views
 * and the action each runs when taken, while mIndex marks the selected entry. setContext must come
 * first, since every view and the Dialog are built with mContext.
 */
package com.ralveria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveria.baseUi.NetImageView;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.data.DataDefine;
import com.ralveria.widget.dialog.callback.DialogItemClickListener;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The one dialog shared by every screen. Its choices are moved with the D-pad and taken with
 * Center or Enter; the listeners are read when a choice is taken, since callers may set them
 * after showing.
 */
public class DialogHelper {

    private Context                 mContext;
    private DialogKeyListener       mKeyListener;
    private DialogItemClickListener mItemListener;
    private Dialog                  mDialog;
    private LinearLayout            mBody;
    private ProgressBar             mProgress;
    /**
     * choice keeps mChoices and mActions the same length and order. A null action marks a choice
     * that can be selected but not taken.
     */
    private final List<View>        mChoices = new ArrayList<>();
    private final List<Runnable>    mActions = new ArrayList<>();
    private int                     mIndex;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDialogKeyListener(DialogKeyListener listener) {
        mKeyListener = listener;
    }

    public void setDialogItemClickListener(DialogItemClickListener listener) {
        mItemListener = listener;
    }

    public void showDialogTwoButtonMini(String title, String text) {
        open(title, text);
        LinearLayout buttons = row();
        // Both buttons sit in one horizontal row: the first calls operation and the second cancle,
        // each after the dialog has closed.
        choice(buttons, text("确定"), () -> { if (mKeyListener != null) mKeyListener.operation(); });
        choice(buttons, text("取消"), () -> { if (mKeyListener != null) mKeyListener.cancle(); });
        show();
    }

    public void showDialogOneButton(String title, View view, String button) {
        open(title, null);
        // The given view is itself the first choice and reports index 0 with a null object to the
        // item listener; the button below it is the second choice.
        choice(mBody, view, () -> item(0, null));
        choice(mBody, text(button), () -> { if (mKeyListener != null) mKeyListener.operation(); });
        show();
    }

    public void showDialogNoButton(String text) {
        // With no choices registered, Center and Enter are ignored, so only Back or the next open
        // closes this dialog.
        open(null, text);
        show();
    }

    public void showDialogListVer(String title, String subtitle, List<DataDefine.ItemDataListVer> list) {
        open(title, subtitle);
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final DataDefine.ItemDataListVer data = list.get(i);
            ItemViewListVer view = new ItemViewListVer(mContext);
            view.setData(data);
            // Rows whose enable is false get no action. Center on them does nothing and the dialog
            // stays open, unless such a row is the only choice.
            choice(mBody, view, data.enable ? () -> item(index, data) : null);
        }
        show();
    }

    public void showDialogListHor(String title, String subtitle, List<DataDefine.ItemDataListHor> list) {
        open(title, subtitle);
        LinearLayout products = row();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final DataDefine.ItemDataListHor data = list.get(i);
            LinearLayout product = new LinearLayout(mContext);
            product.setOrientation(LinearLayout.VERTICAL);
            NetImageView image = new NetImageView(mContext);
            image.setSrc(data.img, 0);
            // Each product tile is a 320 by 180 image with name and price below it; the whole tile
            // is one choice and reports its list index and data.
            product.addView(image, 320, 180);
            product.addView(text(data.name));
            product.addView(text(data.price));
            choice(products, product, () -> item(index, data));
        }
        show();
    }

    public void showDialogImg(String title, String url) {
        open(title, null);
        NetImageView image = new NetImageView(mContext);
        image.setSrc(url, 0);
        // The image is the only choice and has no action, so Center just closes the dialog.
        choice(mBody, image, null);
        show();
    }

    public void showDialogImg(int res) {
        open(null, null);
        ImageView image = new ImageView(mContext);
        image.setImageResource(res);
        choice(mBody, image, null);
        show();
    }

    public void showDialogProgress(String title, String text, int percent) {
        open(title, text);
        mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        mBody.addView(mProgress, 600, 40);
        setProgress(percent);
        show();
    }

    /**
     * Updates only the bar of the progress dialog now open. Once any other dialog is opened,
     * mProgress is null and this call does nothing.
     */
    public void setProgress(int percent) {
        if (mProgress != null) {
            mProgress.setProgress(percent);
        }
    }

    public void showDialogGif(int type) {
        open(null, "加载中...");
        mBody.addView(new ProgressBar(mContext));
        show();
    }

    private void item(int index, Object obj) {
        if (mItemListener != null) {
            mItemListener.onItemClickListener(index, obj);
        }
    }

    private void open(String title, String text) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mChoices.clear();
        mActions.clear();
        mIndex = 0;
        mProgress = null;
        mBody = new LinearLayout(mContext);
        mBody.setOrientation(LinearLayout.VERTICAL);
        mBody.setPadding(40, 30, 40, 30);
        mBody.setBackgroundColor(0xff202830);
        if (title != null) {
            TextView titleView = text(title);
            titleView.setTextSize(32);
            mBody.addView(titleView);
        }
        if (text != null) {
            mBody.addView(text(text));
        }
        // Every key event is consumed here, so views in the body never see keys. Key-down events,
        // repeats included, go to onKey, and key-up is dropped.
        mDialog = new Dialog(mContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onKey(this, KeyCode.getKeyCode(event));
                }
                return true;
            }
        };
        mDialog.setContentView(mBody);
    }

    private void onKey(Dialog dialog, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                select(mIndex - 1);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                select(mIndex + 1);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mChoices.isEmpty()) {
                    break;
                }
                // A choice with an action closes the dialog first and then runs the action, so the
                // action can open the next dialog without it being closed afterwards. A choice
                // without an action closes the dialog only when it is the sole choice.
                Runnable action = mActions.get(mIndex);
                if (action != null || mActions.size() == 1) {
                    dismiss(dialog);
                }
                if (action != null) {
                    action.run();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                dismiss(dialog);
                if (mKeyListener != null) {
                    mKeyListener.backDismiss();
                }
                break;
        }
    }

    private void dismiss(Dialog dialog) {
        dialog.dismiss();
        // mDialog is cleared only when it is this dialog, so dismissing an older dialog cannot
        // drop the reference to a newer one.
        if (mDialog == dialog) {
            mDialog = null;
        }
    }

    private void select(int index) {
        // Moves out of range are ignored, so the selection stops at both ends rather than
        // wrapping. For example, with three choices, Down at index 2 leaves it at 2.
        if (index < 0 || index >= mChoices.size()) {
            return;
        }
        mChoices.get(mIndex).setSelected(false);
        mChoices.get(mIndex).setBackgroundColor(Color.TRANSPARENT);
        mIndex = index;
        mChoices.get(mIndex).setSelected(true);
        mChoices.get(mIndex).setBackgroundColor(0xff3d7bd9);
    }

    private void choice(LinearLayout parent, View view, final Runnable action) {
        parent.addView(view);
        mChoices.add(view);
        mActions.add(action);
        // Touching or clicking a choice selects it, then acts as Center on the current dialog.
        view.setOnClickListener(v -> {
            select(mChoices.indexOf(v));
            onKey(mDialog, KeyEvent.KEYCODE_DPAD_CENTER);
        });
        // The first choice registered is selected at once, so a dialog with choices always opens
        // with index 0 highlighted.
        if (mChoices.size() == 1) {
            select(0);
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(mContext);
        mBody.addView(row);
        return row;
    }

    private TextView text(String text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    private void show() {
        mDialog.show();
    }
}
