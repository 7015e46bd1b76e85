/*
 * Splits a byte array into chunks of at most a given size and hands them out in order from a
 * queue. splitWrite must run first: it validates the input, fills the queue and records the total.
 * After that, each getPackData call removes one chunk, and getRetainPackCount reports how many are
 * left.
 */
package com.evtator.inforelease.ble;

import java.util.LinkedList;
import java.util.Queue;

public class DataSplitUtils {
	private byte[] mData = null; // 数据包的数据
	private int mCount=0; //分包的包内数据信息长度
	private Queue<byte[]> mDataQueue; // 保持各个包的信息
	private int mTotalNum; //总包数
	
	//分包的包内数据信息长度
	public void splitWrite(byte[] data, int splitCount){
		this.mData = data;
		this.mCount = splitCount;
		splitWrite();
	}

	private void splitWrite() {
		// 输入数据合理性判断
		if (mData == null) {
			throw new IllegalArgumentException("data is Null!");
		}
		if (mCount < 1) {
			throw new IllegalArgumentException("split count should higher than 0!");
		}
		mDataQueue = splitByte(mData, mCount);
		mTotalNum = mDataQueue.size();
	}

	/**
	 * The queue is null until splitWrite has run, so calling this earlier throws.
	 */
	public int getRetainPackCount(){
		return mDataQueue.size();
	}
	
	public int getTotalPackCount(){
		return mTotalNum;
	}
	
	/**
	 * Returns null once every chunk has been taken.
	 */
	public byte[] getPackData(){
		if(mDataQueue.peek() == null){
			return null;
		}
		return mDataQueue.poll();
	}

	/**
	 * Every chunk holds len bytes except the last, which holds the remainder: 10 bytes with len 4
	 * give 4, 4 and 2. An empty array yields one empty chunk, because the do-while body runs once.
	 */
	private static Queue<byte[]> splitByte(byte[] data, int len) {
		Queue<byte[]> spdByte = new LinkedList<byte[]>();
		if (data != null) {
			int index = 0;
			byte[] spdByteSingle = null;
			do {
				byte[] tempByte = new byte[data.length - index];
				System.arraycopy(data, index, tempByte, 0, data.length - index);
				if (tempByte.length > len) {
					spdByteSingle = new byte[len];
					System.arraycopy(data, index, spdByteSingle, 0, len);
					index += len;
				} else {
					spdByteSingle = new byte[tempByte.length];
					System.arraycopy(tempByte, 0, spdByteSingle, 0, tempByte.length);
					index += tempByte.length;
				}
				spdByte.offer(spdByteSingle);
			} while (index < data.length);
		}
		return spdByte;
	}
}
