/*
 * Discards every event; used as the default module class and as the fallback when creating the
 * configured one fails.
 */
package app.core;

import java.util.Map;

public class NoOpModule extends AnalyticsModule {
    @Override
    public void onEvent(String eventId) {

    }

    @Override
    public void onEventObject(String eventId, Map<String, Object> attributes) {

    }

}
