package story.resource;

import android.content.Context;

import com.mobile.indiapp.resource.BaseResourceContext;

import java.io.File;

import story.manager.StoryResourceManager;

public class StoryResourceContext extends BaseResourceContext {

	public static StoryResourceContext instance;

	public StoryResourceContext(Context libContext, String archivePath) {
		super(libContext, archivePath);
	}

	/**
	 * Get StoryResourceContext object, created again when it is missing or failed to load.
	 *
	 * @return StoryResourceContext object.
	 */
	public static synchronized StoryResourceContext getInstance(Context context) {
		boolean shouldCreate = instance == null
				|| (instance != null && !instance.isLoadSuccess);

		if (shouldCreate) {
			StoryResourceManager.initPaths();

			instance = new StoryResourceContext(context, StoryResourceManager.storyArchivePath);
		}

		return instance;
	}

	/**
	 * Reloads a successfully loaded context when the archive file exists.
	 */
	public static synchronized void refresh(Context context) {
		boolean shouldCreate = instance != null && instance.isLoadSuccess;
		if (shouldCreate) {
			StoryResourceManager.initPaths();
			boolean fileExist = new File(StoryResourceManager.storyArchivePath).exists();
			if (fileExist) {
				instance = new StoryResourceContext(context, StoryResourceManager.storyArchivePath);
			}
		}
	}
}
