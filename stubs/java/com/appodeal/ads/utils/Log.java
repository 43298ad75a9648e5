// Stand-in for the Appodeal ads SDK: its log settings (Appodeal.setLogLevel(Log.LogLevel)).
package com.appodeal.ads.utils;

public class Log {

    /**
     * none keeps the SDK quiet, verbose logs every ad event.
     */
    public enum LogLevel {
        none, verbose
    }
}
