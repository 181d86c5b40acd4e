/*
 * Abstract int source with two shared instances: SYSTEM_RANDOM from RandomFactory.INSTANCE, and
 * ZERO_SEED_RANDOM, a DefaultRandom that draws from SYSTEM_RANDOM. Serializing a DefaultRandom
 * writes the holder singleton, which resolves back to ZERO_SEED_RANDOM when read.
 */
package app.random;

import java.io.Serializable;

public abstract class RandomSource {

   public abstract int nextInt();

   public static final RandomSource SYSTEM_RANDOM;

   public static final RandomSource.DefaultRandom ZERO_SEED_RANDOM;

   public RandomSource() {
   }

   static {
      RandomFactory factory = RandomFactory.INSTANCE;
      RandomSource random = factory.create();
      SYSTEM_RANDOM = random;
      ZERO_SEED_RANDOM = new RandomSource.DefaultRandom(0);
   }

   public static final class DefaultRandom extends RandomSource implements Serializable {
      @Override
      public final int nextInt() {
         return RandomSource.SYSTEM_RANDOM.nextInt();
      }

      private final Object writeReplace() {
         return RandomSource.DefaultRandom.DefaultRandomHolder.INSTANCE;
      }

      /**
       * The seed is not stored; nextInt reads SYSTEM_RANDOM whatever seed was given.
       */
      public DefaultRandom(final int seed) {
      }

      public static final class DefaultRandomHolder implements Serializable {
         public static final RandomSource.DefaultRandom.DefaultRandomHolder INSTANCE = new DefaultRandom.DefaultRandomHolder();

         private final Object readResolve() {
            return RandomSource.ZERO_SEED_RANDOM;
         }

         public DefaultRandomHolder() {
         }
      }
   }
}
