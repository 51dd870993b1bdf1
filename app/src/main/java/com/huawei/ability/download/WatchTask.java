/*
 * A thread that loops until it is interrupted, calling the owner's timerTaskGo on each online pass
 * and then sleeping for period.
 */
package com.huawei.ability.download;

import com.huawei.ability.config.DataHandler;

/**
 * Watches the timer tasks for as long as the manager runs: whenever the client is online, they go
 * to run (timerTaskGo). It checks once a minute.
 */
public class WatchTask extends Thread
{
    /**
     * 60 * 1000 ms is one minute; the field is static, so a change affects every WatchTask.
     */
    static long period = 60 * 1000;
    private final DownLoadTaskBase owner;

    public WatchTask(DownLoadTaskBase owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        while (true)
        {
            // An offline pass skips the call but still sleeps, so coming back online takes effect
            // on the next pass, up to a minute later.
            if (DataHandler.isOnline)
            {
                owner.timerTaskGo();
            }
            try
            {
                Thread.sleep(period);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the thread; one that arrives while timerTaskGo runs takes
                // effect as soon as the next sleep starts.
                return;
            }
        }
    }
}
