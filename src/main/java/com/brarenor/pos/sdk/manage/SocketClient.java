/*
 * Sends one request over a new TCP connection and reads back one reply that starts with a two-byte
 * length header. callServer opens the socket with the configured read timeout, writes the caller's
 * bytes unchanged, reads the header, then reads exactly that many body bytes and returns them
 * without the header. Streams and socket are closed in the finally block, so no connection is
 * reused between calls.
 */
package com.brarenor.pos.sdk.manage;

import android.util.Log;

import com.brarenor.j8583.util.HexCodec;
import com.brarenor.j8583.util.PrintUtil;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SocketClient {

    private static final String TAG = "SocketClient";
    private String host = null;
    private int port = 5811;
    /**
     * Read timeout in milliseconds, 60000 unless the three-argument constructor sets it.
     */
    private int timeout = 60 * 1000;
    private Socket socket;

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public SocketClient(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Returns null when the stream ends before the header or before the full body arrives.
     */
    public byte[] callServer(byte[] bData) throws IOException {

        socket = new Socket(host, port);
        socket.setSoTimeout(timeout);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        DataInputStream dis = new DataInputStream(socket.getInputStream());

        if (socket == null || dos == null || dis == null) {
            return null;
        }
        //Send
        try {
            if (CILSDK.DEBUG) {
                Log.d(TAG, "request : " + HexCodec.hexEncode(bData, 0, bData.length));
                if (!"1".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG) && !"2".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG)) {
                    // substring(4) drops the first four hex characters, the request's two-byte
                    // length header; printing is skipped when the flag is "1" or "2".
                    PrintUtil.printMessage(HexCodec.hexEncode(bData, 0, bData.length).substring(4));
                }
            }
            dos.write(bData, 0, bData.length);
            // 2字节长度头
            byte[] bytesHead = new byte[2];
            int ret = dis.read(bytesHead);
            if (ret == -1) {
                return null;
            }
            String len = HexCodec.hexEncode(bytesHead, 0, bytesHead.length);
            // The header is read as an unsigned big-endian count, e.g. bytes 0x01 0x2C give
            // "012C", which parses to 300.
            int iLen = Integer.parseInt(len, 16);
            ByteBuffer buf = ByteBuffer.allocate(iLen + 2);
            buf.put(bytesHead);
            byte[] bytesTail = new byte[iLen];
            // 读取报文体，直到读满长度或流结束
            ret = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading until
            // iLen bytes arrive or the stream ends.
            while (ret < iLen) {
                int count = dis.read(bytesTail, ret, iLen - ret);
                if (count == -1) {
                    break;
                }
                ret += count;
            }
            if (ret != iLen) {
                return null;
            }
            buf.put(bytesTail);
            if (CILSDK.DEBUG) {
                Log.d(TAG, "response : " + HexCodec.hexEncode(buf.array(), 0, buf.array().length));
                if (!"1".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG) && !"2".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG)) {
                    PrintUtil.printMessage(HexCodec.hexEncode(buf.array(), 0, buf.array().length).substring(4));
                }
            }
            // 返回不含长度头的报文体
            return bytesTail;
        } finally {
            try {
                dos.close();
                dis.close();
                socket.close();
            } catch (IOException e) {
            }
        }

    }

}
