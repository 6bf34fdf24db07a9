/*
 * Decodes base64 text to UTF-8 JSON and maps it to OptimizationActions with Gson.
 */
package com.quatato.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.quatato.connectivity.entitys.OptimizationActions;
import com.quatato.interfaces.Base64Utils;

import java.io.UnsupportedEncodingException;

/**
 * Decodes base64 encoded JSON into optimization actions.
 */

public class Base64UtilsImpl implements Base64Utils {
    @Override
    public OptimizationActions decode(String data) {
        // Android's Base64.decode throws IllegalArgumentException on malformed input, which is not
        // caught here.
        byte[] dataDecoded = Base64.decode(data, Base64.DEFAULT);

        // Stays empty only if UTF-8 were unsupported.
        String json = "";
        try {

            json = new String(dataDecoded, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();

        return gson.fromJson(json, OptimizationActions.class);
    }
}
