/*
 * Lists every class file in this package whose name ends in Binding.class and expects exactly 60.
 * It then calls each class's static inflate(LayoutInflater) with an inflater themed by AppTheme.
 * The test fails if any inflate throws or returns a binding without a root view.
 */
package no.priteria.routeplanner.common.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import no.priteria.routeplanner.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class ViewBindingInflateTest {
  @Test
  public void everyBindingInflatesItsLayout() throws Exception {
    String pkg = getClass().getPackage().getName();
    Set<String> names = new TreeSet<>();
    // The package may come from more than one classpath directory. The TreeSet drops duplicate
    // names and sorts them. This works only for directories, since new File does not accept a jar
    // URI.
    for (URL dir : Collections.list(getClass().getClassLoader().getResources(pkg.replace('.', '/')))) {
      names.addAll(Arrays.asList(new File(dir.toURI()).list((d, name) -> name.endsWith("Binding.class"))));
    }
    // This count has to change whenever a binding class is added or removed.
    assertEquals(60, names.size());
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    for (String name : names) {
      // Drops the six characters of ".class", so "FooBinding.class" becomes "FooBinding".
      Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
      ViewBinding binding;
      try {
        // inflate is static, so it is invoked with a null receiver.
        binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
      } catch (InvocationTargetException e) {
        // Reports the exception thrown inside inflate, not the reflective wrapper.
        throw new AssertionError(type.getSimpleName() + " does not inflate", e.getCause());
      }
      assertNotNull(type.getSimpleName(), binding.getRoot());
    }
  }
}
