/*
 * Represents the user's regulation answer: either the single NeverAnswered instance, or an
 * Answered value holding the choice, the flow, the text shown and the time.
 */
package com.elnezo.cuebiqsdk.sdk2.models.consent;

import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow;

public abstract class RegulationStatus {
    private RegulationStatus() {
    }

    public static final class NeverAnswered extends RegulationStatus {
        public static final NeverAnswered INSTANCE = new NeverAnswered();

        private NeverAnswered() {
        }
    }

    public static final class Answered extends RegulationStatus {
        private final boolean granted;
        private final RegulationConsentFlow flow;
        private final String text;
        /**
         * Milliseconds since the epoch, as set by ConsentKt.updateRegulationConsent and stored
         * under "reg_time".
         */
        private final long timestamp;

        public Answered(boolean granted, RegulationConsentFlow flow, String text, long timestamp) {
            this.granted = granted;
            this.flow = flow;
            this.text = text;
            this.timestamp = timestamp;
        }

        public final boolean getGranted() {
            return granted;
        }

        public final RegulationConsentFlow getFlow() {
            return flow;
        }

        public final String getText() {
            return text;
        }

        public final long getTimestamp() {
            return timestamp;
        }

        /**
         * Compares all four fields. Two answers with the same choice and text given at different
         * times are therefore not equal, which lets RegulationConsentServerUpdate tell a newer
         * answer apart.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof Answered && ((Answered) other).granted == granted && ((Answered) other).flow == flow
                    && ((Answered) other).text.equals(text) && ((Answered) other).timestamp == timestamp;
        }

        @Override
        public int hashCode() {
            // Uses only the timestamp, truncated to int. Equal answers share a timestamp, so their
            // hash codes match.
            return (int) timestamp;
        }
    }
}
