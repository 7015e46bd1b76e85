/*
 * Tracks faces reported per frame by sequence number, chooses the largest unmarked face that is
 * not yet identified as the focus, caches that face's sharpest full frame, and passes the frame
 * and face rectangle to the AngFace object for recognition. updateAll refreshes the map and its
 * marks from the detector output, and checkCurrentFocus then picks the focus, polls the
 * recognition result through updateFaceName, and feeds new frames through updateImageCache and
 * updateRecognizer. Each face moves from DETECT_FACE to RECOGNIZE_FACE to IDENTIFY_COMPLETE, and
 * an "unknown" result sends it back to DETECT_FACE. Results go to a listener and are drawn into
 * viewMat, which updateView paints onto the SurfaceHolder once surfaceChanged has sized the
 * buffers.
 */
package com.evtator.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Implementing SurfaceHolder.Callback lets the display Mat and bitmap follow the size of the
 * surface passed to setSurfaceHolder.
 */
public class Humans implements SurfaceHolder.Callback{
	private static final String TAG = "Humans";
	
	// 整个矩形框的颜色
	private static final Scalar FACE_RECT_COLOR 	= new Scalar(255.0, 0.0, 0.0, 255);
	/**
	 * Used for boxes of faces that already have a name and for the result text.
	 */
	private static final Scalar FACE_RIGHT_COLOR	= new Scalar(0.0, 255.0, 0.0, 255);
	/**
	 * Fills the result strip and panels, and blanks the whole view.
	 */
	private static final Scalar FACE_BG_COLOR		= new Scalar(0.0, 0.0, 0.0, 255.0);
	
	/**
	 * Keyed by the detector's sequence number; a concurrent map, so it can be read and changed
	 * without outside locking.
	 */
	protected Map<Integer, Personal> allFaces = new ConcurrentHashMap<>();

	CameraUtil camUtil = null;
	/**
	 * -1 means no focus; only checkCurrentFocus assigns it.
	 */
	protected int currentFocus	= -1;   // 当前正在关注的人脸
	/**
	 * With the default of 30, a face is dropped by updateAll on the 31st call in a row that does
	 * not report it.
	 */
	protected int maxLossFrames	= 30;   // 人脸最大丢失帧数,清除人数原则 
	/**
	 * Detections whose rectangle height is below this are skipped entirely, so they refresh
	 * nothing and their entry keeps counting toward removal.
	 */
	protected int filterHeight	= 30;   // 30个像素以下不识别 	
	/**
	 * updateImageCache replaces a cached frame only when the new sharpness score is above this and
	 * above the stored score; once the stored score reaches blurMax, sampling stops.
	 */
	protected float blurThreshold = 30.0f; //图像的最低清晰度阈值	
	protected float blurMax	= 3000.0f; //最大清晰度阈值 
	
	/**
	 * Root folder for saved recognition images; also passed to AngFace.setSaveMode.
	 */
	protected String savePath;	    // 内部参数
	protected boolean saveRecognize	= false; // 是否要保存每一次的识别图片
	protected boolean showText		= false; // 是否显示文本，主要用于调试
	protected boolean alwaysMode	= false; // 识别完成后不设置状态，继续识别
	/**
	 * Remembers that a focus existed, so onCompleted fires once on the change from a focus to
	 * none.
	 */
	protected boolean hasFaceDetected = false;
	/**
	 * When true, both the cached frame and the rectangle sent for recognition are mirrored
	 * horizontally.
	 */
	protected boolean needFlipHorizontal = true;  //是否需要翻转视频图像（在识别阶段用）
	
	/**
	 * Three-channel display image with the surface's size; it stays empty until surfaceChanged,
	 * and every drawing path checks empty() first.
	 */
	private Mat viewMat;
	/**
	 * Filled by angFace.getFaceInfo and drawn in the right half of the result panel.
	 */
	private Mat faceMat;
	private Bitmap mCacheBitmap;
	private SurfaceHolder mHolder 	= null;   // 用于显示
	AngFace angFace;		// 用于识别的对象，调用ang算法识别
	private RecognizeListener recognizeListener = null;
	///////////////////////////////////////////////////////////////////
	// 当识别完成后，调用注册函数，将识别结果返回给用户
	public interface RecognizeListener{
		/**
		 * Called from updateFaceName only when a face gets a new name or a higher top similarity.
		 */
		void onRecognized(Personal personal); // 调用
		/**
		 * Called when no valid focus remains after one existed.
		 */
		void onCompleted();
	}
	
	///////////////////////////////////////////////////////////////////
	// 脸部数据结构
	public enum PersonalState{
		/**
		 * updateRecognizer and checkCurrentFocus move a face to RECOGNIZE_FACE; updateFaceName
		 * sets IDENTIFY_COMPLETE unless alwaysMode is on.
		 */
		DETECT_FACE,		// 刚捕捉到的人脸
		RECOGNIZE_FACE,		// 已经开始识别人脸，但是识别未完成
		IDENTIFY_COMPLETE	// 人脸已经识别完成，认定了人的身份（跟库求得取相似度最大)		
	}
	
	/**
	 * name, similarity and path are parallel arrays from one result, and index 0 is the best
	 * match.
	 */
	public class Personal{
		public int	sequence; 	// 人员具体ID号
		public Rect faceRect;		
		public String name[];
		public String path[];
		public float similarity[];
		/**
		 * updateAll sets this on every entry at the start of each call, and updateRect clears it
		 * when the face is reported again.
		 */
		public boolean mark;//要清除在此做个标记; true 不在屏幕中
		public boolean mask;
		public PersonalState state;
		public Mat faceImage;	// 缓存的整帧图像，用于识别
		public float faceBlur;	// 脸部图像的清晰度，越大越清晰
		/**
		 * Set when a sharper frame is cached and cleared by updateRecognizer, so each cached frame
		 * goes to the recognizer once.
		 */
		public boolean faceUpdate;
		/**
		 * Holds the face rectangle as it was when faceImage was cached, so the frame and rectangle
		 * sent together match.
		 */
		public Rect[] fiRect;
		public int numFramesNotDetected;
		public Personal(int seq, Rect r){
			sequence = seq;
			faceRect= r;
			name	= null;
			path	= null;
			similarity = null;
			mark	= false;
			mask	= false;
			state	= PersonalState.DETECT_FACE;
			faceImage = null;
			faceBlur = 0.0f;
			faceUpdate = false;
			// A one-element array, because MatOfRect.fromArray takes an array of rectangles.
			fiRect = new Rect[1];
			numFramesNotDetected = 0;
		}
	}
	
	// 帮助函数
	public void setCameraUtil(CameraUtil cam) {
		camUtil = cam;
	}
	
	public Map<Integer, Personal> getAllFaces(){
		return allFaces;
	}	
	
	// 图像翻转，摄像机翻转,默认为翻转
	public void setFlipHorizontal(boolean flipHorizontal) {
		needFlipHorizontal = flipHorizontal;
	}
	
	// 动态设置跟库检测人像高度
	public void filterHeightSize(int size){
		// Zero and negative sizes are ignored.
		if(size>0)
			filterHeight = size;
	}
	
	// 改变状态
	public void setPersonalState(int Sequence, PersonalState state){
		// Marked faces, which are not in the current frame, are left unchanged; resetting faceBlur
		// lets the next frame above the threshold be cached again.
		Personal faceP = allFaces.get(Sequence);
		if(faceP != null){
			if(!faceP.mark){
				faceP.state = state;
				faceP.faceBlur = 0; // 归0，重新更新其人脸
			}
		}
	}
	
	/**
	 * Keeps currentFocus only if it is still present and unmarked, and then replaces it with any
	 * larger candidate. For example, unmarked faces 3 (100x100, area 10000) and 7 (80x80, area
	 * 6400) in DETECT_FACE give 3. If 3 is IDENTIFY_COMPLETE, the result is 7. If both are
	 * complete, the result is the current focus when it is unmarked.
	 */
	public int getNextFocus(){
		// 得到最大的，或者当前的
		int next = currentFocus;
		Personal faceP = allFaces.get(currentFocus);
		if(faceP == null)
			next = -1;
		else if(faceP.mark)
			next = -1;
		
		// 检索最大矩形框的用户
		double max = 0;
		for(Personal faceM : allFaces.values()){
			if(faceM.mark || faceM.state == PersonalState.IDENTIFY_COMPLETE)
				continue;

			double area = faceM.faceRect.area();
			if(area > max){
				max = area;
				next = faceM.sequence;
			}
		}
		return next;
	}
		
	// 检索出最大的人脸进行识别(在检测等进行循环之前要更新一下集合和焦点)
	public int checkCurrentFocus(Mat mat){	
		
		int newf = getNextFocus();
		if(currentFocus != newf){      //有和当前不同的焦点，切换了焦点
			currentFocus = newf;
		}
		
		// Runs before the frame is cached, so the recognizer output is polled even when there is
		// no focus.
		updateFaceName();
		if(currentFocus >= 0){    //焦点有效
			// 如果原始图片已更新，需要清除缓存图像
			hasFaceDetected = true;
			// A face is back, so a pending blanking of the view is cancelled.
			if(!viewMat.empty()){    //清理结果显示
				clearViewHandler.removeCallbacks(clearViewRunnable);
			}
			
			Personal faceM = allFaces.get(currentFocus);
	        if(faceM != null){
	        	if(!faceM.mark){
		        	// 更新缓存图像,方便以后recogn一起进行识别
		        	updateImageCache(mat, faceM);		        	
		        	// 根据缓存图像更新识别
		        	updateRecognizer(faceM, currentFocus);
		        	
		        	// 面部状态的变化在整个系统中还很重要的
		    		switch(faceM.state){	// 不必每次都上报
		    		// The first focused pass moves a new face out of DETECT_FACE even when no
		    		// frame was sharp enough to send.
		    		case DETECT_FACE:
		    			faceM.state = PersonalState.RECOGNIZE_FACE;	
		    			break;
		    		case RECOGNIZE_FACE:	    			
		    			break;
		    		case IDENTIFY_COMPLETE:
		    			break;
		    		default:    	    			
		    			break;   		
		    		}
	        	}
	        }
		}
		else if(hasFaceDetected){  // 如果人脸没有了，刚进入到无人脸识别，而且以前有人脸检测到	
			hasFaceDetected = false;
			if(recognizeListener != null){
				recognizeListener.onCompleted();
			}
			
			//在控制屏幕上显示颜色
			if(!viewMat.empty()){
				clearViewHandler.removeCallbacks(clearViewRunnable);
				// Blanks the view after 2000 ms unless a face returns first and cancels it.
				clearViewHandler.postDelayed(clearViewRunnable, 2000);//2秒后清屏为黑色
			}						
		}
		return currentFocus;
	}
	
	//将识别完成的姓名显示在视图中，供用户参考
	public void updateFaceName(){
		MatOfByte dds = new MatOfByte();
		// The returned id tells which face the result belongs to; dds receives the result text as
		// bytes.
		int id = angFace.getFaceInfo(dds,faceMat);
		// A result for a face other than the current focus is discarded.
		if(id!=currentFocus){
			dds.release();
			return;
		}
		
		boolean re =false;
		Personal faceM = allFaces.get(id);
		if(dds.cols()>0&&dds.rows()>0){
			byte[] bs = dds.toArray();
			if(bs.length>0){
				String str = "";
				try {
					str = new String(bs, "UTF-8");
					if(!str.isEmpty()){
				        if(faceM != null){
				        	// Entries are split on ';' and fields on ','. For example,
				        	// "A,0.91,/x/a.jpg;B,0.5" gives names [A,B], sims [0.91,0.5] and paths
				        	// [/x/a.jpg,null]; missing fields stay 0 or null.
				        	String[] ins = str.split(";");
				        	if(ins.length>0){
				        		String[] names = new String[ins.length];
				        		float[] sims = new float[ins.length];
				        		String[] paths = new String[ins.length];
				        		int index = 0;
				        		for(String one : ins){
				        			String[] is = one.split(",");
				        			
				        			names[index] = is[0];
				        			if(is.length>1)
				        				sims[index] =Float.parseFloat(is[1]);
				        			if(is.length>2)
				        				paths[index] =is[2];
				        			index++;
				        		}
				        		
				        		// An "unknown" top match resets the face so a fresh sharp frame is
				        		// cached and sent.
				        		if(names[0].equals("unknown")){
									//置为检测状态，重新计算最合适的图像进行识别
									faceM.state = PersonalState.DETECT_FACE;
									faceM.faceBlur = 0.0f;
								}
								else{
									//  如果相似度加大了，更新全部信息，否则只更新姓名和路径
									if(faceM.name == null || !names[0].equals(faceM.name[0]) || faceM.similarity[0]<sims[0]){
										faceM.name = names;
										faceM.similarity = sims;
										faceM.path = paths;
										Log.d(TAG, "Recognizer: " + "mark->" + faceM.mark + " sequence->" + faceM.sequence + ", Rect->" + faceM.faceRect
				        						+ ", name->" + faceM.name[0] + ", State->" + faceM.state);

										// 是否只识别一次
										if(!alwaysMode)
											faceM.state = PersonalState.IDENTIFY_COMPLETE;

										if(recognizeListener != null){
					        				recognizeListener.onRecognized(faceM);
										}
								        
										// Writes the cached full frame and the result face image
										// under savePath/name/, named by a millisecond timestamp,
										// with the top similarity appended to the second file's
										// name.
										if(saveRecognize){
									        Log.d(TAG,"saveRecognize...");
									        Date date=new Date(); 
									        SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMddHHmmssSSS");
									        String s = fmt.format(date);
									        (new File(savePath+"/"+names[0])).mkdir();
									        Mat mat = new Mat();
									        if(faceM.faceImage != null&&!faceM.faceImage.empty()){
										        // The frames are handled as RGB, while imwrite
										        // expects BGR channel order, hence the conversion
										        // before each write.
										        Imgproc.cvtColor(faceM.faceImage, mat, Imgproc.COLOR_RGB2BGRA);
										        Imgcodecs.imwrite(savePath+"/"+names[0]+"/"+s+".jpg", mat);
									        }
									        if(!faceMat.empty()){
										        Imgproc.cvtColor(faceMat, mat, Imgproc.COLOR_RGB2BGRA);
										        Imgcodecs.imwrite(savePath+"/"+names[0]+"/"+s+"_"+sims[0]+".jpg", mat);
									        }
									        mat.release();
										}
										
										//更新显示文本
										if(!viewMat.empty()){
											// Set so updateView runs once at the end, after dds is
											// processed.
											re = true;
											// An 80-pixel strip at the bottom holds the name,
											// similarity and mask flag.
											Imgproc.rectangle(viewMat, new Rect(0,viewMat.rows()-80,viewMat.cols(),80),FACE_BG_COLOR,-1);
											Imgproc.putText(viewMat, faceM.name[0]+","+faceM.similarity[0]+","+faceM.mask, new Point(20, viewMat.rows()-20),0,1,FACE_RIGHT_COLOR);
											
											//显示图像,框出可能的矩形
											//显示脸部照片
					        				if(!faceMat.empty()){   
					        					// The area above the strip is split in two: the
					        					// stored image on the left and faceMat on the right.
					        					int picWidth = viewMat.cols()/2;
					        					int picHeight = viewMat.rows()-80;
					        					Imgproc.rectangle(viewMat, new Rect(0,0,viewMat.cols(),viewMat.rows()-80),FACE_BG_COLOR,-1);
					        					
					        					// Images are scaled down by width first and then by
					        					// height, keeping the aspect ratio. For example,
					        					// with picWidth and picHeight 400, a 600x300 (cols x
					        					// rows) image becomes 400x200. faceMat itself is
					        					// resized in place.
					        					if(faceMat.cols()>picWidth){           //根据宽高比将图像缩小
							        				float ratio = (float)picWidth/faceMat.cols();
							        				Imgproc.resize(faceMat, faceMat, new Size(picWidth, ratio*faceMat.rows()));
							        			}
					        					
					        					if(faceMat.rows()>picHeight){
							        				float ratio = (float)picHeight/faceMat.rows();
							        				Imgproc.resize(faceMat,faceMat, new Size(ratio*faceMat.cols(), picHeight));
							        			}
							        				        					
					        					// Centres the image in the right half; for the
					        					// 400x200 example, x = 0/2 + 400 = 400 and y =
					        					// (400-200)/2 = 100.
					        					Rect r = new Rect((picWidth-faceMat.cols())/2+picWidth, (picHeight-faceMat.rows())/2, faceMat.cols(), faceMat.rows());
							        			// Clipping keeps the submat inside viewMat.
							        			r = rectangleIntersection(r, new Rect(0,0,viewMat.cols(),viewMat.rows()));
							        			Mat one = viewMat.submat(r);
							        			// The submat shares viewMat's data, so this copy
							        			// draws straight into the view.
							        			faceMat.copyTo(one);
					        				
							        			// Loads the matched image from the top path; imread
							        			// returns BGR, which is converted to RGB to match
							        			// the view.
							        			Mat pic = paths[0] != null ? Imgcodecs.imread(paths[0]) : new Mat();//查询路径
							        			if(!pic.empty()){
							        			Imgproc.cvtColor(pic, pic, Imgproc.COLOR_BGR2RGB);
							        			
						        				if(pic.cols()>picWidth){           //根据宽高比将图像缩小
							        				float ratio = (float)picWidth/pic.cols();
							        				Imgproc.resize(pic, pic, new Size(picWidth, ratio*pic.rows()));
							        			}
							        			
						        				if(pic.rows()>picHeight){
							        				float ratio = (float)picHeight/pic.rows();
							        				Imgproc.resize(pic,pic, new Size(ratio*pic.cols(), picHeight));
							        			}
							        			
							        			// Same centring as above, but in the left half.
							        			r = new Rect((picWidth-pic.cols())/2, (picHeight-pic.rows())/2, pic.cols(), pic.rows());
							        			r = rectangleIntersection(r, new Rect(0,0,viewMat.cols(),viewMat.rows()));
							        			
							        			Mat two = viewMat.submat(r);
							        			pic.copyTo(two);
							        			}
					        				} 
										}  //更新图像
									}
									else{
										faceM.name = names;
										faceM.path = paths;
									}
								}
				        	}
				        }
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			
			}			
		}
		if(re)
			updateView();  
		dds.release();
	}
	
	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs Humans, so
	 * clearViewRunnable runs on that thread.
	 */
	Handler clearViewHandler = new Handler();
	Runnable clearViewRunnable = new Runnable(){
		@Override
		public void run() {
			// Blanks the whole view after the delay set in checkCurrentFocus.
			if(!viewMat.empty()){
				Imgproc.rectangle(viewMat, new Rect(0,0,viewMat.cols(),viewMat.rows()),FACE_BG_COLOR,-1);
				updateView();
			}
		}		
	};
	
	public void updateView(){
		boolean ended = false;
		// matToBitmap needs the bitmap to match viewMat's size; both are created from the same
		// width and height in surfaceChanged. Any failure is logged and nothing is drawn.
		if(!viewMat.empty() && mHolder != null ){
			try{
				Utils.matToBitmap(viewMat, mCacheBitmap, true);
				ended = true;
			}
			catch(Exception e){
				Log.e("Humans", "Mat type: " + viewMat);
				Log.e("Humans", "Bitmap type: " + mCacheBitmap.getWidth() + "*" + mCacheBitmap.getHeight());
				Log.e("Humans", "Utils.matToBitmap() throws an exception: " + e.getMessage());					
			}
		}

		if(ended && mCacheBitmap != null){
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {    // 清屏
				// Clears the canvas, then draws the bitmap centred; the offsets are 0 when the
				// canvas matches the size given to surfaceChanged.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(mCacheBitmap, new android.graphics.Rect(0,
						0, mCacheBitmap.getWidth(),mCacheBitmap.getHeight()), new android.graphics.Rect(
						(canvas.getWidth() - mCacheBitmap.getWidth()) / 2,
						(canvas.getHeight() - mCacheBitmap.getHeight())/2,
						(canvas.getWidth() - mCacheBitmap.getWidth()) / 2+ mCacheBitmap.getWidth(),
						(canvas.getHeight() - mCacheBitmap.getHeight())/2+ mCacheBitmap.getHeight()), null);        				
            	mHolder.unlockCanvasAndPost(canvas);
            }
		}		
	}
	
	///////////////////////////////////////////////////////////////////
	//更新识别数据
	public void updateRecognizer(Personal fm, int specific){
		// Does nothing unless updateImageCache stored a new frame since the last call.
		if(fm.faceUpdate){
			fm.faceUpdate = false;

			if(fm.state != PersonalState.IDENTIFY_COMPLETE)
				fm.state = PersonalState.RECOGNIZE_FACE;
			
			// 保留最新信息(每一个都查吧,用来跟踪人脸的变化)
			if(alwaysMode)		// 一直识别
				fm.faceBlur = 0;
			
			MatOfRect dds = new MatOfRect();
			
			if(needFlipHorizontal){
				Rect[] roRects = new Rect[1];
				roRects[0] = new Rect();
				// faceImage was flipped when cached, so the rectangle is mirrored: with 640
				// columns, x 100 and width 200, the new x is 640-100-200 = 340.
				roRects[0].x = fm.faceImage.cols()-fm.fiRect[0].x - fm.fiRect[0].width;
				roRects[0].y = fm.fiRect[0].y;
				roRects[0].width = fm.fiRect[0].width;
				roRects[0].height = fm.fiRect[0].height;
				
				//注意必须对修改的矩形范围重新校正
				roRects[0] = rectangleIntersection(roRects[0], new Rect(0,0,fm.faceImage.cols(), fm.faceImage.rows()));
				dds.fromArray(roRects);		//拷贝copyTo
				roRects[0] = null;
			}
			else{
				dds.fromArray(fm.fiRect);   //拷贝
			}
			
			// Passes the focus id; getFaceInfo later returns it so updateFaceName can match the
			// result to this face.
			angFace.recognizer(fm.faceImage, dds, specific);
			
			dds.release();
		}
	}
	
	public Humans(AngFace angFace,String path){
		this.angFace   = angFace;
		this.savePath  = path;
		viewMat        = new Mat();
		faceMat        = new Mat();
		mCacheBitmap   = null;
		// Uses save mode 0; the other constructor takes the mode from the caller.
		angFace.setSaveMode(path, 0);
	}
		
	public Humans(AngFace angFace,String path,int saveMode){
		this.angFace   = angFace;
		this.savePath  = path;
		viewMat        = new Mat();
		faceMat        = new Mat();
		mCacheBitmap    = null;
		angFace.setSaveMode(path,saveMode);
	}
	
	public void setBlurThreshold(float threshold, float max_threshold){
		blurThreshold = threshold;
		blurMax = max_threshold;
	}
	
	/**
	 * Clamps the first rectangle's corners into the second. For example, (-10,20,100,50) against
	 * (0,0,640,480) gives corners (0,20) and (90,70), which is the rectangle (0,20,90,50).
	 */
	public Rect rectangleIntersection(Rect intersect,Rect rect){
		Point tl = intersect.tl();
		Point br = intersect.br();
		Point tlb = rect.tl();
		Point brb = rect.br();
		
		if(tl.x<tlb.x) 
			tl.x = tlb.x;  //过小的取最大值
		if(tl.y<tlb.y) 
			tl.y = tlb.y;
		if(br.x>brb.x) 
			br.x = brb.x;	//过大的取最小值
		if(br.y>brb.y) 
			br.y = brb.y;
		
		return new Rect(tl,br);
	}
	
	// 更新图像缓存(移动时间不能太长)
	public void updateImageCache(Mat colorImg, Personal fm){
		// Once a stored frame scores at least blurMax, no more frames are scored for this face.
		if(fm.faceBlur < blurMax){
			// Scores only the central half of the face. For example, a 200x200 face at (100,100)
			// gives (150,150,100,100), which leaves out the background at the edges.
			Rect rect = new Rect(fm.faceRect.x+fm.faceRect.width/4, fm.faceRect.y+fm.faceRect.height/4, fm.faceRect.width/2, fm.faceRect.height/2);
			// A view sharing colorImg's data; it is released below.
			Mat one = new Mat(colorImg, rect);
			float temp_blur = getPictureBlur(one);	
			if(temp_blur > blurThreshold && temp_blur > fm.faceBlur){
				Log.d(TAG, "Focus Rect: " + fm.faceRect + " Face Blur " + temp_blur);
				fm.faceUpdate = true;
				fm.faceBlur = temp_blur;
				// Stores the rectangle together with the frame it belongs to.
				fm.fiRect[0] = fm.faceRect;  //已经更新
				//释放原始图像缓存
				if(fm.faceImage != null)
					fm.faceImage.release();
				
				if(needFlipHorizontal){
					fm.faceImage = new Mat(colorImg.rows(), colorImg.cols(), colorImg.type());
					// Flip code 1 mirrors around the vertical axis.
					Core.flip(colorImg, fm.faceImage, 1);
				}
				else{
					fm.faceImage = colorImg.clone();  //做拷贝
				}
			}
			one.release(); //注意释放
		}
	}
	
	// 更新(不移动太耗时)
	public void updateRect(Rect faceRect, int sequence, int mask){
		Personal fm = allFaces.get(sequence);
		if(fm == null){ // 新人
			// A new entry starts unmarked in DETECT_FACE with a zero miss count.
			fm = new Personal(sequence, faceRect);      //默认为检测状态
			allFaces.put(fm.sequence, fm);
		}
		else{           //上次遗留
			fm.faceRect = faceRect;		
			fm.mark = false;
			fm.mask = mask > 0 ? true : false;
			// 已经匹配，numFrame置为0
			fm.numFramesNotDetected = 0;
		}
	}
	
	/**
	 * Every entry is first marked and its miss count raised, and updateRect then clears both for
	 * faces reported in this call. faceRects and masks are indexed by position in seqs.
	 */
	public void updateAll(Rect[] faceRects, int[] seqs, int[] masks){
		// 每张人脸帧数增加，如果没有匹配的帧数，数值还是增加；
		for(Personal f : allFaces.values()){
			f.mark = true;
			f.numFramesNotDetected ++;
		}

		if(seqs != null && faceRects != null){
			for(int i=0; i<seqs.length; i++){
				if(faceRects[i].height < filterHeight)
					continue;
				
				updateRect(faceRects[i], seqs[i], masks[i]);
			}
		}
		
		// 删除部分长时间未一致的人脸
		Iterator<?> iter = allFaces.entrySet().iterator();
		while (iter.hasNext()) { 
			@SuppressWarnings("unchecked")
			Map.Entry<String, Personal> entry = (Map.Entry<String, Personal>) iter.next();
			Personal val = entry.getValue();
			if(val.numFramesNotDetected > maxLossFrames){
				// 释放对应的缓存图像
				if(val.faceImage != null)
					val.faceImage.release();
				
				iter.remove(); // 直接删除，否则会出现异常
			}
		}
	}
	
		///////////////////////////////////////////////////////////////////
	// 清除所有记录
	public void clearAll(){
		// Releases every cached frame and empties the map; currentFocus and hasFaceDetected are
		// left as they are.
		Iterator<?> iter = allFaces.entrySet().iterator();
		while (iter.hasNext()) { 
			@SuppressWarnings("unchecked")
			Map.Entry<String, Personal> entry = (Map.Entry<String, Personal>) iter.next();
			Personal val = entry.getValue();
			
			// 释放对应的缓存图像
			if(val.faceImage != null)
				val.faceImage.release();
			
			iter.remove(); // 直接删除，否则会出现异常
		}
	}
	
	///////////////////////////////////////////////////////////////////
	// 函数接口
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
  	    Log.d(TAG, "Face Surface Created " + holder.getSurfaceFrame());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Mat rows are the height and columns the width, so viewMat and the ARGB bitmap have
		// matching sizes for matToBitmap.
		viewMat.create(height, width, CvType.CV_8UC3);
		mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888 );
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        viewMat.release();
        mCacheBitmap.recycle();	
        mCacheBitmap = null;
	}
	
	///////////////////////////////////////////////////////////////////
	// 设置显示用的Surface
	public void setSurfaceHolder(SurfaceHolder holder){
		mHolder = holder;
		// Registering this object as the callback makes surfaceChanged allocate the display
		// buffers.
		mHolder.addCallback(this);	
	}
	
	public void setRecognitionListener(RecognizeListener recognizeListener){
		this.recognizeListener = recognizeListener;
	}
	
	/**
	 * Only forwards to AngFace; the local saveRecognize flag is not changed.
	 */
	public void setSaveRecognize(String path, int saveMode){
		angFace.setSaveMode(path, saveMode);
	}
		
	//附加函数
	public void setMaxLossFrames(int maxLossFrames){
		this.maxLossFrames = maxLossFrames;
	}
	
	public void enableShowText(boolean _show){
		showText = _show;
	}
	
	public void enableAlwaysMode(boolean _alwaysMode){
		alwaysMode = _alwaysMode;
	}
	
	/**
	 * Static, so the LED state is shared by all instances.
	 */
	static protected boolean ledState = false;
	
	///////////////////////////////////////////////////////////////////
	// 画图(调试用)
	public void dwaringAll(Mat mat){
		if(showText)
			Imgproc.putText(mat, String.format("Detect %d face", allFaces.size()), new Point(mat.cols()-240, 30), 0, 1, FACE_RECT_COLOR);
		
		//画框所有人的脸，包括匹配的人名或检测后未识别的序列
		int canDrawAll=0;
		for(Personal f : allFaces.values()){		
			if(f.mark){  //过滤标记的，减少字符重叠出错
				continue;
			}
			
			Point tl = f.faceRect.tl();
			// Puts the label 5 pixels above the box.
			tl.y -= 5;			
			if(f.name == null){
				Imgproc.rectangle(mat, f.faceRect.tl(), f.faceRect.br(), FACE_RECT_COLOR, 2, 4);
				if(showText)
					Imgproc.putText(mat, String.format("%d", f.sequence), tl, 0, 1, FACE_RECT_COLOR);
			}
			else{
				Imgproc.rectangle(mat, f.faceRect.tl(), f.faceRect.br(),  FACE_RIGHT_COLOR, 2, 4);
				if(showText)
					Imgproc.putText(mat, f.name[0], tl, 0, 1, FACE_RIGHT_COLOR);
			}
			
			canDrawAll++;
		}
		if(showText)
			Imgproc.putText(mat, String.format("Dwaring %d", canDrawAll), new Point(mat.cols()-240, 80), 0, 1, FACE_RECT_COLOR);
	}
	
	/**
	 * Sharpness is the variance of the Laplacian on a 112x112 grayscale copy. Depth 0 is CV_8U, so
	 * negative responses saturate to 0.
	 */
	public float getPictureBlur(Mat in_mat){
		Mat laplacianImage = new Mat();	
		Imgproc.resize(in_mat, laplacianImage, new Size(112, 112));
		int depth = 0;
		if(laplacianImage.type() != CvType.CV_8UC1)
			Imgproc.cvtColor(laplacianImage, laplacianImage, Imgproc.COLOR_BGR2GRAY);
		
		Mat cpy = laplacianImage.clone();
		Imgproc.Laplacian(laplacianImage, cpy, depth);
		Mat abs_cpy = new Mat();
		cpy.convertTo(abs_cpy, CvType.CV_8UC1);
		
		MatOfDouble mean = new MatOfDouble();
		MatOfDouble sds = new MatOfDouble();
		Core.meanStdDev(abs_cpy, mean, sds);
		double[] ms = mean.toArray(); 
		double[] ds = sds.toArray();
		
		// 根据拉普拉斯图像的均值开关补光灯
		if(camUtil!=null){
			if(!ledState){
				if(ms[0]<2){
					ledState = true;
					camUtil.onoffLedLight(ledState);
				}
			}
			else{
				if(ms[0]>10){
					ledState = false;
					camUtil.onoffLedLight(ledState);
				}
			}
		}
		
		// The standard deviation squared; for example, 10 gives 100, which passes the default
		// threshold of 30.
		float blur = (float)(ds[0]*ds[0]);
		laplacianImage.release();
		cpy.release();
		abs_cpy.release();
		mean.release();
		sds.release();
		return blur;
	}
}
