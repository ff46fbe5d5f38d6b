/*
 * Keeps one process-wide stack of activities, reached through getInstance. Callers push an
 * activity, remove it by identity from any position in the stack, and read the count.
 */
package app.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    public Stack<Activity> activities = new Stack<>();

    /**
     * The nested holder class is loaded only when getInstance first runs, so INSTANCE is built at
     * that point.
     */
    public static class SingletonHolder {
        public static final ActivityStack INSTANCE = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public int activityCount() {
        return activities.size();
    }
}
