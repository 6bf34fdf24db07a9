package com.quatato.interfaces;

import com.quatato.utils.QuatatoException;

public interface GetCallback<T> {
    /**
     * Receives either the fetched result or the QuatatoException that stopped it.
     */
    void done(T result, QuatatoException exception);
}
