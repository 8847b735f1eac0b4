/*
 * Tests the question controller against a stub server that serves files under stubs/data as the
 * question URL. Questions for VID are fetched and stored in the question database, and read back
 * from it when the server is down. Scheduling after a seek shows the next due question, pauses the
 * video and calls both question-out listeners, each of which appends to out. Answers are saved
 * with a status through the answer DB service, and the controller seeks the view depending on the
 * answer. setUp starts the server, sets the URL and initializes the database service before any
 * prepareQuestions call.
 */
package com.easefun.polyvsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import com.easefun.polyvsdk.database.DatabaseConfig;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.question.PolyvQuestionController;
import com.easefun.polyvsdk.stub.VideoFileServer;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.vo.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PolyvQuestionControllerTest {
    static final String VID = "v100question";
    Application app = RuntimeEnvironment.getApplication();
    PolyvSDKClient client = PolyvSDKClient.getInstance();
    /**
     * Port 0 picks a free port; the path is relative to the working directory.
     */
    VideoFileServer server = new VideoFileServer("127.0.0.1", 0, new File("stubs/data"));
    PolyvVideoView vv = new PolyvVideoView(app);
    PolyvQuestionController qc = new PolyvQuestionController(vv);
    PolyvVideoVO video = new PolyvVideoVO(VID, true);
    List<Object> out = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        client.setQuestionUrl("http://127.0.0.1:" + server.getListeningPort() + "/uc/exam/get?vid=");
        client.initDatabaseService(app);
        qc.setInteractive(true);
        // Listener 2 is called first with the question object and listener 1 then adds its exam
        // id, so one shown question leaves out as [question, examId].
        qc.setOnQuestionOutListener2(q -> out.add(q));
        qc.setOnQuestionOutListener(q -> out.add(q.getExamId()));
    }

    @After
    public void tearDown() {
        server.stop();
        qc.release();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prepares the questions and returns the exam id of the one shown next. */
    String prepareAndShow() {
        // Seeking to one hour puts playback past every question time, so scheduling shows the
        // first question that is unanswered or whose answer has expired; null means none was
        // shown.
        assertTrue(qc.prepareQuestions("vod", video));
        out.clear();
        vv.seekTo(3600000);
        qc.scheduleNextQuestion();
        idle();
        return out.isEmpty() ? null : (String) out.get(1);
    }

    /**
     * Returns the saved answer status for an exam id, or 0 when none is stored.
     */
    int status(String examId) {
        for (PolyvQuestionAnswerVO a : client.getQuestionAnswerDBService().findByVid(VID))
            if (a.getExamId().equals(examId)) return a.getAnswerStatus();
        return 0;
    }

    @Test
    public void fetchesAndStoresThenReadsStoreAndShowsFirstQuestionAtItsTime() {
        assertTrue(qc.prepareQuestions("vod", video));
        // The stub response holds two questions, and both are stored.
        assertEquals(2, client.getQuestionDBService().listQuestion(VID).size());
        // With the server stopped, the second prepare succeeds from the stored copy.
        server.stop();
        assertTrue(qc.prepareQuestions("vod", video));
        vv.start();
        // At 5000 ms exam1 is due, so it is shown and playback pauses.
        vv.seekTo(5000);
        qc.scheduleNextQuestion();
        idle();
        assertFalse(vv.isPlaying());
        assertEquals("exam1", ((PolyvQuestionVO) out.get(0)).getExamId());
        assertEquals("exam1", out.get(1));
    }

    @Test
    public void answersSeekAndAreSavedWithTheirStatus() {
        assertEquals("exam1", prepareAndShow());
        List<String> tips = new ArrayList<>();
        qc.setOnQuestionAnswerTipsListener(new IPolyvOnQuestionAnswerTipsListener() {
            public void onTips(String msg) { tips.add(msg); }
            public void onTips(String msg, int seek) { tips.add(msg + " " + seek); }
        });
        // With a tips listener set, the wrong answer [1,2] yields the tip text and the seek target
        // 2000 instead of seeking.
        qc.handleChoiceAnswer(Arrays.asList(1, 2));
        idle();
        assertEquals(Arrays.asList("1 + 1 is 2. 2000"), tips);
        qc.setOnQuestionAnswerTipsListener(null);
        // Without a tips listener the wrong answer seeks back to 2000 and resumes, and no status
        // is stored yet.
        qc.handleChoiceAnswer(Arrays.asList(0));
        assertTrue(vv.isPlaying());
        assertEquals(2000, vv.getCurrentPosition());
        assertEquals(0, status("exam1"));
        vv.pause(false);
        // The right answer stores status 2 and resumes at 5000; exam2 then shows, and answering it
        // stores 3 and seeks to 60000.
        qc.handleChoiceAnswer(Arrays.asList(1));
        assertEquals(2, status("exam1"));
        assertTrue(vv.isPlaying());
        assertEquals(5000, vv.getCurrentPosition());
        qc.handleChoiceAnswer(Arrays.asList(0));
        assertEquals(3, status("exam2"));
        assertEquals(60000, vv.getCurrentPosition());
        // With both answered nothing is shown; setting the overdue time to zero makes saved
        // answers expire at once, so exam1 shows again.
        assertNull(prepareAndShow());
        qc.setAnswerOverdueTime(0, 0, 0);
        assertEquals("exam1", prepareAndShow());
        // Resuming without answering stores status 1.
        qc.resumeAfterQuestion();
        assertEquals(1, status("exam1"));
    }

    @Test
    public void submittedAnswerWithoutTipsListenerActsOnTheAnsweredQuestion() {
        assertEquals("exam1", prepareAndShow());
        // submitAnswer acts on the question on screen, exam1, leaving exam2 without a status.
        qc.submitAnswer(true, "");
        assertEquals(2, status("exam1"));
        assertEquals(0, status("exam2"));
        assertTrue(vv.isPlaying());
        assertEquals(5000, vv.getCurrentPosition());
    }

    @Test
    public void answeredQuestionIsLeftOutUntilTheAnswerExpires() {
        // exam1 is saved as answered; the loop backdates that answer to 80 and then 100 minutes
        // old, showing it is still left out at 80 minutes and expired at 100.
        client.getQuestionAnswerDBService().save(new PolyvQuestionAnswerVO(VID, "exam1", 2));
        qc.setAnswerOverdueTime(0, 1, 30);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("polyv_sdk_question_answer.db").getPath(), null, 0);
        for (int minutes : new int[]{80, 100}) {
            // Writes every saved answer's date directly in the database file, in the same
            // DATE_FORMAT the store uses.
            db.execSQL("update question_answer_table set save_date = ?", new Object[]{
                    DatabaseConfig.DATE_FORMAT.format(new Date(System.currentTimeMillis() - minutes * 60000L))});
            assertEquals(minutes == 80 ? "exam2" : "exam1", prepareAndShow());
        }
        db.close();
    }

    @Test
    public void serverDownReportsErrorToBothListenersAndLogs() throws Exception {
        // With the server down, prepare fails; the download dir and context let the error report
        // be written and sent.
        server.stop();
        client.setDownloadDir(new File(app.getCacheDir(), "dl"));
        PolyvLogFile.setContext(app);
        List<Integer> errors = new ArrayList<>();
        qc.setOnVideoPlayErrorListener(r -> errors.add(r.getType().getCode()));
        qc.setOnVideoPlayErrorListener2(errors::add);
        assertFalse(qc.prepareQuestions("vod", video));
        idle();
        // Both error listeners get 30012, one through the reason's type code and one as the plain
        // integer.
        assertEquals(Arrays.asList(30012, 30012), errors);
        assertTrue(PolyvLogFileTest.sent(1).get(0).contains("ConnectException"));
    }
}
