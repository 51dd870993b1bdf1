/*
 * Runs HttpSender against a LocalServer under Robolectric. It covers a synchronous POST whose
 * answer is gzip-compressed, a 404 whose body is still read, a request with nothing set, and
 * asynchronous sends reported through IHttpCallback. server.requests keeps one line per request
 * received, which shows the method and body actually sent.
 */
package com.huawei.ability.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.ability.LocalServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpSenderTest
{
    private static byte[] gzip(String text) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIP stream in try-with-resources writes its trailer before the bytes are
        // taken.
        try (GZIPOutputStream zip = new GZIPOutputStream(out))
        {
            zip.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    @Test
    public void requestsAreSentAndAnswersReadBackUnzipped() throws Exception
    {
        LocalServer server = new LocalServer();
        final byte[] zipped = gzip("{\"score\":10}");
        // The score route answers with gzip bytes, so the string check below passes only if the
        // sender hands back the inflated body.
        server.serve("/score", exchange -> LocalServer.answer(exchange, 200, exchange.getRequestHeaders().getFirst("Content-Type"),
                zipped));
        server.serve("/missing", exchange -> LocalServer.answer(exchange, 404, "text/plain", "gone".getBytes()));
        try
        {
            HttpRequest request = new HttpRequest();
            request.httpUrl = server.url("/score");
            request.httpBody = "{\"player\":1}";
            HttpResponse response = new HttpResponse();
            HttpSender.getInstance().sendRequestSync(request, response);
            assertEquals(200, response.httpCode);
            assertEquals("{\"score\":10}", new String(response.httpBody, "UTF-8"));
            // No httpMethod was set, so the request went out as POST with httpBody as its body.
            assertEquals("[POST /score null {\"player\":1}]", server.requests.toString());

            HttpRequest missing = new HttpRequest();
            missing.httpUrl = server.url("/missing");
            missing.httpMethod = "GET";
            HttpResponse gone = new HttpResponse();
            HttpSender.getInstance().sendRequestSync(missing, gone);
            assertEquals(404, gone.httpCode);
            assertEquals("gone", new String(gone.httpBody, "UTF-8"));

            HttpResponse none = new HttpResponse();
            HttpSender.getInstance().sendRequestSync(new HttpRequest(), none);
            // A request with no URL or body set comes back with httpCode 1001 and records no
            // server request.
            assertEquals(1001, none.httpCode);

            final List<String> answers = new ArrayList<String>();
            HttpSender.IHttpCallback answer = new HttpSender.IHttpCallback()
            {
                // Callbacks arrive on the sender's own thread while the test polls the list, hence
                // the synchronized adds.
                public synchronized void callback(HttpRequest sent, HttpResponse response)
                {
                    answers.add(sent.httpUrl.endsWith("/score") + " " + response.httpCode);
                }

                public synchronized void onSendHttpData(byte[] cmd, byte[] data)
                {
                    answers.add(cmd + " " + new String(data));
                }
            };
            HttpSender.getInstance().sendRequest(request, answer);
            HttpSender.getInstance().sendRequest(null, answer);
            for (int i = 0; i < 300 && answers.size() < 2; i++)
            {
                Thread.sleep(10);
            }
            // Extra pause after two entries so that a late third entry would still show up in the
            // comparison.
            Thread.sleep(100);
            // The expected list holds one callback line for the /score request with code 200, and
            // one onSendHttpData line whose cmd is null and whose data is the unzipped score text.
            assertEquals("[true 200, null {\"score\":10}]", answers.toString());
        }
        finally
        {
            server.stop();
        }
    }
}
