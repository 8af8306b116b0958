package com.norrorel.sdk.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norrorel.sdk.CMPConsentTool;
import com.norrorel.sdk.R;
import com.norrorel.sdk.factorys.WebViewCreator;
import com.norrorel.sdk.model.CMPSettings;
import com.norrorel.sdk.model.CMPUtils;
import com.norrorel.sdk.storage.CMPStorageConsentManager;
import com.norrorel.sdk.storage.CMPStorageV1;
import com.norrorel.sdk.storage.CMPStorageV2;

import java.util.Locale;

/**
 * This class uses the Dialog to show a WebView with the CMP ConsentTool.
 *
 */
public class CMPConsentToolFragment extends AppCompatDialogFragment {

    public static final String TAG = "CMPConsentToolFragment";

    public static final String TRACK_EVENT_USER = "user_action";
    public static final String TRACK_ACTION_SHOW_PAY_SCREEN = "cmpShowAbo";
    public static final String TRACK_ACTION_SHOW_PAY_FAQ = "cmpShowAboDetail";
	public static final String TRACK_LABEL = "CMP";

	/**
	 * Short keys shared by the arguments bundle and the saved state bundle, so both paths read the
	 * same four values back.
	 */
	private static final String ARG_CONSENT_STATE_STRING = "a";
	private static final String ARG_URL = "b";
    private static final String ARG_TIMEOUT_MILLIS = "c";
    private static final String ARG_SHOW_CLOSE_BUTTON = "d";

    /**
	 * If true, then there is an active fragment now
	 * @param fragmentDialog FragmentManager that use for this fragment
	 * @return true/false
	 */
    public static boolean hasInstance(FragmentManager fragmentDialog) {
    	if (fragmentDialog == null) {
    		return false;
		}
		Fragment fragmentByTag = fragmentDialog.findFragmentByTag(TAG);
		return fragmentByTag != null;
	}

	/**
	 * If this fragment is exists, then close this.
	 * @param fragmentDialog FragmentManager that use for this fragment
	 */
	public static void closeInstance(FragmentManager fragmentDialog) {
		if (fragmentDialog == null) {
			return;
		}
		Fragment fragmentByTag = fragmentDialog.findFragmentByTag(TAG);
		// The instanceof check skips a foreign fragment under the same tag. Dismissing through
		// this override also reports the close to the tool.
		if (fragmentByTag instanceof CMPConsentToolFragment) {
			((CMPConsentToolFragment) fragmentByTag).dismissAllowingStateLoss();
		}
	}

	String consentString;
	String url;
    int timeoutMillis;
    boolean showCloseButton;
	/**
	 * Root view the page was last loaded into, so a restart on the same view skips the reload
	 * while a recreated view gets one.
	 */
	private View webViewSetUpFor;

	public static void show(FragmentManager fragmentDialog, String consentString, String url,
	                        int timeout, boolean showCloseButton) {
		CMPConsentToolFragment.newInstance(consentString, url, timeout, showCloseButton)
				.show(fragmentDialog, TAG);
	}

	@Override
	public void dismiss() {
		// Both dismiss paths tell the tool the dialog is closing before the fragment goes. The
		// tool may be absent, hence the null check.
		CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
		if (null != instance) {
			instance.onConsentDialogClose();
		}
		super.dismiss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
		if (null != instance) {
			instance.onConsentDialogClose();
		}
		super.dismissAllowingStateLoss();
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CMPConsentToolFragment);
        // With no arguments bundle at all the defaults are null strings, 5000 ms and a shown close
        // button. A bundle that lacks a key yields 0 or false instead.
        if (savedInstanceState == null) {
	        this.consentString = (getArguments() != null)?
                    getArguments().getString(ARG_CONSENT_STATE_STRING, null): null;
	        this.url = (getArguments() != null)? getArguments().getString(ARG_URL): null;
	        this.timeoutMillis = (getArguments() != null)? getArguments().getInt(ARG_TIMEOUT_MILLIS): 5000;
	        this.showCloseButton = (getArguments() != null)? getArguments().getBoolean(ARG_SHOW_CLOSE_BUTTON): true;
        } else {
	        this.consentString = savedInstanceState.getString(ARG_CONSENT_STATE_STRING, null);
	        this.url = savedInstanceState.getString(ARG_URL);
	        this.timeoutMillis = savedInstanceState.getInt(ARG_TIMEOUT_MILLIS);
	        this.showCloseButton = savedInstanceState.getBoolean(ARG_SHOW_CLOSE_BUTTON);
        }
		CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
		if (null != instance) {
			instance.onTrackEvent("app_action",
					"cmpShowScreen", TRACK_LABEL);
		}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_cmp_consent_tool, container, false);
    }

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// instance the dialog with the selected theme
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Neither outside touches nor the back key close the dialog. It ends through the close
		// button, a consent link or an error.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		adjustDialogSize();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_URL, url);
		outState.putString(ARG_CONSENT_STATE_STRING, consentString);
		outState.putInt(ARG_TIMEOUT_MILLIS, timeoutMillis);
		outState.putBoolean(ARG_SHOW_CLOSE_BUTTON, showCloseButton);
	}

	@Override
    public void onStart() {
        super.onStart();
	    // setupWebView starts loading first, once per view. attachWebViewClient then replaces the
	    // MyWebViewClient installed by WebViewCreator, so from here on ConsentWebViewClient handles
	    // page, error and link events.
	    if (getView() != webViewSetUpFor) {
		    webViewSetUpFor = getView();
		    setupWebView();
	    }
	    attachWebViewClient();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
		// Without a connection the tool gets a network error and a null consent, and the dialog
		// closes before any WebView is set up. The return skips the button and URL steps.
		if (!CMPUtils.hasInternetConnection(getContext())) {
			// The Network cannot Reachable to shows the WebView
			Log.e(TAG, "The Network is not reachable to show the WebView");
			if (null != instance) {
				instance.onNetworkError("The Network is not reachable to show the WebView");
				instance.onConsentParse(null);
				instance.onTrackEvent("app_action", "No Internet Connection", "CMPError");
			}
			dismissAllowingStateLoss();
			return;
		}
		View btnClose = view.findViewById(R.id.btn_close);
		if (btnClose != null) {
			// A layout without the close button is tolerated. The flag only chooses between
			// visible with a click handler and gone.
			if (showCloseButton) {
                btnClose.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener((v) -> onCloseClicked(instance, v));
            } else {
				btnClose.setVisibility(View.GONE);
			}
		}

		// With no configured consent tool URL, all three consent stores are cleared and the
		// present flag is set to false before the dialog closes.
		if (TextUtils.isEmpty(CMPSettings.getConsentToolUrl(getContext()))) {
			CMPStorageV1.clearConsents(getContext());
			CMPStorageV2.clearConsents(getContext());
			CMPStorageConsentManager.clearConsents(getContext());
			CMPStorageV1.setCmpPresentValue(getContext(), false);
			if (null != instance) {
				instance.onTrackEvent("app_action", "No Url", "CMPError");
			}
			dismissAllowingStateLoss();
		}

	}

	private void setupWebView() {
		// Needs both the root view and the tool instance, whose network callback the WebView is
		// built with. Without either, the dialog closes.
		ViewGroup view = (ViewGroup) getView();
        CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
        if (view == null || instance == null) {
            dismissAllowingStateLoss();
            return;
        }

		WebView webView = null;
		ViewGroup webViewContainer = view.findViewById(R.id.container);
		if (webViewContainer != null) {
			try {
				// WebViewCreator keeps one WebView, so this callback and timeout apply only when
				// it is first created; later calls return the same view. A creation failure is
				// caught so the dialog can close instead.
				webView = WebViewCreator.initialise(getContext()).getWebView(instance.getNetWorkCallback(), timeoutMillis);
			} catch (Throwable t) {
				CMPConsentTool.log("Error creating WebView");
				t.printStackTrace();
			}
			if (webView == null){
				dismissAllowingStateLoss();
				return;
			}
			// The shared WebView may still sit in an earlier dialog's container. A view can have
			// only one parent, so it is detached before being added here.
			if (webView.getParent() != null) {
				ViewGroup group = (ViewGroup) webView.getParent();
				group.removeView(webView);
			}
			webViewContainer.addView(webView);
			webView.setVisibility(View.GONE);
		}
        @SuppressWarnings("ConstantConditions") String url = urlOf(this);
        CMPConsentTool.log("Showing WebView with url: " + url);
        try {
        	// Fetches the same cached WebView again, so the URL loads even when no container was
        	// found.
        	WebViewCreator.initialise(getContext()).getWebView(instance.getNetWorkCallback(), timeoutMillis).loadUrl(url);
        } catch (Throwable e) {
            CMPConsentTool.log("Error set url to WebView");
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
    }

	private void adjustDialogSize() {
		View view = getView();
		FragmentActivity activity = getActivity();
		if (view == null || activity == null) {
			return;
		}
		
		// 1. Get min and max value for width and height
		float density = getResources().getDisplayMetrics().density;
		// Limits in dp: a 20 dp margin per side, so 40 in total, and caps of 350 wide by 780 high.
		float def_min = 20;
		float def_w_max = 350;
		float def_h_max = 780;
		int w_min = (int) (density * def_min * 2);
		int w_max = (int) (density * def_w_max);
		int h_max = (int) (density * def_h_max);
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getResources().getDisplayMetrics().heightPixels;
		
		// 2. Determine width and height of the dialog
		int dialogWidth = Math.min(w_max, Math.min(displayHeight, displayWidth) - w_min);
		int dialogHeight = Math.min(h_max, displayHeight - w_min);

		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				if (layoutParams != null) {
					layoutParams.height = dialogHeight;
					layoutParams.width = dialogWidth;
					layoutParams.gravity = Gravity.CENTER;
					window.setAttributes(layoutParams);
				}
			}
		}
	}

	/**
	 * Puts the consent string into the consent parameter. A null URL or a null consent string
	 * returns the URL unchanged.
	 */
	static String urlOf(CMPConsentToolFragment fragment) {
		String retValue = fragment.url;
		if (retValue != null && fragment.consentString != null) {
			// With no parameter, the pair is appended as is, with no separator added: 'p?x=1&'
			// with 'ABC' gives 'p?x=1&consent=ABC'.
			if (retValue.contains("consent=") == false) {
				retValue += "consent="+fragment.consentString;
			} else if (retValue.contains("consent=&")) {
				retValue = retValue.replace("consent=", "consent="+fragment.consentString);
			} else if (retValue.contains("consent=")) {
				retValue = retValue.replaceAll("consent=[^&]*&", "consent="+fragment.consentString+"&");
			}
		}
		return retValue;
	}

	private static CMPConsentToolFragment newInstance(String consentString, String url,
	                                                  int timeoutMillis, boolean showCloseButton) {
		CMPConsentToolFragment fragment = new CMPConsentToolFragment();
		Bundle arg = new Bundle();
		arg.putString(ARG_CONSENT_STATE_STRING, consentString);
		arg.putString(ARG_URL, url);
        arg.putInt(ARG_TIMEOUT_MILLIS, timeoutMillis);
        arg.putBoolean(ARG_SHOW_CLOSE_BUTTON, showCloseButton);
		fragment.setArguments(arg);
		return fragment;
	}

	@SuppressWarnings("ConstantConditions")
    private void attachWebViewClient() {
        try {
			WebViewCreator.initialise(getContext()).getWebView(CMPConsentTool.getInstanceUnsafe() != null ?
					CMPConsentTool.getInstanceUnsafe().getNetWorkCallback() : null, timeoutMillis).setWebViewClient(new ConsentWebViewClient());
		} catch (Throwable e) {
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
    }

	/**
	 * The instance was fetched when the view was created, so the event goes to the tool present at
	 * that time.
	 */
	private void onCloseClicked(CMPConsentTool instance, View v) {
		if (null != instance) {
			instance.onTrackEvent(TRACK_EVENT_USER, "cmpCloseScreen", TRACK_LABEL);
		}
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}

	/**
	 * Sub class of webViewClient. Used to be able to overrule the webView url loading.
	 */
	private class ConsentWebViewClient extends WebViewClient {
		
		private static final String URL_SCHEME_CONSENT = "consent://";
		
		private void makeVisible(WebView view) {
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The start page is recomputed through urlOf and must equal the finished URL exactly,
			// so pages reached by links never reveal the view. On a match, the WebView is shown
			// 500 ms after the finish event.
			String currentUrl = urlOf(CMPConsentToolFragment.this);
			boolean visibleCurrentUrl = !TextUtils.isEmpty(currentUrl) && TextUtils.equals(currentUrl, url);
			if (visibleCurrentUrl) {
				view.postDelayed(() -> makeVisible(view), 500);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// This older signature and the request-based one below both track the error code. Each
			// closes the dialog only while the fragment is still added.
			super.onReceivedError(view, errorCode, description, failingUrl);
			CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
			if (null != instance) {
				instance.onTrackEvent("app_action", String.valueOf(errorCode), "CMPError");
			}
			if (isAdded()) {
				dismissAllowingStateLoss();
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			// This also fires for sub-resources; only a main frame error closes the dialog.
			super.onReceivedHttpError(view, request, errorResponse);
			CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
			if (null != instance) {
				// The status code is tracked even for sub-resource failures, and a null response
				// is reported as 'NULL'.
				instance.onTrackEvent("app_action",
						errorResponse != null? String.valueOf(errorResponse.getStatusCode()): "NULL",
						"CMPError");
			}
			if (request != null && request.isForMainFrame() && getFragmentManager() != null) {
				dismissAllowingStateLoss();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The base WebViewClient cancels the load on an SSL error, so the page never
			// continues. The primary error is tracked and the dialog closes.
			super.onReceivedSslError(view, handler, error);
			CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
			if (null != instance) {
				instance.onTrackEvent("app_action",
						error != null? String.valueOf(error.getPrimaryError()): "NULL",
						"CMPError");
			}
			if (getFragmentManager() != null) {
				dismissAllowingStateLoss();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = String.valueOf(request.getUrl());
			return handleUrl(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
			if (null != instance) {
				instance.onTrackEvent("app_action",
						error != null? String.valueOf(error.getErrorCode()): "NULL",
						"CMPError");
			}
			if (isAdded()) {
				dismissAllowingStateLoss();
			}
		}

		private boolean handleUrl(WebView view, String url) {
			CMPConsentTool instance = CMPConsentTool.getInstanceUnsafe();
			if (!TextUtils.isEmpty(url)) {
				if (url.startsWith("pit://")) {
					String action = url.substring(6);
					if (instance != null) {
						if ("showAboDetails".equalsIgnoreCase(action)) {
							instance.onShowSubscriptionFaqClicked();
						} else if ("showAbo".equalsIgnoreCase(action)) {
							instance.onShowSubscriptionClicked();
						}
					}
				} else if (url.contains(URL_SCHEME_CONSENT)) {
					// The whole URL goes to the tool for parsing, and the dialog closes after the
					// accept event.
					CMPConsentTool.log("consent returned: "+url);
					if (null != instance) {
						instance.onTrackEvent(TRACK_EVENT_USER, "cmpAccept", TRACK_LABEL);
						instance.onConsentParse(url);
					}
					if (getFragmentManager() != null) {
						dismissAllowingStateLoss();
					}
				} else if (!url.equals(urlOf(CMPConsentToolFragment.this))) {
					// A URL whose lowercase form contains 'datenschutz' goes to the tool's privacy
					// handler when a tool exists. Any other page opens in an external viewer.
					if (url.toLowerCase(Locale.ENGLISH).contains("datenschutz") && instance != null) {
						instance.onTrackEvent(TRACK_EVENT_USER, "cmpShowPolicy", TRACK_LABEL);
						instance.onShowPrivacyClicked();
					} else {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException | IllegalStateException e) {
							CMPConsentTool.log("Cannot open url: " + url);
						}
					}
				} else {
					return false;
				}
				return true;
			}
			return false;
		}
	}
}
