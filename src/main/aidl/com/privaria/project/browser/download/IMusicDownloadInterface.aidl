package com.privaria.project.browser.download;

interface IMusicDownloadInterface {
    void downloadTrack(int trackId, String trackUrl, int easyGameId);
    int[] getCurrentDownloadList();
    int getDownloadProgress(int trackId);
    int getDownloadStatus(int trackId);
    void pauseResumeDownload(int trackId);
    void deleteDownload(int trackId);
}
