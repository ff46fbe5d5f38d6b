/*
 * Loads the payment product positions and a wechat-pay flag from JSON. It reads the remote
 * pay_config value when that key exists, and otherwise the bundled pay_config.json asset. load
 * reads and parses but swallows every exception, so missing text leaves no products and the flag
 * false. A parse error midway keeps the products added before it and skips the flag. hasProduct
 * and hasProducts then answer from the parsed list.
 */
package app.user.storage;

import android.content.Context;
import android.text.TextUtils;

import app.media.AssetUtils;
import app.remoteconfig.RemoteConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {

    /**
     * Holds only enabled entries, in config order. Parsing appends without clearing, so loading
     * twice doubles the entries.
     */
    public final ArrayList<ProductItem> products = new ArrayList<>();
    public boolean wechatPaySupported = false;

    public PayConfig() {

    }

    public PayConfig(Context context) {
        load(context);
    }

    public final String readConfigText(Context context) {
        if (RemoteConfig.hasRemoteKey(context, "pay_config")) {
            return RemoteConfig.getRemoteString(context, "pay_config");
        } else if (AssetUtils.assetExists(context, "pay_config.json")) {
            return AssetUtils.readAssetText(context, "pay_config.json");
        } else {
            return null;
        }
    }

    public boolean hasProduct(String position) {
        for (int i = 0; i < products.size(); i++) {
            // The match is exact and case-sensitive; a null position never matches.
            if (products.get(i).position.equals(position)) {
                return true;
            }
        }
        return false;
    }

    public void load(Context context) {
        try {
            String configText = readConfigText(context);
            parseConfig(configText);
        } catch (Exception ignored) {
        }
    }

    public boolean hasProducts() {
        return products.size() > 0;
    }

    public boolean isWechatPaySupported() {
        return wechatPaySupported;
    }

    public final void parseConfig(String configText) throws JSONException {
        if (TextUtils.isEmpty(configText)) return;

        JSONObject configObject = new JSONObject(configText);
        parseProducts(configObject);

        if (configObject.has("support_wechat_pay")) {
            wechatPaySupported = configObject.getBoolean("support_wechat_pay");
        }
    }

    public final void parseProducts(JSONObject configObject) throws JSONException {
        if (!configObject.has("product_list")) return;

        JSONArray productArray = configObject.getJSONArray("product_list");
        for (int i = 0; i < productArray.length(); i++) {
            JSONObject productObject = productArray.getJSONObject(i);

            ProductItem item = new ProductItem();
            // A missing position throws JSONException, which ends the loop and drops all later
            // entries.
            item.position = productObject.getString("position");

            boolean enabled;
            // An entry with no enable key counts as enabled.
            if (productObject.has("enable")) {
                enabled = productObject.getBoolean("enable");
            } else {
                enabled = true;
            }

            if (enabled) {
                products.add(item);
            }
        }
    }

}
