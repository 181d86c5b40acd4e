package o1;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import no.welvador.android.R;

/**
 * Initializes startup components and their dependencies, keeping each created component.
 */
public final class a_2 {
    /**
     * volatile so the double-checked lock in c hands out a fully built instance.
     */
    public static volatile a_2 d;
    public static final Object e = new Object();
    public final Context c;
    /**
     * b holds the discovered initializer classes. a maps each initialized class to its result, so
     * each one runs at most once.
     */
    public final HashSet<Class<?>> b;
    public final HashMap<Class<?>, Object> a;

    public a_2(Context context) {
        c = context.getApplicationContext();
        b = new HashSet<>();
        a = new HashMap<>();
    }

    /**
     * Gets the singleton instance.
     *
     * @param context the application context.
     */
    public static a_2 c(Context context) {
        if (d == null) {
            synchronized (e) {
                if (d == null) {
                    d = new a_2(context);
                }
            }
        }
        return d;
    }

    /**
     * Discovers the components listed in the metadata bundle and initializes them.
     */
    public final void a(Bundle metadata) {
        String startup = c.getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                HashSet<Class<?>> initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the androidx_startup string and whose class
                    // implements Initializer are taken. A listed class that cannot be found throws
                    // StartupException.
                    if (startup.equals(value)) {
                        Class<?> type = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(type)) {
                            b.add(type);
                        }
                    }
                }
                for (Class<?> component : b) {
                    b(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * initializing holds the classes on the current dependency path. Meeting one again is a cycle,
     * for example A depends on B and B depends on A.
     */
    public final Object b(Class<?> component, HashSet<Class<?>> initializing) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                Trace.beginSection(component.getSimpleName());
            }
            if (initializing.contains(component)) {
                String message =
                        String.format("Cannot initialize %s. Cycle detected.",
                                component.getName());
                throw new IllegalStateException(message);
            }
            Object result;
            if (!a.containsKey(component)) {
                initializing.add(component);
                try {
                    Initializer<?> initializer = (Initializer<?>) component
                            .getDeclaredConstructor().newInstance();
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<?> clazz : dependencies) {
                            if (!a.containsKey(clazz)) {
                                // Dependencies are initialized before initializer.create, so their
                                // results are already stored in a.
                                b(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(c);
                    // Reached only on success. Any failure, including a cycle found in a
                    // dependency, is rethrown wrapped in StartupException.
                    initializing.remove(component);
                    a.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = a.get(component);
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }
}
