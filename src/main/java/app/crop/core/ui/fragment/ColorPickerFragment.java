/*
 * Shows a horizontal row of nine fixed swatches and reports a tapped colour to a listener, as an
 * ARGB int, with the action number the fragment was created with. newInstance stores that action
 * in the arguments. onViewCreated reads it back, resolves each colour resource and binds the
 * values through BaseRecyclerAdapter. The listener is read only when a tap fires, so setListener
 * may be called at any time before then.
 */
package app.crop.core.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.crop.R;

import java.util.ArrayList;
import java.util.List;

import app.picker.adapter.BaseRecyclerAdapter;
import app.picker.adapter.BaseViewHolder2;

/**
 * A row of colour swatches; a tap reports the colour with this page's action (1 for the text
 * background, 0 for the text).
 */
public class ColorPickerFragment extends Fragment {
    /**
     * Swatches appear on screen in this array's order, and a list position maps back to the same
     * index.
     */
    private static final int[] COLORS = {R.color.black, R.color.white, R.color.color_red, R.color.color_orange,
            R.color.color_yellow, R.color.color_green, R.color.color_cyan, R.color.color_deep_blue, R.color.color_violet};

    public interface ColorListener {
        void applyColor(int action, int color);
    }

    private ColorListener listener;

    public ColorPickerFragment() {
        super(R.layout.fragment_color_picker);
    }

    /**
     * Use this factory: onViewCreated reads the action with requireArguments, which throws if the
     * fragment was built by the bare constructor without arguments.
     */
    public static ColorPickerFragment newInstance(int action) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int action = requireArguments().getInt("action");
        List<Integer> colors = new ArrayList<>();
        for (int color : COLORS) {
            // Resource ids become colour ints here, so the adapter items and the value passed to
            // applyColor are colours, not ids.
            colors.add(ContextCompat.getColor(requireContext(), color));
        }
        // The layout's root view must itself be the RecyclerView, or this cast fails.
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        BaseRecyclerAdapter<Integer> adapter = new BaseRecyclerAdapter<Integer>(requireContext(), colors, R.layout.item_color_list) {
            @Override
            public void convert(BaseViewHolder2 holder, Integer color, int position) {
                ((ImageView) holder.getView(R.id.color_icon)).setImageDrawable(new android.graphics.drawable.ColorDrawable(color));
            }
        };
        adapter.setOnItemClickListener((parent, holder, position) -> {
            if (listener != null) {
                listener.applyColor(action, adapter.getItem(position));
            }
        });
        list.setAdapter(adapter);
    }
}
