/*
 * Builds the list of membership plans from JSON. It prefers the remote vip_config value and falls
 * back to the bundled vip_config.json asset. load swallows read and parse errors, so a bad config
 * leaves an empty or partial vipList instead of throwing.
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

public class VipConfig {

    /**
     * Holds only enabled plans, in config order. Parsing appends without clearing.
     */
    public ArrayList<VipItem> vipList = new ArrayList<>();

    public final String readConfigText(Context context) {
        if (RemoteConfig.hasRemoteKey(context, "vip_config")) {
            return RemoteConfig.getRemoteString(context, "vip_config");
        } else if (AssetUtils.assetExists(context, "vip_config.json")) {
            return AssetUtils.readAssetText(context, "vip_config.json");
        } else {
            return null;
        }
    }

    public void load(Context context) {
        try {
            String configText = readConfigText(context);
            parseConfig(configText);
        } catch (Exception ignored) {
        }
    }

    public final void parseConfig(String configText) throws JSONException {
        // Null or empty text returns without touching vipList.
        if (TextUtils.isEmpty(configText)) return;

        JSONObject configObject = new JSONObject(configText);
        parseVipList(configObject);
    }

    public final void parseVipList(JSONObject configObject) throws JSONException {
        if (!configObject.has("vip_list")) return;

        JSONArray vipListArray = configObject.getJSONArray("vip_list");
        for (int i = 0; i < vipListArray.length(); i++) {
            JSONObject vipItemObject = vipListArray.getJSONObject(i);

            VipItem item = new VipItem();
            // id, name, description, price and days are required. A missing or mistyped value
            // throws and stops the loop, keeping only the plans added before it. selected defaults
            // to false and enable defaults to true.
            item.vipId = vipItemObject.getString("id");
            item.name = vipItemObject.getString("name");
            item.description = vipItemObject.getString("description");
            item.price = vipItemObject.getDouble("price");
            item.days = vipItemObject.getInt("days");

            if (vipItemObject.has("selected")) {
                item.selected = vipItemObject.getBoolean("selected");
            } else {
                item.selected = false;
            }

            boolean enabled;
            if (vipItemObject.has("enable")) {
                enabled = vipItemObject.getBoolean("enable");
            } else {
                enabled = true;
            }

            if (enabled) {
                vipList.add(item);
            }
        }
    }
}
