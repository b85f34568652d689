/*
 * Uploads a local file to Alibaba Cloud OSS through a singleton created on first use. Each upload
 * call builds a fresh client configuration, credential provider and OSSClient for the fixed
 * endpoint. It then queues a PutObjectRequest into the fixed bucket under the caller's objectKey.
 * The result arrives through completedCallback, and progress through progressCallback when one is
 * given.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OssFileUtil {

    //阿里云文件上传
    private static OssFileUtil instance;

    public static String endPoint = "https://oss-cn-beijing.aliyuncs.com";

    /**
     * Returns the same instance after the first call; it has no instance fields, so each upload is
     * independent of the others.
     */
    public static OssFileUtil getInstance() {
        if (instance == null) {
            instance = new OssFileUtil();
        }
        return instance;
    }

    private OssFileUtil() {
    }

    public void upload(Context context,String objectKey, String uploadFilePath,
                        OSSProgressCallback<PutObjectRequest> progressCallback,
                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) throws ClientException, ServiceException {


        OSSLog.enableLog();
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次


        //自定义签名
        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
            }
        };


        // A new client is built on every call, so changes to the configuration above take effect
        // on the next upload.
        OSS oss = new OSSClient(context, endPoint, credentialProvider, conf);
        //objectKey：上传到阿里云的文件下面目录，允许一部分字母、数字和一些符号作为文件名
        PutObjectRequest put = new PutObjectRequest("lanrinex", objectKey, uploadFilePath);
        // Without a progress callback the upload still runs; only the progress reports are
        // skipped.
        if (progressCallback != null) {
            put.setProgressCallback(progressCallback);
        }
        // Returns without waiting for the upload, and the returned task handle is not kept;
        // success or failure is reported only to completedCallback.
        oss.asyncPutObject(put, completedCallback);
    }
}
