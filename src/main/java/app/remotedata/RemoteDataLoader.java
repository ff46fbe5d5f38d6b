/*
 * Loads a category list on a background thread, first from the text AssetUtils.readAssetText
 * returns for cacheKey and then from a URL. Each JSON document is parsed into RemoteCategory
 * objects with their RemoteItem entries. Both results go to the DataListener on this thread, cache
 * before remote. Either call is skipped when its text is empty or missing, and both can arrive in
 * one run.
 */
package app.remotedata;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.media.AssetUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteDataLoader extends Thread {

    public final Context context;
    public final String url;
    public final String cacheKey;
    public final DataListener listener;

    public RemoteDataLoader(Context context, String url, String cacheKey, DataListener listener) {
        this.context = context;
        this.url = url;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    public static String readUrlText(String url) {
        BufferedReader bufferedReader = null;
        try {
            URL netUrl = new URL(url);
            bufferedReader = new BufferedReader(
                new InputStreamReader(netUrl.openStream()));
            String readLine;
            StringBuilder out = new StringBuilder();
            while ((readLine = bufferedReader.readLine()) != null) {
                // Each line gets '\n' back after readLine drops it, so a non-empty body always
                // ends with '\n'.
                out.append(readLine).append('\n');
            }
            return out.toString();
        } catch (Exception e) {
            Log.e("LoadRemoteDataList", "readAssetsTextFile failed", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    // No Op
                }
            }
        }
        // Null on any failure, which run treats the same as an empty body.
        return null;
    }

    public final ArrayList<RemoteCategory> parseCategories(String jsonData) {
        ArrayList<RemoteCategory> categories = new ArrayList<>();
        try {
            // Parsing stops at the first error but keeps earlier work: categories completed before
            // it are returned, and the one being read is dropped, since it is added only after all
            // its items parse.
            JSONObject root = new JSONObject(jsonData);
            JSONArray jrCategories = root.getJSONArray("category_list");
            for (int i = 0; i < jrCategories.length(); ++i) {
                JSONObject jrCategory = jrCategories.getJSONObject(i);
                RemoteCategory c = new RemoteCategory();
                c.readFromJson(jrCategory);

                JSONArray jrItems = jrCategory.getJSONArray("data_list");
                for (int j = 0; j < jrItems.length(); ++j) {
                    JSONObject jrItem = jrItems.getJSONObject(j);
                    RemoteItem item = new RemoteItem();
                    item.parseJson(jrItem);
                    c.addItem(item);
                }

                categories.add(c);
            }
        } catch (Exception e) {
            Log.d("LoadRemoteDataList", "parseJson failed", e);
        }
        // Never null; a missing "category_list" or text that does not parse gives an empty list.
        return categories;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (this.listener == null) {
            Log.d("LoadRemoteDataList", "null callback");
            return;
        }

        String cacheContent = AssetUtils.readAssetText(this.context, this.cacheKey);
        ArrayList<RemoteCategory> cachedData;
        if (!TextUtils.isEmpty(cacheContent)) {
            cachedData = parseCategories(cacheContent);
            // A cache that yields no categories is still delivered, as an empty list.
            this.listener.onCacheLoaded(cachedData);
        }

        // An empty or null url skips the network step, leaving only the cache result.
        if (!TextUtils.isEmpty(this.url)) {
            String data = readUrlText(this.url);
            if (!TextUtils.isEmpty(data)) {
                ArrayList<RemoteCategory> remoteData = parseCategories(data);
                this.listener.onRemoteLoaded(remoteData);
            }
        }
    }

    public interface DataListener {

        void onRemoteLoaded(ArrayList<RemoteCategory> categories);

        void onCacheLoaded(ArrayList<RemoteCategory> categories);
    }

}
