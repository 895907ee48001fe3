/*
 * Holds the client's time-stop flag; the server payload sets it and a disconnect clears it.
 */
package com.torrolin.cirnodanmaku.client;

public final class ClockTimeStopClient {

    private static boolean stopped;

    private ClockTimeStopClient() {}

    public static boolean isStopped() {
        return stopped;
    }

    public static void set(boolean value) {
        stopped = value;
    }
}
