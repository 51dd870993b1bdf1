/*
 * Records every request made to it and then passes it to the handler registered for that path
 * prefix. Each request becomes one line in requests, so a test can later check, for example, that
 * a resumed download sent a Range header. url() builds addresses on the port the system picked at
 * creation.
 */
package com.huawei.ability;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP server on 127.0.0.1 for the library's requests; it keeps what each request asked for.
 */
public final class LocalServer
{
    private final HttpServer server;
    /** One line a request: method, path, Range header and body. */
    public final List<String> requests = new ArrayList<String>();

    public LocalServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a handler that blocks, like a
        // held-back download, does not hold up later requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, final HttpHandler handler)
    {
        server.createContext(path, new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body;
                // The body is read in full before logging, so the wrapped handler finds the
                // request stream already consumed.
                try (InputStream in = exchange.getRequestBody())
                {
                    body = in.readAllBytes();
                }
                synchronized (requests)
                {
                    // A missing Range header is logged as the word null; the list is locked
                    // because exchanges run on several pool threads.
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                            + exchange.getRequestHeaders().getFirst("Range") + " " + new String(body, "UTF-8"));
                }
                handler.handle(exchange);
            }
        });
    }

    /** Answers with the bytes as this content type and status. */
    public static void answer(HttpExchange exchange, int status, String type, byte[] data) throws IOException
    {
        exchange.getResponseHeaders().add("Content-Type", type);
        // Length -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
        // length.
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(data);
        }
    }

    public void stop()
    {
        server.stop(0);
    }
}
