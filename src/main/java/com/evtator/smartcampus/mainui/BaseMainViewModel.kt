/*
 * Keeps the main menu's items and their files on external storage in step with the server. update
 * fills a MainMenuBean from a JSON object, maps its code to a codeTag and sets the icon path. The
 * download and cleanup methods then use that path. downloadIconImage fetches or moves missing
 * icons, and delOldPic deletes icons no current item names. The menu JSON is cached per
 * fileNameTag, written by downloadJsonFile and checked by menuFileIsExists.
 */
package com.evtator.smartcampus.mainui

import android.text.TextUtils
import com.android.volley.Response
import com.android.volley.VolleyError
import com.evtator.inforelease.InfoReleaseApplication
import com.evtator.inforelease.util.FileRequest
import com.evtator.inforelease.util.FileUtil
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class BaseMainViewModel(val context: BaseMainActivity) {

    /**
     * Parallel to codes: the tag for codes[i] is codeTags[i], for example code 5 at index 4 gives
     * tag 4 and code 41 at index 25 gives 49.
     */
    var codeTags = intArrayOf(0,2,3,5,4,6,7,9,8,16,13,15,18,12,10,1,19,20,21,23,25,26,16,27,28,49,50,51)
    /**
     * Parallel to familyCodes: for example code 105 at index 4 gives familyCodeTags[4] = 4.
     */
    var familyCodeTags = intArrayOf(0,2,3,5,4,6,9,17,18,11,10,20,22,24,28,49,50)
    var codes = intArrayOf(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,18,19,20,21,22,23,24,25,26,41,42,43)
    var familyCodes = intArrayOf(101,102,103,104,105,106,107,108,109,110,111,112,115,116,117,131,132)

    /**
     * Builds "<sdPath>/<fileNameTag>_menu_icon/<name from id and modifyTime>" and creates the
     * folders as needed; returns "" when getSDPath is null.
     */
    fun getIconFilePath(id: Int, modifyTime: String?, fileNameTag: Int): String {
        var iconFilePath = ""
        var destFile: File? = null
        val path: String? = FileUtil.getSDPath()
        if (path != null) {
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            destFile = File(dir, "${fileNameTag}_menu_icon")
            if (!destFile.exists()) {
                // destFile is the icon folder, so it is created as a directory, not a file.
                destFile.mkdir()
            }
        }

        var subFileName = FileUtil.getImageFormatName(id.toString() + "", modifyTime)
        if (destFile != null) {
            iconFilePath = destFile.absolutePath + "/" + subFileName
        }
        return iconFilePath;
    }

    /**
     * Keeps urls and filePathArrayList index-aligned by skipping items with an empty icon in both
     * lists, and passes no error listener.
     */
    fun downloadIconImage(iconUrls: List<MainMenuBean>?, listener: Response.Listener<String>) {
        if (iconUrls == null || iconUrls.isEmpty()) {
            return
        }
        val urls = ArrayList<String>()
        val filePathArrayList = ArrayList<String>()
        val size = iconUrls.size
        for (i in 0 until size) {
            val url = iconUrls[i].icon
            if (!TextUtils.isEmpty(url)) {
                urls.add(url!!)
                filePathArrayList.add(iconUrls[i].iconSavePath)
            }
        }
        startDownloadImages(filePathArrayList, urls, listener, null)
    }

    /**
     * Handles only icons whose target file is missing, so files already saved are never downloaded
     * again; listener is passed to every queued FileRequest.
     */
    private fun startDownloadImages(filePaths: ArrayList<String>, urls: ArrayList<String>,
                                    listener: Response.Listener<String>,
                                    errorListener: Response.ErrorListener?) {
        val limit = filePaths.size
        for (i in 0 until limit) {

            val filePath = filePaths[i]
            val checkFile = File(filePath)

            val url = urls[i]
            if (!checkFile.exists()) {
                // A leading "/" means the icon is a local file that only needs moving
                if (url.startsWith("/")){
                    File(url).renameTo(checkFile)
                }else{
                    val errorListener1 = object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError) {
                            // Errors are dropped when the caller gave no errorListener, as
                            // downloadIconImage always does.
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error)
                            }
                        }
                    }
                    val fileRequest = FileRequest(url, filePath, listener, errorListener1)
                    InfoReleaseApplication.requestQueue.add(fileRequest)
                }

            }
        }
    }

    // Deletes icon files in the icon directory that no current menu item refers to
    fun delOldPic(iconUrls: List<MainMenuBean>?) {
        if (iconUrls == null || iconUrls.isEmpty()) {
            return
        }
        // All icons are taken to share the first item's folder, found by cutting its save path at
        // the last "/".
        val devIconDirPath = iconUrls[0].iconSavePath
        if (devIconDirPath != null) {
            val lastIndex = devIconDirPath.lastIndexOf("/")
            val devIconDir = devIconDirPath.substring(0, lastIndex)
            val oldIconFileArray = File(devIconDir).listFiles()
            val oldIconFileList = ArrayList<String>()
            if (oldIconFileArray == null) {
                return
            }
            for (f in oldIconFileArray) {
                if (f.name != null) {
                    oldIconFileList.add(f.name)
                }
            }
            val newIdeIconFileList = ArrayList<String>()
            for (i in iconUrls.indices) {
                val tempDirPath = iconUrls[i].iconSavePath
                if (tempDirPath != null) {
                    val pos = tempDirPath.lastIndexOf("/") + 1
                    val fileName = tempDirPath.substring(pos)
                    newIdeIconFileList.add(fileName)
                }
            }
            // The name list was filled in the same order as oldIconFileArray, so index i names the
            // same file in both.
            for (i in oldIconFileList.indices) {
                if (!newIdeIconFileList.contains(oldIconFileList[i])) {
                    oldIconFileArray[i].delete()
                }
            }
        }
    }

    fun menuFileIsExists(fileNameTag: Int): Boolean {
        var isExists = false
        // Same path that downloadJsonFile writes for this fileNameTag.
        isExists = File("${FileUtil.getSDPath()}/menu_json/${fileNameTag}_menu.json").exists()
        return isExists
    }

    fun downloadJsonFile(jsonObject: JSONObject, fileNameTag: Int) {
        val path = FileUtil.getSDPath()
        val dir = File("$path/menu_json")
        if (!dir.exists())
            // mkdir creates only the last folder, so the SD path itself must already exist.
            dir.mkdir()
        val fileName = "${fileNameTag}_menu.json"

        var filePath = ""
        filePath = dir.getAbsolutePath() + "/" + fileName


        try {
            var osw: OutputStreamWriter? = null
            try {
                // FileOutputStream truncates, so each call replaces the cached JSON; a failed
                // write is printed and swallowed.
                val fos = FileOutputStream(File(filePath))
                osw = OutputStreamWriter(fos)
                osw.write(jsonObject.toString())
            } finally {
                if (osw != null) {
                    osw.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null obj leaves the bean untouched; missing keys become 0 or "" through optInt and
     * optString.
     */
    fun update(bean: MainMenuBean, obj: JSONObject?, fileNameTag: Int, isTeacherUser: Boolean) {
        if (obj == null) {
            return
        } else {
            bean.id = obj.optInt("id")
            bean.name = obj.optString("name")
            bean.alias = obj.optString("alias")
            bean.modifyTime = obj.optString("modifyTime")
            bean.icon = obj.optString("icon")
            bean.enable = obj.optInt("enable")
            bean.charge = obj.optInt("charge")
            bean.catalogId = obj.optInt("catalogId")
            bean.sort = obj.optInt("sort")

            // bean.code is not read from obj, so the lookup uses the code already set; if it is
            // not found, codeTag keeps its old value.
            if (isTeacherUser) {
                var index : Int = -1
                codes.forEachIndexed { id, it->
                    if (it == bean.code) index =  id
                }
                if (index !=-1) bean.codeTag = codeTags[index]
                bean.is_family_version = false
            } else {
                var index : Int = -1
                familyCodes.forEachIndexed { id, it->
                    if (it == bean.code) index =  id
                }
                if (index !=-1) bean.codeTag = familyCodeTags[index]
                bean.is_family_version = true
            }

            if (!TextUtils.isEmpty(bean.icon)) {
                // The path is keyed by bean.code, not the JSON id, and spaces are stripped from
                // the result.
                bean.iconSavePath = getIconFilePath(bean.code, bean.modifyTime, fileNameTag).replace(" ", "")
            }
        }
    }

}
