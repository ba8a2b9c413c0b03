/*
 * Keeps a downloadable story skin archive in step with the server and loads its page config.
 * fetchPackage asks for a StoryPackage; onResponseSuccess stores it and posts to the main-thread
 * handler, which passes it to handlePackage to start, restart or resume a download task of
 * resource type 11 and record its id. When that task completes, onTaskStateChanged copies the file
 * to storyArchivePath and calls ensureReady, which reads the config through StoryResourceContext
 * into pageConfig. initPaths must run before storyDir or storyArchivePath are read, since both
 * stay empty until then.
 */
package story.manager;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.core2.AppPrefKeys;
import app.download.DownloadTaskHelper;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.TaskListener;
import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.request.JsonHelper;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.task.ChunkInfo;
import app.update.DownloadController;
import app.util2.FileUtils2;
import app.util2.IoUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.resource.ResourceType;
import com.mobile.indiapp.story.bean.StoryPackage;
import com.mobile.indiapp.story.bean.StoryPageConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import story.resource.StoryResourceContext;

/**
 * Serves both as the network callback for fetchPackage and as the listener for download task
 * events; the constructor subscribes to download events, so each instance created adds one more
 * listener.
 */
public class StoryResourceManager implements BaseRequest.Callback, TaskListener {

	/**
	 * status key and values
	 */
	public static String statusKey = "STORY_RESOURCE_STATUS";
	/**
	 * Values stored under statusKey: idle while a completed download is being copied into place,
	 * ready once that copy succeeds.
	 */
	public static int statusIdle = 0;
	public static int statusReady = 1;

	/**
	 * Both paths stay empty until initPaths fills them; storyArchivePath is always storyDir plus
	 * archiveName.
	 */
	public static String storyDir = "";
	public static String storyArchivePath = "";
	/**
	 * Default archive file name; initPaths overwrites it with the last accepted stored name, so
	 * later calls fall back to that name instead.
	 */
	public static String archiveName = "story.skin";
	/**
	 * key for archive name
	 */
	public static String archiveNameKey = "STORY_RESOURCE_ARCHIVE_NAME";

	/**
	 * Set to true in preferences once a freshly downloaded archive has been copied into place.
	 */
	public static String refreshStatusKey = "STORY_RESOURCE_REFRESH_STATUS";

	/**
	 * a reference of this manager
	 */
	public static StoryResourceManager instance = new StoryResourceManager();

	/**
	 * True once loadConfig has parsed the config; ensureReady skips reloading while it stays true,
	 * and resetRefreshStatus clears it.
	 */
	public boolean ready;

	/**
	 * package handled when the handler receives a message
	 */
	public StoryPackage storyPackage;

	/**
	 * Bound to the main looper so handlePackage runs on the main thread whatever thread delivered
	 * the response; the message carries nothing and storyPackage is read when it is handled.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			StoryResourceManager manager = StoryResourceManager.this;
			dispatchPackage(manager, getStoryPackage(manager));
		}
	};


	public static StoryPackage getStoryPackage(StoryResourceManager manager) {
		return manager.storyPackage;
	}

	public StoryResourceManager() {
		DownloadEventDispatcher.getInstance().addTaskListener(this);

	}

	/**
	 * get a reference
	 *
	 * @return reference
	 */
	public static StoryResourceManager getInstance() {
		return instance;
	}

	/**
	 * Derives the archive location from the app data directory and the archive name saved in
	 * preferences when a download completed.
	 */
	public static void initPaths() {
		storyDir = NineAppsApplication.getAppContext().getApplicationInfo().dataDir + File.separator + "story";
		String storedName = PrefsStore.getStringFromAppPrefs(NineAppsApplication.getAppContext(), archiveNameKey, archiveName);
		// A null stored value becomes an empty name; getName keeps only the last path component,
		// so a stored a/b/x.skin yields x.skin and a path of dataDir/story/x.skin.
		String fileName = storedName == null ? "" : new File(storedName).getName();
		// Empty, . and .. are rejected so the path cannot name the story directory or its parent;
		// archiveName then keeps its previous value.
		if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
			archiveName = fileName;
		}
		storyArchivePath = storyDir + File.separator + archiveName;
	}
	
	/**
	 * After a new package was made ready, the next use loads its config again through a fresh resource context.
	 */
	public static void resetRefreshStatus() {
		StoryResourceContext.refresh(NineAppsApplication.getAppContext());
		instance.ready = false;
	}

	/**
	 * Rebuilds the resource context from the current archive and loads the config directly,
	 * setting ready without the statistics report or event that ensureReady emits.
	 */
	public static void preload() {

		StoryResourceContext.refresh(NineAppsApplication.getAppContext());

		StoryResourceManager manager = StoryResourceManager.instance;
		manager.ready = manager.loadConfig();
	}
	
	/**
	 * Loads the config only while not ready; on a successful load it reports a statistic and posts
	 * a ChunkInfo event for subscribers, then returns the resulting flag.
	 */
	public boolean ensureReady() {

		if (!ready) {
			ready = loadConfig();

			if (ready) {
				// The template becomes 170_2_2_2_0, code 2 marking a loaded config.
				StatisticsManager.getInstance().report("10010", "170_2_2_{C}_0".replace("{C}", "2"));
				// post an event once the story resource has been loaded.
				EventBus.getDefault().post(new ChunkInfo());
			}
		}
		return ready;
	}
	public static void dispatchPackage(StoryResourceManager manager, StoryPackage storyPackage) {
		manager.handlePackage(storyPackage);
	}

	@Override
	public void onTaskUpdated(DownloadTaskInfo downloadTaskInfo) {

	}

	@Override
	public void onTaskSizeChanged(DownloadTaskInfo downloadTaskInfo, long size) {

	}

	/**
	 * Reacts only to completed story downloads: other resource types and tasks whose unique id
	 * differs, ignoring case, from the id recorded by handlePackage are dropped.
	 */
	@Override
	public void onTaskStateChanged(DownloadTaskInfo downloadTaskInfo, int currentStatus, int previousStatus) {
		if (null == downloadTaskInfo) {
			return;
		}
		if (downloadTaskInfo.getResType() != 11) {
			return;
		}

		// ignore tasks other than the one started for the story resource
		String previousHandlingId = PrefsStore.getStringFromAppPrefs(NineAppsApplication.getAppContext(),
				AppPrefKeys.previousStoryResourceMd5, "");
		if (!previousHandlingId.equalsIgnoreCase(downloadTaskInfo.getUniqueId())) {
			return;
		}

		// State 5 is the completed state, as handlePackage also treats it; the archive name is
		// taken from the task's show name so initPaths builds the new target path from it.
		if (currentStatus == 5) {

			StatisticsManager.getInstance().report("10010", ("170_2_2_{C}_0").replace("{C}", "1"));
			LogUtils.logVerbose(AppPrefKeys.storyTag, "DownloadTaskInfo VersionCode：" +
					downloadTaskInfo.getVersionCode() + " downloadUrl：" + downloadTaskInfo.getDownloadUrl()
					+ " MD5：" + downloadTaskInfo.getUniqueId());
			LogUtils.logVerbose(AppPrefKeys.storyTag, "资源下载完成");

			// save archive name:
			PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), archiveNameKey, downloadTaskInfo.getShowName());

			// update current context status.
			PrefsStore.putInt(NineAppsApplication.getAppContext(), statusKey, statusIdle);

			// artifacts paths
			initPaths();

			boolean result;

			// archive destination folder
			File destinationDir = new File(storyDir);

			LogUtils.logVerbose(AppPrefKeys.storyTag, "创建目标文件夹资源目录：" + storyDir);

			// Creates the story directory on first use so the copy has a destination.
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}

			// remove the previous archive
			File tobeRemoved = new File(storyArchivePath);
			// The old archive is deleted before copying, so if the copy then fails no archive
			// remains at storyArchivePath.
			if (tobeRemoved.exists()) {
				tobeRemoved.delete();
			}

			// copy current archive to destination directory.
			result = FileUtils2.copyFile(downloadTaskInfo.getLocalPath(), storyArchivePath);

			LogUtils.logVerbose(AppPrefKeys.storyTag, "拷贝下载的资源文件，到目标目录：" + result);

			// on success mark the resource as ready and load it.
			if (result) {
				LogUtils.logVerbose(AppPrefKeys.storyTag, "资源拷贝成功，品牌故事资源准备完成");

				// update current context status.
				PrefsStore.putInt(NineAppsApplication.getAppContext(), statusKey, statusReady);
				PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getAppContext(), refreshStatusKey, true);

				// Status and refresh flag are stored before loading; ensureReady only reloads
				// while ready is false, and StoryResourceContext.getInstance builds a new context
				// only when none exists or the last one failed to load.
				ensureReady();
			}

		}
	}

	/**
	 * judge if resource installed config , if true ,set to work normally.
	 * 
	 * @return load result
	 */
	public boolean loadConfig() {

		// getInstance may build a new context from storyArchivePath; a context that failed to open
		// yields false without reading any config.
		StoryResourceContext storyResourceContext = StoryResourceContext.getInstance(NineAppsApplication.getAppContext());

		if (storyResourceContext.isLoadSuccess) {
			return loadConfigFrom(storyResourceContext, "storyConfig.config");
		}

		return false;
	}

	/**
	 * Reads and parses the page config from the archive assets.
	 * 
	 * @return whether the config was read and parsed successfully
	 */
	public boolean loadConfigFrom(StoryResourceContext ctx, String configFile) {
		// Starts as true, so getting through the try without an early return reports success; each
		// early return and each caught exception yields false.
		boolean validArchive = true;
		InputStream is = null;
		try {
			AssetManager am = ctx.getAssets();
			is = am.open(configFile);
			if (is == null) {
				return false;
			}

			LogUtils.logVerbose(AppPrefKeys.storyTag, "开始读取映射文件配置：" + configFile);
			String json = IoUtils.readString(is);
			if (TextUtils.isEmpty(json)) {
				return false;
			}

			LogUtils.logVerbose(AppPrefKeys.storyTag, "读取控件配置文件成功:" + configFile);
			LogUtils.logVerbose(AppPrefKeys.storyTag, "开始解析配置文件");
			JsonParser jsonParser = new JsonParser();
			Gson gson = new Gson();
			// JSON text that is not an object makes getAsJsonObject throw, which the generic catch
			// turns into false.
			JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();

			if (jsonObject == null) {
				LogUtils.logVerbose(AppPrefKeys.storyTag, "解析失败，没有配置数据");
				return false;
			}

			StoryPageConfig pageConfig = gson.fromJson(jsonObject, new TypeToken<StoryPageConfig>() {}.getType());

			if (pageConfig == null) {
				return false;
			}
			LogUtils.logVerbose(AppPrefKeys.storyTag, "映射文件解析成功");
			// pageConfig is replaced only on full success, so a failed load keeps whatever config
			// was loaded before.
			this.pageConfig = pageConfig;

		} catch (IOException e) {
			LogUtils.logVerbose(AppPrefKeys.storyTag, "找不到控件配置文件:" + configFile);
			validArchive = false;
		} catch (Exception ex) {
			LogUtils.logVerbose(AppPrefKeys.storyTag, "配置文件解析错误:" + ex.getMessage());
			validArchive = false;
		} finally {
			// Runs on every path, including the early returns, so the asset stream is always
			// closed.
			IoUtils.closeQuietly(is);
		}
		return validArchive;
	}

	/**
	 * Parsed page layout that StoryPageFragment turns into pages; null until a load succeeds.
	 */
	public StoryPageConfig pageConfig;

	/**
	 * handle package information
	 */
	public final void handlePackage(StoryPackage storyPackage) {
		// inspect package
		if (storyPackage == null) {
			LogUtils.logVerbose(AppPrefKeys.storyTag, "资源信息对象为空，放弃下载");
			return;
		}
		// A package without a download URL cannot start a task, so nothing is recorded.
		if (TextUtils.isEmpty(storyPackage.downloadUrl)) {
			LogUtils.logVerbose(AppPrefKeys.storyTag, "没有返回下载地址，放弃下载");
			return;
		}

		LogUtils.logVerbose(AppPrefKeys.storyTag, "PackageDetail VersionCode：" + storyPackage.skinVersionCode
				+ " downloadUrl：" + storyPackage.downloadUrl + " MD5：" + storyPackage.id);

		// The package id serves as the task's unique id; each branch that starts a task saves it
		// under previousStoryResourceMd5 so onTaskStateChanged accepts that task's completion.
		DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(storyPackage.id);

		if (downloadTaskInfo == null) {
			LogUtils.logVerbose(AppPrefKeys.storyTag, "未下载过资源包，创建下载任务 new task");
			// create
			downloadTaskInfo = DownloadTaskHelper.buildTask(11,
					storyPackage, 0);
			downloadTaskInfo.setFromLogtype("10010");
			// The tag becomes 170_2_2_0_0, code 0 being reported on each download start, 1 on
			// completion and 2 on a loaded config.
			downloadTaskInfo.setFromF("170_2_2_{C}_0".replace("{C}", "0"));

			DownloadStatReporter.reportClickDownloadTask(downloadTaskInfo);

			DownloadController.getInstance().startTask(downloadTaskInfo);

			// remember the task id so that only its events are handled
			PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), AppPrefKeys.previousStoryResourceMd5,
					storyPackage.id);
			PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getAppContext(), "IS_STORY_RESOURCE_DOWNLOAD_STARTED", true);

			StatisticsManager.getInstance().report("10010", "170_2_2_{C}_0"
					.replace("{C}", "0"));

		} else if (downloadTaskInfo.getState() == 5) {
			// already downloaded
			LogUtils.logVerbose(AppPrefKeys.storyTag, "曾经下载过资源包 STATE_COMPLETED");
			// confirm the target artifacts exist
			initPaths();

			// A server skinVersionCode higher than the completed task's version, say 4 against 3,
			// deletes the old task and downloads anew; an equal or lower version reuses what is on
			// disk.
			if (storyPackage.skinVersionCode > downloadTaskInfo.getVersionCode()) {

				LogUtils.logVerbose(AppPrefKeys.storyTag, "服务端资源版本较新，准备准备下载更新资源包 update task");
				DownloadController.getInstance().deleteTask(storyPackage.id, true);

				LogUtils.logVerbose(AppPrefKeys.storyTag, "服务端资源版本较新，删除旧的任务");
				DownloadTaskInfo newTask = DownloadTaskHelper.buildTask(11, storyPackage, 0);

				DownloadController.getInstance().startTask(newTask);

				StatisticsManager.getInstance().report("10010", "170_2_2_{C}_0"
						.replace("{C}", "0"));

				PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), AppPrefKeys.previousStoryResourceMd5, storyPackage.id);
				PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getAppContext(), "IS_STORY_RESOURCE_DOWNLOAD_STARTED", true);

				LogUtils.logVerbose(AppPrefKeys.storyTag, "服务端资源版本较新，创建资源下载任务");

			} else {

				// With no archive in place the downloaded file is copied again if it still exists,
				// otherwise the task is deleted and rebuilt; an archive already in place needs no
				// action.
				boolean exist = new File(storyArchivePath).exists();

				if (!exist) {

					LogUtils.logVerbose(AppPrefKeys.storyTag, "服务端资源版本不高于本地版本，且本地目标资源目录下没找到资源");

					exist = new File(downloadTaskInfo.getLocalPath()).exists();
					if (exist == false) {
						LogUtils.logVerbose(AppPrefKeys.storyTag, "本地下载资源包已被删除，需要重新下载。。。启动下载任务");

						DownloadController.getInstance().deleteTask(storyPackage.id, true);

						DownloadTaskInfo newTask = DownloadTaskHelper.buildTask(11,
								storyPackage, 0);

						DownloadController.getInstance().startTask(newTask);

						StatisticsManager.getInstance().report("10010", "170_2_2_{C}_0".replace("{C}", "0"));

						PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), AppPrefKeys.previousStoryResourceMd5, storyPackage.id);
						PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getAppContext(), "IS_STORY_RESOURCE_DOWNLOAD_STARTED", true);
					} else {
						LogUtils.logVerbose(AppPrefKeys.storyTag, "本地下载资源包存在，拷贝本地资源包到目的目录");

						// copy current archive to destination directory.
						FileUtils2.copyFile(downloadTaskInfo.getLocalPath(), storyArchivePath);
					}

				} else {

					LogUtils.logVerbose(AppPrefKeys.storyTag, "=====================资源包不需要重新下载也不需要操作=====================");

				}

			}

		} else if (downloadTaskInfo.getState() != 2) {
			// unfinished
			LogUtils.logVerbose(AppPrefKeys.storyTag, "资源包下载任务 未完成 且 不在下载中，需重启任务");
			LogUtils.logVerbose(AppPrefKeys.storyTag, "开始需重启任务 Resume Task");
			// Reached for any state other than 5 and 2, so a task in state 2 is left alone; state
			// 6 rebuilds the task from scratch, any other state resumes the existing one.
			if (downloadTaskInfo.getState() == 6){
				LogUtils.logVerbose(AppPrefKeys.storyTag,"上次任务失败，重新创建任务");

				DownloadController.getInstance().deleteTask(storyPackage.id, true);

				DownloadTaskInfo newTask = DownloadTaskHelper.buildTask(11, storyPackage, 0);

				DownloadController.getInstance().startTask(newTask);

				StatisticsManager.getInstance().report("10010", "170_2_2_{C}_0"
						.replace("{C}", "0"));

				PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), AppPrefKeys.previousStoryResourceMd5, storyPackage.id);
				PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getAppContext(), "IS_STORY_RESOURCE_DOWNLOAD_STARTED", true);

			} else {
				LogUtils.logVerbose(AppPrefKeys.storyTag,"上次任务被暂停，重启任务");
				DownloadController.getInstance().resumeTask(downloadTaskInfo);
			}
		}

	}

	@Override
	public void onResponseSuccess(Object successObj, Object request, boolean runImmediately) {
		// Kept in a field because the empty message carries no payload; the handler reads it when
		// it runs on the main thread.
		storyPackage = (StoryPackage) successObj;
		handler.sendEmptyMessage(0);
	}

	/**
	 * asks the store for the story package; its answer goes to the handler
	 */
	public static void fetchPackage() {
		// The request parses the data member of the response body into a StoryPackage; with
		// instance as callback, success reaches onResponseSuccess while failures land in the empty
		// onResponseFailure.
		CacheRequest.Builder<StoryPackage> builder = new CacheRequest.Builder<>();
		builder.setMd5("/story.package");
		builder.setCallback(instance);
		new CacheRequest<StoryPackage>(builder) {
			@Override
			public StoryPackage parseResponse(okhttp3.Response response, String content) throws Exception {
				return JsonHelper.fromJson(parseJson(content).getAsJsonObject().get("data"), StoryPackage.class);
			}
		}.send();
	}

	@Override
	public void onResponseFailure(Exception ex, Object request) {

	}
	
	/**
	 * Looks the name up in the current story context, which getInstance rebuilds first if it
	 * failed to load; the two bitmap types differ only in the flag passed, and any type not listed
	 * returns null.
	 */
	public static Object getResource(String resName, ResourceType type) {
		switch (type) {
			case TYPE_ORIGIN_BITMAP:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext())
						.getBitmapByName(resName,true);
			case TYPE_BITMAP:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext())
						.getBitmapByName(resName, false);
			case TYPE_DRAWABLE:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext())
						.getDrawableByName(resName);
			case TYPE_COLOR:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext())
						.getColorByName(resName);
			case TYPE_DIMEN:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext())
						.getDimenByName(resName);
			case TYPE_DIMEN_PIXEL_SIZE:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext())
						.getDimenPixelSizeByName(resName);
			case TYPE_STRING:
				return StoryResourceContext.getInstance(NineAppsApplication.getAppContext()).getStringByName(resName);
		}
		return null;
	}

}
