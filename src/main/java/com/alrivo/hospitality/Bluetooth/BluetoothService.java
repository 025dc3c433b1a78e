package com.alrivo.hospitality.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrivo.hospitality.Utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one RFCOMM connection to a Bluetooth printer and reports to the handler with Util's
 * message codes: MESSAGE_STATE_CHANGE (arg1 the new state), MESSAGE_DEVICE_NAME,
 * MESSAGE_UNABLE_CONNECT and MESSAGE_CONNECTION_LOST.
 */
public class BluetoothService {
    // The serial port service that receipt printers offer
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Util.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Sends the reports from now on to this handler, so the screen in front takes them over.
     */
    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any connection and waits for a new one.
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * Connects to the device off the main thread.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Sends the bytes while connected; otherwise drops them.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
        if (mConnectThread != from) {
            return;
        }
        try {
            mConnectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            failed(from, Util.MESSAGE_UNABLE_CONNECT);
            return;
        }
        mConnectThread = null;
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(Util.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Util.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Reports the failure of the current thread and waits for a new connection. A thread that was
     * cancelled on purpose is no longer current and reports nothing.
     */
    private synchronized void failed(Thread from, int what) {
        if (from != mConnectThread && from != mConnectedThread) {
            return;
        }
        mHandler.obtainMessage(what).sendToTarget();
        start();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery slows a connection down
                mAdapter.cancelDiscovery();
                mSocket.connect();
            } catch (IOException e) {
                // failed() restarts the service, which closes this thread's socket
                failed(this, Util.MESSAGE_UNABLE_CONNECT);
                return;
            }
            connected(this, mSocket, mDevice);
        }

        void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mSocket = socket;
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            try {
                // The printer sends nothing the app uses; reading tells when the link drops.
                while (mInStream.read(buffer) != -1) {
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            failed(this, Util.MESSAGE_CONNECTION_LOST);
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
