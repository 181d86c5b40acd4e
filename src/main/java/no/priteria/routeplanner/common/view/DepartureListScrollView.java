/*
 * Adds no behaviour to ScrollView; the two constructors let it be created in code or inflated from
 * a layout with attributes.
 */
package no.priteria.routeplanner.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling departure list of activity_departures.
 */
public class DepartureListScrollView extends ScrollView {
  public DepartureListScrollView(Context context) {
    super(context);
  }

  public DepartureListScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
