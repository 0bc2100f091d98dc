package com.telbevio.sdk;

/**
 * Reports what the user saw: a banner's impression and statistics events. Sent empty, it is the
 * SDK's first call of a session.
 */
public final class ImpressionRequest extends Request2 {
    private int events;

    public ImpressionRequest() {
        super(GenericResponse.class);
    }

    public void setImpression(final ImpressionData data) {
        put("i", data.id);
        put("t", data.title);
        put("url", data.url);
        put("vs", data.visibleSeconds);
    }

    public void addEvent(final StatEvent event) {
        put("ev" + events, event.name);
        if (event.info != null) {
            put("ev" + events + "t", event.info.title);
            put("ev" + events + "x", event.info.x);
            put("ev" + events + "y", event.info.y);
        }
        events++;
    }

    public void addOnTimeEvent(final OnTimeEvent event) {
        put("ev" + events, "ontime");
        put("ev" + events + "time", event.time);
        events++;
    }

    public void addIntegrationEvent(final IntegrationEvent event) {
        put("ev" + events, "integration");
        put("ev" + events + "v", event.version);
        events++;
    }
}
