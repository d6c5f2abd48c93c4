// Stand-in for Google Mobile Ads' PublisherAdRequest (play-services-ads is not served): ads never fill, so the test devices are not kept.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    public static final class Builder {
        /**
         * Ignores the ID, whereas the library marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
