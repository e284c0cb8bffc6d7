// Stand-in for the share SDK's entry point: keeps the user's answer to the privacy policy.
package com.mob;

public class MobSDK {
    private static volatile boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) { policyGranted = granted; }
}
