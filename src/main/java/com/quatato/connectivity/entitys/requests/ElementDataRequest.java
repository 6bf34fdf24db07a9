package com.quatato.connectivity.entitys.requests;

/**
 * Body type of SendElementDataApi, which nothing calls.
 */
public class ElementDataRequest {
}
