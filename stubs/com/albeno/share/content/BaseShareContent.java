// Stand-in for the social share SDK's com.albeno.share.content.BaseShareContent: what is shared
// (title, text, local image, link, local video + its thumb, the uploaded video's URL, picture md5).
package com.albeno.share.content;

public class BaseShareContent {
    public String shareTitle;
    public String shareText;
    public String shareImagePath;
    public String shareTargetUrl;
    public String shareVideoPath;
    public String shareVideoThumbPath;
    public String shareVideoUrl;
    public String sharePicMD5;

    public BaseShareContent(String title, String text, String imagePath, String targetUrl,
            String videoPath, String videoThumbPath, String picMd5) {
        shareTitle = title;
        shareText = text;
        shareImagePath = imagePath;
        shareTargetUrl = targetUrl;
        shareVideoPath = videoPath;
        shareVideoThumbPath = videoThumbPath;
        sharePicMD5 = picMd5;
    }

    @Override
    public String toString() {
        return "BaseShareContent{title=" + shareTitle + ", text=" + shareText + ", image="
                + shareImagePath + ", url=" + shareTargetUrl + ", video=" + shareVideoPath
                + ", videoThumb=" + shareVideoThumbPath + ", videoUrl=" + shareVideoUrl
                + ", picMd5=" + sharePicMD5 + "}";
    }
}
