package com.telbevio.sdk;

/**
 * The countries, each with its cities.
 */
public final class CountriesRequest extends Request2 {
    public CountriesRequest() {
        super(GenericResponse.class);
    }
}
