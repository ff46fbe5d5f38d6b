/*
 * Process-wide privacy and company settings, read through getInstance. The static instance is
 * built with the no-arg constructor, so it holds the built-in defaults until setInstance replaces
 * it, for example with an instance built from a Context, which applies smartapp/company.config.
 * Reporters, policy HTML and home-activity checks read whichever instance is current.
 */
package app.privacy;

import android.content.Context;

import app.media.AssetUtils;

import com.draveto.module.smartapp.base.BaseActivity;

import org.json.JSONObject;

/**
 * 隐私政策相关配置与公司信息。
 * <p>
 * 隐私政策相关：
 * 1. 默认渠道名称
 * 2. 远程配置服务地址
 * 3. 上报接口地址
 * 4. 账号服务地址
 * 公司信息相关（可由 smartapp/company.config 覆盖）：
 * 1. 公司名称（可默认）
 * 2. 公司注册地址（可默认）
 * 3. 公司总办地址（可默认）
 * 4. 联系邮箱（可默认）
 * 5. 联系人姓名（可默认）
 * 6. 联系人电话（可默认）
 */
public class PrivacyConfig {
    /* 渠道号 */
    public String defaultChannel = "default";

    /* 广告配置地址 */
    public String remoteConfigUrl = "https://oss.example/ad_conf";

    /* 用户反馈上报地址 */
    public String feedbackUrl = "https://data.example";

    /* 用户管理地址 */
    public String accountUrl = "https://account.example";

    public boolean enabled = true;

    /* 标记位 */
    public int flags = 6;
    public Class<? extends BaseActivity> activityClass;

    // 公司信息（公司名称）
    public String companyName = "样例企业";
    // 公司信息（联系邮箱）
    public String contactEmail = "support@company.example";
    // 公司信息（注册地址）
    public String regAddress = "样例大街100号";
    // 公司信息（办公地址）
    public String officeAddress = "样例大街100号";
    // 公司信息（联系人）
    public String contactName = "张三";
    // 公司信息（联系电话）
    public String contactPhone = "00000000000";

    public static PrivacyConfig instance;

    static {
        instance = new PrivacyConfig();
    }

    public static PrivacyConfig getInstance() {
        return instance;
    }

    public static void setInstance(PrivacyConfig config) {
        PrivacyConfig.instance = config;
    }

    /**
     * Exact class match against the current static instance's activityClass, so a subclass does
     * not match and a null activityClass matches nothing.
     */
    public static boolean isHomeActivity(BaseActivity activity) {
        return activity.getClass() == instance.activityClass;
    }


    // 检查标记位 0x08
    public boolean isDebugLogEnabled() {
        // Tests bit 8: the default flags 6 (binary 110) give false, while 14 (binary 1110) gives
        // true.
        return (this.flags & 8) != 0;
    }

    /**
     * Keeps every default without reading assets.
     */
    public PrivacyConfig() {
    }

    public PrivacyConfig(Context context) {
        loadCompanyConfig(context);
    }

    /**
     * Applies only the keys present in the asset and keeps defaults for the rest; the feedback key
     * is spelled "feedBackUrl". defaultChannel, accountUrl, enabled, flags and activityClass are
     * never read. A missing asset or invalid JSON changes nothing, and an error partway through
     * keeps the keys already applied.
     */
    public final void loadCompanyConfig(Context context) {
        if (!AssetUtils.assetExists(context, "smartapp/company.config")) return;
        try {
            String companyJson = AssetUtils.readAssetText(context, "smartapp/company.config");
            JSONObject jsonObject = new JSONObject(companyJson);
            if (jsonObject.has("remoteConfigUrl")) {
                this.remoteConfigUrl = jsonObject.getString("remoteConfigUrl");
            }
            if (jsonObject.has("feedBackUrl")) {
                this.feedbackUrl = jsonObject.getString("feedBackUrl");
            }
            if (jsonObject.has("companyName")) {
                this.companyName = jsonObject.getString("companyName");
            }
            if (jsonObject.has("contactEmail")) {
                this.contactEmail = jsonObject.getString("contactEmail");
            }
            if (jsonObject.has("regAddress")) {
                this.regAddress = jsonObject.getString("regAddress");
            }
            if (jsonObject.has("officeAddress")) {
                this.officeAddress = jsonObject.getString("officeAddress");
            }
            if (jsonObject.has("contactName")) {
                this.contactName = jsonObject.getString("contactName");
            }
            if (jsonObject.has("contactPhone")) {
                this.contactPhone = jsonObject.getString("contactPhone");
            }
        } catch (Exception ignored) {
        }
    }
}
