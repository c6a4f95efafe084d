/*
 * Walks the third-party payment window from gateways to packages to the checkout web page, then
 * checks two details of its views. The helper is styled and given a recording delegate in one
 * chain before show. The gateway grid is read once its adapter arrives, a card click fills the
 * package grid, and a package click dismisses the window and starts WebviewWindow, which the test
 * builds from the started intent. Closing that activity produces the finished report. A local HTTP
 * server then serves delayed icons to test a recycled package row, and a production environment is
 * set to test the sandbox notice.
 */
package com.caltanix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.sdk.payment.thirdparty.R;
import com.caltanix.sdk.payment.thirdparty.util.ImageLoaderHolder;
import com.caltanix.sdk.payment.thirdparty.util.Package;
import com.caltanix.sdk.payment.thirdparty.util.PackageAdapter;
import com.caltanix.sdk.payment.thirdparty.views.WebviewWindow;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.standin.StandInServer;
import com.diandian.sdk.ddvolley.toolbox.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyTest {

    @Test
    public void gatewaysThenPackagesThenCheckoutAndClosingItFinishesThePurchase() throws Exception {
        StandInServer server = PaymentGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        CGSdk.logUserLogin("player-1");
        // Each setter returns the helper, so the icon, title color and delegate are applied in one
        // chain ahead of show.
        CGThirdpartyHelper.getInstance().setDefaultPaymentGatewayIcon(R.drawable.fp__payment_close)
                .setPaymentTitleColor(Color.BLUE)
                .setDelegate(PaymentGame.webDelegate())
                .show("cargo-1");

        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView gateways = window.getContentView().findViewById(R.id.fp__payment_gateways_listview);
        // The gateways load asynchronously, and the grid has no adapter until they arrive.
        ExampleGame.await(() -> gateways.getAdapter() != null);
        assertEquals(2, gateways.getAdapter().getCount());
        View card = gateways.getAdapter().getView(0, null, gateways);
        TextView cardTitle = card.findViewById(R.id.fp__payment_thirdparty_gateway_title);
        assertEquals("Card", cardTitle.getText().toString());
        // The gateway title takes the blue set through setPaymentTitleColor.
        assertEquals(Color.BLUE, cardTitle.getCurrentTextColor());
        ImageView icon = card.findViewById(R.id.fp__payment_thirdparty_gateway_icon);
        // The card shows the default gateway icon set above, recognised by the resource it was
        // created from.
        assertEquals(R.drawable.fp__payment_close, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the card gateway's packages, with a discount and a savings line
        gateways.performItemClick(card, 0, 0);
        GridView packages = window.getContentView().findViewById(R.id.fp__payment_packages_listview);
        assertEquals(View.VISIBLE, packages.getVisibility());
        // Each row is built through the adapter and summarised as title | subtitle | special text.
        String[] lines = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = packages.getAdapter().getView(i, null, packages);
            lines[i] = ((TextView) row.findViewById(R.id.fp__payment_thirdparty_package_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.fp__payment_thirdparty_package_subtitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.fp__payment_thirdparty_package_special)).getText();
        }
        // An empty special text means the package has no offer. The other two agree with the
        // 100-gem price scaled up: 6 × 0.99 = 5.94, of which 4.99 is about 84%, and 13 × 0.99 =
        // 12.87, which is 2.88 more than 9.99.
        assertEquals("100 Gems | 0.99 USD | ", lines[0]);
        assertEquals("600 Gems | 4.99 USD | 16% OFF", lines[1]);
        assertEquals("1300 Gems | 9.99 USD | Save 2.88 USD", lines[2]);

        // a package opens the checkout page; closing it finishes the purchase
        packages.performItemClick(null, 1, 1);
        // Picking a package dismisses the payment window before the checkout opens.
        assertFalse(window.isShowing());
        // The checkout activity is built from the intent the game started, so it receives the
        // package and cargo that the click chose.
        ActivityController<WebviewWindow> checkout = Robolectric.buildActivity(WebviewWindow.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        WebView page = checkout.get().findViewById(R.id.webView);
        // Position 1 holds package id 2, product gems_600. Its display name goes into dsp
        // URL-encoded, with the space written as %20.
        assertEquals("https://payment.game-sdk.example/api/payment/thirdparty/checkout/card?appid=example-web-1001"
                + "&uid=player-1&channel=11&through_cargo=cargo-1&package_id=2&product_id=gems_600&dsp=600%20Gems",
                shadowOf(page).getLastLoadedUrl());
        // The title joins the display name, the price and currency with no space between them, and
        // the gateway name.
        assertEquals("600 Gems(4.99USD) - Card",
                ((TextView) checkout.get().findViewById(R.id.textView_webtitle)).getText().toString());
        // The finished report is awaited only after the close click and after the activity has
        // been run through destroy.
        checkout.get().findViewById(R.id.fp__payment_close_button).performClick();
        checkout.pause().stop().destroy();
        assertEquals("finished cargo-1", PaymentGame.await("finished "));

        // a recycled package row keeps its new package's icon when the old package's icon arrives later
        CountDownLatch held = new CountDownLatch(1);
        // Port 0 lets the system choose a free port. The cached thread pool lets the held old.png
        // request wait without blocking the new.png request.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.setExecutor(Executors.newCachedThreadPool());
        icons.createContext("/", exchange -> {
            boolean old = exchange.getRequestURI().getPath().equals("/old.png");
            try {
                // Only old.png waits, for up to 20 seconds or until the latch is released. new.png
                // gets a zero wait and is answered at once.
                held.await(old ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The image width tells the two apart: 1 pixel for old.png, 2 for new.png.
            ImageIO.write(new BufferedImage(old ? 1 : 2, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        icons.start();
        // The two packages are identical except for icon_url.
        ArrayList<Package> two = new ArrayList<>();
        for (String path : new String[]{"/old.png", "/new.png"}) {
            two.add(Package.fromJson(new JSONObject().put("id", 1).put("real", "0.99").put("virtual_amount", "100")
                    .put("product_id", "gems_100").put("virtual", "100 Gems").put("currency", "USD").put("featured", false)
                    .put("icon_url", "http://127.0.0.1:" + icons.getAddress().getPort() + path).put("show_discount_status", 0)));
        }
        PackageAdapter adapter = new PackageAdapter(game.get(), two);
        // The row made for package 0 is passed as convertView when getting package 1. The same
        // view is therefore bound to old.png first and then to new.png.
        ImageView rowIcon = adapter.getView(1, adapter.getView(0, null, packages), packages)
                .findViewById(R.id.fp__payment_thirdparty_package_icon);
        // Reads the width of the row icon's bitmap, or 0 while the icon has no bitmap.
        Callable<Integer> shown = () -> rowIcon.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) rowIcon.getDrawable()).getBitmap().getWidth() : 0;
        ExampleGame.await(() -> shown.call() == 2);
        // old.png is released only after new.png is showing.
        held.countDown();
        ImageView late = new ImageView(game.get());
        // Fetching old.png through the same shared loader into a separate view gives a point by
        // which the late response has been delivered.
        ImageLoaderHolder.getImageLoader().get(two.get(0).getImageUrl(), ImageLoader.getImageListener(late, 0, 0));
        ExampleGame.await(() -> late.getDrawable() != null);
        // The recycled row must still show the 2-pixel new icon.
        assertEquals(2, (int) shown.call());
        icons.stop(0);

        // in production the sandbox notice's place opens no country-code prompt
        RuntimeConstantsUtils.update(Map.of("environment", "production"));
        // With the production environment set above, clicking the notice view in a newly shown
        // window must open no alert dialog.
        CGThirdpartyHelper.getInstance().show("cargo-2");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fp__payment_env_notice).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.stop();
    }
}
