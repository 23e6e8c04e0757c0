// Stand-in for the Stripe billing SDK (com.stripe.android.model.SourceTypeModel): the type-specific part of a source.
package com.stripe.android.model;

public abstract class SourceTypeModel {

    public static final class Card extends SourceTypeModel {
        private ThreeDSecureStatus threeDSecureStatus;

        public ThreeDSecureStatus getThreeDSecureStatus() {
            return threeDSecureStatus;
        }

        public enum ThreeDSecureStatus {
            Required,
            Optional,
            NotSupported
        }
    }
}
