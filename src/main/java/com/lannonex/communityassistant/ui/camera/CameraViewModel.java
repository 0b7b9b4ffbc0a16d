/*
 * Runs photo post-processing jobs off the main thread and publishes each result on its own
 * LiveData, alongside a shared loading flag. watermarkImage fetches the device location, converts
 * it from WGS84 to GCJ02, reverse-geocodes it and draws address, time, date and weekday onto the
 * bitmap; compressImage scales to a 768-pixel width; the two save methods write the bitmap to the
 * album or to the cache directory. Results are posted with postValue because they arrive on worker
 * or callback threads. Failures post a LiveDataResult carrying a message, plus the original bitmap
 * for watermarking.
 */
package com.lannonex.communityassistant.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.data.model.general.LiveDataResult;
import com.lannonex.communityassistant.data.model.geo.GeoCoder;
import com.lannonex.communityassistant.data.model.geo.GeoResponseWrapper;
import com.lannonex.communityassistant.data.repository.geo.GeoRepository;
import com.lannonex.communityassistant.util.date.DateUtils;
import com.lannonex.communityassistant.util.location.LocationUtils;
import com.lannonex.communityassistant.util.watermark.WatermarkImageMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraViewModel extends ViewModel {
    // 定位组件等会有异步执行的，所以加一个状态用于进度条显示
    private final MutableLiveData<Boolean> mutableLiveDataIsLoading = new MutableLiveData<>();
    
    private final MutableLiveData<LiveDataResult<Bitmap>> mutableLiveDataWatermarkImage = new MutableLiveData<>();
    
    private final MutableLiveData<LiveDataResult<Bitmap>> mutableLiveDataCompressImage = new MutableLiveData<>();
    private final MutableLiveData<LiveDataResult<Bitmap>> mutableLiveDataAlbumImage = new MutableLiveData<>();
    private final MutableLiveData<LiveDataResult<Uri>> mutableLiveDataCacheUri = new MutableLiveData<>();
    
    public void watermarkImage(final Context context, final Bitmap bitmap) {
        mutableLiveDataIsLoading.postValue(true);
        
        // Date, time and weekday are taken when the method is called, before the location lookup,
        // using the default locale and time zone, so the watermark shows the call time.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        String date = sdfDate.format(new Date());
        String time = sdfTime.format(new Date());
        String weekday = DateUtils.getWeekday(new Date(), false);
        
        // 获取当前位置（在线程里运行，不然会阻塞线程）
        new Thread(() -> {
            LocationUtils.getCurrentLocation(new LocationUtils.LocationUpdateCallback() {
                @Override
                public void OnLocationUpdate(Location location) {
                    // The reverse lookup receives the converted GCJ02 coordinates, longitude
                    // first.
                    LocationUtils.Coordinate coordinate = LocationUtils.transformWGS84ToGCJ02(location.getLongitude(), location.getLatitude());
                    // 反向查询坐标对应的地址
                    GeoRepository.getInstance().geoCoder(coordinate.getLongitude(), coordinate.getLatitude(), new Callback<GeoResponseWrapper<GeoCoder>>() {
                        @Override
                        public void onResponse(Call<GeoResponseWrapper<GeoCoder>> call, Response<GeoResponseWrapper<GeoCoder>> response) {
                            // A missing body or missing result is treated the same as onFailure.
                            if (response.body() != null && response.body().getResult() != null) {
                                GeoCoder geoCoder = response.body().getResult();
                                Bitmap targetBitmap = WatermarkImageMaker.makeLocationAndTimeWatermarkedBitmap(context, bitmap, new WatermarkImageMaker.LocationAndTime(
                                        geoCoder.getFormattedAddresses().getRecommend(),
                                        time, date, weekday,
                                        R.drawable.watermark_ic_location
                                ));
                                mutableLiveDataWatermarkImage.postValue(new LiveDataResult<>(targetBitmap));
                            } else {
                                // Error results still carry the original bitmap, so the observer
                                // gets the unmarked photo together with the message.
                                mutableLiveDataWatermarkImage.postValue(new LiveDataResult<>(bitmap, "获取位置失败，请检查网络连接"));
                                mutableLiveDataIsLoading.postValue(false);
                            }
                        }
                        
                        @Override
                        public void onFailure(Call<GeoResponseWrapper<GeoCoder>> call, Throwable t) {
                            mutableLiveDataWatermarkImage.postValue(new LiveDataResult<>(bitmap, "获取位置失败，请检查网络连接"));
                            mutableLiveDataIsLoading.postValue(false);
                        }
                    });
                }
                
                @Override
                public void OnError(String error) {
                    // A location failure also returns the unmarked bitmap, with a message distinct
                    // from the geocoding failures.
                    mutableLiveDataWatermarkImage.postValue(new LiveDataResult<>(bitmap, "获取定位失败，请检查设置"));
                    mutableLiveDataIsLoading.postValue(false);
                }
            });
        }).start();
    }
    
    public void compressImage(Bitmap bitmap) {
        mutableLiveDataIsLoading.postValue(true);
        
        new Thread(() -> {
            // 按横向像素768的比例压缩，传入缩放比
            float scale = 768f / bitmap.getWidth();
            Bitmap compressedImage = WatermarkImageMaker.compressBitmap(bitmap, scale);
            mutableLiveDataCompressImage.postValue(new LiveDataResult<>(compressedImage));
        }).start();
    }
    
    public void saveImageToAlbum(Context context, Bitmap bitmap) {
        mutableLiveDataIsLoading.postValue(true);
        
        new Thread(() -> {
            // 保存到相册
            Uri saveUri = WatermarkImageMaker.saveBitmapToAlbum(context, bitmap, System.currentTimeMillis() + ".jpg");
            if (saveUri != null) {
                // Success publishes the bitmap that was saved, not its Uri.
                mutableLiveDataAlbumImage.postValue(new LiveDataResult<>(bitmap));
            } else {
                mutableLiveDataAlbumImage.postValue(new LiveDataResult<>(null, "保存失败"));
                mutableLiveDataIsLoading.postValue(false);
            }
        }).start();
    }
    
    public void saveImageToCacheDir(Context context, Bitmap bitmap) {
        mutableLiveDataIsLoading.postValue(true);
        
        new Thread(() -> {
            // 保存到缓存目录
            String imageName = System.currentTimeMillis() + ".jpg";
            // deleteOnExit only registers the file for removal when the virtual machine terminates
            // normally.
            File imageFile = new File(context.getCacheDir(), imageName);
            imageFile.deleteOnExit();
            
            // Try-with-resources closes the stream on both outcomes; any exception, including
            // failing to open the file, posts a null Uri with a message.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                // Uri.fromFile yields a file-scheme Uri pointing at the cache file.
                Uri cacheUri = Uri.fromFile(imageFile);
                mutableLiveDataCacheUri.postValue(new LiveDataResult<>(cacheUri));
                
            } catch (Exception e) {
                e.printStackTrace();
                mutableLiveDataCacheUri.postValue(new LiveDataResult<>(null, "保存失败"));
            } finally {
                mutableLiveDataIsLoading.postValue(false);
            }
        }).start();
    }
    
    
    /**
     * The getters hand out the MutableLiveData itself, so callers can both observe and post to it.
     */
    public MutableLiveData<Boolean> getMutableLiveDataIsLoading() {
        return mutableLiveDataIsLoading;
    }
    
    public MutableLiveData<LiveDataResult<Bitmap>> getMutableLiveDataWatermarkImage() {
        return mutableLiveDataWatermarkImage;
    }
    
    public MutableLiveData<LiveDataResult<Bitmap>> getMutableLiveDataCompressImage() {
        return mutableLiveDataCompressImage;
    }
    
    public MutableLiveData<LiveDataResult<Bitmap>> getMutableLiveDataAlbumImage() {
        return mutableLiveDataAlbumImage;
    }
    
    public MutableLiveData<LiveDataResult<Uri>> getMutableLiveDataCacheUri() {
        return mutableLiveDataCacheUri;
    }
}
