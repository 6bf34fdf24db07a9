package com.quatato.connectivity.transport;

import java.util.concurrent.TimeUnit;

public class ServiceConstants {

    /**
     * Unit of the connect and read timeouts of the HTTP clients.
     */
    public static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
}
