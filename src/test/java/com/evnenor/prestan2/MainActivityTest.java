package com.evnenor.prestan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.evnenor.prestan2.control.HandlerControl;
import com.evnenor.prestan2.control.Parametros;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start: also the README's command that opens the app under Robolectric. */
    @Test
    public void arranca() {
        // setupActivity runs create, start and resume, so the page load, the bridge and the
        // permission request have all happened before the checks.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // The page reaches the bridge by this name; renaming it on either side breaks the calls.
        Object puente = web.getJavascriptInterface("JsHandler");
        System.out.println("MainActivity abierta: " + web.getLastLoadedUrl()
                + " | JavaScript: " + webView.getSettings().getJavaScriptEnabled()
                + " | JsHandler: " + puente.getClass().getName());

        assertEquals(Parametros.getUrlLogin(), web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(puente instanceof HandlerControl);
        // getMain is static state, so it must point at the activity just created.
        assertEquals(activity, MainActivity.getMain());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void permisosCanceladosSonDenegados() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The result must carry the request's own code or the activity would not treat it as its
        // answer.
        int codigo = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Empty arrays are what Android delivers when the permission dialog is cancelled; that
        // must count as a denial.
        activity.onRequestPermissionsResult(codigo, new String[0], new int[0]);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("Permisos denegados")));
    }

    /** The bridge that the page calls, as MainActivity registers it. */
    static HandlerControl puente(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        return (HandlerControl) shadowOf(webView).getJavascriptInterface("JsHandler");
    }
}
