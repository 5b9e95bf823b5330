/*
 * Shows the packages from FCPayService as rows with a title, a price and a buy button, and handles
 * the purchase. On appearance it takes its parent from the view shown before it. It fetches the
 * packages only while the cached list is empty, showing a loading state until the answer arrives.
 * A successful purchase resets the payer cache and goes back; any other answer shows the declined
 * message.
 */
package com.vallenex.theflist.views.pay;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayService;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

/**
 * Pay page: the VIP packages of the pay backend, one buy button each; back returns to the view
 * that opened it.
 */
public class PayPageView extends FCTabView {

    public PayPageView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_paypage_title"));
        // Known before the first show, so the back arrow appears at once.
        setParent("search");
        table.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(10), FCUtilities.dpToPx(20), FCUtilities.dpToPx(10));
    }

    @Override
    protected void viewWillAppear() {
        // Set before super.viewWillAppear, so the back target is the view that opened this page.
        // With no previous name, the constructor's "search" stays.
        if (!parentView.previousViewName.equals("")) setParent(parentView.previousViewName);
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_paypage_title"));

        if (FCPayService.packages.size() == 0) {
            showLoading();
            // updateProducts runs this callback whatever the answer, so the loading state always
            // ends. On failure the list stays empty, and the next appearance asks again.
            FCPayService.updateProducts(() -> {
                hideLoading();
                loadView();
            });
        }
    }

    @Override
    protected void loadView() {
        table.removeAllViews();
        int w = width - 40;

        if (FCPayService.packages.size() == 0) {
            // With no packages, the page shows only this notice.
            table.addView(new FCTextView().frame(0, 20, w, 40).text(FCTranslate.t("translate_paypage_empty")).size(15).align(4));
        }
        for (JsonElement item : FCPayService.packages) {
            JsonObject pack = item.getAsJsonObject();
            FCView row = new FCView().frame(0, 0, w, 70);
            row.addView(new FCTextView().frame(0, 10, w - 120, 28).text(FCUtilities.getJsonString(pack, "title")).size(16).bold());
            row.addView(new FCTextView().frame(0, 38, w - 120, 24).text(FCUtilities.getJsonString(pack, "price")).size(14));

            FCButton buy = new FCButton().frame(w - 110, 12, 110, 45).text(FCTranslate.t("translate_paypage_buy").toUpperCase())
                    .textColor(Color.WHITE).backgroundColor(FCColor.appColor).radius(5);
            // pack is captured per row, so each button buys its own package id.
            buy.click(v -> buy(FCUtilities.getJsonString(pack, "id")));
            row.addView(buy);
            table.addView(row);
        }
    }

    private void buy(String packageId) {
        showLoading();
        FCPayService.buy(packageId, (res, e) -> {
            hideLoading();
            if (res != null && FCUtilities.getJsonBool(res, "result")) {
                // Clears the cached answer so the next FCPayer.check asks the backend instead of
                // returning the old value.
                FCPayer.resetPayerCache();
                backPressed();
            } else {
                // Reached both when the request fails and when the backend answers with result
                // false; the page stays open.
                showFeed(FCTranslate.t("translate_paypage_declined"));
            }
        });
    }
}
