package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (test stub): the accept loop the stand-in servers share. It listens on this machine's
 * loopback address, serves each connection on its own thread, and stop() closes them all.
 */
public abstract class LoopbackServer {
    private final String name;
    private ServerSocket serverSocket;
    protected final List<Socket> sockets = new CopyOnWriteArrayList<>();

    protected LoopbackServer(String name) {
        this.name = name;
    }

    /** Serves one connection until it ends. */
    protected abstract void serve(Socket socket);

    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    sockets.add(s);
                    new Thread(() -> serve(s), name + "-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
        return port();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    /** Closes every open connection, as a server going down does; the server keeps listening. */
    public void dropConnections() {
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
