/*
 * Carries one push payload: a message text, a positive code, a neutral code, an optional target
 * URL, and a locally generated id used for notifications. It is Parcelable so it can travel inside
 * intent extras. writeToParcel writes the four strings as one array followed by the id, and the
 * Parcel constructor reads them back in that order. CloudMessageParser builds an instance from an
 * intent's extras and returns null unless the three required fields are present. The id stays 0
 * until getMessageId first assigns it.
 */
package com.quatato.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.quatato.utils.QuatatoLogger;

import java.util.Locale;

public class OneCloudMessage implements Parcelable {
    private int messageId = 0; //our local generated id for showing notifications
    private final String oneMessage; //"one-message": "test"
    private final String onePositiveCode; //"one-positiveCode": "positive_1"
    private final String oneNeutralCode; //"one-neutralCode": "neutral_1"
    private final String oneTargetUrl; //"one-targetUrl": "https://www.google.com"

    /**
     * Must read in the same order writeToParcel writes: the four-string array, then the id.
     */
    private OneCloudMessage(Parcel in) {
        // Parcel.readStringArray requires this length to match the written array, which always has
        // four entries.
        String[] data = new String[4];
        in.readStringArray(data);
        this.oneMessage = data[0];
        this.onePositiveCode = data[1];
        this.oneNeutralCode = data[2];
        this.oneTargetUrl = data[3];
        this.messageId = in.readInt();
    }

    OneCloudMessage(String oneMessage,String onePositiveCode,
                    String oneNeutralCode, String oneTargetUrl) {
        this.oneMessage = oneMessage;
        this.onePositiveCode = onePositiveCode;
        this.oneNeutralCode = oneNeutralCode;
        this.oneTargetUrl = oneTargetUrl;
    }

    @Nullable
    protected String getOneMessage() {
        return oneMessage;
    }

    @Nullable
    protected String getOnePositiveCode() {
        return onePositiveCode;
    }

    @Nullable
    protected String getOneNeutralCode() {
        return oneNeutralCode;
    }

    @Nullable
    protected String getOneTargetUrl() {
        return oneTargetUrl;
    }

    protected int getMessageId() {
        if (messageId == 0){
            // Masking with Integer.MAX_VALUE clears the sign bit, so the id is non-negative; e.g.
            // a nanoTime of 0x180000005 gives 5. If the low 31 bits are all zero the id stays 0
            // and is regenerated on the next call.
            messageId = (int) (System.nanoTime() & Integer.MAX_VALUE);
        }
        return messageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] data = new String[4];
        data[0] = oneMessage;
        data[1] = onePositiveCode;
        data[2] = oneNeutralCode;
        data[3] = oneTargetUrl;
        dest.writeStringArray(data);
        // An id of 0 is written if getMessageId was never called, so the unparcelled copy
        // generates its own id later.
        dest.writeInt(messageId);
    }

    public static final Parcelable.Creator<OneCloudMessage> CREATOR
            = new Parcelable.Creator<OneCloudMessage>() {
        public OneCloudMessage createFromParcel(Parcel in) {
            return new OneCloudMessage(in);
        }

        public OneCloudMessage[] newArray(int size) {
            return new OneCloudMessage[size];
        }
    };

    static class CloudMessageParser {
        private static final String ONE_MESSAGE = "one-message";
        private static final String ONE_POSITIVE_CODE = "one-positiveCode";
        private static final String ONE_NEUTRAL_CODE = "one-neutralCode";
        private static final String ONE_TARGET_URL = "one-targetUrl";

        @Nullable
        static OneCloudMessage parseMessage(@Nullable Intent intent) {
            if (intent == null) return null;
            Bundle extras = intent.getExtras();
            if (extras == null) return null;
            OneCloudMessage cloudMessage = null;
            String oneMessage = null;
            String onePositiveCode = null; //"one-positiveCode": "positive_1"
            String oneNeutralCode = null; //"one-neutralCode": "neutral_1"
            String oneTargetUrl = null;
            // Keys match by substring, so a key that merely contains a field name, such as a
            // prefixed one, is accepted. If several keys contain the same name, the one iterated
            // last wins. Bundle.getString yields null for non-String values.
            for (String key: extras.keySet()) {
                if (key.contains(ONE_MESSAGE)) {
                    oneMessage = extras.getString(key);
                } else if (key.contains(ONE_POSITIVE_CODE)) {
                    onePositiveCode = extras.getString(key);
                } else if (key.contains(ONE_NEUTRAL_CODE)) {
                    oneNeutralCode = extras.getString(key);
                } else if (key.contains(ONE_TARGET_URL)) {
                    oneTargetUrl = extras.getString(key);
                }
            }

            // The target URL is optional. A payload with some but not all of the three required
            // fields logs an error and yields null. A payload with none of them, such as one
            // carrying only a target URL, yields null silently.
            if (oneMessage != null && oneNeutralCode != null && onePositiveCode != null) {
                cloudMessage = new OneCloudMessage(oneMessage,onePositiveCode,
                                                   oneNeutralCode,oneTargetUrl);
            } else if (oneMessage != null || onePositiveCode != null || oneNeutralCode != null){
                QuatatoLogger.errorLog(String.format(Locale.US,
                        "All of %s, %s, and %s parameters are mandatory for cloud message payload",
                        ONE_MESSAGE, ONE_NEUTRAL_CODE, ONE_POSITIVE_CODE));
            }

            return cloudMessage;
        }
    }
}
