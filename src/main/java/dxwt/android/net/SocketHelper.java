/*
 * Keeps one TCP connection to a fixed host and port alive on its own thread, reconnecting whenever
 * connecting, reading or the heartbeat fails. run connects, sends the configured first message,
 * flushes any message held while disconnected, then reads chunks and hands them to the listener as
 * gb2312 text. Silence for the beat interval triggers a heartbeat write, and five more seconds of
 * silence after it drops the connection. sendMessage may be called from other threads and shares
 * the client field and the held message with run, while close stops the loop from outside.
 */
package dxwt.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketHelper extends Thread {

    private String hostname = null;
    private int port;
    private OnRevieveMessageListener listener = null;
    private Socket client = null;
    /**
     * Five seconds, reused as the connect timeout, the read timeout after a heartbeat, half the
     * connect back-off (10 s) and ten times the pause after closing (500 ms).
     */
    private final static int CONNET_TIME_COUNT = 1000 * 5;// 设置连接的单位时间
    /**
     * Read timeout in milliseconds before a heartbeat is sent; 0 would make reads wait without
     * limit, so no heartbeat would ever go out.
     */
    private int beatTime = 12000;// 设置心跳间隔的时间值
    private String fistSendMessage = null;// 第一次链接以后发送的消息...
    /**
     * Holds only the latest unsent message: a second send while disconnected replaces the first.
     */
    private String messageWithOpen = null;// 断开时暂存的消息，重新链接时在第一次发送的消息之后发送
    
    String heartBeatMessage = "\1";

    InputStream stream;

    public SocketHelper(String hostname, int port, OnRevieveMessageListener listener) {
        super();
        this.hostname = hostname;
        this.port = port;
        this.listener = listener;
    }

    public void setBeatTime(int beatTime) {
        this.beatTime = beatTime;
    }

    public void setFistSendMessage(String fistSendMessage) {
        this.fistSendMessage = fistSendMessage;
    }

    @Override
    public void run() {
        String socket_read = "";
        System.out.println("socket线程开始运行-----------");
        byte[] buffer =new byte[256];
        // Starts at the beat interval and carries over across reconnects; it drops to five seconds
        // only while a heartbeat is waiting for an answer.
        int curTimeOut = this.beatTime;
        int connectCount = 0;
        while (!Thread.currentThread().isInterrupted()) {
            boolean heartbeat = false;

            try {
                client = new Socket();
                connectCount++;
                client.connect(new InetSocketAddress(hostname,port),CONNET_TIME_COUNT);
                System.out.println("成功打开socket连接，函数执行完成");
                // The first message is sent again on every successful connect, so each reconnect
                // repeats it; a message held while disconnected follows it (once, if it is the same).
                if (this.fistSendMessage != null && !this.fistSendMessage.equals(this.messageWithOpen))
                    this.sendMessage(this.fistSendMessage);
                client.setKeepAlive(true);
                client.setTcpNoDelay(true);
            } catch (Exception e) {
                this.client = null;
                e.printStackTrace();
                System.out.println("打开socket连接失败，函数执行异常！" + e.getLocalizedMessage());
                // Only these message fragments add the ten second back-off; other connect failures,
                // and those without a message, retry at once.
                String reason = String.valueOf(e.getMessage());
                // With CONNET_TIME_COUNT at 5000 ms the back-off is 10 000 ms before the next
                // attempt.
                if (reason.contains("unreachable") || reason.contains("unresolved") || reason.contains("timed")) {
                    try {
                        sleep(CONNET_TIME_COUNT * 2);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        // 保留中断标记，使外层循环能够结束
                        Thread.currentThread().interrupt();
                    }
                }
                continue;
            }
            try {
                // 把断开是缓存的消息发送出去
                if (this.messageWithOpen != null) {
                    this.sendMessage(this.messageWithOpen);
                    this.messageWithOpen = null;
                }

                System.out.println(getName() + "开始接收网络数据....");

                stream = client.getInputStream();

                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        client.setSoTimeout(curTimeOut);// 发送心跳后恢复

                        // Blocks for up to curTimeOut ms; with the default 12 000 ms, silence
                        // followed by 5 000 ms more without data (17 s in all) ends the
                        // connection.
                        int length = stream.read(buffer);
                        heartbeat = false;
                        curTimeOut = this.beatTime;
                        if (-1 == length) {
                            break;
                        }

                        if (length == 0) {
                            continue;
                        }
                        // Each read is decoded on its own, at most 256 bytes, so a longer message
                        // reaches the listener in several pieces.
                        socket_read = new String(buffer, 0, length, "gb2312");
                        System.out.println(getName() + "收到socket返回数据:" + socket_read);
                        // Without a listener the thread ends on the first data, and finally still
                        // closes the socket.
                        if (listener == null) {
                            return;
                        }
                        // Chunks under 10 bytes are logged but not passed on.
                        if (listener != null && length >= 10) {
                            // A true return from the listener ends the thread for good once
                            // finally has closed the socket.
                            if (listener.onRevieveMessage(socket_read)) {
                                return;
                            }
                        }
                    } catch (SocketTimeoutException ste) {

                        // A second timeout in a row means the heartbeat got no reply within five
                        // seconds.
                        if (heartbeat) {
                            System.out.println(getName() + "未收到服务器心跳回应，重置连接");
                            heartbeat = false;
                            curTimeOut = this.beatTime;
                            break;
                        }
                        System.out.println(getName() + "接收超时，向服务器发送心跳");
                        heartbeat = true;
                        // If this write fails, sendMessage keeps the heartbeat text as the held
                        // message, so it is sent again after the next connect.
                        this.sendMessage(this.heartBeatMessage);
                        curTimeOut = CONNET_TIME_COUNT;// 发送心跳后恢复
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(getName() + "socket数据接收线程异常:" + e.getLocalizedMessage());
            } finally {
                try {
                    System.out.println(getName() + "socket closed!!!");
                    client.close();
                    // Half-second pause before the outer loop tries again, so after a drop
                    // reconnects come at most every 0.5 s plus connect time.
                    sleep(CONNET_TIME_COUNT / 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // 保留中断标记，使外层循环能够结束
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client = null;
            }
        }
        System.out.println(getName() + "socket数据接收Thread end");
    }

    /**
     * May be called from any thread. Writes are serialized on this object and use the socket read
     * once, so the reader thread dropping it makes the write fail rather than throw.
     */
    public void sendMessage(String msg) {
        Socket socket = client;
        try {
            if (socket == null || !socket.isConnected()) {
                // A socket that exists but has not connected yet also lands here; the message
                // waits for the next connect in run.
                this.messageWithOpen = msg;// 断开时暂存数据，重新链接时发送此暂存数据

            } else {
                // The lock keeps whole messages from interleaving when several threads send at
                // once.
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();

                    out.write(msg.getBytes("gb2312"));
                    out.flush();
                }
                System.out.println(getName() + "Socket发送数据：" + msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An encoding or write failure keeps the message for the next connection, replacing
            // any message already held.
            this.messageWithOpen = msg;// 发送失败时暂存数据，重新链接时发送此暂存数据
        }
    }

    public void setHeartBeatMessage(String message) {
        this.heartBeatMessage = message;
    }

    /**
     * Closing the socket makes the blocked read or connect in run throw, and interrupt stops the
     * outer loop. stream is null until run has connected once.
     */
    @SuppressWarnings("deprecation")
    public void close() {
        try {
            if (client != null) {
                if (stream != null)
                    stream.close();
                client.close();
            }
            System.out.println(getName() + "执行函数close关闭网络------------");
            this.interrupt();
            // Thread.sleep is static, so this pauses the calling thread, giving run 200 ms to
            // leave its loop.
            this.sleep(200);// 等待0.2秒
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return client == null ? false : client.isConnected();
    }

    public void setRevieveMessageListener(OnRevieveMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true ends the receiving thread after this message.
     */
    public interface OnRevieveMessageListener {
        // 处理接收数据
        public boolean onRevieveMessage(String message);
    }

}
