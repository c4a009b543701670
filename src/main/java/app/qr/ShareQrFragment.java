/*
 * Shows the QR card and share link for the own account, another user or a chat. createView turns
 * userId or chatId into a LinkInfo, which drives both ShareView (drawing) and LinkPresenter
 * (theme, privacy and contact-token updates). On phones, onCustomTransitionAnimation animates the
 * reveal from 0 to 1 when opening and back when closing, and beginTransition marks
 * NotificationCenter animations as in progress until endAnimations finishes them. updateHeader
 * lazily builds the header and picker sheet, keeps them aligned to the share view and runs
 * setupGrid once per view hierarchy. Permission results resume a pending QR save or open the
 * scanner overlay.
 */
package app.qr;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import handlers.ResponseHandler;
import handlers.TransitionEndListener;

import java.util.ArrayList;

import sheets.BackdropsTask;
import sheets.GiftSheet;
import sheets.TabsCallback;

import anim.RevealUpdateListener;
import colors.ColorBlend;
import layout.LayoutFactory;
import listeners.TabsScrollListener;
import naming.FileNameBuilder;
import numeric.Interpolation;
import pickers.PickerCallback;
import scanner.QrResultHandler;
import scroll.SheetScrollListener;
import tasks.FragmentTask;
import tokens.TokenCallback;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.n6_2;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.am0;
import org.telegram.ui.bm0;
import org.telegram.ui.ca_2;

import widgets.LoadingPlaceholder;

/**
 * Fragment that shows the QR code and share link of a user or chat,
 * with a reveal animation and a custom page transition.
 */
public class ShareQrFragment extends BaseFragment {

	/**
	 * Root content view. It is created in createView and destroyed in both onFragmentDestroy and
	 * clearViews, but only clearViews also nulls the field.
	 */
	public ShareView shareView;
	public LinkPresenter linkPresenter;
	public FrameLayout container;
	/**
	 * Non-null only while the scanner overlay is on screen. showScanner refuses to open a second
	 * one while it is set, and onBackPressed sends back presses to it first.
	 */
	public QrScanView scanView;

	public long userId;
	public long chatId;
	/**
	 * Set only when the argument asks for it and the device is in the high performance class.
	 * beginTransition passes its negation as the deferral flag to NotificationCenter.
	 */
	public boolean immediate;

	// Reveal animation
	public final RevealTask revealRunnable = new RevealTask(this, 0);

	// Page transition animation
	public int windowAnimId = -1;
	/**
	 * Ids returned by setAnimationInProgress, with -1 meaning none is pending. animAccount records
	 * which account's center issued windowAnimId, so endAnimations finishes it on that same
	 * instance.
	 */
	public int globalAnimId = -1;
	public int animAccount = -1;
	public float revealProgress;
	public float cornerProgress;
	/**
	 * Set once an opening transition ends. If createView runs again later, it then jumps straight
	 * to full reveal instead of waiting for the transition.
	 */
	public boolean opened;

	// Background overlay gradient
	public final Paint lastAlphaPaint = new Paint();
	public float lastAlpha = Float.NaN;
	public float slideOffset;
	public float offset;
	public final int[] screenLocation = new int[2];
	public final int[] windowLocation = new int[2];
	public final Paint overlayPaint = new Paint();
	public LinearGradient fadeInGradient;
	public LinearGradient fadeOutGradient;
	public LinearGradient edgeGradient;
	public final Matrix gradientMatrix = new Matrix();
	public final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF clipBounds = new RectF();
	public final float[] cornerRadii = new float[2];

	// Gradient tabs view + grid-based bottom sheet
	public HeaderView headerView;
	public GridView gridView;
	public PickerSheet pickerSheet;
	public float pullOffset;
	public float dimAmount;
	public final int[] tabsLocation = new int[2];
	public final int[] gridLocation = new int[2];
	public final int[] headerLocation = new int[2];
	public final int[] containerLocation = new int[2];
	public final int[] viewLocation = new int[2];
	public int insetLeft;
	public int insetTop;
	public int insetBottom;
	// Grid setup flag
	public boolean gridSetup;
	/**
	 * Last theme hash applied to the tabs. updateHeader compares against it to skip redundant tab
	 * invalidation.
	 */
	public int headerThemeHash;

	/**
	 * Entry added to the LaunchActivity q1 list in createView. onFragmentDestroy removes it and
	 * calls a() on that list's owner only if the removal succeeded.
	 */
	public am0 launchListener;
	// Edge navigation bar
	public Boolean savedContrastEnforced;

	// Rounded corner clipping
	public final RectF clipRect = new RectF();
	public final Path clipPath = new Path();
	public final RectF outlineRect = new RectF();
	public final Paint borderPaint = new Paint();
	public final RectF borderRect = new RectF();
	public Paint shadowPaint;
	public final SizeTracker sizeTracker = new SizeTracker(0);

	// Header state
	public boolean headerVisible;
	/**
	 * True only between saveQrImage asking for storage permission and the matching permission
	 * result. The result resumes the save only while this is still set.
	 */
	public boolean storagePermissionPending;

	/**
	 * Arguments may carry user_id, chat_id and immediate, which onFragmentCreate reads.
	 */
	public ShareQrFragment(Bundle args) {
		super(args);
		hasOwnBackground = true;
	}

	@Override
	public final boolean onFragmentCreate() {
		// getLong returns 0 for a missing key, so a missing argument and an explicit 0 are treated
		// alike.
		userId = arguments != null ? arguments.getLong("user_id") : 0;
		chatId = arguments != null ? arguments.getLong("chat_id") : 0;
		immediate = arguments != null && arguments.getBoolean("immediate")
			&& SharedConfig.getDevicePerformanceClass() == SharedConfig.PERFORMANCE_CLASS_HIGH;

		// With neither id given, the fragment falls back to the own client id. For example, empty
		// arguments give userId = own id and chatId = 0, so the self link is built.
		if (userId == 0 && chatId == 0) {
			userId = getUserConfig().getClientUserId();
		}
		return super.onFragmentCreate();
	}

	@Override
	public final void onFragmentDestroy() {
		super.onFragmentDestroy();
		// Finishes any pending NotificationCenter animation ids so a fragment destroyed
		// mid-transition does not leave them marked as in progress.
		endAnimations();
		am0 listener = launchListener;
		if (listener != null) {
			bm0 callbacks = (bm0) listener.b;
			if (callbacks.b.remove(listener)) {
				callbacks.a();
			}
			launchListener = null;
		}
		// Drops a still-pending reveal task so it cannot run against a destroyed fragment.
		if (container != null) {
			container.removeCallbacks(revealRunnable);
		}
		if (scanView != null) {
			scanView.release();
			scanView = null;
		}
		if (linkPresenter != null) {
			linkPresenter.destroy();
			linkPresenter = null;
		}
		if (shareView != null) {
			shareView.destroy();
		}
	}

	@Override
	public final void clearViews() {
		if (container != null) {
			container.removeCallbacks(revealRunnable);
		}
		if (scanView != null) {
			scanView.release();
			scanView = null;
		}
		if (linkPresenter != null) {
			linkPresenter.destroy();
			linkPresenter = null;
		}
		super.clearViews();
		if (shareView != null) {
			shareView.destroy();
			shareView = null;
		}
		// Nulling these lets the next createView and updateHeader rebuild the header, picker sheet
		// and grid from scratch.
		container = null;
		headerView = null;
		gridSetup = false;
		pickerSheet = null;
		gridView = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Pausing closes the scanner outright: it releases the camera, removes the overlay and
		// shows the QR again.
		if (scanView != null) {
			scanView.release();
			QrScanView removed = scanView;
			if (container != null) {
				container.removeView(removed);
			}
			// Clears the field only if it still refers to the removed view, so a scanner assigned
			// during release or removal is not lost.
			if (scanView == removed) {
				scanView = null;
			}
			if (shareView != null) {
				shareView.setScanHidden(false);
			}
		}
		final Activity activity = getParentActivity();
		// Restores the flag saved by applyLightBars and forgets it, so the next resume captures
		// the window's value afresh. The call exists only from API level Q.
		if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && savedContrastEnforced != null) {
			activity.getWindow().setNavigationBarContrastEnforced(savedContrastEnforced);
			savedContrastEnforced = null;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		applyLightBars();
		if (getParentActivity() != null) {
			AndroidUtilities.setLightNavigationBar(getParentActivity(), false);
		}
	}

	/**
	 * Turns off light status and navigation bar mode, so bar icons stay readable over the
	 * fragment's black navigation bar color.
	 */
	public final void applyLightBars() {
		Activity activity = getParentActivity();
		if (activity != null) {
			Window window = activity.getWindow();
			AndroidUtilities.setLightNavigationBar(activity, false);
			AndroidUtilities.setLightStatusBar(window, false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Saves only the first value seen, so later calls do not replace the original with
				// the false set just below.
				if (savedContrastEnforced == null) {
					savedContrastEnforced = window.isNavigationBarContrastEnforced();
				}
				window.setNavigationBarContrastEnforced(false);
			}
		}
	}

	@Override
	public final void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 4 is the one saveQrImage uses. An empty grantResults array, as from a
		// cancelled request, counts as denied.
		if (requestCode == 4) {
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (storagePermissionPending && granted) {
				storagePermissionPending = false;
				saveQrImage();
			}
			// Cleared after either outcome, so a later grant cannot trigger a stale save.
			storagePermissionPending = false;
		} else if (getParentActivity() != null && requestCode == 34) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showScanner();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
				SpannableStringBuilder text = AndroidUtilities.replaceTags(
					LocaleController.getString(R.string.QRCodePermissionNoCameraWithHint));
				builder.a.S = text;
				builder.k(LocaleController.getString(R.string.PermissionOpenSettings),
					new GridTabListener(this));
				builder.h(LocaleController.getString(R.string.ContactsPermissionAlertNotNow), null);
				builder.m(R.raw.permission_request_camera, 72,
					n6_2.w0(null, n6_2.L5, false), null);
				builder.o();
			}
		}
	}

	@Override
	public final boolean canBeginSlide() {
		// Both gesture hooks return false, so slide-to-close and swipe-back are off on this
		// screen.
		return false;
	}

	@Override
	public final boolean isSwipeBackEnabled(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onBackPressed(boolean isAnimation) {
		// While the scanner is open, back never closes the fragment. The close is requested only
		// on the animated call.
		if (scanView != null) {
			if (isAnimation) {
				scanView.close();
			}
			return false;
		}
		// If the theme sheet or the menu is more than half open, back collapses it by zeroing its
		// target. The theme sheet wins when both are open.
		if (shareView != null
			&& (shareView.themeSheetProgress > 0.5f || shareView.menuProgress > 0.5f)) {
			if (isAnimation) {
				if (shareView.themeSheetProgress > 0.5f) {
					shareView.themeSheetTarget = 0.0f;
				} else if (shareView.menuProgress > 0.5f) {
					shareView.menuTarget = 0.0f;
				}
			}
			return false;
		}
		return super.onBackPressed(isAnimation);
	}

	@Override
	public final boolean isSupportEdgeToEdge() {
		return true;
	}

	@Override
	public final boolean isLightStatusBar() {
		return false;
	}

	@Override
	public final boolean drawEdgeNavigationBar() {
		return false;
	}

	@Override
	public final int getNavigationBarColor() {
		return Color.BLACK;
	}

	@Override
	public final View createView(Context context) {
		// One theme cache per account, indexed by currentAccount and created on first use.
		ShareThemeCache[] caches = ShareThemeCache.instances;
		if (caches[currentAccount] == null) {
			caches[currentAccount] = new ShareThemeCache(currentAccount);
		}
		ShareThemeCache themeCache = caches[currentAccount];
		BackdropPreloader.preload(themeCache.backdrops != null ? themeCache.backdrops.backdrops : null);
		ArrayList backdrops = themeCache.backdrops != null ? themeCache.backdrops.backdrops : null;
		BackdropsTask onBackdrops = new BackdropsTask(this, themeCache, backdrops, 4);
		// A loaded cache runs the backdrop task at once. Otherwise the task waits in pendingTasks,
		// and the loading flag ensures only one request is sent no matter how many fragments queue
		// tasks.
		if (themeCache.loaded) {
			onBackdrops.run();
		} else {
			themeCache.pendingTasks.add(onBackdrops);
			if (!themeCache.loading) {
				themeCache.loading = true;
				TLRPC.TL_messages_getShareThemeBackdrops req = new TLRPC.TL_messages_getShareThemeBackdrops();
				// Sends the cached list's hash, or 0 when no list is cached yet.
				req.hash = themeCache.backdrops != null ? themeCache.backdrops.hash : 0;
				ConnectionsManager.getInstance(themeCache.account)
					.sendRequestTyped(req, new org.telegram.messenger.a_2(), new ResponseHandler(themeCache, 14));
			}
		}

		Activity activity = getParentActivity();
		bm0 launchCallbacks = activity instanceof LaunchActivity ? ((LaunchActivity) activity).q1 : null;
		// Registers at most one listener per fragment, even if createView runs again.
		if (launchCallbacks != null && launchListener == null) {
			am0 listener = new am0(launchCallbacks, 0);
			launchCallbacks.b.add(listener);
			launchCallbacks.a();
			launchListener = listener;
		}

		// Resolve share link from userId or chatId
		final int account = currentAccount;
		final MessagesController messagesController = MessagesController.getInstance(account);
		final LinkInfo linkInfo;
		String linkUrl = "https://" + messagesController.linkPrefix + "/";
		// A chat id alone reaches the chat branch. Any user id, or none at all, takes the user
		// path (onFragmentCreate already filled in userId).
		if (userId != 0 || chatId == 0) {
			final boolean isSelf = userId == UserConfig.getInstance(account).getClientUserId();
			String username = null;
			TLRPC.User user = messagesController.getUser(userId);
			if (user != null) {
				username = UserObject.getPublicUsername(user);
			}
			if (username != null) {
				linkInfo = new LinkInfo(FileNameBuilder.join(linkUrl, username), username, true, false, isSelf, userId, isSelf);
			} else if (!isSelf) {
				String name = "";
				if (user != null) {
					name = UserObject.getUserName(user);
				}
				linkInfo = new LinkInfo(linkUrl, name, false, false, false, userId, false);
			} else {
				// Self-link: phone number link if the number can be seen or found, else the exported contact token
				boolean usePhone = false;
				if (user != null && user.phone != null) {
					ArrayList<TLRPC.PrivacyRule> rules =
						ContactsController.getInstance(account).getPrivacyRules(6);
					if (rules != null) {
						// 0 - everybody, 1 - contacts, 2 - nobody
						int visibility = 2;
						int size = rules.size();
						for (int i = 0; i < size; i++) {
							TLRPC.PrivacyRule rule = rules.get(i);
							if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
								visibility = 0;
								break;
							} else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
								visibility = 2;
								break;
							} else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
								visibility = 1;
								break;
							}
						}
						if (visibility != 2) {
							usePhone = true;
						} else {
							// When the first list hides the number, the second list decides. A
							// null or empty list allows the phone link, and so does an allow-all
							// rule met before any disallow-all or allow-contacts rule.
							ArrayList<TLRPC.PrivacyRule> findRules =
								ContactsController.getInstance(account).getPrivacyRules(7);
							if (findRules == null || findRules.isEmpty()) {
								usePhone = true;
							} else {
								int findSize = findRules.size();
								for (int i = 0; i < findSize; i++) {
									TLRPC.PrivacyRule rule = findRules.get(i);
									if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
										usePhone = true;
										break;
									}
									if (rule instanceof TLRPC.TL_privacyValueDisallowAll
										|| rule instanceof TLRPC.TL_privacyValueAllowContacts) {
										break;
									}
								}
							}
						}
					}
				}
				// usePhone can only be true when user and user.phone are non-null, so the
				// dereference below is covered. A null first rule list leaves it false and leads
				// to the token link.
				if (usePhone) {
					// Normalises to a leading plus, e.g. "123" becomes "+123", while "+123" is
					// kept as is.
					String phone = user.phone.startsWith("+") ? user.phone : "+" + user.phone;
					linkInfo = new LinkInfo(FileNameBuilder.join(linkUrl, phone), phone, false, false, true, userId, true);
				} else {
					// The cached token may be missing, in which case the link is null here. The
					// presenter's token request below can supply it later.
					TLRPC.TL_exportedContactToken token = messagesController.getCachedContactToken();
					String tokenUrl = token != null ? token.url : null;
					String name = user != null ? UserObject.getUserName(user) : "";
					linkInfo = new LinkInfo(tokenUrl, name, false, true, true, userId, true);
				}
			}
		} else {
			// Channel/chat
			TLRPC.Chat chat = messagesController.getChat(chatId);
			String username = ChatObject.getPublicUsername(chat);
			if (username != null) {
				// Chats store the peer id as -chatId, so the theme lookup below tells chats
				// (negative) from users (positive).
				linkInfo = new LinkInfo(FileNameBuilder.join(linkUrl, username), username, true, false, false, -chatId,
					ChatObject.canChangeChatInfo(chat));
			} else {
				String title = chat != null ? chat.title : "";
				linkInfo = new LinkInfo(linkUrl, title, false, false, false, -chatId, false);
			}
		}

		container = new FrameLayout(context);

		shareView = new ShareView(context, account,
			linkInfo.link, linkInfo.title, linkInfo.hasUsername,
			new android.support.v4.media.c_2(this, 25));
		container.addView(shareView, LayoutFactory.createFrame(-1.0f, -1));

		shareView.setImmediateOnOpen(immediate);
		shareView.setRevealOpening(true);

		// Apply reveal state — tablets skip the reveal animation
		if (opened) {
			shareView.setReveal(1.0f);
			container.postDelayed(revealRunnable, 680);
		} else if (AndroidUtilities.isTablet()) {
			shareView.setReveal(1.0f);
			shareView.animateReveal = false;
		} else {
			shareView.setReveal(0);
		}

		fragmentView = container;

		// Apply theme, contacts privacy and contact token state
		if (linkPresenter != null) {
			linkPresenter.destroy();
		}
		linkPresenter = new LinkPresenter(account, shareView, linkInfo);

		boolean timerOnly = linkInfo.temporary;
		shareView.setTimerOnly(timerOnly);
		shareView.setTemporaryLink(timerOnly);

		// Resolve active ShareTheme from cache or MessagesController
		final long shareThemeTargetId = linkInfo.peerId;
		LongSparseArray themeEntries = LinkPresenter.getCache(account);
		CachedTheme existingEntry = (CachedTheme) themeEntries.get(shareThemeTargetId);
		TLRPC.ShareTheme activeShareTheme;
		// A cached entry for the peer wins. Otherwise full user or chat info is used: missing full
		// info means no theme is applied now, and full info without share_theme falls back to the
		// default theme.
		if (existingEntry != null) {
			activeShareTheme = existingEntry.theme;
		} else {
			MessagesController mc = MessagesController.getInstance(account);
			if (shareThemeTargetId > 0) {
				TLRPC.UserFull fullUser = mc.getUserFull(shareThemeTargetId);
				activeShareTheme = fullUser == null ? null
					: (fullUser.share_theme != null ? fullUser.share_theme : new TLRPC.TL_shareThemeDefault());
			} else {
				TLRPC.ChatFull fullChat = mc.getChatFull(-shareThemeTargetId);
				activeShareTheme = fullChat == null ? null
					: (fullChat.share_theme != null ? fullChat.share_theme : new TLRPC.TL_shareThemeDefault());
			}
		}
		if (activeShareTheme != null) {
			// Only this initial application is wrapped in setInstantTheme(true).
			shareView.setInstantTheme(true);
			linkPresenter.applyTheme(activeShareTheme);
			shareView.setInstantTheme(false);
		}
		boolean themeEditable = linkInfo.themeEditable;
		shareView.setThemeEditable(themeEditable);
		if (themeEditable) {
			shareView.setGiftsOwner(shareThemeTargetId);
		}

		// Profiles other than your own get a zero star fee and one update. Your own profile also
		// listens for privacy rule changes and, for a temporary link, either uses the cached
		// contact token and shows its expiry or requests a new one and records when.
		if (!linkInfo.ownProfile) {
			shareView.setFeeStars(0L);
			linkPresenter.update();
		} else {
			NotificationCenter.getInstance(account).addObserver(linkPresenter,
				NotificationCenter.privacyRulesUpdated);

			if (timerOnly) {
				linkPresenter.contactToken =
					MessagesController.getInstance(account).getCachedContactToken();
				if (linkPresenter.contactToken == null) {
					linkPresenter.tokenRequestTime = SystemClock.elapsedRealtime();
					MessagesController.getInstance(account).requestContactToken(
						new TokenCallback(linkPresenter, 20));
				} else {
					shareView.setLinkExpires(linkPresenter.contactToken.expires);
				}
			}

			linkPresenter.updatePrivacy();
			linkPresenter.update();
			linkPresenter.refreshLink();
		}

		return fragmentView;
	}

	public final void saveQrImage() {
		final Activity activity = getParentActivity();
		if (activity == null || shareView == null || shareView.getCurrentLink() == null) return;

		// Up to API level P, or without scoped storage, writing needs WRITE_EXTERNAL_STORAGE. The
		// request uses code 4 and the save resumes from onRequestPermissionsResultFragment.
		if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || BuildVars.NO_SCOPED_STORAGE)
			&& activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			storagePermissionPending = true;
			activity.requestPermissions(
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
			return;
		}

		// The bitmap is rendered on the calling thread. Only the following task runs on
		// Utilities.globalQueue.
		final Bitmap bitmap = shareView.createQrBitmap();
		if (bitmap == null) return;

		Utilities.globalQueue.postRunnable(new FragmentTask(23, this, bitmap));
	}

	/**
	 * Prefers sharing the QR image through a shareable uri, falls back to the link as plain text,
	 * and does nothing if neither exists. A missing chooser target is logged, not thrown.
	 */
	public final void shareQrCode(String link) {
		if (getParentActivity() == null || shareView == null || shareView.getCurrentLink() == null) {
			return;
		}

		Uri uri = null;
		Bitmap bitmap = shareView.createQrBitmap();
		if (bitmap != null) {
			uri = AndroidUtilities.getBitmapShareUri(bitmap, "qr_tmp.jpg", Bitmap.CompressFormat.JPEG);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		if (uri != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else if (!TextUtils.isEmpty(link)) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, link);
		} else {
			return;
		}

		try {
			getParentActivity().startActivity(
				Intent.createChooser(intent, LocaleController.getString(R.string.InviteByQRCode)));
		} catch (ActivityNotFoundException e) {
			FileLog.e(e);
		}
	}

	/**
	 * Wraps the account and the fragment in a callback and hands it to ca_2.e0 together with the
	 * parent activity.
	 */
	public static void requestCameraPermission(BaseFragment fragment) {
		final int account = fragment.getCurrentAccount();
		CameraPermissionCallback callback = new CameraPermissionCallback(account, fragment);
		ca_2.e0(fragment.getParentActivity(), 1, callback);
	}

	/**
	 * Opens a gift sheet for the own user. If it is not already in collectibles mode, it switches
	 * the mode on, swaps the empty view for a LoadingPlaceholder at the same child index, sets the
	 * info text, hides the footer and refreshes the adapter.
	 */
	public static void showCollectiblesSheet(ShareQrFragment fragment) {
		if (fragment.getParentActivity() == null) {
			return;
		}
		GiftSheet sheet = new GiftSheet(fragment.getParentActivity(), fragment.currentAccount,
			fragment.getUserConfig().getClientUserId(), null, null);
		if (!sheet.collectiblesOnly) {
			sheet.collectiblesOnly = true;
			View emptyView = sheet.emptyView;
			if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) sheet.emptyView.getParent();
				int index = parent.indexOfChild(sheet.emptyView);
				parent.removeView(sheet.emptyView);
				Context context = sheet.getContext();
				parent.addView(sheet.emptyView = new LoadingPlaceholder(context, 250, 2), index,
					LayoutFactory.createFrame(-1.0f, -1));
			}
			View footer = sheet.footerView;
			if (footer != null) {
				String info = LocaleController.getString(R.string.Gift2BrowseCollectiblesInfo);
				TextView infoText = sheet.infoText;
				infoText.setText(info);
				infoText.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
				footer.setVisibility(View.GONE);
			}
			sheet.listAdapter.update(false);
		}
		sheet.show();
	}

	/**
	 * Recurses depth-first, so every descendant loses both scroll bars.
	 */
	public static void disableScrollBars(View view) {
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				disableScrollBars(group.getChildAt(i));
			}
		}
	}

	// Vertical alpha ramp over 9 smoothstep stops, rising when increasing is true
	public static LinearGradient createFadeGradient(boolean increasing) {
		// Only the alpha byte is set, so each stop is black with varying opacity. For example,
		// alpha 1 becomes (int)(255.5) << 24 = 0xFF000000. The gradient spans y 0..1, so callers
		// must scale it, for example with a matrix, to cover a real view.
		int[] colors = new int[9];
		float[] positions = new float[9];
		for (int i = 0; i < 9; i++) {
			float t = i / 8.0f;
			float alpha = Interpolation.cubic(t, 2.0f, 3.0f, t * t);
			if (!increasing) {
				alpha = 1.0f - alpha;
			}
			colors[i] = (int) (alpha * 255.0f + 0.5f) << 24;
			positions[i] = t;
		}
		return new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, colors, positions, Shader.TileMode.CLAMP);
	}

	/**
	 * When not visible, it only hides whatever exists and creates nothing. When visible, it builds
	 * the header and picker sheet on first use, then syncs their size, offset, opacity and color
	 * each call.
	 */
	public final void updateHeader(float translationY, float alpha, boolean visible) {
		if (!visible) {
			if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
				headerView.setVisibility(View.INVISIBLE);
			}
			if (pickerSheet != null && pickerSheet.getVisibility() == View.VISIBLE) {
				pickerSheet.setVisibility(View.INVISIBLE);
			}
			return;
		}

		if (headerView == null) {
			Activity activity = getParentActivity();
			if (activity == null) return;
			headerView = new HeaderView(this, activity, currentAccount, new HeaderListener(this));
			headerView.setOutlineProvider(new OutlineProvider(this, 0));
			headerView.setClipToOutline(true);
			pickerSheet = new PickerSheet(activity, new PickerCallback(this, 1));
			pickerSheet.header = headerView;

			shareView.setOnPicksChanged(new RevealTask(this, 1));
			pickerSheet.setOutlineProvider(headerView.getOutlineProvider());
			pickerSheet.setClipToOutline(true);

			container.addView(headerView, LayoutFactory.createFrame(-1, -1, Gravity.TOP));
			updateHeaderLayout();
			// Posted, so it runs after the views just added have gone through layout.
			container.post(new RevealTask(this, 2));
		}

		// Called again on every pass, because the call during creation returns early while
		// shareView is still unmeasured.
		updateHeaderLayout();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerView.getLayoutParams();
		int h = params.height;
		int ml = params.leftMargin;
		int mr = params.rightMargin;

		// Measure pickerSheet to match headerView dimensions
		if (pickerSheet.getParent() == null) {
			container.addView(pickerSheet, LayoutFactory.createFrame(-1, -1, Gravity.TOP));
		}
		FrameLayout.LayoutParams paramsContainer = (FrameLayout.LayoutParams) pickerSheet.getLayoutParams();
		if (paramsContainer.height != h || paramsContainer.leftMargin != ml || paramsContainer.rightMargin != mr) {
			paramsContainer.height = h;
			paramsContainer.leftMargin = ml;
			paramsContainer.rightMargin = mr;
			pickerSheet.setLayoutParams(paramsContainer);
		}

		pickerSheet.setTranslationY(translationY);
		pickerSheet.setAlpha(alpha);
		pickerSheet.invalidateOutline();
		pickerSheet.invalidate();
		if (pickerSheet.getVisibility() != View.VISIBLE) {
			pickerSheet.setVisibility(View.VISIBLE);
		}

		// XOR of the view state hash and the palette overlay color, with 0x33FFFFFF standing in
		// when there is no palette. Either one changing triggers a tab redraw.
		int themeHash = (shareView.getStateHash() ^
			(shareView.palette != null ? shareView.palette.overlayColor : 0x33FFFFFF));
		if (headerView.getTranslationY() != translationY || themeHash != headerThemeHash) {
			headerView.setTranslationY(translationY);
			headerThemeHash = themeHash;
			headerView.getTabs().invalidate();
		}

		headerView.invalidateOutline();
		headerView.setAlpha(alpha);
		int bg = shareView.palette != null ? shareView.palette.backgroundColor : Color.BLACK;
		// Recomputed only when the palette background changes. The result mixes 13% white into the
		// adjusted background and then forces the alpha byte to 0x99, about 60% opacity.
		if (bg != shareView.headerBaseColor) {
			shareView.headerBaseColor = bg;
			shareView.headerColor = ColorBlend.mix(0.13f, Color.WHITE, ShareView.adjustColor(bg, 0.75f, 1.3f, 0.16f)) & 0x00FFFFFF | 0x99000000;
		}
		headerView.setHeaderColor(shareView.headerColor);
		if (headerView.getVisibility() != View.VISIBLE) {
			// The pending reset runs once, just before the header becomes visible again.
			if (headerView.needsReset) {
				headerView.needsReset = false;
				headerView.reset();
			}
			headerView.setVisibility(View.VISIBLE);
		}
		if (!gridSetup) {
			setupGrid();
		}
	}

	/**
	 * Places the header between the share view's header top and bottom, at least 1 px tall, inset
	 * 10dp from the share view's left and right edges. For example, with container 1080 px,
	 * shareView 1000 px and 10dp = 30 px, the right margin is 1080 - 970 = 110. It does nothing
	 * until shareView has a width.
	 */
	public final void updateHeaderLayout() {
		if (headerView == null || shareView == null || shareView.getWidth() == 0) {
			return;
		}
		int sliderHeight = (int) shareView.getHeaderTop();
		int h = Math.max(1, (int) (shareView.getHeaderBottom() - sliderHeight));
		int ml = AndroidUtilities.dp(10f);
		int mr = container.getWidth() - (shareView.getWidth() - AndroidUtilities.dp(10f));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerView.getLayoutParams();
		if (params.height != h || params.leftMargin != ml || params.rightMargin != mr) {
			params.height = h;
			params.leftMargin = ml;
			params.rightMargin = mr;
			headerView.setLayoutParams(params);
		}
	}

	@Override
	public final ActionBar createActionBar(Context context) {
		// No action bar is created for this fragment.
		return null;
	}

	@Override
	public final void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
		super.onTransitionAnimationEnd(isOpen, backward);

		if (isOpen) {
			opened = true;
		}
		if (isOpen && shareView != null) {
			shareView.setReveal(1.0f);
		}
		// Only a forward opening schedules the reveal task, first removing any pending copy. On
		// API level Q or later with a high performance class device, extra delay is the rounded
		// timings[51] minus 860, clamped at 0. For example, 1000 gives 140, for a total of 820 ms.
		if (isOpen && !backward && container != null) {
			float revealScale = RevealTimings.scale;
			long startDelay = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && SharedConfig.getDevicePerformanceClass() == SharedConfig.PERFORMANCE_CLASS_HIGH) {
				long finalFrame = Math.round(ShareGeometry.timings[51]);
				startDelay = Math.max(0, finalFrame - 860);
			}
			container.removeCallbacks(revealRunnable);
			container.postDelayed(revealRunnable, startDelay + 680);
		}
	}

	/**
	 * Finishes each pending id on its own center and resets both to -1, so calling it twice is
	 * harmless.
	 */
	public final void endAnimations() {
		if (windowAnimId >= 0) {
			NotificationCenter.getInstance(animAccount).onAnimationFinish(windowAnimId);
		}
		if (globalAnimId >= 0) {
			NotificationCenter.getGlobalInstance().onAnimationFinish(globalAnimId);
		}
		globalAnimId = -1;
		windowAnimId = -1;
	}

	@Override
	public final AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable onEnd) {
		// Returns null, meaning no custom animation, on tablets or when there is no view.
		if (shareView == null || AndroidUtilities.isTablet()) {
			return null;
		}

		shareView.setRevealOpening(isOpen);
		// Sets the starting reveal and direction before the animator runs, so the view matches the
		// animator's first value.
		shareView.setReveal(isOpen ? 0.0f : 1.0f);

		ValueAnimator revealAnim = ValueAnimator.ofFloat(
			isOpen ? 0.0f : 1.0f,
			isOpen ? 1.0f : 0.0f);
		revealAnim.addUpdateListener(new RevealUpdateListener(this, 13));

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(revealAnim);
		// Opening takes 860 ms and closing 200 ms, both linear.
		animatorSet.setDuration(isOpen ? 860 : 200);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.addListener(new TransitionEndListener(this, isOpen, onEnd, 2));

		// Starting is deferred to a task posted on the UI thread. The set is returned to the
		// caller in the meantime.
		AndroidUtilities.runOnUIThread(new FragmentTask(22, this, animatorSet));
		return animatorSet;
	}

	/**
	 * Finishes any earlier ids first so none are left behind, then registers new ones on the
	 * current account's center and the global center before starting the animation.
	 */
	public static void beginTransition(ShareQrFragment self, AnimatorSet anim) {
		self.endAnimations();
		boolean deferAnim = !self.immediate;
		self.animAccount = self.currentAccount;
		NotificationCenter center = NotificationCenter.getInstance(self.currentAccount);
		self.windowAnimId = center.setAnimationInProgress(-1, null, deferAnim);
		self.globalAnimId = NotificationCenter.getGlobalInstance()
			.setAnimationInProgress(-1, null, deferAnim);
		anim.start();
	}

	public final void setupGrid() {
		if (gridSetup || headerView == null) return;

		TabsView tabs = headerView.getTabs();
		GradientDrawable cardBg = new GradientDrawable();
		cardBg.setColor(0x33FFFFFF);
		cardBg.setCornerRadius(AndroidUtilities.dp(20));

		float[] transform = ShareGeometry.transforms[0];
		// Derives the card insets from the geometry in transforms[0]. For example, if the dp sum
		// converts to 6.2 px, ceil gives 7 and overflow 6, so the left and top insets are 4 and
		// the bottom inset is 3. All are clamped at 0.
		float overflow = (float) Math.ceil(AndroidUtilities.dpf2(Math.max(0.0f, -transform[8]) + transform[4])) - 1.0f;
		insetLeft = (int) Math.max(0.0f, overflow - 2.0f);
		insetTop = insetLeft;
		insetBottom = (int) Math.max(0.0f, overflow - 3.0f);

		tabs.callback = new TabsCallback(3, this, tabs);
		tabs.listener = new GridTabListener(this);

		// Padding is saved and reapplied because setting an InsetDrawable background replaces the
		// view's padding with the drawable's insets.
		int pl = tabs.getPaddingLeft();
		int pt = tabs.getPaddingTop();
		int pr = tabs.getPaddingRight();
		int pb = tabs.getPaddingBottom();
		tabs.setBackground(new InsetDrawable(cardBg, insetLeft, insetTop, insetLeft, insetBottom));
		tabs.setPadding(pl, pt, pr, pb);

		tabs.setOutlineProvider(new OutlineProvider(this, 1));
		tabs.setClipToOutline(true);

		// Set margins on tabs view
		if (tabs.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabs.getLayoutParams();
			int hMargin = AndroidUtilities.dp(10);
			int vMargin = AndroidUtilities.dp(2);
			if (params.leftMargin != hMargin || params.rightMargin != hMargin || params.topMargin != vMargin) {
				params.leftMargin = hMargin;
				params.rightMargin = hMargin;
				params.topMargin = vMargin;
				tabs.setLayoutParams(params);
			}
		}

		// Set up grid listener
		GridView grid = headerView.getGrid();
		gridSetup = true;
		grid.scrollListener = new GridScrollListener(this, grid, tabs);
		grid.scrollEndListener = new GridScrollEndListener(this, grid);

		// Attach the grid to pickerSheet and follow its scrolling
		PickerSheet sheet = pickerSheet;
		// The sheet's scroll listener is added only when the grid changes, so repeated setup
		// cannot stack duplicates.
		if (sheet.grid != grid) {
			sheet.grid = grid;
			grid.setVerticalScrollBarEnabled(false);
			grid.addOnScrollListener(new SheetScrollListener(sheet, 7));
		}

		gridView = grid;

		// Grid padding: top for tabs offset
		int gridTopPad = AndroidUtilities.dp(44);
		int gridHPad = AndroidUtilities.dp(5);
		grid.setPadding(
			grid.getPaddingLeft(),
			gridTopPad,
			grid.getPaddingRight() + gridHPad,
			grid.getPaddingBottom());

		updateGridPadding();
		grid.setClipToPadding(false);
		grid.addOnScrollListener(new TabsScrollListener(2, this, tabs));
		tabs.bringToFront();
	}

	/**
	 * Bottom padding is 12dp with no picks and 73dp otherwise. It is reapplied only when it
	 * differs, to avoid needless relayouts.
	 */
	public final void updateGridPadding() {
		if (gridView == null || shareView == null) {
			return;
		}

		int bottomPad = AndroidUtilities.dp(shareView.picks.isEmpty() ? 12f : 73f);
		if (gridView.getPaddingBottom() != bottomPad) {
			gridView.setPadding(
				gridView.getPaddingLeft(),
				gridView.getPaddingTop(),
				gridView.getPaddingRight(),
				bottomPad);
		}
	}

	/**
	 * Opens at most one scanner. Its target is the QR rectangle or, before that has been laid out,
	 * a 40dp square at the container centre. The QR is hidden while the full-size overlay is
	 * shown.
	 */
	public final void showScanner() {
		if (scanView != null || shareView == null || container == null || getParentActivity() == null) {
			return;
		}
		RectF target = new RectF();
		RectF frame = new RectF();
		target.set(shareView.qrRect);
		frame.set(shareView.cardRect);

		if (target.isEmpty()) {
			target.set(container.getWidth() / 2f - AndroidUtilities.dp(20),
				container.getHeight() / 2f - AndroidUtilities.dp(20),
				container.getWidth() / 2f + AndroidUtilities.dp(20),
				container.getHeight() / 2f + AndroidUtilities.dp(20));
		}

		shareView.setScanHidden(true);
		scanView = new QrScanView(getParentActivity(), target, frame, new QrResultHandler(this, 4));
		scanView.setButtonLabel(LocaleController.getString(R.string.QrScanQr));
		scanView.setOnGallery(new FragmentTask(24, this, scanView));
		container.addView(scanView, LayoutFactory.createFrame(-1.0f, -1));
	}

}
