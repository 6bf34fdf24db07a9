/*
 * Hosts a supplied notification view inside a full-width, bottom-aligned layout that it attaches
 * to the activity's content view, shows it, and removes it after a timeout, a tap or a downward
 * fling. The constructor builds the gesture detector and four Runnables; the entry points run them
 * on the UI thread. showWithAnimation slides the view in from below and starts the full timer,
 * while showRestored adds the view at once and waits only for the time left over. Each exit path
 * goes through dismiss, which cancels pending Runnables and uses mIsDismissed so the view is
 * removed at most once. The listener hears a tap as positive, a fling as negative and the timer as
 * expired.
 */
package com.quatato;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatato.highlight.ActionBarFinder;
import com.quatato.highlight.HighlightDrawer;

import java.lang.ref.WeakReference;

class MiniOptimizationViewController extends RelativeLayout {
	/**
	 * On-screen time already used before a restore, set by showRestored; it is subtracted from
	 * presentationTime for the remaining delay and added in getTotalElapsedTime.
	 */
	private long mElapsedTime;

	final View miniNotificationView;
	/**
	 * Set once by dismiss; any later dismiss call does nothing, so the wrapper is removed from its
	 * parent only once.
	 */
	private boolean mIsDismissed;
	private OnOptimizationActionsListener actionsCallback;

	/**
	 * Milliseconds the view stays before auto-dismissal; -1 means no timer is scheduled.
	 */
	private long presentationTime;
	private GestureDetector gestureDetector;
	private final ViewGroup parentView;
	private final ImageView iconView;
	private Runnable showWithAnimation;
	private Runnable show;
	private Runnable dismissWithAnimation;
	private Runnable dismissAfterPeriod;
	/**
	 * Wall-clock time from which on-screen time is counted; showWithAnimation moves it forward by
	 * ANIMATION_DURATION so the slide-in is not counted.
	 */
	private long showTime;
	/**
	 * When true the icon is neither hidden nor scaled up, so a restored notification appears in
	 * its final state.
	 */
	private boolean restored;

	private static final int DEFAULT_NOTIFICATION_ACTIVE_TIME = 1000 * 6;
	private static final int ANIMATION_DURATION = 100;
	/**
	 * Velocity is in pixels per second as reported by GestureDetector, and the path threshold is a
	 * vertical distance in pixels; a fling must exceed both, downward.
	 */
	private static final int FLING_VELOCITY_THRESHOLD = 50;
	private static final int FLING_MOTION_PATH_THRESHOLD = 50;


	/**
	 * Drops the listener so no callback reaches a stale one, and cancels the four Runnables so
	 * none runs later; it does not remove the view from its parent.
	 */
	void onConfigurationWillChange() {
		actionsCallback = null;

		miniNotificationView.removeCallbacks(show);
		miniNotificationView.removeCallbacks(showWithAnimation);
		miniNotificationView.removeCallbacks(dismissAfterPeriod);
		miniNotificationView.removeCallbacks(dismissWithAnimation);
	}

	public MiniOptimizationViewController(final Activity activity, final View view, OnOptimizationActionsListener callback, boolean restored, long expectedPresentationTime) {
		super(activity);

		setBackgroundColor(Color.TRANSPARENT);

		miniNotificationView = view;
		actionsCallback = callback;
		this.restored = restored;


		// The view must already carry layout params, because their height is read for the
		// wrapper's params.
		final ViewGroup.LayoutParams miniNotificationViewLayoutParams = miniNotificationView.getLayoutParams();

		// get the icon from the view
		iconView = miniNotificationView.findViewById(R.id.notificationContent);
		// The icon stays hidden until the scale-up animation starts; restored views keep it
		// visible.
		if (iconView != null && !this.restored) {
			iconView.setVisibility(View.INVISIBLE);
		}


		parentView = activity.findViewById(android.R.id.content);


		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, miniNotificationViewLayoutParams.height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// On Lollipop and later, the bottom margin lifts the notification by the gap between the
		// content view's bottom and the Y position from ActionBarFinder; for example, a bottom of
		// 1920 and a position of 1776 give a margin of 144.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int bottomScreenPosition = ActionBarFinder.getPositionY(activity);

			if (parentView.getBottom() > bottomScreenPosition) {
				layoutParams.bottomMargin = parentView.getBottom() - bottomScreenPosition;
			}
		}

		// A caller value of 0 selects the 6000 ms default; -1 passes through unchanged and
		// disables the timer.
		presentationTime = expectedPresentationTime == 0 ? DEFAULT_NOTIFICATION_ACTIVE_TIME : expectedPresentationTime;


		gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {
			// Returning true claims the gesture, so the detector keeps receiving events and can
			// report taps and flings.
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onSingleTapUp(MotionEvent e) {
				onOptimizationClick();

				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			public void onLongPress(MotionEvent e) {

			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean flingDetected = false;

				// The fling needs downward velocity above 50 and an end point more than 50 pixels
				// below the start. A swipe down of 80 px at 300 px/s dismisses, while an upward
				// swipe has negative velocity and is ignored.
				if (velocityY > FLING_VELOCITY_THRESHOLD && ((e2.getY() - e1.getY()) > FLING_MOTION_PATH_THRESHOLD)) {
					hideWithAnimation();
					if (actionsCallback != null) {
						actionsCallback.onNegativeAction();
					}

					flingDetected = true;
				}

				return flingDetected;
			}
		});


		miniNotificationView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets touches that form no recognised gesture
				// pass on.
				return gestureDetector.onTouchEvent(event);
			}
		});

		showWithAnimation = new Runnable() {
			@Override
			public void run() {
				addView(miniNotificationView, layoutParams);
				parentView.addView(MiniOptimizationViewController.this);

				HighlightDrawer.getParentPositionOnScreen(parentView);

				// Measuring with UNSPECIFIED specs gives a measured height before layout has run,
				// which is then used as the slide distance.
				int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				measure(wSpec, hSpec);

				final Animation iconViewUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.oneres_animation_scale_up);
				iconViewUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (iconView != null) {
                            iconView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


				// The view starts one full height below its place and moves up by the same amount
				// over 100 ms; a height of 200 goes from translation 200 to 0.
				int y = miniNotificationView.getMeasuredHeight();
				miniNotificationView.setTranslationY(y);

				miniNotificationView.animate()
						.setInterpolator(new LinearInterpolator())
						.translationYBy(-y)
						.setDuration(ANIMATION_DURATION)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// The icon scale-up waits for the slide to end and is skipped for
								// restored views.
								if (iconView != null && !restored) {
									iconView.startAnimation(iconViewUpAnimation);
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						}).start();


				// set timer to automatically dismiss notification
				MiniOptimizationViewController.this.showTime = System.currentTimeMillis() + ANIMATION_DURATION;

				// The delay adds ANIMATION_DURATION so the full presentation time counts from the
				// end of the slide-in: 6000 + 100 gives 6100 ms.
				if (presentationTime != -1) {
					miniNotificationView.postDelayed(dismissAfterPeriod, presentationTime + ANIMATION_DURATION);
				}
			}
		}; // end showWithAnimation


		show = new Runnable() {
			@Override
			public void run() {
				addView(miniNotificationView, layoutParams);
				parentView.addView(MiniOptimizationViewController.this);

				MiniOptimizationViewController.this.showTime = System.currentTimeMillis(); // start tracking times.

				// set timer to automatically dismiss notification
				if (presentationTime != -1){
					// Only the time left is waited: presentation 6000 with 4500 already elapsed
					// gives 1500 ms, while 7000 elapsed gives -1000.
					long delay = presentationTime - mElapsedTime;

					// if the period has already elapsed, dismiss right away
					if (delay < 0) {
						delay = 0;
					}

					miniNotificationView.postDelayed(dismissAfterPeriod, delay);
				}
			}
		}; // end show


		dismissWithAnimation = new Runnable() {
			@Override
			public void run() {
				dismiss(true);
			}
		};

		dismissAfterPeriod = new DelayedDismissTask(this);
	}


	/**
	 * The context is the Activity passed to the constructor, so the cast holds; the Runnable runs
	 * immediately on the UI thread or is posted there.
	 */
	void showWithAnimation() {
		((Activity) getContext()).runOnUiThread(showWithAnimation);
	}

	/**
	 * elapsed is the on-screen time already used, which getTotalElapsedTime can supply; it
	 * shortens the auto-dismiss delay, and no slide-in runs.
	 */
	void showRestored(long elapsed) {
		this.mElapsedTime = elapsed;
		((Activity) getContext()).runOnUiThread(show);
	}

	/**
	 * Cancels any of these still queued on the view, so a timer or show cannot fire after
	 * dismissal.
	 */
	private void removePendingTasks() {
		miniNotificationView.removeCallbacks(dismissWithAnimation);
		miniNotificationView.removeCallbacks(dismissAfterPeriod);
		miniNotificationView.removeCallbacks(show);
		miniNotificationView.removeCallbacks(showWithAnimation);
	}

	/**
	 * With animation, the icon shrinks first and the view then slides down by its height, and
	 * AnimationDismissListener removes the wrapper at the end; without animation the wrapper is
	 * removed at once.
	 */
	void dismiss(boolean withAnimation) {
		if (!mIsDismissed) {

			removePendingTasks();

			mIsDismissed = true;

			if (withAnimation) {
				// scale the icon down, slide the view out and dismiss it as soon as the animation is over
				if (iconView != null) {
					final Animation iconViewDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.oneres_animation_scale_down);
					iconViewDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides the icon once it has shrunk, so it does not reappear at full
                            // size when the animation clears.
                            iconView.setVisibility(INVISIBLE);

                            miniNotificationView.animate()
                                    .setInterpolator(new LinearInterpolator())
                                    .translationYBy(miniNotificationView.getHeight())
                                    .setDuration(ANIMATION_DURATION)
                                    .setListener(new AnimationDismissListener()).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

					iconView.startAnimation(iconViewDownAnimation);
				} else {
					// Without an icon the slide-out starts immediately.
					miniNotificationView.animate()
							.setInterpolator(new LinearInterpolator())
							.translationYBy(miniNotificationView.getHeight())
							.setDuration(ANIMATION_DURATION)
							.setListener(new AnimationDismissListener()).start();
				}

			} else {
				parentView.removeView(MiniOptimizationViewController.this);
			}
		}
	}


	/**
	 * The dismissal is only posted, so the positive callback runs before the slide-out finishes.
	 */
	private void onOptimizationClick() {
		hideWithAnimation();

		if (actionsCallback != null) {
			actionsCallback.onPositiveAction();
		}
	}

	/**
	 * Adds the earlier on-screen time to the time since showTime; 2000 ms before plus 1500 ms now
	 * gives 3500.
	 */
	long getTotalElapsedTime(){
		return mElapsedTime + (System.currentTimeMillis() - showTime);
	}

	/**
	 * Posts rather than calls dismiss, so dismissal runs from the view's message queue after the
	 * current touch handling.
	 */
	private void hideWithAnimation() {
		miniNotificationView.post(dismissWithAnimation);
	}

	/**
	 * Holds the controller weakly so a pending delayed post does not keep it alive; if it has been
	 * collected, the task does nothing. Otherwise it dismisses with animation, then reports
	 * expiry.
	 */
	private static class DelayedDismissTask implements Runnable {
	    private WeakReference<MiniOptimizationViewController> weakControllerReference;

	    DelayedDismissTask(MiniOptimizationViewController controller){
	    	weakControllerReference = new WeakReference<>(controller);
		}

		@Override
		public void run() {
			MiniOptimizationViewController controller = weakControllerReference.get();

			if (controller != null) {
                controller.dismiss(true);

                // The callback is read after dismiss; once onConfigurationWillChange has cleared
                // it, no expiry is reported.
                if (controller.actionsCallback != null) {
                    controller.actionsCallback.onNotificationTimeExpired();
                }
			}
		}
	}


	/**
	 * Removes the wrapper from the content view when the slide-out ends; a cancelled animation
	 * leaves it attached.
	 */
	private class AnimationDismissListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			parentView.removeView(MiniOptimizationViewController.this);
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

	}
}
