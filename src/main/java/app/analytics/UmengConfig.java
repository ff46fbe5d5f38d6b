/*
 * Parses the analytics JSON into appId and svnVersion; any error, such as invalid JSON or a
 * missing appId, is swallowed, leaving appId null and svnVersion "unknown". The channel is not
 * read here.
 */
package app.analytics;

import org.json.JSONObject;

public class UmengConfig {
    public String appId;
    public String channel;
    public String svnVersion = "unknown";

    public UmengConfig(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            appId = jsonObject.getString("appId");
            if (jsonObject.has("svnVersion")) {
                svnVersion = jsonObject.getString("svnVersion");
            }
        } catch (Exception ignored) {
        }
    }
}
