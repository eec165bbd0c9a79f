package com.tordania.watch.face.template2;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Serves stubs/promo with the static file server that the README names, for the tests and src/example. */
final class PromoServer {

    static final int PORT = 8765;

    private PromoServer() {
    }

    static Process start() throws IOException, InterruptedException {
        Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(PORT),
                "--bind", "127.0.0.1", "--directory", new File("stubs/promo").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File("target/promo-server.log")).start();
        // Tries to connect up to 100 times, 100 ms apart, so about 10 s; each connection is closed
        // at once and only proves the port is open. On timeout the process is stopped before the
        // exception is thrown.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        server.destroy();
        throw new IOException("promo server did not start");
    }
}
