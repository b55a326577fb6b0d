/*
 * Runs a TCP listener on one port. start creates a worker pool and a ServerSocket, then
 * ListenThread accepts connections and queues each socket as a ClientHandler, which asks the
 * subclass's handleConnection whether to close it. stop closes the server socket, which ends the
 * blocked accept, and then interrupts the pool. A handler that throws closes its socket and asks
 * the app context to disconnect.
 */
package com.pelnemex.assistant.connect.codelink;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.AppContext;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseServerSocket {
    private int port;

    /**
     * With a core and maximum of 1 and an unbounded queue, connections are handled one at a time
     * in arrival order, and later ones wait in the queue.
     */
    private int maxThreads = 1;

    private ServerSocket serverSocket;
    private ThreadPoolExecutor executor;

    public BaseServerSocket(int port) {
        this.port = port;
        Logger.info("绑定端口port : " + port);
    }

    public void start() {
        // A second start while bound does nothing. stop sets the socket back to null so start can
        // bind again, and a failed bind also leaves it null.
        if (serverSocket == null) {
            try {
                // The pool must exist before the listen thread starts, since the first accepted
                // socket goes straight to it.
                executor = new ThreadPoolExecutor(1, maxThreads, 3,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                        new ThreadPoolExecutor.CallerRunsPolicy());

                serverSocket = new ServerSocket(port);

                ListenThread listenThread = new ListenThread();
                listenThread.start();
            } catch (IOException e) {
                Logger.error("绑定端口失败 ,端口可能被占用。port:" + port);
            }
        }
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
            if (executor != null) {
                executor.shutdownNow();
            }
        } catch (IOException e) {
            Logger.error("CommonServerSocket unInit:" + e.getMessage());
        }
    }

    /**
     * 处理客户端连接，返回true时关闭该连接
     */
    public abstract boolean handleConnection(Socket socket);

    /**
     * Any exception ends the loop for good, including the one thrown when stop closes the server
     * socket, and nothing restarts the thread.
     */
    public class ListenThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    executor.execute(new ClientHandler(socket));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("CommonServerSocket ListenThread : " + e.getMessage());
            }
        }
    }

    public class ClientHandler implements Runnable {
        private Socket socket;

        public ClientHandler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                // On false the socket is left open for the subclass to keep.
                if (handleConnection(socket)) {
                    socket.shutdownOutput();
                    socket.close();
                }
            } catch (Exception e) {
                Logger.error("Call disConnect,CommonServerSocket DealRunnable : " + e.getMessage());
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                AppContext.getInstance().disconnect();

            }
        }
    }
}
