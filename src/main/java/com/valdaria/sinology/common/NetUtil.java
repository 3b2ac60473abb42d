/*
 * Talks to the app server over a raw TCP socket using one-byte command codes. Each public method
 * passes the caller's frame and its code to send, which writes the code into byte 0, sends the
 * frame and reads one length-prefixed reply. The socket is opened on the first send and kept until
 * close or an error drops it, and the next send then reconnects. send is synchronized, so requests
 * on one instance go out one at a time; close is not, so another thread can break a blocked wait.
 * The string constants are HTTP endpoint URLs.
 */
package com.valdaria.sinology.common;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与应用服务器的连接。每个 NetUtil 使用一条 TCP 连接 (第一次请求时建立, close() 关闭)。
 *
 * 帧格式:
 * - 请求: 调用者的帧 0x00 + UTF-8 JSON + 0x00, 第 0 字节由本类改为下面的命令码;
 *   上传 (UPLOAD) 的 JSON 带 "len", 结尾 0x00 之后紧跟 len 字节的 wav。
 * - 应答: 4 字节大端长度 + 内容。内容是 JSON; 录音应答是 JSON 头 + 0x00 + wav。
 * 方法返回应答内容, 失败时返回 null。
 */
public class NetUtil {
    private static final String HOST = "rank-server.example";
    private static final int PORT = 8090;

    /**
     * Command codes for byte 0 of a request frame; each wrapper method below uses exactly one of
     * them.
     */
    static final byte LOGIN = 1;
    static final byte WEBCHAT_LOGIN = 2;
    static final byte WEBCHAT_REGISTER = 3;
    static final byte REGIST = 4;
    static final byte FIND_PASSWORD = 5;
    static final byte RESET_PASSWORD = 6;
    static final byte GET_HISTORY = 7;
    static final byte GET_FAVORITE = 8;
    static final byte GET_MY_LIKE = 9;
    static final byte DOWN_GAME_SCORE = 10;
    static final byte LIKE_LIST = 11;
    static final byte GET_HOT_POEM = 12;
    static final byte GET_TALENT = 13;
    static final byte GET_POEM_SCORE = 14;
    static final byte FAVORITE = 15;
    static final byte SET_TASK_INFO = 16;
    static final byte GET_WAV = 17;
    static final byte DOWN_GAME_RECORD = 18;
    static final byte LIKE = 19;
    static final byte SET_NICKNAME = 20;
    static final byte LOGOUT = 21;
    static final byte UPLOAD = 22;
    static final byte UPDATE_PASSWORD = 23;

    private static final String API = "https://rank-server.example:8082/sinology/api/";
    public static final String POEM_SHAER_LIST = API + "share/list";
    public static final String POEM_SHAER_DETAIL = API + "share/detail";
    public static final String POEM_SHAER_DOWNLOAD = API + "share/download";
    public static final String POEM_SHAER_LIKE = API + "share/like";
    public static final String POEM_SHAER_REPLY = API + "share/reply";
    public static final String POEM_SHARE_REPLY_DELETE = API + "share/reply/delete";
    public static final String POEM_SHARE_DELETE = API + "share/delete";
    public static final String ORDER_TALENT = API + "order/talent";
    public static final String ORDER_SCORE_STUDYINFO = API + "order/scoreStudyInfo";
    public static final String FEEDBACK = API + "feedback";
    public static final String UPLOADHTTPUSERPIC = API + "user/uploadPic";
    public static final String DOWNLOADHTTPUSERPIC = API + "user/downloadPic";

    /**
     * volatile so that close on another thread sees the socket send is using, and send sees the
     * null that close leaves.
     */
    private volatile Socket socket;

    public NetUtil() {
    }

    /**
     * The context is not used, so this constructor behaves like the no-argument one.
     */
    public NetUtil(Context context) {
    }

    /**
     * 发送一帧并读取应答; 任何错误都关闭连接并返回 null。
     */
    private synchronized byte[] send(byte command, byte[] frame) {
        // A frame needs at least the command byte and the closing 0x00, so anything shorter gets
        // null without touching the connection.
        if (frame == null || frame.length < 2) return null;
        try {
            Socket s = socket;
            // The new socket is stored before connect, so close from another thread can abort a
            // connect that is still waiting (up to 5 s).
            if (s == null) {
                s = new Socket();
                socket = s;
                s.connect(new InetSocketAddress(HOST, PORT), 5000);
                // Each read of the reply waits at most 30 s; a timeout goes to the catch below,
                // which closes the connection.
                s.setSoTimeout(30000);
            }
            // Working on a copy leaves the caller's array unchanged.
            byte[] data = frame.clone();
            data[0] = command;
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            // readInt reads the length big-endian; a negative length throws
            // NegativeArraySizeException, a RuntimeException, which the catch turns into null.
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return reply;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Dropping the socket after any failure means the next send starts on a fresh
            // connection rather than a stream left partway through a reply.
            close();
            return null;
        }
    }

    /**
     * 关闭连接; 可以重复调用, 也可以在另一线程中调用以中断正在等待的请求。
     */
    public void close() {
        Socket s = socket;
        // Clearing the field first makes a repeated call do nothing and lets the next send open a
        // new socket.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] login(byte[] data) {
        return send(LOGIN, data);
    }

    public byte[] webChatLogin(byte[] data) {
        return send(WEBCHAT_LOGIN, data);
    }

    public byte[] webChatRegister(byte[] data) {
        return send(WEBCHAT_REGISTER, data);
    }

    public byte[] regist(byte[] data) {
        return send(REGIST, data);
    }

    public byte[] findPassWord(byte[] data) {
        return send(FIND_PASSWORD, data);
    }

    public byte[] resetPassWord(byte[] data) {
        return send(RESET_PASSWORD, data);
    }

    public byte[] getHistory(byte[] data) {
        return send(GET_HISTORY, data);
    }

    public byte[] getFavorite(byte[] data) {
        return send(GET_FAVORITE, data);
    }

    public byte[] getMyLike(byte[] data) {
        return send(GET_MY_LIKE, data);
    }

    public byte[] downGameScore(byte[] data) {
        return send(DOWN_GAME_SCORE, data);
    }

    public byte[] likeList(byte[] data) {
        return send(LIKE_LIST, data);
    }

    public byte[] getHotPoem(byte[] data) {
        return send(GET_HOT_POEM, data);
    }

    public byte[] getTalent(byte[] data) {
        return send(GET_TALENT, data);
    }

    public byte[] getPoemScore(byte[] data) {
        return send(GET_POEM_SCORE, data);
    }

    public byte[] favorite(byte[] data) {
        return send(FAVORITE, data);
    }

    public byte[] setTaskInfo(byte[] data) {
        return send(SET_TASK_INFO, data);
    }

    public byte[] getWav(byte[] data) {
        return send(GET_WAV, data);
    }

    public byte[] downGameRecord(byte[] data) {
        return send(DOWN_GAME_RECORD, data);
    }

    public byte[] like(byte[] data) {
        return send(LIKE, data);
    }

    public byte[] setNickname(byte[] data) {
        return send(SET_NICKNAME, data);
    }

    public byte[] logout(byte[] data) {
        return send(LOGOUT, data);
    }

    public byte[] updatePassWord(byte[] data) {
        return send(UPDATE_PASSWORD, data);
    }

    /**
     * 上传录音评分: 帧为 0x00 + JSON{t,pid,type,len} + 0x00 + wav。
     */
    public byte[] upload(byte[] data) {
        // The wav bytes follow the JSON header inside the same frame, and send writes the whole
        // array at once.
        return send(UPLOAD, data);
    }
}
