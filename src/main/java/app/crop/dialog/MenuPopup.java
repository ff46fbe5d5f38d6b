/*
 * Pops up a small menu of three image buttons and routes a tap on each to the matching callback of
 * the listener given at construction. initView inflates the layout, sizes the window to its
 * content, and makes the popup focusable and closable by an outside touch. onClick drops taps that
 * come too fast, closes the popup and then calls the listener.
 */
package app.crop.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanbenia.crop.R;

import app.picker.PictureUtils;

public class MenuPopup extends PopupWindow implements View.OnClickListener {
    public interface MenuListener {
        void onFirstClick();
        void onSecondClick();
        void onThirdClick();
    }

    public View mMenuView;

    public ImageView firstButton;
    public ImageView secondButton;
    public ImageView thirdButton;
    public MenuListener listener;

    public MenuPopup(Context mContext, MenuListener listener) {
        super(mContext);
        this.listener = listener;
        initView(mContext);
    }

    public final void initView(Context mContext) {
        // Inject Layout from layout file.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mMenuView = inflater.inflate(R.layout.popup_menu, null);
        setContentView(mMenuView);

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The transparent drawable leaves only the inflated layout visible, while outside touches
        // close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        // These IDs must match popup_menu and the cases in onClick, which tells the buttons apart
        // by view ID.
        firstButton = getContentView().findViewById(R.id.firstIv);
        secondButton = getContentView().findViewById(R.id.secondtIv);
        thirdButton = getContentView().findViewById(R.id.thirdIv);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that isFastClick flags as too quick after the previous one is ignored, so one
        // burst of taps fires a single callback.
        if (PictureUtils.isFastClick()) {
            return;
        }
        // Without a listener the popup stays open, because there is nothing to report.
        if (null == listener) return;
        // The popup is already dismissed when the callback runs, so a callback that opens another
        // window does so after this one closes.
        this.dismiss();
        switch (v.getId()) {
            case R.id.firstIv:
                listener.onFirstClick();
                break;
            case R.id.secondtIv:
                listener.onSecondClick();
                break;
            case R.id.thirdIv:
                listener.onThirdClick();
                break;
            default:
                break;
        }
    }
}
