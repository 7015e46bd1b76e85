/*
 * Sends an image file to a BLE device block by block through the FastBle BleManager. The
 * constructor loads the file into a fixed buffer and computes the block count.
 * startSendImageNotify then writes an 8-byte header slice and schedules the first block. After
 * that, mHandler and the write callback drive a loop of writeBlock calls until every block is sent
 * or too many writes fail. The loop ends through success or failed, which stop notifications, drop
 * write callbacks, clear pending messages and report to the WriteManagerListener.
 */
package com.evtator.smartcampus.studentcard;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.evtator.inforelease.ble.WriteManagerListener;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class S1705WriteManager {
    /**
     * Only the first 320 KiB of a larger file is loaded.
     */
    private final static int FILE_BUFFER_SIZE = 320*1024;

    private static final int MSG_NOTIFY_TIMEOUT = 101;
    private static final int MSG_SEND_NEXT_BLOCK = 102;
    private static final int MSG_SUCCESS = 103;

    private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    private int mFileValidLength = 0;
    private BleDevice mDevice = null;
    private WriteManagerListener mListener = null;
    /**
     * On API 24 and up, this callback paces the transfer: each completed write schedules the next
     * block. A failed write rewinds iBlock so that the same block is sent again.
     */
    private BleWriteCallback mBlockWriteCallback = new BleWriteCallback() {

        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            if (mStop){
                return;
            }
            // Below API 24 a success does nothing here, because writeBlock already schedules the
            // next block on a fixed 20 ms timer.
            if(Build.VERSION.SDK_INT >= 24) {
                LogHelper.d("justWrite:" + HexUtil.formatHexString(justWrite) + ",current:" + current + ",total:" + total);
                if(Build.VERSION.SDK_INT >= 29) {
                    mHandler.sendEmptyMessage(MSG_SEND_NEXT_BLOCK);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT_BLOCK,5);
                }
            }
        }

        @Override
        public void onWriteFailure(BleException exception) {
            if (mStop){
                return;
            }

            // Successful writes do not reset this counter, so 31 failures anywhere in one transfer
            // abort it.
            mFailedTimes++;

            LogHelper.d("exception:" + exception.getDescription()+ ",iblock:" + iBlock+ ",mFailedTimes:" + mFailedTimes);
            if (mFailedTimes > 30){
                mFailedTimes = 0;
                failed(exception.getDescription());
            }else{
                // retry the same block
                iBlock--;
                // Removing any queued send first leaves a single pending next-block message after
                // the rewind.
                mHandler.removeMessages(MSG_SEND_NEXT_BLOCK);
                mHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT_BLOCK,20);
            }
        }
    };
    private int mFailedTimes = 0;
    /**
     * Created with no Looper argument, so it runs on the thread that constructed the manager,
     * which must have a Looper; all block sending happens in its messages.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTIFY_TIMEOUT){
                failed("send notify char failed");
            }else if(msg.what == MSG_SEND_NEXT_BLOCK){
                // Progress is reported every tenth block as a percentage; for example, iBlock 500
                // of nBlock 1000 gives 50.
                if (iBlock%10 == 0){
                    int status = iBlock*100/nBlock;
                    if (mListener != null) {
                        mListener.upgradeProgress(status);
                    }
                }
                writeBlock();
            }else if(msg.what == MSG_SUCCESS){
                success();
            }
        }
    };
    S1705WriteManager(String filePath, BleDevice device, WriteManagerListener ls){
        loadFile(filePath);
        mDevice = device;
        mListener = ls;
        mStop = false;
    }
    boolean mStop = false;
    /**
     * Sets mStop first so that write callbacks still arriving are ignored, then cancels
     * notifications and pending messages before telling the listener.
     */
    public void failed(String err){
        mStop = true;
        if (mDevice != null){
            BleManager.getInstance().stopNotify(mDevice,
                    "F000FFC0-0451-4000-B000-000000000000",
                    "F000FFC2-0451-4000-B000-000000000000");
            BleManager.getInstance().removeWriteCallback(mDevice,"F000FFC1-0451-4000-B000-000000000000");
            BleManager.getInstance().removeWriteCallback(mDevice,"F000FFC2-0451-4000-B000-000000000000");
        }
        LogHelper.d("remove all callback and message");
        mHandler.removeCallbacksAndMessages(null);
        if (mListener != null) {
            mListener.failed(err);
        }
        mFailedTimes = 0;
    }
    /**
     * Unlike failed and success, this only detaches: the listener is not called and no BleManager
     * callbacks are removed.
     */
    public void deinit(){
        mHandler.removeCallbacksAndMessages(null);
        mStop = true;
        mDevice = null;
        mListener = null;
        mFailedTimes = 0;
    }
    public void success(){
        mStop = true;
        if (mDevice != null) {
            BleManager.getInstance().stopNotify(mDevice,
                    "F000FFC0-0451-4000-B000-000000000000",
                    "F000FFC2-0451-4000-B000-000000000000");
            BleManager.getInstance().removeWriteCallback(mDevice,"F000FFC1-0451-4000-B000-000000000000");
            BleManager.getInstance().removeWriteCallback(mDevice,"F000FFC2-0451-4000-B000-000000000000");
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mListener != null) {
            mListener.success();
        }
        mFailedTimes = 0;
    }
    public void startSendImageNotify(){
        if (mDevice == null){
            return;
        }
        // nBlock stays 0 when the file could not be read or its length field is 0.
        if (nBlock == 0){
            failed("File open failed");
            return;
        }
        byte[] buf = new byte[8];
        // The 8 bytes at offset 4 of the loaded image go to the first characteristic, and the
        // result of this write is only logged.
        System.arraycopy(mFileBuffer, 4, buf, 0, 8);
        BleManager.getInstance().write(
                mDevice,
                "F000FFC0-0451-4000-B000-000000000000",
                "F000FFC1-0451-4000-B000-000000000000",
                buf,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogHelper.d("data:" + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                });
        LogHelper.d("buf:" + HexUtil.formatHexString(buf));
        // Sets BleManager's split size to the 18-byte block size so each block goes out as one
        // chunk; the first block follows 20 ms later.
        BleManager.getInstance().setSplitWriteNum(splitwritenum);
        mHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT_BLOCK,20);
    }
    short iBlock = 0;
    short nBlock = 0;
    int splitwritenum = 18;
    public void writeBlock(){
        if (mDevice == null){
            return;
        }
        // Guards against a late message arriving after the last block, since completion is
        // signalled by MSG_SUCCESS below.
        if (iBlock == nBlock) {
            return;
        }

        byte[] block = new byte[splitwritenum];
        if (iBlock%100 == 0) {
            LogHelper.d("blocks:"+nBlock+",iBlock:"+iBlock);
        }
        // two-byte little-endian block index followed by the payload
        block[0] = (byte)(iBlock&0xFF);
        block[1] = (byte)(iBlock>>8);
        // Block i carries 16 payload bytes from offset i*16; for example, block 3 covers bytes 48
        // to 63.
        System.arraycopy(mFileBuffer, iBlock*(splitwritenum-2), block, 2, splitwritenum-2);

        if(Build.VERSION.SDK_INT >= 24) {
            BleManager.getInstance().write(
                    mDevice,
                    "F000FFC0-0451-4000-B000-000000000000",
                    "F000FFC2-0451-4000-B000-000000000000",
                    block,mBlockWriteCallback);
        }else {
            // Below API 24 the next block is scheduled by timer whatever the outcome of this
            // write.
            BleManager.getInstance().write(mDevice, "F000FFC0-0451-4000-B000-000000000000", "F000FFC2-0451-4000-B000-000000000000", block, false, false, 20, 1, mBlockWriteCallback);
            mHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT_BLOCK,20);
        }
        iBlock++;
        // Success is posted 20 ms after the last block is queued, without waiting for its write
        // callback.
        if (iBlock >= nBlock){
            mHandler.sendEmptyMessageDelayed(MSG_SUCCESS,20);
        }
    }

    private boolean loadFile(String file){
        boolean ret = false;
        InputStream in;
        try {
            File f = new File(file);
            LogHelper.d("filepath:" + file);
            in = new FileInputStream(f);
            in.read(mFileBuffer, 0, mFileBuffer.length);
            in.close();
            // bytes 6-7 hold the image length (little-endian) in 4-byte words
            mFileValidLength = (mFileBuffer[7]<<8&0XFF00)+(mFileBuffer[6]&0xFF);
            // The block count is the image length rounded up to whole 16-byte blocks. For example,
            // a length field of 4097 words is 16388 bytes: 1024 full blocks plus 1 for the
            // remaining 4 bytes, so nBlock is 1025.
            nBlock = (short) (mFileValidLength*4/(splitwritenum-2));
            if (mFileValidLength*4%(splitwritenum-2)>0) nBlock++;
        } catch (IOException e) {
            LogHelper.d("File open failed:"+e.getMessage());
        }
        return ret;
    }
}
