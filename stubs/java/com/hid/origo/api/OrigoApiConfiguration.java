// Stand-in for the HID Origo SDK's OrigoApiConfiguration (the SDK is not served here): the application's id and description.
package com.hid.origo.api;

/**
 * A Builder's setters store an application id and description, and build() copies both into this
 * immutable object without checking either.
 */
public class OrigoApiConfiguration {
    private final String applicationId;
    private final String applicationDescription;

    private OrigoApiConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        applicationDescription = builder.applicationDescription;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationDescription() {
        return applicationDescription;
    }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public OrigoApiConfiguration build() {
            return new OrigoApiConfiguration(this);
        }
    }
}
