/*
 * Base class that downloads a URL's file through Glide and keeps a copy in a private app directory
 * named by the subclass, keyed by a hash of the URL path.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class UrlFileCache implements KeyedSource<String>{

  public com.bumptech.glide.RequestManager requestManager;

  public UrlFileCache() {
    this.requestManager = com.bumptech.glide.Glide.with(NineAppsApplication.getContext());
  }

  public String download(String url){

    // Null is returned for an empty URL, an existing cached copy, and a failed download alike.
    if(TextUtils.isEmpty(url) || isCached(url)){
      return null;
    }
    try {
      // get() blocks the calling thread until Glide finishes or fails; any exception is printed
      // and yields null.
      File downImg = requestManager.download(url).submit().get();

      if(downImg != null && downImg.exists()){

        String sourceFile = downImg.getAbsolutePath();
        String cacheFile = getCachePath(url);
        FileUtils2.copyFile(sourceFile, cacheFile);
        return cacheFile;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public File getCachedFile(String url){
    if(!TextUtils.isEmpty(url)){
    String path = getCachePath(url);
    File file = new File(path);
    if(file.exists())
      return file;
    }
    return null;
  }

  public final String getCachePath(String url){

    try {
      URL u = new URL(url);
      // Only the path is kept, so URLs differing only in host or query share one cache file. A
      // malformed URL is hashed whole.
      url = u.getPath();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    String path = getCacheDir() + File.separator + Hashes.md5OfString(url);
    return path;
  }
  public abstract String getDirName();

  public static String cacheDirPath = null;

  public final String getCacheDir()  {
    // The path is static and set once, so every instance of any subclass uses the directory named
    // by the first getDirName called here.
    if(cacheDirPath == null)
      cacheDirPath = NineAppsApplication.getContext().getDir(getDirName(), Context.MODE_PRIVATE).getAbsolutePath();
    return cacheDirPath;
  }

  public void clearCache(){
    String path = getCacheDir();
    File dir = new File(path);
    FileUtils2.deleteRecursive(path);
  }

  public boolean isCached(String url){
    return getCachedFile(url) != null;
  }
}
