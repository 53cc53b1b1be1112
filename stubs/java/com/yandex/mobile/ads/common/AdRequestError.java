// Stand-in for the Yandex Mobile Ads SDK (not served here): only the members the app calls.
package com.yandex.mobile.ads.common;

public class AdRequestError {

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdRequestError: " + description;
    }
}
