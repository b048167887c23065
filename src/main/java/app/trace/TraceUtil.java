/*
 * Starts Android trace sections whose names are first shortened to at most 124 characters plus
 * "...".
 */
package app.trace;

import android.os.Trace;

import util.TraceLabels;

/**
 * 与Google提供的Trace相互扩展，增加一些定义
 *
 */
public abstract class TraceUtil implements AutoCloseable {

    /**
     * 手动埋点信息开始
     *
     * @param section 该埋点信息的名称(长度过长的section，会截取前124个字符并追加"...")
     */
    public static void beginSection(String section) {
        // Abbreviation happens before TraceLabels.prepare.
        android.os.Trace.beginSection(TraceLabels.prepare(abbreviateSectionName(section)));
    }

    /**
     * 长度达到124个字符的名称会被截取前124个字符并追加"..."
     */
    public static String abbreviateSectionName(String name) {
        // A 130-character name becomes 127 characters; one of exactly 124 also gains "...".
        return name.length() >= 124 ? name.substring(0, 124) + "..." : name;
    }

}
