package com.kwai.monitor.log;

/**
 * Stand-in for the Kuaishou ad SDK's OAID listener interface (an ad reporter, not rebuilt here).
 */
public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
