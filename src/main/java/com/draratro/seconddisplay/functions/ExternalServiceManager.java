/*
 * Opens a keyword search in one of five ExternalService targets and records it. startService logs
 * the search type through ActivityLogClient and then launches, while launchService only launches.
 * YouTube, Wikipedia and Twitter get a built URL opened in the browser. IMDB goes through
 * ExternalAppManager, which prompts an install if the app is missing. BIV asks UnrClient for a
 * cross-search URL, gives it to the BIV fragment held by LauncherActivity and selects that
 * function, so the context must be a LauncherActivity for BIV and an Activity for IMDB.
 */
package com.draratro.seconddisplay.functions;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.activitylog.WebServiceType;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.webservice.BivWebFragment;
import com.draratro.seconddisplay.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

public class ExternalServiceManager {

    public ExternalServiceManager(Context context, FragmentManager fm) {
        mContext = context;
        mFragmentManager = fm;
    }

    private static final String IMDB_APP_PACKAGE = "com.imdb.mobile";
    /**
     * Wikipedia language subdomains that are used as is; any other language falls back to the
     * first entry, "en".
     */
    private static final String[] SUPPORTED_LANGUAGE_LIST = { "en", "de", "es", "fr", "it", "ja", "nl", "pt", "ru", "zh" };
    /**
     * Takes the first two characters of the default locale string, so "ja_JP" gives "ja" and
     * "de_DE" gives "de".
     */
    private static String getMainLangCode() {
        return Locale.getDefault().toString().toLowerCase().substring(0, 2);
    }
    private String getCrossSearchUrl(String keyword) {
        final UnrClient unrClient = ((MediaRemote) mContext.getApplicationContext()).getUnrClient();
        return unrClient.getBivCrossSearchUrl(keyword);
    }


    enum ExternalService {
        YOUTUBE, WIKIPEDIA, TWITTER, IMDB, BIV
    }

    /**
     * A null keyword yields a null URL; services without a URL case get an empty string.
     */
    private String getExternalServiceUrl(ExternalService targetService, String keyword) {
        String url = null;
        if (keyword == null) {
            url = null;
        } else {
            // The one-argument encode uses the platform default charset and turns spaces into "+",
            // so "star wars" becomes "star+wars".
            keyword = URLEncoder.encode(keyword);
            switch (targetService) {
            case YOUTUBE:
                url = "http://m.youtube.com/#/results?tsp=1&q=" + keyword;
                break;
            case WIKIPEDIA:
                String language = getMainLangCode();
                DevLog.l("WIKIPEDIA LANG:", language);
                if (!Arrays.asList(SUPPORTED_LANGUAGE_LIST).contains(language)) {
                    language = SUPPORTED_LANGUAGE_LIST[0];
                }
                // Encoded spaces become underscores for the article path, so "star wars" gives
                // "/wiki/star_wars"; a literal "+" in the keyword was already encoded as "%2B" and
                // is left alone.
                url = "http://" + language + ".m.wikipedia.org/wiki/" + keyword.replace("+", "_");
                break;
            case TWITTER:
                url = "http://mobile.twitter.com/search?q=" + keyword;
                break;
            default:
                url = "";
                break;
            }
        }

        return url;
    }

    private Context mContext;
    private FragmentManager mFragmentManager;

    public void startService(ExternalService targetService, String keyword) {
        addActivityLog(targetService);
        launchService(targetService, keyword);
    }

    /**
     * Opens the search without logging it, for callers that log it themselves (the launcher logs
     * the related-action dialog's searches).
     */
    void launchService(ExternalService targetService, String keyword) {
        switch (targetService) {
        case YOUTUBE:
        case WIKIPEDIA:
        case TWITTER:
            final String url = getExternalServiceUrl(targetService, keyword);
            NetworkUtil.openBrowser(mContext, url);
            break;
        case IMDB:
            startExternalActivity(new SearchExternalAppSetter(keyword, IMDB_APP_PACKAGE));
            break;
        case BIV:
            final String bivCrossSearchUrl = getCrossSearchUrl(keyword);
            // Casting requires mContext to be a LauncherActivity. The cross-search URL is stored
            // on the fragment found under the function id, and then that same id is selected.
            final BivWebFragment bivFragment = (BivWebFragment) ((LauncherActivity) mContext)
                    .findFragmentById("service:sony.com:mediaremote:biv");

            bivFragment.setCrossSearchServiceUrl(bivCrossSearchUrl);
            ((LauncherActivity) mContext)
                    .selectFunction("service:sony.com:mediaremote:biv");
            break;
        default:
            break;
        }
    }

    private void startExternalActivity(ExternalAppSetter setter) {
        ExternalAppManager.getInstance(setter).start((Activity) mContext, mFragmentManager);
    }

    /**
     * Every current ExternalService value has a log type here.
     */
    private WebServiceType getWebServiceType(ExternalService targetService) {
        WebServiceType webServiceType;
        switch (targetService) {
            case YOUTUBE:
                webServiceType = WebServiceType.youtube;
                break;
            case WIKIPEDIA:
                webServiceType = WebServiceType.wikipedia;
                break;
            case TWITTER:
                webServiceType = WebServiceType.twitter;
                break;
            case IMDB:
                webServiceType = WebServiceType.imdb;
                break;
            case BIV:
                webServiceType = WebServiceType.crossservicesearch;
                break;
            default:
                webServiceType = null;
                break;
        }
        return webServiceType;
    }
    private void addActivityLog(ExternalService targetService) {
        WebServiceType webServiceType = getWebServiceType(targetService);
        if (webServiceType != null) {
            DevLog.i("ExternalServiceManager", "addActivityLog");
            final ActivityLogClient logClient = ((MediaRemote) mContext
                    .getApplicationContext()).getActivityLogClient();
            logClient.addSearchLog(webServiceType);
        }
    }
}
