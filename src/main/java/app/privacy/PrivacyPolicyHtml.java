/*
 * Builds the privacy policy, terms of service and VIP contract pages from HTML asset templates.
 * Each getter uses a root-level override asset when one exists, and buildPolicyHtml reads that
 * template. It turns entries from the optional merge JSON files into HTML fragments in three
 * markups, then substitutes the fragments and the app and company values for @-placeholders.
 * replace fills every occurrence, and placeholders absent from a template are left unchanged.
 */
package app.privacy;

import android.content.Context;

import app.media.AssetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于生成隐私政策HTML代码。
 */
public class PrivacyPolicyHtml {

    /**
     * Collects fragments for two sections, information accessed and third-party SDKs, each in a
     * plain, a JddStyle and a MeitaStyle markup. A template can then use whichever placeholder
     * matches its layout.
     */
    public static String buildPolicyHtml(Context context, String assetPolicy) {
        String policy = AssetUtils.readAssetText(context, assetPolicy);
        StringBuilder appendToAccessToInformation = new StringBuilder();
        StringBuilder appendToThirdPartySdk = new StringBuilder();

        StringBuilder appendToAccessToInformationJddStyle = new StringBuilder();
        StringBuilder appendToThirdPartySdkJddStyle = new StringBuilder();
        StringBuilder appendToAccessToInformationMeitaStyle = new StringBuilder();
        StringBuilder appendToThirdPartySdkMeitaStyle = new StringBuilder();
        // Both files are read, the root one first, and their entries accumulate; with two entries
        // in each file, every fragment holds four, in that order. A missing file is skipped.
        String[] mergePolicyJson = {"privacy_policy_merge.json",
                "smartapp/privacy_policy_merge.json"};
        for (String p : mergePolicyJson) {
            if (!AssetUtils.assetExists(context, p)) continue;
            // Any error, such as invalid JSON or an entry missing a key, stops the rest of that
            // file. Fragments appended before the error remain, and the next file is still read.
            try {
                JSONObject jsonObject = new JSONObject(AssetUtils.readAssetText(context, p));
                // Each entry needs title and description. The plain form is a heading over a
                // one-item list; the other two forms are a bold title with a full-width colon,
                // then the description and two line breaks.
                if (jsonObject.has("append_to_access_to_information")) {
                    JSONArray array = jsonObject.getJSONArray("append_to_access_to_information");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        appendToAccessToInformation.append(String.format(
                                        "<h4>%1s</h4>\n<ul><li class=\"qx-li\">%2s</li></ul>",
                                object.getString("title"),
                                object.getString("description")
                        ));
                        // JddStyle and MeitaStyle use identical markup for this section.
                        appendToAccessToInformationJddStyle.append(String.format("<strong>%1s：</strong>%s<br/><br/>",
                                object.getString("title"),
                                object.getString("description")
                        ));
                        appendToAccessToInformationMeitaStyle.append(String.format("<strong>%1s：</strong>%s<br/><br/>",
                                object.getString("title"),
                                object.getString("description")
                        ));
                    }
                }
                // Each entry needs all six keys: sdk_name, sdk_package_name, sdk_usage,
                // use_personal_info, use_permission and official_link.
                if (jsonObject.has("append_to_third_party_sdk")) {
                    JSONArray array = jsonObject.getJSONArray("append_to_third_party_sdk");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // The plain form is one table row with a cell per key in that order. Only
                        // the row is emitted, so the surrounding table and its header come from
                        // the template.
                        appendToThirdPartySdk.append("<tr>");
                        appendToThirdPartySdk.append(String.format("<td>%s</td>", object.getString("sdk_name")));
                        appendToThirdPartySdk.append(String.format("<td>%s</td>", object.getString("sdk_package_name")));
                        appendToThirdPartySdk.append(String.format("<td>%s</td>", object.getString("sdk_usage")));
                        appendToThirdPartySdk.append(String.format("<td>%s</td>", object.getString("use_personal_info")));
                        appendToThirdPartySdk.append(String.format("<td>%s</td>", object.getString("use_permission")));
                        appendToThirdPartySdk.append(String.format("<td>%s</td>", object.getString("official_link")));
                        appendToThirdPartySdk.append("</tr>");

                        // The JddStyle form is one labeled paragraph per key, in the same order as
                        // the table cells.
                        appendToThirdPartySdkJddStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">SDK名称：<span style=\"font-family: 宋体; font-size:" +
                                " 14px;\">%s</span></span></p>", object.getString("sdk_name")));
                        appendToThirdPartySdkJddStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">SDK包名：<span style=\"font-family: 宋体; font-size: " +
                                "14px;\">%s</span></span></p>", object.getString("sdk_package_name")));
                        appendToThirdPartySdkJddStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">SDK用途：<span style=\"font-family: 宋体; font-size: " +
                                "14px;\">%s</span></span></p>", object.getString("sdk_usage")));
                        appendToThirdPartySdkJddStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">可能获取的个人信息类型：<span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">%s</span></span></p>", object.getString("use_personal_info")));
                        appendToThirdPartySdkJddStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">调用的设备权限：<span style=\"font-family: 宋体; font-size: 14px;\">" +
                                "%s</span></span></p>", object.getString("use_permission")));
                        // The link appears twice, as the href and as the visible text, followed by
                        // empty paragraphs that space out consecutive entries.
                        appendToThirdPartySdkJddStyle.append(String.format("<p><span style=\"font-family: Calibri; " +
                                "font-size: 14px;\">官网链接：<span style=\"font-family: Calibri;" +
                                "font-size: 14px;\">" +
                                "<a href=\"%1s\">%2s</a> </span></span></p><p><span style=\"font-family: " +
                                "Calibri; " +
                                "font-size: 14px;\"><br/></span></p><p><span style=\"font-family: Calibri; " +
                                "font-size: 14px;\"></span></p>", object.getString("official_link"),
                                object.getString("official_link")));

                        // MeitaStyle produces exactly the same markup as JddStyle; only the way
                        // the string literals are split differs.
                        appendToThirdPartySdkMeitaStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">SDK名称：<span style=\"font-family: 宋体; font-size: " +
                                "14px;\">%s</span></span></p>", object.getString("sdk_name")));
                        appendToThirdPartySdkMeitaStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">SDK包名：<span style=\"font-family: 宋体; font-size: 14px;\">" +
                                "%s</span></span></p>", object.getString("sdk_package_name")));
                        appendToThirdPartySdkMeitaStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">SDK用途：<span style=\"font-family: 宋体; font-size: 14px;\">%s" +
                                "</span></span></p>", object.getString("sdk_usage")));
                        appendToThirdPartySdkMeitaStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">可能获取的个人信息类型：<span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">%s</span></span></p>", object.getString("use_personal_info")));
                        appendToThirdPartySdkMeitaStyle.append(String.format("<p><span style=\"font-family: 宋体; " +
                                "font-size: 14px;\">调用的设备权限：<span style=\"font-family: 宋体; font-size: 14px;\">" +
                                "%s</span></span></p>", object.getString("use_permission")));
                        appendToThirdPartySdkMeitaStyle.append(String.format("<p><span style=\"font-family: Calibri; " +
                                "font-size: 14px;\">官网链接：<span style=\"font-family: Calibri;" +
                                "font-size: 14px;\">" +
                                "<a href=\"%1s\">%2s</a> </span></span></p><p><span style=\"font-family: " +
                                "Calibri; " +
                                "font-size: 14px;\"><br/></span></p><p><span style=\"font-family: Calibri; " +
                                "font-size: 14px;\"></span></p>", object.getString("official_link"),
                                object.getString("official_link")));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Suffixed placeholders go first because the plain @append_to_access_to_information is a
        // prefix of them. Replacing it first would turn @append_to_access_to_information_jddstyle
        // into the plain fragment followed by the text "_jddstyle".
        policy = policy.replace("@append_to_access_to_information_meitastyle", appendToAccessToInformationMeitaStyle.toString());
        policy = policy.replace("@append_to_third_party_sdk_meitastyle", appendToThirdPartySdkMeitaStyle.toString());

        policy = policy.replace("@append_to_access_to_information_jddstyle", appendToAccessToInformationJddStyle.toString());
        policy = policy.replace("@append_to_third_party_sdk_jddstyle", appendToThirdPartySdkJddStyle.toString());

        // The plain placeholders are replaced only after both styled variants, for the prefix
        // reason above.
        policy = policy.replace("@append_to_access_to_information", appendToAccessToInformation.toString());
        policy = policy.replace("@append_to_third_party_sdk", appendToThirdPartySdk.toString());
        // @app_name and the company placeholders are replaced after the section fragments, so
        // those placeholders written inside merge JSON entries are filled in too.
        policy = policy.replace("@app_name", AppNames.getAppName(context));
        // Company values come from whichever PrivacyConfig is current at call time and are
        // inserted as-is.
        policy = policy.replace("@company_name", PrivacyConfig.getInstance().companyName);
        policy = policy.replace("@contact_email", PrivacyConfig.getInstance().contactEmail);
        policy = policy.replace("@reg_address", PrivacyConfig.getInstance().regAddress);
        policy = policy.replace("@office_address", PrivacyConfig.getInstance().officeAddress);
        policy = policy.replace("@contact_name", PrivacyConfig.getInstance().contactName);
        policy = policy.replace("@contact_phone", PrivacyConfig.getInstance().contactPhone);
        return policy;
    }

    /**
     * Uses the common template unless a root privacy_policy.html exists.
     */
    public static String getPrivacyPolicy(Context context) {
        final String sCommonPrivacyPolicy = "smartapp/smartapp_common_privacy_policy.html";
        return getPrivacyPolicyOr(context, sCommonPrivacyPolicy);
    }

    /**
     * A root privacy_policy.html overrides assetPolicy: when it exists, a call with "custom.html"
     * still renders privacy_policy.html.
     */
    public static String getPrivacyPolicyOr(Context context, String assetPolicy) {
        String fileName = "privacy_policy.html";
        if (AssetUtils.assetExists(context, fileName)) {
            assetPolicy = fileName;
        }
        return buildPolicyHtml(context, assetPolicy);
    }

    /**
     * Same override scheme, with terms_service.html as the root override.
     */
    public static String getTermsOfService(Context context) {
        final String sCommonUserServicePolicy = "smartapp/smartapp_common_terms_service.html";
        return getTermsOfServiceOr(context, sCommonUserServicePolicy);
    }

    /**
     * When a root terms_service.html exists, it is rendered instead of the passed path.
     */
    public static String getTermsOfServiceOr(Context context, String assetPolicy) {
        String fileName = "terms_service.html";
        if (AssetUtils.assetExists(context, fileName)) {
            assetPolicy = fileName;
        }
        return buildPolicyHtml(context, assetPolicy);
    }

    /**
     * Same override scheme, with vip_contract.html as the root override.
     */
    public static String getVipContract(Context context) {
        final String sCommonVipContract = "smartapp/smartapp_common_vip_contract.html";
        return getVipContractOr(context, sCommonVipContract);
    }

    /**
     * When a root vip_contract.html exists, it is rendered instead of the passed path.
     */
    public static String getVipContractOr(Context context, String assetPolicy) {
        String fileName = "vip_contract.html";
        if (AssetUtils.assetExists(context, fileName)) {
            assetPolicy = fileName;
        }
        return buildPolicyHtml(context, assetPolicy);
    }
}
