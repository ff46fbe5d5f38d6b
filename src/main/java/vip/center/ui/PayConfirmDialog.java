/*
 * Asks the user to confirm a membership plan's price and pick one of two payment options, then
 * reports the pick through OnPlanSelectedListener and closes. The constructor fixes the plan and
 * whether the first option is offered. onViewCreated fills in the price, wires the two option rows
 * so that tapping one checks it and unchecks the other, and presets a default. A listener should
 * be set before confirm is tapped, because with a null listener confirm only closes the dialog.
 */
package vip.center.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.user.storage.VipItem;
import promo.dialog.LayoutIds;
import promo.dialog.TextIds;
import promo.dialog.ViewIds;

public class PayConfirmDialog extends DialogFragment {
    public interface OnPlanSelectedListener {
        void onSelected(int autoRenew);
    }

    public final VipItem plan;
    public final boolean showAutoRenew;

    @Nullable
    public OnPlanSelectedListener listener = null;

    public PayConfirmDialog(VipItem plan, boolean showAutoRenew) {
        super(LayoutIds.dialogPayConfirm);
        this.plan = plan;
        this.showAutoRenew = showAutoRenew;

        // Back presses and outside touches cannot close it, so only the confirm and cancel buttons
        // end the dialog.
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        // Every close goes through the state-loss variant, so dismissing after the host has saved
        // its state does not throw.
        dismissAllowingStateLoss();
    }

    public void setListener(@Nullable OnPlanSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置窗口宽，不设置无法达到全屏效果。
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景，替换默认的背景即可。
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView continueButton = view.findViewById(ViewIds.payPriceText);
        continueButton.setText(getString(TextIds.payConfirmAmount, String.valueOf(plan.price)));

        Checkable checkAgree = view.findViewById(ViewIds.wechatPayCheck);
        Checkable checkDisagree = view.findViewById(ViewIds.alipayCheck);

        view.findViewById(ViewIds.alipayOption).setOnClickListener((v) -> {
            checkAgree.setChecked(false);
            checkDisagree.setChecked(true);
        });
        // When the option is not offered, its row gets no click handler here and the other option
        // starts checked, so confirm reports 1.
        if (showAutoRenew) {
            view.findViewById(ViewIds.wechatPayOption).setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.wechatPayOption).setOnClickListener((v) -> {
                checkAgree.setChecked(true);
                checkDisagree.setChecked(false);
            });
            // The offered option starts checked, so a confirm without any other tap reports 0.
            checkAgree.setChecked(true);
        } else {
            checkDisagree.setChecked(true);
        }

        view.findViewById(ViewIds.confirmButton)
                .setOnClickListener((v) -> onConfirmClicked(checkDisagree, v));
        view.findViewById(ViewIds.cancelButton)
                .setOnClickListener(this::onCancelClicked);
    }

    // Reports 1 when the Alipay option is checked, otherwise 0.
    private void onConfirmClicked(Checkable checkDisagree, View view) {
        if (listener != null) {
            listener.onSelected(checkDisagree.isChecked() ? 1 : 0);
        }
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }
}
