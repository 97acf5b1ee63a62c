/*
 * Shows one message's image full screen in a WebView. The launcher passes only the message UUID;
 * onCreate sets up the WebView, shows a non-cancelable progress dialog and asks
 * ApplicationInterface for the image. An anonymous callback turns the first returned attachment
 * into bytes, embeds them as a base64 data URI in a small HTML page and loads that page. A missing
 * result or a different action dismisses the dialog and shows a failure toast.
 */
package com.zenvovo.Messaging;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OneMessage;
import com.zenvovo.compatibility.CortextActivity;

public class CortextImageViewer extends CortextActivity
    implements ApplicationInterface.ApplicationActionCallback, View.OnLongClickListener
{
    private WebView _webViewer;
    private ProgressDialog _waitingDialog = null;
    /**
     * Gives the anonymous callback a way to reach the activity, since this there means the
     * callback.
     */
    private final CortextImageViewer _this = this;
    
    /**
     * Only the UUID travels in the intent; the image itself is fetched after the activity starts.
     */
    public static void launchImageViewerActivity(final Context context,
        OneMessage messageData)
    {
        Intent intent = new Intent(context, CortextImageViewer.class);
        intent.putExtra("UUID", (String)messageData.get("UUID"));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        
        _webViewer = (WebView) findViewById(R.id.picture_webviewer);
        _webViewer.setOnLongClickListener(this);
        
        // Setup the web view.
        WebSettings webViewSettings = _webViewer.getSettings();
        // Zoom controls and overview mode start the image fitted to the view and let the user zoom
        // in.
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setLoadWithOverviewMode(true);
        
        // Show a dialog until the image is download and displayed.
        _waitingDialog = ProgressDialog.show(
            this,
            getResources().getString(R.string.loading_image_progress),
            getResources().getString(R.string.label_please_wait),
            true);
        // Non-cancelable, so the dialog stays until the callback dismisses it.
        _waitingDialog.setCancelable(false);
        _waitingDialog.show();

        ApplicationInterface.ApplicationActionCallback callback =
            new ApplicationInterface.ApplicationActionCallback() {

            @Override
            public void onActionCallback(String action, Object... args)
            {
                // Stays true unless the action is get-message-image and the first result is
                // non-null; any other case ends in the failure toast.
                boolean err = true;

                if ("get-message-image".equals(action)) {
                    Object[] results = (Object[])args[0];
                    if (results != null && results.length > 0 && null != results[0]) {
                        Object attachment = results[0];
                        byte[] imageData = 
                            PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(attachment);
                        // Null bytes still count as success: the dialog closes, no toast appears
                        // and the view stays empty.
                        if (imageData != null) {
                            String cssStyle = "<style type=\"text/css\">container1 {display: table-cell;"+
                                "height: 200px;"+
                                "width: 200px;"+
                                "vertical-align: middle}"+
                                "DIV.container {"+
                                "min-height: 10em;"+
                                "display: table-cell;"+
                                "vertical-align: middle }"+
                                "IMG.displayed {"+
                                "display: block;"+
                                "margin-left: auto;"+
                                "margin-right: auto;}</style>";
                            // Embedding the bytes as a data URI needs no file or extra request;
                            // the 100% width scales the image to the view.
                            String encodedImage = Base64.encodeToString(imageData, Base64.DEFAULT);
                            String path = "data:image/jpeg;base64," + encodedImage;
                            String html = cssStyle+
                                "<img class=\"displayed\" src=\"" +
                                path + "\" width=\"100%\" />";
                            // The empty base URL gives the page no origin, and the null encoding
                            // leaves the choice to the WebView.
                            _this._webViewer.loadDataWithBaseURL("", html, "text/html", null, "");
                        }
                        err = false;
                        
                        if (_waitingDialog != null) {
                            _waitingDialog.dismiss();
                        }
                    }
                }

                if (err == true) {
                    if (_waitingDialog != null) {
                        _waitingDialog.dismiss();
                    }
                    Toast.makeText(
                        _this,
                        _this.getString(R.string.error_image_download_failed),
                        Toast.LENGTH_LONG).show();
                }

            }
        };
        // The result comes back asynchronously in the callback above, keyed by the UUID from the
        // launching intent.
        ApplicationInterface.getMessageImage(callback,
            getIntent().getExtras().getString("UUID"));
    }

    /**
     * Left empty; the anonymous callback passed to getMessageImage does the work.
     */
    @Override
    public void onActionCallback(String action, Object... args)
    {
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Consume long clicks so the web view shows no default action.
        return true;
    }
}
