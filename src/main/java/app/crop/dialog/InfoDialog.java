/*
 * Shows a plain dialog with a caller-given title and subtitle, closed by its dismiss view.
 */
package app.crop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanbenia.crop.R;

public class InfoDialog extends Dialog {
    public InfoDialog(@NonNull Context context, String title, String subtitle) {
        super(context);
        // The content must be set before the lookups below, because findViewById searches the
        // layout that setContentView installs.
        setContentView(R.layout.dialog_info);
        ((TextView)findViewById(R.id.titleTv)).setText(title);
        ((TextView)findViewById(R.id.subtitleTv)).setText(subtitle);
        findViewById(R.id.dismissTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
