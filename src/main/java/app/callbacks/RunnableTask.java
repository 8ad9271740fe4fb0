/*
 * Runnable whose action depends on mode, with target and payload cast to what that mode needs.
 * Mode 0 evaluates a JavaScript string in a WebView with no result callback, mode 1 tells the
 * scheduler service a job finished without rescheduling it, and any other mode passes a Typeface
 * to a TypefaceConsumer.
 */
package app.callbacks;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.webkit.WebView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class RunnableTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public RunnableTask(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((WebView) target).evaluateJavascript((String) payload, null);
                return;
            case 1: {
                ((JobInfoSchedulerService) target).jobFinished((JobParameters) payload, false);
                return;
            }
            default:
                Typeface typeface = (Typeface) payload;
                ((support.TypefaceConsumer) target).accept(typeface);
                return;
        }
    }
}
