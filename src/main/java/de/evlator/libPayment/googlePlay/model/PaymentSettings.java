/*
 * Holds the billing configuration PaymentContext reads: debug logging, whether subscriptions are
 * used, subscription SKUs with their period lengths, in-app SKUs and payment data. It is filled
 * through Builder and cannot change once built, since the constructor copies both lists into
 * unmodifiable ones.
 */
package de.evlator.libPayment.googlePlay.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaymentSettings {
    private final boolean debugMode;
    private final boolean featureSubscriptionEnabled;
    private final List<Subscription> subscriptions;
    private final List<String> inAppProductsSkus;
    private final String paymentData;

    /**
     * Copying here keeps later changes to the lists given to the Builder away from a built object;
     * a null list given to a setter makes build() throw a NullPointerException.
     */
    private PaymentSettings(Builder builder) {
        debugMode = builder.debugMode;
        featureSubscriptionEnabled = builder.featureSubscriptionEnabled;
        subscriptions = Collections.unmodifiableList(new ArrayList<>(builder.subscriptions));
        inAppProductsSkus = Collections.unmodifiableList(new ArrayList<>(builder.inAppProductsSkus));
        paymentData = builder.paymentData;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isFeatureSubscriptionEnabled() {
        return featureSubscriptionEnabled;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public List<String> getInAppProductsSkus() {
        return inAppProductsSkus;
    }

    /** The app's licence key data from the Play Console. */
    public String getPaymentData() {
        return paymentData;
    }

    /** A subscription and the days one period of it lasts. */
    public static final class Subscription {
        /**
         * Compared with Play product ids when details, purchases and subscription checks are
         * matched.
         */
        private final String sku;
        /**
         * Returned by PaymentContext.getExpireTime() for this SKU.
         */
        private final int periodDays;

        public Subscription(String sku, int periodDays) {
            this.sku = sku;
            this.periodDays = periodDays;
        }

        public String getSku() {
            return sku;
        }

        public int getPeriodDays() {
            return periodDays;
        }
    }

    /**
     * Defaults are false flags, empty lists and null payment data; setters keep the caller's list
     * itself until build() copies it.
     */
    public static final class Builder {
        private boolean debugMode;
        private boolean featureSubscriptionEnabled;
        private List<Subscription> subscriptions = new ArrayList<>();
        private List<String> inAppProductsSkus = new ArrayList<>();
        private String paymentData;

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setFeatureSubscriptionEnabled(boolean enabled) {
            this.featureSubscriptionEnabled = enabled;
            return this;
        }

        public Builder setSubscriptionsInformation(List<Subscription> subscriptions) {
            this.subscriptions = subscriptions;
            return this;
        }

        public Builder setInAppProductsSkus(List<String> skus) {
            this.inAppProductsSkus = skus;
            return this;
        }

        public Builder setPaymentData(String paymentData) {
            this.paymentData = paymentData;
            return this;
        }

        public PaymentSettings build() {
            return new PaymentSettings(this);
        }
    }
}
