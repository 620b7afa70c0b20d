/*
 * Uploads a local file to an OSS bucket asynchronously and signs each request locally with
 * HMAC-SHA1 from the held key pair. The constructor prepares the signer. Each
 * asyncPutObjectFromLocalFile call creates a fresh client on the current base URL, attaches the
 * file's MD5 as metadata, and forwards the SDK's progress, success and failure callbacks to the
 * caller's ProgressCallback. It returns a handle that cancels the running task.
 */
package com.albeno.ar.server;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.HmacSHA1Signature;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.albeno.sdk.server.ISARHttpServerURL;

import java.io.IOException;

public class AliFileUploader {
  private final String appKey = "YOUR_ACCESS_KEY_ID";
  private final String appSecret = "YOUR_ACCESS_KEY_SECRET";
  private final String bucketName = "handefiles";
  private OSS ossClient;
  private final Context context;
  private final OSSCustomSignerCredentialProvider credentialProvider;

  public AliFileUploader(Context context) {
      this.context = context;
      // The SDK hands the string to sign to signContent, and the returned value is used as the
      // request authorization; a signing error escapes as the IllegalStateException thrown by
      // buildOssAuthorization.
      credentialProvider = new OSSCustomSignerCredentialProvider() {
          @Override
          public String signContent(String content) {
              return buildOssAuthorization(appKey,appSecret,content);
          }
      };

      ClientConfiguration conf = new ClientConfiguration();
      conf.setConnectionTimeout(15 * 1000);
      conf.setSocketTimeout(15 * 1000);
      conf.setMaxConcurrentRequest(5);
      conf.setMaxErrorRetry(2);
      OSSLog.enableLog();
  }

    public AliFileUploader.TaskCancelHandler asyncPutObjectFromLocalFile(
      String filePath, String objectKey,
      final ProgressCallback<PutObjectRequest, PutObjectResult> callback) {


    // The endpoint is the server setting when the upload starts: choosing another server
    // (SetActivity, AboutActivity) restarts the screens, not the application's uploader.
    ossClient = new OSSClient(context, ISARHttpServerURL.getBaseUrl(), credentialProvider);
    PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);
    ObjectMetadata metadata = new ObjectMetadata();
    metadata.setContentType("application/octet-stream");

    // Content-MD5 is the Base64 MD5 of the file's bytes; if the file cannot be read, the trace is
    // printed and the upload still proceeds without it.
    try {
      //设置Content-Type
      metadata.setContentType("video/mpeg4");
      //设置Content-MD5
      metadata.setContentMD5(BinaryUtil.calculateBase64Md5(filePath));
    } catch (IOException e) {
      e.printStackTrace();
    }

    put.setMetadata(metadata);
    put.setProgressCallback(new OSSProgressCallback() {
      @Override
      public void onProgress(Object request, long currentSize, long totalSize) {
          // The SDK's callbacks carry untyped request and result objects; the casts hold because
          // this task only runs the PutObjectRequest built above.
          callback.onProgress((PutObjectRequest) request, currentSize, totalSize);
      }
    });

    final OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback() {
      @Override
      public void onSuccess(OSSRequest request, OSSResult result) {
          callback.onSuccess((PutObjectRequest) request, (PutObjectResult) result);
      }

      @Override
      public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
          // The caller is notified before the exceptions are printed; either exception may be
          // null, depending on whether the client side or the service failed.
          callback.onFailure((PutObjectRequest) request, clientException, serviceException);
          // Request exception
          if (clientException != null) {
              // Client side exception such as network exception
              clientException.printStackTrace();
          }
          if (serviceException != null) {
              // Server side exception
              serviceException.printStackTrace();
          }
      }
    });

    return new AliFileUploader.TaskCancelHandler() {
      @Override
      public void cancelTask() {
          // Cancelling a finished or already cancelled task does nothing, so the handle may safely
          // be called more than once.
          if (task.isCompleted() || task.isCanceled()) {
              return;
          }
          task.cancel();
      }
    };
  }

  /**
   * T1 and T2 are the request and result types; asyncPutObjectFromLocalFile uses them as
   * PutObjectRequest and PutObjectResult.
   */
  public static interface Callback<T1, T2> {
      void onSuccess(T1 request, T2 result);
      void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
  }

  public static interface ProgressCallback<T1, T2> extends Callback<T1, T2> {
      void onProgress(T1 request, long currentSize, long totalSize);
  }

  public static interface TaskCancelHandler {
      void cancelTask();
  }

  /**
   * Returns the file's MD5 as a string, or the path itself when the file cannot be read, so the
   * return type alone does not tell a failure from a digest.
   */
  public static String aliFileSign(String path){
      try {
          String maval5 = BinaryUtil.calculateMd5Str(path);
          return maval5;
      } catch (IOException e) {
          e.printStackTrace();
      }
      return path;
  }
    /** 签名生成算法 */
  private static String buildOssAuthorization(String accessKey, String screctKey, String content) {
      String signature = null;
      try {
          HmacSHA1Signature signer = new HmacSHA1Signature();
          signature = signer.computeSignature(screctKey, content).trim();
      } catch (Exception e) {
          throw new IllegalStateException("Compute signature failed!", e);
      }
      // The header takes the form "OSS <accessKey>:<signature>", where the signature is the
      // trimmed HMAC-SHA1 of the content under the secret key.
      return "OSS " + accessKey + ":" + signature;
  }


}
