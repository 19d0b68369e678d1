package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * Carries the city name sent with a request as its location.
 */
public class RequestLocation {
    private String cityName;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
