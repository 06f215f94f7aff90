/*
 * A callback type with a single method, crashHandler, for implementers to supply.
 */
package cn.ixvito.artlive.logcollector;

public interface CrashHandlerListener {
    void crashHandler();
}
