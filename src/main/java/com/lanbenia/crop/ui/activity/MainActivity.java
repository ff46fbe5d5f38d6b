/*
 * Home screen that lets the user pick an image and opens one of three crop screens with it, and
 * that also forwards an image handed in by another app. onCreate stores the launching intent's
 * data and type in InitApp. onStart runs after onCreate, reads them back, starts the crop screen
 * whose class name matches the type, clears both values and finishes. The standard and shape
 * buttons open the picker straight away, while the brush button shows a reward ad first. Each
 * picker result is turned into a Uri and passed to the chosen crop activity as intent data.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lanbenia.crop.InitApp;
import com.draveto.module.smartapp.app.QXMainActivity;
import com.draveto.module.smartapp.base.BaseActivity;
import com.lanbenia.crop.R;

import app.picker.PictureUtils;
import app.module.core.promo.dialog.view.PromoDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends QXMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // An image handed in by another app: onStart forwards it to the crop screen its type names.
        InitApp.setSharedUri(getIntent().getData());
        InitApp.setIntentType(getIntent().getType());

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoDialog.show(MainActivity.this);
            }
        });

        findViewById(R.id.btn_standard_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 友盟日志
                logEvent("um_event_standard_cut");
                PictureUtils.selectPictureDefault(MainActivity.this, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first picked item is used, so the picker must return at least
                        // one.
                        LocalMedia localMedia = result.get(0);
                        String wpath = localMedia.getPath();

                        Uri uri;
                        if (wpath.startsWith("/")) {
                            uri = Uri.fromFile(new File(wpath));
                        } else {
                            uri = Uri.parse(wpath);
                        }

                        // 直接跳转编辑裁剪界面
                        Intent intent = new Intent(MainActivity.this, StandardCropActivity.class);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        findViewById(R.id.btn_brush_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only inside the reward ad's onComplete callback, so this crop
                // mode is reached only after the ad completes.
                showRewardAd("ad_reward_precise_cut",new BaseActivity.Callback() {
                    @Override
                    public void onComplete() {
                        // 友盟日志
                        logEvent("um_event_precise_cut");
                        PictureUtils.selectPictureDefault(MainActivity.this, new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                LocalMedia localMedia = result.get(0);
                                String wpath = localMedia.getPath();

                                Uri uri;
                                if (wpath.startsWith("/")) {
                                    uri = Uri.fromFile(new File(wpath));
                                } else {
                                    uri = Uri.parse(wpath);
                                }

                                // 直接跳转编辑裁剪界面
                                Intent intent = new Intent(MainActivity.this, BrushCropActivity.class);
                                intent.setData(uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.btn_path_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 友盟日志
                logEvent("um_event_shape_cut");
                PictureUtils.selectPictureDefault(MainActivity.this, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        LocalMedia localMedia = result.get(0);
                        String wpath = localMedia.getPath();

                        Uri uri;
                        if (wpath.startsWith("/")) {
                            uri = Uri.fromFile(new File(wpath));
                        } else {
                            uri = Uri.parse(wpath);
                        }

                        if (uri != null) {
                            // 直接跳转编辑裁剪界面
                            Intent intent = new Intent(MainActivity.this, PathCropActivity.class);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // The home banner is placed into the ad_container view once all button listeners are set.
        getAdManager().showBanner("ad_banner_homepage",findViewById(R.id.ad_container));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Normal launches carry no type, so onStart returns here and the home screen stays; any
        // non-null type always leads to the redirect below and finish.
        if (InitApp.getIntentType() == null) return;

        // A type string that matches none of the three names falls back to the standard crop
        // screen.
        Class target = StandardCropActivity.class;

        if (InitApp.getIntentType().equals("PathCropActivity")) {
            target = PathCropActivity.class;
        } else if (InitApp.getIntentType().equals("StandardCropActivity")) {
            target = StandardCropActivity.class;
        } else if (InitApp.getIntentType().equals("BrushCropActivity")) {
            target = BrushCropActivity.class;
        }

        // 友盟日志 是否有分享过去的图片
        if (InitApp.getSharedUri() == null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("from", "normal");
            logEventWithParams("um_event_start_from", properties);
        } else {
            Map<String, Object> properties = new HashMap<>();
            properties.put("from", "associate");
            logEventWithParams("um_event_start_from", properties);
        }

        Intent intent = new Intent(MainActivity.this, target);
        // The type string is forwarded as the intent's MIME type; the crop screens read it through
        // getType, and in PathCropActivity a non-null value switches to the outside-app flow.
        intent.setDataAndType(InitApp.getSharedUri(), InitApp.getIntentType());
        // FLAG_ACTIVITY_FORWARD_RESULT sends the result the crop screen sets back to whatever
        // started this activity for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);

        // Clearing the shared values makes a later onStart return early instead of redirecting
        // again.
        InitApp.setSharedUri(null);
        InitApp.setIntentType(null);

        // The home screen closes so that only the crop screen remains to return the result.
        finish();
    }

}
