package app.sticker;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger;

public class ThreadUtils {
    public static class Holder<T>{
        T value;
        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    public static class CountDownGate{
        private CountDownLatch cdl;

        /**
         * Waits at most timeout ms and returns at once if the gate is already open. Timeouts and
         * interrupts are swallowed, so the caller cannot tell a release from a timeout.
         */
        public void await(long timeout){
            try {
                if (cdl.getCount() > 0) {
                    cdl.await(timeout, TimeUnit.MILLISECONDS);
                }
            }catch (Exception e){
            }
        }

        public synchronized void countDownAll(){
            long count = cdl.getCount();
            // Loops count + 2 times. countDown on a latch already at zero does nothing, so the
            // extra calls are harmless and every waiter is released.
            for (int i = 0; i <= (count + 1); i++) {
                try {
                    cdl.countDown();
                }catch (Exception e){
                }
            }
        }

        public synchronized void countDown(){
            try {
                cdl.countDown();
            }catch (Exception e){

            }
        }

        private CountDownGate(int countDown){
            cdl = new CountDownLatch(countDown);
        }
    }

    public static void sleepQuietly(long millis){
        try {
            // Never sleeps on the main thread; there it returns immediately.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()){
                return;
            }
            Thread.sleep(millis);
        } catch (Exception e) {
            Logger.exception("ThreadUtils", e);
        }
    }

    public static CountDownGate newCountDownGate(int countDown){
        return new CountDownGate(countDown);
    }
}
