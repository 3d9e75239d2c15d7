package com.veldevel.ocp.executor.executor;

import com.veldevel.ocp.executor.model.ExecutorProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.AllArgsConstructor;

/**
 * Reaches one host over SSH; the properties hold its IP and SSH port.
 */
@AllArgsConstructor
public class SshExecutor {
    private final ExecutorProperties properties;

    /**
     * Milliseconds a TCP connect to the SSH port takes.
     */
    public Long getNetworkRtt(int timeoutMs) throws IOException {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(properties.getHost(), properties.getPort()), timeoutMs);
        }
        return (System.nanoTime() - start) / 1_000_000;
    }
}
