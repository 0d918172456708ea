/*
 * Shows a WebView's SSL error as a chain of alert dialogs, hosted by a fragment that has no view
 * of its own. showDialog stores the page, handler and error in a new instance and adds it without
 * a container, and onCreate then opens the warning dialog. From the warning dialog the user can
 * proceed or cancel, which resolves the handler and removes the fragment. The user can also step
 * to the certificate dialog and on to page info, and each of those leads back one step.
 * mCurrentDialog holds the dialog shown last, so onDestroy can close it.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class SslWarningFragment extends Fragment {
    /**
     * Read only by the page info dialog, to get the current URL and title.
     */
    private WebView mWebView;
    private SslError mSslError;
    private SslErrorHandler mSslErrorHandler;

    /**
     * Reassigned by each show method. A button click or a cancel dismisses the previous dialog, so
     * at most the latest one is still on screen.
     */
    private AlertDialog mCurrentDialog;
    private static final String LOG_TAG = SslWarningFragment.class.getSimpleName();

    /**
     * Construct a dialog fragment to display the SSL Warnings.
     * 
     * @param manager the Fragment manager to commit the fragment to
     * @param webView the WebView parameter in onReceivedSslError
     * @param handler the SslErrorHandler parameter in onReceivedSslError
     * @param error the SslError parameter in onReceivedSslError
     */
    public static void showDialog(FragmentManager manager, WebView webView, SslErrorHandler handler, SslError error) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is added with no container and no tag, so it contributes no view. Commit is
        // asynchronous, so the dialog appears only when the transaction runs and onCreate is
        // called.
        transaction.add(new SslWarningFragment(webView, handler, error), null).commit();
    }
    
    /**
     * Necessary default constructor, Do not use as is.
     */
    public SslWarningFragment() {
    }

    /**
     * Private, so instances with real values only come from showDialog. The values live in plain
     * fields rather than fragment arguments.
     */
    private SslWarningFragment(WebView webView, SslErrorHandler handler, SslError error) {
        mWebView = webView;
        mSslErrorHandler = handler;
        mSslError = error;

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The activity is attached by onCreate, which the builders and inflater need. Recreated
        // from saved state, the fragment holds no error: its page and handler went with the old
        // activity, so it removes itself.
        if (mSslError == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            showSslWarningDialog();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity it was shown on, whether
        // the fragment is removed or the activity ends.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * Display the SSL warning dialog.
     */
    private void showSslWarningDialog() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // Inflated with no parent because the dialog supplies the container; the placeholder
        // inside receives one row per error flag.
        final View warningsView = factory.inflate(R.layout.catchthrow_ssl_warnings, null);
        addSslErrorView(factory, mSslError, (LinearLayout) warningsView.findViewById(R.id.placeholder));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.security_warning);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(warningsView);
        // Proceeding tells the WebView to load the page despite the error, and then the fragment
        // removes itself.
        builder.setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mSslErrorHandler.proceed();
                getFragmentManager().beginTransaction().remove(SslWarningFragment.this).commit();
            }
        });
        // The click dismisses this dialog and opens the certificate dialog; the handler stays
        // unresolved until the user returns here.
        builder.setNeutralButton(R.string.view_certificate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showSSLCertificateErrorDialog();
            }
        });
        // Cancel leaves the page unloaded and removes the fragment, the same as the cancel
        // listener below.
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mSslErrorHandler.cancel();
                getFragmentManager().beginTransaction().remove(SslWarningFragment.this).commit();
            }
        });
        // Reached by the back key; it resolves the handler the same way as the Cancel button, so
        // backing out never leaves the error pending.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mSslErrorHandler.cancel();
                getFragmentManager().beginTransaction().remove(SslWarningFragment.this).commit();
            }
        });
        // show both builds and displays the dialog; the returned instance is kept so onDestroy can
        // close it.
        mCurrentDialog = builder.show();
    }

    /**
     * Display the Ssl Error certificate views.
     */
    private void showSSLCertificateErrorDialog() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        SslError sslError = mSslError;
        // inflateCertificateView returns null when the error carries no certificate, and this
        // method then builds no dialog.
        final View certificateView = inflateCertificateView(factory, sslError.getCertificate());
        if (certificateView != null) {
            // The certificate dialog repeats the same error rows beneath the certificate fields.
            addSslErrorView(factory, sslError, (LinearLayout) certificateView.findViewById(R.id.placeholder));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ssl_certificate);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setView(certificateView);
            // OK and cancel both return to the warning dialog. That dialog inflates a fresh view,
            // so the user must still proceed or cancel there.
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showSslWarningDialog();
                }
            });
            builder.setNeutralButton(R.string.page_info_view, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showPageInfoDialog();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    showSslWarningDialog();
                }
            });
            mCurrentDialog = builder.show();
        }
    }

    /**
     * Display the Page info dialog.
     */
    private void showPageInfoDialog() {
        View pageInfoView = LayoutInflater.from(getActivity()).inflate(R.layout.catchthrow_page_info, null);
        // Read from the WebView when this dialog opens, not when the error arrived; null values
        // become empty text below.
        String url = mWebView.getUrl();
        String title = mWebView.getTitle();
        url = url == null ? "" : url;
        title = title == null ? "" : title;
        ((TextView) pageInfoView.findViewById(R.id.address)).setText(url);
        ((TextView) pageInfoView.findViewById(R.id.title)).setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.page_info);
        builder.setIcon(android.R.drawable.ic_dialog_info).setView(pageInfoView);
        // Every exit from page info, whether OK, view certificate or cancel, returns to the
        // certificate dialog.
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showSSLCertificateErrorDialog();
            }
        });
        builder.setNeutralButton(R.string.view_certificate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showSSLCertificateErrorDialog();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                showSSLCertificateErrorDialog();
            }
        });
        mCurrentDialog = builder.show();
    }

    /**
     * Returns null for a null certificate. A missing issued-to or issued-by name leaves those
     * fields as the layout defines them.
     */
    private static View inflateCertificateView(LayoutInflater factory, SslCertificate certificate) {
        View certificateView = null;
        if (certificate != null) {
            certificateView = factory.inflate(R.layout.catchthrow_ssl_certificate, null);
            SslCertificate.DName issuedTo = certificate.getIssuedTo();
            if (issuedTo != null) {
                ((TextView) certificateView.findViewById(R.id.to_common)).setText(issuedTo.getCName());
                ((TextView) certificateView.findViewById(R.id.to_org)).setText(issuedTo.getOName());
                ((TextView) certificateView.findViewById(R.id.to_org_unit)).setText(issuedTo.getUName());
            }
            SslCertificate.DName issuedBy = certificate.getIssuedBy();
            if (issuedBy != null) {
                ((TextView) certificateView.findViewById(R.id.by_common)).setText(issuedBy.getCName());
                ((TextView) certificateView.findViewById(R.id.by_org)).setText(issuedBy.getOName());
                ((TextView) certificateView.findViewById(R.id.by_org_unit)).setText(issuedBy.getUName());
            }
            ((TextView) certificateView.findViewById(R.id.issued_on)).setText(certificate.getValidNotBefore());
            ((TextView) certificateView.findViewById(R.id.expires_on)).setText(certificate.getValidNotAfter());
        }
        return certificateView;
    }

    /**
     * Each flag is tested on its own, so one error can add several rows, always in the order
     * untrusted, mismatch, expired, not yet valid. For example, an error flagged both expired and
     * mismatch gets a mismatch row followed by an expired row. Flags not tested here add no row.
     */
    private static void addSslErrorView(LayoutInflater factory, SslError sslError, LinearLayout placeholder) {
        if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
            // Inflated against the placeholder with attach set to false, so the row takes the
            // placeholder's layout params, and then it is added explicitly.
            View warningView = factory.inflate(R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(warningView);
            ((TextView) warningView.findViewById(R.id.warning)).setText(R.string.ssl_untrusted);
        }
        if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
            View warningView = factory.inflate(R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(warningView);
            ((TextView) warningView.findViewById(R.id.warning)).setText(R.string.ssl_mismatch);
        }
        if (sslError.hasError(SslError.SSL_EXPIRED)) {
            View warningView = factory.inflate(R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(warningView);
            ((TextView) warningView.findViewById(R.id.warning)).setText(R.string.ssl_expired);
        }
        if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
            View warningView = factory.inflate(R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(warningView);
            ((TextView) warningView.findViewById(R.id.warning)).setText(R.string.ssl_not_yet_valid);
        }
    }
}
