/*
 * Shows a title and a text body in a dialog fragment whose close image dismisses it. newInstance
 * stores both strings in the fragment's arguments, and onCreateDialog reads them back, so they are
 * restored when the system recreates the fragment.
 */
package com.valdaria.sinology.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdaria.sinology.R;

public class DefinitionDialog extends DialogFragment{

    private TextView titleView,contentView;
    private ImageView closeImg;

    /**
     * Use this instead of the constructor so the title and content land in the arguments bundle
     * under the keys onCreateDialog reads.
     */
    public static DefinitionDialog newInstance(String title,String content) {
        DefinitionDialog dialogFragment=new DefinitionDialog();
        Bundle bundle=new Bundle();
        bundle.putString("titleValue",title);
        bundle.putString("contentValue",content);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String titleValue=getArguments().getString("titleValue");
        String contentValue=getArguments().getString("contentValue");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflates the custom layout and sets it as the whole view of an AlertDialog, with no
        // built-in title or buttons.
        LinearLayout dialogLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dlg_definition, null);
        closeImg=dialogLayout.findViewById(R.id.close_images);
        titleView=dialogLayout.findViewById(R.id.dialog_title);
        contentView=dialogLayout.findViewById(R.id.dialog_message);
        titleView.setText(titleValue);
        contentView.setText(contentValue);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setView(dialogLayout);
        return  builder.create();
    }
}
