/*
 * Tells the user which city was picked for them and offers to switch it. onCreateDialog builds a
 * plain Dialog from the layout, wires both buttons to onClick and writes the message. onCreateView
 * then clears the window background. The confirm button either asks a hosting SameCityActivity to
 * rebuild its layout or opens CitySelectActivity, and both buttons close the dialog.
 */
package com.evredex.swappmarket.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.ui.activity.CitySelectActivity;
import com.evredex.swappmarket.ui.activity.SameCityActivity;
import com.evredex.swappmarket.utils.PrefsHelper;

public class CitySelectDialog extends BaseDialogFragment implements View.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context, R.style.base_dialog);
        dialog.setContentView(R.layout.layout_city_diaglog);
        bindViews(dialog);
        return dialog;
    }

    private void bindViews(Dialog dialog) {
        dialog.findViewById(R.id.search_clear_key).setOnClickListener(this);
        dialog.findViewById(R.id.btn).setOnClickListener(this);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        // The city name comes from preferences under "LocalCityName" and is read anew each time
        // the dialog is built.
        text.setText("已为你选择" + PrefsHelper.getInstance().getString("LocalCityName") + ",可手动切换城市");
    }

    @Override
    protected Bundle getSafeArguments() {
        Bundle b = getArguments();
        return b == null ? new Bundle() : b;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent, so only the layout's own drawing shows around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_clear_key:
                dismiss();
                break;
            case R.id.btn:
                // The action depends on the host. Inside SameCityActivity the page is rebuilt in
                // place; any other context starts CitySelectActivity. Both paths then dismiss.
                if (context instanceof SameCityActivity){
                    ((SameCityActivity)context).initLayoutFactory();
                }else {
                    startActivity(new Intent(context, CitySelectActivity.class));
                }
                this.dismiss();
                break;
        }
    }
}
