/*
 * Builds a token loader; a null result means no usable cloud messaging backend.
 */
package com.quatato.messaging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface TokenLoaderCreator {
    @Nullable
    AsyncTokenLoader createTokenLoader(@NonNull Context context, @Nullable String gcmSenderId);
}
