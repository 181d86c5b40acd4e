package no.welvador.android;

import app.main.BaseApplication;

public class InnApplication extends BaseApplication {

    @Override
    public final void initDependencies() {
        // No extra dependencies for this app.
    }

}
