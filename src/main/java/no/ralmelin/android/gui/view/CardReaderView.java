/*
 * Card that plays a looping demo of a card and a phone sliding toward helper views, and can slide
 * a progress view in and out. Offsets are measured from the helper positions on each window focus
 * change, and a focus gain builds the loop animator once and starts it. The loop restarts itself
 * from its end listener until it is cancelled. The started and cancelled flags shared with that
 * listener keep it from being started twice. setProgress switches between a show animator and a
 * hide animator, each built once on first use.
 */
package no.ralmelin.android.gui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.cardview.widget.CardView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.welvador.android.R;

public class CardReaderView extends CardView {

  public static final Logger LOG = LoggerFactory.getLogger(CardReaderView.class);

  /**
   * Built once, so it keeps the offsets measured when it was first created.
   */
  public AnimatorSet showAnimator;
  public AnimatorSet showProgressAnimator;
  public AnimatorSet hideProgressAnimator;

  public View cardImageHelper;
  public View phoneImageHelper;

  public View cardImage;
  public View phoneImage;

  public int cardTranslateX;
  public int phoneTranslateX;

  public int progressHeight;
  /**
   * Set by the cancel listener and cleared on each start; the end listener reads it to decide
   * whether to loop.
   */
  public boolean cancelled = false;
  /**
   * True while the loop runs, so repeated focus gains do not start it again.
   */
  public boolean started = false;
  public View progressView;

  public CardReaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.view_card_read, this);

    cardImage = findViewById(R.id.vcr_card_image);
    phoneImage = findViewById(R.id.vcr_phone_image);
    cardImageHelper = findViewById(R.id.vcr_card_image_helper);
    phoneImageHelper = findViewById(R.id.vcr_phone_image_helper);
    progressView = findViewById(R.id.vcr_progress);
  }

  @Override public final void onWindowFocusChanged(final boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);

    // Recomputed on every focus change, whether focus is gained or lost.
    progressHeight = progressView.getBottom() - progressView.getTop();

    // Example: a helper left of 300 px and a card left of 100 px give an offset of 200, so the
    // card slides 200 px right.
    cardTranslateX = cardImageHelper.getLeft() - cardImage.getLeft();
    phoneTranslateX = phoneImageHelper.getLeft() - phoneImage.getLeft();

    if (hasWindowFocus) {
      startCardAnimation();
    }
  }

  /** The loop ends with the view's window; a focus gain on a new window starts it again. */
  @Override protected void onDetachedFromWindow() {
    // Cancelling calls the cancel listener and then the end listener, which clears started so a
    // later focus gain can start the loop again.
    if (showAnimator != null) {
      showAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }

  public final void startCardAnimation() {
    // Both offsets must be non-zero; before layout, or when an image already sits on its helper,
    // no animator is built and nothing plays.
    if (showAnimator == null && cardTranslateX != 0 && phoneTranslateX != 0) {
      showAnimator = getAnimator();
    }

    if (showAnimator != null && !started) {
      showAnimator.start();
      started = true;
    }
  }

  /**
   * The two playSequentially calls form two sequences in one set that run side by side, so the
   * card and phone move together. setDuration on the set makes each move last 1000 ms, so one
   * cycle is 500 delay + 1000 out + 1500 delay + 1000 back = 4000 ms, with overshoot on the way
   * out and bounce on the way back.
   */
  private AnimatorSet getAnimator() {
    Animator cardAnimator = ObjectAnimator.ofFloat(cardImage, "translationX", 0, cardTranslateX);
    Animator phoneAnimator = ObjectAnimator.ofFloat(phoneImage, "translationX", 0, phoneTranslateX);

    Animator cardAnimatorReverse = ObjectAnimator.ofFloat(cardImage, "translationX", cardTranslateX, 0);
    Animator phoneAnimatorReverse = ObjectAnimator.ofFloat(phoneImage, "translationX", phoneTranslateX, 0);

    cardAnimatorReverse.setStartDelay(1500);
    phoneAnimatorReverse.setStartDelay(1500);

    cardAnimatorReverse.setInterpolator(new BounceInterpolator());
    phoneAnimatorReverse.setInterpolator(new BounceInterpolator());

    cardAnimator.setInterpolator(new OvershootInterpolator());
    phoneAnimator.setInterpolator(new OvershootInterpolator());

    cardAnimator.setStartDelay(500);
    phoneAnimator.setStartDelay(500);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playSequentially(cardAnimator, cardAnimatorReverse);
    animatorSet.playSequentially(phoneAnimator, phoneAnimatorReverse);

    animatorSet.setDuration(1000);
    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(final Animator animation) {
        // Cleared on every start, so a loop restarted after a cancel keeps looping.
        cancelled = false;
      }

      @Override public void onAnimationEnd(final Animator animation) {
        // Loop the animation until it is cancelled
        if (!cancelled) {
          animation.start();
        } else {
          // Lets startCardAnimation start the loop again later.
          started = false;
        }
      }

      @Override public void onAnimationCancel(final Animator animation) {
        cancelled = true;
      }

      @Override public void onAnimationRepeat(final Animator animation) {
      }
    });
    return animatorSet;
  }

  /**
   * Slides the progress view up from progressHeight below its place to 0 while fading it in over
   * 400 ms; the view is made visible as the animation starts.
   */
  private AnimatorSet getShowProgressAnimator() {
    final Animator translationY = ObjectAnimator.ofFloat(progressView, "translationY", progressHeight, 0);
    final Animator alpha = ObjectAnimator.ofFloat(progressView, "alpha", 0, 1.0f);
    AnimatorSet progressAnimator = new AnimatorSet();
    progressAnimator.playTogether(translationY, alpha);
    progressAnimator.setDuration(400);
    progressAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(final Animator animation) {
        progressView.setVisibility(VISIBLE);
      }

      @Override public void onAnimationEnd(final Animator animation) {

      }

      @Override public void onAnimationCancel(final Animator animation) {

      }

      @Override public void onAnimationRepeat(final Animator animation) {

      }
    });
    return progressAnimator;
  }

  /**
   * Reverse of the show animation; the view becomes INVISIBLE only at the end, so it stays visible
   * while it fades.
   */
  private AnimatorSet getHideProgressAnimator() {
    final Animator translationY = ObjectAnimator.ofFloat(progressView, "translationY", 0, progressHeight);
    final Animator alpha = ObjectAnimator.ofFloat(progressView, "alpha", 1.0f, 0);
    AnimatorSet progressAnimator = new AnimatorSet();
    progressAnimator.playTogether(translationY, alpha);
    progressAnimator.setDuration(400);
    progressAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(final Animator animation) {
      }

      @Override public void onAnimationEnd(final Animator animation) {
        progressView.setVisibility(INVISIBLE);
      }

      @Override public void onAnimationCancel(final Animator animation) {

      }

      @Override public void onAnimationRepeat(final Animator animation) {

      }
    });
    return progressAnimator;
  }

  /**
   * Each direction cancels the other if it is running and starts its own unless that one is
   * already running, so repeated calls with the same value do not restart it.
   */
  public void setProgress(final boolean visible) {
    if (visible) {
      if (showProgressAnimator == null) {
        // Built lazily with the progressHeight of that moment; before the first focus change that
        // height is 0, and only the fade shows.
        showProgressAnimator = getShowProgressAnimator();
      }

      // Cancelling the hide runs its end listener, which sets INVISIBLE; the show's start listener
      // right after makes the view visible again, so this order matters.
      if (hideProgressAnimator != null && hideProgressAnimator.isRunning()) {
        hideProgressAnimator.cancel();
      }

      if (!showProgressAnimator.isRunning()) {
        showProgressAnimator.start();
      }
    } else {
      if (hideProgressAnimator == null) {
        hideProgressAnimator = getHideProgressAnimator();
      }

      if (showProgressAnimator != null && showProgressAnimator.isRunning()) {
        showProgressAnimator.cancel();
      }

      if (!hideProgressAnimator.isRunning()) {
        hideProgressAnimator.start();
      }
    }
  }
}
