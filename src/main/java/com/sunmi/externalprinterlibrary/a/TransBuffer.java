package com.sunmi.externalprinterlibrary.a;

import java.io.ByteArrayOutputStream;

/**
 * Transaction buffer: the commands kept in order for its network port
 */
public class TransBuffer {
    private final NetPort port;
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    TransBuffer(NetPort port) {
        this.port = port;
    }

    /**
     * The network port the commands are for
     */
    public NetPort getPort() {
        return port;
    }

    synchronized void append(byte[] data) {
        commands.write(data, 0, data.length);
    }

    /**
     * All commands kept so far, as one byte array
     */
    public synchronized byte[] getCommands() {
        return commands.toByteArray();
    }
}
