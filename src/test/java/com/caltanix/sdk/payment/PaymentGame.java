package com.caltanix.sdk.payment;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.standin.StandInServer;

import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game, whose config has the payment module (googleiab and thirdparty), and what the
 * payment delegates told the game.
 */
final class PaymentGame {

    static final List<String> told = new CopyOnWriteArrayList<>();

    static StandInServer startServer() throws Exception {
        StandInServer server = ExampleGame.startServer();
        CGPayment.getInstance().setDelegate(new CGPayment.Delegate() {
            @Override
            public void onInitializeSuccess(JSONArray skuDetails) {
                told.add("init " + skuDetails);
            }

            @Override
            public void onInitializeError(CGError error) {
                told.add("init error " + error.getErrCode());
            }

            @Override
            public void onPurchaseSuccess(String sku, String throughCargo) {
                told.add("bought " + sku + " " + throughCargo);
            }

            @Override
            public void onPurchaseError(CGError error) {
                told.add("error " + error.getErrCode());
            }

            @Override
            public void onCheckOnGoingSubScriptOrder(JSONArray orders) {
                told.add("orders " + orders);
            }
        });
        return server;
    }

    /** A third-party payment delegate that writes down what it is told. */
    static CGThirdpartyHelper.Delegate webDelegate() {
        return new CGThirdpartyHelper.Delegate() {
            @Override
            public void onPendingPurchaseFound(String throughCargo) {
                told.add("pending " + throughCargo);
            }

            @Override
            public void onPurchaseFinished(String throughCargo) {
                told.add("finished " + throughCargo);
            }
        };
    }

    /** Waits until the delegate was told the line (a prefix of it), and then forgets what it was told. */
    static String await(String prefix) throws Exception {
        ExampleGame.await(() -> told.stream().anyMatch(line -> line.startsWith(prefix)));
        String line = told.stream().filter(l -> l.startsWith(prefix)).findFirst().get();
        told.clear();
        return line;
    }

    static String error(CGError error) {
        return "error " + error.getErrCode();
    }
}
