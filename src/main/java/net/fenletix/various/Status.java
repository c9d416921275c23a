/*
 * Asks a server, one request at a time, whether the app may continue and which message to show.
 * check posts app and device details as form parameters through ExecuteUrlAsync; the reply arrives
 * in setHtml, which parses availability, message and message type, notifies the stored UpdateMe
 * and lets the next check run. The single shared instance keeps these results for the getters.
 */
package net.fenletix.various;

import android.net.Uri;

import net.fenletix.text.TextUtils;
import net.fenletix.utils.Miscellaneous;
import net.fenletix.utils.MyLog;
import net.fenletix.web.ExecuteUrlAsync;
import net.fenletix.web.HtmlAsync;
import net.podcast.utils.UpdateMe;

public final class Status implements HtmlAsync {

    private final String className = this.getClass().getName();

    public final static String TYPE_T = "t";
    public final static String TYPE_I = "i";
    public final static String TYPE_S = "s";
    private static Status instance = new Status();
    private boolean available = false;
    private String completeMsg, msg, msgType;

    public final static String CONTINUE = "continue";
    private boolean isConnectionError;
    private UpdateMe updateMe;

    private boolean isChecking = false;

    private String typePrefix = "type_";

    private Status() {
    }

    public synchronized void check(String url, String vName, String osVersion, String appId,
                                   String model, UpdateMe updateMe) {
        // While a request is pending, further calls send nothing and only store their UpdateMe if
        // none is set yet.
        if (!this.isChecking) {
            this.isChecking = true;
            this.isConnectionError = false;
            this.updateMe = updateMe;
            ExecuteUrlAsync exe = new ExecuteUrlAsync(url, this);
            exe.setPostParameters("app_version=" + Uri.encode(vName) + "&android_version=" + Uri.encode(osVersion)
                    + "&app_id=" + Uri.encode(appId) + "&model=" + Uri.encode(model));
            exe.setTimeout(10000);
            exe.doIt();
        } else if (this.updateMe == null)
            this.updateMe = updateMe;
    }

    public static Status getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isConnectionError() {
        return isConnectionError;
    }

    public String getCompleteMsg() {
        return completeMsg;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgType() {
        return msgType;
    }

    @Override
    public void setHtml(String html, String url, String type, int rc) {
        try {
            // A null reply marks a connection error and leaves the earlier parsed fields as they
            // were.
            if (html != null) {
                completeMsg = html.trim();
                this.available = completeMsg.startsWith(Status.CONTINUE);
                String msgSub = TextUtils.getSubstring(this.completeMsg, typePrefix, null);
                msgType = null;
                // The type is read from the text TextUtils.getSubstring takes after "type_": a
                // leading "t ", "i " or "s " picks TYPE_T, TYPE_I or TYPE_S.
                if (!Miscellaneous.isEmpty(msgSub)) {
                    if (msgSub.startsWith(Status.TYPE_T + " ")) msgType = Status.TYPE_T;
                    else if (msgSub.startsWith(Status.TYPE_I + " ")) msgType = Status.TYPE_I;
                    else if (msgSub.startsWith(Status.TYPE_S + " ")) msgType = Status.TYPE_S;
                }
                // msg is what getSubstring takes after the type letter and its space; with no
                // type, after "continue " when available, else the whole trimmed reply.
                if (msgType != null)
                    msg = TextUtils.getSubstring(msgSub, msgType + " ", null);
                else if (this.isAvailable())
                    msg = TextUtils.getSubstring(this.completeMsg, Status.CONTINUE + " ", null);
                else msg = completeMsg;
            } else isConnectionError = true;
            // The listener gets null in both the reply and error cases, and isChecking is cleared
            // only after it returns.
            if (updateMe != null)
                updateMe.ready(null);
            this.isChecking = false;
        } catch (Throwable t) {
            MyLog.e(className, "setHtml", t);
        }
    }

}
