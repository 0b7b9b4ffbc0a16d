/*
 * Runs photo work on background threads and hands results to observers through two LiveData
 * holders. makeWatermarkedImage chains a location fix, a coordinate conversion, a
 * reverse-geocoding request and watermark drawing. It then posts either the new image Uri or the
 * source Uri with an error message. compressImages re-encodes a batch of images and posts all
 * output Uris together.
 */
package com.lannonex.communityassistant.ui.webview.viewmodel;

import android.location.Location;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannonex.communityassistant.CommunityAssistantApplication;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.data.model.general.LiveDataResult;
import com.lannonex.communityassistant.data.model.geo.GeoCoder;
import com.lannonex.communityassistant.data.model.geo.GeoResponseWrapper;
import com.lannonex.communityassistant.data.repository.geo.GeoRepository;
import com.lannonex.communityassistant.util.date.DateUtils;
import com.lannonex.communityassistant.util.location.LocationUtils;
import com.lannonex.communityassistant.util.watermark.WatermarkImageMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewViewModel extends ViewModel {

    /**
     * Holds either the watermarked image Uri or, after a location or geocoding failure, the
     * untouched source Uri plus a message, so observers still receive an image they can use.
     */
    private final MutableLiveData<LiveDataResult<Uri>> watermarkedPhotoMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<LiveDataResult<Uri>> getWatermarkedPhotoMutableLiveData() {
        return watermarkedPhotoMutableLiveData;
    }

    private final MutableLiveData<LiveDataResult<List<Uri>>> compressedImageMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<LiveDataResult<List<Uri>>> getCompressedImageMutableLiveData() {
        return compressedImageMutableLiveData;
    }

    /**
     * The date, time and weekday strings are formatted here, before the thread starts, so the
     * watermark shows when the call was made rather than when the location arrives. clarity is
     * passed unchanged to the image maker.
     */
    public void makeWatermarkedImage(Uri sourceUri, int clarity) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String dateString = dateFormat.format(new Date());
        String timeString = timeFormat.format(new Date());
        String weekString = DateUtils.getWeekday(new Date(), false);

        new Thread(() -> LocationUtils.getCurrentLocation(new LocationUtils.LocationUpdateCallback() {
            @Override
            public void OnLocationUpdate(Location location) {
                // The device fix is converted from WGS84 to GCJ02 before geocoding, and the lookup
                // receives the converted longitude and latitude in that order.
                LocationUtils.Coordinate coordinate = LocationUtils.transformWGS84ToGCJ02(location.getLongitude(), location.getLatitude());
                GeoRepository.getInstance().geoCoder(coordinate.getLongitude(), coordinate.getLatitude(), new Callback<GeoResponseWrapper<GeoCoder>>() {
                    @Override
                    public void onResponse(Call<GeoResponseWrapper<GeoCoder>> call, Response<GeoResponseWrapper<GeoCoder>> response) {
                        // A missing body or result is handled like a network failure: the source
                        // image is posted back with the network error message.
                        if (response.body() != null && response.body().getResult() != null) {
                            GeoCoder result = response.body().getResult();

                            Uri output = WatermarkImageMaker.MakeLocationAndTimeWatermarkedImage(CommunityAssistantApplication.getInstance(), sourceUri, new WatermarkImageMaker.LocationAndTime(
                                    result.getFormattedAddresses().getRecommend(),
                                    timeString,
                                    dateString,
                                    weekString,
                                    R.drawable.watermark_ic_location
                            ), clarity);
                            // postValue is used because this runs off the main thread; LiveData
                            // delivers the value to observers on the main thread.
                            watermarkedPhotoMutableLiveData.postValue(new LiveDataResult<>(output));

                        } else {

                            watermarkedPhotoMutableLiveData.postValue(new LiveDataResult<>(sourceUri, "获取位置失败，请检查网络连接"));
                        }
                    }

                    @Override
                    public void onFailure(Call<GeoResponseWrapper<GeoCoder>> call, Throwable t) {

                        watermarkedPhotoMutableLiveData.postValue(new LiveDataResult<>(sourceUri, "获取位置失败，请检查网络连接"));
                    }
                });
            }

            @Override
            public void OnError(String msg) {
                // A location error posts the source image with a different message, one that
                // points to settings instead of the network.
                watermarkedPhotoMutableLiveData.postValue(new LiveDataResult<>(sourceUri, "获取定位失败，请检查设置"));
            }
        })).start();
    }

    /**
     * Files are processed one at a time in list order, so output Uris line up index by index with
     * sourceUris. One result is posted only after the whole batch finishes, and an empty list
     * posts an empty list.
     */
    public void compressImages(List<Uri> sourceUris, int clarity) {
        new Thread(() -> {
            List<Uri> outputUris = new ArrayList<>();
            for (Uri sourceUri : sourceUris) {
                Uri uri = WatermarkImageMaker.compressImage(CommunityAssistantApplication.getInstance(), sourceUri, clarity);
                outputUris.add(uri);
            }
            compressedImageMutableLiveData.postValue(new LiveDataResult<>(outputUris));
        }).start();
    }


}
