/*
 * Sends one length-prefixed string command over a local socket in the reserved namespace and waits
 * for a length-prefixed reply. writePropPath drives the sequence: connect with retries,
 * writeCommand, readReply, then disconnect, so each call uses its own connection. Every frame
 * starts with a two-byte little-endian length from 1 to 4096. The shared 4096-byte buffer holds
 * both the outgoing header and the incoming reply. Any I/O failure closes the socket and its
 * streams and resets them to null.
 */
package com.htc.android.htcsetupwizard.service;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.htc.lib.debug.DebugConfig;

import java.io.InputStream;
import java.io.OutputStream;

class PropSocketClient {
    final SingleCIDService service;
    private LocalSocket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Shared by writeCommand, which uses only the header bytes, and readReply, which reads the
     * header and then the body; its 4096 bytes match the largest length either side accepts.
     */
    private byte[] buffer;
    /**
     * Body length of the last good reply and 0 otherwise; it is only meaningful right after
     * readReply returns true.
     */
    private int replyLength;

    PropSocketClient(SingleCIDService service) {
        this.service = service;
        socket = null;
        input = null;
        output = null;
        buffer = new byte[4096];
        replyLength = 0;
    }

    /**
     * Reports success without doing anything when a socket is already held; otherwise it opens a
     * new one. On failure, disconnect releases the half-built socket so the next call starts
     * fresh.
     */
    private boolean connect() {
        boolean success = true;
        if (socket == null) {
            if (DebugConfig.enabled)
                Log.i("OOBE_SingleCIDService", "connecting...");
            try {
                LocalSocketAddress sockaddr = new LocalSocketAddress("init_cw_prop", LocalSocketAddress.Namespace.RESERVED);
                socket = new LocalSocket();
                socket.connect(sockaddr);
                input = socket.getInputStream();
                output = socket.getOutputStream();
            } catch(Exception e) {
                Log.e("OOBE_SingleCIDService", "connect Exception:", e);
                disconnect();
                success = false;
            }
        }
        return success;
    }

    private void disconnect() {
        if (DebugConfig.enabled) {
            Log.i("OOBE_SingleCIDService", "disconnecting...");
        }
        try {
            if(socket != null) {
                socket.close();
            }
        } catch(Exception e){
            Log.w("OOBE_SingleCIDService", "Exception: ", e);
        }

        try {
            if (input != null) {
                input.close();
            }
        } catch(Exception e){
            Log.w("OOBE_SingleCIDService", "Exception: ", e);
        }

        try {
            if(output != null) {
                output.close();
            }
        } catch(Exception e){
            Log.w("OOBE_SingleCIDService", "Exception: ", e);
        }

        socket = null;
        input  = null;
        output = null;
    }

    /**
     * Loops until exactly len bytes are in buffer, since a single read may return fewer. End of
     * stream (count <= 0) or an exception stops the loop, and any short read drops the connection.
     * A negative len returns false without touching the socket; len 0 succeeds at once.
     */
    private boolean readBytes(byte[] buffer, int len) {
        boolean success = false;
        if (len >= 0) {
            int off = 0;
            int count = 1;
            while (off != len) {
                try {
                    count = input.read(buffer, off, len - off);
                    if (count <= 0) {
                        Log.e("OOBE_SingleCIDService", "read error " + count);
                        break;
                    }
                    off += count;
                } catch (Exception e) {
                    Log.e("OOBE_SingleCIDService", "readBytes Exception:", e);
                    break;
                }
            }
            if (DebugConfig.enabled)
                Log.i("OOBE_SingleCIDService", "read " + len + " bytes");
            if (off == len) {
                success = true;
            } else {
                disconnect();
            }
        }
        return success;
    }

    private boolean readReply() {
        boolean success = false;
        replyLength = 0;
        if (readBytes(buffer, 2)) {
            // Little-endian length: header bytes 0x2C and 0x01 give 44 | 1 << 8 = 300.
            int len = buffer[0] & 0xff | (buffer[1] & 0xff) << 8;
            // Rejects zero and any length that would overflow buffer.
            if (len < 1 || len > 4096) {
                Log.e("OOBE_SingleCIDService", "invalid reply length (" + len + ")");
                disconnect();
            } else if (readBytes(buffer, len)) {
                replyLength = len;
                success = true;
            }
        }
        return success;
    }

    private boolean writeCommand(String cmd) {
        boolean success = true;
        // Uses the platform default charset, so the limit applies to the encoded byte count, not
        // the string length.
        byte[] cmdBytes = cmd.getBytes();
        int len = cmdBytes.length;
        // Empty commands and commands over 4096 bytes are refused before anything is sent, and the
        // connection is left as it is.
        if (len < 1 || len > 4096) {
            success =  false;
        } else {
            // Example: a 300-byte command writes header bytes 44 then 1. Only the header goes
            // through buffer; the body is written straight from cmdBytes.
            buffer[0] = (byte)(len & 0xff);
            buffer[1] = (byte)(len >> 8 & 0xff);
            try {
                output.write(buffer, 0, 2);
                output.write(cmdBytes, 0, len);
                output.flush();
            } catch (Exception e) {
                Log.e("OOBE_SingleCIDService", "writeCommand Exception:", e);
                disconnect();
                success = false;
            }
        }
        return success;
    }

    public synchronized boolean writePropPath(String filePath) {
        boolean success = true;
        if (DebugConfig.enabled) {
            Log.d("OOBE_SingleCIDService", " path: " + filePath);
        }

        int ConnectTime = 0;
        boolean mIsSocketReady = false;
        // Up to three connect attempts, sleeping one second after each failure, so an unreachable
        // socket costs about three seconds before giving up. An interrupted sleep is logged and
        // the loop goes on with the count already raised.
        while(!mIsSocketReady && ConnectTime < 3) {
            try {
                mIsSocketReady = connect();
                if(!mIsSocketReady){
                    ConnectTime ++;
                    Thread.sleep(1000);
                    Log.e("OOBE_SingleCIDService", "retry, ConnectTime:" + ConnectTime);
                }
            } catch(Exception e){
                Log.w("OOBE_SingleCIDService", "Exception: ", e);
            }
        }

        if (!mIsSocketReady) {
            Log.e("OOBE_SingleCIDService", "connection failed");
            disconnect();
            success = false;
        } else {
            // A failed write has already disconnected, so connect opens a new socket for the
            // single retry.
            if (!writeCommand(filePath)) {
                Log.e("OOBE_SingleCIDService", "write command failed? reconnect!");
                if (!connect() || !writeCommand(filePath)) {
                    disconnect();
                    success = false;
                }
            }
            if (success) {
                if (DebugConfig.enabled) {
                    Log.i("OOBE_SingleCIDService", "send: '" + filePath + "'");
                }
                if (readReply()) {
                    if (DebugConfig.enabled) {
                        String replyString = new String(buffer, 0, replyLength);
                        Log.i("OOBE_SingleCIDService", "recv: '" + replyString + "'");
                    }
                    // The connection is closed after every exchange, whether or not the reply was
                    // read.
                    disconnect();
                    success = true;
                } else {
                    Log.w("OOBE_SingleCIDService", "writePropPath failed");
                    disconnect();
                    success = false;
                }
            }
        }
        return success;
    }
}
