package x7;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

/**
 * Each Callable defers creation of its scheduler to its holder class, so building the three
 * Scheduler fields in the static block constructs nothing until a Callable runs.
 */
public final class a_2 {

  public static final class a_3 {
    /**
     * Holder class: the instance is created only when call() first touches it, not when a_2 loads.
     */
    public static final ComputationScheduler a = new ComputationScheduler();
  }

  public static final class b_2 implements Callable {
    @Override
    public final Object call() {
      return a_3.a;
    }
  }

  public static final Scheduler a;

  public static final class d_2 {
    public static final IoScheduler a = new IoScheduler();
  }

  public static final class c_2 implements Callable {
    @Override
    public final Object call() {
      return d_2.a;
    }
  }

  public static final Scheduler b;

  public static final Scheduler c;

  public static final class f_2 implements Callable {
    @Override
    public final Object call() {
      return e_2.a;
    }
  }

  static {
    a = RxJavaPlugins.initSingleScheduler(new h_2());

    b = RxJavaPlugins.initComputationScheduler(new b_2());

    c = RxJavaPlugins.initIoScheduler(new c_2());

    // Reads the trampoline instance so that TrampolineScheduler is initialized at this point.
    Scheduler ignored = TrampolineScheduler.instance();
    // The result is discarded, unlike the three calls above; only the side effect of registering
    // the Callable remains, and it runs after TrampolineScheduler has been initialized.
    RxJavaPlugins.initNewThreadScheduler(new f_2());
  }

  public static final class e_2 {
    public static final NewThreadScheduler a = new NewThreadScheduler();
  }

  public static final class g_2 {
    public static final SingleScheduler a = new SingleScheduler();
  }

  public static final class h_2 implements Callable {
    @Override
    public final Object call() {
      return g_2.a;
    }
  }
}
