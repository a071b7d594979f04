/*
 * Runs without end on its thread: every 300000 ms (five minutes) it asks for a garbage collection
 * and logs at debug level how much used heap was freed. An interrupt during the sleep prints the
 * trace and ends the loop.
 */
package com.seldafen.platform3000.client;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GcTriger implements Runnable {
    protected static final Log log = LogFactory.getLog(GcTriger.class);

    public void run() {
        while (true) {
            try {
                Thread.sleep(300000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            System.gc();
            long usedAfter = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            // Used heap is total minus free memory; integer division by 1 MB truncates, so freeing
            // 3.9 MB logs "3MB".
            log.debug(new StringBuilder("GC - ").append((used - usedAfter) / (1024 * 1024)).append("MB").toString());
        }
    }
}
