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
public final class AppInitializer {
    /**
     * volatile so the double-checked lock in getInstance hands out a fully built instance.
     */
    public static volatile AppInitializer sInstance;
    public static final Object sLock = new Object();
    public final Context mContext;
    /**
     * mDiscovered holds the discovered initializer classes. mInitialized maps each initialized class to its result, so
     * each one runs at most once.
     */
    public final HashSet<Class<?>> mDiscovered;
    public final HashMap<Class<?>, Object> mInitialized;

    public AppInitializer(Context context) {
        // The singleton keeps this context for the life of the process, so only the application
        // context is held, never the caller's Activity.
        mContext = context.getApplicationContext();
        mDiscovered = new HashSet<>();
        mInitialized = new HashMap<>();
    }

    /**
     * Gets the singleton instance.
     *
     * @param context the application context.
     */
    public static AppInitializer getInstance(Context context) {
        // Only the first caller's context counts. Later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Discovers the components listed in the metadata bundle and initializes them.
     */
    public final void discoverAndInitialize(Bundle metadata) {
        String startup = mContext.getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                // One set for the whole pass. It holds only the current dependency path, because
                // each success removes its class again.
                HashSet<Class<?>> initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the androidx_startup string and whose class
                    // implements Initializer are taken. A listed class that cannot be found throws
                    // StartupException.
                    if (startup.equals(value)) {
                        Class<?> type = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(type)) {
                            mDiscovered.add(type);
                        }
                    }
                }
                // HashSet order, not metadata order. Dependencies, not this loop, decide what is
                // created first.
                for (Class<?> component : mDiscovered) {
                    doInitialize(component, initializing);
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
    public final Object doInitialize(Class<?> component, HashSet<Class<?>> initializing) {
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
            // A class that is already done returns its stored result, so create runs at most once
            // per class. containsKey also tells a stored null apart from an absent entry.
            if (!mInitialized.containsKey(component)) {
                initializing.add(component);
                try {
                    // Each initializer needs a no-argument constructor. A reflective failure here
                    // ends up as StartupException.
                    Initializer<?> initializer = (Initializer<?>) component
                            .getDeclaredConstructor().newInstance();
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<?> clazz : dependencies) {
                            // This check only skips the call. doInitialize would return the stored
                            // result anyway.
                            if (!mInitialized.containsKey(clazz)) {
                                // Dependencies are initialized before initializer.create, so their
                                // results are already stored in mInitialized.
                                doInitialize(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(mContext);
                    // Reached only on success. Any failure, including a cycle found in a
                    // dependency, is rethrown wrapped in StartupException.
                    initializing.remove(component);
                    mInitialized.put(component, result);
                } catch (Throwable throwable) {
                    // Catches everything, including the cycle's IllegalStateException and nested
                    // StartupExceptions, so a deep failure arrives wrapped once per level.
                    throw new StartupException(throwable);
                }
            } else {
                result = mInitialized.get(component);
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }
}
