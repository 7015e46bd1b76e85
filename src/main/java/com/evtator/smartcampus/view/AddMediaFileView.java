/*
 * A RelativeLayout that shows a grid of attachments (images, videos and audio clips) and lets the
 * user add, play and delete them. While editing, the list behind the adapter ends with placeholder
 * entries that act as add-image and add-video tiles. Holding an audio tile records an AMR file
 * into app storage, and releasing it adds the clip before those placeholders. Tapping a clip plays
 * it, with a timer posting progress to a Handler that updates the clip's text. Other taps and
 * deletions go to a listener supplied by the host, which opens pickers and players.
 */
package com.evtator.smartcampus.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartcampus.classInspection.MediaItemOnClickListener;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.flower.NewPopOnClickListener;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.utils.MyConstant;
import com.evtator.smartcampus.utils.TimeConvertUtil;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddMediaFileView extends RelativeLayout
{
	/**
	 * Backing list shared with the adapter; while editing (mType 1), the last one or two entries
	 * are placeholders with fileUrl "null" and, when fileType is 2, "video_null".
	 */
	private ArrayList<UploadFileBean> imgList;
	private AddMediaFileAdapter mAdapter;
	private Context mContext;

	/**
	 * Press and release times in milliseconds; their difference decides whether a recording is
	 * kept and how long it is.
	 */
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Set while a clip plays; read by the progress Handler and by playEndOrFail, which acts only
	 * while it is true.
	 */
	private volatile boolean isPlaying = false;
	private AnimationDrawable animDrawable;
	private String autioTime = null;
	private TextView recordTimeView;

	private Timer myTimer;
	/**
	 * Seconds counted by the recording timer; compared with HOMEWORK_RECORD_MAX_LENGTH to end a
	 * recording.
	 */
	private int recordTime2;
	private MediaRecorder mMediaRecorder = null;
	private String mFilePath = "";
	private String recordPath;
	private File mAudioFile;
	private LMediaPlayerManger mediaPlayer;
	private Timer mTimer;
	int currTime;
	/**
	 * Cleared by startRecord when the recorder cannot be set up or started; the next ACTION_UP
	 * resets it.
	 */
	private boolean isPermission = true;
	private int currentTime = 0;
	private static final int RECORDTIME = 1;
	private int mItemPosition;
	private MediaItemOnClickListener mItemOnClickListener;
	/**
	 * 1 is the editing layout with placeholder tiles, 2 is display only with no placeholders.
	 */
	private int mType = 1;
	private CommonSimpleDialog deletePopDialog;
	/**
	 * 2 shows add-image and add-video tiles, 1 shows only the add-image tile, 0 is set for
	 * preview.
	 */
	private int fileType = 2;
	private boolean isPreview = false;

	/**
	 * Builds the view for the item at itemPosition of a host list; events go to
	 * MediaItemOnClickListener with that position, so the host can tell which item's view raised
	 * them.
	 */
	public AddMediaFileView(Context context,
			MediaItemOnClickListener itemOnClickListener, int itemPosition,
			int type) {
		super(context);
		mType = type;
		mItemPosition = itemPosition;
		mItemOnClickListener = itemOnClickListener;
		init2(context, itemOnClickListener, itemPosition);
	}

	public AddMediaFileView(Context context, NewPopOnClickListener itemOnClickListener) {
		super(context);
		init(context, itemOnClickListener);
	}

	/**
	 * Preview forces mType 2 and fileType 0, so init adds no placeholders and builds the adapter
	 * in its type-2 mode; otherwise the given fileType picks the placeholder tiles.
	 */
	public AddMediaFileView(Context context, NewPopOnClickListener itemOnClickListener,
			int fileType, boolean isPreview) {
		super(context);
		this.isPreview = isPreview;
		if (this.isPreview) {
			mType = 2;
			this.fileType = 0;
		} else {
			this.fileType = fileType;
		}

		init(context, itemOnClickListener);
	}

	/**
	 * Inflates the layout, seeds the placeholders, and wires the adapter's touch, item and delete
	 * callbacks plus the grid's click handler, all of which read and change imgList.
	 */
	private void init(Context context,
			final NewPopOnClickListener itemOnClickListener) {
		mContext = context;
		// Recordings are written under the app's private files directory in a record subfolder.
		mFilePath = mContext.getFilesDir() + "/record/";

		View view = View.inflate(getContext(), R.layout.add_media_file_view_layout,
				this);
		GridView gridView = (GridView) view.findViewById(R.id.grid_view);
		imgList = new ArrayList<UploadFileBean>();
		if (!this.isPreview) {
			UploadFileBean bean = new UploadFileBean();
			bean.fileUrl = "null";
			imgList.add(bean);
			UploadFileBean bean2 = new UploadFileBean();
			if (this.fileType == 2) {
				UploadFileBean bean3 = new UploadFileBean();
				bean3.fileUrl = "video_null";
				imgList.add(bean3);
			}
		}

		if (isPreview) {
			mAdapter = new AddMediaFileAdapter(mContext, imgList, 2);
		} else {
			mAdapter = new AddMediaFileAdapter(mContext, imgList);
		}

		mAdapter.setTouchListener(new AddMediaFileAdapter.MyOnTouchListener() {

			@Override
			public void click(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Runtime permissions exist from API 23; the request does not wait for the
					// user's answer, and startRecord runs right away.
					if (android.os.Build.VERSION.SDK_INT > 22) {
						permissionForM();
					}

					startTime = System.currentTimeMillis();
					startRecord();
				}
					break;
				case MotionEvent.ACTION_UP:
					// isPermission is cleared when startRecord fails; the release that follows is
					// swallowed once: the timer and recorder are stopped and the flag is reset for
					// the next press.
					if (isPermission == false) {
						isPermission = true;
						stopRecord();
						return;
					}
					// getData holds the real items without the placeholders at the tail; at 9 the
					// recording is stopped and nothing more is added.
					if (getData().size() == 9) {
						stopRecord();
						Toast.makeText(mContext,
								"\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u6761\u5185\u5bb9\uff01",
								1500).show();
						return;
					}
					endTime = System.currentTimeMillis();

					UploadFileBean uploadFileBean = new UploadFileBean();
					// Whole seconds are compared: 1999 ms gives 1, so with a minimum of 1 that
					// press is rejected and the file is not added.
					if ((int) ((endTime - startTime) / 1000) <= MyConstant.HOMEWORK_RECORD_MIN_LENGTH) {
						stopRecord();
						Toast.makeText(mContext,
								"\u5f55\u97f3\u65f6\u95f4\u592a\u77ed,\u8bf7\u957f\u6309\u5f55\u97f3!",
								3000).show();
						return;
					} else {
						uploadFileBean.fileType = 2;
						uploadFileBean.type = UploadFileBean.TYPE_AUDIO;
						uploadFileBean.fileUrl = recordPath;
						// The long division truncates first, so 3700 ms gives 3, then 3.5 rounds
						// to 4; any duration is reported as its whole seconds plus one before the
						// cap.
						uploadFileBean.audioLength = Math
								.round((endTime - startTime) / 1000 + (float)0.5);
						// 最多只允许录MyConstant.HOMEWORK_RECORD_MAX_LENGTH秒的声音
						if (uploadFileBean.audioLength > MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
							uploadFileBean.audioLength = MyConstant.HOMEWORK_RECORD_MAX_LENGTH;
						}
						// A new recording goes just before the trailing placeholder entries, so
						// they stay at the end of the list.
						imgList.add(getData().size(), uploadFileBean);
						mAdapter.notifyDataSetChanged();
						stopRecord();
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
			}
		});

		mAdapter.setItemClickListener(new AddMediaFileAdapter.MyOnItemClickListener() {
			@Override
			public void itemClick(View v, int mPostion, ImageView img,
					TextView tv) {
				// Only audio entries (fileType 2) play in place; tapping while a clip plays stops
				// it instead of starting another.
				if (imgList.get(mPostion).fileType == 2) {
					if (isPlaying == false) {
						autioTime = String.valueOf(imgList.get(mPostion).audioLength);
						// The tile's background animation runs during playback and playEndOrFail
						// resets it to its first frame.
						animDrawable = (AnimationDrawable) img.getBackground();
						if (animDrawable != null)
							animDrawable.start();
						recordTimeView = tv;
						startPlayRecord(imgList.get(mPostion).fileUrl, tv, autioTime,
								mPostion);
					} else {
						playEndOrFail();
					}
				}
			}
		});

		mAdapter.setDeleteClickListener(new AddMediaFileAdapter.MyDeleteClickListener() {

			@Override
			public void deleteClick(View v, final int position) {
				// Playback stops before the removal so the playing tile's text and animation are
				// restored while they still belong to it.
				playEndOrFail();
				imgList.remove(position);
				if(mDelListener != null){
					mDelListener.delClick(position);
				}
				mAdapter.notifyDataSetChanged();
			}

		});

		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps within 500 ms of an accepted one are ignored; the flag is cleared by a
				// delayed post on a Handler.
				if (isClickItem){
					return;
				}
				isClickItem = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isClickItem = false;
					}
				},500);

				// With fileType 2, the second-last entry is the add-image tile and the last is the
				// add-video tile; with fileType 1, the last is the add-image tile.
				if (fileType == 2 && position == imgList.size() - 2) {
					playEndOrFail();
					// Size counts the two placeholders: 10 entries means 8 items, so adding is
					// allowed; 11 means 9 items and a toast is shown.
					if (imgList.size() < 11) {
						itemOnClickListener.lastItemtemClick();
					} else {
						Toast.makeText(mContext,
								"\u6700\u591a\u6dfb\u52a09\u4e2a\u8d44\u6e90\uff01",
								1500).show();
					}
				} else if (fileType == 2 && position == imgList.size() - 1) {
					playEndOrFail();
					if (imgList.size() < 11) {
						itemOnClickListener.addVideo(position);
					} else {
						Toast.makeText(mContext,
						"\u6700\u591a\u6dfb\u52a09\u4e2a\u8d44\u6e90\uff01",
						1500).show();
					}
				} else if (fileType == 1 && position == imgList.size() -1) {
					playEndOrFail();
					// Only one placeholder here, so fewer than 10 entries means at most 8 real
					// items.
					if (imgList.size() < 10) {
						itemOnClickListener.lastItemtemClick();
					} else {
						Toast.makeText(mContext,
								"\u6700\u591a\u6dfb\u52a09\u4e2a\u8d44\u6e90\uff01",
								1500).show();
					}
				} else if (imgList.get(position).fileType == 3) {
					playEndOrFail();
					itemOnClickListener.playVideo(position);
				} else if (imgList.get(position).fileType != 2) {
					playEndOrFail();
					itemOnClickListener.itemClick(position);
				}
			}
		});
	}
	/**
	 * Debounce flag shared by both grid click handlers.
	 */
	private boolean isClickItem;

	/**
	 * Same wiring as init, but placeholders depend only on mType, and the callbacks report
	 * itemPosition to the MediaItemOnClickListener.
	 */
	private void init2(Context context,
					  final MediaItemOnClickListener mediaItemOnClickListener, final int itemPosition) {
		mContext = context;

		View view = View.inflate(getContext(), R.layout.add_media_file_view_layout,
				this);
		GridView gridView = (GridView) view.findViewById(R.id.grid_view);
		imgList = new ArrayList<UploadFileBean>();
		if (mType == 1) {
			UploadFileBean bean = new UploadFileBean();
			bean.fileUrl = "null";
			imgList.add(bean);
			UploadFileBean bean2 = new UploadFileBean();
			// fileType is never changed on this path, so it keeps its default of 2 and both
			// placeholders are added.
			if (fileType == 2) {
				UploadFileBean bean3 = new UploadFileBean();
				bean3.fileUrl = "video_null";
				imgList.add(bean3);
			}
		}
		if (mType == 1) {
			mAdapter = new AddMediaFileAdapter(mContext, imgList);
		} else if (mType == 2){
			mAdapter = new AddMediaFileAdapter(mContext, imgList, mType);
		}

		mAdapter.setTouchListener(new AddMediaFileAdapter.MyOnTouchListener() {

			@Override
			public void click(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (android.os.Build.VERSION.SDK_INT > 22) {
						permissionForM();
					}

					startTime = System.currentTimeMillis();
					startRecord();
				}
					break;
				case MotionEvent.ACTION_UP:
					if (isPermission == false) {
						isPermission = true;
						stopRecord();
						return;
					}
					// With both placeholders present, size minus 2 is the number of real items; at
					// 9 the recording is dropped.
					if (imgList.size() - 2 == 9) {
						stopRecord();
						Toast.makeText(mContext,
								"\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u6761\u5185\u5bb9\uff01",
								1500).show();
						return;
					}
					endTime = System.currentTimeMillis();

					UploadFileBean uploadFileBean = new UploadFileBean();
					if ((int) ((endTime - startTime) / 1000) <= MyConstant.HOMEWORK_RECORD_MIN_LENGTH) {
						stopRecord();
						Toast.makeText(mContext,
								"\u5f55\u97f3\u65f6\u95f4\u592a\u77ed,\u8bf7\u957f\u6309\u5f55\u97f3!",
								3000).show();
						return;
					} else {
						uploadFileBean.fileType = 2;
						uploadFileBean.type = UploadFileBean.TYPE_AUDIO;
						uploadFileBean.fileUrl = recordPath;
						uploadFileBean.audioLength = Math
								.round((endTime - startTime) / 1000 + (float)0.5);
						// 最多只允许录MyConstant.HOMEWORK_RECORD_MAX_LENGTH秒的声音
						if (uploadFileBean.audioLength > MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
							uploadFileBean.audioLength = MyConstant.HOMEWORK_RECORD_MAX_LENGTH;
						}
						// Inserting at size minus 2 keeps the add-image and add-video tiles last.
						imgList.add(imgList.size() - 2, uploadFileBean);
						mAdapter.notifyDataSetChanged();
						stopRecord();
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
			}
		});

		mAdapter.setItemClickListener(new AddMediaFileAdapter.MyOnItemClickListener() {
			@Override
			public void itemClick(View v, int mPostion, ImageView img,
					TextView tv) {
				if (imgList.get(mPostion).fileType == 2) {
					if (isPlaying == false) {
						autioTime = String.valueOf(imgList.get(mPostion).audioLength);
						animDrawable = (AnimationDrawable) img.getBackground();
						if (animDrawable != null)
							animDrawable.start();
						recordTimeView = tv;
						startPlayRecord(imgList.get(mPostion).fileUrl, tv, autioTime,
								mPostion);
					} else {
						playEndOrFail();
					}
				}
			}
		});

		mAdapter.setDeleteClickListener(new AddMediaFileAdapter.MyDeleteClickListener() {

			@Override
			public void deleteClick(View v, final int position) {
				playEndOrFail();
				imgList.remove(position);
				// The list is rebuilt from the entries before the last two, and updateData adds
				// placeholders again for mType 1 and notifies the adapter.
				ArrayList<UploadFileBean> tempList = new ArrayList<UploadFileBean>();
				for (int i = 0; i < imgList.size() - 2; i++ ) {
					tempList.add(imgList.get(i));
				}
				updateData(tempList);
				mediaItemOnClickListener.delClick(itemPosition, position);
			}

		});

		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (isClickItem){
					return;
				}
				isClickItem = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isClickItem = false;
					}
				},500);

				// Display-only views (mType 2) have no add tiles, so only video and image taps are
				// forwarded.
				if (mType == 1) {
					if (position == imgList.size() - 2) {
						playEndOrFail();
						if (imgList.size() < 11) {
							mediaItemOnClickListener.addImg(itemPosition, position);
						} else {
							Toast.makeText(mContext,
									"\u6700\u591a\u6dfb\u52a09\u4e2a\u8d44\u6e90\uff01",
									1500).show();
						}
					} else if (position == imgList.size() - 1) {
						playEndOrFail();
						if (imgList.size() < 11) {
							mediaItemOnClickListener.addVideo(itemPosition, position);
						} else {
							Toast.makeText(mContext,
									"\u6700\u591a\u6dfb\u52a09\u4e2a\u8d44\u6e90\uff01",
									1500).show();
						}
					} else if (imgList.get(position).fileType == 3) {
						playEndOrFail();
						mediaItemOnClickListener.playVideo(itemPosition, position);
					} else if (imgList.get(position).fileType != 2) {
						playEndOrFail();
						mediaItemOnClickListener.playImg(itemPosition, position);
					}
				} else if (mType == 2) {
					if (imgList.get(position).fileType == 3) {
						playEndOrFail();
						mediaItemOnClickListener.playVideo(itemPosition, position);
					} else if (imgList.get(position).fileType != 2) {
						playEndOrFail();
						mediaItemOnClickListener.playImg(itemPosition, position);
					}
				}
			}
		});
	}

	/**
	 * Confirmation dialog for a deletion; only the confirm button removes the entry, rebuilds the
	 * list and tells mItemOnClickListener.
	 */
	private void showDeletePop(final int position){
		deletePopDialog = new CommonSimpleDialog(
				mContext,
				"\u662f\u5426\u786e\u8ba4\u5220\u9664\u8be5\u7559\u8bc1\uff1f",
				"\u653e\u5f03\u5220\u9664",
				"\u5220\u9664",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deletePopDialog.dismiss();
						imgList.remove(position);
						ArrayList<UploadFileBean> tempList = new ArrayList<UploadFileBean>();
						for (int i = 0; i < imgList.size() - 2; i++ ) {
							tempList.add(imgList.get(i));
						}
						updateData(tempList);
						if(mItemOnClickListener != null){
							mItemOnClickListener.delClick(mItemPosition, position);
						}
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deletePopDialog.dismiss();
					}
				});
		deletePopDialog.show();
	}

	/**
	 * Stops any playback, starts a one-second tick that ends recording at the maximum, then sets
	 * up and starts the recorder on a new timestamped file.
	 */
	private void startRecord() {
		playEndOrFail();
		recordTime2 = 0;
		myTimer = new Timer();
		// Ticks once per second and calls stopRecord when HOMEWORK_RECORD_MAX_LENGTH is reached;
		// stopRecord cancels the timer.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first tick runs at once and sets the count to 1, so with a maximum of 60 the
				// sixty-first tick, about 60 seconds in, calls stopRecord on the timer thread.
				if (recordTime2 == MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
					stopRecord();
				} else {
					recordTime2 += 1;
				}
			}
		}, 0, 1000);

		mMediaRecorder = new MediaRecorder();
		try {
			// A failure here or at start clears isPermission and returns, leaving the timer
			// running until the next ACTION_UP or ACTION_CANCEL calls stopRecord.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		} catch (Exception e) {
			isPermission = false;
			Toast.makeText(mContext,
					"\u5f55\u97f3\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528\uff0c\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650\uff01", 1500)
					.show();
			return;
		}
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioSamplingRate(44100);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setAudioEncodingBitRate(96000);

		// The current time in milliseconds names the file, and recordPath is what ACTION_UP stores
		// in the new entry.
		recordPath = mFilePath + System.currentTimeMillis() + ".amr";
		mAudioFile = new File(recordPath);
		mAudioFile.getParentFile().mkdirs();
		try {
			mAudioFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
		// A failed prepare is only logged; if start then throws, the failure path below clears
		// isPermission.
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMediaRecorder.start();
		} catch (Exception e) {
			isPermission = false;
			Toast.makeText(mContext,
					"\u5f55\u97f3\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528\uff0c\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650\uff01", 1500)
					.show();
			return;
		}

	}

	/**
	 * Can run from the touch handler or from the recording timer's thread; each step checks for
	 * null, so a second call after release does nothing.
	 */
	public void stopRecord() {
		if (myTimer != null) {
			myTimer.cancel();
		}
		if (mMediaRecorder != null) {
			try {
				// Listeners and the preview display are cleared before stop.
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.setPreviewDisplay(null);
				mMediaRecorder.stop();
			} catch (Exception e) {
				Log.d("AddHomeworkPopWin", "" + e.getMessage());
				// A recorder whose stop threw is still released below.
			}

			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	private void startPlayRecord(String path, final TextView tv,
			final String autioTime, final int position) {
		// A null path plays nothing and leaves isPlaying false.
		if (path != null) {
			mediaPlayer = new LMediaPlayerManger();
			isPlaying = true;
			mediaPlayer.playMusic(1, path,
					new LMediaPlayerManger.PlayMusicCompleteListener() {

						@Override
						public void playMusicStart(int msgwhat) {
							// Polls the player every 50 ms and posts the elapsed seconds plus one,
							// so the first second of playback shows 1.
							mTimer = new Timer();
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									if (mediaPlayer != null) {
										currTime = (mediaPlayer.getCurrentPosition() / 1000);
										Message msg = new Message();
										msg.arg1 = currTime + 1;
										msg.what = RECORDTIME;
										handler.sendMessage(msg);
									}

								}
							}, 0, 50);
						}

						@Override
						public void playMusicComplete(int msgWhat) {
							// On completion the text, animation, timer and player are reset the
							// same way as for a manual stop.
							playEndOrFail();
						}
			 });
		}
	}

	/**
	 * Receives progress from the playback timer thread and writes it to the TextView of the
	 * playing tile.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case RECORDTIME:
				// Messages still queued after playback ended are dropped by this check, so the
				// restored length is not overwritten.
				if (isPlaying == true) {
					currentTime = message.arg1;
					recordTimeView
							.setText(TimeConvertUtil.formatTurnM(String.valueOf(currentTime)));

				}
				break;
			}
		}
	};

	/**
	 * Shared stop routine for playback: restores the clip's full length text, rewinds the
	 * animation, cancels the progress timer and stops the player.
	 */
	public void playEndOrFail() {
		if (isPlaying == true) {
			isPlaying = false;
			recordTimeView
					.setText(TimeConvertUtil.formatTurnM(autioTime));
			if (animDrawable != null) {
				animDrawable.selectDrawable(0);
				animDrawable.stop();
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
			if (mediaPlayer != null) {
				mediaPlayer.stopMediaPlayer();
			}
		}
	}

	/**
	 * Inserts before the last two entries, so it expects both placeholders to be present.
	 */
	public void addData(ArrayList<UploadFileBean> datas) {
		imgList.addAll(imgList.size() - 2, datas);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * type is not read; inserting before the last entry matches the layout with only the add-image
	 * tile.
	 */
	public void addData(ArrayList<UploadFileBean> datas, int type) {
		imgList.addAll(imgList.size() - 1, datas);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the content with datas, then adds placeholders again: two for fileType 2, one
	 * otherwise, none for mType 2; any other mType leaves the list empty.
	 */
	public void updateData(ArrayList<UploadFileBean> datas) {
		imgList.clear();
		if (mType == 1) {
			UploadFileBean bean = new UploadFileBean();
			bean.fileUrl = "null";
			imgList.add(bean);
			UploadFileBean bean2 = new UploadFileBean();
			if (fileType == 2) {
				UploadFileBean bean3 = new UploadFileBean();
				bean3.fileUrl = "video_null";
				imgList.add(bean3);
				// After the two placeholders are added, size minus 2 is 0, so the data goes in
				// front of them.
				imgList.addAll(imgList.size() - 2, datas);
			} else {
				imgList.addAll(imgList.size() - 1, datas);
			}
		} else if (mType == 2){
			imgList.addAll(datas);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns all but the trailing placeholder entries.
	 */
	public ArrayList<UploadFileBean> getData() {
		ArrayList<UploadFileBean> list = new ArrayList<UploadFileBean>();
		// Tail matches what init and updateData append: 2 with both add tiles, 1 with only the
		// image tile, 0 when display only.
		int tail = mType == 1 ? (fileType == 2 ? 2 : 1) : 0;
		for (int i = 0; i < imgList.size() - tail; i++ ) {
			list.add(imgList.get(i));
		}
		return list;
	}

	/**
	 * The adapter is not notified here; call updateView afterwards so the grid matches the list.
	 */
	public void removeData(int position) {
		imgList.remove(position);
	}

	public void updateView() {
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * Notified by init's delete handler with the removed position, after removal and before the
	 * adapter is notified.
	 */
	private DelListener mDelListener;

	public void setDelListener(DelListener delListener) {
		mDelListener = delListener;
	}
	public interface DelListener {
		void delClick(int postion);
	}

	/**
	 * Requests microphone and external storage together, with request code 0, if either is
	 * missing; mContext must be an Activity for the cast to succeed.
	 */
	private void permissionForM() {
		if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
						!= PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED)) {

			ActivityCompat.requestPermissions((Activity) mContext,
					new String[] { Manifest.permission.RECORD_AUDIO,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		}
	}

}
