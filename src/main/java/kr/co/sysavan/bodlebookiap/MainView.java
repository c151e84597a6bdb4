/*
 * Runs the app's main screen, which holds an album panel and a store panel that take turns in one
 * shared container, under a title image and tab image that change with them. onCreate runs a fixed
 * setup chain: it binds the views, builds both panels, wires the buttons, shows startup warnings
 * and notices, and registers for billing, push and EventBus events, then opens the album tab.
 * switchTab is the single path for changing panels; openStore, the EventBus handlers and purchase
 * restore all go through it or through storePanel. Window focus starts and stops the fox animation
 * and the session, and two back presses close the app.
 */
package kr.co.sysavan.bodlebookiap;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kr.co.sysavan.bodlebookiap.animation.FoxHelper;
import kr.co.sysavan.bodlebookiap.panel.AlbumPanel;
import kr.co.sysavan.bodlebookiap.panel.StorePanel;
import kr.co.sysavan.bodlebookiap.widget.TabRowView;
import kr.co.sysavan.common.CacheStorage;
import kr.co.sysavan.common.NetworkType;
import kr.co.sysavan.common.NoticeInfo;
import kr.co.sysavan.common.VersionChecker;
import kr.co.sysavan.valdalin.DrawableCache;
import kr.co.sysavan.valdalin.ResourceDrawables;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.PurchaseListener;
import kr.co.sysavan.ssiap.StoreType;
import kr.co.sysavan.sspush.PushHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainView extends TransitionActivity implements PurchaseListener {
	AlbumPanel albumPanel = null;
	StorePanel storePanel = null;
	MainViews views = null;
	/**
	 * Set by the first back press and cleared in onWindowFocusChanged when focus returns; a second
	 * press while it is true exits the app.
	 */
	Boolean backPressed = false;
	/**
	 * Starting at None means the first switchTab(MyAlbum, false) in onCreate always passes the
	 * change check.
	 */
	MainTab currentTab = MainTab.None;
	/**
	 * Stays null when the app is unlicensed, so updateFoxState then does nothing.
	 */
	FoxHelper foxHelper = null;
	void playScaleAnimation(final View view) {
        AnimationSet as = new AnimationSet(true);
        if (AppFlags.isTablet) {
            // Scales from 1.3x to 2.0x on both axes around a pivot at the left edge; the pivot's y
            // is an absolute pixel offset, dp(50) on tablets and dp(34) on other devices.
            as.addAnimation(new ScaleAnimation(1.3F, 2.0F, 1.3F, 2.0F, 0.0F, BackgroundHelper.dp(50)));
        } else {
            as.addAnimation(new ScaleAnimation(1.3F, 2.0F, 1.3F, 2.0F, 0.0F, BackgroundHelper.dp(34)));
        }
        as.setDuration(700);
        as.setFillEnabled(true);
        // Fill-after keeps the view at the 2.0x end frame once the 700 ms run is over, rather than
        // snapping back.
        as.setFillAfter(true);
        as.setAnimationListener(new AnimationEndListener(this, as, view));
        view.startAnimation(as);
    }

	private void updateFoxState(Boolean hasFocus) {
        if (foxHelper != null) {
            // Losing focus stops the fox at once, while gaining focus shows it only after a 500 ms
            // delay.
            if (!hasFocus) {
                foxHelper.stop();
                return;
            }
            (new Handler()).postDelayed(new DelayedFoxShow(this), 500L);
        }
    }
    
	private void registerPush() {
		//PUSH
        PushHelper.setCallback(new PushCallback(this, this));
        // Push registration happens only when AppState already holds a pushMessage; the callback
        // is set either way.
        if(AppState.pushMessage != null)
            PushHelper.register(this, AppState.pushMessage);
	}
	
	private void checkStoreAvailable() {
		if(!BillingManager.getInstance().isStoreAvailable()) {
            BackgroundHelper.showToast(getString(R.string.store_unavailable));
            (new Handler()).postDelayed(new PurchaseCheckRunnable(this), 1500L);
        }
	}
	
	private void registerPurchaseListeners() {
		//SSIAP
        BillingManager.getInstance().setActivity(this);
        BillingManager.getInstance().setListener(this);
	}
	
	private void checkStorageSpace() {
		//MEMORY WARNING
        CacheStorage.refresh();
        if(!CacheStorage.isAvailable()) {
        	
            (new android.app.AlertDialog.Builder(this)).setTitle(getString(R.string.storage_unavailable)).setPositiveButton(R.string.confirm, null).show();
        } else {
            // Storage is refreshed again before the free-space check, and the low-storage dialog
            // appears when fewer than 0x2000000 bytes (32 MiB) are free.
            CacheStorage.refresh();
            if(CacheStorage.getFreeBytes() < 0x2000000L)
                (new android.app.AlertDialog.Builder(this)).setTitle(getString(R.string.storage_low)).setPositiveButton(R.string.confirm, null).show();
        }
	}
	
	private void showLicenseWarning() {
        if(!AppFlags.licensed)
            (new android.app.AlertDialog.Builder(this)).setTitle(getString(R.string.license_warning)).setPositiveButton(R.string.confirm, null).show();
    }
	
	private void setupFox() {
        View fox = views.foxView;
        if(AppFlags.licensed) {
            foxHelper = new FoxHelper(getApplication());
            foxHelper.start();
            foxHelper.attach(fox);
        } else {
            // Without a license no FoxHelper is made, and the fox view shows one still frame from
            // the assets instead.
            fox.setBackgroundDrawable(ResourceDrawables.getAssetDrawable(DrawableCache.getInstance(), getResources(), "fox/idle/a0001.png"));
        }
    }
	
	private void initControllers() {
        // Both panels share panelContainer; switchTab empties it before refreshing the panel for
        // the chosen tab.
        albumPanel = new AlbumPanel(getApplication(), views.panelContainer, this);
        storePanel = new StorePanel(getApplication(), views.panelContainer, this);
    }
	
	private void loadBackgroundImages() {
		int maxWidth = getResources().getDisplayMetrics().widthPixels;
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.background_top);
        // Scales the bitmap's density by bitmapWidth / screenWidth, so a bitmap wider than the
        // screen is reported as denser and drawn smaller. For example, density 480, bitmap width
        // 1080 and screen width 720 give 480 * 1.5 = 720.
        background.setDensity((int)((float)background.getDensity() * ((float)background.getWidth() / (float)maxWidth)));
        ((ImageView)findViewById(R.id.top_background)).setImageBitmap(background);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.background_bottom);
        background.setDensity((int)((float)background.getDensity() * ((float)background.getWidth() / (float)maxWidth)));
        ((ImageView)findViewById(R.id.bottom_background)).setImageBitmap(background);
	}
	
	private void bindViews() {
		// Lookups start from the content view, and the nested views are found through their parent
		// layouts, so bindViews must run before any method that reads views.
		View decor = getWindow().getDecorView();
        View contentView = decor.findViewById(android.R.id.content);
        views = new MainViews(this);
        views.scrollView = (ScrollView)contentView.findViewById(R.id.main_scroll);
        views.bannerLayout = (RelativeLayout)contentView.findViewById(R.id.banner_layout);
        views.topLayout = (RelativeLayout)contentView.findViewById(R.id.top_layout);
        views.contentLayout = (RelativeLayout)contentView.findViewById(R.id.content_layout);
        views.panelContainer = (RelativeLayout)views.contentLayout.findViewById(R.id.panel_container);
        views.titleImage = (ImageView)views.topLayout.findViewById(R.id.title_image);
        views.tabImage = (ImageView)views.contentLayout.findViewById(R.id.tab_image);
        views.foxView = (ImageView)contentView.findViewById(R.id.fox_view);
        views.hintView = (ImageView)views.contentLayout.findViewById(R.id.hint_view);
        views.badgeLayout = (RelativeLayout)contentView.findViewById(R.id.badge_layout);
	}
	
	private Boolean showNoticeDialog() {
        NoticeInfo noticeInfo = VersionChecker.getInstance().getNotice();
        if(noticeInfo == null)
            return false;
        // A dialog shows only when the notice version is above -1 and above the running app
        // version and the title is not empty.
        if(noticeInfo.version > -1D && noticeInfo.version > AppConstants.appVersion && noticeInfo.title.length() > 0) {
            android.content.DialogInterface.OnClickListener clickListener = new NoticeConfirmListener(this);
            android.content.DialogInterface.OnClickListener cancelListener = new NoticeExitListener(this);
            // When finishOnConfirm is set, the one confirm button gets the NoticeExitListener;
            // otherwise confirm gets the NoticeConfirmListener, and cancel only closes the dialog.
            if(noticeInfo.finishOnConfirm) {
            	(new android.app.AlertDialog.Builder(this)).setTitle(noticeInfo.title).setPositiveButton(R.string.confirm, cancelListener).show();
                
            } else {
            	(new android.app.AlertDialog.Builder(this)).setTitle(noticeInfo.title).setPositiveButton(R.string.confirm, clickListener).setNegativeButton(R.string.cancel, null).show();
            }
        }
        // Returns false only when there is no notice, and true whether or not a dialog was shown.
        return true;
    }
	
	private void setupNavigationButtons() {
		ImageButton left = (ImageButton)views.topLayout.findViewById(R.id.left_button);
        ImageButton right = (ImageButton)views.topLayout.findViewById(R.id.right_button);
        // The left button is hidden for GoogleStore and OZStore builds; the shared listener below
        // is still attached to it.
        if(AppConstants.storeType == StoreType.GoogleStore || AppConstants.storeType == StoreType.OZStore)
            left.setVisibility(View.GONE);
        
        // One listener serves both buttons and gets both button references, so it can tell which
        // one was clicked.
        NavButtonListener navButtonListener = new NavButtonListener(this, left, this, right, this);
        left.setOnClickListener(navButtonListener);
        right.setOnClickListener(navButtonListener);
        views.titleImage.setOnClickListener(new ImageClickListener(this));
	}
	
	private void setupTabButtons() {
		Button albumTab = (Button)views.contentLayout.findViewById(R.id.album_tab);
        Button storeTab = (Button)views.contentLayout.findViewById(R.id.store_tab);
        TabButtonListener tabListener = new TabButtonListener(this, albumTab, storeTab);
        albumTab.setOnClickListener(tabListener);
        storeTab.setOnClickListener(tabListener);
	}
	
	private void attachBannerAd() {
        VersionChecker.getInstance().register(this);
        VersionChecker.getInstance().showBanner((RelativeLayout)findViewById(R.id.banner_layout));
	}
	
	private void updateHintVisibility() {
		View view = views.hintView;
        int hintMode = PurchaseManager.getInstance().getHintState().mode;
        // Mode 1 hides the hint, and mode 2 shows it unless it was dismissed; any other mode
        // leaves its visibility as it is in the layout.
        if(hintMode == 1)
        	view.setVisibility(View.GONE);
        else if(hintMode == 2)
        {
        	if(PurchaseManager.getInstance().isHintDismissed()) {
                view.setVisibility(View.GONE);
            } else {
            	view.setVisibility(View.VISIBLE);
                (new Handler()).postDelayed(new HintHideRunnable(this, view), 500L);
            }
        }
	}
	
	private void checkNetworkState() {
		NetworkType networkType = VersionChecker.getInstance().getNetworkType();
        switch(networkType) {
        case None:
        case Airplane:
            // Each notice flag is turned off once acted on, so the offline dialog shows at most
            // once while the flag stays false.
            if(AppFlags.showOfflineNotice) {
                AppFlags.showOfflineNotice = false;
                AppFlags.networkNoticePending = false;
                (new android.app.AlertDialog.Builder(this)).setTitle(getString(R.string.network_unavailable)).setPositiveButton(getString(R.string.confirm), null).show();
            }
            break;
        case ThreeG:
            // On mobile data the flags are cleared, but no dialog is shown.
            if(AppFlags.showMobileNotice) {
                AppFlags.showMobileNotice = false;
                AppFlags.networkNoticePending = false;
            }
            break;
        default:
            break;
        }
	}
	
	public final void openStore() {
		// force is false, so if the store tab is already current the panel is not refreshed again,
		// but purchases are still refreshed.
		switchTab(MainTab.Store, false);
        BillingManager.getInstance().refreshPurchases();
	}
	
	public final void updateAlbumBadge(Boolean visible) {
		int badgeCount;
        if(visible) {
            // The count is stored as a float under "album_add_cnt" and cut to an int. When it is 0
            // or less, the badge's visibility is left unchanged.
            badgeCount = (int)BackgroundHelper.getFloat("album_add_cnt", 0.0F);
            if(badgeCount > 0) {
                views.badgeLayout.setVisibility(View.VISIBLE);
                TextView badge = (TextView)views.badgeLayout.findViewById(R.id.badge_count);
                if(badge != null)
                    badge.setText(String.valueOf(badgeCount));
            }
        } else {
            views.badgeLayout.setVisibility(View.GONE);
            // Hiding the badge also resets the stored count to 0, so the next visible call shows
            // nothing until the count goes up again.
            BackgroundHelper.putFloat("album_add_cnt", 0.0F);
        }
    }
	
	public final void switchTab(MainTab tab, Boolean force) {
		// force lets a caller refresh the current tab again. AlbumDoneEvent uses it to reload the
		// album while the album tab is already showing.
		if(force || currentTab != tab)
        {
            currentTab = tab;
            views.panelContainer.removeAllViews();
            int titleId = 0;
            int tabId = 0;
            // A tab other than MyAlbum or Store leaves both ids at 0 and refreshes no panel.
            if(tab == MainTab.MyAlbum) {
                titleId = R.drawable.title_my_album;
                tabId = R.drawable.tab_my_album;
                albumPanel.refresh();
            } else if(tab == MainTab.Store) {
                titleId = R.drawable.title_store;
                tabId = R.drawable.tab_store;
                storePanel.refresh();
            }
            views.titleImage.setImageDrawable(ResourceDrawables.getDrawable(DrawableCache.getInstance(), getResources(), titleId, false));
            views.tabImage.setImageDrawable(ResourceDrawables.getDrawable(DrawableCache.getInstance(), getResources(), tabId, false));
        }
	}
	
	@Override
	public final void restorePurchasedItems() {
		Set<String> purchaseIds = BillingManager.getInstance().getPurchasedIds();
		ArrayList<Product> items = PurchaseManager.getInstance().getProducts();
		ArrayList<Product> filtered = new ArrayList<Product>();
        Iterator<String> purchaseIdIterator = purchaseIds.iterator();
        Product product = null;
        do
        {
            if(!purchaseIdIterator.hasNext())
                break;
            String purchasedId = purchaseIdIterator.next();
            Iterator<Product> productIterator = items.iterator();
            while(productIterator.hasNext()) {
                product = productIterator.next();
                // Ids match case-insensitively, and products already marked purchased are skipped.
                // With ids {"a"} and products A (id "A", not purchased) and B (purchased), only A
                // is kept. A product is added once for every purchased id that matches it.
                if(purchasedId.equalsIgnoreCase(PurchaseManager.getProductId(product)) && !product.purchased)
                    filtered.add(product);
            }
        } while(true);
        Iterator<Product> filteredIterator = filtered.iterator();
        do
        {
            if(!filteredIterator.hasNext())
                break;
            Product restoredProduct = filteredIterator.next();
            // Each product not yet marked as purchased is passed to storePanel to restore.
            storePanel.restore(restoredProduct);
        } while(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.main_view);
      
        try
        {
        	// checkNetworkState does not use views, but everything after bindViews does.
        	// initControllers must come before switchTab, which calls refresh on the panels.
        	checkNetworkState();
            bindViews();
            initControllers();
            loadBackgroundImages();
            setupTabButtons();
            setupNavigationButtons();
            setupFox();
            updateHintVisibility();
            showLicenseWarning();
            checkStorageSpace();
            registerPurchaseListeners();
            
            
            switchTab(MainTab.MyAlbum, false);
            showNoticeDialog();
            checkStoreAvailable();
            attachBannerAd();
            registerPush();
            // the album's tab switch and done events come to this screen
            EventBus.getDefault().register(this);
            
        }
        catch(Exception ex)
        {
            
            // Any exception during setup closes the screen, moves the task to the back and kills
            // the process.
            finish();
            moveTaskToBack(true);
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the EventBus register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TabRowView.TabSwitchEvent event) {
        // A tab switch event from TabRowView opens the store, whatever the event holds.
        openStore();
    }

    @Subscribe
    public void onEvent(AlbumNavigator.AlbumDoneEvent event) {
        switchTab(MainTab.MyAlbum, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	//뒤로가기
        	if(!backPressed) {
                backPressed = true;
                BackgroundHelper.showToast(getResources().getString(R.string.press_back_again));
                (new ExitTimerThread(this)).start();
            } else {
                // On the second press, the session is ended and the push callback is cleared
                // before the activity finishes and the process is killed.
                SessionTracker.getInstance().end();
                PushHelper.setCallback(null);
                finish();
                
                moveTaskToBack(true);
                Process.killProcess(Process.myPid());
            }
        flag = true;
        } else {
        	
        	// Every key other than back goes to the default handling.
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onPause and onResume both refresh AdHelper.
        AdHelper.refresh();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdHelper.refresh();
    }

    @Override
    public void onWindowFocusChanged(boolean flag)
    {
        if(flag) {
        	
            // Regaining focus cancels a pending back-exit, starts the fox after its delay, and
            // starts and resumes the session tracker.
            backPressed = false;
            updateFoxState(true);
            SessionTracker.getInstance().start(getApplication());
            SessionTracker.getInstance().resume();
        } else {
        	// Losing focus hides the banner, stops the fox and pauses the session.
        	VersionChecker.getInstance().hideBanner((RelativeLayout)findViewById(R.id.banner_layout));
            updateFoxState(false);
            SessionTracker.getInstance().pause();
        }
        super.onWindowFocusChanged(flag);
    }
}
