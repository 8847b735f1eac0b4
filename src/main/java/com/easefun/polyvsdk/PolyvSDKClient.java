package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionanswer.QuestionAnswerDao;
import com.easefun.polyvsdk.vo.PolyvLogVideoLable;

import java.io.File;

/**
 * The SDK's settings and shared services: the download dir, the question and answer stores and the
 * addresses of the video and question servers.
 */
public class PolyvSDKClient {

    private static final PolyvSDKClient instance = new PolyvSDKClient();

    private File downloadDir = null;
    private QuestionDatabaseService questionDBService = null;
    private QuestionAnswerDao questionAnswerDBService = null;
    private PolyvLogVideoLable polyvLogVideoLable = null;
    private String imei = "";
    private String viewerId = "";
    private String userId = "";
    private String videoServer = "https://video.example/";
    private String questionUrl = "https://exam.example/uc/exam/get?vid=";

    private PolyvSDKClient() {
    }

    public static PolyvSDKClient getInstance() {
        return instance;
    }

    /** Opens the question and answer stores. */
    public void initDatabaseService(Context context) {
        questionDBService = new QuestionDatabaseService(context);
        questionAnswerDBService = new QuestionAnswerDao(context);
    }

    public QuestionDatabaseService getQuestionDBService() {
        return questionDBService;
    }

    public QuestionAnswerDao getQuestionAnswerDBService() {
        return questionAnswerDBService;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public PolyvLogVideoLable getPolyvLogVideoLable() {
        return polyvLogVideoLable;
    }

    public String getImei() {
        return imei;
    }

    public String getViewerId() {
        return viewerId;
    }

    public String getUserId() {
        return userId;
    }

    /** The address the videos are downloaded from, ending in '/'. */
    public String getVideoServer() {
        return videoServer;
    }

    public void setVideoServer(String videoServer) {
        this.videoServer = videoServer;
    }

    /** The question address; the vid is appended to it. */
    public String getQuestionUrl() {
        return questionUrl;
    }

    public void setQuestionUrl(String questionUrl) {
        this.questionUrl = questionUrl;
    }
}
