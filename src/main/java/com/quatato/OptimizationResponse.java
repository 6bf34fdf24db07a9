package com.quatato;

import java.util.Locale;

/**
 * One answer a user can give to an optimization.
 */
public interface OptimizationResponse {

    enum SENTIMENT {
        POSITIVE, NEUTRAL, NEGATIVE;

        /**
         * Case-insensitive; null for a null or unknown name.
         */
        static SENTIMENT getFromString(String sentiment) {
            if (sentiment != null) {
                for (SENTIMENT value : values()) {
                    if (value.name().equals(sentiment.trim().toUpperCase(Locale.US))) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Where the target URL of a response opens.
     */
    enum TARGET {
        EXTERNAL, IN_APP
    }

    void send();

    String getCode();

    String getImageUrl();

    String getLabel();

    String getSentimentText();

    SENTIMENT getSentiment();

    String getTarget();

    String getTargetUrl();
}
