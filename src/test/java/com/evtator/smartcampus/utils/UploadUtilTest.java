/*
 * Checks the upload helpers for recordings, videos, notice pictures and video pictures against a
 * stub /resource/upload.htm. Each helper posts the files as numbered multipart parts with a
 * fileType field and answers through a listener. The listeners append to the shared result list,
 * and each test waits with idleUntil until the expected number of entries is there. The tests
 * cover reordering server entries by part name, the server's refusal reason, replies without
 * files, and two uploads running at once.
 */
package com.evtator.smartcampus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadUtilTest {
    /**
     * JUnit builds a new test object for each method, so every test starts with a fresh server
     * rule and an empty result list.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Filled by the listeners; tests wait on its size, then compare its contents.
     */
    private final List<Object> result = new ArrayList<Object>();

    @Before
    public void signedIn() {
        // The session cookie is set on the shared downloader before every test, with the /eMedia
        // path the server's URLs start with.
        HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/eMedia");
    }

    /**
     * Writes the file's own name into it, so each recording is non-empty and differs from the
     * others; returns the path.
     */
    private String recording(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    @Test
    public void recordingsGoUpAsNumberedPartsAndComeBackInTheirOrder() throws IOException {
        // The server lists file2 before file1; the listener gets them in the order they were sent.
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":["
                + "{\"formFileKey\":\"file2\",\"fileId\":22,\"ftpFileName\":\"http://s/b.mp3\"},"
                + "{\"formFileKey\":\"file1\",\"fileId\":11,\"ftpFileName\":\"http://s/a.mp3\"}]}");
        String first = recording("a.mp3");
        String second = recording("b.mp3");

        // 194 is sent as the fileType form field; the files become parts file1 and file2 in list
        // order.
        RecordUploadUtil.uploadRecord(RuntimeEnvironment.getApplication(), Arrays.asList(first, second),
                new UploadRecordListener() {
                    @Override
                    public void uploadAudioSuccessListener(List<String> urls, List<Integer> ids) {
                        result.add(urls);
                        result.add(ids);
                    }

                    @Override
                    public void uploadAudioErrorListener(String msg) {
                        result.add(msg);
                    }
                }, 194);
        // The request is awaited first, so its body can be checked after the listener has
        // answered.
        SchoolServer.Request request = server.await("/resource/upload.htm");
        SchoolServer.idleUntil(() -> !result.isEmpty());

        // Entries are matched back by formFileKey: file1 gives a.mp3 with id 11 and file2 gives
        // b.mp3 with id 22, so both lists follow the order of the paths passed in.
        assertEquals(Arrays.asList(Arrays.asList("http://s/a.mp3", "http://s/b.mp3"), Arrays.asList(11, 22)), result);
        // (?s) lets .* run across the CRLF lines of the multipart body, and 194 has to stand on
        // its own line after the fileType part header.
        assertTrue(request.body, request.body.matches("(?s).*name=\"fileType\"\r\n.*\r\n194\r\n.*"));
        assertTrue(request.body.contains("name=\"file1\"; filename=\"a.mp3\""));
        assertTrue(request.body.contains("name=\"file2\"; filename=\"b.mp3\""));
        // recordings are the user's own files: they stay after the upload
        assertTrue(new File(first).exists());
    }

    @Test
    public void refusedUploadReportsTheServersReasonOnTheMainThread() throws IOException {
        server.put("/resource/upload.htm", "{\"code\":5,\"obj\":[{\"status\":-1,\"uploadMsg\":\"文件过大\"}]}");
        final Thread[] thread = new Thread[1];

        // The video helper takes its fileType, 169, as the last argument.
        VideoUploadUtil.uploadVideo(RuntimeEnvironment.getApplication(), Arrays.asList(recording("v.mp4")),
                new UploadImgListener() {
                    @Override
                    public void uploadImgSuccessListener(List<Integer> ids) {
                        result.add(ids);
                    }

                    @Override
                    public void uploadImgErrorListener(String msg) {
                        // The thread is recorded so the test can check where the error callback
                        // ran.
                        thread[0] = Thread.currentThread();
                        result.add(msg);
                    }
                }, 169);
        SchoolServer.idleUntil(() -> !result.isEmpty());

        // With code 5, the uploadMsg of the reply's entry is what reaches the error callback.
        assertEquals(Arrays.asList("文件过大"), result);
        // The callback runs on the main looper's thread, even though the request itself runs in
        // the background.
        assertEquals(android.os.Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void answerWithoutFilesIsAnError() {
        // An obj with no entries is reported as a failure to get resource ids, whatever the code
        // says.
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[]}");
        ImgUploadUtil.uploadNotifyImgs(RuntimeEnvironment.getApplication(), new ArrayList<String>(), 300,
                new UploadImgListener() {
                    @Override
                    public void uploadImgSuccessListener(List<Integer> ids) {
                        result.add(ids);
                    }

                    @Override
                    public void uploadImgErrorListener(String msg) {
                        result.add(msg);
                    }
                });
        SchoolServer.idleUntil(() -> !result.isEmpty());
        assertEquals(Arrays.asList("上传资源id获取失败"), result);
    }

    /**
     * The tag prefixes every result, so replies of uploads running at once can be told apart; the
     * video URL callback is left empty.
     */
    private UploadVideoImgListener videoImgListener(final String tag) {
        return new UploadVideoImgListener() {
            @Override
            public void uploadImgSuccessListener(List<Integer> ids) {
                result.add(tag + ids);
            }

            @Override
            public void uploadImgErrorListener(String msg) {
                result.add(tag + msg);
            }

            @Override
            public void uploadVideoUrlListener(List<String> urls) {
            }
        };
    }

    @Test
    public void videoPicturesReportToTheirOwnUploadAndAReplyWithoutFilesIsAnError() throws IOException {
        server.put("/resource/upload.htm", "{\"code\":0,\"obj\":[{\"formFileKey\":\"file1\",\"fileId\":11,\"ftpFileName\":\"http://s/a.jpg\"}]}");
        // the second upload starts before the first one is answered
        VideoImgUploadUtil.uploadVideoImgs(RuntimeEnvironment.getApplication(), Arrays.asList(recording("a.jpg")), 189, videoImgListener("a"));
        // Both uploads get the same reply, and each reports to its own listener, so the results
        // hold a[11] and b[11] in either order.
        VideoImgUploadUtil.uploadVideoImgs(RuntimeEnvironment.getApplication(), Arrays.asList(recording("b.jpg")), 189, videoImgListener("b"));
        SchoolServer.idleUntil(() -> result.size() == 2);
        assertTrue(result.toString(), result.contains("a[11]") && result.contains("b[11]"));

        // A code 0 without obj can't be parsed, and the third upload reports a parse failure under
        // its own tag.
        server.put("/resource/upload.htm", "{\"code\":0}");
        VideoImgUploadUtil.uploadVideoImgs(RuntimeEnvironment.getApplication(), Arrays.asList(recording("c.jpg")), 189, videoImgListener("c"));
        SchoolServer.idleUntil(() -> result.size() == 3);
        assertEquals("c上传结果解析失败!", result.get(2));
    }
}
