// Stand-in for com.velnenor.picnic.util.ThreadUtil of the maker's image library (no registry serves
// it). The original tunes native thread affinity; this plain-Java stand-in has nothing to tune, and
// must not throw: EntranceImageHandler probes it to decide whether images can be loaded at all.
package com.velnenor.picnic.util;

public class ThreadUtil {

    public static void setThreadAffinity(int cpu) {
    }

    public static void setBackgroundAffinityEnabled(boolean enabled) {
    }
}
