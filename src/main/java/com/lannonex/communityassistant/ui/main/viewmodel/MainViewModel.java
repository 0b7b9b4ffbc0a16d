/*
 * Checks the app package and the H5 bundle against remote version records, and downloads an update
 * file, reporting every outcome through three LiveData fields that the UI observes. Each check
 * asks VersionRepository for a wrapped VersionInfo and compares it with the caller's local version
 * string through VersionCode. It posts a VersionUpdate only when the remote version is newer.
 * downloadUpdate streams the response body to disk on its own thread and reports percentages, the
 * final path or an Error through one progress stream. The calls are independent, and nothing ties
 * a download to an earlier check.
 */
package com.lannonex.communityassistant.ui.main.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannonex.communityassistant.data.model.request.ResponseWrapper;
import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.model.version.VersionDownloadProgress;
import com.lannonex.communityassistant.data.model.version.VersionInfo;
import com.lannonex.communityassistant.data.model.version.VersionUpdate;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainViewModel extends ViewModel {
    /**
     * Receives a VersionUpdate when the remote app version is newer, or null on failure or an
     * empty body; it is left unchanged when the app is already current.
     */
    private final MutableLiveData<VersionUpdate> versionUpdateAppMutableLiveData = new MutableLiveData<>();
    /**
     * Same contract as the app field, for the H5 check.
     */
    private final MutableLiveData<VersionUpdate> versionUpdateH5MutableLiveData = new MutableLiveData<>();
    /**
     * One stream carries three kinds of VersionDownloadProgress: a percentage per chunk, the saved
     * path on completion, or an Error.
     */
    private final MutableLiveData<VersionDownloadProgress> versionDownloadProgressMutableLiveData = new MutableLiveData<>();
    private final VersionRepository versionRepository = VersionRepository.getInstance();

    public void checkAppVersion(String versionCodeLocal) {
        versionRepository.getAppVersion(new Callback<ResponseWrapper<VersionInfo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<VersionInfo>> call, Response<ResponseWrapper<VersionInfo>> response) {
                // A missing body or missing data counts as failure and posts null, so observers
                // can tell "could not check" (null) from "no update" (nothing posted).
                if (response.body() != null && response.body().getData() != null) {
                    VersionInfo remote = response.body().getData();
                    VersionCode r = new VersionCode(remote.getVersionNumber());
                    VersionCode l = new VersionCode(versionCodeLocal);
                    // Only a strictly older local version triggers an update; an equal or newer
                    // one leaves the LiveData untouched.
                    if (l.compareTo(r) < 0) {
                        versionUpdateAppMutableLiveData.setValue(new VersionUpdate(remote.getVersionNumber(), remote.getHintRemark(), remote.getVersionLink(), remote.getForceUpdate()));
                    }
                } else {
                    versionUpdateAppMutableLiveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<VersionInfo>> call, Throwable t) {
                versionUpdateAppMutableLiveData.setValue(null);
            }
        });
    }

    public void checkH5Version(String versionCodeLocal) {
        versionRepository.getH5Version(new Callback<ResponseWrapper<VersionInfo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<VersionInfo>> call, Response<ResponseWrapper<VersionInfo>> response) {
                if (response.body() != null && response.body().getData() != null) {
                    VersionInfo remote = response.body().getData();
                    // String.replace removes every 'v', so a remote "v1.2.4" is compared as
                    // "1.2.4", while the posted VersionUpdate keeps the original string.
                    VersionCode r = new VersionCode(remote.getVersionNumber().replace("v", ""));
                    // The local value also loses any double quotes, so a quoted "v1.2.3" is
                    // compared as 1.2.3.
                    VersionCode l = new VersionCode(versionCodeLocal.replaceAll("\"", "").replace("v", ""));
                    if (l.compareTo(r) < 0) {
                        versionUpdateH5MutableLiveData.setValue(new VersionUpdate(remote.getVersionNumber(), remote.getHintRemark(), remote.getVersionLink(), remote.getForceUpdate()));
                    }
                } else {
                    versionUpdateH5MutableLiveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<VersionInfo>> call, Throwable t) {
                versionUpdateH5MutableLiveData.setValue(null);
            }
        });
    }

    public void downloadUpdate(String downloadUrl, String saveTo) {
        versionRepository.downloadUpdate(downloadUrl, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    // Copying the body blocks on network reads, so it runs on a separate thread;
                    // results leave through postValue because LiveData allows setValue only on the
                    // main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            OutputStream fos = null;
                            InputStream is = response.body().byteStream();
                            // OkHttp reports -1 here when the response carries no length.
                            long contentLength = response.body().contentLength();
                            try {
                                File f = new File(saveTo);
                                if (!f.getParentFile().exists())
                                    f.getParentFile().mkdirs();
                                if (f.exists()) {
                                    f.delete();
                                }
                                fos = new FileOutputStream(f);

                                // Reads 1 KB at a time and posts after every chunk; LiveData
                                // delivers only the latest of posts that arrive before the main
                                // thread runs, so observers may skip percentages.
                                byte[] buffer = new byte[1024];
                                int count = 0;
                                long total = 0;
                                int progress = 0;

                                count = is.read(buffer);
                                while (count != -1) {
                                    fos.write(buffer, 0, count);
                                    total += count;
                                    // 无长度（分块传输）时进度为0
                                    progress = contentLength > 0 ? (int) (100 * total / contentLength) : 0;
                                    // The percentage above multiplies before dividing, in long
                                    // arithmetic: 1,024,000 of 2,048,000 bytes gives 50, whereas
                                    // dividing first would give 0 until the last byte.
                                    versionDownloadProgressMutableLiveData.postValue(new VersionDownloadProgress(progress));
                                    count = is.read(buffer);
                                }
                                // Posting the path signals completion; it is sent only after the
                                // loop reaches end of stream.
                                versionDownloadProgressMutableLiveData.postValue(new VersionDownloadProgress(saveTo));
                            } catch (Exception e) {
                                // Any exception from creating, opening or writing the file ends
                                // the download and posts an Error carrying its message.
                                versionDownloadProgressMutableLiveData.postValue(new VersionDownloadProgress(new Error(e.getMessage())));
                                e.printStackTrace();
                            } finally {
                                // Both streams are closed on every path; closing the body's stream
                                // also releases the HTTP response.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                } else {
                    // HTTP错误（如404）没有内容
                    versionDownloadProgressMutableLiveData.postValue(new VersionDownloadProgress(new Error(response.message())));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures where no response arrived at all post an Error with the throwable's
                // message.
                versionDownloadProgressMutableLiveData.postValue(new VersionDownloadProgress(new Error(t.getMessage())));
            }
        });
    }

    /**
     * Observers subscribe to these same instances for the ViewModel's lifetime.
     */
    public MutableLiveData<VersionUpdate> getVersionUpdateAppMutableLiveData() {
        return versionUpdateAppMutableLiveData;
    }

    public MutableLiveData<VersionDownloadProgress> getVersionDownloadProgressMutableLiveData() {
        return versionDownloadProgressMutableLiveData;
    }

    public MutableLiveData<VersionUpdate> getVersionUpdateH5MutableLiveData() {
        return versionUpdateH5MutableLiveData;
    }
}
