/*
 * Package-private subclass that adds no members to NetworkOperationError.
 */
package com.quatato.connectivity.transport.retrofitv2;

import com.quatato.connectivity.NetworkOperationError;

class Rv2NetworkOperationError extends NetworkOperationError {
}
