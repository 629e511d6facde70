/*
 * Shared logcat wrapper with a current tag and a switch that mutes all output. addTag switches to
 * a new tag and queues it. popTag takes the head of a first-in, first-out queue, which is the
 * oldest queued tag, not the previous one. Each level method routes through output, which drops
 * null messages and all messages while muted.
 */
package cn.talletia.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 日志
 *
 */
public class Logger {

    private static Logger instance = null;

    private String tag = "AUD_logger";
    private boolean visible = true;
    /**
     * The constructor queues the default tag first.
     */
    private Queue<String> queue = new LinkedList<String>();

    public Logger() {
        queue.offer(tag);
    }

    public static Logger getInstance() {
        // Creation runs under the class lock, so concurrent first calls share one instance.
        synchronized (Logger.class) {
            if (instance == null) {
                instance = new Logger();
            }
        }
        return instance;
    }

    public void addTag(String tag) {
        // Passing the current tag again does nothing, so the same tag is not queued twice in a
        // row.
        if (tag != null && !tag.equals(this.tag)) {
            queue.offer(tag);
            this.tag = tag;
        }
    }

    public String currentTag() {
        return tag;
    }

    public void popTag() {
        if (!queue.isEmpty()) {
            // With addTag("A") and addTag("B") the queue is [AUD_logger, A, B]; pops give
            // AUD_logger, then A, then B, after which the tag stays B.
            tag = queue.poll();
        }
    }

    public void setVisible(boolean visiable) {
        this.visible = visiable;
    }

    public void error(String msg) {
        output(Log.ERROR, msg);
    }

    public void warning(String msg) {
        output(Log.WARN, msg);
    }

    public void debug(String msg) {
        output(Log.DEBUG, msg);
    }

    public void infomartion(String msg) {
        output(Log.INFO, msg);
    }

    public void verbose(String msg) {
        output(Log.VERBOSE, msg);
    }

    private void output(int type, String msg) {
        if (msg == null || !visible || msg == null) {
            return;
        }

        Log.println(type, tag, msg);

    }
}
