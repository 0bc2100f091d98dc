package com.telbevio.sdk;

public final class MoneyStatisticsRequest extends Request2 {
    public MoneyStatisticsRequest(final String description, final double value) {
        super(GenericResponse.class);
        put("d", description);
        put("v", value);
    }
}
