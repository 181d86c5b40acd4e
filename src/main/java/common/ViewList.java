package common;

import android.view.View;

import java.util.ArrayList;

/** The views an adapter has handed out. */
public class ViewList {

    /**
     * Public and mutable; this class itself never adds or removes views.
     */
    public final ArrayList<View> views = new ArrayList<>();
}
