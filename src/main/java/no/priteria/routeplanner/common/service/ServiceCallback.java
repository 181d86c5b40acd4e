package no.priteria.routeplanner.common.service;

import com.google.android.gms.tasks.OnSuccessListener;

/** A Play services task's success runs the given work (kind 1: a Runnable). */
public final class ServiceCallback implements OnSuccessListener<Object> {

    public final int kind;
    public final Object target;

    public ServiceCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object result) {
        ((Runnable) target).run();
    }
}
