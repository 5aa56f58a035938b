/*
 * Lets a seller choose a shop location on a map and save it. Starting coordinates come from the
 * "latitude" and "longitude" extras; a marker is pinned to a screen pixel so that panning moves
 * the map beneath it, and each camera change copies the marker's coordinates into the fields and
 * the two text views. The header's finish button sends those coordinates as strings through
 * ModifyLocationRunnable on the thread pool. mHandler, on the main thread, handles the progress
 * dialog and errors, and on success returns the coordinates with result code 1. The activity's
 * lifecycle calls are passed on to the MapView.
 */
package com.tordevik.youmiyou.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.ModifyLocationRunnable;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONObject;

/**
 * Function:修改地理位置
 */
public class ModifyLocationActivity extends BaseActivity implements AMap.OnMapLoadedListener, View.OnClickListener,
        AMap.OnCameraChangeListener {

    /**
     * Set only after a successful save; LATITUDE and LONGITUDE are the keys both for the incoming
     * extras and for the result.
     */
    public static final int RESULTCODE = 1;
    public static final String LATITUDE = "latitude"; // 纬度
    public static final String LONGITUDE = "longitude"; // 经度

    private static final String TAG = "Activity";

    private AMap aMap;
    private MapView mapView;
    private Context mContext;
    /**
     * Starting position, fixed after onCreate; it places the marker and the first camera move,
     * while latitude and longitude follow the marker.
     */
    private LatLng latlng;
    private Marker marker;
    private double latitude;
    private double longitude;
    private ProgressDialog mProgressDialog;
    private TextView mTvLatitude; // 当前位置纬度
    private TextView mTvLongitude; // 当前位置经度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_location);
        mContext = this;
        // Longitude is read only when the latitude key is present. Without that key, both stay 0.0
        // and the map starts there.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(LATITUDE)) {
                latitude = bundle.getDouble(LATITUDE);
                // If only the latitude key is present, getDouble gives 0.0 for the missing
                // longitude.
                longitude = bundle.getDouble(LONGITUDE);
            }
        }
        // Built before initView, because setUpMap places the marker at it.
        latlng = new LatLng(latitude, longitude);
        Log.i(TAG, "latitude" + latitude + "longitude" + longitude);
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each activity lifecycle call passed on to render and free its
        // resources; the same holds for onPause, onSaveInstanceState and onDestroy below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 初始化界面控件资源
     */
    private void initView(Bundle savedInstanceState) {
        HeaderView headerView = (HeaderView) findViewById(R.id.hv_modify);
        headerView.setTitle(R.string.modify_location);
        headerView.setRightText(R.string.finish);
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives the default cancelled result.
                finish();
            }
        });
        headerView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存到后台
                ModifyLocationRunnable runnable = new ModifyLocationRunnable(latitude + "", longitude + "");
                runnable.setHandler(mHandler);
                ThreadPool.getInstance().runTask(runnable);
            }
        });
        mTvLatitude = (TextView) findViewById(R.id.tv_modify_latitude);
        mTvLongitude = (TextView) findViewById(R.id.tv_modify_longitude);
        mTvLatitude.setText(latitude + "");
        mTvLongitude.setText(longitude + "");
        mapView = (MapView) findViewById(R.id.mv_modify);
        // The MapView's onCreate must run with the saved state before getMap and any use of the
        // map.
        mapView.onCreate(savedInstanceState);
        // Listeners and the marker are set up only when no map is held yet.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Built during construction on the main thread, so results from the pool thread are handled on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessage.MSG_PREPARE: // 显示进度框
                    if (mContext != null) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(mContext);
                        }
                        mProgressDialog.show();
                    }
                    break;
                case HandlerMessage.MSG_FAILURE: // 请求失败
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "请求失败.");
                    break;
                case HandlerMessage.MSG_TIMEOUT: // 网络不通畅
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                case HandlerMessage.MSG_NO_NETWORK: // 网络不通畅
                    dismissProgressDialog();
                    UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                    break;
                case HandlerMessage.MSG_MODIFY_LOCATION_SUCCESS:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
                            UtlsTools.showLongToast(mContext, "修改成功");
                            // The launching intent is reused as the result, so any extras it came
                            // with are returned beside the updated coordinates.
                            Intent intent = getIntent();
                            intent.putExtra(LATITUDE, latitude);
                            intent.putExtra(LONGITUDE, longitude);
                            setResult(RESULTCODE, intent);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 关闭进度框
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void setUpMap() {
        aMap.setOnMapLoadedListener(this); // 设置amap加载成功事件监听器
        aMap.setOnCameraChangeListener(this); // 设置摄像机变动事件监听器
        addMarkerToMap();
    }

    /**
     * 往地图上添加marker
     */
    private void addMarkerToMap() {
        marker = aMap.addMarker(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_shop)).perspective(true)
                .draggable(true));
        // A provisional pixel before layout; onMapLoaded pins the marker again at the map's centre
        // once its size is known.
        marker.setPositionByPixels(400, 400);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Reads the pinned marker rather than the camera target. The value shown and later saved
        // is whatever lies under the pinned pixel.
        latitude = marker.getPosition().latitude;
        longitude = marker.getPosition().longitude;
        mTvLatitude.setText(latitude + "");
        mTvLongitude.setText(longitude + "");
    }

    @Override
    public void onMapLoaded() {
        // Once laid out, the marker is pinned at the map's centre and the camera moved to the shop.
        marker.setPositionByPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        // Moving the camera fires onCameraChange, which copies the marker's coordinates into the
        // fields and text views.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
    }
}
