/*
 * Popup window that lets the user pick a payment gateway and then, when that gateway has packages,
 * one of its packages, before handing off to the web checkout. Construction builds the themed
 * view, wires the listeners, shows the gateway grid and starts an asynchronous gateway fetch,
 * keeping the content invisible until the fetch reports back. Each choice is written into the
 * shared CheckoutSession before moving on, and the window dismisses itself before WindowManager
 * opens the web checkout. Outside production, tapping the sandbox notice lets a tester enter a
 * country code, kept in a static field and passed to the next fetch.
 */
package com.caltanix.sdk.payment.thirdparty.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.sdk.payment.thirdparty.util.CheckoutSession;
import com.caltanix.sdk.payment.thirdparty.util.Gateway;
import com.caltanix.sdk.payment.thirdparty.util.GatewayAdapter;
import com.caltanix.sdk.payment.thirdparty.util.Package;
import com.caltanix.sdk.payment.thirdparty.util.PackageAdapter;
import com.caltanix.sdk.payment.thirdparty.util.PaymentLog;
import com.caltanix.sdk.payment.thirdparty.util.ThemeResources;
import com.caltanix.sdk.payment.thirdparty.views.helper.GatewayAsyncLoader;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GatewayWindow extends PopupWindow {
    private View view;

    private LinearLayout backBtnLayout;
    private LinearLayout closeBtnLayout;
    private LinearLayout sandboxNoticeLayout;
    private TextView sandboxNoticeTextview;
    private TextView countryCodeTextview;
    private ImageButton backBtn;
    private ImageButton closeBtn;
    private GridView gatewayList;
    private GridView packageList;
    private int click5Counter = 0;
    /**
     * This is static, so a code entered in one window carries over into later GatewayWindow
     * instances; null is the cleared state the dialog sets.
     */
    static String countryCode = null;

    /**
     * The order matters: the content view must be set and its children found before
     * initializeEvents attaches listeners to them. showGatewayList runs before the fetch, so the
     * window opens on the gateway grid with the back button hidden.
     */
    public GatewayWindow() {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int style = ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "AnimationGeneralWindow");
        // initialize skips setAnimationStyle when the style lookup yields 0.
        initialize(style);

        view = createThemeView();
        setContentView(view);

        // The close and back ids match the buttons createThemeView already gave themed icons; here
        // they and their layouts are kept as fields for the listeners and the visibility changes.
        closeBtnLayout = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_close_layout"));
        backBtnLayout = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_back_layout"));
        sandboxNoticeLayout = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_env_notice"));
        sandboxNoticeTextview = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_env_textview"));
        countryCodeTextview = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_country_code_textview"));
        closeBtn = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_close_button"));
        backBtn = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_back_button"));
        gatewayList = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_gateways_listview"));
        packageList = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_packages_listview"));

        initializeEvents();

        showGatewayList();
        loadGatewaysFromServer();
    }

    /**
     * Inflates with a null parent, so the layout's root layout attributes are not resolved against
     * a parent. The ThemeResources values are read here once per window.
     */
    private View createThemeView() {
        // Root
        LayoutInflater layoutInflater = (LayoutInflater)ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_main"), null);

        // Background
        View mainFrame = popupView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_main_frame"));
        mainFrame.setBackgroundResource(ThemeResources.getInstance().getGatewayBackgroundId());

        // Close button
        ImageButton closeButton = popupView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_close_button"));
        closeButton.setImageResource(ThemeResources.getInstance().getCloseIconId());

        // Back button
        ImageButton backButton = popupView.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_back_button"));
        backButton.setImageResource(ThemeResources.getInstance().getBackIconId());

        return popupView;
    }

    private void initialize(int style) {
        if (style != 0) {
            setAnimationStyle(style);
        }
        setBackgroundDrawable(null);

        setTouchable(true);
        setFocusable(true);
        // Touches outside do not dismiss the popup. It closes through the close button, a load
        // error, a choice that leads to the web checkout, or WindowManager.
        setOutsideTouchable(false);
    }

    private void initializeEvents() {
        // Outside production, the notice shows the sandbox message with the payment app id and the
        // current user's uid appended, as " (App:<id>,UID:<uid>)". In production it is INVISIBLE,
        // which still keeps its space in the layout.
        if (!RuntimeConstantsUtils.isProduction()) {
            String sandboxNoticeMessage = ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_this_is_sandbox_env");
            sandboxNoticeMessage += " (App:" + CGThirdpartyHelper.getInstance().getPaymentAppId() + ",UID:" + ContextUtils.getCurrentUser().getUid() + ")";
            sandboxNoticeTextview.setText(sandboxNoticeMessage);
            sandboxNoticeTextview.setVisibility(View.VISIBLE);
        } else {
            sandboxNoticeTextview.setVisibility(View.INVISIBLE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGatewayList();
            }
        });

        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gateway gateway = (Gateway)gatewayList.getItemAtPosition(position);

                // The gateway is stored before branching, so both the package path and the direct
                // web path find it in CheckoutSession.
                CheckoutSession.getInstance().setGateway(gateway);

                if (gateway.getHasPackages()) {
                    showPackageList(gateway);
                }else {
                    showWebframe();
                }
            }
        });

        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The earlier gateway tap already stored the gateway; this adds the chosen package
                // to the same session before the web checkout reads it.
                Package pkg = (Package)packageList.getItemAtPosition(position);

                CheckoutSession.getInstance().setPackage(pkg);

                showWebframe();
            }
        });

        sandboxNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The production check runs again at tap time, so the dialog never opens in
                // production even though the listener is always attached.
                if (RuntimeConstantsUtils.isProduction()) {
                    return;
                }
                final EditText edtCountryCode = new EditText(ContextUtils.getCurrentActivity());
                // The AllCaps filter upper-cases typed text, so typing "us" stores "US".
                edtCountryCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                if (countryCode == null) {
                    edtCountryCode.setText("TEST.");
                } else {
                    edtCountryCode.setText(countryCode);
                }
                new AlertDialog.Builder(ContextUtils.getCurrentActivity()).setView(edtCountryCode)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            countryCode = edtCountryCode.getText().toString();
                            // An empty entry, or the untouched prefilled text, resets the code to
                            // null before the refetch.
                            if (countryCode.equals("") || countryCode.equals("TEST.")) {
                                countryCode = null;
                            }

                            // The grid switches back to gateways first, because the tap may come
                            // while the package grid is showing. The list is then fetched again
                            // with the new code.
                            showGatewayList();
                            loadGatewaysFromServer();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel leaves countryCode and the displayed list unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }

    /**
     * Builds one Gateway per array entry and replaces the grid's adapter. An entry that raises
     * JSONException is logged and skipped, so an array of three with one bad entry shows two
     * gateways. The local list shadows the GridView field, which is why the adapter is set through
     * this.gatewayList.
     */
    private void loadGatewayData(JSONArray gatewayData) {
        ArrayList<Gateway> gatewayList = new ArrayList<>();

        for (int i = 0;  i < gatewayData.length(); ++i) {
            try {
                gatewayData.getJSONObject(i);

                gatewayList.add(Gateway.fromJson(gatewayData.getJSONObject(i)));
            } catch (JSONException e) {
                // Error obtaining gateway json
                PaymentLog.error("Failed to parse the gateway json: " + gatewayData.toString());
            }
        }

        GatewayAdapter gatewayAdapter = new GatewayAdapter(ContextUtils.getCurrentActivity(), gatewayList);
        this.gatewayList.setAdapter(gatewayAdapter);
    }

    /**
     * Hides the whole content until the loader answers. On success the content is shown and the
     * grid filled; on error the window is dismissed without showing a list. The label shows the
     * code used for this fetch.
     */
    private void loadGatewaysFromServer() {
        this.view.setVisibility(View.INVISIBLE);
        countryCodeTextview.setText(countryCode);

        GatewayAsyncLoader loader = new GatewayAsyncLoader(new GatewayAsyncLoader.Delegate() {
            @Override
            public void onFinished(JSONArray gatewayData) {
                view.setVisibility(View.VISIBLE);
                loadGatewayData(gatewayData);
            }

            @Override
            public void onError(CGError error) {
                dismiss();
            }
        }, countryCode);

        loader.load();
    }

    /**
     * A fresh adapter is built for each chosen gateway, so the grid never keeps an earlier
     * gateway's packages.
     */
    private void loadPackageData(ArrayList<Package> packages) {
        PackageAdapter packageAdapter = new PackageAdapter(ContextUtils.getCurrentActivity(), packages);
        packageList.setAdapter(packageAdapter);
    }

    /**
     * The gateway view shows close and hides back, and showPackageList does the reverse, so
     * exactly one of the two buttons is visible in each view.
     */
    private void showGatewayList() {
        packageList.setVisibility(View.GONE);
        gatewayList.setVisibility(View.VISIBLE);

        backBtnLayout.setVisibility(View.GONE);
        closeBtnLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is set before the grid is made visible.
     */
    private void showPackageList(Gateway gateway) {
        loadPackageData(gateway.getPackages());

        gatewayList.setVisibility(View.GONE);

        closeBtnLayout.setVisibility(View.GONE);
        backBtnLayout.setVisibility(View.VISIBLE);

        packageList.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the popup before asking WindowManager to start the web checkout. By then the
     * session already holds the chosen gateway and, on the package path, the package.
     */
    private void showWebframe() {
        dismiss();

        WindowManager.getInstance().showWebframe();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
