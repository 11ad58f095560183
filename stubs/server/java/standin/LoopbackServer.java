package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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

    /** A frame of the classic 16-byte header (four big-endian ints: body length, sequence, group, command) and its body. */
    protected record Frame(int sequence, int group, int command, byte[] body) {
    }

    /** Reads a frame whose body is at most maxLength bytes long. */
    protected static Frame readFrame(DataInputStream in, int maxLength) throws IOException {
        int length = in.readInt();
        int sequence = in.readInt();
        int group = in.readInt();
        int command = in.readInt();
        if (length < 0 || length > maxLength) {
            throw new IOException("bad length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new Frame(sequence, group, command, body);
    }

    protected static void send(DataOutputStream out, int sequence, int group, int command, byte[] body)
            throws IOException {
        synchronized (out) {
            out.writeInt(body.length);
            out.writeInt(sequence);
            out.writeInt(group);
            out.writeInt(command);
            out.write(body);
            out.flush();
        }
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
