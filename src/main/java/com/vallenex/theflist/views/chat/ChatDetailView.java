/*
 * Shows one conversation as a scrollable table of message bubbles, with a text field and send
 * button pinned to the bottom. initView adopts the "chat" parameter and sets the title and field
 * state. loadView draws whatever the messages list holds, and getMessages asks the server for the
 * conversation. Its response replaces that list and, once per chat, fills chatDetail with the
 * photos used for avatars. Sending and incoming socket events append to the same list, redraw it,
 * update the shared chat summary and set FCMessagesProvider.loadNewMessages. viewWillAppear
 * refetches, marks the conversation as current and installs the delete button that finishView
 * hides.
 */
package com.vallenex.theflist.views.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.classes.FCChatDetail;
import com.vallenex.theflist.classes.FCMessage;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.socket.MessageEvent;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.vallenex.theflist.services.translate.FCTranslate.t;
import static com.vallenex.theflist.utilities.FCUtilities.dpToPx;
import static com.vallenex.theflist.utilities.FCUtilities.getJsonBool;
import static com.vallenex.theflist.utilities.FCUtilities.getJsonInt;
import static com.vallenex.theflist.utilities.FCUtilities.getJsonString;

public class ChatDetailView extends FCTabView {
    /**
     * Sent as the "pagination" value of every conversation request.
     */
    private int PAGINATION_MAX = 10;
    /**
     * Rows that loadView draws, top to bottom. A fetch replaces the whole list, while sent and
     * received messages are appended to it.
     */
    private List<FCMessage> messages = new ArrayList<>();
    private List<String> userIds = new ArrayList<>();
    /**
     * Guards the one-time parse of "infos" into chatDetail. initView resets it together with
     * chatDetail, so opening another chat loads that chat's details again.
     */
    private boolean infosLoaded = false;
    private FCChatDetail chatDetail;
    /**
     * Summary of the open conversation, taken from the "chat" parameter. Its user id addresses
     * every request, and sends and incoming events update its last message and sent/read state.
     */
    FCChat chat;
    private EditText messageField;

    public ChatDetailView(Context context, int width, int height) {
        super(context, width, height, t("translate_messages_title"));
        setParent("message");
        initViewOnShow();

        // The 70dp bottom padding keeps the last rows clear of the 60dp input bar aligned to the
        // bottom of this view.
        table.setPadding(0, 0, 0, dpToPx(70));

        RelativeLayout bottomView = new RelativeLayout(this.context);
        bottomView.setBackgroundColor(FCColor.flatGrayLight);
        RelativeLayout.LayoutParams bottomViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
        bottomViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomView.setLayoutParams(bottomViewParam);

        // One-unit-high line across the top of the bar, separating it from the message table.
        FCView topBorder = new FCView().frame(0, 0, width, 1).backgroundColor(FCColor.flatGray);
        bottomView.addView(topBorder);

        messageField = new EditText(this.context);
        // The width leaves 120 units on the right for the send button, which starts at width - 100
        // and is 90 wide.
        messageField.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(width - 120), dpToPx(40)));
        messageField.setX(dpToPx(10));
        messageField.setY(dpToPx(10));
        messageField.setHint(t("translate_messages_writemex"));
        messageField.setTextSize(15);
        messageField.setMinLines(1);
        // Setting min, max and lines all to 1 keeps the field one line high. Any newlines still
        // typed become spaces in getMessageString.
        messageField.setMaxLines(1);
        messageField.setLines(1);
        messageField.setClickable(true);

        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The 500 ms delay lets the keyboard open and the layout settle before
                    // scrolling to the last message.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            scrollBottom();
                        }
                    }, 500);
                }
            }
        });

        // Tapping a field that already has focus fires no focus change, so the click listener
        // repeats the delayed scroll for that case.
        messageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollBottom();
                    }
                }, 500);
            }
        });
        bottomView.addView(messageField);

        FCButton sendButton = new FCButton().frame(width - 100, 10, 90, 40).text(t("translate_send")).textColor(FCColor.flatBlue).bold().size(16);
        sendButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        bottomView.addView(sendButton);

        addView(bottomView);

        setKeyboardHideOn(scrollView);
        setKeyboardHideOn(table);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        if (event.type.equals("messages:conversation")) {
            try {
                JSONObject items = event.json.getJSONObject("data");
                String message = items.getString("message");
                messages.add(new FCMessage(false, message));
                if (chat != null) {
                    chat.setDateSent("");
                    chat.setDateRead("");
                    chat.setSent(false);
                    chat.setMessage(message);
                }
                loadView();
                scrollBottom();

                FCMessagesProvider.loadNewMessages = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        infosLoaded = false;
        chatDetail = null;

        if (this.getParameters() != null) {
            if (this.getParameters().get("chat") != null) {
                // This local shadows the field. The field is assigned only when the cast value is
                // non-null, so a missing parameter keeps the previous chat.
                FCChat chat = (FCChat) this.getParameters().get("chat");
                if (chat != null) {
                    this.chat = chat;

                    HashMap<String, String> vars = new HashMap<>();
                    vars.put("age", chat.getAge() + "");

                    String title = chat.getUsername() + (chat.getAge() > 0 ? ", " + t("translate_profile_age", vars) : "");
                    setTopTitle(title);

                    // A user id of 0 disables the field, so nothing can be typed and sent to that
                    // chat.
                    if (chat.getUserid() == 0) {
                        messageField.setEnabled(false);
                    } else {
                        messageField.setEnabled(true);
                    }
                }
            }
        }

        // The loading indicator stays up until getMessages' callback hides it. Meanwhile loadView
        // draws whatever the list already holds.
        showLoading();
        loadView();
        getMessages();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        getMessages();

        if (chat != null) {
            String chatUserString = chat.getUserid() + "";
            FCMessagesProvider.currentConversation = chatUserString;

            if (chat.getDateRead().equals("") && !chat.isSent()) {
                FCMessagesProvider.removeMessage(chatUserString);
            }
        }

        addTopRightDeleteButton();
    }

    /**
     * Places a 40x40 trash icon in the parent's top-right slot. With no chat nothing is added, and
     * finishView hides the slot again.
     */
    private void addTopRightDeleteButton() {
        if (chat != null) {
            FCView topRightView = new FCView().frame(0, 0, 40, 40);
            FCIconButton deleteIcon = new FCIconButton(0, Ionicons.Icon.ion_trash_b, 20, Color.WHITE).frame(0, 0, 40, 40);
            deleteIcon.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChat();
                }
            });
            topRightView.addView(deleteIcon);
            parentView.setTopRightCustomView(topRightView);
        }
    }

    private void deleteChat() {
        // Asks for confirmation first. Only a true answer sends the delete request, with the other
        // user's id as "userToDelete".
        FCAlert.showConfirmAlert(context, t("translate_delete_message_title"), "", new FCCallbackListener<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if (value) {
                    JsonObject data = new JsonObject();
                    data.addProperty("userToDelete", chat.getUserid());

                    // Only a confirmed delete sets the deleted flags and returns to the parent view;
                    // a failed one shows the error and the chat stays.
                    FCWebService.request("/message/delete", data, true, (response, errorResult) -> {
                        if (!getJsonBool(response, "result")) {
                            FCAlert.showAlert(context, t("translate_error"), "");
                            return;
                        }
                        // Records the removed conversation's user id in shared static state before
                        // switching back to the parent view.
                        FCMessagesProvider.MESSAGE_DELETED = true;
                        FCMessagesProvider.MESSAGE_DELETED_USERID = chat.getUserid();
                        parentView.setActivity(getParentView());
                    });
                }
            }
        });
    }

    @Override
    public void finishView() {
        super.finishView();
        hideSoftKeyboard();
        parentView.hideTopRightCustomView();
    }

    @Override
    protected void loadView() {
        TableRow tableRow = null;
        TableRow.LayoutParams tableRowLayout = null;

        FCView tableRowView = null;

        table.removeAllViews();

        for (int i = 0; i < messages.size(); i++) {
            FCMessage message = messages.get(i);

            tableRow = new TableRow(context);
            tableRow.setId(View.generateViewId());
            tableRow.setTag("ROW" + i);

            tableRowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            tableRow.setBackgroundColor(Color.WHITE);
            tableRow.setLayoutParams(tableRowLayout);

            tableRowView = new FCView();
            tableRowView.setTag("ROWVIEW" + i);
            tableRowView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            int alignLeft = 0;
            int messagePadding = 0;
            int triangleDrawLeft = 0;
            int messageWidth = 0;

            // Example with width 360: a sent row puts the 35-wide avatar at 315, the triangle at
            // 275 and the bubble from 10 to 290. A received row puts the avatar at 10, the
            // triangle at 55 and the bubble from 70 to 350.
            if (message.isSent()) {
                alignLeft = (width - 35 - 10);
                messagePadding = 10;
                triangleDrawLeft = (width - 35 - 50);
            } else {
                alignLeft = 10;
                messagePadding = 70;
                triangleDrawLeft = 55;
            }

            FCView userEntryView = new FCView();
            userEntryView.setY(dpToPx(10));
            userEntryView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            FCImageView userImage = new FCImageView().frame(alignLeft, 0, 35, 35);
            userImage.aspect(ImageView.ScaleType.CENTER_CROP);

            userEntryView.addView(userImage);

            // No photo (null) until the conversation load has set chatDetail; received rows use
            // the other user's photo, sent rows use "myphoto".
            final String profileImageStr = (chatDetail != null) ? (!message.isSent() ? chatDetail.getPhoto() : chatDetail.getMyphoto()) : null;

            // The Runnable is run at once on the calling thread rather than posted, so the image
            // load starts during this loop.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    picasso.load(profileImageStr).resize(dpToPx(35), dpToPx(35)).centerCrop().into(userImage);
                }
            };
            r.run();

            // Triangle
            FCImageView triangleImg = new FCImageView().frame(triangleDrawLeft, -4, 30, 30).image(new FCIcon().icon(Ionicons.Icon.ion_ios_play).color(FCColor.flatGrayLight));
            // Rotated 90 degrees, drawn at y -4 and tinted the bubble's flatGrayLight, the play
            // icon serves as the bubble's pointer.
            triangleImg.setRotation(90);

            userEntryView.addView(triangleImg);

            // Message View
            messageWidth = width - 35 - 45;

            FCView chatView = new FCView().backgroundColor(FCColor.flatGrayLight);
            chatView.setX(dpToPx(messagePadding));
            chatView.setLayoutParams(new TableRow.LayoutParams(dpToPx(messageWidth), TableRow.LayoutParams.WRAP_CONTENT));
            chatView.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(15));

            FCTextView chatContent = new FCTextView().text(message.getMessage());
            chatContent.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            chatContent.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(15));
            chatContent.setLineSpacing(1.f, 1.3f);

            chatView.addView(chatContent);
            userEntryView.addView(chatView);
            tableRowView.addView(userEntryView);

            tableRow.addView(tableRowView);
            table.addView(tableRow);
        }

    }


    /**
     * Requests the conversation using the other user's id and the page size. When "result" is
     * true, the callback builds a list from "messages", which is empty if that key is missing, not
     * an array or of length 0. The list replaces messages and is redrawn only if it differs from
     * the current one. The loading indicator is hidden whatever the response.
     */
    private void getMessages() {
        try {
            JsonObject params = new JsonObject();
            params.addProperty("profileid", chat.getUserid());
            params.addProperty("pagination", PAGINATION_MAX);

            FCWebService.request("/messages/conversation", params, true, (response, errorResult) -> {
                boolean shouldLoadView = false;
                if (response != null) {
                    if (getJsonBool(response, "result")) {
                        List<FCMessage> curMessages = new ArrayList<>();

                        if (response.get("messages") != null && response.get("messages").isJsonArray()) {
                            JsonArray ar = response.get("messages").getAsJsonArray();

                            // If there is some messages
                            if (ar.size() > 0) {
                                List<FCMessage> fetchedMessages = fetchMessages(ar);
                                curMessages.addAll(fetchedMessages);
                            }
                        }

                        // List.equals compares element by element with FCMessage.equals. When it
                        // reports equal lists, the redraw and scroll are skipped.
                        if (!curMessages.equals(messages)) {
                            messages.clear();
                            messages.addAll(curMessages);
                            shouldLoadView = true;
                        }

                        // On dl les ifo si elles ne sont pas la
                        if (!infosLoaded && response.get("infos") != null) {
                            // chatDetail's photo and myphoto supply the avatars in loadView. Until
                            // it is set, rows load a null image path.
                            JsonObject infos = response.get("infos").getAsJsonObject();
                            int userid = getJsonInt(infos, "userid");
                            String username = getJsonString(infos, "username");
                            int age = getJsonInt(infos, "age");
                            int sex = getJsonInt(infos, "sex");
                            String myphoto = getJsonString(infos, "myphoto");
                            String photo = getJsonString(infos, "photo");
                            chatDetail = new FCChatDetail(userid, username, age, sex, myphoto, photo);
                            infosLoaded = true;
                        }
                    }
                }

                hideLoading();

                if (shouldLoadView) {
                    loadView();
                    scrollBottom();
                }
            });
        } catch (Exception exc) {
        }
    }

    /**
     * Posting to the scroll view defers fullScroll until after pending layout, so rows just added
     * by loadView are measured and the scroll reaches the real end.
     */
    private void scrollBottom() {
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Converts each JSON object into an FCMessage, using Html.fromHtml to turn the entity-escaped
     * "message" text back into plain text. It then reverses the list, so an array ordered newest
     * first is drawn with the oldest message at the top.
     */
    private List<FCMessage> fetchMessages(JsonArray messages) {
        List<FCMessage> messageArray = new ArrayList<>();

        for (JsonElement js : messages) {
            JsonObject messagesObject = js.getAsJsonObject();
            if (messagesObject != null) {
                int id = getJsonInt(messagesObject, "id");
                int userFrom = getJsonInt(messagesObject, "userFrom");
                int userTo = getJsonInt(messagesObject, "userTo");
                String messageStr = Html.fromHtml(getJsonString(messagesObject, "message")).toString();
                boolean isSent = getJsonBool(messagesObject, "isSent");
                String dateSent = getJsonString(messagesObject, "dateSent");
                String dateRead = getJsonString(messagesObject, "dateRead");
                int auto = getJsonInt(messagesObject, "auto");
                int deleteFrom = getJsonInt(messagesObject, "deleteFrom");
                int deleteTo = getJsonInt(messagesObject, "deleteTo");

                FCMessage message = new FCMessage(id, userFrom, userTo, messageStr, isSent, dateSent, dateRead, auto, deleteFrom, deleteTo);
                messageArray.add(message);
            }
        }

        Collections.reverse(messageArray);
        return messageArray;
    }

    /**
     * An empty field sends nothing. Otherwise the field is cleared, the text is escaped, and the
     * message is appended as a sent row, decoded back for display. The escaped text is then posted
     * with profileid. The callback stamps the chat summary with the local time in "yyyy-MM-dd
     * HH:mm:ss", marks it as sent and stores the escaped text as its last message.
     */
    private void sendMessage() {
        String messageText = messageField.getText().toString();
        if (!messageText.equals("")) {
            messageField.setText("");
            final String completedMessage = getMessageString(messageText);

            // Appends the message locally before the request, so it shows even if sending fails.
            messages.add(new FCMessage(true, Html.fromHtml(completedMessage).toString()));
            // This redraw is not followed by a scroll; the scroll to the bottom happens in the
            // request callback.
            loadView();

            JsonObject data = new JsonObject();
            data.addProperty("profileid", chat.getUserid());
            data.addProperty("message", completedMessage);

            FCWebService.request("/messages/send", data, true, (response, errorResult) -> {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                chat.setDateSent(currentDateandTime);
                chat.setSent(true);
                chat.setMessage(completedMessage);
                FCMessagesProvider.loadNewMessages = true;
                scrollBottom();
            });
        }
    }


    /**
     * Replaces HTML-special characters with entities and turns newlines into spaces. "&" is
     * replaced first so that the ampersands of the entities added later are not escaped again.
     * Example: a<b & "c" becomes a&#60;b &amp; &quot;c&quot;.
     */
    private String getMessageString(String message) {
        String preMessage = message.replaceAll("&", "&amp;")
                .replaceAll( "<", "&#60;" )
                .replaceAll( ">", "&#62;")
                .replaceAll( "\"", "&quot;")
                .replaceAll( "'", "&#39;")
                .replaceAll( "/", "&#x2F;")
                .replaceAll("\n", " ");

        preMessage = preMessage.replaceAll("<[^>]+>", "").replaceAll("/&(?!#)(?!amp;)(?!quot;)/gi", "");

        return preMessage;
    }
}
