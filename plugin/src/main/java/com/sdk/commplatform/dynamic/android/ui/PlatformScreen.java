/*
 * Builds one platform page inside ProxyActivity. The proxy's intent names the page and its
 * orientation, resources are looked up by name, and the button either sends feedback or just
 * closes the page. Its private methods are called through reflection, and setActivity must run
 * first, since every other step uses the proxy.
 */
package com.sdk.commplatform.dynamic.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.commplatform.dynamic.android.Commplatform;
import com.sdk.platform.server.PlatformServer;

/**
 * One of the platform's pages, shown in ProxyActivity: settings, the user's account, feedback (a
 * text the player sends) or the pause page. Its layout and strings come from the SDK file.
 */
public class PlatformScreen {
    public static final String PAGE = "page";
    public static final String SETTING = "setting";
    /** The requested orientation the page opens in. */
    public static final String ORIENTATION = "orientation";
    public static final String USER = "user";
    public static final String FEEDBACK = "feedback";
    public static final String PAUSE = "pause";

    private Activity proxy;
    private Context sdkContext;
    private String page;

    private void setActivity(Activity proxy, String dexPath) {
        this.proxy = proxy;
    }

    private void setDynamicContext(Context context) {
        sdkContext = context;
    }

    private int id(String type, String name) {
        // Resolves a resource by type and name in the package of Commplatform; getIdentifier
        // returns 0 for an unknown name, and using that 0 then throws Resources.NotFoundException.
        return proxy.getResources().getIdentifier(name, type, Commplatform.class.getPackage().getName());
    }

    private void onCreate(Bundle savedInstanceState) {
        Resources res = proxy.getResources();
        page = proxy.getIntent().getStringExtra(PAGE);
        proxy.setRequestedOrientation(proxy.getIntent().getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        proxy.setContentView(id("layout", "platform_screen"));
        ((TextView) proxy.findViewById(id("id", "screen_title"))).setText(res.getString(id("string", "page_" + page)));
        String detail = proxy.getIntent().getStringExtra(SETTING);
        ((TextView) proxy.findViewById(id("id", "screen_message"))).setText(
                detail != null ? detail : res.getString(id("string", "page_" + page + "_message")));
        final EditText input = (EditText) proxy.findViewById(id("id", "screen_input"));
        input.setVisibility(FEEDBACK.equals(page) ? View.VISIBLE : View.GONE);
        Button button = (Button) proxy.findViewById(id("id", "screen_button"));
        button.setText(res.getString(id("string", FEEDBACK.equals(page) ? "send" : "back")));
        // Only the feedback page sends text before finish; its input is the view shown above, read
        // at the moment of the click.
        button.setOnClickListener(v -> {
            if (FEEDBACK.equals(page)) {
                PlatformServer.sendFeedback(input.getText().toString());
            }
            proxy.finish();
        });
    }

    private void onDestroy() {
        // Runs however the pause page ends, by the button or the back key, and relies on page
        // having been set in onCreate.
        if (PAUSE.equals(page)) {
            Commplatform.pauseCompleted();
        }
    }
}
