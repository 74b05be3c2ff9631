/*
 * Works out which Java class the type argument of ScriptWrapper stands for in a given class, and
 * caches the answer per class. On a cache miss, getScriptWrapperGTInfo recurses up the superclass
 * chain to the first class whose own interfaces list ScriptWrapper, and findOnCurrentCls reads the
 * type argument there. On the way back down, findOnFatherCls narrows that answer through each
 * subclass's generic superclass arguments. A TypeInfo carries the resolved class and the position
 * of the type variable it came from, so the next subclass knows which argument to read.
 */
package kd.bos.script.jsengine.def.typemap;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Map;

import kd.bos.script.ScriptWrapper;
import kd.bos.script.jsengine.KRuntimeException;
import kd.bos.script.jsengine.def.KDyTypeCache;
import kd.bos.util.resource.Resources;

/**
 * ScriptWrapper泛型解析器
 * <p>
 * 用来获取实现类对应的泛型中的class类型
 */
class KScriptObjectGenericResolver {

    /**
     * 获取scriptWrapper代表的真实java类型
     *
     * @param cls        待查找的类
     * @param defaultCls 找不到泛型时返回的类型
     */
    public static Class<?> getScriptWrapperGT(Class<?> cls, Class<?> defaultCls) {
        Map<Class<?>, Class<?>> cache = KDyTypeCache.getScriptObjectGenericMap();
        Class<?> gtType = cache.get(cls);
        if (gtType == null) {
            // Double-checked lookup: the second get runs under the lock on the map itself, so two
            // threads missing at once resolve and store the class only once.
            synchronized (cache) {
                gtType = cache.get(cls);
                if (gtType == null) {
                    TypeInfo ti = getScriptWrapperGTInfo(cls);
                    // The result is cached even when it is defaultCls, so later callers get the
                    // first caller's default for this class, whatever default they pass.
                    gtType = ti == null ? defaultCls : ti.type;
                    cache.put(cls, gtType);
                }
            }
        }
        return gtType;
    }

    /**
     * 获取ScriptWrapper泛型信息
     * <pre>
     * 需要检测cls以及父类链，找到第一个非重写关系的泛型
     * 即在类层次中所有的ScriptWrapper泛型需要为同一个：
     * class A<T, T2> implements ScriptWrapper&lt;TypeX&lt;T&gt;> {
     * }
     * class B extends A&lt;T, T2 > {
     * }
     * class C extends A&lt;TypeX, T2 > { //父类不允许还覆写的TypeX，如果覆写需要保证同为ScriptWrapper&lt;TypeX&lt;T2>>
     * }
     * </pre>
     *
     * @param cls 待查找的当前类
     * @return 返回cls以及其的父类链中的第一个有具体ScriptWrapper泛型的类型(泛型有多个上界则会抛出异常)
     */
    private static TypeInfo getScriptWrapperGTInfo(Class<?> cls) {
        if (cls == null) {
            return null;
        }

        //先判断当前class实现的interfaces，存在ScriptWrapper不找父类
        boolean atThisCls = false;
        // Only interfaces declared directly on cls count; ScriptWrapper inherited through another
        // interface is not seen here, and the search moves to the superclass.
        for (Class<?> icls : cls.getInterfaces()) {
            if (icls == ScriptWrapper.class) {
                atThisCls = true;
                break;
            }
        }

        if (atThisCls) {
            return findOnCurrentCls(cls);
        } else {
            //当前类不存在，那么从父类寻找，如果存在ScriptWrapper泛型，那么需要看下这个泛型是不是本类的泛型T:
            //   <T,T2> A implements ScriptWrapper<TypeX<T>>
            //   <T,T2> B<T2> extends A<C<T2>> implmenets ScriptWrapper<TypeY<T2>> //C<T2>是A<T>父类泛型，那么取TypeY<T2>
            //   <T,T2> C<T2,T> extends B<Object> implmenets ScriptWrapper<TypeZ<T2>> //Object不是B类的泛型，那么下个类，也就是C直接取父类(T2)
            //   <T,T2> D extends C<Int, String>
            TypeInfo ti = getScriptWrapperGTInfo(cls.getSuperclass());
            // The recursion ends at Object, whose superclass is null, so a chain without
            // ScriptWrapper yields null and the caller falls back to its default.
            if (ti != null) {
                return findOnFatherCls(cls, ti);
            }
        }
        return null;
    }

    /**
     * 在当前类找
     */
    private static TypeInfo findOnCurrentCls(final Class<?> cls) {
        //找到ScriptWrapper的泛型类型
        for (Type gt : cls.getGenericInterfaces()) {
            if (gt instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) gt;
                if (pt.getRawType() == ScriptWrapper.class) {
                    Type[] gts = pt.getActualTypeArguments();
                    if (gts.length == 0) {
                        return null;
                    }
                    Type find = gts[0];//ScriptWrapper只允许有一个泛型
                    return tryGetTypeInfo(cls, find);
                }
            }
        }
        return null;
    }

    /**
     * 在父类找泛型
     *
     * @param cls   当前类
     * @param pinfo 当前类的父类ScriptWrapper的泛型信息
     */
    private static TypeInfo findOnFatherCls(final Class<?> cls, TypeInfo pinfo) {
        // A gtIndex of -1 means a superclass already fixed a concrete class, so subclass arguments
        // can no longer change it.
        if (pinfo.gtIndex == -1) {//泛型为具体类型，不准备要再找
            return pinfo;
        }

        //找到当前类的父类的ScriptWrapper的泛型类型
        Type type = cls.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            // Example: A<T extends Number> implements ScriptWrapper<T> gives TypeInfo(Number, 0);
            // for B extends A<Integer>, argument 0 of B's generic superclass is Integer, giving
            // TypeInfo(Integer, -1).
            Type find = pt.getActualTypeArguments()[pinfo.gtIndex];
            TypeInfo sti = tryGetTypeInfo(cls, find);
            if (sti != null) {
                return sti;
            }
        }
        return pinfo;
    }

    /**
     * 尝试获取泛型的class
     */
    private static TypeInfo tryGetTypeInfo(final Class<?> cls, Type find) {

        // A type variable resolves to its declared bound; a parameterized type such as
        // List<String> reduces to its raw class List, with index -1.
        if (find instanceof TypeVariable<?>) {
            return tryGetTypeInfoByTypeVariable(cls, (TypeVariable<?>) find);
        }

        if (find instanceof ParameterizedType) {
            find = ((ParameterizedType) find).getRawType();
        }

        return new TypeInfo((Class<?>) find, -1);
    }

    /**
     * 获取TypeVariable泛型对应的class
     */
    private static TypeInfo tryGetTypeInfoByTypeVariable(final Class<?> cls, TypeVariable<?> tv) {
        String find = tv.getTypeName();
        int i = 0;
        for (TypeVariable<?> v : cls.getTypeParameters()) {
            if (v.getName().equals(find)) {
                // An unbounded variable has the single bound Object; an intersection bound such as
                // T extends Number & Comparable<T> cannot map to one class and is rejected.
                if (v.getBounds().length > 1) {
                    throw new KRuntimeException(
                            String.format(Resources.getString("%1$s中应明确%2$s的泛型类型，不能有多个supper。",
                                    "KScriptObjectGenericResolver_0", "bos-serverscript", new Object[0]), cls.getName(), ScriptWrapper.class.getName()));
                }
                Type findGT = v.getBounds()[0];
                if (findGT instanceof ParameterizedType) {
                    findGT = ((ParameterizedType) findGT).getRawType();
                }
                return new TypeInfo((Class<?>) findGT, i);
            }
            i++;
        }
        return null;
    }

    /**
     * type is the resolved class; gtIndex is -1 when type is concrete, otherwise the position of
     * the type variable, among its declaring class's parameters, whose bound gave type.
     */
    static class TypeInfo {
        private Class<?> type;
        private int gtIndex;

        TypeInfo(Class<?> type, int gtIndex) {
            super();
            this.type = type;
            this.gtIndex = gtIndex;
        }
    }
}
