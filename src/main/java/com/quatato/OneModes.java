package com.quatato;

/**
 * USER_MODE tracks the app's interactions; ADMIN_MODE lets a signed-in user mark up its screens.
 */
public enum OneModes {
    USER_MODE,
    ADMIN_MODE
}
