package com.dralatec.lostfrog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** A loopback HTTP server that answers every request with one status and body, and counts them. */
class Loopback implements AutoCloseable {
    final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    Loopback(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port; url() reads the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // For an empty body the length is 0, which makes HttpServer use chunked encoding
            // rather than send no body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until done holds, for work that ends on a worker thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second limit makes a stuck job fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Idling each round runs what the worker posted to the main looper, which can be what
            // makes done true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for GameActivity's worker threads to end, then runs what they posted. */
    static void joinJobs() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads named "DoJob" are awaited, and each join gives up after ten seconds.
            if (thread.getName().equals("DoJob")) {
                thread.join(10000);
            }
        }
        // Run after the joins so that everything the workers posted is executed.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
