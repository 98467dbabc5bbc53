package app.telemetry;

import android.app.Application;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import app.settings.CacheSettings;
import app.telemetry.api.AnalyticsApi;
import app.telemetry.model.AccountKey;
import app.telemetry.model.ProjectKey;
import app.telemetry.model.TrackType;
import app.telemetry.support.AdvancedSettings;

/**
 * The analytics API to initialize SDK session and send data
 */
public class AnalyticsFacade implements AnalyticsApi {
    public static final AnalyticsFacade INSTANCE;

    public static final ClientController dispatcher;
    public static final AdvancedSettings settings;

    static {
        // Initializes AppConstants before the singletons
        int buildNumber = AppConstants.DEFAULT_LIMIT;
        // INSTANCE is built before dispatcher and settings are assigned, so the constructor must
        // not read them.
        INSTANCE = new AnalyticsFacade();
        dispatcher = ClientController.INSTANCE;
        settings = new AdvancedSettings();
    }

    /**
     * Returns an instance of the SDK interface
     */
    public static AnalyticsApi getInstance() {
        return INSTANCE;
    }

    @Override
    public final void setDebug(boolean enable) {
        // Writes to Logger.debug are made under the Logger class lock.
        synchronized (Logger.class) {
            Logger.debug = enable;
        }
    }

    /**
     * Initialize the SDK
     *
     * @param application The application
     * @param accountKey  The account key
     * @param projectKey  The project key
     */
    @Override
    public final void init(Application application, String accountKey, String projectKey) {
        // An empty region is passed when none is given.
        initWithParams(application, accountKey, projectKey, "");
    }

    public final void initWithParams(Application application, String accountKey, String projectKey, String region) {
        try {
            // Exceptions from building or applying the config are swallowed, leaving the SDK
            // uninitialized with no signal to the caller.
            final CacheSettings settings = SdkConfFactory.createConf(accountKey, projectKey, region);
            initWithConfig(application, settings);
        } catch (Exception e) {
            // Ignore for no-op
        }
    }

    public final void initWithConfig(Application application, CacheSettings settings) {
        try {
            dispatcher.init(application, settings);
            String sdkLog = String.format("[ForterSDK] Version %s (%s)", "2.5.1", AppConstants.DEFAULT_LIMIT);
            Logger.log("ForterSDK", sdkLog);
        } catch (Exception e) {
            // Ignore for no-op
        }
    }

    /**
     * Sends a navigation event with only a page title
     *
     * @param state     The navigation state
     * @param pageTitle The page title
     */
    @Override
    public final boolean trackInfo(ProjectKey state, String pageTitle) {
        // Only the page title is set; section, meta and keyword are sent as null.
        return track(state, pageTitle, null, null, null);
    }

    /**
     * Sends a content navigation event (page navigation)
     *
     * @param state     The navigation state
     * @param pageTitle The page title
     * @param sectionId The section id within the application
     * @param pageMeta  The page meta data
     * @param keyWord   The key word for this page
     * @return the result of submitting the event
     */
    @Override
    public final boolean track(ProjectKey state, String pageTitle, String sectionId,
                               String pageMeta, String keyWord) {
        ExecutorService executor = TaskExecutors.executor;
        NavigationEvent navigationEvent = new NavigationEvent(System.currentTimeMillis());
        // state must be non-null; its toString value is normalized into the navigation type.
        navigationEvent.navigationType = StringUtil.normalize(state.toString());
        navigationEvent.pageTitle = pageTitle;
        navigationEvent.sectionId = sectionId;
        navigationEvent.pageMeta = pageMeta;
        navigationEvent.keyWord = keyWord;
        // The returned flag is whatever the dispatcher's submit reports for this event.
        return dispatcher.submit(navigationEvent);
    }

    /**
     * Sends a track event without details
     *
     * @param trackType The type of the track event
     * @return the result of submitting the event
     */
    @Override
    public final boolean trackType(TrackType trackType) {
        // Each track method timestamps the event at call time, not at send time.
        TrackEvent navigationEvent = new TrackEvent(System.currentTimeMillis(), trackType);
        return dispatcher.submit(navigationEvent);
    }

    /**
     * Sends a track event with details given as a string
     *
     * @param trackType    The type of the track event
     * @param detailString - The details sent as the track info of the event
     * @return the result of submitting the event
     */
    @Override
    public final boolean trackEvent(TrackType trackType, String detailString) {
        TrackEvent navigationEvent = new TrackEvent(System.currentTimeMillis(), trackType, detailString);
        return dispatcher.submit(navigationEvent);
    }

    /**
     * Sends a track event with details given as a JSON object
     *
     * @param trackType    The type of the track event
     * @param detailObject - The object sent as the track info of the event
     * @return the result of submitting the event
     */
    @Override
    public final boolean trackJson(TrackType trackType, JSONObject detailObject) {
        TrackEvent navigationEvent = new TrackEvent(System.currentTimeMillis(), trackType, detailObject);
        return dispatcher.submit(navigationEvent);
    }

    /**
     * Queues an account key event - maps the current device to a user key.
     *
     * @param key    The account key
     * @param source The key source
     * @return true if the task was queued, false otherwise
     */
    @Override
    public final boolean addAccount(AccountKey key, String source) {
        boolean queued;
        // true means only that the task was queued on the dispatcher's executor, not that it ran;
        // a shut-down dispatcher queues nothing.
        if (dispatcher.isStopped()) {
            queued = false;
        } else {
            dispatcher.executor.execute(new AccountIdTask(dispatcher, key, source));
            queued = true;
        }
        return queued;
    }

    /**
     * Provides access to the advanced settings object
     *
     * @return Advanced settings object
     */
    @Override
    public final AdvancedSettings getSettings() {
        return settings;
    }

}
