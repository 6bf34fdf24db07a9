/*
 * Declares a decoder that turns an encoded string into OptimizationActions.
 */
package com.quatato.interfaces;

import com.quatato.connectivity.entitys.OptimizationActions;

public interface Base64Utils {
    OptimizationActions decode(String encoded);
}
