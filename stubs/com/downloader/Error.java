// Stand-in for PRDownloader (com.downloader), which no registry serves: a small working replacement on OkHttp.
package com.downloader;

public class Error {
    private boolean serverError, connectionError;
    private int responseCode;

    public boolean isServerError() {
        return serverError;
    }

    public void setServerError(boolean serverError) {
        this.serverError = serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
