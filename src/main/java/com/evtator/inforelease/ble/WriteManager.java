/*
 * Streams a firmware file to a BLE peripheral block by block, checking each block against a CRC32C
 * that the peripheral reports back. All steps run as messages on one Handler: once notifications
 * are enabled, the file length is written as a header, then each block is written and followed by
 * a CRC request. The notified reply then decides, after a one-byte check response, whether the
 * next block or the same block is sent. ota_cmd_status records which step a write completion or
 * notification belongs to. mStop, set by success, failed or deinit, makes late messages and
 * callbacks do nothing. Results and progress go to the WriteManagerListener.
 */
package com.evtator.inforelease.ble;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WriteManager {

    /**
     * Message codes dispatched by mHandler; MSG_TIMEOUT is posted before steps that wait on the
     * peripheral and removed when it answers, so if it fires the transfer fails.
     */
    private static final int MSG_NOTIFY = 100;
    private static final int MSG_NOTIFY_TIMEOUT = 101;
    private static final int MSG_SEND_NEXT_BLOCK = 102;
    private static final int MSG_SUCCESS = 103;
    private static final int MSG_TIMEOUT = 104;
    private static final int MSG_SEND_CHECKCRC = 105;
    private static final int MSG_SEND_CHECKRESPONSE = 106;
    private static final int MSG_SENDSIZE = 107;
    private static final int MSG_RESEND = 108;
    private static final int MSG_DOAFTER_SEND_CHECKREPONSE = 109;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this WriteManager, and every step of the transfer is serialized through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops steps posted by callbacks that arrive after the transfer was stopped.
            if (mStop) {
                return;
            }
            LogHelper.d("msg what:" + msg.what);
            if (msg.what == MSG_NOTIFY_TIMEOUT) {
                failed("send notify char failed");
            } else if (msg.what == MSG_SEND_NEXT_BLOCK) {
                otaSendBlock();
            } else if (msg.what == MSG_SUCCESS) {
                success();
            } else if (msg.what == MSG_TIMEOUT) {
                failed("send data failed");
            } else if (msg.what == MSG_SEND_CHECKCRC) {
                otaSendCheckCRC();
            } else if (msg.what == MSG_SEND_CHECKRESPONSE) {
                // arg1 carries the CRC verdict from receiveData: 1 for a match, anything else for
                // a mismatch.
                if (msg.arg1 == 1) {
                    otaModeSendCheckResponse(true);
                } else {
                    otaModeSendCheckResponse(false);
                }

            } else if (msg.what == MSG_SENDSIZE) {
                otaSendSize();
            } else if (msg.what == MSG_RESEND) {
                otaReSendBlock();
            } else if (msg.what == MSG_DOAFTER_SEND_CHECKREPONSE) {
                aftersendcheckresponse();

            } else if (msg.what == MSG_NOTIFY) {
                setNofityCharistic();
            }
        }
    };
    private int mErrorTimes = 0;
    /**
     * Completion of a data block write: only when the last chunk is written (current equals total)
     * is the CRC request scheduled.
     */
    private BleWriteCallback mBlockWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            if (mStop) {
                return;
            }
            if (current == total) {
                isWriteBusy = false;
                if (splitUtils != null) {
                    // Removing first keeps at most one CRC request pending if the completion fires
                    // more than once.
                    mHandler.removeMessages(MSG_SEND_CHECKCRC);
                    // Android O and later get a shorter settle time before the CRC request, 60 ms
                    // against 200 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECKCRC, 60);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECKCRC, 200);
                    }
                }

            }
            mErrorTimes = 0;
        }

        @Override
        public void onWriteFailure(BleException exception) {
            if (mStop) {
                return;
            }
            LogHelper.d("msg:" + exception.getDescription() + ",ota_cmd_status:" + ota_cmd_status);
            isWriteBusy = false;
            // A block write failure ends the whole transfer.
            failed(exception.getDescription());
        }
    };
    /**
     * Shared by the CRC request (0x03) and the check responses; completion goes to
     * aftersendcheckresponse, which only acts after a check response.
     */
    private BleWriteCallback mNotifyWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            if (mStop) {
                return;
            }
            if (current == total) {
                LogHelper.d("current:" + current + ",total:" + total + ",justwrite:" + HexUtil.formatHexString(justWrite));
                isWriteBusy = false;
                // A written value whose hex text equals the last notification received is skipped,
                // so it does not advance the transfer.
                if (mReceiveData != null && HexUtil.formatHexString(justWrite).equalsIgnoreCase(mReceiveData)) {
                    LogHelper.d("ignore it");
                    return;
                }
                aftersendcheckresponse();
            }
            mErrorTimes = 0;
        }

        @Override
        public void onWriteFailure(BleException exception) {
            if (mStop) {
                return;
            }
            LogHelper.d("msg:" + exception.getDescription() + ",ota_cmd_status:" + ota_cmd_status);
            isWriteBusy = false;
            failed("send error times out");
        }
    };
    /**
     * Completion of the length header: once all of it is written, the pending timeout is removed
     * and the first block is scheduled 20 ms (Android O and later) or 60 ms later.
     */
    private BleWriteCallback mHeadWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            if (mStop) {
                return;
            }
            LogHelper.d("current:" + current + ",total:" + total + ",justwrite:" + HexUtil.formatHexString(justWrite));
            if (current == total) {
                isWriteBusy = false;

                mHandler.removeMessages(MSG_TIMEOUT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT_BLOCK, 20);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT_BLOCK, 60);
                }
            }
        }

        @Override
        public void onWriteFailure(BleException exception) {
            if (mStop) {
                return;
            }
            LogHelper.d("msg:" + exception.getDescription() + ",ota_cmd_status:" + ota_cmd_status);
            // Failure leaves MSG_TIMEOUT pending, so the transfer fails when that timeout fires.
            isWriteBusy = false;
        }
    };
    private boolean mStop = false;
    /**
     * Current protocol step; the write callbacks and receiveData read it to decide what a
     * completion or notification means.
     */
    public UPGREDE_STATUS ota_cmd_status = UPGREDE_STATUS.IDLE;
    public byte[] platformBinData = null;
    private BleDevice mDevice = null;
    private WriteManagerListener mListener = null;
    private DataSplitUtils splitUtils;
    /**
     * CRC32C of the block last written, compared with the value the peripheral notifies.
     */
    private long curCrc32c = 0;
    /**
     * Kept so a rejected block can be written again unchanged.
     */
    byte[] mCurSendData = null;
    private boolean isWriteBusy = false;
    /**
     * Hex text of the last notification, used by mNotifyWriteCallback to skip matching writes.
     */
    private String mReceiveData = null;
    /**
     * Consecutive CRC mismatches for the current block; reset on a match.
     */
    private int curResendCount = 0;

    /**
     * Reads the file, hands its bytes to DataSplitUtils with a size of 4096, and starts the
     * sequence by scheduling notification setup one second later. If the file can't be read, no
     * splitter is created, no header or block is sent, and the 20-second timeout from notification
     * setup ends in failed.
     */
    public WriteManager(String filePath, BleDevice mDevice, WriteManagerListener list) {
        loadFile(filePath);
        if (platformBinData != null) {
            splitUtils = new DataSplitUtils();
            splitUtils.splitWrite(platformBinData, 1024 * 4);
        }
        this.mDevice = mDevice;
        mListener = list;
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, 1000);
        mStop = false;
    }

    /**
     * Posts MSG_RESEND if the last check response rejected the block, else MSG_SEND_NEXT_BLOCK.
     * Returning to IDLE means a repeated completion posts nothing. In any other state, such as
     * CHECKPAGECRC after the 0x03 request, it does nothing.
     */
    private void aftersendcheckresponse() {
        // the check response has been written: continue with the next block or resend the current one
        if (ota_cmd_status == UPGREDE_STATUS.SENDCHECKRESPONSE
                || ota_cmd_status == UPGREDE_STATUS.RESEND) {
            int what = ota_cmd_status == UPGREDE_STATUS.RESEND ? MSG_RESEND : MSG_SEND_NEXT_BLOCK;
            ota_cmd_status = UPGREDE_STATUS.IDLE;
            // Clearing both kinds leaves exactly one follow-up queued.
            mHandler.removeMessages(MSG_SEND_NEXT_BLOCK);
            mHandler.removeMessages(MSG_RESEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mHandler.sendEmptyMessageDelayed(what, 100);
            } else {
                mHandler.sendEmptyMessageDelayed(what, 300);
            }
        }
    }

    /**
     * Stops the transfer, drops all queued steps and reports msg; later callbacks see mStop and
     * return.
     */
    public void failed(String msg) {
        mStop = true;
        ota_cmd_status = UPGREDE_STATUS.IDLE;
        LogHelper.d("msg:" + msg);
        mHandler.removeCallbacksAndMessages(null);
        if (mListener != null) {
            mListener.failed(msg);
        }
    }

    /**
     * Stops notifications on the characteristic enabled in setNofityCharistic and detaches the
     * listener, so nothing further is reported.
     */
    public void deinit() {
        if (mDevice != null) {
            BleManager.getInstance().stopNotify(mDevice, "0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe23-8e22-4541-9d4c-21edae82ed19");
        }
        mHandler.removeCallbacksAndMessages(null);
        mStop = true;
        mDevice = null;
        mListener = null;
    }

    /**
     * Ends the transfer, removes the connect-GATT callback BleManager holds for mDevice, clears
     * queued steps and reports success.
     */
    public void success() {
        LogHelper.d("");
        mStop = true;
        ota_cmd_status = UPGREDE_STATUS.IDLE;
        BleManager.getInstance().removeConnectGattCallback(mDevice);
        mHandler.removeCallbacksAndMessages(null);
        if (mListener != null) {
            mListener.success();
        }
    }

    /**
     * Reads the file in one read sized by available() into platformBinData; if the file can't be
     * opened, platformBinData stays null.
     */
    private boolean loadFile(String filePath) {
        try {
            File inFile = new File(filePath);
            InputStream inputStream = new FileInputStream(inFile);
            int length = inputStream.available();
            platformBinData = new byte[length];
            inputStream.read(platformBinData, 0, length);
            inputStream.close();
            LogHelper.d("filepath:" + filePath + "size :" + length);
        } catch (IOException e) {
            LogHelper.d("File open failed: " + filePath + "\n");
            return false;
        }
        return false;
    }

    /**
     * BEGIN after the length header, SENDPAGE while a block is written, CHECKPAGECRC while waiting
     * for the peripheral's CRC, SENDCHECKRESPONSE or RESEND after accepting or rejecting it, IDLE
     * otherwise.
     */
    enum UPGREDE_STATUS {
        IDLE,
        BEGIN,
        CHECKPAGECRC,
        SENDCHECKRESPONSE,
        RESEND,
        SENDPAGE
    }

    public boolean writeToPeripheral(String serviceUuid, String charUuid, byte[] data, BleWriteCallback writeCallback) {
        return writeToPeripheral(serviceUuid, charUuid, data, writeCallback, false);
    }

    /**
     * Returns false without writing while isWriteBusy is set or no device is attached; null or
     * empty data is not written but still returns true.
     */
    public boolean writeToPeripheral(String serviceUuid, String charUuid, byte[] data, BleWriteCallback writeCallback, boolean mustsend) {
        if (isWriteBusy) {
            return false;
        }
        if (mDevice == null) {
            return false;
        }
        // Chunk size passed to BleManager: 20 bytes on Android O and later, 30 before.
        int subpack = 20;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            subpack = 20;
        } else {
            subpack = 30;
        }
        if (data != null && data.length > 0) {
            // mustsend selects the other write overload, used by the CRC request and the check
            // responses.
            if (!mustsend) {
                BleManager.getInstance().write(mDevice, serviceUuid, charUuid, data, true, false, subpack, 1, writeCallback);
            } else {
                BleManager.getInstance().write(mDevice, serviceUuid, charUuid, data, true, true, 0L, writeCallback);
            }
            return true;
        }
        return true;
    }


    /**
     * Writes mCurSendData again after a rejection, recomputing its CRC32C so the next check
     * compares against the same block.
     */
    void otaReSendBlock() {
        LogHelper.d("");
        if (mCurSendData != null && mCurSendData.length > 0) {
            Crc32c crc32c = new Crc32c();
            crc32c.update(mCurSendData, 0, mCurSendData.length);
            curCrc32c = crc32c.getValue();
            writeToPeripheral("0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe24-8e22-4541-9d4c-21edae82ed19", mCurSendData, mBlockWriteCallback, false);
            ota_cmd_status = UPGREDE_STATUS.SENDPAGE;
        }
    }

    /**
     * Takes the next block from the splitter, remembers it and its CRC32C, and writes it to the
     * fe24 characteristic; when the splitter returns null, MSG_SUCCESS is posted instead.
     */
    void otaSendBlock() {
        LogHelper.d("");
        if (splitUtils == null || splitUtils.getTotalPackCount() <= 0) {
            return;
        }
        byte[] data = splitUtils.getPackData();
        mCurSendData = data;
        LogHelper.d("data:" + data + "total pack count:" + splitUtils.getTotalPackCount() + ",retain count:" + splitUtils.getRetainPackCount());
        if (data != null) {
            Crc32c crc32c = new Crc32c();
            crc32c.update(data, 0, data.length);
            curCrc32c = crc32c.getValue();
            writeToPeripheral("0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe24-8e22-4541-9d4c-21edae82ed19", data, mBlockWriteCallback, false);
            ota_cmd_status = UPGREDE_STATUS.SENDPAGE;
        } else {
            LogHelper.d("send all packs...");
            mHandler.sendEmptyMessage(MSG_SUCCESS);
            ota_cmd_status = UPGREDE_STATUS.IDLE;
        }
    }


    /**
     * The header is 0x02 followed by the low three bytes of the file length, least significant
     * first: 70000 (0x011170) becomes 02 70 11 01. A 2-second timeout guards the header write, and
     * progress starts at 1.
     */
    void otaSendSize() {
        if (platformBinData != null) {
            int length = platformBinData.length;
            byte[] data = new byte[4];
            data[0] = 0x02;
            data[1] = (byte) (length & 0xFF);
            data[2] = (byte) ((length & 0xFF00) >> 8);
            data[3] = (byte) (((length & 0xFF0000) >> 16));
            ota_cmd_status = UPGREDE_STATUS.BEGIN;
            LogHelper.d("data:" + HexUtil.formatHexString(data) + ",length:" + length);
            writeToPeripheral("0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe22-8e22-4541-9d4c-21edae82ed19", data, mHeadWriteCallback);
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 2 * 1000);
            if (mListener != null) {
                mListener.upgradeProgress(1);
            }
        }
    }

    /**
     * Arms a 20-second timeout, then enables notifications on the fe23 characteristic; once
     * enabled, the header is sent two seconds later. A notification failure is only logged, which
     * leaves that timeout to fail the transfer.
     */
    public void setNofityCharistic() {
        LogHelper.d("");
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 20000);
        BleManager.getInstance().notify(mDevice, "0000FE20-CC7A-482A-984A-7F2ED5B3E58F",
                "0000fe23-8e22-4541-9d4c-21edae82ed19", new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogHelper.d("");
                        mHandler.sendEmptyMessageDelayed(MSG_SENDSIZE, 1000 * 2);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogHelper.d("exception:" + exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogHelper.d("data:" + HexUtil.formatHexString(data));
                        mReceiveData = HexUtil.formatHexString(data);
                        receiveData(data);
                    }
                });
    }

    /**
     * Any notification cancels the pending timeout, but only a reply of at least five bytes during
     * CHECKPAGECRC is evaluated.
     */
    public void receiveData(byte[] receive) {
        LogHelper.d("receiveData :" + receive.length);
        int receiveLen = receive.length;

        mHandler.removeMessages(MSG_TIMEOUT);
        if (ota_cmd_status == UPGREDE_STATUS.CHECKPAGECRC
                && receiveLen >= 5) {
            // The first four bytes are the peripheral's CRC, little-endian.
            long verify = bytes2IntLittle(receive);
            LogHelper.d("x1 :" + String.format("%08x", curCrc32c) + "hex :" + HexUtil.formatHexString(receive));
            int total = splitUtils.getTotalPackCount();
            // Blocks taken from the splitter so far; with 10 blocks and 7 remaining this is 3,
            // reported as 30 percent.
            int current = splitUtils.getTotalPackCount() - splitUtils.getRetainPackCount();
            LogHelper.d("page :" + current + "total :" + total);
            if (curCrc32c != verify) {
                LogHelper.d("curCrc32c ERR!!!");
                LogHelper.d("progress:" + current + "/" + total + "dataCrc:" + curCrc32c + "recv:" + verify);
                // A rejection is written at once and sets RESEND; an acceptance is posted 30 ms
                // later through the handler with arg1 = 1.
                otaModeSendCheckResponse(false);
                curResendCount++;
                // Counts 1, 2, then 3 on consecutive mismatches; the third calls failed after its
                // rejection was already written.
                if (curResendCount >= 3) {
                    LogHelper.d("send " + current + " page err more than 3 times! report err!!!");
                    failed("传bin文件块:" + current + "失败!");
                    return;
                }

            } else {
                LogHelper.e("curCrc32c OK!!!");
                curResendCount = 0;
                Message message = Message.obtain();
                message.arg1 = 1;
                message.what = MSG_SEND_CHECKRESPONSE;
                mHandler.sendMessageDelayed(message, 30);
            }
            if (total > 0) {
                if (mListener != null) {
                    int progress = current * 100 / total;
                    mListener.upgradeProgress(progress);
                }
            }
            // The last block matched, so success is posted 100 ms later.
            if (current == total && curCrc32c == verify) {
                mHandler.sendEmptyMessageDelayed(MSG_SUCCESS, 100);
            }
        }

    }


    /**
     * Writes 0x01 to accept or 0x00 to reject the block; the state set here tells
     * aftersendcheckresponse whether to send the next block or resend this one.
     */
    void otaModeSendCheckResponse(boolean verifyOk) {
        if (verifyOk) {
            byte[] data = new byte[1];
            data[0] = 0x01;
            ota_cmd_status = UPGREDE_STATUS.SENDCHECKRESPONSE;
            writeToPeripheral("0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe23-8e22-4541-9d4c-21edae82ed19", data, mNotifyWriteCallback, true);
        } else {
            byte[] data = new byte[1];
            data[0] = 0x00;
            writeToPeripheral("0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe23-8e22-4541-9d4c-21edae82ed19", data, mNotifyWriteCallback, true);
            ota_cmd_status = UPGREDE_STATUS.RESEND;

        }
    }

    /**
     * Assembles the first four bytes least significant first, so 78 56 34 12 gives 0x12345678;
     * masking each byte to a long keeps its sign bit from spreading.
     */
    public static long bytes2IntLittle(byte[] input) {
        long one = ((input[0] & 0xffL));
        long two = ((input[1] & 0xffL)) << 8;
        long three = ((input[2] & 0xffL)) << 16;
        long four = ((input[3] & 0xffL)) << 24;
        return one | two | three | four;
    }

    /**
     * Asks the peripheral for the CRC of the block just written, with a 10-second timeout; the
     * notified answer is handled in receiveData under CHECKPAGECRC.
     */
    void otaSendCheckCRC() {
        byte[] data = new byte[1];
        data[0] = 0x03;
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10000);
        writeToPeripheral("0000FE20-CC7A-482A-984A-7F2ED5B3E58F", "0000fe23-8e22-4541-9d4c-21edae82ed19", data, mNotifyWriteCallback, true);
        ota_cmd_status = UPGREDE_STATUS.CHECKPAGECRC;
    }
}
