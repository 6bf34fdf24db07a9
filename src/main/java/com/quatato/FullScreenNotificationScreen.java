/*
 * Shows the ongoing fullscreen notification as an image over a blurred background, with optional
 * neutral and negative text choices. onCreate closes the screen at once when it is being restored,
 * when there is no ongoing notification, or when the image or background bitmap is null. Otherwise
 * it leaves everything transparent or invisible until the window first gets focus. On focus the
 * background fades in and the image and labels slide in. A tap on the image or a label, or a back
 * press, plays the hide animation in reverse order, runs the matching notification callback and
 * finishes. A finishing pause then consumes the notification.
 */
package com.quatato;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatato.utils.QuatatoLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Full screen notification screen.
 *
 * <p>This activity is intended to be used for showing the full screen notification.</p>
 *
 */
public class FullScreenNotificationScreen extends Activity
        implements View.OnClickListener, FullscreenNotification.FullscreenNotificationViewInterface {

    /**
     * Animator durations are in milliseconds. The fade plays on its own before the slide set when
     * showing, and after it when hiding, so each full sequence takes 330 + 500 = 830 ms.
     */
    private static final long FADE_IN_OUT_ANIM_DURATION = 330;
    private static final long SLIDE_IN_OUT_ANIM_DURATION = 500;

    /**
     * The window's decor view. It carries the blurred background, and its alpha is animated to
     * fade the whole screen in and out.
     */
    private View decorView;
    private TextView negativeLabelView, neutralLabelView;
    private ImageView optimizationAssetImage;
    /**
     * Assigned only when an ongoing notification exists. It stays null if onCreate finishes early,
     * which onPause checks.
     */
    private FullscreenNotification notificationObject;
    /**
     * Set by the first click or back press so that the hide animation and the chosen action run
     * only once.
     */
    private boolean finishing = false;
    /**
     * Window focus can change many times, for example when dialogs or the shade cover the window.
     * This flag limits the show animation to the first gain of focus.
     */
    private boolean windowFirstTimeFocus = false;

    static {
        // Runs once, when the class is loaded, so the registration is in place before any instance
        // is created.
        ActivityTransparencyRules.registerTransparent(FullScreenNotificationScreen.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated. The screen does not rebuild
        // from it and closes instead.
        if (savedInstanceState != null) {
            finish();
        } else {
            NotificationManager notificationManager = One.getInstance(this).getNotificationManager();

            if (notificationManager == null || notificationManager.ongoingNotification == null) {
                finish();
            } else {
                // The cast assumes the ongoing notification is a FullscreenNotification; any other
                // type throws ClassCastException. Registering this activity lets the notification
                // call dismiss() on it.
                notificationObject = (FullscreenNotification) notificationManager.ongoingNotification;
                notificationObject.setFullscreenNotificationView(this);

                // Checked before setContentView, so a notification without an image never inflates
                // the layout.
                if (notificationObject.bitmap == null) {
                    finish();
                } else {
                    setContentView(R.layout.oneres_full_screen_notification_layout);
                    decorView = getWindow().getDecorView();
                    Bitmap blurredBackground = notificationObject.getBackgroundBitmap();

                    if (blurredBackground == null) {
                        QuatatoLogger.errorLog("Error occurred during preparation of a fullscreen optimization: background is null");
                        finish();
                    } else {
                        // View.setBackground exists only from API 16 (Jelly Bean). Older versions
                        // fall back to the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            decorView.setBackground(new BitmapDrawable(getResources(), blurredBackground));
                        } else {
                            //noinspection deprecation
                            decorView.setBackgroundDrawable(
                                    new BitmapDrawable(getResources(), blurredBackground));
                        }

                        optimizationAssetImage = (ImageView) findViewById(R.id.notificationContent);
                        optimizationAssetImage.setImageBitmap(notificationObject.bitmap);
                        optimizationAssetImage.setOnClickListener(this);

                        OptimizationResponse neutralOption = null;
                        OptimizationResponse negativeOption = null;

                        // Each response with a non-null label is matched by sentiment. If several
                        // share a sentiment, the last one wins. Other sentiments get no label
                        // here, because the image itself is the positive choice.
                        if (notificationObject.responses != null) {
                            for (OptimizationResponse labeledNotificationOption : notificationObject.responses) {
                                if (OptimizationResponse.SENTIMENT.NEUTRAL.equals(labeledNotificationOption.getSentiment())
                                        && labeledNotificationOption.getLabel() != null) {
                                    neutralOption = labeledNotificationOption;
                                } else if (OptimizationResponse.SENTIMENT.NEGATIVE.equals(labeledNotificationOption.getSentiment())
                                        && labeledNotificationOption.getLabel() != null) {
                                    negativeOption = labeledNotificationOption;
                                }
                            }
                        }

                        negativeLabelView = (TextView) findViewById(R.id.labelNegative);
                        neutralLabelView = (TextView) findViewById(R.id.labelNeutral);


                        // A label with no matching option is set to GONE. Both animation methods
                        // and both animation listeners test for GONE to skip that label entirely.
                        if (negativeOption != null) {
                            negativeLabelView.setText(negativeOption.getLabel());
                            negativeLabelView.setOnClickListener(this);
                        } else {
                            negativeLabelView.setVisibility(View.GONE);
                        }

                        if (neutralOption != null) {
                            neutralLabelView.setText(neutralOption.getLabel());
                            neutralLabelView.setOnClickListener(this);
                        } else {
                            neutralLabelView.setVisibility(View.GONE);
                        }

                        // Views start INVISIBLE rather than GONE so they keep their layout size
                        // and position. showWithAnimation reads those values to compute the
                        // off-screen start offsets.
                        decorView.setAlpha(0);
                        optimizationAssetImage.setVisibility(View.INVISIBLE);
                        if (negativeLabelView.getVisibility() == View.VISIBLE) {
                            negativeLabelView.setVisibility(View.INVISIBLE);
                        }
                        if (neutralLabelView.getVisibility() == View.VISIBLE) {
                            neutralLabelView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation starts here rather than in onCreate because views are not yet measured in
        // onCreate, so getHeight, getX and getY would still be 0.
        if (!windowFirstTimeFocus && hasFocus) {
            windowFirstTimeFocus = true;
            showWithAnimation();
        }
    }

    private void showWithAnimation() {
        // The show sequence is a linear fade of the decor view, then one set in which the image
        // and the visible labels slide in together. The set's 500 ms duration overrides its
        // children's durations.
        AnimatorSet inAnimations = new AnimatorSet();
        List<Animator> slideAnimators = new ArrayList<>();
        AnimatorSet slideAnimationsSet = new AnimatorSet();

        slideAnimationsSet.setDuration(SLIDE_IN_OUT_ANIM_DURATION);

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(decorView, View.ALPHA, 0, 1);
        fadeInAnimator.setDuration(FADE_IN_OUT_ANIM_DURATION).setInterpolator(new LinearInterpolator());

        // The start offset is -(height + y), which places the image's bottom edge at the parent's
        // top. For example, with height 400 and y 200 it starts at translationY -600, so its top
        // sits at -400 and its bottom at 0. The OvershootInterpolator moves it slightly past 0
        // before settling.
        ObjectAnimator imageSlideInAnimator =
                ObjectAnimator.ofFloat(optimizationAssetImage, View.TRANSLATION_Y, -(optimizationAssetImage.getHeight() + optimizationAssetImage.getY()), 0);
        imageSlideInAnimator.setInterpolator(new OvershootInterpolator());

        imageSlideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs when the slide set starts, which is after the fade has finished. The image
                // and any labels not set to GONE become visible only as they begin moving in from
                // off-screen.
                optimizationAssetImage.setVisibility(View.VISIBLE);
                if (negativeLabelView.getVisibility() != View.GONE) {
                    negativeLabelView.setVisibility(View.VISIBLE);
                }
                if (neutralLabelView.getVisibility() != View.GONE) {
                    neutralLabelView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        slideAnimators.add(imageSlideInAnimator);

        if (neutralLabelView.getVisibility() != View.GONE) {
            // The neutral label starts shifted right by its own width plus x. For example, with x
            // 600 and width 200 it starts at translationX 800, putting its left edge at 1400.
            ObjectAnimator neutralLabelAnimator =
                    ObjectAnimator.ofFloat(neutralLabelView, View.TRANSLATION_X,
                            neutralLabelView.getWidth() + neutralLabelView.getX(), 0);
            neutralLabelAnimator.setInterpolator(new OvershootInterpolator());
            slideAnimators.add(neutralLabelAnimator);
        }

        if (negativeLabelView.getVisibility() != View.GONE) {
            // The negative label starts shifted left by x + width, which puts its right edge at
            // the parent's left edge (0) before it slides back to its laid-out place.
            ObjectAnimator negativeLabelAnimator =
                    ObjectAnimator.ofFloat(negativeLabelView, View.TRANSLATION_X,
                            -(negativeLabelView.getX() + negativeLabelView.getWidth()), 0);
            negativeLabelAnimator.setInterpolator(new OvershootInterpolator());
            slideAnimators.add(negativeLabelAnimator);
        }

        slideAnimationsSet.playTogether(slideAnimators);
        inAnimations.playSequentially(fadeInAnimator, slideAnimationsSet);

        inAnimations.start();
    }

    /**
     * This mirrors showWithAnimation in reverse order. The views slide out linearly to the same
     * off-screen offsets, and only then does the decor view fade to 0. A listener passed in is
     * attached to the whole sequence, so its end callback fires after the fade.
     */
    private void hideWithAnimation(Animator.AnimatorListener animatorListener) {
        AnimatorSet outAnimations = new AnimatorSet();
        List<Animator> slideAnimators = new ArrayList<>();
        AnimatorSet slideAnimationsSet = new AnimatorSet();

        slideAnimationsSet.setDuration(SLIDE_IN_OUT_ANIM_DURATION);


        ObjectAnimator fadeOutImageAnimator =
                ObjectAnimator.ofFloat(decorView, View.ALPHA, 1, 0);
        fadeOutImageAnimator.setDuration(FADE_IN_OUT_ANIM_DURATION).setInterpolator(new LinearInterpolator());

        ObjectAnimator imageSlideOutAnimator =
                ObjectAnimator.ofFloat(optimizationAssetImage, View.TRANSLATION_Y, 0,
                        -(optimizationAssetImage.getHeight() + optimizationAssetImage.getY()));
        imageSlideOutAnimator.setInterpolator(new LinearInterpolator());

        imageSlideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Views are hidden once they are off-screen, so they stay out of sight while the
                // background fades. Labels that are GONE are left GONE.
                optimizationAssetImage.setVisibility(View.INVISIBLE);
                if (negativeLabelView.getVisibility() != View.GONE) {
                    negativeLabelView.setVisibility(View.INVISIBLE);
                }
                if (neutralLabelView.getVisibility() != View.GONE) {
                    neutralLabelView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimators.add(imageSlideOutAnimator);
        if (neutralLabelView.getVisibility() != View.GONE) {
            ObjectAnimator neutralLabelAnimator =
                    ObjectAnimator.ofFloat(neutralLabelView, View.TRANSLATION_X,
                            0, neutralLabelView.getWidth() + neutralLabelView.getX());
            neutralLabelAnimator.setInterpolator(new LinearInterpolator());
            slideAnimators.add(neutralLabelAnimator);
        }
        if (negativeLabelView.getVisibility() != View.GONE) {
            ObjectAnimator negativeLabelAnimator =
                    ObjectAnimator.ofFloat(negativeLabelView, View.TRANSLATION_X,
                            0, -(negativeLabelView.getX() + negativeLabelView.getWidth()));
            negativeLabelAnimator.setInterpolator(new LinearInterpolator());
            slideAnimators.add(negativeLabelAnimator);
        }

        slideAnimationsSet.playTogether(slideAnimators);
        outAnimations.playSequentially(slideAnimationsSet, fadeOutImageAnimator);

        // A null listener is allowed; the hide animation then plays without any end action.
        if (animatorListener != null) {
            outAnimations.addListener(animatorListener);
        }

        outAnimations.start();
    }

    /**
     * The action runs only when the whole hide sequence ends, and finish() follows it. The
     * notification callback therefore fires after the screen has faded out.
     */
    private void doActionAndFinishWithAnimation(final Runnable action) {
        hideWithAnimation(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                action.run();

                FullScreenNotificationScreen.this.finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Only the first choice, or a back press before it, starts the hide animation.
        if (finishing) {
            return;
        }
        finishing = true;
        // A tap on the image reports the positive action, the neutral label the neutral action,
        // and the negative label the negative action. finishing is already true here, so later
        // taps are ignored even while the animation is still playing.
        if (viewId == R.id.notificationContent) {
            doActionAndFinishWithAnimation(new Runnable() {
                @Override
                public void run() {
                    notificationObject.onPositiveAction();
                }
            });

        } else if (viewId == R.id.labelNeutral) {
            doActionAndFinishWithAnimation(new Runnable() {
                @Override
                public void run() {
                    notificationObject.onNeutralAction();

                }
            });

        } else if (viewId == R.id.labelNegative) {
            doActionAndFinishWithAnimation(new Runnable() {
                @Override
                public void run() {
                    notificationObject.onNegativeAction();
                }
            });

        }

    }


    @Override
    public void onBackPressed() {

        // Only the first back press, before any choice, starts the hide animation; later presses
        // are ignored. Back reports no positive, neutral or negative action.
        if (!finishing) {
            finishing = true;
            // This action only finishes the activity if it is not already finishing. The finish()
            // in doActionAndFinishWithAnimation still runs after it.
            doActionAndFinishWithAnimation(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        FullScreenNotificationScreen.this.finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A configuration change closes the screen instead of letting it be recreated. That sets
        // isFinishing(), so the notification is consumed just below.
        if (isChangingConfigurations()) {
            finish();
        }

        // Consumption happens on any finishing pause: after a choice, a back press, dismiss(), or
        // a configuration change. The null check covers onCreate having finished before
        // notificationObject was set.
        if (isFinishing() && notificationObject != null) {
            notificationObject.consume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // Unlike a click or back press, dismiss() closes the screen at once, with no hide
        // animation and no action callback.
        if (!isFinishing()) {
            finish();
        }
    }

}
