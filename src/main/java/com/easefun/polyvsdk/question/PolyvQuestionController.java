/*
 * Runs in-video quiz questions for a PolyvVideoView. It builds the pending question list from a
 * local question cache or from the server, drops questions that already have a stored answer, and
 * pops each question when playback reaches its time point. questionList is the shared state: every
 * scheduling and answer method reads element 0 as the current question, and most of them remove it
 * once it is settled. A working order is setInteractive(true) and listener setup, then
 * prepareQuestions or loadQuestions, then scheduleNextQuestion, then one of the answer methods,
 * and finally release. Listener callbacks are posted to the main thread.
 */
package com.easefun.polyvsdk.question;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.QuestionVO;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionanswer.QuestionAnswerDao;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 问答控制器
 */
public class PolyvQuestionController {

    private static final String LOG_TAG = "a";

    /**
     * Player under control: it is paused when a question appears and seeked or restarted after an
     * answer. release sets it to null.
     */
    private PolyvVideoView videoView;

    private IPolyvOnQuestionOutListener onQuestionOutListener = null;
    private IPolyvOnQuestionOutListener2 onQuestionOutListener2 = null;
    private IPolyvOnQuestionAnswerTipsListener onQuestionAnswerTipsListener = null;
    private IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener = null;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2 = null;

    /**
     * Gates loading and scheduling. The default is off, so nothing happens until
     * setInteractive(true) is called.
     */
    private boolean interactiveEnabled = false;
    /**
     * Age limit for cached questions; older rows are deleted before the cache is read. If all
     * three values are <= 0, prepareQuestions bypasses the cache, so questions always come from
     * the server.
     */
    private int overdueDays = 0;
    private int overdueHours = 1;
    private int overdueMinutes = 0;
    /**
     * Age limit for stored answers. If all three are <= 0, prepareQuestions ignores stored answers
     * and every question stays pending. loadQuestions runs the delete whatever the values are.
     */
    private int answerOverdueDays = 0;
    private int answerOverdueHours = 7;
    private int answerOverdueMinutes = 0;
    /**
     * Pending questions; null means none are loaded. Scheduling only looks at element 0, so the
     * order of this list decides which question comes next.
     */
    private List<PolyvQuestionVO> questionList = null;
    /**
     * Created lazily by scheduleNextQuestion. timerTask holds the single pending recheck and is
     * cancelled before a new one is made.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Bound to the main looper, so callbacks run on the UI thread even when they are triggered
     * from the timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PolyvQuestionController(PolyvVideoView videoView) {
        this.videoView = videoView;
    }

    public void clearQuestions() {
        questionList = null;
    }

    /**
     * Rebuilds questionList from the local cache only, with no server fallback and no expiry of
     * questions. Any question whose examId matches a stored answer is left out. Example: cached A,
     * B, C with a stored answer for B gives A, C.
     */
    public void loadQuestions(PolyvVideoVO videoVO) {
        if (videoVO == null)
            return;

        if (!interactiveEnabled || !videoVO.isInteractiveVideo())
            return;

        QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();

        List<PolyvQuestionVO> questionFromDb = questionDBService.listQuestion(videoVO.getVid());

        QuestionAnswerDao answerDBService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();

        // Expired answers are removed before the lookup, so an answer past its age limit no longer
        // hides its question.
        answerDBService.deleteBefore(answerOverdueDays, answerOverdueHours, answerOverdueMinutes);
        List<PolyvQuestionAnswerVO> answerFromDb = answerDBService.findByVid(videoVO.getVid());

        List<PolyvQuestionVO> saveList = new ArrayList<>();
        for (PolyvQuestionVO questionVO : questionFromDb) {
            boolean exists = false;
            for (PolyvQuestionAnswerVO answerVO : answerFromDb) {
                if (questionVO.getExamId().equals(answerVO.getExamId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                saveList.add(questionVO);
            }
        }

        questionList = saveList;
    }

    /**
     * 获取问答，数据库中没有时从服务器获取，获取失败则返回false
     *
     * @return 获取问答是否成功
     */
    public boolean prepareQuestions(@NonNull String videoType, @NonNull PolyvVideoVO videoVO) {
        // When the feature is off or the video is not interactive, there is nothing to prepare, so
        // it returns true and leaves questionList unchanged.
        if (videoVO == null)
            return false;

        //若未开启问答功能，或播放的不是互动视频
        if (!interactiveEnabled || !videoVO.isInteractiveVideo())
            return true;

        QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();

        List<PolyvQuestionVO> questionFromDb = null;
        // Setting all three values to <= 0 bypasses the cache: the empty list forces the server
        // fetch below.
        if (overdueDays <= 0 && overdueHours <= 0 && overdueMinutes <= 0) {
            questionFromDb = new ArrayList<>(0);
        } else {
            // Deleting expired rows first means listQuestion returns only questions inside the age
            // window.
            questionDBService.deleteOverdueQuestion(overdueDays, overdueHours, overdueMinutes);
            questionFromDb = questionDBService.listQuestion(videoVO.getVid());
        }

        List<PolyvQuestionVO> saveList;
        if (questionFromDb.isEmpty()) {
            //从数据库中未取到，则从服务器获取
            ArrayList<String> qosError = new ArrayList<>();
            ArrayList<String> extraInfo = new ArrayList<>();
            List<PolyvQuestionVO> questionListFromServer = fetchQuestions(videoVO.getVid(), qosError, extraInfo);
            // All three fetch attempts failed. It logs, reports to QOS, fires the error callbacks
            // with 30012, hides the buffering view and returns false, keeping the old
            // questionList.
            if (questionListFromServer == null) {
                Log.e(LOG_TAG, "问答错误");

                PolyvQOSAnalytics.error(videoType, videoVO.getVid(), "video_type_question_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());

                //回调问答错误
                notifyVideoPlayError(30012, videoType, videoVO.getVid(), qosError, extraInfo);
                //隐藏缓冲界面
                videoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            }

            // Caching the server result lets the next preparation inside the overdue window skip
            // the network.
            questionDBService.insertQuestionList(questionListFromServer);

            saveList = questionListFromServer;
        } else {
            saveList = questionFromDb;
        }

        QuestionAnswerDao answerDBService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();

        List<PolyvQuestionAnswerVO> answerFromDb = null;
        // With answer expiry disabled, no stored answers are read and nothing is filtered.
        if (answerOverdueDays <= 0 && answerOverdueHours <= 0 && answerOverdueMinutes <= 0) {
            answerFromDb = new ArrayList<>(0);
        } else {
            answerDBService.deleteBefore(answerOverdueDays, answerOverdueHours, answerOverdueMinutes);
            answerFromDb = answerDBService.findByVid(videoVO.getVid());
        }

        if (answerFromDb.isEmpty()) {
            questionList = saveList;
        } else {
            // Keeps only questions without a stored answer with the same examId. Example: A, B
            // with a stored answer for A leaves B.
            List<PolyvQuestionVO> waitAnswerList = new ArrayList<>();
            for (PolyvQuestionVO questionVO : saveList) {
                boolean exists = false;
                for (PolyvQuestionAnswerVO answerVO : answerFromDb) {
                    if (questionVO.getExamId().equals(answerVO.getExamId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    waitAnswerList.add(questionVO);
                }
            }
            questionList = waitAnswerList;
        }
        return true;
    }

    /**
     * 从服务器获取问答，最多尝试三次，都失败则返回null
     *
     * @return 获取问答成功则返回新获取的问答列表，否则返回null
     */
    private List<PolyvQuestionVO> fetchQuestions(String vid, ArrayList<String> qosError, ArrayList<String> extraInfo) {
        // Makes up to three attempts, each with 10000 for both timeout arguments, against the
        // question URL with vid appended. An empty response or a JSONException moves on to the
        // next attempt. The same qosError and extraInfo lists go to every attempt. A non-null but
        // empty parse result counts as success.
        List<PolyvQuestionVO> questionListFromServer = null;
        for (int i = 0; i < 3; i++) {
            String fetchedQuestions = PolyvSDKUtil.getUrl2String(PolyvSDKClient.getInstance().getQuestionUrl() + vid, 10000, 10000, qosError, extraInfo);
            if (TextUtils.isEmpty(fetchedQuestions)) {
                continue;
            }
            try {
                questionListFromServer = PolyvQuestionVO.formatQuestion(fetchedQuestions, false);
            } catch (JSONException e) {
                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
            if (questionListFromServer != null) {
                return questionListFromServer;
            }
        }
        // Reached only when every attempt failed, so the value here is null.
        return questionListFromServer;
    }

    public void scheduleNextQuestion() {
        // Cancelling first keeps at most one recheck pending when this is called again, for
        // example after a seek.
        if (timerTask != null) {
            timerTask.cancel();
        }

        // With neither question listener set, nothing could show a question, so nothing is
        // scheduled.
        if (!hasListeners())
            return;

        if (!interactiveEnabled)
            return;

        // Recreated here after stopTimers has discarded it.
        if (timer == null) {
            timer = new Timer();
        }

        if (questionList == null || questionList.isEmpty()) {
            return;
        }

        PolyvQuestionVO firstQuestion = questionList.get(0);
        int hours = firstQuestion.getHours();
        int minutes = firstQuestion.getMinutes();
        int seconds = firstQuestion.getSeconds();
        int second = PolyvSDKUtil.formatToSecond(hours, minutes, seconds);

        //当前播放时间（秒）
        int currentSecond = videoView.getCurrentPosition() / 1000;

        //当前播放时间小于问答设置时间
        if (currentSecond < second) {
            // Example: question at 90, position 85 gives 5, so a recheck is scheduled. At position
            // 89 the difference is 1, not > 1, so it falls through and shows the question. A
            // position already past the time point also shows it at once.
            long delay = second - currentSecond;
            //若差距小于等于 1 秒，则立即弹出问答
            if (delay > 1) {
                // The task calls this method again on the timer thread and recomputes from the
                // live position, so pauses or seeks made in between are taken into account.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        scheduleNextQuestion();
                    }
                };
                timer.schedule(timerTask, delay);
                return;
            }
        }

        //暂停视频
        videoView.pause(true);

        notifyQuestionOut(firstQuestion);
    }

    /**
     * 处理回答
     *
     * @param isCorrect true：回答正确
     * @param analysis  解析
     */
    public void submitAnswer(boolean isCorrect, String analysis) {
        // The caller has already judged correctness; this method records the outcome for the head
        // question and moves playback.
        if (questionList == null || questionList.isEmpty()) {
            return;
        }

        PolyvQuestionVO currentQuestion = questionList.get(0);

        int type = currentQuestion.getType();
        //类型为 1 的问答直接记录并继续播放
        if (type == 1) {
            PolyvQuestionAnswerVO answerVO = new PolyvQuestionAnswerVO(currentQuestion.getVid(), currentQuestion.getExamId(), 2);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().save(answerVO);

            //跳到问答的时间点继续播放
            int second = PolyvSDKUtil.formatToSecond(currentQuestion.getHours(), currentQuestion.getMinutes(), currentQuestion.getSeconds());
            videoView.seekTo(second * 1000);
            videoView.start();

            questionList.remove(0);
            return;
        }

        // A correct answer is stored with status 2 and dropped. A wrong answer keeps the question
        // when wrongTime >= 0 so seekToWrongTime can still read it as the head.
        if (isCorrect) {
            //保存答案为已回答的正确答案
            PolyvQuestionAnswerVO answerVO = new PolyvQuestionAnswerVO(currentQuestion.getVid(), currentQuestion.getExamId(), 2);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().save(answerVO);
            //从内存中删除问答
            questionList.remove(0);
        } else {
            //答错时若答错跳转时间小于 0 则删除当前问答，否则暂不删除
            if (currentQuestion.getWrongTime() < 0) {
                questionList.remove(0);
            }
        }

        // Without a tips listener, the controller moves playback itself. Correct: seek to the
        // point and play. Wrong with wrongTime < 0: seek to the point and stay paused. Wrong
        // otherwise: seekToWrongTime.
        if (onQuestionAnswerTipsListener == null) {
            if (isCorrect || currentQuestion.getWrongTime() < 0) {
                //问答已删除，跳到它的时间点，答对时继续播放
                videoView.seekTo(PolyvSDKUtil.formatToSecond(currentQuestion.getHours(), currentQuestion.getMinutes(), currentQuestion.getSeconds()) * 1000);
                if (isCorrect)
                    videoView.start();
            } else {
                seekToWrongTime();
            }
            return;
        }

        //回调答案
        notifyAnswerTips(analysis, !isCorrect && currentQuestion != null ? currentQuestion.getWrongTime() * 1000 : 0);
    }

    /**
     * 处理回答，同 {@link #submitAnswer(boolean, String)}
     *
     * @param isCorrect true：回答正确
     * @param analysis  解析
     */
    public void handleAnswer(boolean isCorrect, String analysis) {
        // Same behaviour as submitAnswer.
        submitAnswer(isCorrect, analysis);
    }

    /**
     * 提交无答案
     */
    public void submitNoAnswer() {
        // With an empty selection, a type 1 question is still recorded and resumed. Other types
        // return early and leave the question on screen.
        handleChoiceAnswer(new ArrayList<Integer>(0));
    }

    /**
     * 处理选项回答
     *
     * @param selectedChoiceList 选中的选项列表(从0开始)
     */
    public void handleChoiceAnswer(@NonNull List<Integer> selectedChoiceList) {
        if (questionList == null || questionList.size() == 0) {
            return;
        }

        PolyvQuestionVO currentQuestion = questionList.get(0);

        int type = currentQuestion.getType();
        //类型为 1 的问答直接记录并继续播放
        if (type == 1) {
            PolyvQuestionAnswerVO answerVO = new PolyvQuestionAnswerVO(currentQuestion.getVid(), currentQuestion.getExamId(), 2);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().save(answerVO);

            //跳到问答的时间点继续播放
            int second = PolyvSDKUtil.formatToSecond(currentQuestion.getHours(), currentQuestion.getMinutes(), currentQuestion.getSeconds());
            videoView.seekTo(second * 1000);
            videoView.start();

            questionList.remove(0);
            return;
        }

        //未回答
        if (selectedChoiceList.isEmpty())
            return;

        //正确答案的选项列表
        List<QuestionVO.ChoicesVO> choicesVOList = currentQuestion.getChoicesList();
        // Collects the zero-based indices whose choice has getRightAnswer() == 1.
        List<Integer> correctChoiceList = new ArrayList<>();
        int checkIndex = 0;
        for (QuestionVO.ChoicesVO choicesVO : choicesVOList) {
            if (choicesVO.getRightAnswer() == 1) {
                //存在正确答案
                correctChoiceList.add(checkIndex);
            }
            checkIndex++;
        }
        // An answer is correct only as an exact match: the same count, and every correct index
        // selected. Example: correct {0,2}. {2,0} is correct, {0} fails on size, and {0,1} fails
        // because 2 is missing.
        boolean isCorrect = true;
        //选项长度不一致 或 有正确选项未被选中
        if (correctChoiceList.size() != selectedChoiceList.size()) {
            isCorrect = false;
        } else {
            for (int correctChoice : correctChoiceList) {
                boolean exists = false;
                for (int selectedChoice : selectedChoiceList) {
                    if (correctChoice == selectedChoice) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    isCorrect = false;
                    break;
                }
            }
        }

        // A correct answer is stored with status 2, resumes from the question point and drops the
        // question.
        if (isCorrect) {
            PolyvQuestionAnswerVO answerVO = new PolyvQuestionAnswerVO(currentQuestion.getVid(), currentQuestion.getExamId(), 2);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().save(answerVO);

            int second = PolyvSDKUtil.formatToSecond(currentQuestion.getHours(), currentQuestion.getMinutes(), currentQuestion.getSeconds());
            videoView.seekTo(second * 1000);
            videoView.start();

            //从内存中删除问答
            questionList.remove(0);
        } else {
            //回答错误并且没有答案解析
            if (TextUtils.isEmpty(currentQuestion.getAnswer())) {
                seekToWrongTime();
                return;
            }

            if (onQuestionAnswerTipsListener == null) {
                seekToWrongTime();
                return;
            }

            //回调答案解析
            notifyAnswerTips(currentQuestion.getAnswer(), currentQuestion.getWrongTime() * 1000);
        }
    }

    /**
     * 回答错误后，按问答的设置跳转播放位置
     */
    public void seekToWrongTime() {
        // Acts on the head question, which the wrong-answer paths leave in place before calling
        // here.
        if (questionList == null || questionList.isEmpty()) {
            return;
        }

        PolyvQuestionVO currentQuestion = questionList.get(0);
        //问答的时间点（毫秒）
        int millisecond = PolyvSDKUtil.formatToSecond(currentQuestion.getHours(), currentQuestion.getMinutes(), currentQuestion.getSeconds()) * 1000;

        // A skippable question is stored with status 3, playback resumes from its point, and the
        // question is dropped.
        if (currentQuestion.isSkip()) {
            PolyvQuestionAnswerVO answerVO = new PolyvQuestionAnswerVO(currentQuestion.getVid(), currentQuestion.getExamId(), 3);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().save(answerVO);

            //从问答的时间点开始播放
            videoView.seekTo(millisecond);
            videoView.start();

            //从内存中删除问答
            questionList.remove(0);
        } else {
            //答错跳转时间小于 0，则跳到问答的时间点，不继续播放
            if (currentQuestion.getWrongTime() < 0) {
                videoView.seekTo(millisecond);
            } else {
                //跳到答错跳转时间开始播放
                videoView.seekTo(currentQuestion.getWrongTime() * 1000);
                videoView.start();
            }
        }
    }

    /**
     * 继续播放
     */
    public void resumeAfterQuestion() {
        if (questionList == null || questionList.isEmpty()) {
            return;
        }

        // Removes the head and stores it with status 1, then resumes playback from the question's
        // time point.
        PolyvQuestionVO currentQuestion = questionList.remove(0);

        PolyvQuestionAnswerVO answerVO = new PolyvQuestionAnswerVO(currentQuestion.getVid(), currentQuestion.getExamId(), 1);
        PolyvSDKClient.getInstance().getQuestionAnswerDBService().save(answerVO);

        //从问答的时间点开始播放
        int second = PolyvSDKUtil.formatToSecond(currentQuestion.getHours(), currentQuestion.getMinutes(), currentQuestion.getSeconds());
        videoView.seekTo(second * 1000);
        videoView.start();
    }

    /**
     * 设置是否开启问答功能
     *
     * @param interactiveEnabled true：开启，false：不开启【默认】
     */
    public void setInteractive(boolean interactiveEnabled) {
        this.interactiveEnabled = interactiveEnabled;
    }

    /**
     * 设置问答的过期时间，默认为 0 天 1 小时 0 分
     *
     * @param overdueDays    过期天数，三项均小于等于 0 时不读取本地问答
     * @param overdueHours   过期小时数
     * @param overdueMinutes 过期分钟数
     */
    public void setOverdueTime(int overdueDays, int overdueHours, int overdueMinutes) {
        // Read on the next prepareQuestions call; the default is 0 days, 1 hour, 0 minutes.
        this.overdueDays = overdueDays;
        this.overdueHours = overdueHours;
        this.overdueMinutes = overdueMinutes;
    }

    /**
     * 设置答案的过期时间，默认为 0 天 7 小时 0 分
     *
     * @param answerOverdueDays    过期天数，三项均小于等于 0 时不读取本地答案
     * @param answerOverdueHours   过期小时数
     * @param answerOverdueMinutes 过期分钟数
     */
    public void setAnswerOverdueTime(int answerOverdueDays, int answerOverdueHours, int answerOverdueMinutes) {
        // Read by prepareQuestions and loadQuestions; the default is 0 days, 7 hours, 0 minutes.
        this.answerOverdueDays = answerOverdueDays;
        this.answerOverdueHours = answerOverdueHours;
        this.answerOverdueMinutes = answerOverdueMinutes;
    }

    /**
     * 设置问答对外部的监听器
     *
     * @param listener 通知绑定的监听器
     */
    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener listener) {
        onQuestionOutListener = listener;
    }

    /**
     * 设置问答对外部的监听器2
     *
     * @param listener 通知绑定的监听器
     */
    public void setOnQuestionOutListener2(IPolyvOnQuestionOutListener2 listener) {
        onQuestionOutListener2 = listener;
    }

    /**
     * 设置问答提示对外部的监听器
     *
     * @param listener 通知绑定的监听器
     */
    public void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener) {
        onQuestionAnswerTipsListener = listener;
    }

    /**
     * 设置加载视频异常信息对外部的监听器
     *
     * @param listener 通知绑定的监听器
     */
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener listener) {
        onVideoPlayErrorListener = listener;
    }

    /**
     * 设置加载视频异常2信息对外部的监听器
     *
     * @param listener 通知绑定的监听器
     */
    public void setOnVideoPlayErrorListener2(IPolyvOnVideoPlayErrorListener2 listener) {
        onVideoPlayErrorListener2 = listener;
    }

    /**
     * 通知问答
     */
    private void notifyQuestionOut(@NonNull final PolyvQuestionVO questionVO) {
        // The second listener receives the question object as is. The first receives the copy made
        // by PolyvQuestionVO.copyToQuestion.
        notifyQuestionOut2(questionVO);

        if (onQuestionOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because a setter may clear the listener
                    // between posting and running.
                    if (onQuestionOutListener != null)
                        onQuestionOutListener.onOut(PolyvQuestionVO.copyToQuestion(questionVO));
                }
            });
        }
    }

    /**
     * 通知问答
     */
    private void notifyQuestionOut2(@NonNull final PolyvQuestionVO questionVO) {
        if (onQuestionOutListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionOutListener2 != null)
                        onQuestionOutListener2.onOut(questionVO);
                }
            });
        }
    }

    /**
     * 通知答案提示(有跳转时间)
     */
    private void notifyAnswerTips(@NonNull final String analysis, final int timeInMillisecond) {
        if (onQuestionAnswerTipsListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionAnswerTipsListener != null) {
                        // Zero or more selects the two-argument onTips, including the 0 sent for
                        // correct answers. A negative value selects the one-argument form.
                        if (timeInMillisecond >= 0) {
                            onQuestionAnswerTipsListener.onTips(analysis, timeInMillisecond);
                        } else {
                            onQuestionAnswerTipsListener.onTips(analysis);
                        }
                    }
                }
            });
        }
    }

    /**
     * 通知加载视频异常
     */
    private void notifyVideoPlayError(final int errorCode, final String source, final String fileName, List<String> qosError, List<String> extraInfo) {
        // Both error listeners are notified through posts. The log file call at the end runs right
        // away on the calling thread.
        notifyVideoPlayError2(errorCode);

        if (onVideoPlayErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener != null)
                        onVideoPlayErrorListener.onVideoPlayError(new IjkVideoView.ErrorReason(IjkVideoView.ErrorReason.ErrorType.getErrorType(errorCode)));
                }
            });
        }
        PolyvLogFile.extractLogcat2File(source, fileName, qosError, extraInfo);//保存日志到文件
    }

    /**
     * 通知加载视频异常
     */
    private void notifyVideoPlayError2(final int errorType) {
        if (onVideoPlayErrorListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener2 != null)
                        onVideoPlayErrorListener2.onVideoPlayError(errorType);
                }
            });
        }
    }

    /**
     * Only the question-out listeners count; scheduleNextQuestion needs one of them to do
     * anything.
     */
    private boolean hasListeners() {
        return onQuestionOutListener != null || onQuestionOutListener2 != null;
    }

    /**
     * Both objects are set to null, so the next scheduleNextQuestion creates a fresh Timer.
     */
    public void stopTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void release() {
        stopTimers();

        if (handler != null) {
            // Drops posted callbacks that have not run yet, so none of them fire after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        
        videoView = null;

        onQuestionOutListener = null;
        onQuestionAnswerTipsListener = null;
        onVideoPlayErrorListener = null;
        onVideoPlayErrorListener2 = null;

        clearQuestions();
    }
}
