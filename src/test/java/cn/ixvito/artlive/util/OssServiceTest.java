/*
 * Checks OssService's upload callback. callbackBody must give an exact JSON template, and an
 * upload through OssService.mOss, carrying that body and callbackVars, must reach snapshot2.htm
 * with the object key and every parameter intact.
 */
package cn.ixvito.artlive.util;

import static org.junit.Assert.assertEquals;

import cn.ixvito.artlive.AppHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OssServiceTest extends AppHost {

    /** The callback body and vars of an upload let the backend learn the object and every parameter. */
    @Test
    public void uploadCallbackCarriesObjectAndParameters() throws Exception {
        // Takes a video_id from the AppHost fixtures, so the callback names a video the server
        // has.
        String videoId = group(enrol(1001, 11, 5001), 1).getVideo_id().toString();
        // A LinkedHashMap keeps insertion order, which the exact template string below depends on.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("std_id", "1001");
        params.put("video_id", videoId);
        // The percent-escape must arrive unchanged, not decoded on the way.
        params.put("qrcode", "a%3Ab");
        // OSS replaces ${object} with the uploaded object's key and ${x:name} with the callback
        // variable of that name.
        assertEquals("{\"object\":${object},\"std_id\":${x:std_id},\"video_id\":${x:video_id},"
                + "\"qrcode\":${x:qrcode}}", OssService.callbackBody(params));

        // init must run before mOss is used.
        OssService.init(app, "1001");
        PutObjectRequest put = new PutObjectRequest("qmhm", "artlive/image/t.jpg", new byte[]{1, 2, 3});
        Map<String, String> callback = new HashMap<>();
        callback.put("callbackUrl", "https://portal.example/bk/enrol/std/video/exam/snapshot2.htm");
        callback.put("callbackBodyType", "application/json");
        callback.put("callbackBody", OssService.callbackBody(params));
        put.setCallbackParam(callback);
        put.setCallbackVars(OssService.callbackVars(params));
        // putObject returns only after the callback has been made, so the server's call record can
        // be read right after.
        PutObjectResult result = OssService.mOss.putObject(put);

        Map<String, String> received = server.calls("enrol/std/video/exam/snapshot2.htm").get(0);
        assertEquals("artlive/image/t.jpg", received.get("object"));
        assertEquals("1001", received.get("std_id"));
        assertEquals(videoId, received.get("video_id"));
        assertEquals("a%3Ab", received.get("qrcode"));
        // The callback's reply is passed back in the result; here its entity is expected to be
        // false.
        assertEquals(false, JSON.parseObject(result.getServerCallbackReturnBody()).getBoolean("entity"));
    }
}
