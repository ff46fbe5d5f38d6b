/*
 * Runs the membership purchase page. It shows the user's login and membership state, lists plans,
 * and takes a chosen plan through login, a payment-method dialog and either Alipay or WeChat Pay.
 * After payment it polls the pay history until the stored membership expiry moves past the value
 * recorded before paying, then redraws the page or, in mode 2, returns a VIP result to the caller.
 * pollRetries and paymentCountBefore are shared by the Alipay path and the WeChat broadcast path.
 * onViewCreated calls load on both configs before initViews hands vipList to the adapter.
 */
package vip.center.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.constants.AppConstants;
import app.media.SystemUtils;
import app.prefs.PrefsHelper;
import app.privacy.BasePrivacyFragment;
import app.user.api.CancelResponse;
import app.user.api.PayHistoryResponse;
import app.user.api.PayManager;
import app.user.api.PayUrlResponse;
import app.user.api.WechatPayResponse;
import app.user.contract.LoginResultContract;
import app.user.storage.UserInfoPrefs;
import app.user.storage.VipItem;
import app.user.storage.PayConfig;
import app.user.storage.VipConfig;
import pay.result.PayResult;
import promo.dialog.DimenIds;
import promo.dialog.LayoutIds;
import app.crop.dialog.LoadingDialog;
import promo.dialog.TextIds;
import promo.dialog.ViewIds;
import promo.dialog.PageNavigator;

import java.util.HashMap;
import java.util.Map;

public class VipCenterFragment extends BasePrivacyFragment {
    public final VipConfig planRepository;
    public final PayConfig payPreferences;
    public PlanAdapter planAdapter;
    public ImageView avatarView;
    public TextView statusText;
    public TextView expireText;
    public TextView renewText;
    /**
     * Holds the membership expiry time read just before a payment starts. Polling treats the
     * payment as done only once the stored expiry exceeds this value.
     */
    public long paymentCountBefore;
    /**
     * Number of pay-history queries left in the current poll run. It is reset to 4 before each
     * run, so a run makes at most four queries about one second apart.
     */
    public long pollRetries;
    /**
     * Set only when registerPayReceiver finds WeChat Pay supported; onDestroyView unregisters it.
     */
    public BroadcastReceiver payStatusReceiver;
    public final ActivityResultLauncher<String> loginLauncher;

    public interface PayResultCallback {
        void onResult(boolean success, String message);
    }

    @SuppressLint("DefaultLocale")
    public final void trackFirstPaid() {
        // The first_pay_timestamp pref is written on the first pass, so every later call finds it
        // and sends no event.
        if (!PrefsHelper.hasPref(this.requireContext(), "first_pay_timestamp")) {
            PrefsHelper.putLongPref(this.requireContext(), "first_pay_timestamp", System.currentTimeMillis());
            Map<String, Object> params = new HashMap<>();
            // Counts whole minutes since first_open_timestamp. If that pref is absent, the default
            // 0 makes this the minutes since the epoch.
            long minutes = (System.currentTimeMillis() - PrefsHelper.getLongPref(this.requireContext(), "first_open_timestamp", 0L)) / 60000L;
            params.put("minute_since_first_open", minutes);
            // Example: 45 minutes gives "45_minutes", while 119 minutes gives "1_hours" because
            // 119 / 60 truncates to 1.
            if (minutes < 60L) {
                params.put("time_since_first_open", String.format("%d_minutes", minutes));
            } else {
                params.put("time_since_first_open", String.format("%d_hours", minutes / 60L));
            }

            // Falls back to "settings" when the launching intent has no extra_position;
            // startPurchaseFlow passes the same value to login.
            String position = this.requireActivity().getIntent().getExtras().getString("extra_position", "settings");
            params.put("from_position", position);
            this.trackEvent("event_user_center_first_paid", params);
        }

    }

    public final void onPaymentSuccess() {
        // In extra_mode 2 with a valid membership, the activity returns -1 (RESULT_OK) with
        // extra_is_vip set to true and finishes. In every other case the page redraws its login
        // and membership views.
        if (this.requireActivity().getIntent().getExtras().getInt("extra_mode", 1) == 2
                && UserInfoPrefs.isMembershipValid(this.requireContext())) {
            this.requireActivity().setResult(-1, new Intent().putExtra("extra_is_vip", true));
            this.requireActivity().finish();
        } else {
            this.refreshVipInfo();
        }
        // Only a valid membership counts as paid; the page also comes here after the pay-history
        // query of every start.
        if (UserInfoPrefs.isMembershipValid(this.requireContext())) {
            this.trackFirstPaid();
        }
    }

    /**
     * Ignores both the success flag and the response, so the page is redrawn from whatever
     * UserInfoPrefs holds after the query.
     */
    private void onLoginPollResult(LoadingDialog loadingDialog, boolean success, PayHistoryResponse response) {
        loadingDialog.dismiss();
        this.onPaymentSuccess();
    }

    /**
     * After the login page returns true, the purchase the user had started resumes; a cancelled
     * login does nothing.
     */
    private void onLoginResult(Boolean loggedIn) {
        if (loggedIn) {
            this.startPurchaseFlow();
        }

    }

    private void onRetryClicked(View view) {
        this.startPurchaseFlow();
    }

    private void openTerms(View view) {
        PageNavigator.openVipContractText(this.requireActivity());
    }

    private void openDetailPage(View view) {
        Intent intent = new Intent(this.requireActivity(), SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipDetailFragment.class.getName());
        intent.putExtra("extra_mode", 3);
        this.startActivity(intent);
    }

    private void openHelp(View view) {
        PageNavigator.openFeedback(this.requireActivity());
    }

    /**
     * Makes the tapped plan the only selected one, redraws the list to move the highlight, then
     * starts buying it.
     */
    private void onPlanClicked(VipItem item) {
        this.selectPlan(item);
        this.planAdapter.notifyDataSetChanged();
        this.startPurchaseFlow();
    }

    private void onPollResult(LoadingDialog loadingDialog, boolean success, PayHistoryResponse response) {
        // The decrement comes before the checks, so a run that starts at 4 makes at most four
        // queries: after the fourth failure the count reaches 0 and the loading dialog closes.
        --this.pollRetries;
        // Success needs a good response and also a stored expiry later than the one recorded
        // before paying, so a query answered before the purchase is recorded gets retried.
        if (success && UserInfoPrefs.getExpireTime(this.requireContext()) > this.paymentCountBefore) {
            loadingDialog.dismiss();
            this.onPaymentSuccess();
        } else if (this.pollRetries > 0L) {
            // Retries after one second with the same loading dialog still on screen.
            new Handler().postDelayed(() -> this.retryPoll(loadingDialog), 1000L);
        } else {
            loadingDialog.dismiss();
        }

    }

    private void retryPoll(LoadingDialog loadingDialog) {
        this.pollVipStatus(loadingDialog);
    }

    // payType 1 pays with Alipay, 0 with WeChat Pay.
    private void onPayConfirmAction(VipItem item, int payType) {
        // Recorded before either payment path starts, so onPollResult can tell a renewed expiry
        // from the old one.
        this.paymentCountBefore = UserInfoPrefs.getExpireTime(this.requireContext());
        if (payType == 1) {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(this.getChildFragmentManager(), "DefaultStyleLoadingDialog");
            PayManager.requestPayUrl(this.requireActivity(), item, (success, response) -> {
                this.onAlipayOrderCreated(loadingDialog, success, response);
            });
        } else if (payType == 0) {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(this.getChildFragmentManager(), "DefaultStyleLoadingDialog");
            PayManager.requestWechatPay(this.requireActivity(), item, (success, response) -> {
                this.onWechatOrderCreated(loadingDialog, success, response);
            });
        }

    }

    /**
     * If the order request fails, the loading dialog closes with no message; otherwise the
     * returned order fields are sent to WeChat.
     */
    private void onWechatOrderCreated(LoadingDialog loadingDialog, boolean success, WechatPayResponse response) {
        if (!success) {
            loadingDialog.dismiss();
        } else {
            this.payWithWechat(response, (paySuccess, message) -> {
                this.onWechatPayResult(loadingDialog, paySuccess, message);
            });
        }

    }

    /**
     * Closes the loading dialog even on success, because the WeChat membership check starts later
     * from payStatusReceiver with its own loading dialog.
     */
    private void onWechatPayResult(LoadingDialog loadingDialog, boolean success, String message) {
        loadingDialog.dismiss();
        if (!success) {
            new AlertDialog.Builder(this.requireActivity()).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            }).create().show();
        }

    }

    /**
     * On success, the pay URL from the order response goes to the Alipay SDK on a background
     * thread.
     */
    private void onAlipayOrderCreated(LoadingDialog loadingDialog, boolean success, PayUrlResponse response) {
        if (!success) {
            loadingDialog.dismiss();
        } else {
            this.startAlipayThread(response.getPayUrl(), (paySuccess, message) -> {
                this.onAlipayPayResult(loadingDialog, paySuccess, message);
            });
        }

    }

    /**
     * On success, the loading dialog opened in onPayConfirmAction stays visible through the notify
     * call and the polling, which is what finally closes it.
     */
    private void onAlipayPayResult(LoadingDialog loadingDialog, boolean success, String message) {
        if (!success) {
            loadingDialog.dismiss();
            new AlertDialog.Builder(this.requireActivity()).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            }).create().show();
        } else {
            // After Alipay reports success, the result string is passed to PayManager.notifyAlipayResult.
            // Polling starts only if that call succeeds.
            PayManager.notifyAlipayResult(this.requireActivity(), message, (checkSuccess, response) -> {
                this.onVipCheckDone(loadingDialog, checkSuccess, response);
            });
        }

    }

    /**
     * Resets the retry count to 4 before polling, so an earlier run that used up pollRetries does
     * not cut this one short.
     */
    private void onVipCheckDone(LoadingDialog loadingDialog, boolean success, CancelResponse response) {
        if (!success) {
            loadingDialog.dismiss();
        } else {
            this.pollRetries = 4L;
            this.pollVipStatus(loadingDialog);
        }

    }

    /**
     * Copies the server's order fields into a PayReq, and checkArgs can reject it before WeChat is
     * called. A true result only means sendReq accepted the request, not that the payment
     * finished.
     */
    public final void payWithWechat(WechatPayResponse response, PayResultCallback callback) {
        AppConstants.wechatAppId = response.appId;
        PayReq req = new PayReq();
        req.appId = response.appId;
        req.nonceStr = response.nonceStr;
        req.packageValue = response.packageInfo;
        req.partnerId = response.partnerId;
        req.prepayId = response.prepayId;
        req.timeStamp = String.valueOf(response.timestamp);
        req.sign = response.sign;
        if (!req.checkArgs()) {
            Log.e("VipCenterFragment", "payWithWechat checkArgs failed, PayReq: " + req);
            if (callback != null) {
                callback.onResult(false, "checkArgs failed");
            }

            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this.requireContext(), null);
        api.registerApp(response.appId);
        if (api.sendReq(req)) {
            if (callback != null) {
                callback.onResult(true, "success");
            }
        } else if (callback != null) {
            callback.onResult(false, "sendReq failed");
        }

    }

    /**
     * payV2 blocks until the Alipay payment screen returns, so it runs on a new thread while the
     * callback still runs on the UI thread.
     */
    public final void startAlipayThread(String payUrl, PayResultCallback callback) {
        Runnable task = () -> {
            this.payWithAlipay(payUrl, callback);
        };
        new Thread(task).start();
    }

    private void payWithAlipay(String payUrl, PayResultCallback callback) {
        PayResult result = new PayResult(new PayTask(this.requireActivity()).payV2(payUrl, true));
        final String resultStatus = result.getResultStatus();
        // Results are posted back to the UI thread because the callbacks dismiss dialogs and show
        // alerts.
        this.requireActivity().runOnUiThread(() -> {
            // Only resultStatus "9000" is reported as success, and then the whole result string is
            // passed on. Failures pass only the memo text, which becomes the alert message.
            if (TextUtils.equals(resultStatus, "9000")) {
                if (callback != null) {
                    callback.onResult(true, result.toString());
                }
            } else if (callback != null) {
                callback.onResult(false, result.getMemo());
            }

        });
    }

    public final void showPayConfirm(VipItem item) {
        // The dialog offers its second option only when the pay config reports WeChat Pay support;
        // otherwise the only payType that can come back is 1.
        PayConfirmDialog dialog = new PayConfirmDialog(item, this.payPreferences.isWechatPaySupported());
        dialog.setListener((payType) -> {
            this.onPayConfirmAction(item, payType);
        });
        dialog.show(this.getChildFragmentManager(), "payConfirmDialog");
    }

    public final void refreshVipInfo() {
        if (UserInfoPrefs.isLoggedIn(this.requireContext())) {
            String headImgUrl = UserInfoPrefs.getHeadImgUrl(this.requireContext());
            // With no stored avatar URL nothing is loaded, so the image keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(headImgUrl)) {
                Glide.with(this.requireContext()).load(headImgUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(DimenIds.avatarPlaceholder).into(this.avatarView);
            }

            // Only login types 0 and 1 set a status line; any other value leaves the previous text
            // in place.
            int loginType = UserInfoPrefs.getLoginType(this.requireContext());
            switch (loginType) {
                case 0:
                    this.statusText.setText(this.getString(TextIds.loginPhoneFormat, UserInfoPrefs.getPhoneNumber(this.requireContext())));
                    break;
                case 1:
                    this.statusText.setText(this.getString(TextIds.loginWechatFormat, UserInfoPrefs.getWechatNickname(this.requireContext())));
                    break;
            }
        } else {
            this.statusText.setText(TextIds.notLoggedIn);
        }

        if (UserInfoPrefs.isMembershipValid(this.requireContext())) {
            this.expireText.setVisibility(View.VISIBLE);
            this.expireText.setText(this.getString(TextIds.vipExpireFormat, UserInfoPrefs.getExpireDateText(this.requireContext())));
            this.renewText.setVisibility(View.VISIBLE);
        } else {
            this.expireText.setVisibility(View.GONE);
            this.renewText.setVisibility(View.GONE);
        }

    }

    public final void startPurchaseFlow() {
        // When not logged in, the login page is launched, and onLoginResult calls this method
        // again after a successful login.
        if (!UserInfoPrefs.isLoggedIn(this.requireContext())) {
            this.loginLauncher.launch(this.requireActivity().getIntent().getExtras().getString("extra_position", "settings"));
            return;
        }
        // Shows the dialog for the first selected plan; if no plan is selected, nothing happens.
        for (VipItem item : this.planRepository.vipList) {
            if (item.selected) {
                this.showPayConfirm(item);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.registerPayReceiver(this.requireContext());
        this.initViews(view);
    }

    public final void pollVipStatus(LoadingDialog loadingDialog) {
        PayManager.queryPayHistory(this.requireActivity(), (success, response) -> {
            this.onPollResult(loadingDialog, success, response);
        });
    }

    public final void selectPlan(VipItem selectedItem) {
        for (VipItem item : this.planRepository.vipList) {
            // Compares by identity, so only the exact instance passed in becomes selected, and an
            // item that is not in the list clears every selection.
            item.selected = item == selectedItem;
        }

    }

    public VipCenterFragment() {
        super(LayoutIds.fragmentVipCenter);
        this.planRepository = new VipConfig();
        this.payPreferences = new PayConfig();
        this.paymentCountBefore = 0L;
        this.pollRetries = 4L;
        this.payStatusReceiver = null;
        // registerForActivityResult must be called before the fragment is created, which is why
        // the launcher is set up in the constructor and not in onViewCreated.
        this.loginLauncher = this.registerForActivityResult(new LoginResultContract(), (loggedIn) -> {
            this.onLoginResult(loggedIn);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the page starts for a logged-in user, pay history is queried once behind a
        // loading dialog before onPaymentSuccess redraws the page.
        if (UserInfoPrefs.isLoggedIn(this.requireContext())) {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(this.getChildFragmentManager(), "DefaultStyleLoadingDialog");
            PayManager.queryPayHistory(this.requireActivity(), (success, response) -> {
                this.onLoginPollResult(loadingDialog, success, response);
            });
        }

    }

    public final void registerPayReceiver(Context context) {
        this.planRepository.load(context);
        this.payPreferences.load(context);
        // In this class, WeChat payments are checked only after this local broadcast arrives, so
        // the receiver is created only when WeChat Pay is supported.
        if (this.payPreferences.isWechatPaySupported()) {
            this.payStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(VipCenterFragment.this.getChildFragmentManager(), "DefaultStyleLoadingDialog");
                    // Resets the shared retry count, just as onVipCheckDone does for the Alipay
                    // path.
                    VipCenterFragment.this.pollRetries = 4L;
                    VipCenterFragment.this.pollVipStatus(loadingDialog);
                }
            };
            LocalBroadcastManager.getInstance(this.requireContext()).registerReceiver(this.payStatusReceiver, new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED"));
        }

    }

    public final void initViews(View view) {
        this.planAdapter = new PlanAdapter((item) -> {
            this.onPlanClicked(item);
        });
        RecyclerView planList = view.findViewById(ViewIds.planList);
        planList.setAdapter(this.planAdapter);
        planList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, itemView, parent, state);
                // Adds 15 dp of space below every plan row.
                outRect.bottom = SystemUtils.dpToPx(15.0F);
            }
        });
        this.avatarView = view.findViewById(ViewIds.avatarImage);
        this.statusText = view.findViewById(ViewIds.userStatusText);
        this.expireText = view.findViewById(ViewIds.vipExpireText);
        this.renewText = view.findViewById(ViewIds.renewButton);
        // The renew view opens the feedback page, and the avatar opens VipDetailFragment in mode
        // 3.
        this.renewText.setOnClickListener((clicked) -> {
            this.openHelp(clicked);
        });
        view.findViewById(ViewIds.avatarImage).setOnClickListener((clicked) -> {
            this.openDetailPage(clicked);
        });
        view.findViewById(ViewIds.termsText).setOnClickListener((clicked) -> {
            this.openTerms(clicked);
        });
        view.findViewById(ViewIds.purchaseButton).setOnClickListener((clicked) -> {
            this.onRetryClicked(clicked);
        });
        // The adapter gets the same list object that selectPlan updates, so notifyDataSetChanged
        // alone is enough to redraw the selection.
        this.planAdapter.setItems(this.planRepository.vipList);
        this.refreshVipInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when registerPayReceiver created a receiver for this view.
        if (this.payStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this.requireContext()).unregisterReceiver(this.payStatusReceiver);
        }

    }

}
