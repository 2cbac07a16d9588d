/*
 * Runs a BasicApplication subclass whose initApplication queues five tasks in NlTaskManager. The
 * tests check which tasks ran and on which thread, and how ActivityManage tracks activities and
 * the background state. Robolectric builds App before each test, so RAN is cleared there and
 * refilled as the tasks run. drainQueue runs after every test, readying the held task so that it
 * and the task behind it run before the next test.
 */
package com.ralrario.foundation.application;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.ralrario.foundation.launch.*;
import com.ralrario.insapp.testing.Rn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BasicApplicationTest.App.class)
public class BasicApplicationTest {
    /**
     * A concurrent map, because the pooled task writes its thread name from a worker thread.
     */
    static final Map<String, String> RAN = new ConcurrentHashMap<>();
    static Task held;

    static class Task extends BaseTask {
        final String name;
        volatile boolean ready;

        Task(String name, boolean ready) {
            this.name = name;
            this.ready = ready;
        }

        @Override
        public void call(Function3<? super String, ? super String, ? super String, Unit> over) {
            RAN.put(name, Thread.currentThread().getName());
        }

        @Override
        public InitThread getInitThread() {
            return name.equals("pooled") ? InitThread.SUB_THREAD : InitThread.MAIN_THREAD;
        }

        @Override
        public InitProcess getInitProcess() {
            return name.equals("remote") ? new InitProcess("com.ralrario.insapp:remote") : InitProcess.Companion.getAnyProcess();
        }

        @Override
        public boolean isReady() {
            return ready;
        }
    }

    public static class App extends BasicApplication {
        @Override
        public void initApplication() {
            RAN.clear();
            held = new Task("held", false);
            // The tasks are queued in this order; behind sits after held, so it cannot run until
            // held is ready.
            NlTaskManager.Companion.getInstance().addTask(new Task("main", true)).addTask(new Task("pooled", true))
                    .addTask(new Task("remote", true)).addTask(held).addTask(new Task("behind", true));
        }

        @Override
        public List<BaseTask> getInitTasks() {
            return null;
        }

        @Override
        public void initComponent(Application application) { }
    }

    public static class Other extends Activity { }

    @After
    public void drainQueue() {
        held.ready = true;
        NlTaskManager.Companion.getInstance().start();
    }

    @Test
    public void launchTasksRunByThreadAndReadiness() {
        // The main-thread task has already run on the test's thread by the time the test starts.
        assertEquals(Thread.currentThread().getName(), RAN.get("main"));
        assertTrue(Rn.await(() -> RAN.get("pooled")).startsWith("ZljTaskManager-thread-"));
        // remote is bound to the :remote process, which is not this one; held is not ready, and
        // behind waits in the queue after it.
        assertFalse(RAN.containsKey("remote") || RAN.containsKey("held") || RAN.containsKey("behind"));
        drainQueue();
        assertTrue(RAN.containsKey("held") && RAN.containsKey("behind"));
    }

    @Test
    public void activitiesAreTrackedWhileAlive() {
        // Clears activities left tracked by earlier code, so the assertions see only the ones
        // built here.
        ActivityManage.INSTANCE.finishAllActivity();
        App app = (App) RuntimeEnvironment.getApplication();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Other> second = Robolectric.buildActivity(Other.class).setup();
        assertFalse(app.isBackground());
        assertSame(second.get(), ActivityManage.INSTANCE.currentActivity());
        // Destroying the newest activity makes the one before it current again.
        second.pause().stop().destroy();
        assertSame(first.get(), ActivityManage.INSTANCE.currentActivity());
        ActivityController<Other> third = Robolectric.buildActivity(Other.class).setup();
        // Finishes each tracked activity that is not an Other, which here is only first, and keeps
        // third current.
        ActivityManage.INSTANCE.finishOtherActivity(Other.class);
        assertTrue(first.get().isFinishing());
        assertSame(third.get(), ActivityManage.INSTANCE.currentActivity());
        // Tracking is empty right after this call, although the controllers have destroyed neither
        // activity.
        ActivityManage.INSTANCE.finishAllActivity();
        assertNull(ActivityManage.INSTANCE.currentActivity());
        // The app reports background only after the two activities still started, first and third,
        // are stopped.
        first.pause().stop();
        third.pause().stop();
        assertTrue(app.isBackground());
    }
}
