/*
 * Holds class shutter settings for each thread: allow and exclude pattern sets kept in insertion
 * order, and a safe-mode flag. Each thread gets its own fresh ContextEnv on its first get.
 */
package kd.bos.script.jsengine.mate;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Script settings of the current thread.
 */
public class KContextEnv {

    private static final ThreadLocal<ContextEnv> contextEnv = ThreadLocal.withInitial(ContextEnv::new);

    public static ContextEnv getContextEnv() {
        return contextEnv.get();
    }

    public static class ContextEnv {
        final Set<Pattern> classShutter_allowSet = new LinkedHashSet<>();
        final Set<Pattern> classShutter_excludeSet = new LinkedHashSet<>();
        boolean classShutter_safeModel;
    }
}
