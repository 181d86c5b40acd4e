package no.priteria.routeplanner.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the route planner's main layout (activity_sherlockmain).
 */
public class CustomViewPager extends ViewPager {
  public CustomViewPager(Context context) {
    super(context);
  }

  /**
   * Layout inflation calls this constructor; it is needed to use the view from XML.
   */
  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
