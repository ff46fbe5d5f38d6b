/*
 * A full-screen, non-cancelable dialog fragment that plays a looping guide video under a title and
 * subtitle. The constructor stores the texts and the crop mode in the arguments. onCreateView
 * reads them back, picks the video by crop mode and starts playback. The dismiss button hands the
 * dialog to the listener, which decides when to close it.
 */
package app.crop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanbenia.crop.R;

public class VideoDialog extends DialogFragment {
    public Context context;
    public String cropMode;
    public String title;
    public String subtitle;
    /**
     * Set only by the five-argument constructor and not kept in arguments.
     */
    public DismissListener listener = null;

    public interface DismissListener {
        void onDismissed(VideoDialog videoDialog);
    }

    /**
     * The system recreates the dialog through this one; onCreateView reads the guide back from the
     * arguments.
     */
    public VideoDialog() {
    }

    /**
     * Also keeps title, subtitle and mode in the arguments, so a recreated dialog shows the same
     * guide.
     */
    public VideoDialog(Context context, String title, String subtitle, String cropMode, DismissListener listener) {
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.listener = listener;
        this.cropMode = cropMode;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putString("cropMode", cropMode);
        setArguments(args);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Only tells the listener; closing is left to the listener. A recreated dialog has no listener
     * and closes itself.
     */
    private void onDismissClick(View v) {
        if (null != listener) {
            listener.onDismissed(this);
        } else {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video, container, false);
        // Reading from the arguments rather than the fields means both the constructor and a
        // system recreation show the same guide. requireArguments throws if no arguments were set.
        title = requireArguments().getString("title");
        subtitle = requireArguments().getString("subtitle");
        cropMode = requireArguments().getString("cropMode");
        ((TextView)view.findViewById(R.id.titleTv)).setText(title);
        ((TextView)view.findViewById(R.id.subtitleTv)).setText(subtitle);

        final VideoView videoView = view.findViewById(R.id.videoView);
        // Places the video surface above its window.
        videoView.setZOrderMediaOverlay(true);
        videoView.setZOrderOnTop(true);
        // This default is used when the mode matches none of the three known values, and
        // standard_crop maps to the same video.
        String url = "https://media.example/help/crop-intro/standard.mp4";
        // cropMode must be non-null here, because equals is called on it.
        if (cropMode.equals("standard_crop")) {
            url = "https://media.example/help/crop-intro/standard.mp4";
        } else if (cropMode.equals("path_crop")) {
            url = "https://media.example/help/crop-intro/draw.mp4";
        } else if (cropMode.equals("brush_crop")) {
            url = "https://media.example/help/crop-intro/pro.mp4";
        }

        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(new MediaController(getActivity()));
        // Playback is started here and again once the player is prepared; looping is set on the
        // prepared player.
        videoView.start();
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            // The window fills the screen with a transparent background, so only the inflated
            // layout is seen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps are blocked, so the dismiss button is the only way the
        // user can leave.
        setCancelable(false);
        view.findViewById(R.id.dismissTv).setOnClickListener(this::onDismissClick);
    }
}
