package x7;

import b7.p;

import java.util.concurrent.Callable;

import p7.n_2;
import p7.o_2;

/**
 * Each Callable defers creation of its p7 object to its holder class, so building the three p
 * fields in the static block constructs nothing until a Callable runs.
 */
public final class a_2 {

  public static final class a_3 {
    /**
     * Holder class: the instance is created only when call() first touches it, not when a_2 loads.
     */
    public static final p7.b_2 a = new p7.b_2();
  }

  public static final class b_2 implements Callable {
    @Override
    public final Object call() {
      return a_3.a;
    }
  }

  public static final p a;

  public static final class d_2 {
    public static final p7.f_2 a = new p7.f_2();
  }

  public static final class c_2 implements Callable {
    @Override
    public final Object call() {
      return d_2.a;
    }
  }

  public static final p b;

  public static final p c;

  public static final class f_2 implements Callable {
    @Override
    public final Object call() {
      return e_2.a;
    }
  }

  static {
    a = v7.a_2.a(new h_2());

    b = v7.a_2.a(new b_2());

    c = v7.a_2.a(new c_2());

    // Reads o_2.b so that o_2 is initialized at this point.
    int ignored = o_2.b;
    // The result is discarded, unlike the three calls above; only the side effect of registering
    // the Callable remains, and it runs after o_2 has been initialized.
    v7.a_2.a(new f_2());
  }

  public static final class e_2 {
    public static final p7.g_2 a = new p7.g_2();
  }

  public static final class g_2 {
    public static final n_2 a = new n_2();
  }

  public static final class h_2 implements Callable {
    @Override
    public final Object call() {
      return g_2.a;
    }
  }
}
