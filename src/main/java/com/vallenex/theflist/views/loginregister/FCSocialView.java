/*
 * Builds a block of social sign-in buttons: a caption centred between two thin lines, five image
 * buttons, a small note and, for REGISTER, a second caption row. The constructor picks sizes and
 * colours from the FCSocialViewType and decides between one row and a 3 + 2 layout. It sets its
 * own frame before building the parts, because the header, buttons and footer all read btnSize,
 * btnMargin, oneLine, lineWidth and textWidth. Tapping a button passes its FCSocialName to the
 * hosting activity's socialLogin.
 */
package com.vallenex.theflist.views.loginregister;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.social.FCSocialName;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;

public class FCSocialView extends FCView {

    FCSocialViewType type;
    FCLinearActivity target;
    private int btnSize = 52;
    private int btnMargin = 6;
    /**
     * Set to false when the buttons need two rows; both footer placement and button columns depend
     * on it.
     */
    private boolean oneLine = true;

    int lineColor = 0;
    int textColor = 0;
    int lineWidth = 0;
    int textWidth = 0;

    FCView facebookBtn;
    FCView googleBtn;
    FCView vkontakteBtn;
    FCView mailruBtn;
    FCView yandexBtn;

    public FCSocialView(Context context, int x, int y, int width, FCSocialViewType type)
    {
        super(context);
        // The context must be an FCLinearActivity or this cast throws; the buttons call back into
        // it.
        target = (FCLinearActivity)context;
        this.type = type;

        textColor = (type == FCSocialViewType.LOGIN_REGISTER) ? Color.BLACK : FCColor.flatBlack;
        lineColor = (type == FCSocialViewType.LOGIN_REGISTER) ? FCColor.flatBlackDark : FCColor.flatBlack;

        if (type == FCSocialViewType.LOGIN_REGISTER) {
            btnSize = 45;
        }

        // Width of one row at the default 6 px gap; with btnSize 45 it is 45*5 + 6*4 = 249.
        int testWidth = btnSize * 5 + btnMargin * 4;

        // Spreads the leftover width over the four gaps; whenever one row fits this is at least 6,
        // e.g. width 300 with btnSize 45 gives (300 - 225) / 4 = 18.
        btnMargin =  (width - btnSize * 5) / 4;

        int viewHeight = btnSize;
        int viewWidth = width;

        // buttons don't fit in one row: lay them out in two rows (3 + 2)
        if (testWidth > width) {
            oneLine = false;

            // Two rows use the fixed gap, e.g. btnSize 45 gives a block 45*3 + 12 = 147 wide and
            // 45*2 + 12 = 102 tall.
            btnMargin = 6;

            viewHeight = btnSize * 2 + btnMargin * 2;
            viewWidth = btnSize * 3 + btnMargin * 2;
        }

        // Centres the narrower two-row block, e.g. (240 - 147) / 2 = 46 added to x.
        if (viewWidth < width) {
            x += (width - viewWidth) / 2;
        }

        // 85 covers the 40 px caption area above the buttons plus the 15 px gap and 30 px note
        // below them; REGISTER adds 35 for its second caption row.
        viewHeight += 85;

        if (type == FCSocialViewType.REGISTER) {
            viewHeight += 35;
        }

        frame(x,y,viewWidth,viewHeight);

        double w = viewWidth;

        // LOGIN_REGISTER splits the width 15/70/15 into line, caption, line; the other types use
        // 20/60/20.
        double ratio = (type == FCSocialViewType.LOGIN_REGISTER) ? 0.15 : 0.2;

        lineWidth = (int)( w * ratio);

        ratio = (type == FCSocialViewType.LOGIN_REGISTER) ? 0.7 : 0.6;

        textWidth = (int)( w * ratio);

        initHeader();
        initButtons();
        initFooter();
    }

    private void initHeader() {
        String text = (type == FCSocialViewType.REGISTER) ?
                "translate_register_with" : "translate_or_sign_in_with";

        FCView header = getLinesLabelView(0, text);

        addView(header);
    }

    private void initFooter() {
        String text = FCTranslate.t("translate_we_dont_publish");

        // Bottom of the button rows less their 40 px top offset, so adding 55 leaves a 15 px gap
        // under the last row.
        int y = oneLine ? btnSize : (btnSize * 2 + btnMargin * 2);

        y += 55;

        FCTextView textView = new FCTextView().frame(0,y,width,30).size(11).html(text).line(1f,1.1f).textColor(textColor).align(View.TEXT_ALIGNMENT_CENTER);

        addView(textView);

        if (type == FCSocialViewType.REGISTER){
            y += 40;

            text = "translate_or_login_with";

            addView(getLinesLabelView(y,text));
        }
    }

    private FCView getLinesLabelView(int y, String text) {
        FCView header = new FCView().frame(0, y, width, 25);

        header.addView(getLine(1));

        text = FCTranslate.t(text);

        header.addView(new FCTextView().frame(lineWidth,0,textWidth,25).text(text).size(13).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL).textColor(textColor));

        header.addView(getLine(2));

        return header;
    }

    private FCView getLine(int side) {
        int x = (side == 1) ? 0 : width - lineWidth;

        return new FCView().frame(x, 14, lineWidth,1).backgroundColor(lineColor);
    }

    private void initButtons() {
        mailruBtn = initBtn(0, FCSocialName.MAILRU, "mailru",false);
        yandexBtn = initBtn(1, FCSocialName.YANDEX, "yandex",false);
        vkontakteBtn = initBtn(2, FCSocialName.VK, "vk",false);
        // In two rows the last two buttons sit at columns 0.5 and 1.5, which centres them under
        // the three above: both rows then have their middle at 1.5*btnSize + btnMargin.
        googleBtn = initBtn(oneLine ? 3 : 0.5, FCSocialName.GOOGLE, "google",!oneLine);
        facebookBtn = initBtn(oneLine ? 4 : 1.5, FCSocialName.FACEBOOK, "fb",!oneLine);
    }

    private FCView initBtn(double column, FCSocialName social, String imageName, boolean lowerBtn) {
        FCImageView image = new FCImageView().image("social/social-" + imageName + ".png").frame(0, 0, btnSize, btnSize).aspect(ImageView.ScaleType.CENTER_CROP);

        FCView btn = new FCView();

        btn = btn.frame(getLeft(column),lowerBtn ? 40 + btnSize + btnMargin * 2 : 40,btnSize,btnSize);

        btn.setTag(social);

        btn.setClickable(true);

        btn.setOnClickListener((v -> target.socialLogin(social)));

        btn.addView(image);

        addView(btn);

        return btn;
    }

    /**
     * Column times the button-plus-gap pitch, truncated; e.g. btnSize 52, gap 6 and column 1.5
     * give 87.
     */
    private int getLeft(double column) {
        return (int)((btnSize + btnMargin) * column);
    }
}
