/*
 * Presents a Kafka Serde whose methods all forward to functions in the Clojure namespace
 * rp.jackdaw.serdes.value-serde. During class initialisation a private Var is interned for each
 * method name, after which the namespace is loaded and its definitions bind those Vars. Every
 * method checks its Var on each call and invokes the bound function with this and its own
 * arguments. Where no function is bound, the four Object methods use the inherited implementation,
 * and the Serde methods and main throw UnsupportedOperationException.
 */
package rp.jackdaw.serdes;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

public class EdnValueSerde implements Serde {
    /**
     * The Vars are created before the static block runs, because static fields initialise in
     * textual order, so loading the namespace binds these same Vars.
     */
    private static final Var mainVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                         "EdnValueSerde-main");
    private static final Var equalsVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                          "EdnValueSerde-equals");
    private static final Var toStringVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                            "EdnValueSerde-toString");
    private static final Var hashCodeVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                            "EdnValueSerde-hashCode");
    private static final Var cloneVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                          "EdnValueSerde-clone");
    private static final Var configureVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                             "EdnValueSerde-configure");
    private static final Var deserializerVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                                "EdnValueSerde-deserializer");
    private static final Var serializerVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                              "EdnValueSerde-serializer");
    private static final Var closeVar = Var.internPrivate("rp.jackdaw.serdes.value-serde",
                                                         "EdnValueSerde-close");
    static {
        try {
            // The resource path is the namespace name with dashes replaced by underscores; if
            // loading throws, the throwable is rethrown as is and the class fails to initialise.
            Util.loadWithClass("/rp/jackdaw/serdes/value_serde",
                               EdnValueSerde.class);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public boolean equals(Object iObj) {
        Object v = (equalsVar.isBound() ? equalsVar.get() : null);
        if (v != null) {
            // The result is cast to Boolean, so the bound function has to return one.
            return ((Boolean) ((IFn) v).invoke(this, iObj)).booleanValue();
        }
        return super.equals(iObj);
    }
    
    public String toString() {
        Object v = (toStringVar.isBound() ? toStringVar.get() : null);
        if (v != null) {
            return (String) ((IFn) v).invoke(this);
        }
        return super.toString();
    }
    
    public int hashCode() {
        Object v = (hashCodeVar.isBound() ? hashCodeVar.get() : null);
        if (v != null) {
            // Accepts any Number and truncates it with intValue; for example 4294967297 becomes 1.
            return ((Number) ((IFn) v).invoke(this)).intValue();
        }
        return super.hashCode();
    }
    
    public Object clone() {
        try {
            Object v = (cloneVar.isBound() ? cloneVar.get() : null);
            if (v != null) {
                return ((IFn) v).invoke(this);
            }
            // Falls back to Object.clone when unbound; the catch below rethrows any exception,
            // checked or not, without wrapping it.
            return super.clone();
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * The primitive flag is boxed to Boolean.TRUE or Boolean.FALSE because the function receives
     * Objects, after this and the config map.
     */
    public void configure(Map configs, boolean isKey) {
        Object v = (configureVar.isBound() ? configureVar.get() : null);
        if (v != null) {
            ((IFn) v).invoke(this, configs, isKey ? Boolean.TRUE : Boolean.FALSE);
            return;
        }
        else {
            // No inherited behaviour exists for configure, so a missing function stops
            // configuration with this exception.
            throw new UnsupportedOperationException("configure (rp.jackdaw.serdes.value-serde/EdnValueSerde-configure not defined?)");
        }
    }
    
    public Deserializer deserializer() {
        Object v = (deserializerVar.isBound() ? deserializerVar.get() : null);
        if (v != null) {
            // Whatever the function returns is cast to a Kafka Deserializer.
            return (Deserializer) ((IFn) v).invoke(this);
        }
        else {
            throw new UnsupportedOperationException("deserializer (rp.jackdaw.serdes.value-serde/EdnValueSerde-deserializer not defined?)");
        }
    }
    
    public Serializer serializer() {
        Object v = (serializerVar.isBound() ? serializerVar.get() : null);
        if (v != null) {
            // Whatever the function returns is cast to a Kafka Serializer.
            return (Serializer) ((IFn) v).invoke(this);
        }
        else {
            throw new UnsupportedOperationException("serializer (rp.jackdaw.serdes.value-serde/EdnValueSerde-serializer not defined?)");
        }
    }
    
    public void close() {
        Object v = (closeVar.isBound() ? closeVar.get() : null);
        if (v != null) {
            ((IFn) v).invoke(this);
            return;
        }
        else {
            // A missing close function makes closing the serde throw instead of doing nothing.
            throw new UnsupportedOperationException("close (rp.jackdaw.serdes.value-serde/EdnValueSerde-close not defined?)");
        }
    }
    
    public static void main(String[] arguments) {
        Object v = (mainVar.isBound() ? mainVar.get() : null);
        // The arguments are spread into individual function arguments through a sequence over the
        // array.
        if (v != null) {
            ((IFn) v).applyTo(RT.seq(arguments));
        }
        else {
            throw new UnsupportedOperationException("rp.jackdaw.serdes.value-serde/EdnValueSerde-main not defined");
        }
    }
    
    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable iThrowable)
            throws T {
        // The unchecked cast to T lets a checked exception be thrown from methods that declare
        // none; callers throw the never-returned RuntimeException.
        throw (T) iThrowable;
    }
}
