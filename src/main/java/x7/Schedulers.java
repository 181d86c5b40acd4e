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
public final class Schedulers {

  /**
   * JVM class initialization runs once, on first access, and is thread-safe, so each scheduler is
   * built at most once.
   */
  public static final class ComputationHolder {
    /**
     * Holder class: the instance is created only when call() first touches it, not when Schedulers loads.
     */
    public static final ComputationScheduler DEFAULT = new ComputationScheduler();
  }

  /**
   * The Callable is raw and call() returns Object, so DEFAULT must stay a Scheduler for
   * RxJavaPlugins.
   */
  public static final class ComputationTask implements Callable {
    @Override
    public final Object call() {
      return ComputationHolder.DEFAULT;
    }
  }

  /**
   * Assigned in the static block, which runs once when Schedulers is initialized.
   */
  public static final Scheduler SINGLE;

  public static final class IoHolder {
    public static final IoScheduler DEFAULT = new IoScheduler();
  }

  public static final class IOTask implements Callable {
    @Override
    public final Object call() {
      return IoHolder.DEFAULT;
    }
  }

  public static final Scheduler COMPUTATION;

  public static final Scheduler IO;

  public static final class NewThreadTask implements Callable {
    @Override
    public final Object call() {
      return NewThreadHolder.DEFAULT;
    }
  }

  static {
    // RxJavaPlugins decides when each Callable runs. A registered init handler receives the
    // Callable instead. The calls run in the order written: single, computation, io, then
    // new-thread.
    SINGLE = RxJavaPlugins.initSingleScheduler(new SingleTask());

    COMPUTATION = RxJavaPlugins.initComputationScheduler(new ComputationTask());

    IO = RxJavaPlugins.initIoScheduler(new IOTask());

    // Reads the trampoline instance so that TrampolineScheduler is initialized at this point.
    TrampolineScheduler.instance();
    // The result is discarded, unlike the three calls above; only the side effect of registering
    // the Callable remains, and it runs after TrampolineScheduler has been initialized.
    RxJavaPlugins.initNewThreadScheduler(new NewThreadTask());
  }

  public static final class NewThreadHolder {
    public static final NewThreadScheduler DEFAULT = new NewThreadScheduler();
  }

  public static final class SingleHolder {
    public static final SingleScheduler DEFAULT = new SingleScheduler();
  }

  public static final class SingleTask implements Callable {
    @Override
    public final Object call() {
      return SingleHolder.DEFAULT;
    }
  }
}
