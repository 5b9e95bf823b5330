/*
 * Shows the user's conversations as rows with photo, name, last message and a NEW tag on unread
 * ones. Each appearance first drops a conversation just deleted in the chat, then requests
 * /messages and rebuilds the rows from the chats list. When a request fails or is rejected, the
 * list keeps its previous contents. loadView redraws in every case, so a failed first load shows
 * the empty message. Tapping a row passes its FCChat to the parent view, which opens "chatdetail".
 */
package com.vallenex.theflist.views.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.vallenex.theflist.services.translate.FCTranslate.t;
import static com.vallenex.theflist.utilities.FCUtilities.getJsonBool;
import static com.vallenex.theflist.utilities.FCUtilities.getJsonInt;
import static com.vallenex.theflist.utilities.FCUtilities.getJsonString;

/**
 * The message tab: one row per conversation, newest first, reloaded on every appearance. A row
 * opens the conversation in ChatDetailView.
 */
public class ChatListView extends FCTabView {

    private final List<FCChat> chats = new ArrayList<>();

    public ChatListView(Context context, int width, int height) {
        super(context, width, height, t("translate_messages_title"));
    }

    @Override
    protected void viewWillAppear() {
        // A conversation just deleted in the chat goes at once, before the reload confirms it; the
        // reload also covers loadNewMessages.
        if (FCMessagesProvider.MESSAGE_DELETED) {
            for (Iterator<FCChat> it = chats.iterator(); it.hasNext(); ) {
                if (it.next().getUserid() == FCMessagesProvider.MESSAGE_DELETED_USERID) it.remove();
            }
        }
        // Cleared even when nothing was deleted, so an earlier deletion is not applied again on a
        // later appearance.
        FCMessagesProvider.MESSAGE_DELETED = false;
        FCMessagesProvider.loadNewMessages = false;

        super.viewWillAppear();
        setTopTitle(t("translate_messages_title"));
        getChats();
    }

    private void getChats() {
        FCWebService.request("/messages", new JsonObject(), true, (response, error) -> {
            // Only an answer with result true and a chats array replaces the list; otherwise the
            // rows drawn below are the previous ones.
            if (response != null && getJsonBool(response, "result") && response.get("chats") != null && response.get("chats").isJsonArray()) {
                chats.clear();
                for (JsonElement element : response.get("chats").getAsJsonArray()) {
                    JsonObject o = element.getAsJsonObject();
                    chats.add(new FCChat(getJsonInt(o, "userid"), getJsonString(o, "username"), getJsonInt(o, "age"), getJsonString(o, "photo"),
                            getJsonString(o, "message"), getJsonBool(o, "isSent"), getJsonString(o, "dateSent"), getJsonString(o, "dateRead")));
                }
            }
            loadView();
        });
    }

    @Override
    protected void loadView() {
        table.removeAllViews();
        // With no chats, only the empty-state view is added, since the loop below then adds
        // nothing.
        if (chats.isEmpty()) {
            table.addView(FCUtilities.getEmptyMessageView(width, height, t("translate_messages_empty")));
        }
        for (FCChat chat : chats) {
            table.addView(getRow(chat));
        }
    }

    private FCView getRow(FCChat chat) {
        // Text starts at 80, right of the 60-wide photo placed at 10, and w leaves 20 at the right
        // edge (80 + w = width - 20).
        int w = width - 100;
        FCView row = new FCView().backgroundColor(Color.WHITE);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(80)));
        row.setOnClickListener(v -> {
            Map<String, Object> params = new HashMap<>();
            // The FCChat object itself is handed over, so the detail view gets the same instance
            // as this row.
            params.put("chat", chat);
            params.put("sender", "message");
            parentView.setActivity("chatdetail", params);
        });

        FCImageView photo = new FCImageView().frame(10, 10, 60, 60).aspect(ImageView.ScaleType.CENTER_CROP);
        // Resized and center-cropped to 60 by 60 dp to fill the photo frame, with a placeholder
        // shown until the image arrives.
        picasso.load(chat.getPhoto()).placeholder(FCUtilities.placeholder(60)).resize(FCUtilities.dpToPx(60), FCUtilities.dpToPx(60)).centerCrop().into(photo);
        row.addView(photo);

        row.addView(new FCTextView().frame(80, 14, w, 25).text(chat.getUsername()).size(15).bold().textColor(FCColor.appColor));
        // Html.fromHtml turns the stored markup into plain text, and the single line is cut with
        // an ellipsis at the end.
        FCTextView message = new FCTextView().frame(80, 42, w, 25).text(Html.fromHtml(chat.getMessage()).toString()).size(14);
        message.setEllipsize(TextUtils.TruncateAt.END);
        message.setSingleLine();
        row.addView(message);

        // Unread: not last sent by this user and not read yet.
        if (!chat.isSent() && chat.getDateRead().equals("")) {
            row.addView(new FCTextView().frame(width - 50, 14, 40, 18).text("NEW").textColor(Color.WHITE).size(10.5F).backgroundColor(FCColor.appColor).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL));
        }
        // The divider sits at y 79, the bottom line of the 80-high row.
        row.addView(new FCView().frame(0, 79, FCView.LayoutParams.MATCH_PARENT, 1).backgroundColor(FCColor.flatGray));
        return row;
    }
}
