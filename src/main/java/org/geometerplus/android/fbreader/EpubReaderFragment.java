/*
 * Hosts an FBReader reading view inside a fragment. It takes a book path from its arguments,
 * attaches to the shared FBReaderApp, binds the book-collection and data services, registers the
 * reader's named actions and popups, and opens the book once the collection service is bound. The
 * fragment is passed to FBReaderApp as its window, so toasts, search, selection panels, errors and
 * UI-thread work are routed through its methods. Lifecycle order matters: onActivityCreated builds
 * everything, onStart attaches popups to the root view, onResume registers receivers and applies
 * display settings through prepareBook, onPause unregisters them, and onDestroy unbinds services
 * and resets the shared library and app. Public setters change style or color options on the app
 * and then repaint, and methods such as onBookOpened, handleError and getReaderView can be
 * overridden by subclasses.
 */
package org.geometerplus.android.fbreader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.johnpersano.supertoasts.SuperActivityToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.android.fbreader.api.ApiServerImplementation;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.android.fbreader.dict.DictionaryUtil;
import org.geometerplus.android.fbreader.httpd.DataService;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.sync.SyncOperations;
import org.geometerplus.android.util.DeviceType;
import org.geometerplus.android.util.SearchDialogUtil;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.Config;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextNGStyleDescription;
import org.geometerplus.zlibrary.ui.android.R;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class EpubReaderFragment extends Fragment implements IReader, ZLApplicationWindow {

    /**
     * Book path read from the "bookpath" argument in onCreate. It is opened at the end of
     * onActivityCreated when it is not null.
     */
    private String epubFilePath;
    /**
     * Set by processException before errorRunnable runs: 1 when the exception message is
     * "error_encry", otherwise 0.
     */
    private int errorType;
    /**
     * Plugin actions are registered on FBReaderApp under this prefix followed by their index in
     * myPluginActions, for example "___0".
     */
    private static final String PLUGIN_ACTION_PREFIX = "___";

    protected FBReaderApp myFBReaderApp;
    final DataService.Connection DataConnection = new DataService.Connection();

    /**
     * Written in onPause and prepareBook and may be read from other threads, so it is volatile.
     */
    volatile boolean IsPaused = false;
    /**
     * Run once by prepareBook and cleared before it runs, so a runnable that sets a new action
     * leaves it for the next resume.
     */
    volatile Runnable OnResumeAction = null;
    private Intent myCancelIntent = null;
    /**
     * Holds the activity intent captured in onActivityCreated, or the intent passed to
     * openBook(Intent). It is cleared for CLOSE and PLUGIN_CRASH launches.
     */
    private Intent myOpenBookIntent = null;

    private FBReaderApp.Notifier myNotifier;
    private Activity mContext;

    private volatile SuperActivityToast myToast;

    /**
     * Stores the path under "bookpath" so that onCreate can restore it into epubFilePath,
     * including when the fragment is recreated from its arguments.
     */
    public static EpubReaderFragment getInstance(String mEpubFilePath) {
        EpubReaderFragment readerFragment = new EpubReaderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookpath", mEpubFilePath);
        readerFragment.setArguments(bundle);
        return readerFragment;
    }

    /**
     * Creates the subclass by reflection, so it needs a public no-argument constructor. Any
     * exception is printed and the method returns null instead of a fragment.
     */
    public static <T extends EpubReaderFragment> T getInstance(Class<T> fragmentClass, String mEpubFilePath) {
        try {
            T readerFragment = fragmentClass.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("bookpath", mEpubFilePath);
            readerFragment.setArguments(bundle);
            return readerFragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes every action registered under the plugin prefix, one per list entry, and then
     * empties the list. With two entries, "___0" and "___1" are removed. The list lock keeps the
     * removal indices and the clear consistent.
     */
    private void initPluginActions() {
        synchronized (myPluginActions) {
            for (int i = 0; i < myPluginActions.size(); ++i) {
                myFBReaderApp.removeAction(PLUGIN_ACTION_PREFIX + i);
            }
            myPluginActions.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            epubFilePath = getArguments().getString("bookpath");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext=getIActivity();
        myNotifier = new AppNotifier(getActivity());
        // Replaces the process-wide default handler. The field is set to null again in onDestroy.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler = new UncaughtExceptionHandler(getActivity()));
        // The same DataConnection is unbound in onDestroy.
        getIActivity().bindService(new Intent(getIActivity(), DataService.class), getIDataConnection(), Context.BIND_AUTO_CREATE);
        final Config config = Config.Instance();
        // The option groups are requested only after Config connects. Reads that happen earlier
        // fall back to defaults.
        config.runOnConnect(new Runnable() {
            @Override
            public void run() {
                config.requestAllValuesForGroup("Options");
                config.requestAllValuesForGroup("Style");
                config.requestAllValuesForGroup("LookNFeel");
                config.requestAllValuesForGroup("Fonts");
                config.requestAllValuesForGroup("Colors");
                config.requestAllValuesForGroup("Files");
            }
        });
        final ZLAndroidLibrary zlibrary = getZLibrary();
        // Captured once here. onStart compares the live option with this value and restarts the
        // activity when they differ.
        myShowStatusBarFlag = zlibrary.ShowStatusBarOption.getValue();
        myRootView = (RelativeLayout) getView().findViewById(R.id.root_view);

        // getReaderView returns null in this class, so the widget comes from the inflated layout
        // unless a subclass supplies its own widget.
        if (getReaderView() == null)
            myMainView = (ZLAndroidWidget) getView().findViewById(R.id.main_view);
        else {
            myMainView = getReaderView();
        }

        mContext.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        zlibrary.setActivity(this);

        // Reuses the application singleton if one already exists, so actions and popups may
        // already be registered from an earlier fragment.
        myFBReaderApp = (FBReaderApp) ZLApplication.Instance();
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp(Paths.systemInfo(getActivity()), new BookCollectionShadow());
        }

        myFBReaderApp.init();

        getCollection().bindToService(mContext, null);

        myBook = null;

        myFBReaderApp.setWindow(this);

        myFBReaderApp.initWindow();

        // The popups are created only when missing, because the reused app may still hold them.
        // onStart later casts these ids to their popup types, so all three must exist by then.
        if (myFBReaderApp.getPopupById("TextSearchPopup") == null) {
            new TextSearchPopup(myFBReaderApp);
        }
        if (myFBReaderApp.getPopupById("NavigationPopup") == null) {
            new NavigationPopup(myFBReaderApp);
        }
        if (myFBReaderApp.getPopupById("SelectionPopup") == null) {
            new MySelectionPopup(myFBReaderApp);
        }

        // Each action is stored under a string id and is looked up later through runAction. Some
        // ids, such as "preferences" and "goToPreferences", map to separate instances of the same
        // action class.
        myFBReaderApp.addAction("library", new ShowLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("preferences", new ShowPreferencesAction(this, myFBReaderApp));
        myFBReaderApp.addAction("bookInfo", new ShowBookInfoAction(this, myFBReaderApp));
        myFBReaderApp.addAction("toc", new ShowTOCAction(this, myFBReaderApp));
        myFBReaderApp.addAction("bookmarks", new ShowBookmarksAction(this, myFBReaderApp));
        myFBReaderApp.addAction("networkLibrary", new ShowNetworkLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("menu", new ShowMenuAction(this, myFBReaderApp));
        myFBReaderApp.addAction("navigate", new ShowNavigationAction(this, myFBReaderApp));
        myFBReaderApp.addAction("search", new SearchAction(this, myFBReaderApp));
        myFBReaderApp.addAction("shareBook", new ShareBookAction(this, myFBReaderApp));

        myFBReaderApp.addAction("selectionShowPanel", new SelectionShowPanelAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionHidePanel", new SelectionHidePanelAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionCopyToClipboard", new SelectionCopyAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionShare", new SelectionShareAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionTranslate", new SelectionTranslateAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionBookmark", new SelectionBookmarkAction(this, myFBReaderApp));

        myFBReaderApp.addAction("displayBookPopup", new DisplayBookPopupAction(this, myFBReaderApp));
        myFBReaderApp.addAction("processHyperlink", new ProcessHyperlinkAction(this, myFBReaderApp));

        myFBReaderApp.addAction("video", new OpenVideoAction(this, myFBReaderApp));

        myFBReaderApp.addAction("cancelMenu", new ShowCancelMenuAction(this, myFBReaderApp));

        myFBReaderApp.addAction("goToPreferences", new ShowPreferencesAction(this, myFBReaderApp));
        myFBReaderApp.addAction("goToLibrary", new ShowLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("goToNetworkLibrary", new ShowNetworkLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("goToPreviousBook", new GoToPreviousBookAction(this, myFBReaderApp));
        myFBReaderApp.addAction("openStartScreen", new StartScreenAction(this, myFBReaderApp));


        myFBReaderApp.addAction("screenOrientationSystem",
                new SetScreenOrientationAction(this, myFBReaderApp, "system"));
        myFBReaderApp.addAction("screenOrientationSensor",
                new SetScreenOrientationAction(this, myFBReaderApp, "sensor"));
        myFBReaderApp.addAction("screenOrientationPortrait",
                new SetScreenOrientationAction(this, myFBReaderApp, "portrait"));
        myFBReaderApp.addAction("screenOrientationLandscape",
                new SetScreenOrientationAction(this, myFBReaderApp, "landscape"));
        // The reverse orientations are registered only when the library reports support for every
        // orientation.
        if (ZLibrary.Instance().supportsAllOrientations()) {
            myFBReaderApp.addAction("screenOrientationReversePortrait",
                    new SetScreenOrientationAction(this, myFBReaderApp, "reversePortrait"));
            myFBReaderApp.addAction("screenOrientationReverseLandscape",
                    new SetScreenOrientationAction(this, myFBReaderApp, "reverseLandscape"));
        }
        myFBReaderApp.addAction("help", new OpenWebHelpAction(this, myFBReaderApp));
        myFBReaderApp.addAction("plugins", new InstallPluginsAction(this, myFBReaderApp));

        final Intent intent = getIActivity().getIntent();
        final String action = intent.getAction();
        myOpenBookIntent = intent;
        // Intents re-delivered from the recent-tasks list skip the special CLOSE and PLUGIN_CRASH
        // handling, and myOpenBookIntent keeps the intent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if ("android.fbreader.action.CLOSE".equals(action)) {
                myCancelIntent = intent;
                myOpenBookIntent = null;
            } else if ("android.fbreader.action.PLUGIN_CRASH".equals(action)) {
                myFBReaderApp.ExternalBook = null;
                myOpenBookIntent = null;

                getCollection().bindToService(getIActivity(), new Runnable() {
                    @Override
                    public void run() {
                        myFBReaderApp.openBook(null, null, null, myNotifier);
                    }
                });
            }

        }
        // The path from the arguments goes through getBookIntent and openBook(Intent), which opens
        // it with force once the collection is bound.
        if (this.epubFilePath != null) {
            openBook(epubFilePath);
        }
    }

    @Override
    public void onDestroy() {
        getCollection().unbind();
        getIActivity().unbindService(DataConnection);

        if (getReaderView() != null)
            getReaderView().reset();

        uncaughtExceptionHandler = null;
        final ZLAndroidLibrary zlibrary = getZLibrary();
        zlibrary.reset();
        getReaderControler().reset();
        if(getActivity() != null){
            getActivity();
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        SyncOperations.quickSync(getIActivity(), myFBReaderApp.SyncOptions);

        IsPaused = true;
        try {
            getIActivity().unregisterReceiver(mySyncUpdateReceiver);
        }
        catch (IllegalArgumentException e) {
            // receiver was not registered
        }

        try {
            getIActivity().unregisterReceiver(myBatteryInfoReceiver);
        } catch (IllegalArgumentException ignored){

        }

        myFBReaderApp.stopTimer();

        if (getZLibrary().DisableButtonLightsOption.getValue()) {
            setButtonLight(true);
        }
        myFBReaderApp.onWindowClosing();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareBook();
        PopupPanel.restoreVisibilities(myFBReaderApp);
        ApiServerImplementation.sendEvent(getIActivity(), "startReading");
    }

    @Override
    public void onStart() {
        super.onStart();

        getCollection().bindToService(getIActivity(), new Runnable() {
            public void run() {
                new Thread(){
                    public void run(){

                    }
                }.start();
                myFBReaderApp.getViewWidget().repaint();
            }
        });
        initPluginActions();
        final ZLAndroidLibrary zlibrary = getZLibrary();
        Config.Instance().runOnConnect(new Runnable() {
            @Override
            public void run() {
                if (zlibrary.ShowStatusBarOption.getValue() != myShowStatusBarFlag) {
                    getIActivity().finish();
                    startActivity(new Intent(getIActivity(), FBReader.class));
                }
                zlibrary.ShowStatusBarOption.saveSpecialValue();
                myFBReaderApp.ViewOptions.ColorProfileName.saveSpecialValue();
                SetScreenOrientationAction.setOrientation(getIActivity(), zlibrary.getOrientationOption().getValue());
            }
        });
        ((PopupPanel) myFBReaderApp.getPopupById("TextSearchPopup")).setPanelInfo(this, myRootView);
        ((NavigationPopup) myFBReaderApp.getPopupById("NavigationPopup")).setPanelInfo(this, myRootView);
        ((PopupPanel) myFBReaderApp.getPopupById("SelectionPopup")).setPanelInfo(this, myRootView);
    }

    @Override
    public void onStop() {
        // Paired with onResume: API clients receive "stopReading" and the popup windows are
        // removed before the fragment stops.
        ApiServerImplementation.sendEvent(getIActivity(), "stopReading");
        PopupPanel.removeAllWindows(myFBReaderApp, getIActivity());
        super.onStop();
    }

    /**
     * Does nothing when the fragment is not attached to an activity. Otherwise it prepares the
     * display and receivers, then opens the intent with force once the collection service is
     * bound.
     */
    public void openBook(final Intent intent) {
        if (getIActivity() == null)
            return;
        myOpenBookIntent = intent;
        prepareBook();
        bindBookService(intent);
    }

    public void openBook(String filePath) {
        openBook(getBookIntent(filePath));
    }

    @Override
    public void processException(Exception e) {
        if ("error_encry".equalsIgnoreCase(e.getMessage()))
            errorType = 1;
        else
            errorType = 0;
        IRunOnUiThread(errorRunnable);
    }

    @Override
    public void runAction(String actionId, Object... params) {
        myFBReaderApp.runAction(actionId, params);
    }

    @Override
    public void setWindowTitle(String title) {
        // Posts setWindowTitleRunnable, which calls onBookOpened on the UI thread.
        IRunOnUiThread(setWindowTitleRunnable);
    }

    @Override
    public void showErrorMessage(String resourceKey) {
        UIUtil.showErrorMessage(getIActivity(), resourceKey);
    }

    @Override
    public void showErrorMessage(String resourceKey, String parameter) {
        UIUtil.showErrorMessage(getIActivity(), resourceKey, parameter);
    }

    /**
     * Returns null until onActivityCreated has run. Every public setter below goes through this
     * method.
     */
    public FBReaderApp getReaderControler() {
        return myFBReaderApp;

    }


    @Override
    public DataService.Connection getIDataConnection() {
        return DataConnection;
    }


    @Override
    public void IRunOnUiThread(Runnable runnable) {
        // Needs the fragment to be attached, because getIActivity returns the host activity from
        // getActivity.
        getIActivity().runOnUiThread(runnable);
    }

    @Override
    public Activity getIActivity() {
        return getActivity();
    }

    /**
     * Called on the UI thread by setWindowTitleRunnable. It has no body here, so a subclass can
     * override it to react.
     */
    public void onBookOpened() {

    }


    /**
     * Passing force as true makes openBook replace any book already held in myBook.
     */
    private void bindBookService(final Intent intent) {
        getCollection().bindToService(getIActivity(), new Runnable() {
            public void run() {
                openBook(intent, null, true);
            }
        });
    }


    private boolean myStartTimer;

    /**
     * Called from onResume and from openBook(Intent). Brightness, button lights and the book
     * refresh wait for Config to connect, but the receivers and the pending resume action are
     * handled immediately.
     */
    private void prepareBook() {
        myStartTimer = true;
        Config.Instance().runOnConnect(new Runnable() {
            @Override
            public void run() {
                final int level = getZLibrary().ScreenBrightnessLevelOption.getValue();
                // A stored level of 0 selects automatic brightness, and any other value is passed
                // to setIScreenBrightness.
                if (level != 0) {
                    setIScreenBrightness(level);
                } else {
                    setScreenBrightnessAuto();
                }
                if (getZLibrary().DisableButtonLightsOption.getValue()) {
                    setButtonLight(false);
                }
                // Reloads the current book from the collection by id so that changed preferences
                // reach the open model.
                getCollection().bindToService(getIActivity(), new Runnable() {
                    @Override
                    public void run() {
                        final BookModel Model = myFBReaderApp.Model;
                        if (Model != null) {
                            final AbstractBook book = Model.Book;
                            if (book != null) {
                                onPreferencesUpdate(myFBReaderApp.Collection.getBookById(book.getId()));
                            }
                        }
                    }
                });
            }
        });

        try {
            // If registering throws, the receiver is unregistered and registered again with the
            // same filter.
            getIActivity().registerReceiver(myBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            getIActivity().unregisterReceiver(myBatteryInfoReceiver);
            getIActivity().registerReceiver(myBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        IsPaused = false;
        // Used by mySyncUpdateReceiver to tell whether a sync update arrives within 10 seconds of
        // this resume.
        myResumeTimestamp = System.currentTimeMillis();
        if (OnResumeAction != null) {
            final Runnable r = OnResumeAction;
            OnResumeAction = null;
            r.run();
        }
        getIActivity().registerReceiver(mySyncUpdateReceiver, new IntentFilter("android.fbreader.event.sync.UPDATED"));
    }

    /**
     * A book that the collection does not return is ignored. The font cache is cleared before
     * onBookUpdated so fonts are looked up again.
     */
    private void onPreferencesUpdate(Book book) {
        if (book == null) {
            return;
        }
        AndroidFontUtil.clearFontCache();
        myFBReaderApp.onBookUpdated(book);
    }


    /**
     * The cast holds when the app was created here with a BookCollectionShadow.
     */
    protected BookCollectionShadow getCollection() {
        return (BookCollectionShadow) myFBReaderApp.Collection;
    }

    private static ZLAndroidLibrary getZLibrary() {
        return (ZLAndroidLibrary) ZLibrary.Instance();
    }


    private volatile Book myBook;

    private Runnable handleBookOpenThread = new Runnable() {
        @Override
        public void run() {
            onBookOpened();
        }
    };


    /**
     * Without force, the call returns when a book is already held. The book comes from the intent
     * extras first, then from the path of the intent data. A cached file that no longer exists
     * shows a "fileNotFound" error with the physical file path when there is one, and clears
     * myBook. The actual open waits for Config to connect.
     */
    private synchronized void openBook(Intent intent, final Runnable action, boolean force) {
        if (!force && myBook != null) {
            return;
        }
        final Bookmark bookmark = FBReaderIntents.getBookmarkExtra(intent);
        myBook = FBReaderIntents.getBookExtra(intent, myFBReaderApp.Collection);
        if (myBook == null) {
            final Uri data = intent.getData();
            if (data != null) {
                myBook = createBookForFile(data.getPath());
            }
        }

        if (myBook != null) {
            final ZLFile file = ZLFile.ourCachedFiles.get(myBook.getPath());
            if (file != null && !file.exists()) {
                final ZLFile physicalFile = file.getPhysicalFile();
                UIUtil.showErrorMessage(getIActivity(),
                        "fileNotFound",
                        physicalFile != null ? physicalFile.getPath() : file.getPath());
                myBook = null;
            }
        }
        Config.Instance().runOnConnect(new Runnable() {
            public void run() {
                myFBReaderApp.openBook(myBook, bookmark, action, myNotifier);
                AndroidFontUtil.clearFontCache();
            }
        });
    }


    /**
     * Returns null here, so onActivityCreated uses R.id.main_view. A subclass can override it to
     * supply a widget, which onDestroy then resets.
     */
    public ZLAndroidWidget getReaderView() {
        return null;
    }

    public RelativeLayout getRootView() {
        return myRootView;
    }

    private Runnable setWindowTitleRunnable = new Runnable() {
        @Override
        public void run() {
            onBookOpened();
        }
    };

    /**
     * The returned runnable posts to the UI thread. There it initialises the dictionaries and runs
     * the plugin given by the activity intent data when the action is
     * "android.fbreader.action.PLUGIN".
     */
    private Runnable getPostponedInitAction() {
        return new Runnable() {
            @Override
            public void run() {
                IRunOnUiThread(new Runnable() {
                    public void run() {
                        DictionaryUtil.init(getIActivity(), null);
                        final Intent intent = getIActivity().getIntent();
                        if (intent != null && "android.fbreader.action.PLUGIN".equals(intent.getAction())) {
                            new RunPluginAction(EpubReaderFragment.this, myFBReaderApp, intent.getData()).run();
                        }
                    }
                });
            }
        };
    }

    @Override
    public Resources getIResource() {
        return getActivity().getResources();
    }

    @Override
    public LayoutInflater getILayoutInflater() {
        return getActivity().getLayoutInflater();
    }

    private String myMenuLanguage;

    private boolean myWakeLockToCreate;


    /**
     * Turning the lock on only sets myWakeLockToCreate when no lock exists. Turning it off uses
     * double-checked locking on this, so concurrent callers release and clear the lock only once.
     */
    private final void switchWakeLock(boolean on) {
        if (on) {
            if (myWakeLock == null) {
                myWakeLockToCreate = true;
            }
        } else {
            if (myWakeLock != null) {
                synchronized (this) {
                    if (myWakeLock != null) {
                        myWakeLock.release();
                        myWakeLock = null;
                    }
                }
            }
        }
    }

    @Override
    public void setIScreenBrightness(int percent) {
    }

    @Override
    public int getIScreenBrightness() {
        // The window brightness is a fraction, so 0.75 gives 75. When no override is set the value
        // is -1, which gives -100 and is reported as 50.
        final int percent = (int) (getIActivity().getWindow().getAttributes().screenBrightness * 100);
        return percent < 0 ? 50 : percent;
    }

    /**
     * -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, which hands brightness back to
     * the system setting.
     */
    private void setScreenBrightnessAuto() {
        final WindowManager.LayoutParams attrs = getIActivity().getWindow().getAttributes();
        attrs.screenBrightness = -1f;
        getIActivity().getWindow().setAttributes(attrs);
    }

    private void setButtonLight(boolean enabled) {
        setButtonLightInternal(enabled);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void setButtonLightInternal(boolean enabled) {
        final WindowManager.LayoutParams attrs = getIActivity().getWindow().getAttributes();
        // When enabled, button brightness follows the system setting. When disabled, it is
        // overridden to off.
        attrs.buttonBrightness = enabled ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        getIActivity().getWindow().setAttributes(attrs);
    }

    private volatile boolean myShowStatusBarFlag;

    private volatile long myResumeTimestamp;

    private void setBatteryLevel(int percent) {
        myBatteryLevel = percent;
    }

    @Override
    public int getBatteryLevel() {
        return 0;
    }

    private int myBatteryLevel;

    private PowerManager.WakeLock myWakeLock;

    private BroadcastReceiver myBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
        }
    };

    @Override
    public void close() {

    }


    @Override
    public void hideToast() {
        // The volatile field is copied into a local so the check and the dismissal use the same
        // toast. The field is cleared before the dismissal is posted.
        final SuperActivityToast toast = myToast;
        if (toast != null && toast.isShowing()) {
            myToast = null;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    toast.dismiss();
                }
            });
        }
    }

    @Override
    public boolean isToastShown() {
        final SuperActivityToast toast = myToast;
        return toast != null && toast.isShowing();
    }


    /**
     * Each setter writes one option on the shared app and then calls repaint, which clears text
     * caches so the new value is used in layout.
     */
    public EpubReaderFragment setFontSize(final int size) {

        getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(size);
        repaint();
        return this;
    }


    public void setFirstLineIndent(final String firstLineIndent) {
        // The break fires at the entry that indexOf places at position 1, so with distinct entries
        // only the first two descriptions receive the indent. An empty or null list changes
        // nothing and skips the repaint.
        List<ZLTextNGStyleDescription> lineIndentStyle = getReaderControler().ViewOptions.getTextStyleCollection().getDescriptionList();
        if (lineIndentStyle == null || lineIndentStyle.size() <= 0)
            return;
        for (ZLTextNGStyleDescription description : lineIndentStyle) {
            if (lineIndentStyle.indexOf(description) == 1) {
                description.TextIndentOption.setValue(firstLineIndent);
                break;
            }
            description.TextIndentOption.setValue(firstLineIndent);
        }
        repaint();
    }


    public EpubReaderFragment setTextAlignmentType(int alignmentType) {
        getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().AlignmentOption.getValue();
        repaint();
        return this;
    }


    public EpubReaderFragment setLineSpace(int space) {
        getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(space);
        repaint();
        return this;
    }


    public EpubReaderFragment setPageTurnAnimation(String animation) {
        // The name is resolved against the enum type of the current animation value, so an unknown
        // name makes Enum.valueOf throw IllegalArgumentException.
        getReaderControler().PageTurningOptions.Animation.setValue(Enum.valueOf(getReaderControler().
                PageTurningOptions.Animation.getValue().getDeclaringClass(), animation));
        repaint();
        return this;
    }


    public EpubReaderFragment setFontColor(int color) {

        // The int is wrapped in a ZLColor and stored in the active color profile, so it applies to
        // that profile only.
        getReaderControler().ViewOptions.getColorProfile().RegularTextOption.setValue(new ZLColor(color));
        repaint();
        return this;
    }


    public EpubReaderFragment setBackground(int color) {
        getReaderControler().ViewOptions.getColorProfile().WallpaperOption.setValue("");
        getReaderControler().ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(color));
        repaint();
        return this;
    }


    public boolean isDayMode() {

        // Only the profile named "defaultLight" counts as day mode. Any other profile name makes
        // switchDayOrNight run "day".
        return getReaderControler().ViewOptions.ColorProfileName.getValue().equals("defaultLight");
    }

    public void switchDayOrNight() {

        if (isDayMode()) {
            getReaderControler().runAction("night");
        } else {
            getReaderControler().runAction("day");
        }
    }






    @Override
    public View getICurrentFocus() {
        return getActivity().getCurrentFocus();
    }

    /**
     * The header text is handed to the text view, and repaint clears caches so the header is drawn
     * again.
     */
    public void setHeaderInfo(String headerInfo) {
        getReaderControler().getTextView().setHeaderInfo(headerInfo);
        repaint();
    }


    /**
     * The invisible bookmark is added before gotoPosition, so it is taken at the position being
     * left. The position is stored after the book text view is shown.
     */
    public void gotoPage(final int paragraph, final int fromTop) {
        getReaderControler().addInvisibleBookmark();
        getReaderControler().BookTextView.gotoPosition(paragraph, fromTop, 0);
        getReaderControler().showBookTextView();
        getReaderControler().storePosition();
    }


    /**
     * num is passed as the paragraph index, with the element and character offsets set to 0.
     */
    public void gotoPage(final int num) {
        getReaderControler().addInvisibleBookmark();
        getReaderControler().BookTextView.gotoPosition(num, 0, 0);
        getReaderControler().showBookTextView();
        getReaderControler().storePosition();
    }


    @Override
    public ZLViewWidget getViewWidget() {
        return myMainView;
    }

    /**
     * The widget may be null before initWindow, and then only the caches are cleared.
     */
    public void repaint() {
        getReaderControler().clearTextCaches();
        if (getReaderControler().getViewWidget() != null)
            getReaderControler().getViewWidget().repaint();
    }

	@Override
	public void showToast(SuperActivityToast toast) {
		// Any previous toast is hidden first, so at most one toast is tracked in myToast.
		hideToast();
		myToast = toast;
		final int dpi = getZLibrary().getDisplayDPI();
		// The toast text scales from the base font size to the toast percent option. At 320 dpi
		// with both options at their defaults, the base size is 18*320/160 = 36, and
		// 36*160*90/320/100 gives 16, so the button text is 16*7/8 = 14.
		final int fontSize =
				new ZLIntegerOption("Style", "Base:fontSize", 18 * dpi / 160).getValue() * 160 *
						new ZLIntegerRangeOption("Options", "ToastFontSizePercent", 25, 100, 90).getValue() /
						dpi / 100;
		toast.setTextSize(fontSize);
		toast.setButtonTextSize(fontSize * 7 / 8);
		toast.getTextView().setTypeface(AndroidFontUtil.systemTypeface(new ZLStringOption("Style", "Base:fontFamily", "sans-serif").getValue(), false, false));
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				toast.show();
			}
		});
	}

	@Override
    public void refresh() {
    }

    @Override
    public void IOnSearchRequested() {
        // The active popup is remembered and hidden, and either cancel listener shows it again.
        // The search starts from the last stored search pattern.
        final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
        myFBReaderApp.hideActivePopup();
        if (DeviceType.Instance().hasStandardSearchDialog()) {
            final SearchManager manager = (SearchManager) getIActivity().getSystemService(Context.SEARCH_SERVICE);
            manager.setOnCancelListener(new SearchManager.OnCancelListener() {
                public void onCancel() {
                    if (popup != null) {
                        myFBReaderApp.showPopup(popup.getId());
                    }
                    // The SearchManager listener removes itself so a later search does not reopen
                    // this popup.
                    manager.setOnCancelListener(null);
                }
            });
            getIActivity().startSearch(myFBReaderApp.MiscOptions.TextSearchPattern.getValue(), true, null, false);
        } else {
            SearchDialogUtil.showDialog(getIActivity(), FBReader.class, myFBReaderApp.MiscOptions.TextSearchPattern.getValue(), new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (popup != null) {
                        myFBReaderApp.showPopup(popup.getId());
                    }
                }
            });
        }
    }

    @Override
    public void INavigate() {
        ((NavigationPopup) myFBReaderApp.getPopupById("NavigationPopup")).runNavigation();
    }

    @Override
    public void IShowSelectionPanel() {
        // The selection popup is positioned using the vertical bounds of the current selection
        // before it is shown.
        final ZLTextView view = myFBReaderApp.getTextView();
        ((SelectionPopup) myFBReaderApp.getPopupById("SelectionPopup"))
                .move(view.getSelectionStartY(), view.getSelectionEndY());
        myFBReaderApp.showPopup("SelectionPopup");
    }

    @Override
    public void IHideSelectionPanel() {
        // Only the selection popup is hidden. Other active popups are left open.
        final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
        if (popup != null && popup.getId() == "SelectionPopup") {
            myFBReaderApp.hideActivePopup();
        }
    }

    @Override
    public void IOpenOptionsMenu() {
    }

    @Override
    public ZLApplication.SynchronousExecutor createExecutor(String key) {
        return UIUtil.createExecutor(getIActivity(), key);
    }

    private RelativeLayout myRootView;
    private ZLAndroidWidget myMainView;


    /**
     * Both outline methods repaint the widget right away so the change to the outline is drawn.
     */
    public void hideOutline() {
        myFBReaderApp.getTextView().hideOutline();
        myFBReaderApp.getViewWidget().repaint();
    }

    @Override
    public void outlineRegion(ZLTextRegion.Soul soul) {
        myFBReaderApp.getTextView().outlineRegion(soul);
        myFBReaderApp.getViewWidget().repaint();
    }

    private UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * The first argument is true when the sync update arrives within 10 seconds of the last
     * resume. For example, a resume at T and a broadcast at T+4000 give true.
     */
    private BroadcastReceiver mySyncUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myFBReaderApp.useSyncInfo(
                    myResumeTimestamp + 10000 > System.currentTimeMillis(),
                    myNotifier
            );
        }
    };

    /**
     * A missing or unknown "fbreader.type" extra makes valueOf throw, and the action is dropped
     * silently. A returnTo action also needs a bookmark extra, or nothing runs.
     */
    private void runCancelAction(Intent intent) {
        CancelMenuHelper.ActionType type;
        try {
            type = CancelMenuHelper.ActionType.valueOf(intent.getStringExtra("fbreader.type"));
        } catch (Exception ignored) {
            return;
        }

        Bookmark bookmark = null;
        if (type == CancelMenuHelper.ActionType.returnTo) {
            bookmark = FBReaderIntents.getBookmarkExtra(intent);
            if (bookmark == null) {
                return;
            }
        }

        myFBReaderApp.runCancelAction(type, bookmark);
    }

    /**
     * Guarded by synchronizing on itself in initPluginActions. The index of each entry forms its
     * action id.
     */
    private final List<PluginApi.ActionInfo> myPluginActions = new LinkedList<PluginApi.ActionInfo>();

    private Runnable errorRunnable = new Runnable() {
        public void run() {
            handleError(errorType);
        }
    };

    /**
     * Runs on the UI thread with 1 for an "error_encry" message and 0 otherwise. It has no body
     * here, so a subclass can override it.
     */
    public void handleError(int errortype) {
    }


    public TOCTree getCurrentCatelog() {
        return getReaderControler().getCurrentTOCElement();
    }

    /**
     * Returns null when no model is loaded. If the model has no TOC tree, it falls back to the
     * current TOC element.
     */
    public TOCTree getCatelogs() {
        if (getReaderControler().Model == null)
            return null;
        else {
            TOCTree tree = getReaderControler().Model.TOCTree;
            if (tree != null)
                return tree;
            else
                return getCurrentCatelog();
        }
    }

    /**
     * A root with children yields its direct subtrees. A leaf root yields a list holding only
     * itself, and a null root yields null.
     */
    public List<TOCTree> getOneLevelCatelogs(TOCTree ROOT) {
        if (ROOT == null)
            return null;
        List<TOCTree> list = new ArrayList<TOCTree>();
        if (ROOT.hasChildren()) {
            list.addAll(ROOT.subtrees());
        } else {
            list.add(ROOT);
        }

        return list;
    }


    /**
     * A direct match in the collection wins. Otherwise the children of a cached archive are
     * checked in order and the first known book is returned, or null when none matches.
     */
    private Book createBookForFile(String path) {
        if (path == null) {
            return null;
        }
        final Book book = myFBReaderApp.Collection.getBookByFile(path);
        if (book != null) {
            return book;
        }
        // look for a known book inside an archive
        final ZLFile file = ZLFile.ourCachedFiles.get(path);
        if (file != null && file.isArchive()) {
            for (ZLFile child : file.children()) {
                final Book childBook = myFBReaderApp.Collection.getBookByFile(child.getPath());
                if (childBook != null) {
                    return childBook;
                }
            }
        }
        return null;
    }

    /**
     * Builds a VIEW intent with no book extras, so openBook falls back to the path of the intent
     * data.
     */
    private Intent getBookIntent(String filePath) {
        Intent aIntent = new Intent();
        aIntent.setAction(Intent.ACTION_VIEW);
        // The path is wrapped in a file URI, and openBook later reads it back with getPath, e.g.
        // "/sdcard/a.epub" comes back unchanged. The MIME type is always "text/plain".
        aIntent.setDataAndType(Uri.fromFile(new File(filePath)), "text/plain");
        return aIntent;
    }

}
