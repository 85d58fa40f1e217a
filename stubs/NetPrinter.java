/*
 * Stand-in for a network receipt printer (a device, not rebuilt here): it listens on
 * 127.0.0.1 only, takes connections one after another, appends every byte it receives
 * to a file, and answers each status query GS r 1 (1D 72 01) with one status byte.
 * It answers nothing else.
 *
 * Run: java stubs/NetPrinter.java [port] [file] [status]   (defaults 9100, printer-out.bin, 0)
 */

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetPrinter {
    private static final byte[] STATUS_QUERY = {0x1D, 0x72, 0x01};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        String file = args.length > 1 ? args[1] : "printer-out.bin";
        int status = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("printer stand-in on 127.0.0.1:" + port + ", writing to " + file);
            while (true) {
                try (Socket client = server.accept();
                     OutputStream out = new FileOutputStream(file, true)) {
                    serve(client, out, status);
                } catch (IOException e) {
                    System.out.println("connection ended: " + e.getMessage());
                }
            }
        }
    }

    private static void serve(Socket client, OutputStream file, int status) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream reply = client.getOutputStream();
        byte[] buffer = new byte[4096];
        int matched = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            file.write(buffer, 0, n);
            file.flush();
            for (int i = 0; i < n; i++) {
                if (buffer[i] == STATUS_QUERY[matched]) {
                    matched++;
                } else {
                    matched = buffer[i] == STATUS_QUERY[0] ? 1 : 0;
                }
                if (matched == STATUS_QUERY.length) {
                    // Every query gets the same status byte given on the command line; a real
                    // printer reports its current state.
                    reply.write(status);
                    reply.flush();
                    matched = 0;
                }
            }
        }
    }
}
