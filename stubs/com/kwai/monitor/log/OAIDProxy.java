package com.kwai.monitor.log;

/**
 * Stand-in for the Kuaishou ad SDK's OAID supplier interface (an ad reporter, not rebuilt here).
 */
public interface OAIDProxy {
    String getOAID();
}
