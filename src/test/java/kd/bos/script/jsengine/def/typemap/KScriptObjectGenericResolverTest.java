/*
 * Tests getScriptWrapperGT, which finds the Java type that a ScriptWrapper class stands for. Type
 * arguments are followed down a subclass chain, and a raw subclass falls back to the variable's
 * bound. A class that is not a ScriptWrapper yields the given default, and a variable with two
 * bounds throws KRuntimeException.
 */
package kd.bos.script.jsengine.def.typemap;

import static org.junit.Assert.*;

import java.io.Serializable;

import kd.bos.script.ScriptWrapper;
import kd.bos.script.jsengine.KRuntimeException;

import org.junit.Test;

public class KScriptObjectGenericResolverTest {

    static class A<T extends Number> implements ScriptWrapper<T> {
        public T unwrap() {
            return null;
        }
    }

    /**
     * X is the second parameter, so resolution has to follow its position rather than take the
     * first argument.
     */
    static class B<S, X extends Integer> extends A<X> {
    }

    /**
     * C binds X to Integer, so C resolves to Integer while A alone gives its bound Number.
     */
    static class C extends B<String, Integer> {
    }

    @SuppressWarnings("rawtypes")
    static class Raw extends A {
    }

    static class Plain {
    }

    static class Both<T extends Number & Serializable> implements ScriptWrapper<T> {
        public T unwrap() {
            return null;
        }
    }

    @Test
    public void resolvesThroughGenericChain() {
        assertEquals(Number.class, KScriptObjectGenericResolver.getScriptWrapperGT(A.class, Object.class));
        assertEquals(Integer.class, KScriptObjectGenericResolver.getScriptWrapperGT(C.class, Object.class));
    }

    @Test
    public void rawSubclassKeepsParentBound() {
        assertEquals(Number.class, KScriptObjectGenericResolver.getScriptWrapperGT(Raw.class, Object.class));
    }

    @Test
    public void unresolvedGivesDefault() {
        assertEquals(String.class, KScriptObjectGenericResolver.getScriptWrapperGT(Plain.class, String.class));
    }

    @Test
    public void severalBoundsThrow() {
        assertThrows(KRuntimeException.class, () -> KScriptObjectGenericResolver.getScriptWrapperGT(Both.class, Object.class));
    }
}
