package cn.ixvito.artlive.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The OSS client for the current candidate, and the callback parameters of its uploads.
 */
public class OssService {
    public static OSS mOss;

    // Builds the client; the STS credentials are fetched from the backend when OSS first needs them
    // (on the SDK's thread), since this runs on the UI thread
    public static void init(Context context, String std_id) {
        String endpoint = System.getProperty("artlive.oss", "https://oss-cn-hangzhou.aliyuncs.com");
        mOss = new OSSClient(context, endpoint, new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                Map<String, String> params = new HashMap<>();
                params.put("std_id", std_id);
                try {
                    JSONObject sts = HttpUtil.HttpRequestEntity("enrol/std/oss/sts.htm", params);
                    return new OSSFederationToken(sts.getString("AccessKeyId"), sts.getString("AccessKeySecret"),
                            sts.getString("SecurityToken"), sts.getString("Expiration"));
                } catch (Exception e) {
                    throw new ClientException(e.getMessage(), e);
                }
            }
        });
    }

    // {"object":${object},"<key>":${x:<key>},...} for the OSS callback
    public static String callbackBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder("{\"object\":${object}");
        for (String key : params.keySet()) {
            body.append(",\"").append(key).append("\":${x:").append(key).append('}');
        }
        return body.append('}').toString();
    }

    // x:<key> -> value, the custom variables the callback body names
    public static Map<String, String> callbackVars(Map<String, String> params) {
        Map<String, String> vars = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            vars.put("x:" + e.getKey(), e.getValue());
        }
        return vars;
    }
}
