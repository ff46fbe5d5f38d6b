/*
 * Decides whether to ask the user for a rating. Rate conditions come from a JSON config, taken
 * from remote config or else a bundled asset, with one condition per position. Each shouldShowRate
 * call builds a fresh helper and counts one trigger for its position in the "rate_pref"
 * preferences. It answers true only when that position is final and every enabled condition has
 * reached its count and its wait since first trigger. After markRated no prompt is shown until
 * clearRated wipes the preferences.
 */
package app.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.media.AssetUtils;
import app.remoteconfig.RemoteConfig;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingHelper {
    public static boolean isRated(Context context) {
        return context.getApplicationContext().getSharedPreferences("rate_pref", Context.MODE_PRIVATE).getBoolean("pref_key_rated", false);
    }

    /**
     * Clears every key in "rate_pref", not only the rated flag, so all trigger counts and first
     * trigger times also start over.
     */
    public static void clearRated(Context context) {
        SharedPreferences pref = context.getSharedPreferences("rate_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * One configured position. count is the number of triggers needed, intervalMinutes the minimum
     * time since its first trigger, and finalCondition whether reaching this position may show the
     * prompt.
     */
    public static class RateCondition {
        public String position;
        public int count;
        public long intervalMinutes;
        public boolean finalCondition;

        public final String firstTriggerTimeKey() {
            return String.format("first_trigger_time_%s", position);
        }

        public final String triggerCountKey() {
            return String.format("trigger_count_%s", position);
        }

        /**
         * Met when the stored count is at least count and the time since the first trigger is at
         * least intervalMinutes. For example, count 3 with interval 60 needs three triggers and
         * one hour since the first of them.
         */
        public boolean isMet(Context context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("rate_pref", Context.MODE_PRIVATE);
            int triggerCount = pref.getInt(triggerCountKey(), 0);
            if (triggerCount < count) {
                return false;
            }

            Date now = new Date();
            long nowMills = now.getTime();
            // With no stored first trigger time the elapsed time is zero, so a never-triggered
            // position with count 0 is met only when its interval is zero or less.
            long firstTriggerTime = pref.getLong(firstTriggerTimeKey(), nowMills);
            return (nowMills - firstTriggerTime) >= (intervalMinutes * 60000L);
        }

        public void recordTrigger(Context context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("rate_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The first trigger time is written once and then kept, so the interval is always
            // measured from the earliest trigger.
            if (!pref.contains(firstTriggerTimeKey())) {
                Date now = new Date();
                long nowMills = now.getTime();
                editor.putLong(firstTriggerTimeKey(), nowMills);
            }
            int triggerCount = pref.getInt(triggerCountKey(), 0);
            editor.putInt(triggerCountKey(), triggerCount + 1);
            editor.apply();
        }
    }

    public ArrayList<RateCondition> rateConditions = new ArrayList<>();

    /**
     * A missing or malformed config throws nothing out of here. It leaves the list empty, or
     * holding the entries parsed before the failing one.
     */
    public RatingHelper(Context context) {
        try {
            String rateConfig = loadRateConfig(context);
            parseConfig(rateConfig);
        } catch (Exception e) {
        }
    }

    /**
     * The remote value wins when the key exists, otherwise the bundled asset is used; null means
     * no conditions.
     */
    @Nullable
    public final String loadRateConfig(Context context) {
        if (RemoteConfig.hasRemoteKey(context, "rate_config")) {
            return RemoteConfig.getRemoteString(context, "rate_config");
        }
        if (AssetUtils.assetExists(context, "rate_config.json")) {
            return AssetUtils.readAssetText(context, "rate_config.json");
        }
        return null;
    }

    public RateCondition findCondition(String position) {
        for (int i = 0; i < rateConditions.size(); i++) {
            RateCondition condition = rateConditions.get(i);
            if (condition.position.equals(position)) {
                return condition;
            }
        }
        return null;
    }

    public boolean allConditionsMet(Context context) {
        for (int i = 0; i < rateConditions.size(); i++) {
            RateCondition condition = rateConditions.get(i);
            if (!condition.isMet(context)) {
                return false;
            }
        }
        return true;
    }

    public final void parseConfig(String rateConfig) throws JSONException {
        if (TextUtils.isEmpty(rateConfig)) {
            return;
        }
        JSONObject jsonObject = new JSONObject(rateConfig);
        parseConditions(jsonObject);
    }

    public final void parseConditions(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("rate_condition_list")) {
            return;
        }
        JSONArray array = jsonObject.getJSONArray("rate_condition_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject conditionObject = array.getJSONObject(i);
            RateCondition rateCondition = new RateCondition();
            rateCondition.position = conditionObject.getString("position");
            rateCondition.count = conditionObject.getInt("count");
            rateCondition.intervalMinutes = conditionObject.getLong("interval");
            rateCondition.finalCondition = conditionObject.getBoolean("is_final_condition");
            // Entries without "enable" count as enabled. A missing position, count, interval or
            // is_final_condition throws and stops parsing at that entry.
            if (!conditionObject.has("enable") || conditionObject.getBoolean("enable")) {
                rateConditions.add(rateCondition);
            }
        }
    }

    public static void markRated(Context context) {
        SharedPreferences pref = context.getSharedPreferences("rate_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("pref_key_rated", true);
        editor.apply();
    }

    public static boolean shouldShowRate(Context context, String position) {
        if (isRated(context)) {
            return false;
        }
        boolean shouldShowRate = false;
        RatingHelper ratingHelper = new RatingHelper(context);
        RateCondition rateCondition = ratingHelper.findCondition(position);
        if (rateCondition == null) {
            return false;
        }
        // The trigger is recorded before the check, so this call already counts toward the
        // position's own condition.
        rateCondition.recordTrigger(context);
        // Non-final positions only add triggers and return false. For example, with interval 0, A
        // needing 2 triggers and final B needing 1: calling A twice and then B returns true on the
        // B call.
        if (rateCondition.finalCondition && ratingHelper.allConditionsMet(context)) {
            shouldShowRate = true;
        }
        return shouldShowRate;
    }
}
