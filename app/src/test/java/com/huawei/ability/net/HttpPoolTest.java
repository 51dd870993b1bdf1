/*
 * Runs HttpPoolManager and HttpRequestManager against a LocalServer with three routes: one echoing
 * the method and three request headers, one answering after 1.5 seconds, and one returning 404.
 * Listener lines go into heard under a lock, because callbacks arrive on worker threads while the
 * test polls the list. The slow route keeps the single worker of a one-worker manager busy, so
 * that cancel and removeTask can be tried on a running task and on a queued one.
 */
package com.huawei.ability.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;
import com.huawei.ability.LocalServer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpPoolTest
{
    private LocalServer server;
    private final List<String> heard = new ArrayList<String>();
    private final HttpListener listener = new HttpListener()
    {
        public void onFinish(Object invoker, byte[] data, int length)
        {
            add(invoker + " finished " + new String(data) + " " + length);
        }

        public void onProgress(Object invoker, int progress)
        {
        }

        public void onError(Object invoker, int code, String message)
        {
            add(invoker + " error " + code);
        }
    };

    /**
     * Worker callbacks and the test touch heard from different threads, so every add goes through
     * this lock.
     */
    private void add(String line)
    {
        synchronized (heard)
        {
            heard.add(line);
        }
    }

    @Before
    public void start() throws Exception
    {
        J2me.root();
        server = new LocalServer();
        server.serve("/echo", exchange -> {
            // The answer is the method plus the Content-Type, Accept and X-Bow header values, with
            // null where a header is absent; its length is what onFinish reports.
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("Accept") + " " + exchange.getRequestHeaders().getFirst("X-Bow");
            LocalServer.answer(exchange, 200, "text/plain", answer.getBytes());
        });
        server.serve("/slow", exchange -> {
            try
            {
                Thread.sleep(1500);
            }
            catch (InterruptedException e)
            {
                // answer now
            }
            // An interrupted sleep still falls through to this answer.
            LocalServer.answer(exchange, 200, "text/plain", "late".getBytes());
        });
        server.serve("/missing", exchange -> LocalServer.answer(exchange, 404, "text/plain", "no".getBytes()));
    }

    @After
    public void stop()
    {
        server.stop();
    }

    /**
     * Waits up to about six seconds (300 × 20 ms) for heard to reach the given count.
     */
    private void waitFor(int answers) throws InterruptedException
    {
        for (int i = 0; i < 300 && heard.size() < answers; i++)
        {
            Thread.sleep(20);
        }
    }

    @Test
    public void requestsGetAnswersOrErrorCodes() throws Exception
    {
        HttpPoolManager pool = HttpPoolManager.getIntance();
        pool.addCommonPool(new HttpTask(server.url("/echo"), listener, null, "get"));
        waitFor(1);
        HttpTask post = new HttpTask(server.url("/echo"), listener, "a=1", "post");
        Hashtable headers = new Hashtable();
        headers.put("X-Bow", "long");
        post.httpHeader = headers;
        pool.addCommonPool(post);
        waitFor(2);
        pool.addPicturePool(new HttpTask("", listener, null, "empty"));
        waitFor(3);
        pool.addCommonPool(new HttpTask(server.url("/missing"), listener, null, "missing"));
        waitFor(4);
        assertEquals("[get finished GET text/xml */* null 21, post finished POST text/xml */* long 22, empty error 10001, "
                + "missing error 404]", heard.toString());
        assertTrue(server.requests.contains("POST /echo null a=1"));
    }

    /** The "/slow" request, once a worker of the manager runs it. */
    private HttpTask runningSlow(HttpRequestManager manager) throws InterruptedException
    {
        HttpTask slow = new HttpTask(server.url("/slow"), listener, null, "slow");
        manager.addTask(slow);
        // slow.thread stays null until a worker takes the task; the caller needs it set in order
        // to cancel.
        for (int i = 0; i < 100 && slow.thread == null; i++)
        {
            Thread.sleep(10);
        }
        return slow;
    }

    @Test
    public void aCancelledRequestEndsAndTheNextOneIsAnswered() throws Exception
    {
        HttpRequestManager manager = new HttpRequestManager(1);
        // Cancelling the running request reports 20001 for it and frees the only worker for
        // "next".
        runningSlow(manager).thread.cancel();
        manager.addTask(new HttpTask(server.url("/echo"), listener, null, "next"));
        waitFor(2);
        assertEquals("[slow error 20001, next finished GET text/xml */* null 21]", heard.toString());
    }

    @Test
    public void aQueuedRequestThatIsRemovedLeavesTheWorkerCountAsItWas() throws Exception
    {
        HttpRequestManager manager = new HttpRequestManager(1);
        runningSlow(manager);
        HttpTask dropped = new HttpTask(server.url("/echo"), listener, null, "dropped");
        manager.addTask(dropped);
        // The dropped task is removed while still queued behind the slow one, so it never reports.
        // "after" still gets the worker once the slow one ends, which shows the removal left the
        // worker count as it was.
        manager.removeTask(dropped);
        manager.addTask(new HttpTask(server.url("/echo"), listener, null, "after"));
        waitFor(2);
        // "late" is 4 bytes, the length reported for the slow answer.
        assertEquals("[slow finished late 4, after finished GET text/xml */* null 21]", heard.toString());
    }
}
