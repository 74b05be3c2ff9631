/*
 * Rhino ClassShutter that decides by full class name which Java classes scripts may see. There is
 * one shared instance, but every call reads or writes the safe-mode flag and the allow and exclude
 * pattern sets through KContextEnv.getContextEnv(), so the settings apply to whatever environment
 * that call returns.
 */
package kd.bos.script.jsengine.mate;

import java.util.Set;
import java.util.regex.Pattern;

import org.mozilla.javascript.ClassShutter;

/**
 * 安全模式下，可以设置最大安全范围，这个范围内的类可以被实例化，非这个范围内的无法被使用
 */
public class KClassShutter implements ClassShutter {

    public static final KClassShutter INSTANCE = new KClassShutter();

    /**
     * 设置要允许实例化的class列表
     *
     * @param clsPatterns 类名正则
     */
    public void setAllow(String... clsPatterns) {
        // Clearing first drops patterns from earlier calls; a null argument leaves the set empty.
        KContextEnv.getContextEnv().classShutter_allowSet.clear();
        addAllow(clsPatterns);
    }

    /**
     * 增加要允许实例化的class列表
     *
     * @param clsPatterns 类名正则
     */
    public void addAllow(String... clsPatterns) {
        if (clsPatterns == null) {
            return;
        }
        Set<Pattern> allowSet = KContextEnv.getContextEnv().classShutter_allowSet;
        for (String clsPattern : clsPatterns) {
            // An invalid regex throws PatternSyntaxException, and patterns from earlier in the
            // same array stay added.
            Pattern p = Pattern.compile(clsPattern);
            allowSet.add(p);
        }
    }

    public void setExclude(String... clsPatterns) {
        KContextEnv.getContextEnv().classShutter_excludeSet.clear();
        addExclude(clsPatterns);
    }

    public void addExclude(String... clsPatterns) {
        if (clsPatterns == null) {
            return;
        }
        Set<Pattern> excludeSet = KContextEnv.getContextEnv().classShutter_excludeSet;
        for (String clsPattern : clsPatterns) {
            Pattern p = Pattern.compile(clsPattern);
            excludeSet.add(p);
        }
    }

    private KClassShutter() {
    }

    /**
     * 是否为安全模式，在此模式下将按配置加载指定类，非配置的不能加载
     */
    public final boolean isSafeModel() {
        return KContextEnv.getContextEnv().classShutter_safeModel;
    }

    /**
     * 设置安全模式，非安全模式下没任何限制
     *
     * @param safeModel 是否安全模式
     */
    public void setSafeModel(boolean safeModel) {
        KContextEnv.getContextEnv().classShutter_safeModel = safeModel;
    }

    @Override
    public boolean visibleToScripts(String fullClassName) {
        return noLimit(fullClassName);
    }

    /**
     * 判断类是否允许使用
     *
     * @param fullClassName 参数类名
     * @return 返回是否使用类
     */
    private boolean noLimit(String fullClassName) {
        KContextEnv.ContextEnv env = KContextEnv.getContextEnv();
        if (!env.classShutter_safeModel) { //非安全模式不限制
            return true;
        }

        // Exclusion is checked first and wins, so a name matching both sets is refused; matches()
        // needs the whole name to match, so java\.util\..* admits java.util.List but java\.util
        // does not.
        for (Pattern p : env.classShutter_excludeSet) { //排除模式
            if (p.matcher(fullClassName).matches()) {
                return false;
            }
        }

        for (Pattern p : env.classShutter_allowSet) {//包含模式
            if (p.matcher(fullClassName).matches()) {
                return true;
            }
        }
        // In safe mode an empty allow set refuses every class.
        return false;
    }
}
