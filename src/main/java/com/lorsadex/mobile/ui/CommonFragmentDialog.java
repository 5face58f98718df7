/*
 * Dialog fragment that shows a URL in a WebView inside an AlertDialog. The URL and the title
 * travel in the fragment's arguments.
 */
package com.lorsadex.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

/**
 * A web page in a dialog, with an optional title.
 */
public class CommonFragmentDialog extends DialogFragment {
    public static CommonFragmentDialog newInstance(String url) {
        return newInstance(url, null);
    }

    public static CommonFragmentDialog newInstance(String url, String title) {
        CommonFragmentDialog dialog = new CommonFragmentDialog();
        // Kept in arguments rather than fields, so the values survive when the system recreates
        // the fragment.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        // The one-argument newInstance stores a null title.
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title")).setView(webView).create();
    }
}
