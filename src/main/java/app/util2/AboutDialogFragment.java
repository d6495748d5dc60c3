package app.util2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.selroza.R;
import com.selroza.general.MyApplication;

public class AboutDialogFragment extends DialogFragment {

    private TextView appNameView;
    private TextView versionView;
    private TextView copyrightView;
    private TextView websiteView;

    public AboutDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ContextThemeWrapper gives the builder the AppCompat light dialog theme whatever
        // theme the activity uses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog));
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the AlertDialog takes the view over once setView is
        // called.
        final View v = inflater.inflate(R.layout.dialog_version_info, null);

        appNameView = v.findViewById(R.id.dialog_app_name);
        versionView = v.findViewById(R.id.dialog_version_name);
        copyrightView = v.findViewById(R.id.dialog_copyright);
        websiteView = v.findViewById(R.id.dialog_website);

        appNameView.setText(AppUtils.getAppName(MyApplication.getAppContext()));
        // The about_version string, a space, then the package versionName; when that lookup fails,
        // nothing follows the space.
        versionView.setText(MyApplication.getAppContext().getResources().getString(R.string.about_version) + " " + AppUtils.getVersionName(MyApplication.getAppContext()));
        copyrightView.setText(MyApplication.getAppContext().getResources().getString(R.string.about_copyright_symbol) + " " + MyApplication.getAppContext().getResources().getString(R.string.about_copyright) + "\n\n" + MyApplication.getAppContext().getResources().getString(R.string.about_all_rights_reserved) + ".");

        websiteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // One tap opens the browser once, when the finger goes up
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    AppUtils.openBrowser(getActivity(),
                            getResources().getString(R.string.url_website));
                }

                // Consuming the touch keeps its later events, the finger going up among them,
                // coming to this view.
                return true;
            }

        });

        builder.setView(v);

        return builder.create();
    }

}
