/*
 * A Handler that calls callback.onTick about every 50 ms with the milliseconds elapsed since
 * start, reposting message 0 on each tick while running is true. callback must be set before
 * start. Setting running to false stops the loop at the next tick, which no longer reposts.
 */
package app.cutter.ui;

import android.os.Handler;
import android.os.Message;

public class TickHandler extends Handler {
    public boolean running = false;
    public TickHandler.Callback callback;
    public long startTime;

    public TickHandler() {
    }

    public void start() {

        this.startTime = System.currentTimeMillis();
        this.running = true;
        Message m = new Message();
        // Removing pending ticks first keeps at most one queued, so repeated start calls do not
        // speed up the rate.
        this.removeMessages(0);
        if (this.running) {
            this.sendMessageDelayed(this.obtainMessage(0), 50L);
            // The first tick fires at once, with an elapsed time near 0.
            this.callback.onTick(System.currentTimeMillis() - this.startTime);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        this.removeMessages(0);
        if (this.running) {
            this.sendMessageDelayed(this.obtainMessage(0), 50L);
            this.callback.onTick(System.currentTimeMillis() - this.startTime);
        }

    }

    public interface Callback {
        void onTick(long elapsed);
    }
}
