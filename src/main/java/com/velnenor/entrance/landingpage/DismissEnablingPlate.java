/*
 * Turns a rightward horizontal swipe on this button into a dismiss gesture for a separate parent
 * component. onTouch forwards DOWN, MOVE and UP/CANCEL events as messages to a synchronous state
 * machine, and its states decide between a tap, a drag that turns vertical, and a swipe. States
 * report whether onTouch consumes the event through a one-element boolean array that the plate and
 * the machine share. While swiping, the parent follows the finger and fades, and scrolling is
 * blocked. On release, the parent either animates away and the listener is notified, or it springs
 * back to its captured X. A tap instead plays a hint that nudges the parent right and back; all
 * hint and spring-back tasks share the mHintAnimTask tag so they can be cancelled together.
 */
package com.velnenor.entrance.landingpage;

import android.view.MotionEvent;

import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.utils.AbstractSynchronousStateMachine;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;

public class DismissEnablingPlate extends Button {

    public interface DismissListener {
        public void onDismiss();
    }

    /**
     * The component that is moved, faded and dismissed; the plate itself only receives the
     * touches.
     */
    private final Component mSwipeableParent;
    private ScrollView mScrollView;
    private DismissListener mListener;
    private StateMachine mStateMachine;

    /**
     * Float.MAX_VALUE marks the parent's resting X as not yet captured. It is captured on the
     * first DOWN or the first hint, not at construction, and spring-back always returns to this
     * value.
     */
    private float mInitialPosX = Float.MAX_VALUE;
    /**
     * One-element array shared with StateMachine so that states can set the value onTouch returns
     * for the current event.
     */
    private boolean[] mConsumeTouchArray = new boolean[] { false };

    public DismissEnablingPlate(Scene scene, Component swipeableParent, ScrollView scrollView,
            DismissListener listener) {
        super(scene);

        // The machine is built before the fields below are assigned; no message can reach it until
        // onTouch runs.
        mStateMachine = new StateMachine(this, mConsumeTouchArray);
        mStateMachine.init();
        mStateMachine.start();

        mSwipeableParent = swipeableParent;
        mScrollView = scrollView;
        mListener = listener;
    }

    /**
     * 45 degrees from horizontal. TAN_SWIPE_ANGLE is about 1, so a move counts as a swipe only
     * while the vertical offset is no larger than the rightward offset.
     */
    private static final double ALLOWED_SWIPE_ANGLE = Math.PI / 4;

    private static final long DEFAULT_DELAY_SWIPE_HINT = 200;

    private static final int TOUCH_SLOP = EntranceUiUtils.adpi(10);

    /**
     * Thresholds measured from the down point: release distance needed to dismiss, distance where
     * fading begins, vertical travel that cancels a drag, and the hint nudge.
     */
    private static final int DISTANCE_UNTIL_SWIPE_AWAY_START = EntranceUiUtils.adpi(70);
    private static final int DISTANCE_UNTIL_FADE_AWAY_START = EntranceUiUtils.adpi(50);
    private static final int DISTANCE_UNTIL_SWIPE_DISABLED = EntranceUiUtils.adpi(40);
    private static final int DEFAULT_DISTANCE_SWIPE_HINT = EntranceUiUtils.adpi(25);
    /**
     * Span over which alpha falls from 1 to 0 after fading begins.
     */
    private static final int FADE_AWAY_REGION_LENGTH = EntranceUiUtils.adpi(275);
    private static final double TAN_SWIPE_ANGLE = Math.tan(ALLOWED_SWIPE_ANGLE);
    /**
     * A fresh object per plate used only as a tag, so all of this plate's hint and spring-back
     * tasks can be removed together.
     */
    private final Object mHintAnimTask = new Object();

    private DynamicsTask<SpringDynamics> mDynamicsTask;
    private Scheduler.Task mSetInitialPosOnDynamicsTask;

    @Override
    public boolean onTouch(int type, boolean hit, float x, float y, MotionEvent ev) {
        if (ev != null) {
            // The flag is cleared for every event; the state that handles the message sets it
            // again if the touch should be consumed.
            mConsumeTouchArray[0] = false;
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (hit) {
                    mStateMachine.sendMessage(StateMachine.MSG_ID_DOWN, ev);
                } else {
                    mConsumeTouchArray[0] = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is sent as the same UP message as a release, so a cancelled swipe is judged
            // by the same dismiss thresholds.
            case MotionEvent.ACTION_CANCEL:
                mStateMachine.sendMessage(StateMachine.MSG_ID_UP, ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mStateMachine.sendMessage(StateMachine.MSG_ID_MOVE, ev);
                break;
            default:
                break;
            }
            return mConsumeTouchArray[0];
        }
        return false;
    }

    /**
     * Over 100 units, fades the parent to 0 and slides it right by adpi(100). dismiss() runs only
     * in onFinish, so the listener hears of the dismissal after the animation ends.
     */
    private void animateDismiss() {
        ComponentAnimation anim = new ComponentAnimation(mSwipeableParent, 100);
        anim.setAlpha(mSwipeableParent.getAlpha(), 0f);
        anim.setX(mSwipeableParent.getX(), mSwipeableParent.getX() + EntranceUiUtils.adpi(100));
        anim.addListener(new Animation.Listener() {
            @Override
            public void onStart(Animation animation) {
            }

            @Override
            public void onFinish(Animation animation) {
                dismiss();
            }
        });
        getScene().addTask(anim);
    }

    private void allowScroll() {
        if (mScrollView != null) {
            mScrollView.setScrollEnabled(true);
        }
    }

    private void preventScroll() {
        if (mScrollView != null) {
            mScrollView.setScrollEnabled(false);
        }
    }

    /**
     * Flow: IDLE goes to DOWN_NOT_DRAGGING on DOWN, then to DRAGGING once movement passes
     * TOUCH_SLOP. DRAGGING goes to SWIPING for a rightward move within 45 degrees, or to
     * ABORTED_SWIPE if vertical travel passes DISTANCE_UNTIL_SWIPE_DISABLED. SWIPING ends in
     * DISMISSED or back in IDLE. Messages a state does not handle go to the base onMessage.
     */
    private static class StateMachine extends AbstractSynchronousStateMachine {

        private final IdleState IDLE_STATE = new IdleState();
        private final DownNotDraggingState DOWN_NOT_DRAGGING_STATE = new DownNotDraggingState();
        private final DraggingState DRAGGING_STATE = new DraggingState();
        private final SwipingState SWIPING_STATE = new SwipingState();
        private final AbortedSwipeState ABORTED_SWIPE_STATE = new AbortedSwipeState();
        private final DismissedState DISMISSED_STATE = new DismissedState();

        private static final com.velnenor.entrance.utils.StateMachine.MessageId MSG_ID_DOWN =
                new com.velnenor.entrance.utils.StateMachine.MessageId(1, "DOWN"); // extras: MotionEvent
        private static final com.velnenor.entrance.utils.StateMachine.MessageId MSG_ID_UP =
                new com.velnenor.entrance.utils.StateMachine.MessageId(2, "RELEASE"); // extras: MotionEvent
        private static final com.velnenor.entrance.utils.StateMachine.MessageId MSG_ID_MOVE =
                new com.velnenor.entrance.utils.StateMachine.MessageId(3, "MOVE"); // extras: MotionEvent

        private float mDownPosX;
        private float mDownPosY;
        private boolean[] mConsumeTouchArray;
        private DismissEnablingPlate mPlate;

        public StateMachine(DismissEnablingPlate plate, boolean[] consumeTouchArray) {
            mConsumeTouchArray = consumeTouchArray;
            mPlate = plate;
        }

        @Override
        public State getInitialState() {
            return IDLE_STATE;
        }

        /**
         * Springs the parent back and re-enables scrolling; used on release paths that return to
         * IDLE after a swipe or an aborted swipe.
         */
        private void resetToIdleState() {
            mPlate.bringToInitialPos();
            mPlate.allowScroll();
        }

        private class IdleState extends State {
            @Override
            public State onMessage(Message message) {
                State nextState = null;

                if (MSG_ID_DOWN.equals(message.id)) {
                    MotionEvent downEvent = (MotionEvent) message.data[0];
                    // The resting X is captured once, on the first press, so later presses that
                    // arrive while the parent is still springing back do not record a shifted
                    // position.
                    if (mPlate.mInitialPosX == Float.MAX_VALUE) {
                        mPlate.mInitialPosX = mPlate.mSwipeableParent.getX();
                    }
                    mDownPosX = downEvent.getX();
                    mDownPosY = downEvent.getY();
                    mConsumeTouchArray[0] = true;
                    nextState = DOWN_NOT_DRAGGING_STATE;
                } else {
                    nextState = super.onMessage(message);
                }

                return nextState;
            }
        }

        private class DownNotDraggingState extends State {
            @Override
            public State onMessage(Message message) {
                State nextState = null;

                mConsumeTouchArray[0] = true;
                if (MSG_ID_MOVE.equals(message.id)) {
                    MotionEvent moveEvent = (MotionEvent) message.data[0];
                    float distanceXFromDownEvent = moveEvent.getX() - mDownPosX;
                    // Y is negated so upward is positive; only the magnitude matters for the
                    // distance and the angle checks.
                    float distanceYFromDownEvent = -(moveEvent.getY() - mDownPosY);
                    // Straight-line distance from the down point. For example, dx 6 and dy 8 give
                    // 10, which is then compared with TOUCH_SLOP.
                    float distance = (float) Math.sqrt(distanceXFromDownEvent
                            * distanceXFromDownEvent + distanceYFromDownEvent
                            * distanceYFromDownEvent);

                    if (distance > TOUCH_SLOP) {
                        nextState = DRAGGING_STATE;
                    } else {
                        nextState = super.onMessage(message);
                    }
                } else if (MSG_ID_UP.equals(message.id)) {
                    // A release without passing the slop counts as a tap. It plays the hint: a
                    // nudge of DEFAULT_DISTANCE_SWIPE_HINT, then a return after 200.
                    mPlate.showSwipeHint(DEFAULT_DISTANCE_SWIPE_HINT, DEFAULT_DELAY_SWIPE_HINT);
                    nextState = IDLE_STATE;
                } else {
                    nextState = super.onMessage(message);
                }

                return nextState;
            }
        }

        private class DraggingState extends State {
            @Override
            public State onMessage(Message message) {
                State nextState = null;

                mConsumeTouchArray[0] = true;
                if (MSG_ID_MOVE.equals(message.id)) {
                    MotionEvent moveEvent = (MotionEvent) message.data[0];
                    float distanceXFromDownEvent = moveEvent.getX() - mDownPosX;
                    float distanceYFromDownEvent = -(moveEvent.getY() - mDownPosY);
                    // Ratio of vertical to horizontal offset, compared against the tangent of 45
                    // degrees. Example: dx 30 and dy -20 give 0.67, which starts a swipe. Example:
                    // dx 20 and dy 30 give 1.5, which does not, and the drag stays in DRAGGING
                    // until vertical travel passes DISTANCE_UNTIL_SWIPE_DISABLED. The dx > 0 check
                    // comes first, so a zero or leftward dx never starts a swipe.
                    float swipeAngle = distanceYFromDownEvent / distanceXFromDownEvent;

                    if (distanceXFromDownEvent > 0 && Math.abs(swipeAngle) <= TAN_SWIPE_ANGLE) {
                        nextState = SWIPING_STATE;
                        // Pending hint tasks are cancelled so they cannot move the parent against
                        // the finger, and the scroll view is locked for the rest of the swipe.
                        mPlate.getScene().removeTasks(mPlate.mHintAnimTask);
                        mPlate.preventScroll();
                    } else if (Math.abs(moveEvent.getY() - mDownPosY) > DISTANCE_UNTIL_SWIPE_DISABLED) {
                        nextState = ABORTED_SWIPE_STATE;
                    } else {
                        nextState = super.onMessage(message);
                    }
                } else if (MSG_ID_UP.equals(message.id)) {
                    nextState = IDLE_STATE;
                } else {
                    nextState = super.onMessage(message);
                }

                return nextState;
            }
        }

        private class SwipingState extends State {
            @Override
            public State onMessage(Message message) {
                State nextState = null;

                mConsumeTouchArray[0] = true;
                // The event is read before the id check; every message onTouch sends carries a
                // MotionEvent.
                MotionEvent moveEvent = (MotionEvent) message.data[0];
                float distanceXFromDownEvent = moveEvent.getX() - mDownPosX;
                float distanceYFromDownEvent = -(moveEvent.getY() - mDownPosY);
                float distance = (float) Math.sqrt(distanceXFromDownEvent
                        * distanceXFromDownEvent + distanceYFromDownEvent
                        * distanceYFromDownEvent);
                float swipeAngle = distanceYFromDownEvent / distanceXFromDownEvent;

                if (MSG_ID_MOVE.equals(message.id)) {
                    if (distanceXFromDownEvent < 0 || Math.abs(swipeAngle) > TAN_SWIPE_ANGLE) {
                        nextState = ABORTED_SWIPE_STATE;
                    } else {
                        // The parent moves 1:1 with the finger's horizontal offset from the
                        // resting X.
                        mPlate.mSwipeableParent.setX(mPlate.mInitialPosX
                        + moveEvent.getX() - mDownPosX);
                        // Beyond the fade start, alpha drops linearly. Example: at the fade start
                        // plus half of FADE_AWAY_REGION_LENGTH, alpha is 1 - 0.5 = 0.5; at the
                        // fade start plus the full length or more, alpha is 0. The distance
                        // includes vertical movement.
                        if (distance > DISTANCE_UNTIL_FADE_AWAY_START) {
                            float distanceFromFadeStart = Math.min(FADE_AWAY_REGION_LENGTH, distance - DISTANCE_UNTIL_FADE_AWAY_START);
                            float normFad = 1f - distanceFromFadeStart / FADE_AWAY_REGION_LENGTH;
                            mPlate.mSwipeableParent.setAlpha(normFad);
                        }
                        mPlate.getScene().invalidateComponent(mPlate);
                        nextState = super.onMessage(message);
                    }
                } else if (MSG_ID_UP.equals(message.id)) {
                    // A dismiss needs all three: enough total distance, rightward, and within 45
                    // degrees. Otherwise alpha returns to 1, the parent springs back and scrolling
                    // is re-enabled.
                    if (distance < DISTANCE_UNTIL_SWIPE_AWAY_START || distanceXFromDownEvent < 0
                            || Math.abs(swipeAngle) > TAN_SWIPE_ANGLE) {
                        ComponentAnimation anim = new ComponentAnimation(
                                mPlate.mSwipeableParent, 100);
                        anim.setAlpha(mPlate.mSwipeableParent.getAlpha(), 1f);
                        mPlate.getScene().addTask(anim);
                        nextState = IDLE_STATE;
                        resetToIdleState();
                    } else {
                        mPlate.animateDismiss();
                        nextState = DISMISSED_STATE;
                    }
                } else {
                    nextState = super.onMessage(message);
                }

                return nextState;
            }

        }

        /**
         * Entered when a drag turns vertical or a swipe reverses. The parent springs back at once,
         * and the rest of the gesture is consumed until release returns the machine to IDLE.
         */
        private class AbortedSwipeState extends State {
            @Override
            public void onEnter() {
                mPlate.bringToInitialPos();
            }

            @Override
            public State onMessage(Message message) {
                State nextState = null;

                mConsumeTouchArray[0] = true;
                if (MSG_ID_UP.equals(message.id)) {
                    nextState = IDLE_STATE;
                    resetToIdleState();
                } else {
                    nextState = super.onMessage(message);
                }

                return nextState;
            }
        }

        /**
         * Scrolling is re-enabled on entry. The handler clears the consume flag and defers every
         * message to the base handling, so after a dismiss, touches pass through the plate.
         */
        private class DismissedState extends State {
            @Override
            public void onEnter() {
                mPlate.allowScroll();
            }

            @Override
            public State onMessage(Message message) {
                mConsumeTouchArray[0] = false;
                return super.onMessage(message);
            }

        }
    }

    /**
     * Fades the parent back to full alpha and springs its X to mInitialPosX. Hint tasks are
     * removed first so only this spring moves the parent. A fresh spring is targeted at the
     * parent's current X, put to rest there and then retargeted, so it starts from where the
     * parent is. It is tagged with mHintAnimTask, so a later removeTasks with that tag also
     * cancels it.
     */
    private void bringToInitialPos() {
        ComponentAnimation alpha = new ComponentAnimation(
                mSwipeableParent, 100);
        alpha.setAlpha(mSwipeableParent.getAlpha(), 1f);
        getScene().addTask(alpha);

        getScene().removeTasks(mHintAnimTask);
        SpringDynamics dynamics = new SpringDynamics();
        float xTarget = mInitialPosX;
        dynamics.setTarget(mSwipeableParent.getX());
        dynamics.setToRest();
        dynamics.setTarget(xTarget);
        DynamicsTask<SpringDynamics> springXTask = new DynamicsTask<SpringDynamics>(
                dynamics) {
            @Override
            public void onUpdate(SpringDynamics t, float pos, float vel) {
                mSwipeableParent.setX(pos);
            }
        };
        getScene().addTask(mHintAnimTask, springXTask);
    }

    /**
     * Unlike bringToInitialPos, this reuses mDynamicsTask. It springs the parent to resting X plus
     * distance. After delay, mSetInitialPosOnDynamicsTask retargets the same spring to the resting
     * X, so the parent bounces out and back. Both tasks carry the hint tag, so a swipe that starts
     * mid-hint cancels them.
     */
    public void showSwipeHint(float distance, long delay) {
        getScene().removeTasks(mHintAnimTask);

        if (mInitialPosX == Float.MAX_VALUE) {
            mInitialPosX = mSwipeableParent.getX();
        }
        float xTarget = mInitialPosX + distance;

        SpringDynamics dynamics = mDynamicsTask.getDynamics();
        dynamics.setTarget(mSwipeableParent.getX());
        dynamics.setToRest();
        dynamics.setTarget(xTarget);
        getScene().addTask(mHintAnimTask, mDynamicsTask);
        getScene().addDelayedTask(mHintAnimTask, mSetInitialPosOnDynamicsTask, delay);
    }

    /**
     * With no listener nothing happens. Otherwise logging and the preference update run before the
     * listener is notified.
     */
    private void dismiss() {
        if (mListener != null) {
            GaTrackingUtil.logDismissCardFound();
            EntrancePreferences.registerDismissClicked();
            mListener.onDismiss();
        }
    }

    {
        // This instance initializer runs before the constructor body. It builds the reusable hint
        // spring, and the delayed task that removes and re-adds that spring so it stays scheduled
        // once while its target switches back to mInitialPosX.
        SpringDynamics dynamics = new SpringDynamics();
        mDynamicsTask = new DynamicsTask<SpringDynamics>(dynamics) {
            @Override
            public void onUpdate(SpringDynamics t, float pos, float vel) {
                mSwipeableParent.setX(pos);
            }
        };

        mSetInitialPosOnDynamicsTask = new Scheduler.Task() {
            @Override
            public boolean onUpdate(long t) {
                getScene().removeTasks(mDynamicsTask);
                mDynamicsTask.getDynamics().setTarget(mInitialPosX);
                getScene().addTask(mHintAnimTask, mDynamicsTask);
                return false;
            }
        };
    }

    /**
     * Dismisses without a gesture, running the same animation and listener call. The state
     * machine's state is not changed.
     */
    public void performDismiss() {
        animateDismiss();
    }
}
