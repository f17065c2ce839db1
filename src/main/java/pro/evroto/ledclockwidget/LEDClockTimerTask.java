/*
 * Timer task that passes each tick to TimerMethod for a main-thread redraw.
 */
package pro.evroto.ledclockwidget;

import java.util.TimerTask;

final class LEDClockTimerTask extends TimerTask {
    @Override
    public void run() {
        LEDClockActivityConfig.TimerMethod();
    }
}
