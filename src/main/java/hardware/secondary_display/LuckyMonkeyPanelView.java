/*
 * Animates a highlight around eight PanelItemView slots, kept in ring order in focusItems. start3
 * launches a thread that sleeps for the interval from getInterruptTime and posts each step to the
 * UI thread, moving focus one slot on. The interval shrinks after the first lap and grows after
 * decelerateTo until the highlight stops on the target slot. While the view is attached, another
 * thread swaps two background images every 250 ms, and detaching clears all flags, which ends both
 * threads.
 */
package hardware.secondary_display;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import widget.FocusItem;

public class LuckyMonkeyPanelView extends FrameLayout {

    private int targetIndex = 0;
    private boolean blinking = false;
    private boolean spinning = false;
    private boolean decelerating = false;

    private RunningListener runningListener;

    /**
     * Ring order of the eight slots as set in bingViews; item5 is not part of it.
     */
    private FocusItem[] focusItems = new FocusItem[8];
    private int currentIndex = 0;
    /**
     * Counts ticks since construction; start3 does not reset it, so only the first spin waits a
     * full lap before speeding up.
     */
    private int tickCount = 0;

    private ImageView bgFirst;
    private ImageView bgSecond;
    private PanelItemView slot1;
    private PanelItemView slot2;
    private PanelItemView slot3;
    private PanelItemView slot4;
    private PanelItemView slot6;
    private PanelItemView slot7;
    private PanelItemView slot8;
    private PanelItemView slot9;

    private long getInterruptTime() {
        tickCount++;
        if (decelerating) {
            // Slows by 10 ms per tick up to 150; from 50 ms this takes 10 ticks, after which the
            // stop check can succeed.
            intervalMs += 10;
            if (intervalMs > 150) {
                intervalMs = 150;
            }
        } else {
            // From 150 ms, ticks 1 to 7 stay at 150, tick 8 gives 140, and tick 17 reaches the 50
            // ms floor.
            if (tickCount / focusItems.length > 0) {// 跑完一圈后每次减少10ms
                intervalMs -= 10;
            }
            if (intervalMs < 50) {
                intervalMs = 50;
            }
        }
        return intervalMs;
    }

    public LuckyMonkeyPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyMonkeyPanelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_lucky_mokey_panel, this);
        bingViews();
    }

    private void bingViews() {
        bgFirst = findViewById(R.id.bg_1);
        bgSecond = findViewById(R.id.bg_2);
        slot1 = findViewById(R.id.item1);
        slot2 = findViewById(R.id.item2);
        slot3 = findViewById(R.id.item3);
        slot4 = findViewById(R.id.item4);
        slot6 = findViewById(R.id.item6);
        slot7 = findViewById(R.id.item7);
        slot8 = findViewById(R.id.item8);
        slot9 = findViewById(R.id.item9);
        focusItems[0] = slot4;
        focusItems[1] = slot1;
        focusItems[2] = slot2;
        focusItems[3] = slot3;
        focusItems[4] = slot6;
        focusItems[5] = slot9;
        focusItems[6] = slot8;
        focusItems[7] = slot7;
    }

    private int blinkGeneration = 0;

    private void startBlink() {
        blinking = true;
        final int generation = ++blinkGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each attach starts a new blink thread, which ends at its next check after
                // stopAll clears blinking or a later attach starts another one.
                while (blinking && generation == blinkGeneration) {
                    SystemClock.sleep(250);
                    // Rechecked after the sleep so a thread stopped while sleeping posts no
                    // further toggle.
                    if (!blinking || generation != blinkGeneration) {
                        break;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (bgFirst != null && bgSecond != null) {
                                if (bgFirst.getVisibility() == VISIBLE) {
                                    bgFirst.setVisibility(GONE);
                                    bgSecond.setVisibility(VISIBLE);
                                } else {
                                    bgFirst.setVisibility(VISIBLE);
                                    bgSecond.setVisibility(GONE);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void stopAll() {
        blinking = false;
        spinning = false;
        decelerating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startBlink();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing spinning here ends a running spin without calling onStop.
        stopAll();
        super.onDetachedFromWindow();
    }


    public void start3() {
        spinning = true;
        decelerating = false;
        intervalMs = 150;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop only ends on its next check after spinning is cleared, so one more step
                // may already be posted; the check inside the step makes it do nothing.
                while (spinning) {
                    SystemClock.sleep(getInterruptTime());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!spinning) {
                                return;
                            }
                            // Moves focus one slot on with wrap-around, e.g. from 7 to 0.
                            int index = currentIndex++;
                            if (currentIndex >= focusItems.length) {
                                currentIndex = 0;
                            }
                            focusItems[index].setFocus(false);
                            focusItems[currentIndex].setFocus(true);
                            // Stops only when decelerating, back at 150 ms and landing on
                            // targetIndex, which must lie in 0 to 7 to ever match; onStop then
                            // runs on the UI thread.
                            if (decelerating && intervalMs == 150 && targetIndex == currentIndex) {
                                spinning = false;
                                if (runningListener != null) {
                                    runningListener.onStop();
                                }
                            }
                        }
                    });
                }
           }
        }).start();


        // onStart runs on the calling thread right after the spin thread is started.
        if (runningListener != null) {
            runningListener.onStart();
        }
    }

    /**
     * Only sets the target and the flag; it does not start a spin, and while spinning the interval
     * starts rising on the next tick.
     */
    public void decelerateTo(int index) {
        targetIndex = index;
        decelerating = true;
    }

    /**
     * Written by the spin thread in getInterruptTime and read in the posted step for the stop
     * check.
     */
    private int intervalMs = 150;

    public boolean isSpinning() {
        return spinning;
    }

    public void setRunningListener(RunningListener runningListener) {
        this.runningListener = runningListener;
    }

    public interface RunningListener {
        void onStart();

        void onStop();
    }

}
