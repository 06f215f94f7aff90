/*
 * Checks how each HttpUtil request helper reports the same refused login2 call. HttpRequestObject
 * returns the raw reply, and the others give null or throw that reply's message.
 */
package cn.ixvito.artlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.ixvito.artlive.AppHost;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class HttpUtilTest extends AppHost {

    /** A refusal: null from HttpRequestMap, an Exception with the server's message from the others. */
    @Test
    public void refusalIsNullOrCarriesTheServersMessage() throws Exception {
        Map<String, String> wrong = new HashMap<>();
        wrong.put("name", "张三");
        // A cert number of 000 matches no student, so the server answers with success false and a
        // message.
        wrong.put("certid", "000");
        String path = "enrol/std/video/exam/login2.htm";
        // The raw reply is kept so that the thrown messages can be compared with its message.
        JSONObject reply = HttpUtil.HttpRequestObject(path, wrong);
        assertFalse(reply.getBooleanValue("success"));
        assertNull(HttpUtil.HttpRequestMap(path, wrong));
        try {
            HttpUtil.HttpRequestEntity(path, wrong);
            fail("a refusal must throw");
        } catch (Exception e) {
            assertEquals(reply.getString("message"), e.getMessage());
        }
        try {
            HttpUtil.HttpRequestSilent(path, wrong);
            fail("a refusal must throw");
        } catch (Exception e) {
            assertEquals(reply.getString("message"), e.getMessage());
        }
        Map<String, String> emptySlot = new HashMap<>();
        emptySlot.put("enrol_id", "5002");
        emptySlot.put("std_id", "1001");
        emptySlot.put("photo_type", "photo_file");
        // Enrol 5002 has no photo_file upload for student 1001, so verify gives no number and the
        // helper returns null.
        assertNull(HttpUtil.HttpRequestInteger("enrol/exam/works/upload2/verify.htm", emptySlot));
    }
}
