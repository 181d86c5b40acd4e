package app.reactive;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;
import org.reactivestreams.Subscriber;

/**
 * Adapts a single-value source to a Flowable: the one success value is emitted and then completion
 * follows, and an error is forwarded unchanged.
 */
public final class SourceFlowable<T> extends Flowable<T>
{
   public final SingleSource<? extends T> source;
   public SourceFlowable(SingleSource<? extends T> source)
   {
      this.source = source;
   }

   @Override
   public final void subscribeActual(Subscriber<? super T> downstream)
   {
      // Convert to subscriber
      SourceSubscriber<T> subscriber = new SourceSubscriber<>(downstream);

      // Start receiving component data into subscriber
      source.subscribe(subscriber);
   }


   public static final class SourceSubscriber<T>
   extends DeferredScalarSubscription<T>
   implements SingleObserver<T>
   {
      /**
       * Held so that a downstream cancel can dispose the single source.
       */
      public Disposable upstream;

      public SourceSubscriber(Subscriber<? super T> downstream)
      {
         super(downstream);
      }



      @Override
      public final void onSubscribe(Disposable d)
      {
         // The validate call rejects a second subscription, so downstream.onSubscribe runs at most
         // once per subscriber.
         if (DisposableHelper.validate(upstream, d))
         {
            upstream = d;

            // Forward subsciption to downstream object
            downstream.onSubscribe(this);
         }
      }


      @Override
      public final void onSuccess(T t)
      {
         // Complete here simply populates the concrete downstream super
         // class with the given object
         complete(t);
      }

      @Override
      public final void onError(Throwable t)
      {
         // Not much else we can do here. Just forward the call
         downstream.onError(t);
      }


      // Cancel this subscription and dispose the upstream
      @Override
      public final void cancel()
      {
         // Mark as cancelled and drop the pending value
         set(4);
         value = null;

         // This assumes onSubscribe has already run; a cancel before that point would find
         // upstream null.
         upstream.dispose();
      }




   }

}
