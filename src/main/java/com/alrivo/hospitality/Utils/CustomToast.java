package com.alrivo.hospitality.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.hospitality.meaforhospitality.R;

public class CustomToast {
    /**
     * Shows the custom_toast layout with the given text, briefly, centred vertically and stretched
     * across the screen width.
     */
    public void Show_Toast(Context context, View view, String error) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view argument is only used to find the toast_root view passed as the inflation
        // parent.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) view.findViewById(R.id.toast_root));
        // Set the Text for textview
        TextView txt = (TextView) layout.findViewById(R.id.toast_error);
        txt.setText(error);
        // create a new Toast using context
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT); // set the duration for Toast
        toast.setView(layout); // set the custom layout
        toast.show();
    }
}
