/*
 * Shows a tab holding a two-column photo grid of gallery profiles fetched from the web service.
 * initView and viewWillAppear call getProfiles, which parses the response into profiles and then
 * calls loadView; loadView clears both columns and builds one cell per profile through
 * initMainView and addGalleryView. The downloadCancelled flag is shared state: finishView sets it
 * when the tab goes away, addGalleryView then builds nothing, and viewWillAppear clears it and
 * reloads the images. Each cell loads its photo from cache first and falls back to the network,
 * and its heart button toggles a like on the server.
 */
package com.vallenex.theflist.views.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.vallenex.theflist.classes.FCGalleryProfile;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.profile.FCProfileService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryView extends FCTabView {
	
	/**
	 * Sent as the "pagination" parameter of each gallery request.
	 */
	private int PAGINATION_MAX = 20;
	
	// models
	private List<FCGalleryProfile> profiles = new ArrayList<>();
	/**
	 * Replaced only when a response carries a non-empty "ids" array; otherwise the previous
	 * entries stay.
	 */
	private List<JsonObject> userIds = new ArrayList<>();
	
	/**
	 * One placeholder drawable is shared by every image request in the grid.
	 */
	private final Drawable placeholder = FCUtilities.placeholder(30);
	
	/**
	 * Kept in profile index order, because initMainView adds cells 0, 1, 2 and so on, so entry i
	 * shows profile i; viewWillAppear relies on this when it reloads images.
	 */
	private List<FCImageView> imageViews = new ArrayList<>();
	/**
	 * Set by finishView and cleared by viewWillAppear; while it is true, addGalleryView builds no
	 * cells.
	 */
	private boolean downloadCancelled = false;
	
	// views
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	
	public GalleryView(Context context, int width, int height) {
		super(context, width, height, FCTranslate.t("translate_gallery_title"));
		
		scrollView.removeAllViews();
		scrollView.setPadding(
			FCUtilities.dpToPx(5),
			FCUtilities.dpToPx(5),
			FCUtilities.dpToPx(5),
			FCUtilities.dpToPx(5)
		);
		
		int columnNb = 2;
		// Width is in dp and is converted with dpToPx below; for a width of 360 each column is 180
		// dp, and the right column is shifted 180 dp to the right with setX.
		int colWidth = width / columnNb;
		
		this.leftLayout = new LinearLayout(this.context);
		this.leftLayout.setOrientation(LinearLayout.VERTICAL);
		this.leftLayout.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(colWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		this.rightLayout = new LinearLayout(this.context);
		this.rightLayout.setOrientation(LinearLayout.VERTICAL);
		this.rightLayout.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(colWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
		this.rightLayout.setX(FCUtilities.dpToPx(colWidth));
		
		FCView inner = new FCView();
		inner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inner.addView(leftLayout);
		inner.addView(rightLayout);
		
		scrollView.addView(inner);
	}
	
	@Override
	protected void initView() {
		getProfiles();
		
		this.hideSoftKeyboard();
	}
	
	@Override
	protected void viewWillAppear() {
		// The flag is reset before refetching, so one profile edit triggers only one reload.
		if (FCProfileService.profileEditedGallery) {
			FCProfileService.profileEditedGallery = false;
			getProfiles();
		}
		// The VIP button is hidden at once and may be shown again only after the payer check
		// answers.
		setTopTitle(FCTranslate.t("translate_gallery_title"));
		parentView.hideVipButton();
		loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));
		FCPayer.check(new FCCallbackListener<Boolean>() {
			@Override
			public void callback(final Boolean result) {
				// The check answers through a callback, so the button change is posted to the UI
				// thread; the button shows only for a non-payer when showVipButton() is true.
				GalleryView.this.runOnUiThread(() -> {
					if (result || !showVipButton()) {
						parentView.hideVipButton();
					}
					else {
						parentView.showVipButton();
					}
				});
			}
		});
		
		this.hideSoftKeyboard();
		if (this.downloadCancelled) {
			this.downloadCancelled = false;
			int columnNb = 2;
			int colGutter = 3;
			int colMargin = 5;
			// Same cell size as in addGalleryView: for a width of 360, (360 - 3) / 2 - 5 = 178 - 5
			// = 173 dp.
			int colWidth = (width - colGutter) / columnNb - colMargin;
			for (int i = 0; i < this.imageViews.size(); i++) {
				// Each image is reset to a square the size of the cell, so the columns keep their
				// height until the photo arrives.
				this.imageViews.get(i).setLayoutParams(
					new RelativeLayout.LayoutParams(FCUtilities.dpToPx(colWidth), FCUtilities.dpToPx(colWidth))
				);
				// Images without a matching profile are only resized.
				if (this.profiles.size() > i) {
					final int finalI = i;
					new Runnable() {
						@Override
						public void run() {
							// Picasso.with and the picasso field are both used here; the first
							// request may only read the cache (OFFLINE), and onError repeats it
							// without that policy so the network may be used.
							Picasso.with(context)
							.load(profiles.get(finalI).getPhoto())
							.placeholder(placeholder)
							.networkPolicy(NetworkPolicy.OFFLINE)
							.resize(FCUtilities.dpToPx(colWidth), 0)
							.into(imageViews.get(finalI), new Callback() {
								@Override
								public void onSuccess() {
									imageViews.get(finalI).setLoaded();
									// After loading, the image takes its full natural height,
									// because resize(w, 0) keeps the photo's aspect ratio.
									imageViews.get(finalI).setLayoutParams(
										new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT
										)
									);
								}
								
								@Override
								public void onError() {
									picasso
									.load(profiles.get(finalI).getPhoto())
									.placeholder(placeholder)
									.resize(FCUtilities.dpToPx(colWidth), 0)
									.into(imageViews.get(finalI), new Callback() {
										@Override
										public void onSuccess() {
											imageViews.get(finalI).setLoaded();
											imageViews.get(finalI).setLayoutParams(
												new RelativeLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT
												)
											);
										}
										
										@Override
										public void onError() {}
									});
								}
							});
						}
					}.run();
				}
			}
			// A response that came while the tab was away built no cells: they are built now.
			if (this.imageViews.size() < this.profiles.size()) {
				loadView();
			}
		}
	}
	
	@Override
	protected void loadView() {
		leftLayout.removeAllViews();
		rightLayout.removeAllViews();
		// Clearing imageViews keeps its indexes in line with the cells that initMainView builds
		// next.
		imageViews.clear();
		
		initMainView();
		
		this.hideSoftKeyboard();
	}
	
	@Override
	public void finishView() {
		super.finishView();
		
		this.downloadCancelled = true;
		
		// The loop runs over a copy of imageViews.
		List<FCImageView> tmpImages = new ArrayList<>(imageViews);
		for (FCImageView imgV : tmpImages) {
			// Each pending load is cancelled and each bitmap is released; viewWillAppear loads
			// them again when the tab returns.
			Picasso.with(context).cancelRequest(imgV);
			imgV.setImageDrawable(null);
		}
	}
	
	private void getProfiles() {
		showLoading();
		JsonObject params = new JsonObject();
		params.addProperty("pagination", PAGINATION_MAX);
		
		GalleryView view = this;
		// loadView and hideLoading run on every reply, even a null response or a false "result",
		// so the spinner always closes; profiles is cleared only when "result" is true.
		FCWebService.request("/gallery", params, true, (response, error) -> {
			if (response != null) {
				if (FCUtilities.getJsonBool(response, "result")) {
					profiles.clear();
					
					if (response.get("infos") != null && response.get("infos").isJsonArray()) {
						JsonArray infos = response.get("infos").getAsJsonArray();
						if (infos.size() > 0) {
							// An empty "infos" array leaves profiles empty after the clear above,
							// so the grid is rebuilt with no cells.
							fetchUsers(infos);
						}
					}
					
					if (response.get("ids") != null && response.get("ids").isJsonArray()) {
						JsonArray ids = response.get("ids").getAsJsonArray();
						if (ids.size() > 0) {
							userIds.clear();
							for (JsonElement element : ids) {
								userIds.add(element.getAsJsonObject());
							}
						}
					}
				}
			}
			
			view.loadView();
			view.hideLoading();
		});
	}
	
	/**
	 * Each entry must be a JSON object, since Gson's getAsJsonObject throws otherwise; each valid
	 * entry is appended to profiles in response order.
	 */
	private void fetchUsers(final JsonArray array) {
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			
			if (object != null) {
				int userId = FCUtilities.getJsonInt(object, "userid");
				// Rewrites one host name in the photo URL to another before the URL is stored.
				String photo = FCUtilities.getJsonString(object, "photo").replaceAll("legacy-host.example", "media-host.example");
				int mediaId = FCUtilities.getJsonInt(object, "mediaId");
				int mediaType = FCUtilities.getJsonInt(object, "mediaType");
				String shard = FCUtilities.getJsonString(object, "shard");
				boolean isLiked = FCUtilities.getJsonBool(object, "isLiked");
				boolean isAnonymous = FCUtilities.getJsonBool(object, "isAnonymous");
				
				FCGalleryProfile profile = new FCGalleryProfile(userId, photo, mediaId, mediaType, shard, isLiked);
				
				// Anonymous entries get no username, age or city here; addGalleryView shows a lock
				// icon for them instead.
				if (!isAnonymous) {
					profile.setAnonymous(false);
					profile.setUsername(FCUtilities.getJsonString(object, "username"));
					profile.setAge(FCUtilities.getJsonInt(object, "age"));
					profile.setCityId(FCUtilities.getJsonString(object, "cityId"));
					profile.setCityName(FCUtilities.getJsonString(object, "cityName"));
				}
				
				this.profiles.add(profile);
			}
		}
	}
	
	private void initMainView() {
		int size = this.profiles.size();
		// Even indexes go to the left column and odd indexes to the right; with 5 profiles, cells
		// 0, 2 and 4 are on the left and 1 and 3 on the right.
		for (int i = 0; i < size; i += 2) {
			addGalleryView(i, false);
			
			if (this.profiles.size() > i + 1) {
				addGalleryView((i + 1), true);
			}
		}
	}
	
	private void addGalleryView(final int index, boolean isRight) {
		// While the tab is away no cells are built; viewWillAppear calls loadView again if cells
		// are missing.
		if (this.downloadCancelled) {
			return;
		}
		
		final FCGalleryProfile profile = this.profiles.get(index);
		
		int columnNb = 2;
		int colGutter = 3;
		int colMargin = 5;
		final int colWidth = (this.width - colGutter) / columnNb - colMargin;
		
		FCView container = new FCView();
		container.setLayoutParams(new TableRow.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		));
		// Only non-anonymous cells react to taps: payers open the other profile with its userid,
		// and everyone else goes to the pay page.
		if (!profile.isAnonymous()) {
			container.setClickable(true);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FCPayer.isPayer()) {
						Map<String, Object> map = new HashMap<>();
						map.put("userid", profile.getUserid());
						parentView.setActivity("otherprofile", map);
					}
					else {
						parentView.setActivity("paypage", new HashMap<String, Object>(), true);
					}
				}
			});
		}
		container.setPadding(0, 0, 0, FCUtilities.dpToPx(5));
		
		FCImageView imageView = new FCImageView().aspect(ImageView.ScaleType.CENTER_CROP);
		// The image starts as a square of colWidth dp, and onSuccess below replaces this with its
		// natural height.
		imageView.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(colWidth), FCUtilities.dpToPx(colWidth)));
		container.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(colWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(imageView);
		
		// The load is the same two-step load used in viewWillAppear: cache only first, then
		// network on error, with both errors leaving the placeholder.
		new Runnable() {
			@Override
			public void run() {
				picasso
				.load(profile.getPhoto())
				.placeholder(placeholder)
				.networkPolicy(NetworkPolicy.OFFLINE)
				.resize(FCUtilities.dpToPx(colWidth), 0)
				.into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						imageView.setLoaded();
						imageView.setLayoutParams(
							new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT
							)
						);
					}
					
					@Override
					public void onError() {
						picasso.load(profile.getPhoto())
						.placeholder(placeholder)
						.resize(FCUtilities.dpToPx(colWidth), 0)
						.into(imageView, new Callback() {
							@Override
							public void onSuccess() {
								imageView.setLoaded();
								imageView.setLayoutParams(
									new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT
									)
								);
							}
							
							@Override
							public void onError() {}
						});
					}
				});
			}
		}.run();
		imageViews.add(imageView);
		
		RelativeLayout overlay = new RelativeLayout(context);
		// setOnClickListener marks a view clickable even with a null listener, so taps on the
		// bottom band stop there and do not open the profile.
		overlay.setOnClickListener(null);
		// The band is 54 dp high at the bottom of the cell, with 40-alpha black behind the text.
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(54));
		overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		overlay.setLayoutParams(overlayParams);
		overlay.addView(new FCView().frame(0, 0, colWidth, 54).backgroundColor(FCColor.alphaBlack(40)));
		if (!profile.isAnonymous()) {
			overlay.addView(
				new FCTextView().frame(8, 5, colWidth - 40 - 22, 27)
				.text(profile.getUsername()).size(15).bold().textColor(Color.WHITE)
			);
		}
		// The age line is skipped when age is 0 or less.
		if (profile.getAge() > 0 && !profile.isAnonymous()) {
			overlay.addView(
				new FCTextView().frame(8, 27, colWidth - 40 - 22, 27)
				.text("" + profile.getAge()).size(14).textColor(Color.WHITE)
			);
		}
		if (profile.isAnonymous()) {
			overlay.addView(new FCIconButton(0, Ionicons.Icon.ion_ios_locked, 25, Color.WHITE).frame(5, 5, 44, 44));
		}
		final FCIconButton likeButton = new FCIconButton(
			0,
			profile.isLiked() ? FontAwesome.Icon.faw_heart : FontAwesome.Icon.faw_heart_o,
			40, Color.WHITE).frame(colWidth - 40 - 10, 5, 40, 40);
		likeButton.click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is chosen from the state before the toggle; for example, liked true
				// shows the outline heart, and likeAction then stores false and sends false.
				if (profile.isLiked()) {
					likeButton.setIcon(FontAwesome.Icon.faw_heart_o);
				}
				else {
					likeButton.setIcon(FontAwesome.Icon.faw_heart);
				}
				likeAction(index);
			}
		});
		overlay.addView(likeButton);
		
		container.addView(overlay);
		
		if (isRight) {
			rightLayout.addView(container);
		}
		else {
			leftLayout.addView(container);
		}
	}
	
	private void likeAction(int index) {
		// The local state flips before the request, and the reply is ignored, so the heart stays
		// as tapped whatever the server answers.
		this.profiles.get(index).setLiked(!this.profiles.get(index).isLiked());
		
		final FCGalleryProfile profile = this.profiles.get(index);
		JsonObject params = new JsonObject();
		params.addProperty("mediaId", profile.getMediaId());
		params.addProperty("shard", profile.getShard());
		// "action" carries the new state: true to like, false to unlike.
		params.addProperty("action", profile.isLiked());
		
		FCWebService.request("/photo/like", params, true, (response, error) -> {});
	}
}
