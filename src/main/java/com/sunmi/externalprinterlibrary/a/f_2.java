package com.sunmi.externalprinterlibrary.a;

import java.io.ByteArrayOutputStream;

/**
 * Transaction buffer: the commands kept in order for its network port
 */
public class f_2 {
    private final e_2 port;
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    f_2(e_2 port) {
        this.port = port;
    }

    /**
     * The network port the commands are for
     */
    public e_2 getPort() {
        return port;
    }

    synchronized void append(byte[] data) {
        commands.write(data, 0, data.length);
    }

    /**
     * All commands kept so far, as one byte array
     */
    public synchronized byte[] c() {
        return commands.toByteArray();
    }
}
