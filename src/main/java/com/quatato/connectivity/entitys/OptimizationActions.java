/*
 * Typed view of the decoded optimization payload. It holds a list of actions; each action wraps
 * one asset describing what to show (message, colours, text size, presentation time) and the
 * responses the user can pick. All levels are nested static, read-only holders, so values come
 * only from decoding.
 */
package com.quatato.connectivity.entitys;

import java.util.List;

/**
 * The optimizations of a runtime response, decoded from the Base64 JSON the server sends:
 * {"actions":[{"asset":{"type","message","textColor","textSize","backgroundColor",
 * "presentationTime","responses":[{"code","sentiment","label","imageUrl","target","targetUrl"}]}}]}
 */
public class OptimizationActions {

    /**
     * Null when the payload has no actions key, so callers must check it before iterating.
     */
    private List<Action> actions;

    public List<Action> getActions() {
        return actions;
    }

    public static class Action {

        /**
         * Exactly one asset per action, not a list.
         */
        private Asset asset;

        public Asset getAsset() {
            return asset;
        }

        public static class Asset {
            /**
             * Notification.TYPE name: MINI_NOTIFICATION or FULL.
             */
            private String type;
            private String message;
            /**
             * Colours are kept as strings; turning them into colour values is left to the caller.
             */
            private String textColor;
            /**
             * textSize is an int and presentationTime a long, so missing values read as 0.
             */
            private int textSize;
            private String backgroundColor;
            private long presentationTime;
            /**
             * Null when the asset has no responses key.
             */
            private List<Response> responses;

            public String getType() {
                return type;
            }

            public String getMessage() {
                return message;
            }

            public String getTextColor() {
                return textColor;
            }

            public int getTextSize() {
                return textSize;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }

            public long getPresentationTime() {
                return presentationTime;
            }

            public List<Response> getResponses() {
                return responses;
            }

            /**
             * Each response is a choice offered to the user, with its code, label, sentiment,
             * optional image and target.
             */
            public static class Response {
                private String code;
                private String sentiment;
                private String label;
                private String imageUrl;
                private String target;
                private String targetUrl;

                public String getCode() {
                    return code;
                }

                public String getSentiment() {
                    return sentiment;
                }

                public String getLabel() {
                    return label;
                }

                public String getImageUrl() {
                    return imageUrl;
                }

                public String getTarget() {
                    return target;
                }

                public String getTargetUrl() {
                    return targetUrl;
                }
            }
        }
    }
}
