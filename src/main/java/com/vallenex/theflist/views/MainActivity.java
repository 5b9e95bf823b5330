package com.vallenex.theflist.views;

import android.os.Bundle;
import android.widget.ImageView;

import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCLoginService;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.views.loginregister.LoginRegisterActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

/**
 * Launcher: asks the domain service, loads the translations, reports the launch, then opens the
 * tabs for a stored account that signs in again, or the landing screen otherwise. A tapped push
 * leaves its type in FCPushService.pushOpenPage for the tabs.
 */
public class MainActivity extends FCLinearActivity {

    @Override
    protected void beforeLoad() {
        super.beforeLoad();
        fullScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundIndex();
        int width = getWidth();
        addView(new FCImageView().image("logo.png").frame(60, getHeight() / 2 - 50, width - 120, 100).aspect(ImageView.ScaleType.FIT_CENTER));

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("notification_type")) {
            FCPushService.pushOpenPage = getIntent().getExtras().getInt("notification_type");
        }

        FCWebService.getDomain(found -> {
            FCTranslate.start();
            FCWebService.splash("", idprov -> FCStorageService.get().idprov(idprov));
            FCWebService.widgets();
            // A stored account whose socket is still open is already signed in.
            boolean connected = FCStorageService.get().isLogged() && FCSocketManager.status == 1;
            FCLoginService.requestLogin(logged -> {
                presentNew(this, logged || connected ? FCTabBarManager.class : LoginRegisterActivity.class);
                finish();
            });
        });
    }
}
