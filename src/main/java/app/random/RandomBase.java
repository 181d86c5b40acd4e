/*
 * Draws each int from a fresh Random that subclasses supply on every call.
 */
package app.random;

import java.util.Random;

public abstract class RandomBase
extends RandomSource
{
   @Override
   public final int nextInt() {
      return this.createRandom().nextInt();
   }

   public abstract Random createRandom();
}
