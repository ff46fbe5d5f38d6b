/*
 * Shows a bitmap delivered as a sticky SubmitContentBitmapEvent and shares it through the system
 * chooser. Because the event is sticky, registering in onCreate still delivers an event posted
 * before this screen opened. The handler stores the bitmap and posts the Glide load to the
 * ImageView. Share writes the bitmap to a PNG through ImageUtils.saveBitmap and sends its Uri with
 * ACTION_SEND. Registration ends in onStop, so events after the screen is hidden are not received.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.model.event.SubmitContentBitmapEvent;
import com.lanbenia.crop.R;

import app.media.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareActivity extends BaseActivity {

    public ImageView imageView;
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_submit_show);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageView = findViewById(R.id.img_bitmap);

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = ImageUtils.saveBitmap(ShareActivity.this, bitmap, ".png");

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.app_name)));
            }
        });

        EventBus.getDefault().register(this);// 必须要注册事件才能收到Post过来的消息
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SubmitContentBitmapEvent event) {
        bitmap = event.getBitmap();

        // Posting to the view runs the load on a later pass of its message queue, outside the
        // event dispatch.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        });
    }

    @Override
    public void onStop() {
        // onStop can run more than once while registration happens only in onCreate, so the check
        // avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void loadImage() {
        Glide.with(this).load(bitmap).into(imageView);
    }

}
