/*
 * Builds a whitelist package as a staged pipeline. startMakePkg resets a working directory, and
 * then doNextStep runs one stage per call: it writes the card-holder XML and its ver.do index,
 * copies changed photos into a photos subfolder, and finally zips the directory to the destination
 * path. Heavy work runs on a TaskExecutor, and each background task hands control back to the base
 * class's step sequence through postDoNextStep. The record lists, directories and destination are
 * fields set by startMakePkg, so it must be called before any step runs.
 */
package com.evtator.gatecontrollerlib.whitelist;

import android.content.Context;
import android.util.Log;

import com.evtator.ad.pkg.BasePkgTools;
import com.evtator.ad.pkg.TaskExecutor;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PkgTool extends BasePkgTools {
    /**
     * These step numbers are passed to notifyProgress and matched against mNextStep in doNextStep,
     * in the order the package is built.
     */
    public final int STEP_DATAS_READY = 1;
    public final int STEP_CREATE_XML = 2;
    public final int STEP_COPY_IMAGES = 3;
    public final int STEP_ZIP = 4;

    File mPkgCacheDir;
    File mImageDir;
    String mDestFilePath;

    private static final int ACTION_MAKE_ZIP = 1;
    private int mAction = ACTION_MAKE_ZIP;
    private List<CardHolderRecord> mDataList;// 当前要生成白名单的数据
    private List<CardHolderRecord> mChangePicDataList;
    private Context mContext = null;
    private TaskExecutor mExecutor;

    public PkgTool(Context context) {
        mContext = context;
        mExecutor = new TaskExecutor();
    }


    /**
     * Returns false only when dataList is null. A null changePicDataList is allowed and means no
     * photos are copied. currentPicDir is deleted with all its contents and then recreated, so it
     * must be a directory reserved for packaging.
     */
    public boolean startMakePkg(List<CardHolderRecord> dataList, List<CardHolderRecord> changePicDataList, File currentPicDir, String dest) {
        if (dataList == null) {
            Toast.makeText(mContext, "闸机数据为空", 1500).show();
            return false;
        }
        mPkgCacheDir = currentPicDir;
        mDestFilePath = dest;
        mAction = ACTION_MAKE_ZIP;
        mDataList = dataList;
        mChangePicDataList = changePicDataList;
        deleteDir(mPkgCacheDir);
        mPkgCacheDir.mkdirs();
        mImageDir = new File(mPkgCacheDir, "photos");
        mImageDir.mkdir();
        notifyProgress(STEP_DATAS_READY);
        // Starting at STEP_CREATE_XML schedules the first real stage; later stages are reached
        // through the postDoNextStep calls at the end of each task.
        mNextStep = STEP_CREATE_XML;
        postDoNextStep();
        return true;
    }

    /**
     * Writes ver.do beside the whitelist: a data root with due="0" holding a ver info element,
     * version "0" and a files list naming xmlFile. On a parser configuration error nothing is
     * saved and the exception is only printed.
     */
    private static void createVedoFile(File mediaDir, String xmlFile) {
        String now = TimeUtils.getDateStr(new Date(), TimeUtils.FORMAT_yyyyMMddHHmmss);
        File file = new File(mediaDir, "ver.do");
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;
            builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement("data");
            DataUtil.setAttribute(root, "due", "0");
            doc.appendChild(root);
            Element verInfoEl = doc.createElement("ver");
            DataUtil.setAttribute(verInfoEl, "type", "info");
            DataUtil.createNode(doc, verInfoEl, "version", "0");
            Element filesEl = doc.createElement("files");
            DataUtil.createNode(doc, filesEl, "file", xmlFile);
            verInfoEl.appendChild(filesEl);
            root.appendChild(verInfoEl);
            BasePkgTools.saveXml(doc, file);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises each record through toElement under a RECORDS root. The file name is returned
     * even when the parser could not be created and no file was written.
     */
    private static String writeCardRecords(List<CardHolderRecord> list,File folder, String xmlFile) {
        File file = new File(folder, xmlFile);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;
            builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement("RECORDS");
            doc.appendChild(root);
            for (CardHolderRecord info : list) {
                root.appendChild(info.toElement(doc));
            }
            BasePkgTools.saveXml(doc, file);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return xmlFile;
    }


    private void createWhitelistFile(String filename) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread, and the next step is posted only after the XML has
                // been saved.
                writeCardRecords(mDataList, mPkgCacheDir, filename);
                postDoNextStep();
            }
        });
    }

    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                size = fis.available();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    private void packagePics() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mChangePicDataList != null)
                for (CardHolderRecord data : mChangePicDataList) {
                    String imagepath = WhiteListVH.getImageSavePath(mContext, data);
                    if (imagepath == null) {
                        continue;
                    }
                    File imagefile = new File(imagepath);
                    LogHelper.d("record name:" + data.name + ",c_name:" + data.c_name+",imagepath:" + imagepath);
                    Calendar calendar = null;
                    calendar = TimeUtils
                            .getFormatCalendar(data.imagelastupdatetime, TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
                    if (imagefile.exists()) {
                        long fileSize = 0;
                        long lastModified = 0;
                        try {
                            fileSize = getFileSize(imagefile);
                        } catch (Exception e) {
                            fileSize = 0;
                        }
                        // Files that report zero bytes, or whose size cannot be read, are skipped
                        // instead of copied.
                        if (fileSize == 0) {
                            continue;
                        }
                        if (calendar != null) {
                            lastModified = calendar.getTime().getTime() / 1000;
                        }
                        // Photo names encode the record id, the image timestamp in seconds and the
                        // byte size. For example, an s_id of 42 with no parsable timestamp and a
                        // 5120-byte file gives 42_0_5120.jpg.
                        String newFileName = data.s_id + "_" + lastModified
                                + "_" + fileSize + ".jpg";
                        File newImageFile = new File(mImageDir,
                                newFileName);
                        String newImagePath = newImageFile.getAbsolutePath();
                        LogHelper.d("newImagePath:" + newImagePath);
                        ImageUtils.copyFile(imagepath, newImagePath);
                    }
                }

                postDoNextStep();
            }
        });
    }

    /**
     * 压缩文件
     */
    private void zipFiles() {
        // The ZipRunnable gets mProgress and the working directory path; unlike the other stages,
        // no postDoNextStep is called here.
        mExecutor.execute(new ZipRunnable(mProgress, mPkgCacheDir.getAbsolutePath(), mDestFilePath));
    }


    @Override
    protected void doNextStep() {
        LogHelper.d("mNextStep:" + mNextStep);
        switch (mNextStep) {
            case STEP_CREATE_XML:
                String template = "custom_1";
                // The name is custom_1_ followed by the current time as yyyyMMddHHmmss and then
                // .xml. The same name is written into ver.do, so the index points at the whitelist
                // file.
                String xmlFile = template + "_" + TimeUtils.getDateStr(new Date(), TimeUtils.FORMAT_yyyyMMddHHmmss) + ".xml";
                createWhitelistFile(xmlFile);
                // ver.do is written synchronously on this thread, while the whitelist itself is
                // written on the executor.
                createVedoFile(mPkgCacheDir, xmlFile);
                break;
            case STEP_COPY_IMAGES:
                packagePics();
                break;
            case STEP_ZIP:
                zipFiles();
                break;

            default:
                break;
        }
    }
}
