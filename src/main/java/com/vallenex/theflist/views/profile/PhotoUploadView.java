/*
 * Lets the member pick a picture through the tab manager's system picker, preview it as a square
 * and upload it, then returns to the screen that was shown before this one. The picked bitmap is
 * kept in photo, and every change to it is followed by loadView, which rebuilds the whole layout
 * from it, so the preview and the send button exist only while a picture is held.
 */
package com.vallenex.theflist.views.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

/**
 * Choose an image (the system picker, through the tab bar), preview it and upload it; after the
 * upload the screen that opened it (the profile or the game) is shown again and reloads.
 */
public class PhotoUploadView extends FCTabView {

    private Bitmap photo;

    public PhotoUploadView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_uploadphoto"));
        // Default parent, kept when the manager knows no earlier view name.
        setParent("profile");
    }

    @Override
    protected void viewWillAppear() {
        // The manager sets previousViewName before it starts a view, so it names the screen that
        // opened this one; an empty name keeps the current parent.
        if (!parentView.previousViewName.equals("")) setParent(parentView.previousViewName);
        // A picture picked on an earlier visit is dropped each time the screen appears.
        photo = null;
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_uploadphoto"));
    }

    @Override
    protected void loadView() {
        // Rebuilt from scratch on each call, so an old preview and old buttons do not pile up.
        table.removeAllViews();
        int w = width - 40;
        // Layout from the top: the choose button at 20, 45 high; the square preview at 85 with
        // side w; the send button at w + 100; 15 left below. With width 360, w is 320 and the box
        // is 480 high.
        FCView box = new FCView().frame(0, 0, width, w + 160);

        FCButton choose = button(20, "translate_photoupload_choose");
        // The picture comes back through the manager's onActivityResult into photoPickerListener
        // below.
        choose.click(v -> parentView.pickPhoto());
        box.addView(choose);

        if (photo != null) {
            box.addView(new FCImageView().frame(20, 85, w, w).aspect(ImageView.ScaleType.CENTER_CROP)
                    .image(new BitmapDrawable(getResources(), photo)));
            FCButton send = button(w + 100, "translate_photoupload_send");
            send.click(v -> upload());
            box.addView(send);
        }
        table.addView(box);
    }

    private FCButton button(int y, String key) {
        return new FCButton().frame(20, y, width - 40, 45).text(FCTranslate.t(key)).textColor(Color.WHITE)
                .backgroundColor(FCColor.appColor).radius(5);
    }

    @Override
    protected void photoPickerListener(Bitmap image) {
        photo = image;
        loadView();
    }

    private void upload() {
        showLoading();
        FCWebService.requestUpload(photo, new JsonObject(), (result, error) -> {
            hideLoading();
            // On failure the picture stays, so the member can tap send again.
            if (!FCUtilities.getJsonBool(result, "result")) {
                FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_generic"));
                return;
            }
            photo = null;
            loadView();
            showFeed(FCTranslate.t("translate_feed_photo_uploaded"));
            // The feed shows here for a moment, then the screen that opened this one.
            postDelayed(() -> {
                // Goes back only if the member is still here, so a screen chosen in the meantime
                // is not replaced.
                if (parentView.actualViewName.equals("photoupload")) parentView.setActivity(parent);
            }, 1500);
        });
    }
}
