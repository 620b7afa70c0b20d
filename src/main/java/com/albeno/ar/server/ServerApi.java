/*
 * Declares the server calls the app makes: registration, login and logout, profile edits,
 * comments, paged theme and topic listings, praise, sharing, feedback, startup images, H5 page
 * URLs, and video upload with progress and cancellation.
 */
package com.albeno.ar.server;

import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.sdk.model.ISAREditorInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARTipImageInfo;

import java.util.List;

public interface ServerApi {
	
    UserInfo     postUserRegist(String phone, String phoneAuthCode, String password, int plat);
    
    /**
     * A second registration overload, keyed by a product id and an address instead of a phone
     * number and auth code.
     */
    UserInfo     postUserRegist(int productId, String address, String password);

    UserInfo     postModifyUserInfo(String userId, String token, String paramsStr);
    
    String       postUploadResultCode(String event);
    
    /**
     * Returns nothing, so progress and outcome can reach the caller only through
     * listenerForProgress.
     */
    void         doUploadVideo(String uploadToken, String videoPath, String thumbPath, String extraInfo, UploadProgressListener listenerForProgress);
    
    void         cancelUploadVideo(boolean cancel);
    
    String       postComment(LocalCommentInfo comment);
    
    CommentPackage  getCommentPackage(CommentQueryInfo queryInfo);
    
    ISAREditorInfo  doLogin(String userName, String password);
    
    List<ISARRandomInfo>    doGetRandomInfo(String key, int page, int pageNumber, String versionId, boolean firstQuery);
    
    List<ISARRandomInfo>    doGetSearchTheme(String key, int page, int pageNumber, String tag, String versionId, boolean force);
    
    void         postThemeLookTimes(String themeId, String lang);
    
    List<ISARRandomInfo>    doGetPraiseTopics(int index, int size, String currentUserId, String authV, boolean isMine);
    
    /**
     * Praise and cancel-praise report their outcome only as a boolean.
     */
    boolean      doPraiseTopic(String topicId);
    
    boolean      doCancelPraiseTopic(String topicId);
    
    String       postShareInfo(String topicId, String shareWay);
    
    boolean      doFeedBack(String msg, String contact);
    
    List<Object> doGetPersonalInfo(int index, int pageSize, String myId, String persId, boolean isPraise);
    
    boolean      doLogout();

    String       getPhoneRegistAuthCode(String phoneNumber);
    
    List<ISARTipImageInfo>  doGetStartupImages(int c, String verId);
    
    String       getH5StaticUrlForHelp();

    String       getH5StaticUrlForARTheme(String themeId, String userId);
}
